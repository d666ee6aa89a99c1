/*
 * Parses the config.json asset into a Theme and a list of Modules, and module(id) lets
 * ForumManager find a module's server address by its id. load reads the whole asset as one string
 * and requires every field. It closes the stream whether parsing succeeds or fails.
 */
package com.wellaren.context;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app's config, read from the asset config.json: the theme and the forum modules, each with
 * the address of its forum server.
 */
public final class Config {
    public final Theme theme = new Theme();
    public final List<Module> modules = new ArrayList<Module>();

    public static final class Theme {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public static final class Module {
        public long id;
        /** The forum server's address, such as http://host:port */
        public String url;
    }

    public static Config load(Context context) throws IOException, JSONException {
        InputStream in = context.getAssets().open("config.json");
        try {
            // The "\A" delimiter makes next() return the whole stream as one token; an empty asset
            // makes Scanner throw NoSuchElementException rather than a JSON error.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            Config config = new Config();
            // getJSONObject and getString throw JSONException when a key is missing, so the theme
            // object and both of its colours are required.
            config.theme.PrimaryBgColor = json.getJSONObject("theme").getString("PrimaryBgColor");
            config.theme.ActionBarBgColor = json.getJSONObject("theme").getString("ActionBarBgColor");
            JSONArray modules = json.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                Module module = new Module();
                // Modules keep the array's order, so modules.get(0) in MainActivity is the array's
                // first entry; a missing id or url fails the whole load.
                module.id = modules.getJSONObject(i).getLong("id");
                module.url = modules.getJSONObject(i).getString("url");
                config.modules.add(module);
            }
            return config;
        } finally {
            in.close();
        }
    }

    public Module module(long id) {
        for (Module module : modules) {
            // Linear scan over the list; when two modules share an id, the first one in array
            // order wins.
            if (module.id == id)
                return module;
        }
        // request does not catch this, so it reaches the callers' catch blocks, such as the one in
        // signOut.
        throw new IllegalArgumentException("No forum module " + id);
    }
}
