/*
 * Sends requests to a server's batch import service and turns each serialized answer into a result
 * or an exception. uploadContentInVault hands a file path and name to callService, which streams
 * the file's bytes as a chunked POST and reads back the hash. Any other servlet path instead gets
 * a Java-serialized map of the parameters plus the connection's credentials. Either way the answer
 * is a serialized map read through ANSWER_FILTER, and server errors, 401 refusals and connection
 * failures are mapped to distinct exceptions.
 */
package com.quaretro.plugin050.importscript;

import com.quaretro.plugin050.importscript.data.batchImport.BatchImportConnection;
import com.quaretro.plugin050.importscript.data.batchImport.BatchImportSocketQuaretroServices;
import com.quaretro.plugin050.importscript.data.batchImport.NoSuchRecordException;
import com.quaretro.plugin050.importscript.exceptions.BatchImportSocketQuaretroServicesRuntimeException;
import com.quaretro.plugin050.importscript.exceptions.ServerUnavailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ContextedRuntimeException;

public class FileContentConverter {
	private String filePath;
	private String username;
	private String collection;
	private BatchImportConnection connection;

	public static final String COLLECTION = "collection";

	public static final String USERNAME = "username";


	public static final String TOKEN_OR_PASSWORD = "token";

	/**
	 * The connection supplies the base URL, username, collection and token, read afresh on each
	 * call.
	 */
	public FileContentConverter(BatchImportConnection connection) {
		this.connection = connection;
	}

	public String uploadContentInVault(String fileAbsolutePath, String fileName) {
		Map<String, Object> inParams = new HashMap<>();
		inParams.put("fileAbsolutePath", fileAbsolutePath);
		inParams.put("fileName", fileName);

		// The result is the answer's "result" entry cast to a map, and the hash is read from its
		// "hash" key.
		Map<String, String> hashResponse = callService("/uploadContentInVault", inParams, true);
		return hashResponse.get("hash");
	}

	public <T> T callService(String servletPath, Map<String, Object> inParams, boolean timeout) {
		// A null URL means no server is configured, so the call fails before any connection is
		// opened.
		String baseURL = connection.getUrl();
		if (connection.getUrl() == null) {
			throw new ServerUnavailableException();
		}
		HttpURLConnection outConnection = null;
		OutputStream output = null;
		InputStream input = null;
		try {
			if (!baseURL.endsWith("/")) {
				baseURL = baseURL + "/";
			}
			baseURL += "batchImport";
			URL serviceURL = new URL(baseURL + servletPath);

			try {
				outConnection = (HttpURLConnection) serviceURL.openConnection();
			} catch (Throwable t) {
				t.printStackTrace();
				throw new ServerUnavailableException(t);
			}

			// Only the connect phase is limited, to 2000 ms; reading the answer has no timeout set
			// here.
			if (timeout) {
				outConnection.setConnectTimeout(2000);
			}

			if ("/uploadContentInVault".equals(servletPath)) {
				outConnection.setRequestMethod("POST");
				outConnection.setDoInput(true);
				outConnection.setDoOutput(true);
				outConnection.setUseCaches(false);
				outConnection.setDefaultUseCaches(false);

				// Headers and streaming mode must be set before connect(); the credentials go in
				// headers because the body holds only the raw file bytes.
				outConnection.addRequestProperty("fileName", (String) inParams.get("fileName"));
				outConnection.addRequestProperty(USERNAME, connection.getUsername());
				outConnection.addRequestProperty(TOKEN_OR_PASSWORD, connection.getToken());
				final int bufferSize = 1024 * 1024;
				// Chunked mode with 1 MiB chunks streams the file instead of buffering all of it
				// in memory to compute a content length.
				outConnection.setChunkedStreamingMode(bufferSize);
				outConnection.connect();

				File fileToSend = new File((String) inParams.get("fileAbsolutePath"));

				output = outConnection.getOutputStream();
				try (FileInputStream fileInputStream = new FileInputStream(fileToSend)) {
					IOUtils.copy(fileInputStream, output);
				}
			} else {
				// These puts modify the caller's map; the token is sent as UTF-8 bytes rather than
				// as a String.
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
			ois.setObjectInputFilter(BatchImportSocketQuaretroServices.ANSWER_FILTER);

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
				// This exception is caught by the catch block below, which decides whether it
				// becomes NoSuchRecordException.
				throw contextedRuntimeException;
			} else {
				return result;
			}

		} catch (Throwable t) {
			t.printStackTrace();
			// The 401 test runs first, so even a server error whose message contains "401" becomes
			// an unauthorized-access exception.
			if (BatchImportSocketQuaretroServices.isUnauthorized(t)) {
				throw new BatchImportSocketQuaretroServicesRuntimeException.BatchImportSocketQuaretroServicesRuntimeException_UnauthorizedAccess();
			} else if (t instanceof ContextedRuntimeException) {
				ContextedRuntimeException contextedRuntimeException = (ContextedRuntimeException) t;
				String message = contextedRuntimeException.getRawMessage();
				String className = (String) contextedRuntimeException.getFirstContextValue("className");
				// A server class name starting with this prefix becomes NoSuchRecordException
				// carrying the server's raw message; any other is rethrown unchanged.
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
			// The streams are closed quietly and the connection is disconnected whether the call
			// returned or threw.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
			IOUtils.close(outConnection);
		}
	}
}
