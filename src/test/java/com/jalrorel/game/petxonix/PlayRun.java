/*
 * Reads the size and the step list from system properties and builds a Host at that size. Each
 * step is split into a command word and whole-number arguments, then replayed through Host's key,
 * tap and swipe helpers, or by granting the SMS permission. After every step it waits a fixed 300
 * ms, copies the view's screen bitmap while holding the engine lock and writes the copy as the
 * next numbered PNG.
 */
package com.jalrorel.game.petxonix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: launches the game at -Dplay.size (WxH), plays -Dplay.inputs
 * (steps split by ';': wait [ms], key NAME, tap X Y, swipe X0 Y0 X1 Y1, allow) and writes the screen
 * after each step to target/play/NN.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayRun {
    @Test
    public void play() throws Exception {
        String[] size = System.getProperty("play.size", "240x320").split("x");
        Host host = new Host(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        File dir = new File("target/play");
        dir.mkdirs();
        int n = 0;
        // With no steps given, the run is a single wait of one second, followed by one screenshot.
        for (String step : System.getProperty("play.inputs", "wait").split(";")) {
            String[] a = step.trim().split("\\s+");
            int[] v = new int[a.length];
            for (int i = 1; i < a.length; i++) {
                // The arguments of a key step stay 0 because they are names. Every other command
                // parses all its arguments as integers, so a word argument throws
                // NumberFormatException.
                v[i] = a[0].equals("key") ? 0 : Integer.parseInt(a[i]);
            }
            switch (a[0]) {
            case "key":
                String name = a[1].toUpperCase();
                // Single characters, DPAD names, BACK and MENU get the KEYCODE_ prefix, and other
                // names are treated as pad directions. So "key 5" gives KEYCODE_5 and "key left"
                // gives KEYCODE_DPAD_LEFT.
                host.key(KeyEvent.keyCodeFromString(name.length() == 1 || name.startsWith("DPAD")
                        || name.equals("BACK") || name.equals("MENU") ? "KEYCODE_" + name
                        : "KEYCODE_DPAD_" + name));
                break;
            case "tap":
                host.tap(v[1], v[2]);
                break;
            case "swipe":
                host.swipe(v[1], v[2], v[3], v[4]);
                break;
            case "allow":
                shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
                break;
            default:
                // "wait" and any unknown word both end up here, sleeping for the given number of
                // milliseconds, or 1000 when none is given.
                Host.sleep(a.length > 1 ? v[1] : 1000);
            }
            Host.sleep(300);
            Bitmap shot;
            // The copy is taken under the engine's lock so it can't be made while the loop holds
            // the engine.
            synchronized (host.engine) {
                shot = host.activity.view.getScreen().copy(Bitmap.Config.ARGB_8888, false);
            }
            // The counter is padded to two digits, giving 01 to 99. From 100 on, names get three
            // digits.
            String file = String.format("target/play/%02d.png", ++n);
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(file + ": " + step.trim());
        }
        host.close();
    }
}
