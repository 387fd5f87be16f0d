/*
 * Static settings for the game; every field except the achievement IDs is non-final, so any code
 * can reassign them at run time. PolyPath times its view changes with TRANSITION_TIME and
 * LEVEL_LABEL_TIME and test-builds levels 1 to NUM_LEVELS.
 */
package com.mibetra.game;

/**
 * Class just contains constants needed by classes
 */
public class Config {
    public static boolean DEBUG = false;
    public static boolean FORCE_DEMO = false;
    public static boolean FORCE_FULL = false;
    public static float AD_AFTER_SEC = 2;
    public static int TILE_DIMENSIONS = 5;
    public static float TRANSITION_TIME = 0.45f;
    public static float MAX_FREE_LEVELS = 75;
    public static int NUM_LEVELS = 105;
    public static int LEVEL_DIMENSIONS = 20;
    public static float STAR_TWO_PERCENT = 0.75f;
    public static boolean RANDOMIZE_DOTS = true;
    public static int PASSING_STARS = 2;
    public static boolean  ENABLE_BUILDY_SOUND = true;
    public static float LEVEL_LABEL_TIME = 1.5f;
    public static float ENDPOINT_SIZE = 2.1f;
    public static float PATH_OFFSET = 0.5f;

    /**
     * Sent to unlockAchievementGPGS by PolyPath.pushAchievements when the matching goal is met.
     */
    public static final String ACHIEVE_LEVEL_1 = "YOUR_ACHIEVEMENT_ID_LEVEL_1";
    public static final String ACHIEVE_HAT = "YOUR_ACHIEVEMENT_ID_HAT";
    public static final String ACHIEVE_BEGINNER = "YOUR_ACHIEVEMENT_ID_BEGINNER";
    public static final String ACHIEVE_HELPER = "YOUR_ACHIEVEMENT_ID_HELPER";
    public static final String ACHIEVE_MASTER = "YOUR_ACHIEVEMENT_ID_MASTER";

}
