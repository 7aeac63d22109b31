/*
 * Checked exception for sign-in failures, with a generic retry message by default.
 */
package com.quaretro.plugin050.auth.webSignIn.exceptions;

public class DuplexSignInException extends Exception {

    public DuplexSignInException() {
        super("An error has occurred during the authentication process. Try again.");
    }

    public DuplexSignInException(final String errorMessage) {
        super(errorMessage);
    }

    /**
     * Declares no constructor, so it always carries the parent's generic retry message.
     */
    public static class ServerIsAlreadyRunning_DuplexSignInException extends DuplexSignInException {

    }
}
