/*
 * Drives the whole game as the libGDX application: create starts asset loading behind a loading
 * stage, and render polls the asset manager each frame until loading completes, then builds audio,
 * fonts, helper stages and the animated background and moves to the menu. From then on at most one
 * view is active, either a Screen or a Stage, and render draws the background, then that view.
 * Navigation runs through onNotify, which reacts to named events on the shared Messages bus,
 * including ones this class broadcasts itself, and through keyDown, which turns Escape and Back
 * into a back_button event. View changes go through setViewWithTransition, which transitions out
 * the current view, swaps after TRANSITION_TIME and uses the transitioning flag to drop
 * overlapping requests. Ads, sharing, analytics and Play Games are delegated to the
 * ActionResolver.
 */
package com.mibetra.game;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Screens.Level.Level;
import com.mibetra.game.Screens.Level.Stages.LevelStage;
import com.mibetra.game.Screens.LevelSelect.LevelSelect;
import com.mibetra.game.Screens.Screen;
import com.mibetra.game.Services.Audio;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Hats;
import com.mibetra.game.Services.Listener;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.mibetra.game.Stages.ConfirmPurchaseStage;
import com.mibetra.game.Stages.ConfirmResetStage;
import com.mibetra.game.Stages.CongratsStage;
import com.mibetra.game.Stages.DynamicBackgroundStage;
import com.mibetra.game.Stages.EffectStage;
import com.mibetra.game.Stages.HatUnlockStage;
import com.mibetra.game.Stages.LevelLabelStage;
import com.mibetra.game.Stages.LoadingStage;
import com.mibetra.game.Stages.MenuStage;
import com.mibetra.game.Stages.OptionsStage;
import com.mibetra.game.Stages.RestartStage;
import com.mibetra.game.Stages.TransitionStage;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Platform bridge for ads, sharing, analytics, purchases and Play Games; null when the no-argument
 * constructor is used, and several calls below check it for null before use.
 */
public class PolyPath extends ApplicationAdapter implements InputProcessor, Listener {    private ActionResolver actionResolver;
    /**
     * Set once the asset manager reports loading finished; render skips its loading branch from
     * then on.
     */
    private boolean texturesLoaded = false;
    /**
     * Guards initLoaded so stages, audio and fonts are built once, on the first frame after
     * loading completes.
     */
    private boolean initialized = false;
    /**
     * True while a view change is in progress; setViewWithTransition ignores any request made
     * while it is set. Cleared by timer tasks after TRANSITION_TIME or twice that, and directly by
     * showMenuFast.
     */
    private Boolean transitioning = false;
    /**
     * Set when a leaderboard is requested before sign-in; checkShowLeaderboard opens the
     * leaderboard on the first frame after sign-in reports true.
     */
    private boolean showLeaderboardNextTick = false;

    //Viewport Properties
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Viewport viewport;

    //Game stages
    private LoadingStage loadingStage;
    private OptionsStage optionsStage;
    private ConfirmResetStage confirmResetStage;
    private MenuStage menuStage;
    private RestartStage restartStage;
    private HatUnlockStage rewardsStage;
    private LevelLabelStage levelLabelStage;
    private CongratsStage congratsStage;
    private ConfirmPurchaseStage purchaseStage;
    private DynamicBackgroundStage bgStage;
    /**
     * The setView overloads keep activeScreen and activeStage mutually exclusive; render draws
     * whichever is non-null.
     */
    private Screen activeScreen;
    private Stage activeStage;
    private LevelSelect levelSelect;
    private Level level;
    /**
     * Stage waiting to be shown by setAndTransitionStage once the outgoing transition ends.
     */
    TransitionStage stageToShow;

    //Controllers
    private Progress progress;
    private Messages messages;
    private Preferences prefs;
    private Audio audio;

    //TIMER
    private Timer timer;

    /**
     * Level to restart when the back button leaves the hat unlock stage; -1 means none. Set by the
     * return_to_level event.
     */
    public static int backToLevel = -1;

    //Testing
    private static boolean testLevels = false;
    /**
     * Leaves actionResolver null.
     */
    public PolyPath(){};

