/*
 * Reads and writes the script's settings in a UTF-8 properties file, and builds an
 * HttpConfigurations from them. The configFile field must point at a file first, set by the File
 * constructor or by loadConfigFile, because readProperty and writeProperty reopen that file on
 * every call. createNewConfigFile writes a minimal file holding only host, port and collection,
 * which loadConfigFile can later read back. Errors are printed rather than thrown, and null
 * signals a missing file or value.
 */
package com.quaretro.plugin050.util;

import com.quaretro.plugin050.importscript.HttpConfigurations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Cette classe contient les utilitaires pour gérer les paramètres du script.
 *
 */
public class ImportConfigurationsManager {

    //This class uses a properties file.

    /**
     * Properties file for the script.
     */
    private File configFile;
    private FileInputStream configFileStream;

    public ImportConfigurationsManager(File configurationsFile) {
        this.configFile = configurationsFile;
    }

    public ImportConfigurationsManager() {
    }

    /**
     * A key that is absent or set to an empty string both give null. With the no-argument
     * constructor, configFile is null, so the FileInputStream constructor throws
     * NullPointerException, which is caught here and also yields null.
     */
    public String readProperty(String key) {
        Properties properties = new Properties();
        try (FileInputStream configFileStream = new FileInputStream(configFile)) {
            properties.load(new InputStreamReader(configFileStream, Charset.forName("UTF8")));
            String value = properties.getProperty(key);

            if (value == null || value.isEmpty()) {
                return null;
            } else {
                return value;
            }

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole file is loaded, one key is changed, and the file is rewritten, so other keys
     * survive. The value must not be null, because Properties rejects null values and that
     * exception is not caught here.
     */
    public void writeProperty(String key, String value) {
        System.out.println(String.format("Mise à jour du fichier de configuration: %s", key));
        Properties properties = new Properties();
        try {
            try (FileInputStream configFileStream = new FileInputStream(configFile)) {
                properties.load(new InputStreamReader(configFileStream, Charset.forName("UTF8")));
            }
            
            properties.setProperty(key, value);
            try (FileOutputStream out = new FileOutputStream(configFile)) {
                properties.store(out, null);
            }
            
        } catch (IOException e) {
            System.out.println("Une erreur est survenue lors de l'écriture du fichier de configurations.");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file cannot be opened.
     */
    public HttpConfigurations loadConfigFile(String configFileName) {
        if (configFileExists(configFileName)) {
            // This assignment must come before the reads, since each readProperty opens
            // configFile.
            configFile = new File(configFileName);
            String host = readProperty(ImportScriptConstants.CONFIG_HOST);
            String port = readProperty(ImportScriptConstants.CONFIG_PORT);
            // Boolean.valueOf returns false for null or any text other than "true" (case ignored),
            // so a missing flag means false.
            Boolean useSSL = Boolean.valueOf(readProperty(ImportScriptConstants.CONFIG_USE_SSL));
            Boolean trustAllCertificates = Boolean.valueOf(readProperty(ImportScriptConstants.CONFIG_TRUST_ALL_CERTIFICATES));
            Boolean skipMissingFiles = Boolean.valueOf(readProperty(ImportScriptConstants.CONFIG_IMPORT_SKIP_MISSING_FILES));
            Boolean withConnectionTimeout = Boolean.valueOf(readProperty(ImportScriptConstants.CONFIG_IMPORT_WITH_CONNECTION_TIMEOUT));
            Boolean oauth2Login = Boolean.valueOf(readProperty(ImportScriptConstants.CONFIG_OAUTH2_LOGIN));
            String oauth2ClientId = readProperty(ImportScriptConstants.CONFIG_OAUTH2_CLIENT_ID);
            String oauth2State = readProperty(ImportScriptConstants.CONFIG_OAUTH2_STATE);
            String collection = readProperty(ImportScriptConstants.CONFIG_IMPORT_COLLECTION);

            HttpConfigurations config = new HttpConfigurations(host, port);
            config.setCollection(collection);
            config.setConfigFile(configFile);
            config.setConnectUsingSSL(useSSL);
            config.setTrustAllCertificates(trustAllCertificates);
            config.setSkipMissingFiles(skipMissingFiles);
            config.setWithConnectionTimeout(withConnectionTimeout);
            config.setAuthenticateWithOauth2(oauth2Login);
            config.setOauth2ClientId(oauth2ClientId);
            config.setOauth2State(oauth2State);

            return config;

        } else {
            return null;
        }
    }

    /**
     * Does not set configFile, so a later readProperty or writeProperty still needs loadConfigFile
     * or the File constructor.
     */
    public void createNewConfigFile(HttpConfigurations config, String configFileName) {
        System.out.println("Écriture d'un nouveau fichier de configurations.");
        PrintWriter writer;
        try {
            writer = new PrintWriter(configFileName, "UTF-8");

            writer.println(ImportScriptConstants.CONFIG_HOST + "=" + config.getHost());
            writer.println(ImportScriptConstants.CONFIG_PORT + "=" + config.getPort());
            // A null collection is written as an empty value, which readProperty turns back into
            // null.
            writer.println(ImportScriptConstants.CONFIG_IMPORT_COLLECTION + "=" + Objects.toString(config.getCollection(), ""));
            writer.close();

            File configFile = new File(configFileName);
            System.out.println(String.format("Un nouveau fichier de configuration a été créé dans le dossier %s",
                configFile.getAbsolutePath()));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests existence by opening the file, so an unreadable file also counts as missing. The
     * absolute path is printed only on success.
     */
    private static boolean configFileExists(String configFileName) {
        boolean fileExists = true;
        try {
            FileInputStream configFileStream = new FileInputStream(configFileName);
            IOUtils.closeQuietly(configFileStream);
            File configFile = new File(configFileName);
            System.out.println(configFile.getAbsolutePath());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileExists = false;
        }

        return fileExists;
    }

}
