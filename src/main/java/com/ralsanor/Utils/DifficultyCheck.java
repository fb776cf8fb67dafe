package com.ralsanor.Utils;

/**
 * Made once at startup by MyApp with a level name ("Difficult"); MyApp only logs its failures.
 * It keeps the level it is made with; nothing in the app reads it back.
 */
public class DifficultyCheck {

    private final String level;

    public DifficultyCheck(String level) {
        this.level = level;
    }
}
