package com.ralsanor.Utils;

/**
 * Made once at startup by MyApp with a level name ("Difficult"); MyApp only logs its failures.
 * Nothing in the app reads the level back, so it is not kept.
 */
public class DifficultyCheck {

    public DifficultyCheck(String level) {
    }
}
