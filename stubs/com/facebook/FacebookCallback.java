/*
 * Stand-in for the Facebook SDK's FacebookCallback: the listener for a dialog's result. The app
 * overrides none of its methods, so the stand-in declares none.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
}