    /**
     * The given resolver is also handed to the Resolver singleton in create.
     */
    public PolyPath(ActionResolver actionResolver) {
        this.actionResolver = actionResolver;
    }
	
	/**
	 * Runs once at startup: builds the camera, a 100 by 100 world FillViewport, preferences, the
	 * event bus and progress, starts asset loading and shows the loading stage. Anything that
	 * needs textures waits for initLoaded.
	 */
	@Override
	public void create () {
        timer = new Timer();
        camera = new OrthographicCamera();
        camera.position.set(camera.viewportWidth / 2f - camera.viewportWidth, camera.viewportHeight / 2f, 0);
        camera.update();
        viewport = new FillViewport(100, 100, camera);
        viewport.apply();
        // Sizes the viewport to the current window; resize also recenters the camera on the world.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch = new SpriteBatch();
        prefs = Gdx.app.getPreferences("preferences");
        messages = new Messages();
        // Registers this class so onNotify receives events broadcast on messages, including ones
        // it sends itself such as start_level.
        messages.addListener(this);

        progress = new Progress(messages);
        // Assets gets a fresh AssetManager; render polls its update() each frame until loading
        // finishes.
        Assets.instance.init(new AssetManager());

        loadingStage = new LoadingStage(viewport);
        setView(loadingStage);
        // Drawing one frame right away shows the loading stage and advances asset loading once
        // before the first scheduled render.
        render();
        Gdx.input.setCatchBackKey(true);
        actionResolver.forceFullIfPurchased(progress);
        // Makes the resolver reachable through Resolver.instance for classes that are not given it
        // directly.
        Resolver.instance.setResolver(actionResolver);
        Hats.instance.setPreferences(prefs);

        // Starts the shared Timer that runs the static Timer.schedule and scheduleTask tasks used
        // for view changes.
        Timer.instance().start();
	}

    /**
     * Called once from render after loading finishes. Order matters: textures are set before any
     * stage is built, audio exists before OptionsStage takes it, and bgStage exists before render
     * goes on to draw it in that same frame.
     */
    private void initLoaded() {
        Assets.instance.setTextures();
        audio = new Audio(prefs, messages);
        audio.init();
        Font.instance.init();

        //Create the helper stages and show the menu
        initializeHelperStages();
        // showMenu only starts a transition; menuStage becomes active after TRANSITION_TIME.
        showMenu();
        bgStage = new DynamicBackgroundStage(progress.getCurrentBg(), viewport);
        bgStage.initAnimation();
        if (testLevels) {
            testAllLevels();
        }
    }

    /**
     * Stages built once and reused: the level label is reinitialized per level, and options and
     * reset confirmation are reopened by events.
     */
    private void initializeHelperStages() {
        levelLabelStage = new LevelLabelStage(viewport);
        optionsStage = new OptionsStage(viewport, messages, audio, progress);
        confirmResetStage = new ConfirmResetStage(viewport, messages, progress);
    }


