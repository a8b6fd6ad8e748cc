/*
 * Loads key-value texts from the UTF-8 properties resource once, when the object is constructed,
 * and turns any read failure into a ResourceException. getText falls back to the key itself when a
 * text is missing. lines splits a text at its line breaks into a Vector.
 */
package com.jalrorel.game.petxonix;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;

/**
 * The game's texts, read from /texts.properties (UTF-8).
 */
public final class Texts {
    private final Properties props = new Properties();

    Texts() throws ResourceException {
        try (InputStream in = SexXonix.getResourceStream("/texts.properties")) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new ResourceException();
        }
    }

    public String getText(String key) {
        return props.getProperty(key, key);
    }

    /**
     * The text split at its line breaks.
     */
    Vector lines(String key) {
        Vector v = new Vector();
        // A missing key yields the key itself as a single line.
        for (String line : getText(key).split("\n")) {
            v.addElement(line);
        }
        return v;
    }
}
