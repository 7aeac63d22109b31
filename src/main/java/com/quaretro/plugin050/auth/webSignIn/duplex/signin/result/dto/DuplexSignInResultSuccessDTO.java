/*
 * Successful sign-in result: the user name, service key, collection, access token, authorization
 * code and refresh token that the sign-in page sends back. It has plain get/set properties with no
 * checks. A failure comes as the separate fail subclass instead, so callers tell the outcome apart
 * by type.
 */
package com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.dto;

public class DuplexSignInResultSuccessDTO extends DuplexSignInResultDTO {

    private String username;
    private String serviceKey;
    private String collection;
    private String accessToken;
    /**
     * Kept apart from accessToken; both may be present in one result and neither is derived from
     * the other here.
     */
    private String authCode;
    private String refreshToken;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
