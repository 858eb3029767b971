/*
 * Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth). The sign-in intent is the
 * system account picker for Google accounts; its result goes to
 * GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    /**
     * The picker keeps no session, so signing out has nothing to clear and succeeds.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
