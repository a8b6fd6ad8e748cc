package com.jalrorel.game.petxonix;

import android.content.SharedPreferences;

/**
 * The high-score table: 8 names and scores, best first, kept in the app's preferences. A name of
 * "." marks an empty slot.
 */
public final class ScoreTable {
    public final String[] names = new String[8];
    public final String[] scores = new String[8];
    private final SharedPreferences prefs;

    ScoreTable(SharedPreferences prefs) {
        this.prefs = prefs;
        for (int i = 0; i < names.length; i++) {
            names[i] = prefs.getString("name" + i, ".");
            scores[i] = prefs.getString("score" + i, "0");
        }
    }

    /**
     * The row the score would take, or -1 when it does not make the table.
     */
    int rank(int score) {
        for (int i = 0; i < names.length; i++) {
            if (score > 0 && (names[i].equals(".") || score > Integer.parseInt(scores[i]))) {
                return i;
            }
        }
        return -1;
    }

    void insert(String name, int score) {
        int row = rank(score);
        if (row < 0) {
            return;
        }
        for (int i = names.length - 1; i > row; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[row] = name.length() == 0 ? "?" : name;
        scores[row] = String.valueOf(score);
        SharedPreferences.Editor e = prefs.edit();
        for (int i = 0; i < names.length; i++) {
            e.putString("name" + i, names[i]).putString("score" + i, scores[i]);
        }
        e.commit();
    }
}
