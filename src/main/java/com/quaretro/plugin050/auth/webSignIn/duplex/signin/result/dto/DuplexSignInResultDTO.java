/*
 * Abstract Jackson-mapped base for sign-in results, giving every subclass the authentication
 * context key through a getter and setter.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class DuplexSignInResultDTO {

    /**
     * Jackson records this key as required, marking it mandatory in the JSON form.
     */
    @JsonProperty(required = true)
    private String authenticationContextKey;

    public String getAuthenticationContextKey() {
        return authenticationContextKey;
    }

    public void setAuthenticationContextKey(String authenticationContextKey) {
        this.authenticationContextKey = authenticationContextKey;
    }
}
