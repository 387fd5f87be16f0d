/*
 * Builds levels directly from the game's viewport and background stage, with the fixture's
 * messages and progress, and drives them by hand. The tests call update, toggleFork, pause and
 * dispose, step Dot actors until they finish, and broadcast score and dot_end events to force an
 * ending. Every test body runs inside onGame, so levels, actors and listeners are touched only on
 * the game thread. Results are checked through level fields and through the event strings
 * collected in heard, which each helper clears so only the test's own events remain.
 */
package com.mibetra.game.Screens.Level;

import com.mibetra.game.Actors.Dot;
import com.mibetra.game.Config;
import com.mibetra.game.Fixture;
import com.mibetra.game.Graph.PathGraph;
import com.mibetra.game.Hats.Hat;
import com.mibetra.game.Hats.TopHat;
import com.mibetra.game.Headless;
import com.mibetra.game.Screens.Level.LevelParser.Tile;
import com.mibetra.game.Screens.Level.Stages.LevelStage;
import com.mibetra.game.Screens.Level.Stages.LevelUIStage;
import com.mibetra.game.Services.Button;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Stages.DynamicBackgroundStage;
import com.mibetra.game.TupleInt;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.Viewport;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.mibetra.game.Headless.get;
import static com.mibetra.game.Headless.onGame;
import static org.junit.Assert.*;
import static org.mockito.AdditionalMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Levels built as PolyPath builds them, stepped by hand on the game's thread.
 */
public class LevelTest extends Fixture {

    private Level level(int n) {
        // The resize runs before the level is built, so each level is laid out at 540 by 960.
        Headless.game.resize(540, 960);
        Level level = new Level((Viewport) get(Headless.game, "viewport"), new OrthographicCamera(), messages, progress, (DynamicBackgroundStage) get(Headless.game, "bgStage"));
        level.init(n);
        // Clears what init announced, so assertions see only events raised after the level exists.
        heard.clear();
        return level;
    }

    private static TupleInt find(Level level, Tile tile) {
        // The grid is scanned column by column, so the first match by x and then y is returned.
        // Null means the level has no such tile.
        for (int x = 0; x < level.levelTiles.length; x++)
            for (int y = 0; y < level.levelTiles[x].length; y++)
                if (level.levelTiles[x][y] == tile) return new TupleInt(x, y);
        return null;
    }

    /** Walks a dot of this type from the first spawn until it eats; true when it ate its own food. */
    private boolean walk(Level level, int type) {
        int before = level.getScore();
        Dot dot = new Dot(type, level, messages, level.effectStage, 0);
        level.levelStage.addActor(dot);
        // The cap of 100000 updates keeps a dot that never finishes from hanging the test; the
        // assertion that follows then fails instead.
        for (int i = 0; i < 100000 && !dot.useAct; i++) dot.update();
        assertTrue(dot.useAct);
        // A dot of this type ate its own food exactly when the score rose during the walk.
        return level.getScore() > before;
    }

    private void finish(Level level, int eaten) {
        // Sends one score event per fed animal, then one dot_end for every dot the level has, so
        // the level sees all of its dots finished.
        for (int i = 0; i < eaten; i++) messages.broadcast(new Event("score", 1));
        for (int i = 0; i < level.numDots(); i++) messages.broadcast(new Event("dot_end", 1));
        heard.clear();
        // The ending is split into two updates: after 0.5 s the state must still be PLAYING, and
        // the tests read the result after the further 0.6 s step.
        level.update(0.5f);
        assertEquals(Level.State.PLAYING, level.state); // the last jump plays out first
        level.update(0.6f);
    }

