/*
 * Runs one level from its parsed tile grid. init builds the PathGraph and one (type, spawn) entry
 * per dot, shuffled if RANDOMIZE_DOTS is set, then creates the four stages and registers for
 * messages; it must run before transitionIn, draw or getInputHandler, which use those stages. Each
 * frame, draw feeds a clamped delta to update, which releases dots one by one after the flood and
 * ends the level once the end timer runs out. Touches on forks swap their arms and rebuild the
 * path. onNotify adds up "score" events and starts the end timer on the last "dot_end"; endLevel
 * turns the score into stars and broadcasts the result.
 */
package com.mibetra.game.Screens.Level;

import com.mibetra.game.Actors.Dot;
import com.mibetra.game.Config;
import com.mibetra.game.Graph.PathGraph;
import com.mibetra.game.Hats.Hat;
import com.mibetra.game.Screens.Level.LevelParser.Tile;
import com.mibetra.game.Screens.Level.Stages.LevelStage;
import com.mibetra.game.Screens.Level.Stages.LevelUIStage;
import com.mibetra.game.Screens.Screen;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Hats;
import com.mibetra.game.Services.Listener;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.mibetra.game.Stages.DynamicBackgroundStage;
import com.mibetra.game.Stages.EffectStage;
import com.mibetra.game.Stages.TutorialStage;
import com.mibetra.game.TupleInt;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * One playable level: the board, its effects, the tutorial and the UI on top. Dots leave their
 * spawns one at a time after the flood; the level ends once every dot has reached a food.
 */
public class Level extends Screen implements Listener {

    /**
     * PLAYING is the only state in which update advances and forks toggle; END is set only by
     * endLevel, and nothing in this class leaves it.
     */
    public enum State { PLAYING, PAUSED, END }

    /**
     * Static, so it counts ended levels across every Level made in the process; endLevel adds one
     * each time it runs.
     */
    public static int gamesPlayedSession = 0;

    /**
     * Speeds are path units per second, so at DOT_SPEED dots leave 20 / 15 ≈ 1.33 s apart.
     */
    private static final float DOT_SPEED = 15f;
    /**
     * Three times DOT_SPEED, which brings the release interval down to 20 / 45 ≈ 0.44 s.
     */
    private static final float DOT_SPEED_FAST = 45f;
    /** Path length between two dots leaving a spawn, so speeding shortens the interval. */
    private static final float DOT_SPACING = 20f;

    public Messages messages;
    public DynamicBackgroundStage bgStage;
    public EffectStage effectStage;
    public LevelStage levelStage;
    public Tile[][] levelTiles;
    public PathGraph path;
    public int spawnCount;
    public State state = State.PLAYING;
    public boolean speeding = false;
    /**
     * update uses this to advance releaseDistance; ensureSpeeding and ensureNotSpeeding switch it
     * between the two constants.
     */
    public float dotSpeed = DOT_SPEED;
    /**
     * Grows only inside update, so paused and ended time is not counted.
     */
    public float time = 0;

    private Viewport viewport;
    private Progress progress;
    private SpriteBatch batch;
    private TutorialStage tutorialStage;
    private LevelUIStage uiStage;

    private int currentLevel;
    /**
     * The sum of the values of all "score" events; endLevel compares it against numDots.
     */
    private int score = 0;
    /**
     * Counts "dot_end" events; the end timer starts only when this equals numDots exactly.
     */
    private int dotsEnded = 0;
    /**
     * Sent as the value of "toggle_path" and then incremented, so the first toggle sends 0.
     */
    private int toggles = 0;
    /** x is the dot type, y its spawn number. */
    private ArrayList<TupleInt> dots = new ArrayList<TupleInt>();
    /**
     * Index into dots of the next dot to release; it stops growing once it reaches dots.size().
     */
    private int dotsReleased = 0;
    /** The flood time from transitionIn on, waited out before the first dot leaves. */
    private float releaseWait = Float.POSITIVE_INFINITY;
    /**
     * Starts at DOT_SPACING, so the first dot leaves on the first update after releaseWait runs
     * out, without covering the spacing first.
     */
    private float releaseDistance = DOT_SPACING;
    /** The last dot's jump, from its end on, waited out before the level ends. */
    private float endWait = Float.POSITIVE_INFINITY;
    /** PolyPath may dispose a level a moment before the next view replaces it. */
    private boolean disposed = false;

    /**
     * Only stores its arguments; the board and stages are built in init.
     */
    public Level(Viewport viewport, OrthographicCamera camera, Messages messages, Progress progress, DynamicBackgroundStage bgStage) {
        this.viewport = viewport;
        this.messages = messages;
        this.progress = progress;
        this.bgStage = bgStage;
    }

