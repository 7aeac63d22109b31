/*
 * Runs a browser-based sign-in against a server and hands the outcome to a caller-supplied
 * consumer, using either the plain web sign-in or an OAuth2 authorization-code flow with PKCE.
 * openLoginToQuaretroInBrowser starts a background thread in which
 * DuplexSignInServices.authenticate is given a callback that builds the login URL from the
 * context's authentication id and port and opens it with an OS command. For OAuth2 the callback
 * first creates the code verifier, whose SHA-256 challenge goes into the authorize URL. After
 * sign-in, the same verifier is sent with the authorization code to the token endpoint. The
 * verifier is instance state, so concurrent sign-ins on one instance would overwrite each other's
 * verifier.
 */
package com.quaretro.plugin050.auth.webSignIn;

import com.quaretro.plugin050.auth.webSignIn.duplex.AuthenticationType;
import com.quaretro.plugin050.auth.webSignIn.duplex.CancellationToken;
import com.quaretro.plugin050.auth.webSignIn.duplex.DuplexAuthenticationConnection;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.DuplexSignInServices;
import com.quaretro.plugin050.auth.webSignIn.duplex.signin.result.WaitingForDuplexSignInResultContext;
import com.quaretro.plugin050.importscript.data.util.TimeProvider;

import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.apache.kerby.util.Base64;
import org.json.JSONObject;

public class DuplexAuthenticationServices {

    private String oauth2ClientId;

    /**
     * Sent unchanged as the state parameter of the authorize URL; this class never compares it
     * with anything returned.
     */
    private String oauth2State;

    /**
     * Set in the browser callback before the authorize URL is built and read again in
     * obtainOauth2Token; null until then.
     */
    private String codeVerifier;

    private AuthenticationType authenticationType;

    private static final String AUTHORIZE_ENDPOINT = "/oauth/v2/authorize";

    /**
     * Both OAuth2 values go straight into the authorize URL and the token request, so they are
     * needed when authenticationType is OAUTH2.
     */
    public DuplexAuthenticationServices(AuthenticationType authenticationType, String oauth2ClientId,
                                        String oauth2State) {
        this.oauth2ClientId = oauth2ClientId;
        this.oauth2State = oauth2State;
        this.authenticationType = authenticationType;
    }

    /**
     * Standard sign-in only: client id and state stay null, and the standard path never reads
     * them.
     */
    public DuplexAuthenticationServices() {
        this.authenticationType = AuthenticationType.STANDARD;
    }