    @Test
    public void theParserReadsTheFirstLineAsTheTopRow() {
        // Indexed as [x][y]. For example, the spawn sits at column 9, row 4, and the fork's two
        // neighbours at rows 8 and 10 of column 10.
        Tile[][] tiles = onGame(() -> LevelParser.parse(1));
        assertEquals(20, tiles.length);
        assertEquals(20, tiles[0].length);
        assertEquals(Tile.SPAWN, tiles[9][4]);
        assertEquals(Tile.FORK, tiles[9][10]);
        assertEquals(Tile.FORK_CONNECT, tiles[8][10]);
        assertEquals(Tile.FORK_OPEN, tiles[10][10]);
        assertEquals(Tile.ENDPOINT_0, tiles[6][7]);
        assertEquals(Tile.ENDPOINT_1, tiles[13][7]);
        assertEquals(Tile.LINE, tiles[6][8]);
        assertEquals(Tile.EMPTY, tiles[9][3]);
    }

    /** LevelStage draws each filled tile from its vertex, and a dot stops where a path has no next. */
    @Test
    public void everyLevelFileJoinsEachFilledTileToASpawnAndEachPathEndsAtAFood() {
        onGame(() -> {
            // Every level from 1 to NUM_LEVELS is checked. Each is disposed before the next is
            // built, so old levels stop reacting to the shared messages.
            for (int n = 1; n <= Config.NUM_LEVELS; n++) {
                Level level = level(n);
                assertTrue("level " + n, level.numDots() > 0);
                for (int x = 0; x < 20; x++) {
                    for (int y = 0; y < 20; y++) {
                        if (level.levelTiles[x][y] == Tile.EMPTY) continue;
                        PathGraph.Vertex v = level.path.getVertex(x, y);
                        assertNotNull("level " + n + " tile " + x + "," + y, v);
                        // A tile with a vertex must lead on unless it is an endpoint, where the
                        // path is allowed to stop.
                        assertTrue("level " + n + " tile " + x + "," + y, v.next != null || PathGraph.isEndpoint(level.levelTiles[x][y]));
                    }
                }
                level.dispose();
            }
            return null;
        });
    }

    @Test
    public void aForkSwitchSendsTheDotToTheOtherFood() {
        onGame(() -> {
            // The baseline is whether a type-0 dot eats its own food on untouched level 1. A fresh
            // level is built next so this walk's dot and score do not carry over.
            boolean ateBefore = walk(level(1), 0);

            Level level = level(1);
            TupleInt fork = find(level, Tile.FORK);
            assertTrue(level.toggleFork(fork));
            // The switch announces itself with exactly one event, toggle_path carrying 0.
            assertEquals(Arrays.asList("toggle_path 0"), heard);

            // The walk result must flip. If the dot ate before the switch, it must not eat after,
            // and the other way round.
            assertNotEquals(ateBefore, walk(level, 0));
            return null;
        });
    }

    @Test
    public void onlyAForkSwitchesAndOnlyWhilePlaying() {
        onGame(() -> {
            Level level = level(1);
            // Neither a line tile nor a fork on a paused level switches. The fork's neighbour at
            // 8,10 keeps its parsed FORK_CONNECT.
            assertFalse(level.toggleFork(find(level, Tile.LINE)));
            level.pause();
            assertFalse(level.toggleFork(find(level, Tile.FORK)));
            assertEquals(Tile.FORK_CONNECT, level.levelTiles[8][10]);
            return null;
        });
    }

    /** The animals whose food lies on the paths joined to this spawn. */
    private static List<Integer> foodsReached(Level level, TupleInt spawn) {
        // Breadth-first search over the four grid neighbours through non-empty tiles. It ignores
        // fork direction, so every food on any joined path counts. An endpoint adds its offset
        // from ENDPOINT_0, so ENDPOINT_1 adds 1, and the list is sorted for comparison.
        List<Integer> foods = new ArrayList<Integer>();
        boolean[][] seen = new boolean[20][20];
        List<TupleInt> open = new ArrayList<TupleInt>(Arrays.asList(spawn));
        while (!open.isEmpty()) {
            TupleInt t = open.remove(0);
            // Bounds, seen and empty checks happen when a cell is taken off the list, so
            // neighbours can be queued without checking them first.
            if (t.x < 0 || t.y < 0 || t.x >= 20 || t.y >= 20 || seen[t.x][t.y] || level.levelTiles[t.x][t.y] == Tile.EMPTY) continue;
            seen[t.x][t.y] = true;
            if (level.levelTiles[t.x][t.y].name().startsWith("ENDPOINT_")) foods.add(level.levelTiles[t.x][t.y].ordinal() - Tile.ENDPOINT_0.ordinal());
            open.addAll(Arrays.asList(new TupleInt(t.x + 1, t.y), new TupleInt(t.x - 1, t.y), new TupleInt(t.x, t.y + 1), new TupleInt(t.x, t.y - 1)));
        }
        foods.sort(null);
        return foods;
    }

