/*
 * End-to-end tests that drive the running game through its message events and labelled buttons.
 * Before each test, the previous transitions are allowed to finish, the save and the recorded
 * resolver calls are cleared, and the game is sent back to the menu. A test then broadcasts events
 * or clicks buttons, waits until view() becomes the expected screen type, and checks state read
 * through onGame. Some tests first swap mocks into the Audio music fields or spy on the asset
 * manager, then check that those mocks were called.
 */
package com.mibetra.game;

import com.mibetra.game.Screens.Level.Level;
import com.mibetra.game.Screens.LevelSelect.LevelSelect;
import com.mibetra.game.Services.Audio;
import com.mibetra.game.Services.Progress;
import com.mibetra.game.Stages.ConfirmPurchaseStage;
import com.mibetra.game.Stages.ConfirmResetStage;
import com.mibetra.game.Stages.CongratsStage;
import com.mibetra.game.Stages.MenuStage;
import com.mibetra.game.Stages.OptionsStage;
import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Services.Hats;
import com.mibetra.game.Stages.HatUnlockStage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Stage;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static com.mibetra.game.Headless.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

/**
 * The jobs reached from the menu, through PolyPath as the desktop start runs it.
 */
public class GameTest {

    /**
     * Reads the game's "progress" field by name, since the tests cannot reach it otherwise.
     */
    private static Progress progress() {
        return (Progress) get(game, "progress");
    }

    @BeforeClass
    public static void startGame() {
        start();
    }

    @Before
    public void backToMenu() {
        // lets the last test's transitions finish, then starts from a cleared save
        settle();
        sleep(1000);
        onGame(() -> {
            Gdx.app.getPreferences("SavedData").clear();
            // Flushes so that the cleared save is written, not just cleared in memory.
            Gdx.app.getPreferences("SavedData").flush();
            // Clearing the calls keeps the leaderboard test's expected list to its own calls.
            resolver.calls.clear();
            return null;
        });
        broadcast("main_menu_fast", 1);
        waitFor(() -> view() instanceof MenuStage);
    }

    @Test
    public void startOpensTheLevelAfterTheLatestFinishedWithGameMusic() {
        Audio audio = (Audio) onGame(() -> get(game, "audio"));
        // The mocks are installed before Start, so the music switch is recorded on them.
        Music menuMusic = mock(Music.class), gameMusic = mock(Music.class);
        audio.MUSIC_MENU = menuMusic;
        audio.MUSIC_GAME = gameMusic;
        // With levels 1 and 2 completed, Start is expected to open level 3.
        broadcast("level_success", 1);
        broadcast("level_success", 2);

        click((Stage) view(), "Start");

        waitFor(() -> view() instanceof Level && ((Level) view()).state == Level.State.PLAYING);
        assertEquals(3, onGame(() -> ((Level) view()).getCurrentLevel()).intValue());
        verify(menuMusic).stop();
        verify(gameMusic).play();
    }

    private Level playLevel(int n) {
        broadcast("level_select", n);
        // A new Level starts in PLAYING, so this mostly waits for the Level to become the view.
        waitFor(() -> view() instanceof Level && ((Level) view()).state == Level.State.PLAYING);
        return (Level) view();
    }

    @Test
    public void aLevelFloodsInAndSendsItsAnimalsOut() {
        Level level = playLevel(1);

        waitFor(() -> level.levelStage.getActors().size > 0);
        // Passes only if all of level 1's dots come from spawn 0.
        assertEquals(level.numDots(), level.path.getDotTypesForSpawn(level.path.getSpawnVertex(0)).size());
    }

    @Test
    public void pauseStopsTheLevelAndContinueResumesIt() {
        Level level = playLevel(1);

        back();
        assertEquals(Level.State.PAUSED, level.state);

        // Continue is expected to return the level to PLAYING.
        click((Stage) get(level, "uiStage"), "Continue");
        assertEquals(Level.State.PLAYING, level.state);
    }