    /**
     * Builds a new MenuStage on every call. The level is disposed at TRANSITION_TIME plus 0.2 s
     * (0.45 + 0.2 = 0.65 s), after the menu has normally replaced it on screen at 0.45 s.
     */
    private void showMenu() {
        menuStage = new MenuStage(viewport);
        menuStage.init(messages, progress);
        setViewWithTransition(menuStage);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                disposeLevel();
            }
        }, Config.TRANSITION_TIME + 0.2f);
        messages.broadcast(new Event("play_menu_music"));
        actionResolver.hideBanner();
    }

    /**
     * Switches to the existing menuStage at once with no outgoing transition, disposes the level
     * immediately and clears the transition guard. Requires menuStage to have been built by an
     * earlier showMenu.
     */
    private void showMenuFast() {
        stageToShow = menuStage;
        setAndTransitionStage();
        disposeLevel();
        transitioning = false;
    }

    /**
     * Each visit builds a fresh LevelSelect.
     */
    private void showLevelSelectScreen() {
        levelSelect = new LevelSelect(viewport, camera, messages, progress);
        levelSelect.init();
        setViewWithTransition(levelSelect);
        actionResolver.hideBanner();
    }

    private void showCongratStage() {
        congratsStage = new CongratsStage(viewport, messages, progress);
        setViewWithTransition(congratsStage);
        actionResolver.hideBanner();
    }

    private void showPurchaseStage() {
        purchaseStage = new ConfirmPurchaseStage(viewport, messages, progress, actionResolver);
        setViewWithTransition(purchaseStage);
        actionResolver.hideBanner();
    }

    /**
     * Exits the application rather than showing a stage.
     */
    private void showRestartStage() {
        Gdx.app.exit();
    }

    /**
     * Builds a new HatUnlockStage and calls refresh on it before the transition starts.
     */
    private void showRewardsPage() {
        rewardsStage = new HatUnlockStage(viewport, messages, progress);
        rewardsStage.refresh();
        setViewWithTransition(rewardsStage);
        actionResolver.hideBanner();
    }

    /**
     * Builds and initializes every level from 1 to NUM_LEVELS with the live progress and
     * background, printing each number; run from initLoaded when testLevels is set.
     */
    private void testAllLevels() {
        for (int i = 1; i <= Config.NUM_LEVELS; i++) {
            System.out.println("Testing level: " + i);
            Level l = new Level(viewport, camera, messages, progress, bgStage);
            l.init(i);
        }
        System.out.println("Tested all levels!");
    }

    /**
     * Shows the label stage for level i first and calls level.init only after LEVEL_LABEL_TIME
     * plus TRANSITION_TIME (1.5 + 0.45 = 1.95 s), then transitions to the level. The level object
     * is assigned now, so the level field is already non-null during that wait.
     */
    private void startLevel(final int i) {
        level = new Level(viewport, camera, messages, progress, bgStage);
        levelLabelStage.init(i);
        setViewWithTransition(levelLabelStage);
        Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                level.init(i);
                setViewWithTransition(level);
            }
        }, Config.LEVEL_LABEL_TIME + Config.TRANSITION_TIME);
        // Ensures the shared timer is running so the delayed init fires.
        Timer.instance().start();
        // onNotify handles this event too, switching the background and logging the start.
        messages.broadcast(new Event("start_level", i));
        actionResolver.hideBanner();
    }

    /**
     * Runs at most one view change at a time: with TRANSITION_TIME 0.45, the current view
     * transitions out at 0 s, the new screen is set and transitioned in at 0.45 s, and the guard
     * clears at 0.9 s. Calls made while the guard is set are dropped, not queued.
     */
    private void setViewWithTransition(Screen screen) {
        if (!transitioning) {
            transitioning = true;
            transitionOutCurrentView();
            final Screen screenToShow = screen;
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    setView(screenToShow);
                    screenToShow.transitionIn();
                }
            }, Config.TRANSITION_TIME);
            scheduleTransitionFalse();
        }
    }

    /**
     * Same as the Screen version but uses the instance timer and stageToShow; the guard clears as
     * soon as the stage is set at 0.45 s, and scheduleTransitionFalse clears it again at 0.9 s.
     */
    private void setViewWithTransition(TransitionStage stage) {
        if (!transitioning) {
            transitioning = true;
            transitionOutCurrentView();
            stageToShow = stage;
            timer.start();
            timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    setAndTransitionStage();
                    transitioning = false;
                }
            }, Config.TRANSITION_TIME);

            scheduleTransitionFalse();
        }
    }


    /**
     * Backstop that clears the guard two transition lengths after the request.
     */
    private void scheduleTransitionFalse() {
        timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                transitioning = false;
            }
        }, Config.TRANSITION_TIME * 2);
    }

    private void setAndTransitionStage() {
        setView(stageToShow);
        stageToShow.transitionIn();
    }

    /**
     * A plain Stage that is not a TransitionStage is swapped without an outgoing animation.
     */
    private void transitionOutCurrentView() {
        if (activeScreen != null) {
            activeScreen.transitionOut();
        }

        if (activeStage instanceof TransitionStage) {
            ((TransitionStage)activeStage).transitionOut();
        }
    }

    /**
     * The setView overloads switch views instantly with no animation and null the other kind of
     * view, so only one is drawn.
     */
    private void setView(Screen screen) {
        activeStage = null;
        activeScreen = screen;
        setInput(screen);
    }

    private void setView(Stage stage) {
        activeScreen = null;
        activeStage = stage;
        setInput(stage);
    }

    /**
     * This class comes first in the multiplexer so keyDown sees Back and Escape before the view;
     * since every handler here returns false, the view still receives all input.
     */
    private void setInput(Screen screen) {
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(screen.getInputHandler());
        Gdx.input.setInputProcessor(multiplexer);
    }

    private void setInput(Stage stage) {
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);
    }

    private void renderLoadingScreen(float dt) {
        loadingStage.act(dt);
        loadingStage.draw();
    }

    /**
     * Does nothing when no level exists, so it can be called whether or not a level is running.
     */
    private void disposeLevel() {
        if (level != null) {
            level.dispose();
            level = null;
        }
    }

	/**
	 * Called every frame: until assets finish loading it only draws the loading stage; afterwards
	 * it draws the background, particles, the active stage or screen, and updates audio.
	 */
	@Override
	public void render () {
        // Checked every frame so a leaderboard requested before sign-in opens as soon as sign-in
        // completes.
        checkShowLeaderboard();
        // Caps the step at 0.05 s: a 0.2 s hitch advances stage animations and audio by only 0.05
        // s.
        float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.05f);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.enableBlending();

        Gdx.gl.glClearColor(1, 1, 1, 1f);
       	// Clear the screen
       	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //Load textures if needed
        if (!texturesLoaded) {
            // update() loads a slice and returns true once everything is loaded; until then the
            // frame returns early, before bgStage and audio, which do not exist yet.
            if (!Assets.instance.assetManager.update()) {
                renderLoadingScreen(dt);
                return;
            } else {
                texturesLoaded = true;
                try {
                    // Blocks the render thread for 50 ms once, on the frame loading finishes.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // initLoaded must run before the background is drawn below, since it creates bgStage.
        if (texturesLoaded && !initialized) {
            initLoaded();
            initialized = true;
        }

        //If we were on loading screen before and now textures are loaded, we need to move to menuStage
        if (!transitioning && activeStage != null && activeStage instanceof LoadingStage) {
            setViewWithTransition(menuStage);

        }



        bgStage.act(dt);
        bgStage.draw();

        //Render particles above stage background - so they don't clip for levels
        if (!(activeStage instanceof LevelStage)) {
            bgStage.drawParticles();
        }

        // A Screen only gets draw from here, with no act call or delta time.
        if (activeStage != null) {
            activeStage.act(dt);
            activeStage.draw();
        }

        if (activeScreen != null) {
            activeScreen.draw();
        }

        // Runs after the loading early return, so audio, created in initLoaded, is non-null here.
        audio.update(dt);
	}

    /**
     * Reacts to events by name. The first else-if chain handles navigation, and later independent
     * checks handle back, sharing, Play Games, ads, analytics, options and effects; names are
     * compared exactly and unknown names are ignored.
     */
    @Override
    public void onNotify(Event event) {
        if (event.getName().equals("main_menu")) {
            messages.broadcast(new Event("stop_music"));
            showMenu();
            actionResolver.trackEvent("Main Menu", "view");
        } else if (event.getName().equals("main_menu_fast")) {
            messages.broadcast(new Event("stop_music"));
            showMenuFast();
            actionResolver.trackEvent("Main Menu", "view");
        } else if (event.getName().equals("level_select_screen")) {
            showLevelSelectScreen();
            actionResolver.trackEvent("Level Select", "view");
        } else if (event.getName().equals("return_to_level")) {
            // Only records the level; it is restarted when the back button leaves the hat unlock
            // stage.
            backToLevel = (int) event.getValue();
        } else if (event.getName().equals("rewards_page")) {
            showRewardsPage();
            actionResolver.trackEvent("Rewards Page", "view");
        } else if (event.getName().equals("level_select")) {
            // Records the level as the last one played before starting it.
            final int levelNum = (int) event.getValue();
            progress.setLastLevelPlayed(levelNum);

            Timer.instance().start();
            // A level already running is transitioned out, then disposed and replaced after
            // TRANSITION_TIME, so the old level is disposed only after its outgoing transition.
            if (level != null) {
                level.transitionOut();
                Timer.instance().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        disposeLevel();
                        startLevel(levelNum);
                    }
                }, Config.TRANSITION_TIME);
            } else {
                startLevel(levelNum);
            }

            messages.broadcast(new Event("stop_menu_music"));
            // Resets the background particles when a level is chosen.
            bgStage.particles.reset();
        } else if (event.getName().equals("level_select_fast")) {
            // Skips the outgoing animation and disposes the current level at once.
            if (level != null) {
                disposeLevel();
            }
            startLevel((int)event.getValue());
        } else if (event.getName().equals("congrats_stage")) {
            showCongratStage();
        } else if (event.getName().equals("restart_stage")) {
            showRestartStage();
        }

        // Handled by the active view's type, checked in order; at most one branch runs.
        if (event.getName().equals("back_button")) {
            // Back on the menu or restart stage exits the app.
            if (activeStage != null && (activeStage instanceof MenuStage || activeStage instanceof RestartStage)) {
                Gdx.app.exit();
            } else if (activeScreen != null && activeScreen instanceof Level && level.state == Level.State.END) {
                showMenu();
            } else if (activeStage != null && activeStage instanceof HatUnlockStage) {
                // With backToLevel 12, startLevel(12) begins the label transition and sets the
                // guard, so the following menu transition is ignored and the level is shown; with
                // -1 only the menu transition runs. The value is reset so it is used once.
                if (backToLevel != -1) {
                    startLevel(backToLevel);
                    backToLevel = -1;
                }
                setViewWithTransition(menuStage);
            } else if (activeScreen != null) {
                if (activeScreen instanceof LevelSelect) {
                    showMenu();
                }
            } else if (activeStage != null && activeStage instanceof OptionsStage) {
                showMenu();
            } else if (activeStage != null && activeStage instanceof ConfirmPurchaseStage) {
                showMenu();
            } else if (activeStage != null && activeStage instanceof CongratsStage) {
                // Back from congratulations leads to the purchase offer unless the full version is
                // owned.
                if (progress.isFull()) {
                    showMenu();
                } else {
                    showPurchaseStage();
                }
            } else if (activeStage != null && activeStage instanceof ConfirmResetStage) {
                setViewWithTransition(optionsStage);
            }
        }

        if (event.getName().equals("fullVersion")) {
            showPurchaseStage();
        }

        if (event.getName().equals("tweet")) {
            if (event.getValue() > 0) {
                actionResolver.tweet("I just beat level " + (int)event.getValue() + " in Animal Trail! #mibetra");
            } else {
                actionResolver.tweet("Check out this cute new game - Animal Trail!");
            }
        }

        // Same choice of text as the tweet, without the hashtag.
        if (event.getName().equals("facebook")) {
            if (event.getValue() > 0) {
                actionResolver.shareFacebook("I just beat level " + (int)event.getValue() + " in Animal Trail!");
            } else {
                actionResolver.shareFacebook("Check out this cute new game - Animal Trail!");
            }
        }

        if (event.getName().equals("rate")) {
            actionResolver.rate();
        }
        // Pushes score and achievements only when already signed in; no sign-in is started.
        if (event.getName().equals("push_score")) {
            if (actionResolver.getSignedInGPGS()) {
                pushAchievements();
            }

        }

        // Banners and full-screen ads are skipped when the full version is owned.
        if (event.getName().equals("show_banner")) {
            if (!progress.isFull() && actionResolver != null) {
                actionResolver.showBanner();
            }

        }

        if (event.getName().equals("show_ad")) {
            if (!progress.isFull() && actionResolver != null) {
                actionResolver.showAd();
            }
            // Restarts the shared timer after the ad request, whether or not an ad was shown.
            Timer.instance().start();
        }

        // When not signed in, the request is remembered and sign-in started; checkShowLeaderboard
        // completes it on a later frame.
        if (event.getName().equals("leaderboard")) {
            if (actionResolver.getSignedInGPGS()) {
                pushAchievements();
                actionResolver.getLeaderboardGPGS();
            } else {
                showLeaderboardNextTick = true;
                actionResolver.loginGPGS();
            }
        }

        if (event.getName().equals("level_failed")) {
            // The event value is sent as the label text.
            actionResolver.trackEvent("Level stage", "Level Failed", "" + event.getValue());
        }
        if (event.getName().equals("level_success")) {
            actionResolver.trackEvent("Level stage", "Level Success", "" + event.getValue());
        }
        if (event.getName().equals("level_skipped")) {
            actionResolver.trackEvent("Level stage", "Level Skipped", "" + event.getValue());
        }

        // Broadcast by startLevel; the background switches to the level's background a third of
        // LEVEL_LABEL_TIME in (1.5 / 3 = 0.5 s), while the level label is still showing.
        if (event.getName().equals("start_level")) {
            final int lv = (int)event.getValue();
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    bgStage.transitionTo(DynamicBackgroundStage.getBgForLevel(lv));
                }
            }, Config.LEVEL_LABEL_TIME / 3);
            actionResolver.trackEvent("Level stage", "start level", "" + lv);
        }

        // Both stages were built once in initializeHelperStages and are reused, not rebuilt.
        if (event.getName().equals("options")) {
            setViewWithTransition(optionsStage);
        } else if (event.getName().equals("reset_game_stage")) {
            setViewWithTransition(confirmResetStage);
        }

        if (event.getName().equals("screen_shake")) {
            EffectStage.effectShakeScreen();
        }

        if (event.getName().equals("screen_flash")) {
            bgStage.flash();
        }



    }

    /**
     * Disposes the screens and stages listed here, skipping any that were never created or already
     * cleared, then releases all assets.
     */
    @Override
	public void dispose () {
        Screen screens[] = {level, levelSelect};
        for (Screen screen : screens) {
            if (screen != null) {
                screen.dispose();
            }
        }
        Stage stages[] = {levelLabelStage, loadingStage, menuStage, bgStage};
        for (Stage stage : stages) {
            if (stage != null) {
                stage.dispose();
            }
        }
        Assets.instance.dispose();
	}

    /**
     * true recenters the camera on the 100 by 100 world after each resize.
     */
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    /**
     * Only a Screen receives pause and resume; stages do not.
     */
    @Override
    public void pause() {
        if (activeScreen != null) {
            activeScreen.pause();
        }
    }

    @Override
    public void resume() {
        // Restarts the shared timer on resume so its scheduled tasks run again.
        Timer.instance().start();
        if (activeScreen != null) {
            activeScreen.resume();
        }
    }

    /**
     * Turns Escape and Android Back into a back_button event for onNotify; returns false so the
     * key still reaches the active view.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            messages.broadcast(new Event("back_button"));
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Completes a leaderboard request made before sign-in, once, on the first frame sign-in
     * reports true.
     */
    private void checkShowLeaderboard() {
        if (actionResolver != null && actionResolver.getSignedInGPGS()) {
            if (showLeaderboardNextTick) {
                showLeaderboardNextTick = false;
                pushAchievements();
                actionResolver.getLeaderboardGPGS();
            }
        }
    }

    /**
     * Submits the total star count as the score, then unlocks each achievement whose threshold is
     * met. Every qualifying unlock is sent again on each call, as nothing here records what was
     * already unlocked.
     */
    private void pushAchievements() {
        if (actionResolver != null && (actionResolver.getSignedInGPGS())) {
            actionResolver.submitScoreGPGS(progress.calculateTotalStars());

            //achievement #1: get a perfect score on map 1
            if (progress.perfectGamesUpTo(1)) {
                actionResolver.unlockAchievementGPGS(Config.ACHIEVE_LEVEL_1);
            }

            //achievement #2: Wear A Hat
            if (Hats.instance.isAnyHatActivated()) {
                actionResolver.unlockAchievementGPGS(Config.ACHIEVE_HAT);
            }

            //achievement #3: Beginner - 10 perfect scores
            if (progress.perfectGamesUpTo(10)) {
                actionResolver.unlockAchievementGPGS(Config.ACHIEVE_BEGINNER);
            }

            //achievement #4: Helper - 30 perfect scores
            if (progress.perfectGamesUpTo(30)) {
                actionResolver.unlockAchievementGPGS(Config.ACHIEVE_HELPER);
            }

            //achievement #5: Master - 75 perfect scores
            if (progress.perfectGamesUpTo(75)) {
                actionResolver.unlockAchievementGPGS(Config.ACHIEVE_MASTER);
            }
        }
    }
}
