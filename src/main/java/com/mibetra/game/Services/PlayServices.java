/*
 * Wraps the platform ActionResolver for sharing a message and submitting the stored high score.
 * Each method does nothing when the resolver is null; score submission also needs a Google Play
 * Games sign-in and reads "highscore" from the preferences, which defaults to 0.
 */
package com.mibetra.game.Services;

import com.mibetra.game.ActionResolver;
import com.badlogic.gdx.Preferences;

public class PlayServices {

    private Preferences prefs;
    private ActionResolver actionResolver;

    public PlayServices(ActionResolver actionResolver, Preferences prefs) {
        this.actionResolver = actionResolver;
        this.prefs = prefs;
    }

    private void tweet() {
        if (actionResolver != null) {
            actionResolver.tweet("I just helped some animal friends in Animal Trail! #mibetra");
        }
    }

    private void tweet(int score) {
        if (actionResolver != null) {
            actionResolver.tweet("I just helped " + score + " animal friends in Animal Trail! #mibetra");
        }
    }

    private void pushHighestScore() {
        if (actionResolver != null && actionResolver.getSignedInGPGS()) {
            int highScore = prefs.getInteger("highscore", 0);
            actionResolver.submitScoreGPGS(highScore);
        }
    }

}
