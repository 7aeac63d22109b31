/*
 * STAND-IN FOR THE QUARETRO RECORDS SERVER, which can't be had here: not the real server.
 *
 * A small local replacement that serves only what the import/export utility calls, under /quaretro,
 * on localhost only, keeping everything in memory:
 * - the sign-in pages (standard, and OAuth2 with PKCE): a plain stand-in that signs in one user without
 *   a password and posts the result to the utility's localhost callback;
 * - the OAuth2 token endpoint (authorization code with PKCE, refresh token);
 * - the /rm services: the vault of document files, the validation and import of an .xlsx import file,
 *   and the retention rules of categories, read from a small data file.
 *
 * Start: java -cp "target/lib/*" stubs/quaretro/QuaretroServer.java [port, 8080]
 * Settings (system properties): quaretro.user (admin), quaretro.collection (quaretro),
 * quaretro.expiresIn (access token lifetime in seconds, 3600),
 * quaretro.retentionRules (stubs/quaretro/retention-rules.properties).
 */
package quaretro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONObject;

public class QuaretroServer {

    private static final String CONTEXT = "/quaretro";

    private final String user;
    private final String collection;
    private final int expiresIn;
    private final Properties retentionRules = new Properties();
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    // access token -> end of its lifetime (ms)
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    // refresh token -> client id
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    // authorization code -> client id and code challenge it was given for
    private final Map<String, String[]> authorizationCodes = new ConcurrentHashMap<>();
    // SHA-1 of the content -> content
    private final Map<String, byte[]> vault = new ConcurrentHashMap<>();
    private final Set<String> importedFolders = ConcurrentHashMap.newKeySet();
    private final Set<String> importedDocuments = ConcurrentHashMap.newKeySet();

