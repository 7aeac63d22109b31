/*
 * Exercises the program's web sign-in against a local QuaretroServer that is started once for the
 * class. It covers a standard sign-in, a failure posted to the program's callback, an OAuth2
 * sign-in whose code is exchanged and whose token is refreshed, and an OAuth2 sign-in with a
 * changed code challenge. Each test installs a Console so the address the program prints can be
 * read with await, then opens it with a GET in place of a browser. A failed sign-in shows as its
 * printed message and as a response listener that is never called.
 */
package com.quaretro.plugin050.auth.webSignIn;

import static com.quaretro.plugin050.TestSupport.SIGN_IN_ADDRESS;
import static com.quaretro.plugin050.TestSupport.address;
import static com.quaretro.plugin050.TestSupport.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretro.plugin050.TestSupport;
import com.quaretro.plugin050.TestSupport.Console;
import com.quaretro.plugin050.auth.webSignIn.duplex.AuthenticationType;
import com.quaretro.plugin050.importscript.ExcelFileImporter;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.importscript.data.batchImport.BatchImportSocketQuaretroServices;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import quaretro.QuaretroServer;

@Timeout(60)
class DuplexAuthenticationServicesTest {

    private static final Pattern SIGN_IN_FAILED = Pattern.compile("A problem occured");
    private static QuaretroServer server;

    @BeforeAll
    static void startServer() throws IOException {
        // Tokens live 30 seconds: under the minute before expiry at which they are refreshed
        server = TestSupport.startServer(30);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void standardSignInGivesTheUserAndTheirToken() throws Exception {
        try (Console console = new Console()) {
            HttpConfigurations config = TestSupport.signIn(server, console);

            assertEquals("admin", config.getUsername());
            assertNotNull(config.getServiceKey());
            assertNotNull(config.getRefreshableTokenValue());
        }
    }

    @Test
    void failedSignInEndsTheWaitWithoutResponse() throws Exception {
        try (Console console = new Console()) {
            List<WebSignInResponse> responses = new CopyOnWriteArrayList<>();
            // responses::add records every call, so an empty list after the failure shows the
            // listener was never called.
            new DuplexAuthenticationServices().openLoginToQuaretroInBrowser(address(server), responses::add);
            String url = console.await(SIGN_IN_ADDRESS).group();

            // The callback port and the authentication id come from the printed address's query,
            // and the error is posted as JSON under that id.
            postFailure("http://localhost:" + parameter(url, "callbackPort") + "/api/auth/error",
                    "{\"authenticationContextKey\":\"" + parameter(url, "authId") + "\",\"error\":\"Accès refusé\"}");

            // The failure message is awaited before the list is checked, so the program has
            // already handled the post.
            console.await(SIGN_IN_FAILED);
            assertTrue(responses.isEmpty());
        }
    }

    @Test
    void oauth2CodeIsExchangedAndTheTokenRefreshedCloseToExpiry() throws Exception {
        try (Console console = new Console()) {
            CompletableFuture<WebSignInResponse> response = new CompletableFuture<>();
            // The arguments choose OAuth2 and pass the client id import-client, which the
            // configuration below repeats.
            new DuplexAuthenticationServices(AuthenticationType.OAUTH2, "import-client", "etat")
                    .openLoginToQuaretroInBrowser(address(server), response::complete);
            open(console.await(SIGN_IN_ADDRESS).group());
            WebSignInResponse signedIn = response.get(20, TimeUnit.SECONDS);

            HttpConfigurations config = new HttpConfigurations("localhost", String.valueOf(server.getPort()));
            // The refresh token and expiry date from the sign-in are what the configuration needs
            // in order to refresh the token itself.
            config.setAuthenticateWithOauth2(true);
            config.setOauth2ClientId("import-client");
            config.setUsername(signedIn.getUsername());
            config.setRefreshableTokenValue(signedIn.getAccessToken());
            config.setRefreshToken(signedIn.getRefreshToken());
            config.setExpirationDate(signedIn.getExpirationDate());

            // Tokens live 30 seconds, so the expiry is already under a minute away and the
            // configuration has swapped in a refreshed token before it is read here.
            assertNotEquals(signedIn.getAccessToken(), config.getRefreshableTokenValue());
            // A server call made with the refreshed token must still be authorized, and it returns
            // the rules mapped to X100.
            BatchImportSocketQuaretroServices services =
                    new BatchImportSocketQuaretroServices(ExcelFileImporter.getConnection(config), config);
            assertEquals(Map.of("X100", List.of("R1", "R2")), services.getRetentionRules(List.of("X100"), true));
        }
    }

    @Test
    void oauth2CodeOfAnotherVerifierIsRefused() throws Exception {
        try (Console console = new Console()) {
            List<WebSignInResponse> responses = new CopyOnWriteArrayList<>();
            new DuplexAuthenticationServices(AuthenticationType.OAUTH2, "import-client", "etat")
                    .openLoginToQuaretroInBrowser(address(server), responses::add);
            String url = console.await(SIGN_IN_ADDRESS).group();

            // Replacing the code challenge means it no longer matches the verifier the program
            // keeps, so the code exchange must fail.
            open(url.replaceAll("code_challenge=[^&]+", "code_challenge=E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM"));

            console.await(SIGN_IN_FAILED);
            assertTrue(responses.isEmpty());
        }
    }

    private static String parameter(String url, String name) {
        // Matches name=value after ? or &, with the value running up to the next &: for
        // ?authId=a1&callbackPort=5000, callbackPort gives 5000; the assertion fails the test when
        // the parameter is missing.
        Matcher matcher = Pattern.compile("[?&]" + name + "=([^&]+)").matcher(url);
        assertTrue(matcher.find(), url);
        return matcher.group(1);
    }

    // Posted once: the program stops its callback as soon as it has the result, maybe before answering
    private static void postFailure(String url, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fixed-length streaming sends the body once, with its length declared up front.
        connection.setFixedLengthStreamingMode(body.length);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream output = connection.getOutputStream()) {
            output.write(body);
        }
        // The response code is asked for only to finish the exchange; an IOException because the
        // callback closed without answering is expected.
        try {
            connection.getResponseCode();
        } catch (IOException closedWithoutAnswer) {
        }
    }
}
