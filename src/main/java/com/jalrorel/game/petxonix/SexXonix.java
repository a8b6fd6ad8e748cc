package com.jalrorel.game.petxonix;

import android.app.Activity;
import android.os.Bundle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The Activity that starts the game: it creates the surface view and the engine.
 */
public class SexXonix extends Activity {
    static SexXonix instance;
    private static Properties properties;
    MainView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        view = new MainView(this);
        view.setCanvas(new GameEngine());
        setContentView(view);
        view.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameTouchHandler.paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameTouchHandler.paused = false;
    }

    @Override
    protected void onDestroy() {
        view.stop();
        super.onDestroy();
    }

    /**
     * Opens a file that ships with the game, named from the root: "/back.png".
     */
    public static InputStream getResourceStream(String name) {
        return SexXonix.class.getResourceAsStream(name);
    }

    /**
     * The application's property of that name, or null when it has none.
     */
    public static synchronized String appProperty(String name) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = getResourceStream("/app.properties")) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
            }
        }
        return properties.getProperty(name);
    }
}
