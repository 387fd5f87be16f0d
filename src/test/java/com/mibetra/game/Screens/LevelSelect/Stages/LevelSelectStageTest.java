/*
 * Builds a fresh LevelSelectStage over the shared messages and progress for each check, after
 * giving levels stars through level_stars events. The tests then either ask whether a page is
 * unlocked or click a level button by its label. Clicks are judged by the event strings in heard,
 * read after onGame returns.
 */
package com.mibetra.game.Screens.LevelSelect.Stages;

import com.mibetra.game.Fixture;
import com.mibetra.game.Headless;
import com.mibetra.game.Services.Event;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.FillViewport;
import org.junit.Test;

import java.util.Arrays;

import static com.mibetra.game.Headless.onGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LevelSelectStageTest extends Fixture {

    private void perfectLevels(int count) {
        // Gives levels 1 to count three stars each, using a vector of (level, stars).
        for (int i = 1; i <= count; i++) messages.broadcast(new Event("level_stars", new Vector2(i, 3)));
        heard.clear();
    }

    private LevelSelectStage stage() {
        // A new stage is built for every question, so each one reads progress as it stands at that
        // moment.
        LevelSelectStage stage = new LevelSelectStage(new FillViewport(100, 100), new SpriteBatch(), messages, progress);
        stage.init();
        return stage;
    }

    @Test
    public void aPageOpensAtTwentyFiveStarsAPage() {
        onGame(() -> {
            messages.broadcast(new Event("level_stars", new Vector2(1, 1)));
            perfectLevels(8);
            // Eight perfect levels give 24 stars. That is one short of 25, so the second page
            // (levels 16 to 30) stays shut while 15 is open.
            assertFalse(stage().levelPageUnlocked(16));
            assertTrue(stage().levelPageUnlocked(15));
            // A ninth perfect level brings the total to 27. That opens levels 16 to 30, but 31, on
            // the third page, would need 50.
            messages.broadcast(new Event("level_stars", new Vector2(9, 3)));
            assertTrue(stage().levelPageUnlocked(16));
            assertTrue(stage().levelPageUnlocked(30));
            assertFalse(stage().levelPageUnlocked(31));
            return null;
        });
    }

    @Test
    public void theFreeVersionSendsLevelsPastSeventyFiveToThePurchaseScreen() {
        onGame(() -> {
            // Forty-two perfect levels give 126 stars, enough by the 25-per-page rule for the page
            // holding levels 76 to 90.
            perfectLevels(42);
            // Last-played is set before each stage is built, so the stage is created with that
            // level as last played.
            progress.setLastLevelPlayed(76);
            Headless.click(stage(), "76");
            progress.setLastLevelPlayed(75);
            Headless.click(stage(), "75");
            return null;
        });
        // Level 76 plays the button sound and raises fullVersion instead of opening. Level 75
        // plays the sound and opens normally.
        assertEquals(Arrays.asList("button 0", "fullVersion 0", "button 0", "level_select 75"), heard);
    }

    @Test
    public void aLevelOnALockedPageDoesNothing() {
        onGame(() -> {
            progress.setLastLevelPlayed(16);
            Headless.click(stage(), "16");
            return null;
        });
        // With no stars, level 16's page is locked, so the click raises no event at all, not even
        // the button sound.
        assertEquals(Arrays.asList(), heard);
    }
}