    /** Every dot of the level on screen finishes, eaten of them at their own food. */
    private Level finishLevel(int n, int eaten) {
        Level level = playLevel(n);
        // Each "score" adds 1, and one "dot_end" per dot starts the end timer; the level then
        // reaches END after two jump times.
        for (int i = 0; i < eaten; i++) broadcast("score", 1);
        for (int i = 0; i < level.numDots(); i++) broadcast("dot_end", 1);
        waitFor(() -> level.state == Level.State.END);
        return level;
    }

    @Test
    public void aWonLevelSavesItsStarsAndContinueOpensTheNext() {
        // Two eaten out of level 1's dots is expected to give 3 stars, which holds because
        // endLevel gives 3 when the score equals numDots.
        Level level = finishLevel(1, 2);
        assertEquals(3, onGame(() -> progress().getStars(1)).intValue());
        assertEquals(1, onGame(() -> progress().getLatestLevelCompleted()).intValue());

        sleep(1600); // the end buttons come 1.5 s after the end
        click((Stage) get(level, "uiStage"), "Continue");

        waitFor(() -> view() instanceof Level && view() != level);
        assertEquals(2, ((Level) view()).getCurrentLevel());
    }

    @Test
    public void backAfterALostLevelReturnsToTheMenu() {
        // No dots eaten gives 1 star, which this test treats as a loss.
        finishLevel(1, 0);

        back();

        waitFor(() -> view() instanceof MenuStage);
    }

    @Test
    public void aHatUnlockingResultShowsTheStampWhichOpensRewardsAndBackPlaysTheNextLevel() {
        // Stars recorded for level 5 beforehand, so that finishing level 1 brings a hat unlock and
        // the stamp.
        broadcast("level_stars", new Vector2(5, 3));
        Level level = finishLevel(1, 2);
        Stage ui = (Stage) get(level, "uiStage");
        Actor stamp = onGame(() -> stamp(ui));
        assertNotNull(stamp);

        onGame(() -> {
            // A touchDown event is fired straight at the stamp actor on the game thread.
            InputEvent touch = new InputEvent();
            touch.setType(InputEvent.Type.touchDown);
            touch.setStage(ui);
            return stamp.fire(touch);
        });
        waitFor(() -> view() instanceof HatUnlockStage);
        back();

        waitFor(() -> view() instanceof Level && view() != level);
        assertEquals(2, ((Level) view()).getCurrentLevel());
    }

    @Test
    public void rewardsTogglesAnUnlockedHatAndUnlockLeadsToThePurchaseScreen() {
        broadcast("level_stars", new Vector2(1, 3));
        broadcast("level_stars", new Vector2(2, 3));
        broadcast("rewards_page", 1);
        waitFor(() -> view() instanceof HatUnlockStage);

        // Clicking "2" twice must turn Top Hat on and then off again.
        click((Stage) view(), "2");
        assertTrue(onGame(() -> Hats.instance.isActivated("Top Hat")));
        click((Stage) view(), "2");
        assertFalse(onGame(() -> Hats.instance.isActivated("Top Hat")));

        click((Stage) view(), "Unlock");
        waitFor(() -> view() instanceof ConfirmPurchaseStage);
    }

    @Test
    public void effectsFollowTheGamesEventsAndStayQuietWithSoundOff() {
        Audio audio = (Audio) onGame(() -> get(game, "audio"));
        AssetManager assets = Assets.instance.assetManager;
        Sound turning = mock(Sound.class);
        Assets.instance.assetManager = spy(assets);
        try {
            // Only the Turning2 sound lookup returns the mock; the spy passes other lookups to the
            // real manager.
            onGame(() -> doReturn(turning).when(Assets.instance.assetManager).get("sound/Turning2.ogg", Sound.class));
            broadcast("toggle_path", 7);
            verify(turning).play(1);

            onGame(() -> { audio.toggle(false); return null; });
            broadcast("toggle_path", 7);
            // Still one call in total, so the second "toggle_path" played nothing with sound off.
            verify(turning, times(1)).play(1);
        } finally {
            // Sound and the real asset manager are restored even if a check fails, so later tests
            // are unaffected.
            onGame(() -> { audio.toggle(true); return null; });
            Assets.instance.assetManager = assets;
        }
    }

