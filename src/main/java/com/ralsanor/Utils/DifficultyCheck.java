package com.ralsanor.Utils;

/**
 * Made once at startup by MyApp with a level name ("Difficult"); MyApp only logs its failures.
 * Nothing in the app reads it back, so it only records the level it was given.
 */
public class DifficultyCheck {

    private final String level;

    public DifficultyCheck(String level) {
        this.level = level;
    }
}
