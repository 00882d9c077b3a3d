package com.syvitia.app.common;

/**
 * Where the app's server is, and the AES key and IV that the app and its server share.
 * Each is a setting: a system property of the same name overrides it, so that runs and
 * tests point the app at a server on this machine.
 */
public class ServerConfig {
    public static String apiBaseUrl = System.getProperty("note.server.url", "http://127.0.0.1:8765/");
    public static final String AES_KEY = System.getProperty("note.aes.key", "note-aes-key-16b");
    public static final String AES_IV = System.getProperty("note.aes.iv", "note-aes-iv-16by");
}
