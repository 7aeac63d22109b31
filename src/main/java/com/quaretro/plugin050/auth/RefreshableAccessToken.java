/*
 * Keeps an OAuth2 access token for HTTP calls and renews it through a refresh_token grant once it
 * is within a minute of expiring. Callers ask getValidValue for the token. If OAuth2 is switched
 * on in the HttpConfigurations, it checks the expiry held in expirationDate and posts a refresh
 * form to the token endpoint, with up to three tries. A successful response's token and computed
 * expiry are written into the shared configuration through its setters.
 */
package com.quaretro.plugin050.auth;

import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.importscript.data.util.TimeProvider;

import java.util.Date;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class RefreshableAccessToken {

    /**
     * Total number of refresh calls, not extra retries: the third failed response ends the loop
     * with an exception.
     */
    private static final int MAX_RETRIES = 3;
    private final HttpConfigurations config;
    // One client for every refresh of this token
    private final Client client = ClientBuilder.newClient();
    private String value;
    private Date expirationDate;

    public RefreshableAccessToken(HttpConfigurations config) {
        this.config = config;
    }

    /**
     * Get a valid instance of the access token
     *
     * Checks if the token is close to expiration, refreshes it if so and returns the value
     *
     * @return the internal value of the access token
     */
    public String getValidValue() {
        // When OAuth2 is off this is always false, so the stored value is returned without any
        // network call.
        if (hasToBeRefreshed()) {
            refreshToken();
        }
        return value;
    }

    /**
     * Makes a refreshTokenCall
     *
     * If a non-200 status is returned 3 times, a TokenRefreshException is thrown
     */
    private void refreshToken() {
        int retryCount = 0;

        // Retries follow each other with no delay, and an exception thrown by the HTTP call itself
        // is not caught here, so it ends the loop at once.
        while (retryCount < MAX_RETRIES) {
            Response response = refreshTokenCall();
            int status = response.getStatus();
            if (status == 200) {
                setNewTokenInConfig(response);
                break;
            } else {
                retryCount++;
                // On the last failure the response body is read so it can be carried in the
                // exception message.
                if (retryCount == MAX_RETRIES) {
                    String errorResponse = response.readEntity(String.class);
                    throw new TokenRefreshException(status, errorResponse);
                }
                // Earlier failed responses are closed so their connections are released before the
                // next try.
                response.close();
            }
        }
    }

    private void setNewTokenInConfig(Response response) {
        JSONObject jsonObject = new JSONObject(response.readEntity(String.class));
        String accessToken = jsonObject.getString("access_token");
        int expiresInSeconds = jsonObject.getInt("expires_in");
        // The expiry is the current local time from TimeProvider plus expires_in seconds; for
        // example, expires_in 3600 gives a date 3,600,000 ms ahead.
        Date expirationDate = new Date(TimeProvider.getLocalDateTime().toDate().getTime() + expiresInSeconds * 1000);
        // The new token and expiry go into the configuration through its setters, not into this
        // object's own fields.
        config.setRefreshableTokenValue(accessToken);
        config.setExpirationDate(expirationDate);
    }

    private Response refreshTokenCall() {
        // A standard refresh_token grant, authenticated with the client id and secret held in the
        // configuration.
        Form form = new Form()
                .param("grant_type", "refresh_token")
                .param("client_id", config.getOauth2ClientId())
                .param("client_secret", config.getOauth2ClientSecret())
                .param("refresh_token", config.getRefreshToken());

        WebTarget webTarget = client.target(config.getAdress() + "/oauth/v2/token");
        return webTarget.request().post(Entity.form(form));
    }

    private boolean hasToBeRefreshed() {
        // The check short-circuits, so expirationDate is only read when OAuth2 authentication is
        // enabled, and in that case it must be non-null.
        return config.isAuthenticateWithOauth2() && isCloseToExpiration();
    }

    private boolean isCloseToExpiration() {
        final int ONE_MINUTE = 1000 * 60;
        // Treats the token as expired one minute early: with an expiry of 12:00:00, any time after
        // 11:59:00 triggers a refresh.
        Date expiration = new Date(expirationDate.getTime() - ONE_MINUTE);
        Date now = TimeProvider.getLocalDateTime().toDate();
        return now.after(expiration);
    }

    /**
     * Accessors and the TokenRefreshException
     */

    public void setValue(String value) {
        this.value = value;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Unchecked, so it passes up through getValidValue without a throws clause, and its
     * constructor itself writes the message and a stack trace to standard error.
     */
    public static class TokenRefreshException extends RuntimeException {
        private final String message;

        public TokenRefreshException(int status, String errorResponse) {
            this.message = "Refreshing Token failed after " + MAX_RETRIES + " Tries. Received unexpected status: " +
                           status + ", with body:\n" + errorResponse;
            System.err.print(message);
            printStackTrace();
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