    @Test
    public void afterTheFloodEachSpawnSendsOneDotPerFoodItReachesOneAtATime() {
        onGame(() -> {
            Level level = level(90);
            level.transitionIn();
            // After exactly one flood time, only one actor is on the level stage.
            level.update(LevelStage.FLOOD_TIME);
            assertEquals(1, level.levelStage.getActors().size);
            // 400 steps of 0.05 s give 20 s of play for every spawn to send its dots.
            for (int i = 0; i < 400; i++) level.update(0.05f);
            assertEquals(level.numDots(), level.levelStage.getActors().size);
            assertTrue(level.spawnCount > 1);
            for (int s = 0; s < level.spawnCount; s++) {
                TupleInt spawn = level.path.getSpawnIndex(s);
                List<Integer> types = new ArrayList<Integer>();
                for (Actor a : level.levelStage.getActors())
                    if (a.getX() == level.path.getSpawnVertex(s).getPosition().x && a.getY() == level.path.getSpawnVertex(s).getPosition().y) types.add(((Dot) a).dotType);
                types.sort(null);
                // The sorted dot types from a spawn must equal the sorted foods it reaches, so
                // each reachable food gets one dot.
                assertEquals(foodsReached(level, spawn), types);
            }
            return null;
        });
    }

    @Test
    public void allDotsFedWinThreeStarsWhichAreSaved() {
        onGame(() -> {
            Level level = level(1);
            // The session counter is static and shared by every test, so the check compares
            // against its value before this level.
            int played = Level.gamesPlayedSession;
            finish(level, 2);
            assertEquals(Level.State.END, level.state);
            // level_stars carries a vector of (level, stars). The success, audio and end events
            // then follow in this order.
            assertEquals(Arrays.asList("level_stars (1.0,3.0)", "level_success 1", "audio_success 0", "level_end 0"), heard);
            assertEquals(3, progress.getStars(1));
            assertEquals(played + 1, Level.gamesPlayedSession);
            return null;
        });
    }

    @Test
    public void mostDotsFedWinTwoStars() {
        onGame(() -> {
            Level level = level(41);
            // On level 41, 5 of 6 dots fed still wins, with two stars instead of three.
            assertEquals(6, level.numDots());
            finish(level, 5);
            assertEquals(Arrays.asList("level_stars (41.0,2.0)", "level_success 41", "audio_success 0", "level_end 0"), heard);
            return null;
        });
    }

    @Test
    public void tooFewDotsFedLoseWithOneStar() {
        onGame(() -> {
            Level level = level(1);
            finish(level, 1);
            assertEquals(Arrays.asList("level_failed 1", "audio_failure 0", "level_end 0"), heard);
            // A failed level saves nothing, so level 1 still reads 0 stars.
            assertEquals(0, progress.getStars(1));
            return null;
        });
    }

    @Test
    public void aDisposedLevelIgnoresEvents() {
        onGame(() -> {
            Level level = level(1);
            level.dispose();
            finish(level, 2);
            // After dispose, finish's score events and updates have no effect: the score stays 0
            // and the state stays PLAYING.
            assertEquals(0, level.getScore());
            assertEquals(Level.State.PLAYING, level.state);
            return null;
        });
    }

