/*
 * Holds the connection and authentication settings for reaching a server: host and port, SSL and
 * certificate flags, timeout and missing-file options, a service key, and OAuth2 client data.
 * getAdress combines the SSL flag, host and port into a base address. The access token value and
 * its expiration date are not kept in fields here. They live in a RefreshableAccessToken that the
 * constructor creates and hands this object, so callers set and read them only through delegating
 * methods.
 */
package com.quaretro.plugin050.importscript;

import com.quaretro.plugin050.auth.RefreshableAccessToken;

import java.io.File;
import java.util.Date;

public class HttpConfigurations {

    private String host;
    private String port;
    private String username;
    private String collection;
    private boolean trustAllCertificates;
    private boolean connectUsingSSL;
    /**
     * Missing files are not skipped unless this is set to true.
     */
    private boolean skipMissingFiles = false;
    private File configFile;
    private String serviceKey;
    /**
     * Connection timeouts are on by default, while the other flags start false.
     */
    private boolean withConnectionTimeout = true;
    private boolean authenticateWithOauth2;
    private String refreshToken;
    private String oauth2ClientId;
    private String oauth2ClientSecret;
    private String oauth2State;
    private RefreshableAccessToken refreshableAccessToken;

    /**
     * Host and port have no setters, so they stay fixed after construction.
     */
    public HttpConfigurations(String host, String port) {
        this.host = host;
        this.port = port;
        // Creating the token here keeps the field non-null for the delegating methods below; it
        // receives a reference to this object.
        refreshableAccessToken = new RefreshableAccessToken(this);
    }

    public String getAdress() {
        // The scheme depends only on connectUsingSSL; trustAllCertificates has no effect on the
        // address.
        String protocol = connectUsingSSL ? "https://" : "http://";
        final StringBuilder builder = new StringBuilder();
        builder.append(protocol).append(host).append(":").append(port).append("/quaretro");
        return builder.toString();
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public File getConfigFile() {
        return configFile;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The value comes from getValidValue of the token object, not from a field of this class.
     */
    public String getRefreshableTokenValue() {
        return refreshableAccessToken.getValidValue();
    }

    public void setRefreshableTokenValue(String token) {
        refreshableAccessToken.setValue(token);
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getCollection() {
        return collection;
    }

    public boolean isTrustAllCertificates() {
        return trustAllCertificates;
    }

    public void setTrustAllCertificates(boolean trustAllCertificates) {
        this.trustAllCertificates = trustAllCertificates;
    }

    public boolean isConnectUsingSSL() {
        return connectUsingSSL;
    }

    public void setConnectUsingSSL(boolean connectUsingSSL) {
        this.connectUsingSSL = connectUsingSSL;
    }

    public boolean isSkipMissingFiles() {
        return skipMissingFiles;
    }

    public void setSkipMissingFiles(boolean skipMissingFiles) {
        this.skipMissingFiles = skipMissingFiles;
    }

    public boolean isWithConnectionTimeout() {
        return withConnectionTimeout;
    }

    public void setWithConnectionTimeout(boolean withConnectionTimeout) {
        this.withConnectionTimeout = withConnectionTimeout;
    }

    public boolean isAuthenticateWithOauth2() {
        return authenticateWithOauth2;
    }

    public void setAuthenticateWithOauth2(boolean authenticateWithOauth2) {
        this.authenticateWithOauth2 = authenticateWithOauth2;
    }

    public String getOauth2ClientId() {
        return oauth2ClientId;
    }

    public void setOauth2ClientId(String oauth2ClientId) {
        this.oauth2ClientId = oauth2ClientId;
    }

    public String getOauth2State() {
        return oauth2State;
    }

    public void setOauth2State(String oauth2State) {
        this.oauth2State = oauth2State;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Date getExpirationDate() {
        return refreshableAccessToken.getExpirationDate();
    }

    /**
     * The expiration date is stored in the token object next to the value.
     */
    public void setExpirationDate(Date expirationDate) {
        refreshableAccessToken.setExpirationDate(expirationDate);
    }

    public String getOauth2ClientSecret() {
        return oauth2ClientSecret;
    }

    public void setOauth2ClientSecret(String oauth2ClientSecret) {
        this.oauth2ClientSecret = oauth2ClientSecret;
    }

}
