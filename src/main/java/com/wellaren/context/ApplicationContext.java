/*
 * Builds the app-wide objects once, when the process starts. It reads Config, hands it to a new
 * ForumManager and opens the CredentialStore, and activities reach all three by casting
 * getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.data.CredentialStore;
import com.wellaren.forum.ForumManager;

/**
 * The application: holds the config, the forum manager and the saved credentials.
 */
public class ApplicationContext extends Application {
    public Config config;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Any read or parse failure, a missing asset included, becomes an
            // IllegalStateException, so the app stops at start instead of running without modules.
            config = Config.load(this);
        } catch (Exception ex) {
            throw new IllegalStateException("config.json could not be read", ex);
        }
        forumManager = new ForumManager(config);
        credentialStore = new CredentialStore(this);
    }
}
