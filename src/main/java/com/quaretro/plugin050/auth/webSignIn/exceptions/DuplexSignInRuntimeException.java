/*
 * Unchecked counterpart of the checked sign-in exception, so callers need not declare or catch it;
 * it has the same generic default message.
 */
package com.quaretro.plugin050.auth.webSignIn.exceptions;

/**
 * Runtime exceptions for the duplex sign-in process.
 */
public class DuplexSignInRuntimeException extends RuntimeException {

    public DuplexSignInRuntimeException() {
        super("An error has occurred during the authentication process. Try again.");
    }

    public DuplexSignInRuntimeException(final String errorMessage) {
        super(errorMessage);
    }

    /**
     * Has only a message-taking constructor, so every failed-authentication error must be given an
     * explicit message.
     */
    public static class FailedAuthentication_DuplexSignInRuntimeException extends DuplexSignInRuntimeException {

        public FailedAuthentication_DuplexSignInRuntimeException(String errorMessage) {
            super(errorMessage);
        }
    }
}