    public QuaretroServer(int port, String user, String collection, int expiresIn, Path retentionRulesFile)
            throws IOException {
        this.user = user;
        this.collection = collection;
        this.expiresIn = expiresIn;
        try (Reader reader = Files.newBufferedReader(retentionRulesFile, StandardCharsets.UTF_8)) {
            retentionRules.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONTEXT, this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        QuaretroServer server = new QuaretroServer(port,
                System.getProperty("quaretro.user", "admin"),
                System.getProperty("quaretro.collection", "quaretro"),
                Integer.parseInt(System.getProperty("quaretro.expiresIn", "3600")),
                Paths.get(System.getProperty("quaretro.retentionRules", "stubs/quaretro/retention-rules.properties")));
        System.out.println("Serveur Quaretro de remplacement (stand-in) sur http://localhost:" + server.getPort() + CONTEXT
                           + " - utilisateur " + server.user + ", collection " + server.collection);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if ((path.isEmpty() || path.equals("/")) && "true".equals(query.get("isClientWebSignIn"))) {
                signIn(exchange, query.get("authId"), query.get("callbackPort"), null);
            } else if (path.startsWith("/oauth/v2/authorize")) {
                String code = newSecret();
                authorizationCodes.put(code, new String[]{query.get("client_id"), query.get("code_challenge")});
                signIn(exchange, query.get("authId"), query.get("redirect_port"), code);
            } else if (path.equals("/oauth/v2/token")) {
                token(exchange);
            } else if (path.startsWith("/rm/")) {
                recordServices(exchange, path.substring("/rm/".length()));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "Introuvable".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // Signs the user in and posts the result to the utility's localhost callback
    private void signIn(HttpExchange exchange, String authId, String callbackPort, String authCode) throws IOException {
        JSONObject result = new JSONObject()
                .put("authenticationContextKey", authId)
                .put("username", user)
                .put("serviceKey", newSecret())
                .put("collection", collection)
                .put("accessToken", issueAccessToken())
                .put("authCode", authCode);
        HttpURLConnection callback = (HttpURLConnection)
                new URL("http://localhost:" + Integer.parseInt(callbackPort) + "/api/auth").openConnection();
        callback.setRequestMethod("POST");
        callback.setDoOutput(true);
        callback.setRequestProperty("Content-Type", "application/json");
        byte[] body = result.toString().getBytes(StandardCharsets.UTF_8);
        // Sent once: the utility may stop its callback before it answers
        callback.setFixedLengthStreamingMode(body.length);
        try (OutputStream output = callback.getOutputStream()) {
            output.write(body);
        }
        String page;
        try {
            page = callback.getResponseCode() == 200
                    ? "Connecté en tant que " + user + ". Vous pouvez fermer cette page."
                    : "La connexion a été refusée par l'utilitaire (" + callback.getResponseCode() + ").";
        } catch (IOException closed) {
            page = "Connexion de " + user + " envoyée à l'utilitaire. Vous pouvez fermer cette page.";
        }
        send(exchange, 200, "text/html; charset=UTF-8",
                ("<html><body><p>" + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        String grantType = form.get("grant_type");
        if ("authorization_code".equals(grantType)) {
            String[] bound = authorizationCodes.remove(String.valueOf(form.get("code")));
            if (bound == null || !Objects.equals(bound[0], form.get("client_id")) || form.get("code_verifier") == null
                || !Objects.equals(bound[1], base64Url(digest("SHA-256", form.get("code_verifier").getBytes(StandardCharsets.US_ASCII))))) {
                answer.put("error", "invalid_grant");
            } else {
                String refreshToken = newSecret();
                refreshTokens.put(refreshToken, String.valueOf(bound[0]));
                answer.put("refresh_token", refreshToken);
            }
        } else if (!"refresh_token".equals(grantType) || !refreshTokens.containsKey(String.valueOf(form.get("refresh_token")))) {
            answer.put("error", "invalid_grant");
        }
        if (!answer.has("error")) {
            answer.put("access_token", issueAccessToken()).put("expires_in", expiresIn);
        }
        send(exchange, answer.has("error") ? 400 : 200, "application/json",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void recordServices(HttpExchange exchange, String service) throws Exception {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Long tokenEnd = accessTokens.get(authorization.startsWith("Bearer ") ? authorization.substring(7) : "");
        if (tokenEnd == null) {
            tokenEnd = accessTokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
        }
        if (tokenEnd == null || tokenEnd < System.currentTimeMillis()) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        Object result;
        switch (service) {
            case "uploadContentInVault":
                byte[] content = exchange.getRequestBody().readAllBytes();
                String hash = Base64.getUrlEncoder().encodeToString(digest("SHA-1", content));
                vault.put(hash, content);
                result = new HashMap<>(Map.of("hash", hash));
                break;
            case "validateRecords":
                result = checkRecords(exchange, false);
                break;
            case "uploadRecords":
                result = checkRecords(exchange, true);
                break;
            case "getRetentionRules":
                Map<?, ?> inParams = (Map<?, ?>) new ObjectInputStream(exchange.getRequestBody()).readObject();
                HashMap<String, List<String>> rules = new HashMap<>();
                for (Object categoryCode : (List<?>) inParams.get("categoryCodes")) {
                    String ruleCodes = categoryCode == null ? null : retentionRules.getProperty((String) categoryCode);
                    if (ruleCodes != null) {
                        rules.put((String) categoryCode, new ArrayList<>(Arrays.asList(ruleCodes.trim().split("\\s*,\\s*"))));
                    }
                }
                result = rules;
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("result", result);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(answer);
        }
        send(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    // Validates the records of the import file in the request, and imports them when asked to
    private String checkRecords(HttpExchange exchange, boolean importing) throws IOException {
        List<String> errors = new ArrayList<>();
        String requestCollection = exchange.getRequestHeaders().getFirst("collection");
        String dataType = exchange.getRequestHeaders().getFirst("dataType");
        if (!collection.equals(requestCollection)) {
            errors.add("La collection '" + requestCollection + "' n'existe pas");
        }
        if (!"xlsx".equals(dataType)) {
            errors.add("Type de données non pris en charge: " + dataType);
        }
        Map<Integer, Map<String, String>> folders;
        Map<Integer, Map<String, String>> documents;
        try (Workbook workbook = WorkbookFactory.create(exchange.getRequestBody())) {
            folders = readRecords(workbook.getSheet("folder"));
            documents = readRecords(workbook.getSheet("document"));
        }
        Set<String> knownFolders = new HashSet<>(importedFolders);
        checkIds("folder", folders, importedFolders, errors);
        folders.values().forEach(folder -> knownFolders.add(folder.get("id")));
        checkIds("document", documents, importedDocuments, errors);
        folders.forEach((row, folder) -> {
            String parentId = folder.get("parentId");
            if (parentId != null && !knownFolders.contains(parentId)) {
                errors.add("folder, ligne " + row + ": le dossier parent '" + parentId + "' n'existe pas");
            }
        });
        documents.forEach((row, document) -> {
            String folderId = document.get("folder");
            if (folderId == null || !knownFolders.contains(folderId)) {
                errors.add("document, ligne " + row + ": le dossier '" + folderId + "' n'existe pas");
            }
            String content = document.get("content");
            if (importing && content != null && !vault.containsKey(content.substring(content.lastIndexOf(':') + 1))) {
                errors.add("document, ligne " + row + ": le contenu '" + content + "' n'est pas dans la voûte");
            }
        });
        if (!errors.isEmpty()) {
            return String.join("\n", errors);
        }
        if (importing) {
            folders.values().forEach(folder -> importRecord("dossier", folder, importedFolders));
            documents.values().forEach(document -> importRecord("document", document, importedDocuments));
        }
        return "SUCCESS: " + (folders.size() + documents.size()) + " enregistrement(s) " + (importing ? "importé(s)" : "valide(s)");
    }

    private void checkIds(String type, Map<Integer, Map<String, String>> records, Set<String> imported, List<String> errors) {
        Set<String> ids = new HashSet<>();
        records.forEach((row, record) -> {
            String id = record.get("id");
            if (id == null || record.get("title") == null) {
                errors.add(type + ", ligne " + row + ": l'identifiant et le titre sont obligatoires");
            } else if (!ids.add(id) || imported.contains(id)) {
                errors.add(type + ", ligne " + row + ": l'identifiant '" + id + "' est déjà utilisé");
            }
        });
    }

    private void importRecord(String type, Map<String, String> record, Set<String> imported) {
        imported.add(record.get("id"));
        System.out.println("Importé: " + type + " " + record.get("id") + " - " + record.get("title"));
    }

    // The records of a sheet by row number (as Excel shows it): row 1 holds labels, row 2 the column codes
    private static Map<Integer, Map<String, String>> readRecords(Sheet sheet) {
        Map<Integer, Map<String, String>> records = new LinkedHashMap<>();
        if (sheet == null || sheet.getRow(1) == null) {
            return records;
        }
        DataFormatter formatter = new DataFormatter();
        List<String> codes = new ArrayList<>();
        for (int column = 0; column < sheet.getRow(1).getLastCellNum(); column++) {
            codes.add(formatter.formatCellValue(sheet.getRow(1).getCell(column)).split("\n")[0].trim());
        }
        for (int rowIndex = 2; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            Map<String, String> record = new HashMap<>();
            for (int column = 0; row != null && column < codes.size(); column++) {
                String value = formatter.formatCellValue(row.getCell(column)).trim();
                if (!codes.get(column).isEmpty() && !value.isEmpty()) {
                    record.put(codes.get(column), value);
                }
            }
            if (!record.isEmpty()) {
                records.put(rowIndex + 1, record);
            }
        }
        return records;
    }

    private String issueAccessToken() {
        String token = newSecret();
        accessTokens.put(token, System.currentTimeMillis() + expiresIn * 1000L);
        return token;
    }

    private String newSecret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
