/*
 * Holds the server address and the signed-in user's name, token, collection and service key that
 * the import services call with. The fields are plain and mutable, with no checks, so any value
 * left unset stays null.
 */
package com.quaretro.plugin050.importscript.data.batchImport;

/**
 * The server and the signed-in user that the import services call with.
 */
public class BatchImportConnection {

    private String url;
    private String username;
    private String token;
    /**
     * The collection has its own field next to the user, so one user name can be paired with any
     * collection.
     */
    private String collection;
    private String serviceKey;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }
}