    public void openLoginToQuaretroInBrowser(String quaretroURL,
                                               Consumer<WebSignInResponse> responseConsumer) {
        // Created here and handed to the sign-in service; nothing in this class cancels it.
        CancellationToken cancellationToken = new CancellationToken();
        boolean loginWithOauth2 = AuthenticationType.OAUTH2 == this.authenticationType;
        DuplexAuthenticationConnection connection = new DuplexAuthenticationConnection();
        connection.setUrl(quaretroURL);
        // Passed to DuplexSignInServices.authenticate, which supplies the context whose
        // authentication id and URI port are put into the login URL. Any failure, including a
        // failed open command, is rethrown unchecked.
        Consumer<WaitingForDuplexSignInResultContext> openAuthenticationPage =
                (waitingForDuplexSignInResultContext) -> {
                    OSServicesImpl osServices = new OSServicesImpl();
                    try {
                        URI loginUri;
                        if (loginWithOauth2) {
                            // The verifier must exist before getOauth2SignInUrl runs, because that
                            // method hashes this field into the code challenge.
                            this.codeVerifier = generateOauth2CodeVerifier();
                            loginUri =
                                    getOauth2SignInUrl(connection.getUrl(),
                                            waitingForDuplexSignInResultContext.getAuthenticationId(),
                                            waitingForDuplexSignInResultContext.getUri().getPort());
                        } else {
                            loginUri = buildStandardLoginURI(connection.getUrl(),
                                    waitingForDuplexSignInResultContext.getAuthenticationId(),
                                    waitingForDuplexSignInResultContext.getUri().getPort());
                        }
                        System.out.println(loginUri.toString());
                        String openCommand = osServices.getOpenCommand("http", loginUri.toString());
                        osServices.runCommand(openCommand);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                };


        (new Thread("DuplexAuthenticationServices.WaitingForAuthentication") {
            @Override
            public void run() {
                try {
                    DuplexSignInServices duplexSignInServices = new DuplexSignInServices();
                    duplexSignInServices.authenticate(connection, cancellationToken, openAuthenticationPage);

                    // A null token means there is no sign-in result, and then the consumer is
                    // never called.
                    if (connection.getToken() != null) {

                        WebSignInResponse response = new WebSignInResponse();
                        response.setUsername(connection.getUsername());

                        if (loginWithOauth2) {
                            // The authorization code is exchanged for tokens. The expiry is now
                            // plus expires_in seconds; for example, 300 gives a date 300,000 ms
                            // ahead.
                            String authorizationCode = connection.getAuthCode();
                            String tokenJson =
                                    obtainOauth2Token(connection.getUrl(), authorizationCode);
                            JSONObject jsonObject = new JSONObject(tokenJson);
                            response.setAccessToken(jsonObject.getString("access_token"));
                            int expiresInSeconds = jsonObject.getInt("expires_in");
                            response.setExpirationDate(new Date(TimeProvider.getLocalDateTime().toDate().getTime() +
                                                                expiresInSeconds * 1000));
                            response.setRefreshToken(jsonObject.getString("refresh_token"));
                        } else {
                            // Standard sign-in uses the connection's token directly, with no
                            // expiry or refresh token set.
                            response.setAccessToken(connection.getToken());
                        }

                        response.setServiceKey(connection.getServiceKey());
                        responseConsumer.accept(response);
                    }
                } catch (Exception e) {
                    System.out.println("A problem occured, please restart the application");
                    System.err.println("Error while authenticating the user. Application should be restarted");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private URI buildStandardLoginURI(String baseUrl, String authID, int callBackPort) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Parameter order in the URL follows HashMap iteration, which is unspecified, so the
        // server has to read the parameters by name.
        params.put("isClientWebSignIn", String.valueOf(true));
        params.put("authId", authID);
        params.put("callbackPort", String.valueOf(callBackPort));
        return new URI(buildRequestUrlWithParams(baseUrl, params));
    }

    private URI getOauth2SignInUrl(String baseUrl, String authId, int callBackPort) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put(Oauth2ParamsConstants.PARAM_CLIENT_ID, this.oauth2ClientId);
        params.put("authId", authId);
        // The redirect is given as a host and a port separately; the same literal redirect_uri is
        // repeated in the token request in obtainOauth2Token.
        params.put(Oauth2ParamsConstants.PARAM_REDIRECT_URI, "localhost");
        params.put("redirect_port", String.valueOf(callBackPort));
        params.put(Oauth2ParamsConstants.PARAM_STATE, this.oauth2State);
        params.put(Oauth2ParamsConstants.PARAM_CODE_CHALLENGE, generateOauth2CodeChallenge(this.codeVerifier));
        params.put(Oauth2ParamsConstants.PARAM_RESPONSE_TYPE, "code");
        // S256 tells the server that the challenge is the SHA-256 hash of the verifier later sent
        // to the token endpoint.
        params.put("code_challenge_method", "S256");
        return new URI(buildRequestUrlWithParams(baseUrl + AUTHORIZE_ENDPOINT, params));
    }

    private String buildRequestUrlWithParams(String baseUrl, Map<String, String> params) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(baseUrl);
        // A '/?' separator is added only when there are parameters; for example, base B with
        // authId=a gives B/?authId=a.
        if (!params.isEmpty()) {
            stringBuilder.append("/?");
        }
        stringBuilder.append(buildRequestParamString(params));
        return stringBuilder.toString();
    }

    private String buildRequestParamString(Map<String, String> params) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> paramsIterator = params.entrySet().iterator();
        while (paramsIterator.hasNext()) {
            Map.Entry<String, String> currentParam = paramsIterator.next();
            stringBuilder.append(currentParam.getKey());
            stringBuilder.append("=");
            // Keys and values are appended as given, without URL encoding, so they must already be
            // URL-safe.
            stringBuilder.append(currentParam.getValue());
            // The '&' is added only between pairs, so the string has no trailing separator.
            if (paramsIterator.hasNext()) {
                stringBuilder.append("&");
            }
        }
        return stringBuilder.toString();
    }

    private String obtainOauth2Token(String baseUrl, String authCode) {
        Form form = new Form()
                .param("grant_type", "authorization_code")
                .param(Oauth2ParamsConstants.PARAM_CLIENT_ID, oauth2ClientId)
                .param("code", authCode)
                .param(Oauth2ParamsConstants.PARAM_REDIRECT_URI, "localhost")
                .param("code_verifier", this.codeVerifier);

        // A fresh client is used for each exchange and is closed in finally, whether the call
        // succeeds or throws.
        Client client = ClientBuilder.newClient();
        try {
            WebTarget webTarget = client.target(baseUrl + "/oauth/v2/token");
            Response response = webTarget.request().post(Entity.form(form));
            // Only status 200 counts as success; any other status, including other 2xx codes,
            // throws with the response body in the message.
            if (response.getStatus() == 200) {
                return response.readEntity(String.class);
            } else {
                String errorResponse = response.readEntity(String.class);
                throw new RuntimeException("Received unexpected status when trying to exchange the authorization code for the access token: " +
                                           response.getStatus() + ", with body: " + errorResponse);
            }
        } finally {
            client.close();
        }
    }

    private String generateOauth2CodeChallenge(String verifier) throws Exception {
        // getBytes uses the platform default charset; the verifier is Base64 text, so its bytes
        // are the same under ASCII-compatible charsets.
        byte[] bytes = verifier.getBytes();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(bytes, 0, bytes.length);
        byte[] digest = md.digest();
        // The challenge is the URL-safe Base64 encoding of the 32-byte SHA-256 digest.
        return Base64.encodeBase64URLSafeString(digest);
    }

    /**
     * Protected and non-static, so a subclass can supply its own verifier.
     */
    protected String generateOauth2CodeVerifier() {
        SecureRandom sr = new SecureRandom();
        // The verifier is 32 random bytes from SecureRandom, encoded as URL-safe Base64 text.
        byte[] code = new byte[32];
        sr.nextBytes(code);
        return Base64.encodeBase64URLSafeString(code);
    }
}
