/*
 * Calls the server's record-management servlets over HTTP, retries failed calls and turns each
 * answer into a result or an exception. The public methods build a parameter map and go through
 * callService, which retries sendRequest up to NB_CALL_TRIES times but stops at once when the
 * server itself answered with an error. sendRequest opens the connection through
 * setupOutConnection and adds a bearer token. It then either streams a file as a chunked POST
 * (vault content, record upload and validation) or writes a Java-serialized map of parameters and
 * credentials, and every answer is a serialized map read through ANSWER_FILTER. When the tries run
 * out, the public methods react differently: uploadContentInVault exits the program, the records
 * calls return null and getRetentionRules returns an empty map.
 */
package com.quaretro.plugin050.importscript.data.batchImport;

import com.quaretro.plugin050.ImportClientLabels;
import com.quaretro.plugin050.exception.NbTriesExceededException;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.importscript.exceptions.BatchImportSocketQuaretroServicesRuntimeException;
import com.quaretro.plugin050.importscript.exceptions.ServerUnavailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ContextedRuntimeException;

public class BatchImportSocketQuaretroServices {

    /**
     * Supplies the base URL, username, collection, token and service key, read on each request.
     */
    private BatchImportConnection connection;

    /**
     * Supplies the refreshable token sent with every request as the Authorization bearer header.
     */
    private HttpConfigurations configs;

    public static final String COLLECTION = "collection";

    public static final String USERNAME = "username";

    public static final String TOKEN_OR_PASSWORD = "token";

    public static final String SERVICEKEY = "serviceKey";

    /**
     * Not final: it is read on each public call, so changing it affects later calls.
     */
    public static int NB_CALL_TRIES = 3;

    /**
     * The only classes a server's answer may hold: those of java.lang and java.util (maps, lists, strings, numbers)
     */
    public static final ObjectInputFilter ANSWER_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*");

    public BatchImportSocketQuaretroServices(BatchImportConnection connection, HttpConfigurations configs) {
        this.connection = connection;
        this.configs = configs;
    }

    private <T> T callService(String servletPath, Map<String, Object> inParams, boolean timeout, int nbTries)
            throws NbTriesExceededException {
        // Example with nbTries 3: two connection failures followed by an answer return that
        // answer, while three failures throw NbTriesExceededException holding the third error.
        // With nbTries at 0 or less, no request is sent and the cause is null.
        int currentTry = 0;
        Exception lastError = null;
        while (currentTry < nbTries) {
            try {
                return sendRequest(servletPath, inParams, timeout);
            } catch (BatchImportSocketQuaretroServicesRuntimeException | NoSuchRecordException | ContextedRuntimeException e) {
                // The server answered: trying again gets the same answer
                throw e;
            } catch (Exception e) {
                // Any other exception, such as the RuntimeException wrapper sendRequest throws for
                // I/O failures, uses up one try.
                System.out.print(e.getMessage());
                lastError = e;
                currentTry++;
            }
        }
        throw new NbTriesExceededException("Number of tries exceeded for call.", lastError);
    }

