/*
 * Stand-in for the Facebook SDK's FacebookDialogBase: a dialog shown from an activity for one kind
 * of content, with a callback for its result.
 */
package com.facebook.internal;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    protected final Activity activity;
    protected FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public abstract void show(CONTENT content);
}
