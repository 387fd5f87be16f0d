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
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Stage;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.mibetra.game.Headless.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

/**
 * The jobs reached from the menu, through PolyPath as the desktop start runs it.
 */
public class GameTest {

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
        waitFor(() -> !(Boolean) get(game, "transitioning"));
        sleep(1000);
        onGame(() -> {
            Gdx.app.getPreferences("SavedData").clear();
            Gdx.app.getPreferences("SavedData").flush();
            resolver.calls.clear();
            return null;
        });
        broadcast("main_menu_fast", 1);
        waitFor(() -> view() instanceof MenuStage);
    }

    @Test
    public void startOpensTheLevelAfterTheLatestFinishedWithGameMusic() {
        Audio audio = (Audio) onGame(() -> get(game, "audio"));
        Music menuMusic = mock(Music.class), gameMusic = mock(Music.class);
        audio.MUSIC_MENU = menuMusic;
        audio.MUSIC_GAME = gameMusic;
        broadcast("level_success", 1);
        broadcast("level_success", 2);

        click((Stage) view(), "Start");

        waitFor(() -> view() instanceof Level && ((Level) view()).state == Level.State.PLAYING);
        assertEquals(3, onGame(() -> ((Level) view()).getCurrentLevel()).intValue());
        verify(menuMusic).stop();
        verify(gameMusic).play();
    }

    @Test
    public void startIsCappedAtTheLastFreeLevel() {
        broadcast("level_success", 80);

        click((Stage) view(), "Start");

        waitFor(() -> view() instanceof Level);
        assertEquals(75, onGame(() -> ((Level) view()).getCurrentLevel()).intValue());
    }

    @Test
    public void levelsOpensLevelSelectAndBackReturnsToTheMenu() {
        click((Stage) view(), "Levels");
        waitFor(() -> view() instanceof LevelSelect);

        onGame(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE));

        waitFor(() -> view() instanceof MenuStage);
    }

    @Test
    public void leaderboardSignsInSubmitsStarsAndAchievementsThenShows() {
        onGame(() -> { progress().onNotify(new com.mibetra.game.Services.Event("level_stars", new com.badlogic.gdx.math.Vector2(1, 3))); return null; });

        broadcast("leaderboard", 0);

        waitFor(() -> resolver.calls.contains("getLeaderboardGPGS"));
        assertEquals(java.util.Arrays.asList("loginGPGS", "submitScoreGPGS 3",
                "unlockAchievementGPGS " + Config.ACHIEVE_LEVEL_1, "getLeaderboardGPGS"),
                onGame(() -> new java.util.ArrayList<String>(resolver.calls)));
    }

    @Test
    public void optionsSoundToggleIsKeptAndMutesMusic() {
        Audio audio = (Audio) onGame(() -> get(game, "audio"));
        Music gameMusic = mock(Music.class);
        audio.MUSIC_GAME = gameMusic;
        broadcast("options", 0);
        waitFor(() -> view() instanceof OptionsStage);

        click((Stage) view(), "Toggle");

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

        onGame(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE));
        waitFor(() -> view() instanceof OptionsStage);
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
        assertFalse(onGame(() -> progress().isFull()));
        click((Stage) view(), "Cancel");
        waitFor(() -> view() instanceof MenuStage);
    }

    @Test
    public void congratsLeadsTheFreeVersionToThePurchaseScreen() {
        broadcast("congrats_stage", 0);
        waitFor(() -> view() instanceof CongratsStage);

        onGame(() -> Gdx.input.getInputProcessor().touchDown(10, 10, 0, 0));

        waitFor(() -> view() instanceof ConfirmPurchaseStage);
        onGame(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE));
        waitFor(() -> view() instanceof MenuStage);
    }
}