    @Test
    public void startIsCappedAtTheLastFreeLevel() {
        // Completing level 80 would make 81 the next level; Start is expected to open 75 instead.
        broadcast("level_success", 80);

        click((Stage) view(), "Start");

        waitFor(() -> view() instanceof Level);
        assertEquals(75, onGame(() -> ((Level) view()).getCurrentLevel()).intValue());
    }

    @Test
    public void levelsOpensLevelSelectAndBackReturnsToTheMenu() {
        click((Stage) view(), "Levels");
        waitFor(() -> view() instanceof LevelSelect);

        back();

        waitFor(() -> view() instanceof MenuStage);
    }

    @Test
    public void leaderboardSignsInSubmitsStarsAndAchievementsThenShows() {
        broadcast("level_stars", new Vector2(1, 3));

        broadcast("leaderboard", 0);

        waitFor(() -> resolver.calls.contains("getLeaderboardGPGS"));
        // The order is fixed: sign in, submit the 3 stars, unlock the level 1 achievement, then
        // show the leaderboard.
        assertEquals(Arrays.asList("loginGPGS", "submitScoreGPGS 3",
                "unlockAchievementGPGS " + Config.ACHIEVE_LEVEL_1, "getLeaderboardGPGS"),
                onGame(() -> new ArrayList<String>(resolver.calls)));
    }

    @Test
    public void optionsSoundToggleIsKeptAndMutesMusic() {
        Audio audio = (Audio) onGame(() -> get(game, "audio"));
        Music gameMusic = mock(Music.class);
        audio.MUSIC_GAME = gameMusic;
        broadcast("options", 0);
        waitFor(() -> view() instanceof OptionsStage);

        click((Stage) view(), "Toggle");

        // The default of true means a missing key fails this check too.
        assertFalse(onGame(() -> Gdx.app.getPreferences("preferences").getBoolean("sound", true)));
        verify(gameMusic).setVolume(0);
        click((Stage) view(), "Toggle");
        assertTrue(onGame(() -> Gdx.app.getPreferences("preferences").getBoolean("sound")));
    }

    @Test
    public void resetDataAsksFirstThenClearsProgress() {
        broadcast("level_success", 4);
        broadcast("options", 0);
        waitFor(() -> view() instanceof OptionsStage);
        click((Stage) view(), "Reset Data");
        waitFor(() -> view() instanceof ConfirmResetStage);

        back();
        waitFor(() -> view() instanceof OptionsStage);
        // Backing out of the confirmation must leave the progress unchanged.
        assertEquals(4, onGame(() -> progress().getLatestLevelCompleted()).intValue());

        click((Stage) view(), "Reset Data");
        waitFor(() -> view() instanceof ConfirmResetStage);
        click((Stage) view(), "OK");
        waitFor(() -> view() instanceof MenuStage);
        assertEquals(0, onGame(() -> progress().getLatestLevelCompleted()).intValue());
    }

    @Test
    public void purchaseAsksBillingWhichLeavesTheGameFree() {
        broadcast("fullVersion", 0);
        waitFor(() -> view() instanceof ConfirmPurchaseStage);

        click((Stage) view(), "OK");

        assertTrue(onGame(() -> resolver.calls.contains("inAppBilling")));
        // The billing call is recorded, yet the game stays free afterwards.
        assertFalse(onGame(() -> progress().isFull()));
        click((Stage) view(), "Cancel");
        waitFor(() -> view() instanceof MenuStage);
    }

    @Test
    public void congratsLeadsTheFreeVersionToThePurchaseScreen() {
        broadcast("congrats_stage", 0);
        waitFor(() -> view() instanceof CongratsStage);

        // A raw touchDown at (10, 10), sent straight to the current input processor on the game
        // thread.
        onGame(() -> Gdx.input.getInputProcessor().touchDown(10, 10, 0, 0));

        waitFor(() -> view() instanceof ConfirmPurchaseStage);
        back();
        waitFor(() -> view() instanceof MenuStage);
    }
}
