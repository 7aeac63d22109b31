/*
 * Failed sign-in result, carrying the error text; extends the shared sign-in result type.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.dto;

public class DuplexSignInResultFailDTO extends DuplexSignInResultDTO {

    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
