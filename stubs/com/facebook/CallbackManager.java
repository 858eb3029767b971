/*
 * Stand-in for the Facebook SDK's CallbackManager: what a dialog's callback is registered with.
 * The share stand-in gets no result back from the Facebook app, so it carries nothing.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
