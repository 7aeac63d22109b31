package com.quaretro.plugin050.auth;

/**
 * Sign-in with a user name and a password, which the web sign-in replaces: nothing uses it any more.
 */
public class ImportClientLegacyAuthentificationManager {
}