    private <T> T sendRequest(String servletPath, Map<String, Object> inParams, boolean timeout) {
        String baseURL = connection.getUrl();
        if (connection.getUrl() == null) {
            throw new ServerUnavailableException();
        }
        HttpURLConnection outConnection = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            outConnection = setupOutConnection(baseURL, servletPath, timeout);
            // Sent on every servlet path, alongside the username and token that the branches below
            // place in headers or in the body.
            String bearerToken = "Bearer " + configs.getRefreshableTokenValue();
            outConnection.setRequestProperty("Authorization", bearerToken);
            // The three file paths stream raw file bytes, so their credentials travel in headers
            // set before connect(); the other paths put them inside the serialized map.
            if ("/uploadContentInVault".equals(servletPath)) {
                setUploadContentConnectionParams(outConnection, inParams);

                output = outConnection.getOutputStream();
                File fileToSend = new File((String) inParams.get("fileAbsolutePath"));

                try (FileInputStream fileInputStream = new FileInputStream(fileToSend)) {
                    IOUtils.copy(fileInputStream, output);
                }
            } else if ("/uploadRecords".equals(servletPath) || "/validateRecords".equals(servletPath)) {
                setUploadRecordConnectionParams(outConnection, inParams);
                // For these paths the "importFile" entry is a local file path whose bytes become
                // the request body.
                File fileToSend = new File((String) inParams.get("importFile"));
                output = outConnection.getOutputStream();
                try (FileInputStream fileInputStream = new FileInputStream(fileToSend)) {
                    IOUtils.copy(fileInputStream, output);
                }
            } else {
                // These puts modify the caller's map; the token goes as UTF-8 bytes.
                inParams.put(USERNAME, connection.getUsername());
                inParams.put(COLLECTION, connection.getCollection());
                inParams.put(TOKEN_OR_PASSWORD, connection.getToken().getBytes(Charset.forName("UTF-8")));

                outConnection.setDoOutput(true);

                output = outConnection.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(output);

                oos.writeObject(inParams);
            }

            input = outConnection.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(input);
            ois.setObjectInputFilter(ANSWER_FILTER);

            // The answer map holds either "result" or the class name, message and stack trace of a
            // server-side throwable.
            Map<String, Object> deserialized = (Map) ois.readObject();

            T result = (T) deserialized.get("result");
            String throwableClassName = (String) deserialized.get("throwableClassName");
            String throwableMessage = (String) deserialized.get("throwableMessage");
            String throwableStackTrace = (String) deserialized.get("throwableStackTrace");

            if (throwableClassName != null) {
                ContextedRuntimeException contextedRuntimeException = new ContextedRuntimeException(throwableMessage);
                contextedRuntimeException.addContextValue("className", throwableClassName);
                contextedRuntimeException.addContextValue("stackTrace", throwableStackTrace);
                // Thrown into the catch block below, which may turn it into NoSuchRecordException
                // before it reaches callService's no-retry clause.
                throw contextedRuntimeException;
            } else {
                return result;
            }

        } catch (Throwable t) {
            t.printStackTrace();
            // Checked first, so any failure whose message contains "401" becomes an
            // unauthorized-access exception, whatever its type.
            if (isUnauthorized(t)) {
                throw new BatchImportSocketQuaretroServicesRuntimeException.BatchImportSocketQuaretroServicesRuntimeException_UnauthorizedAccess();
            } else if (t instanceof ContextedRuntimeException) {
                ContextedRuntimeException contextedRuntimeException = (ContextedRuntimeException) t;
                String message = contextedRuntimeException.getRawMessage();
                String className = (String) contextedRuntimeException.getFirstContextValue("className");
                // A server class name starting with this prefix becomes NoSuchRecordException with
                // the server's raw message; any other is rethrown unchanged.
                if (className.startsWith("com.quaretro.model.services.records.RecordServicesRuntimeException")) {
                    throw new NoSuchRecordException(message);
                } else {
                    throw contextedRuntimeException;
                }
            } else if (t instanceof ConnectException) {
                throw new ServerUnavailableException(t);
            } else {
                throw new RuntimeException(t);
            }
        } finally {
            // The streams are closed quietly and the connection is disconnected whether the
            // request returned or threw.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
            IOUtils.close(outConnection);
        }
    }

    /**
     * @return whether the server refused the call as unauthorized: a 401, which a streaming call gets as an HttpRetryException
     */
    public static boolean isUnauthorized(Throwable t) {
        // && binds tighter than ||, so this is true for any message containing "401" or for an
        // HttpRetryException with code 401.
        return t.getMessage() != null && t.getMessage().contains("401")
               || t instanceof HttpRetryException && ((HttpRetryException) t).responseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    private HttpURLConnection setupOutConnection(String baseURL, String servletPath, boolean timeout)
            throws MalformedURLException {
        if (!baseURL.endsWith("/")) {
            baseURL = baseURL + "/";
        }
        baseURL += "rm";
        URL serviceURL = new URL(baseURL + servletPath);

        final HttpURLConnection outConnection;
        try {
            outConnection = (HttpURLConnection) serviceURL.openConnection();
        } catch (Throwable t) {
            t.printStackTrace();
            throw new ServerUnavailableException(t);
        }

        // When timeout is set, both connecting and reading may wait up to 300000 ms (five
        // minutes); otherwise no timeout is set here.
        if (timeout) {
            outConnection.setConnectTimeout(300000);
            outConnection.setReadTimeout(300000);
        }
        return outConnection;
    }

    private void setUploadContentConnectionParams(HttpURLConnection outConnection, Map<String, Object> inParams)
            throws IOException {
        outConnection.setRequestMethod("POST");
        outConnection.setDoInput(true);
        outConnection.setDoOutput(true);
        outConnection.setUseCaches(false);
        outConnection.setDefaultUseCaches(false);

        outConnection.addRequestProperty("fileName", (String) inParams.get("fileName"));
        outConnection.addRequestProperty(USERNAME, connection.getUsername());
        outConnection.addRequestProperty(TOKEN_OR_PASSWORD, connection.getToken());
        // The service key is sent only on the file-streaming paths; the serialized map does not
        // carry it.
        outConnection.addRequestProperty(SERVICEKEY, connection.getServiceKey());
        final int bufferSize = 1024 * 1024;
        outConnection.setChunkedStreamingMode(bufferSize);
        // connect() sends the request headers, so every header and mode above must be set before
        // this call.
        outConnection.connect();
    }

    private void setUploadRecordConnectionParams(HttpURLConnection outConnection, Map<String, Object> inParams)
            throws IOException {
        outConnection.setRequestMethod("POST");
        outConnection.setDoInput(true);
        outConnection.setDoOutput(true);
        outConnection.setUseCaches(false);
        outConnection.setDefaultUseCaches(false);

        outConnection.addRequestProperty("dataType", (String) inParams.get("dataType"));
        outConnection.addRequestProperty(USERNAME, connection.getUsername());
        outConnection.addRequestProperty(TOKEN_OR_PASSWORD, connection.getToken());
        // Record calls add the collection header, which the vault upload does not send.
        outConnection.addRequestProperty(COLLECTION, connection.getCollection());
        outConnection.addRequestProperty(SERVICEKEY, connection.getServiceKey());
        outConnection.setDoOutput(true);

        final int bufferSize = 1024 * 1024;
        outConnection.setChunkedStreamingMode(bufferSize);
        outConnection.connect();
    }

    public String uploadContentInVault(String fileAbsolutePath, String fileName, String progression, boolean timeout) {
        Map<String, Object> inParams = new HashMap<>();
        inParams.put("fileAbsolutePath", fileAbsolutePath);
        inParams.put("fileName", fileName);
        try {
            Map<String, String> hashResponse = callService("/uploadContentInVault", inParams, timeout, NB_CALL_TRIES);
            // progression is printed as a prefix of the path, and only after a successful upload.
            System.out.println(progression + fileAbsolutePath);
            return hashResponse.get("hash");
        } catch (Exception e) {
            Scanner input = new Scanner(System.in);
            System.out.println(
                    "Erreur lors du téléversement des fichiers." +
                    "Assurez-vous que votre version de Quaretro est compatible avec l'importation des documents et redémarrez l'utilitaire d'importation.\n");
            System.out.println(e.getMessage());
            e.printStackTrace();
            input.next();
            System.exit(0);
            return null;
        }
    }

    /**
     * Asks the server to validate the records of an import file.
     *
     * @return the server's answer, or null when the server does not answer
     */
    public String validateRecords(String importFilePath, boolean timeout) {
        return callRecordsService("/validateRecords", importFilePath, timeout);
    }

    /**
     * Sends an import file whose records the server imports.
     *
     * @return the server's answer, or null when the server does not answer
     */
    public String uploadRecords(String importFilePath, boolean timeout) {
        return callRecordsService("/uploadRecords", importFilePath, timeout);
    }

    private String callRecordsService(String servletPath, String importFilePath, boolean timeout) {
        Map<String, Object> inParams = new HashMap<>();
        inParams.put("importFile", importFilePath);
        // Every records call declares its file as xlsx.
        inParams.put("dataType", "xlsx");
        try {
            return callService(servletPath, inParams, timeout, NB_CALL_TRIES);
        } catch (NbTriesExceededException e) {
            return null;
        }
    }

    /**
     * @return the codes of the retention rules of each category code, empty when the server does not answer
     */
    public Map<String, List<String>> getRetentionRules(List<String> categoryCodes, boolean timeout) {
        Map<String, Object> inParams = new HashMap<>();
        // Copied into an ArrayList so the serialized map holds a serializable list, whatever List
        // type the caller passes.
        inParams.put("categoryCodes", new ArrayList<>(categoryCodes));
        try {
            return callService("/getRetentionRules", inParams, timeout, NB_CALL_TRIES);
        } catch (NbTriesExceededException e) {
            // A missing answer is reported on the console and yields an empty map rather than an
            // exception.
            System.out.println(ImportClientLabels.IMPORTCLIENT_IMPORT_NO_SERVER_RESPONSE);
            return new HashMap<>();
        }
    }

}