    /**
     * For each spawn i in order, adds one (type, i) entry per type from getDotTypesForSpawn. For
     * example, spawn 0 with types [2, 0] and spawn 1 with [1] give (2,0), (0,0), (1,1).
     */
    public void init(int level) {
        currentLevel = level;
        levelTiles = LevelParser.parse(level);
        path = new PathGraph(levelTiles);
        spawnCount = path.getSpawns().size();
        for (int i = 0; i < spawnCount; i++) {
            for (int type : path.getDotTypesForSpawn(path.getSpawnVertex(i))) {
                dots.add(new TupleInt(type, i));
            }
        }
        if (Config.RANDOMIZE_DOTS) {
            Collections.shuffle(dots);
        }

        // A single batch is shared by levelStage and uiStage and is disposed in dispose.
        batch = new SpriteBatch();
        levelStage = new LevelStage(viewport, batch);
        // Runs after levelTiles and path are set, because the stage is handed this level.
        levelStage.init(this);
        effectStage = new EffectStage(viewport, messages);
        tutorialStage = new TutorialStage(viewport, messages);
        uiStage = new LevelUIStage(viewport, batch, this, progress);
        // Registers only after uiStage exists, because onNotify calls into it.
        messages.addListener(this);

        // This level hears its own broadcasts, but onNotify ignores "init_level" and
        // "show_banner".
        messages.broadcast(new Event("init_level", level));
        messages.broadcast(new Event("show_banner"));
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getScore() {
        return score;
    }

    public int numDots() {
        return dots.size();
    }

    @Override
    public void transitionIn() {
        // The flood and releaseWait both run for FLOOD_TIME. releaseWait counts only play time, so
        // a pause during the flood holds back the first dot.
        levelStage.startFloodAnimation();
        if (Config.ENABLE_BUILDY_SOUND) {
            messages.broadcast(new Event("start_build_sound"));
            // The timer task stops the build sound after FLOOD_TIME in wall time, whatever the
            // level state.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    messages.broadcast(new Event("stop_build_sound"));
                }
            }, LevelStage.FLOOD_TIME);
        }
        uiStage.slideIn();
        messages.broadcast(new Event("ensure_music"));
        releaseWait = LevelStage.FLOOD_TIME;
        // On level 1 only, a tap hint is placed on each FORK tile; the first successful toggleFork
        // clears them.
        if (currentLevel == 1) {
            for (int x = 0; x < Config.LEVEL_DIMENSIONS; x++) {
                for (int y = 0; y < Config.LEVEL_DIMENSIONS; y++) {
                    if (levelTiles[x][y] == Tile.FORK) {
                        Vector2 fork = PathGraph.indexToPosition(x, y);
                        effectStage.addTapIcon(fork.x, fork.y, true);
                    }
                }
            }
        }
    }

    @Override
    public void transitionOut() {
        hideLevel();
        uiStage.transitionOut();
    }

    public void hideLevel() {
        levelStage.slideOut();
    }

    @Override
    public InputProcessor getInputHandler() {
        // uiStage gets each event first; a touch reaches the fork handler only if uiStage does not
        // handle it.
        return new InputMultiplexer(uiStage, new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Converts screen pixels to world coordinates, which positionToIndex then maps to
                // a grid cell.
                Vector2 touch = viewport.unproject(new Vector2(screenX, screenY));
                return toggleFork(PathGraph.positionToIndex(touch.x, touch.y));
            }

            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    pause();
                }
                // Returns false even after pausing, so the key is never reported as consumed.
                return false;
            }
        });
    }

    /**
     * Swaps the taken and the other arm of the fork at index, while playing. The visible world
     * lies inside the grid, so every touch lands on a tile.
     */
    boolean toggleFork(TupleInt index) {
        // Touches are ignored while paused or ended, and on any tile that is not a FORK.
        if (state != State.PLAYING || levelTiles[index.x][index.y] != Tile.FORK) {
            return false;
        }
        TupleInt[] arms = {new TupleInt(index.x - 1, index.y), new TupleInt(index.x + 1, index.y),
                new TupleInt(index.x, index.y - 1), new TupleInt(index.x, index.y + 1)};
        // Each FORK_CONNECT neighbour becomes FORK_OPEN and each FORK_OPEN becomes FORK_CONNECT;
        // other neighbours stay as they are. For example, left CONNECT with up OPEN becomes left
        // OPEN with up CONNECT.
        for (TupleInt arm : arms) {
            if (levelTiles[arm.x][arm.y] == Tile.FORK_CONNECT) {
                levelTiles[arm.x][arm.y] = Tile.FORK_OPEN;
            } else if (levelTiles[arm.x][arm.y] == Tile.FORK_OPEN) {
                levelTiles[arm.x][arm.y] = Tile.FORK_CONNECT;
            }
        }
        // Rebuilds the graph from the changed tiles, so dots follow the new arm.
        path.refreshPath();
        Vector2 fork = PathGraph.indexToPosition(index.x, index.y);
        effectStage.effectRipple(fork.x, fork.y);
        effectStage.clearTapIcons();
        messages.broadcast(new Event("toggle_path", toggles++));
        return true;
    }

    @Override
    public void draw() {
        if (disposed) {
            return;
        }
        // A 0.5 s hitch is cut to 0.05 s, so the release spacing and end timer advance by at most
        // that much per frame. update runs before the stages act, so a dot added here acts in the
        // same frame.
        update(Math.min(Gdx.graphics.getDeltaTime(), 0.05f));
        levelStage.act();
        // Stages are drawn from back to front: board, effects, tutorial, then the UI on top.
        levelStage.draw();
        effectStage.act();
        effectStage.draw();
        tutorialStage.act();
        tutorialStage.draw();
        uiStage.act();
        uiStage.draw();
    }

    /**
     * Counts play time, releases the next dot once the previous one is DOT_SPACING down its path,
     * and ends the level once the last dot has finished its jump.
     */
    void update(float delta) {
        // Returning here freezes time, releaseWait and endWait together while paused or ended.
        if (state != State.PLAYING) {
            return;
        }
        time += delta;
        releaseWait -= delta;
        if (releaseWait <= 0 && dotsReleased < dots.size()) {
            // At 15 units per second and 60 fps, each frame adds 0.25, so about 80 frames pass
            // between releases.
            releaseDistance += dotSpeed * delta;
            if (releaseDistance >= DOT_SPACING) {
                TupleInt dot = dots.get(dotsReleased++);
                levelStage.addActor(new Dot(dot.x, this, messages, effectStage, dot.y));
                // Reset to 0 rather than carrying the overshoot, so each gap is at least
                // DOT_SPACING.
                releaseDistance = 0;
            }
        }
        // endWait stays infinite until the last "dot_end". Once endLevel sets END, update returns
        // early, so endLevel runs only once.
        endWait -= delta;
        if (endWait <= 0) {
            endLevel();
        }
    }

    private void endLevel() {
        state = State.END;
        // Every dot scored gives 3 stars, at least STAR_TWO_PERCENT of them gives 2, and anything
        // less gives 1. With 4 dots, a score of 4 gives 3 stars.
        int stars = score == numDots() ? 3 : score >= Config.STAR_TWO_PERCENT * numDots() ? 2 : 1;
        uiStage.showEndScore(stars);
        uiStage.showEndStars(stars);
        if (stars >= Config.PASSING_STARS) {
            // The locked hats are recorded before the broadcasts below. Afterwards, the first hat
            // in Hats order that is now unlocked is the one whose stamp is shown.
            LinkedList<Hat> locked = new LinkedList<Hat>();
            for (Hat hat : Hats.instance.hats) {
                if (!hat.isUnlocked(progress)) locked.add(hat);
            }
            messages.broadcast(new Event("level_stars", new Vector2(currentLevel, stars)));
            messages.broadcast(new Event("level_success", currentLevel));
            messages.broadcast(new Event("audio_success"));
            uiStage.showSuccess(stars);
            for (Hat hat : locked) {
                if (hat.isUnlocked(progress)) {
                    uiStage.showUnlockStamp(hat.texture());
                    break;
                }
            }
        } else {
            messages.broadcast(new Event("level_failed", currentLevel));
            messages.broadcast(new Event("audio_failure"));
            uiStage.showFailure(stars);
        }
        // Sent on both the success and the failure path.
        messages.broadcast(new Event("level_end"));
        gamesPlayedSession++;
    }

    @Override
    public void pause() {
        // Only a playing level can pause, so Back on the end screen does not bring up the pause
        // overlay.
        if (state == State.PLAYING) {
            state = State.PAUSED;
            uiStage.showPause();
        }
    }

    @Override
    public void resume() {
        if (state == State.PAUSED) {
            state = State.PLAYING;
        }
    }

    public void ensureSpeeding() {
        speeding = true;
        dotSpeed = DOT_SPEED_FAST;
    }

    public void ensureNotSpeeding() {
        speeding = false;
        dotSpeed = DOT_SPEED;
    }

    /**
     * Returns false at the first null tile or the first tile that isNonEmptyTile rejects; an empty
     * array gives true.
     */
    public boolean areTilesNonEmpty(Tile[] tiles, boolean countOpenFork) {
        for (Tile tile : tiles) {
            if (tile == null || !PathGraph.isNonEmptyTile(tile, countOpenFork)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onNotify(Event event) {
        if (event.getName().equals("score")) {
            score += event.getValue();
        } else if (event.getName().equals("dot_end")) {
            dotsEnded++;
            // A delay of two jump times after the last dot ends lets its jump finish before
            // endLevel.
            if (dotsEnded == numDots()) {
                endWait = 2 * Dot.JUMP_TIME;
            }
        } else if (event.getName().equals("resume_from_pause")) {
            // Resumes only if paused, but the pause overlay is cleared either way, over 0.25.
            resume();
            uiStage.clearPause(0.25f);
        }
    }

    @Override
    public void dispose() {
        // Set first, so any later draw returns at once.
        disposed = true;
        messages.removeListener(this);
        // levelStage is null only if init never ran, and then there are no stages or batch to
        // release; effectStage and tutorialStage are also removed from messages before they are
        // disposed.
        if (levelStage != null) {
            messages.removeListener(effectStage);
            messages.removeListener(tutorialStage);
            levelStage.dispose();
            effectStage.dispose();
            tutorialStage.dispose();
            uiStage.dispose();
            batch.dispose();
        }
    }
}