    @Test
    public void holdingTheSpeedButtonSpeedsTheDotsUp() {
        onGame(() -> {
            Level level = level(2);
            LevelUIStage ui = (LevelUIStage) get(level, "uiStage");
            Input input = Gdx.input;
            Graphics graphics = Gdx.graphics;
            // Input and graphics are swapped for mocks to hold a touch at a fixed spot. The
            // finally block puts the shared globals back for later tests.
            Gdx.input = mock(Input.class);
            Gdx.graphics = mock(Graphics.class);
            when(Gdx.graphics.getWidth()).thenReturn(540);
            when(Gdx.graphics.getHeight()).thenReturn(960);
            // On a 540 by 960 screen, x 500 and y 900 lie near the bottom-right corner, since
            // screen y grows downward.
            when(Gdx.input.getX()).thenReturn(500);
            when(Gdx.input.getY()).thenReturn(900);
            try {
                when(Gdx.input.isTouched()).thenReturn(true);
                // Drawing the UI stage is what reads the touch here; speeding and dotSpeed change
                // during draw.
                ui.draw();
                assertTrue(level.speeding);
                assertTrue(level.dotSpeed > 15);

                when(Gdx.input.isTouched()).thenReturn(false);
                ui.draw();
                assertFalse(level.speeding);
                // On release, the speed returns to exactly 15.
                assertEquals(15, level.dotSpeed, 0);
            } finally {
                Gdx.input = input;
                Gdx.graphics = graphics;
            }
            return null;
        });
    }

    @Test
    public void slidingOutAndRetryingClearEveryAnimal() {
        onGame(() -> {
            Level level = level(1);
            for (int i = 0; i < 4; i++) level.levelStage.addActor(new Dot(0, level, messages, level.effectStage, 0));
            // Sliding the level out removes all four dots from the level stage.
            level.hideLevel();
            assertEquals(0, level.levelStage.getActors().size);

            LevelUIStage ui = (LevelUIStage) get(level, "uiStage");
            for (int i = 0; i < 4; i++) level.levelStage.addActor(new Dot(0, level, messages, level.effectStage, 0));
            ui.showEndButtons(Button.instance.rectLongButton("Continue"), true, 2);
            // Retry is found by its text among the visible end buttons. Toggling it must empty the
            // stage and request level 1 again.
            Headless.click(ui, "Retry");
            assertEquals(0, level.levelStage.getActors().size);
            assertTrue(heard.contains("level_select 1"));
            return null;
        });
    }

    @Test
    public void aHatJumpsAgainEachTimeItsAnimalTurnsHappyOrSad() {
        onGame(() -> {
            Level level = level(1);
            Dot dot = new Dot(0, level, messages, level.effectStage, 0);
            Hat hat = new TopHat();
            hat.attachDot(dot);
            Batch batch = mock(Batch.class);
            // Each call returns a new white colour, so the hat's changes to it do not leak into
            // later frames.
            when(batch.getColor()).thenReturn(new Color(Color.WHITE));
            Graphics graphics = Gdx.graphics;
            Gdx.graphics = mock(Graphics.class);
            // Every render advances by 0.05 s, so the 30 happy frames span 1.5 s before the facing
            // changes.
            when(Gdx.graphics.getDeltaTime()).thenReturn(0.05f);
            try {
                dot.facing = Dot.FACING.HAPPY;
                for (int i = 0; i < 30; i++) hat.render(batch);
                dot.facing = Dot.FACING.DOWN;
                hat.render(batch);
                dot.facing = Dot.FACING.SAD;
                // Only the calls from the single SAD frame remain to be verified.
                clearInvocations(batch);
                hat.render(batch);
                // The first SAD frame must set white with alpha 0.95, within 0.001.
                verify(batch).setColor(eq(1f, 0f), eq(1f, 0f), eq(1f, 0f), eq(0.95f, 0.001f));
            } finally {
                Gdx.graphics = graphics;
            }
            return null;
        });
    }
}
