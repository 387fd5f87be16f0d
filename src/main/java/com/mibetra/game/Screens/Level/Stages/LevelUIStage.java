/*
 * Runs the in-level overlay on a layout 100 units wide: the score label, the speed and pause
 * buttons, the pause menu, and the end-of-level screen with stars, messages, an unlock stamp and
 * follow-up buttons. The constructor builds the lasting widgets hidden, transparent or off-screen.
 * The public methods (slideIn, showPause, clearPause, showEndScore, showEndStars, showSuccess,
 * showFailure, showUnlockStamp) then animate them with scene2d actions and libGDX Timer tasks.
 * Most button handlers act by broadcasting named Events on level.messages, usually with a "button"
 * event first. Each frame, draw ties the dim background to the paused state, hit-tests the touch
 * against the speed button and refreshes the score text.
 */
package com.mibetra.game.Screens.Level.Stages;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.mibetra.game.Resolver;
import com.mibetra.game.Screens.Level.Level;
import com.mibetra.game.Screens.LevelSelect.Stages.LevelSelectStage;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Progress;
import com.mibetra.game.Services.Vocabulary;
import com.mibetra.game.Stages.EffectStage;
import com.mibetra.game.Stages.TransitionStage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Overlay stage for one level. It reads the level's number, score, time and state, and sends
 * navigation, music, ad and effect requests through the level's message bus.
 */
public class LevelUIStage extends TransitionStage {

    // Widgets
    private Label scoreLabel;
    private Label endMsgLabel;
    private Label hatLabel;
    /**
     * Both containers have transform enabled in their create methods, so scaleTo actions on them
     * take effect.
     */
    private Container endMsgContainer;
    private Container scoreContainer;
    private Button speedButton;
    private Button pauseButton;
    private Table pauseTable;
    /**
     * Rebuilt and added again on each showEndButtons call; it is not created in the constructor.
     */
    private Table endBtns;
    /**
     * Full 100 by 100 dim layer. Its visibility is set every frame in draw from the level state,
     * and showPause fades its alpha in.
     */
    private Image blackBg;

    private Level level;
    private Progress progress;
    private Viewport viewport;
    /**
     * Reused by draw every frame, so unprojecting the touch needs no new vector; the camera's
     * unproject writes its result back into it.
     */
    private Vector3 localTouchPosition =  new Vector3(0,0,0);

    // Constants
    /** Time in seconds that it takes to fully slide in. */
    private static final float SLIDE_IN_TIME = 0.5f;
    /**
     * Together with LABEL_TOP_OFFSET this gives the score's resting y in slideIn: 100 - 20 + 2 =
     * 82.
     */
    private static final float LABEL_HEIGHT = 20f;
    private static final float LABEL_TOP_OFFSET = 2f;
    /**
     * The pause table is parked at y = 0 - 20 = -20, below the visible area, before it slides in
     * and after it slides out.
     */
    private static final float PAUSE_OFFSET = 20f;
    private static final float STAR_SIZE = 15f;
    private static final float STAR_DELAY_TIME = 0.5f;
    private static final float STAR_FADE_TIME = 0.2f;
    private static final float STAR_TABLE_WIDTH = 30f;
    private static final float PAUSE_BTN_SIZE = 8f;
    private static final float PAUSE_BTN_X = 66f;
    private static final float PAUSE_BTN_Y = 87.5f;
    private static final float END_BTNS_TABLE_WIDTH = 44f;
    private static final float END_BTNS_PADDING = 2f;
    /**
     * Also used as the end table's x: with a width of 44 the centred x is (100 - 44) / 2 = 28, the
     * same value as this y.
     */
    private static final float END_BTNS_Y = 28f;
    private static final float PAUSE_BTNS_Y = 29f;
    private static final float LARGE_BTN_FONT = 0.042f;
    private static final float SPEED_BTN_X = 65f;
    private static final float SPEED_BTN_Y = 5f;
    private static final float SPEED_BTN_SIZE = 10F;
    private static final float SPEED_BTN_OPACITY = 0.7f;
    private static final float STARS_Y = 52f;
    private static final float STAMP_SIZE = 15f;
    private static final float STAMP_X = 61f;
    private static final float STAMP_Y = 85.5f;
    private static final float STAMP_TIME = 0.25f;
    private static final float STAMP_ROTATE = 20f;
    private static final float FINAL_LABEL_Y_OFFSET = 8f;
    private static final float LABEL_SIZE_MULTIPLER = 0.7f;
    private static final float FINAL_MSG_Y_TOP = 35f;
    private static final float FINAL_LABEL_ZOOM = 1.3f;

    // UI Constructor
    public LevelUIStage(Viewport viewport, Batch batch,Level level, Progress progress) {
        super(viewport, batch);
        this.progress = progress;
        // level must be assigned before the create methods below, because they read its current
        // level number and score.
        this.level = level;
        this.viewport = viewport;

        // blackBg is added first so it sits under every other actor. scene2d draws children in the
        // order they were added, so the pause table added later appears above the dim layer.
        blackBg = new Image(Assets.instance.blackBg);
        blackBg.setPosition(0,0);
        blackBg.setSize(100f, 100f);
        addActor(blackBg);
        createSpeedButton();
        createPauseButton();
        createScore();
        createEndMsg();
        createPauseTable();
    }

    // ************** Element Initialization **************
    private void createSpeedButton(){
        speedButton = com.mibetra.game.Services.Button.instance.speedButton();
        speedButton.setWidth(SPEED_BTN_SIZE);
        speedButton.setHeight(SPEED_BTN_SIZE);
        speedButton.setPosition(SPEED_BTN_X, SPEED_BTN_Y);
        // The button starts fully transparent; the delayed color action below raises its alpha to
        // SPEED_BTN_OPACITY.
        speedButton.getColor().a = 0;
        addActor(speedButton);
        // Fade delay is four transition times, or 6 seconds on level 1.
        float levelDelay = Config.TRANSITION_TIME * 4;
        if (level.getCurrentLevel() == 1) {
            levelDelay = 6f;
        }
        // On level 1 no fade is queued, so the button keeps alpha 0 there. Speeding is still
        // detected by touch position in draw, not by this button's own events.
        if (level.getCurrentLevel() != 1){
            speedButton.addAction(Actions.delay(levelDelay, Actions.color(new Color(1f,1f,1f,SPEED_BTN_OPACITY), Config.TRANSITION_TIME)));
        }
    }

    private void createPauseButton() {
        pauseButton = com.mibetra.game.Services.Button.instance.pauseButton();
        pauseButton.setWidth(PAUSE_BTN_SIZE);
        pauseButton.setHeight(PAUSE_BTN_SIZE);
        pauseButton.setPosition(PAUSE_BTN_X,PAUSE_BTN_Y);
        pauseButton.getColor().a = 0;
        addActor(pauseButton);
        float levelDelay = Config.TRANSITION_TIME * 4;
        if (level.getCurrentLevel() == 1) {
            levelDelay = 6f;
        }
        // Fades to the same 0.7 alpha as the speed button, after the delay chosen above.
        pauseButton.addAction(Actions.delay(levelDelay, Actions.color(new Color(1f,1f,1f,SPEED_BTN_OPACITY), Config.TRANSITION_TIME)));
        pauseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only asks the level to pause; this listener does not open the pause table
                // itself.
                level.pause();
            }
        });;
    }

    private void createScore(){
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Font.instance.fontMediumBold;

        // Starts with the current score text; draw replaces it every frame.
        scoreLabel = new Label(getScoreText(), labelStyle);
        scoreLabel.setFontScale(0.12f);
        scoreLabel.setAlignment(Align.center, Align.center);

        scoreContainer = new Container<Label>(scoreLabel);
        scoreContainer.setTransform(true);
        // y = 123 puts the container above the top edge at 100, so slideIn can bring it down into
        // view.
        scoreContainer.setPosition(1, 123f);
        scoreContainer.setHeight(LABEL_HEIGHT);
        scoreContainer.setWidth(100f);
        addActor(scoreContainer);

        // fadeOut with duration 0 sets alpha to 0 on the first act, so the label stays invisible
        // until slideIn fades it back in.
        scoreContainer.addAction(Actions.fadeOut(0));
    }

    private void createPauseTable(){
        pauseTable = new Table();
        // The table holds three long buttons in a 33-unit column. Its height is three button
        // heights plus 3 units.
        float pauseTableWidth = 33f;
        pauseTable.setWidth(pauseTableWidth);
        pauseTable.setHeight(com.mibetra.game.Services.Button.BTN_LONG_RATIO * pauseTableWidth * 3 + 3);
        TextButton continueBtn = com.mibetra.game.Services.Button.instance.rectLongButton(Resolver.instance.getString("level_continue"), pauseTableWidth);
        TextButton retryBtn = com.mibetra.game.Services.Button.instance.rectLongButton(Resolver.instance.getString("level_retry"), pauseTableWidth);
        // Localized retry strings longer than 12 characters get a smaller font scale so the text
        // fits the 33-unit button.
        if (Resolver.instance.getString("level_retry").length() > 12) {
            retryBtn.getLabel().setFontScale(0.075f);
        }
        TextButton mainMenuBtn = com.mibetra.game.Services.Button.instance.rectLongButton(Resolver.instance.getString("level_main_menu"), pauseTableWidth);
        pauseTable.row();

        // The three top paddings are 2, 2.2 and 1.8, so the gaps are shifted slightly but still
        // total 6 units.
        pauseTable.add(continueBtn).width(pauseTableWidth).height(com.mibetra.game.Services.Button.BTN_LONG_RATIO * pauseTableWidth).padTop(END_BTNS_PADDING);
        pauseTable.row();
        pauseTable.add(retryBtn).width(pauseTableWidth).height(com.mibetra.game.Services.Button.BTN_LONG_RATIO * pauseTableWidth).padTop(END_BTNS_PADDING + 0.2f);
        pauseTable.row();
        pauseTable.add(mainMenuBtn).width(pauseTableWidth).height(com.mibetra.game.Services.Button.BTN_LONG_RATIO * pauseTableWidth).padTop(END_BTNS_PADDING - 0.2f);
        pauseTable.row();
        addActor(pauseTable);
        // Centred horizontally: (100 - 33) / 2 = 33.5.
        float pauseTableXMiddle = (100f - pauseTableWidth) / 2;
        pauseTable.setVisible(false);
        // Hidden just below the screen; showPause moves it to -20 and swings it up to
        // PAUSE_BTNS_Y.
        pauseTable.setPosition(pauseTableXMiddle, -12f);

        continueBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                level.messages.broadcast(new Event("button"));
                // Continue only broadcasts resume and music events; the table is not hidden here.
                resumeFromPause();
            }
        });;
        retryBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                level.messages.broadcast(new Event("button"));
                // Retry from the pause menu goes through reset, not retry. reset hides and resumes
                // the level and closes the pause table at once before the level is reloaded.
                reset();
            }
        });;
        mainMenuBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                level.messages.broadcast(new Event("button"));
                // Music is stopped before leaving for the main menu.
                level.messages.broadcast(new Event("stop_music"));
                goToMainMenu();
            }
        });;
    }

    private void createEndMsg() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Font.instance.fontMediumBold;

        // Seeded with the score text but faded out; slideEndMessage replaces the text before it is
        // ever shown.
        endMsgLabel = new Label(getScoreText(), labelStyle);
        endMsgLabel.setFontScale(0.14f);
        endMsgLabel.setAlignment(Align.center, Align.center);

        endMsgContainer = new Container<Label>(endMsgLabel);
        endMsgContainer.setTransform(true);
        // Stays at y = 65. slideEndMessage only scales the container and re-centres it
        // horizontally.
        endMsgContainer.setPosition(1, 65f);
        endMsgContainer.setHeight(LABEL_HEIGHT);
        endMsgContainer.setWidth(100f);
        addActor(endMsgContainer);

        endMsgContainer.addAction(Actions.fadeOut(0));
    }

    /**
     * Score over total dots; for example, 7 dots collected out of 10 gives "7/10".
     */
    private String getScoreText() {
        return level.getScore() + "/" + level.numDots();
    }

    // ************** Element Animation **************

    public void slideIn() {
        // Fades the score in and eases it from y = 123 down to 82 over half a second; x stays at
        // 1.
        scoreContainer.addAction(Actions.parallel(
                Actions.fadeIn(SLIDE_IN_TIME),
                Actions.moveTo(1, 100f - LABEL_HEIGHT + LABEL_TOP_OFFSET, SLIDE_IN_TIME, Interpolation.pow4Out)));
    }

    /**
     * Shows msg after 0.3 seconds: the label text is swapped inside the timer task, then the
     * container fades in and shrinks to 0.91 over one second.
     */
    public void slideEndMessage(final String msg) {
        // Short delay before the message slides in.
        float waitTime = 0.3f;
        final float label_zoom = .91f;
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                endMsgLabel.setText(msg);
                // The scale uses the container's origin at its left edge, so shrinking the
                // 100-wide box to 91 moves its centre. The x of -(0.91 - 1) * 100 / 2 = 4.5 puts
                // the centre back at 50.
                endMsgContainer.addAction(Actions.parallel(
                        Actions.fadeIn(SLIDE_IN_TIME),
                        Actions.scaleTo(label_zoom, label_zoom, 1, Interpolation.pow4Out),
                        Actions.moveTo(-(label_zoom - 1) * 100f / 2, 65f, 1, Interpolation.pow4Out)));
            }
        },waitTime);
    }

    /**
     * Replays the level after a finished attempt. It may request an ad, empties the level stage,
     * stops the music and schedules it to restart, and asks for the same level number.
     */
    private void retry(){
        if(shouldShowAd()) {

            level.messages.broadcast(new Event("show_ad"));
        }

        // toArray copies the actor list, so removing each actor does not disturb the loop.
        for (Actor dot : level.levelStage.getActors().toArray()) {
            dot.remove();
        }

        level.messages.broadcast(new Event("stop_music"));
        // libGDX Timer counts in seconds, so play_music is broadcast 80 seconds after stop_music.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                level.messages.broadcast(new Event("play_music"));
            }
        }, 80);
        // Broadcasting level_select with the current number reloads this same level.
        level.messages.broadcast(new Event("level_select", level.getCurrentLevel()));
    }

    private boolean shouldShowAd() {
        // All three conditions must hold. Level 3 with 4 games played this session and enough
        // elapsed time gives true; with 5 games played it gives false.
        return (level.time >= Config.AD_AFTER_SEC && Level.gamesPlayedSession % 2 == 0 && level.getCurrentLevel() > 2);
    }

    private boolean shouldShowResetAd() {
        // Same as shouldShowAd but without the elapsed-time condition; used by reset from the
        // pause menu.
        return (Level.gamesPlayedSession % 2 == 0 && level.getCurrentLevel() > 2);
    }

    private boolean shouldShowSkipAd() {
        // Used by the skip button on the end screen; it also requires a level above 2 and at least
        // AD_AFTER_SEC of play.
        return (Level.gamesPlayedSession % 1 == 0 && level.time >= Config.AD_AFTER_SEC && level.getCurrentLevel() > 2);
    }

    /**
     * Restarts the level from the pause menu. Unlike retry, it also hides and resumes the level
     * and uses the fast level-select event.
     */
    private void reset() {
        if (shouldShowResetAd()) {
            level.messages.broadcast(new Event("show_ad"));
        }

        level.hideLevel();
        level.resume();
        // Time 0 hides the pause table immediately instead of animating it away.
        clearPause(0);
        level.messages.broadcast(new Event("level_select_fast", level.getCurrentLevel()));
        level.messages.broadcast(new Event("stop_music"));
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                level.messages.broadcast(new Event("play_music"));
            }
        }, 80);
    }

    private void goToMainMenu() {
        level.hideLevel();
        level.resume();
        clearPause(0);
        // Uses the same teardown as reset, then requests the fast main-menu transition with 1f
        // attached to the event.
        level.messages.broadcast(new Event("main_menu_fast", 1f));
    }

    /**
     * Builds three star images and centres the 30-wide table at x = (100 - 30) / 2 = 35, y = 52.
     */
    public void showEndStars(int numStars) {
        Table starsTable = createStarsTable(numStars);
        addActor(starsTable);
        starsTable.setPosition((100f - STAR_TABLE_WIDTH) / 2, STARS_Y);
    }

    public void showEndScore(int numStars) {
        // Grows the score to 1.3 times its size and moves it to y = 72 over the slide time.
        scoreContainer.addAction(Actions.parallel(
                Actions.scaleTo(FINAL_LABEL_ZOOM, FINAL_LABEL_ZOOM, SLIDE_IN_TIME, Interpolation.pow4Out),
                Actions.moveTo(-14.499998f, 72f, SLIDE_IN_TIME, Interpolation.pow4Out)));
    }

    /**
     * Opens the pause menu. The score stays visible and the table swings up from y = -20 to 29;
     * swingOut overshoots before it settles.
     */
    public void showPause(){
        scoreLabel.setVisible(true);
        // Discards any slide-out still running from an earlier clearPause, so the two moves do not
        // fight.
        pauseTable.clearActions();
        pauseTable.setVisible(true);
        pauseTable.setPosition(pauseTable.getX(), 0 - PAUSE_OFFSET);
        pauseTable.addAction(Actions.moveTo(pauseTable.getX(), PAUSE_BTNS_Y, SLIDE_IN_TIME, Interpolation.swingOut));
        // Alpha is reset to 0 so the dim layer fades in over 0.25 seconds every time the menu
        // opens.
        blackBg.setColor(1,1,1,0);
        blackBg.addAction(Actions.fadeIn(0.25f));

    }

    /**
     * Slides the pause table down to y = -20 over time seconds and hides it when the slide ends.
     * With time 0 the table is hidden at once, and the moveTo snaps it to -20 on the next act.
     */
    public void clearPause(float time){
        scoreLabel.setVisible(true);
        pauseTable.clearActions();
        pauseTable.addAction(Actions.moveTo(pauseTable.getX(), 0 - PAUSE_OFFSET, time, Interpolation.pow4In));
        if (time == 0) {
            pauseTable.setVisible(false);
        } else {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    pauseTable.setVisible(false);
                }
            }, time);
        }
    }

    /**
     * Picks where to go after a cleared or skipped level, checking in this order: the free-level
     * limit, whether the next level's page is locked, whether levels remain, and finally game
     * completion.
     */
    public void goToNextLevel() {
        int nextLevel = level.getCurrentLevel() + 1;
        // A temporary LevelSelectStage with its own SpriteBatch, used only to ask whether
        // nextLevel's page is unlocked; both are disposed at the end.
        LevelSelectStage levelSelectStage = new LevelSelectStage(viewport, new SpriteBatch(), level.messages, progress);
        // Initialize the level select stage before asking whether the next level's page is unlocked
        levelSelectStage.init();
        // Checked first. With progress not full and the current level at MAX_FREE_LEVELS, the
        // congrats stage is shown even if the next page is unlocked.
        if (!progress.isFull() && level.getCurrentLevel() >= Config.MAX_FREE_LEVELS) {
            level.messages.broadcast(new Event("congrats_stage"));
        } else if (!levelSelectStage.levelPageUnlocked(nextLevel)) {
            level.messages.broadcast(new Event("level_select_screen"));
        } else if (level.getCurrentLevel() < Config.NUM_LEVELS) {
            level.messages.broadcast(new Event("level_select", nextLevel));
            // ensure_music is broadcast one second after the next level is requested.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    level.messages.broadcast(new Event("ensure_music"));
                }
            }, 1);
        } else {
            progress.setCompleted(true);
            level.messages.broadcast(new Event("congrats_stage"));
        }
        // No branch returns early, so the stage and the batch created above are disposed on every
        // path.
        levelSelectStage.dispose();
        levelSelectStage.getBatch().dispose();
    }

    /**
     * Fades out the speed and pause buttons and queues the end buttons with Continue as the main
     * action. It shows a random congratulation for 3 stars or "not bad" for 2; any other count
     * shows no message.
     */
    public void showSuccess(int numStars) {
        TextButton nextLevelBtn = com.mibetra.game.Services.Button.instance.rectLongButton(Resolver.instance.getString("level_continue"), END_BTNS_TABLE_WIDTH);
        nextLevelBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                level.messages.broadcast(new Event("button"));
                goToNextLevel();
            }
        });;
        speedButton.addAction(Actions.fadeOut(Config.TRANSITION_TIME));
        pauseButton.addAction(Actions.fadeOut(Config.TRANSITION_TIME));
        showEndButtonsDelay(nextLevelBtn,true, numStars);
        if (numStars == 3) {
            slideEndMessage(Vocabulary.getRandomCongrats(level.getCurrentLevel()));
        } else if (numStars == 2) {
            slideEndMessage(Resolver.instance.getString("level_not_bad"));
        }
    }

    /**
     * Failure counterpart of showSuccess, with Retry as the main action. It shows "try again" for
     * 1 star and "not bad" for 2; 0 stars shows no message.
     */
    public void showFailure(int numStars) {
        TextButton retryBtn = com.mibetra.game.Services.Button.instance.rectLongButton(Resolver.instance.getString("level_retry"), END_BTNS_TABLE_WIDTH);
        retryBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                level.messages.broadcast(new Event("button"));
                retry();
            }
        });

        speedButton.addAction(Actions.fadeOut(Config.TRANSITION_TIME));
        pauseButton.addAction(Actions.fadeOut(Config.TRANSITION_TIME));
        showEndButtonsDelay(retryBtn,false, numStars);
        if (numStars == 1) {
            slideEndMessage(Resolver.instance.getString("level_try_again"));
        } else if (numStars == 2) {
            slideEndMessage(Resolver.instance.getString("level_not_bad"));
        }
    }

    /**
     * Any touch on the actor opens the rewards page and sends return_to_level with the next level
     * number. Returning true from touchDown claims the touch.
     */
    private void clickToRewardsPage(Actor rewardsPageObj){
        rewardsPageObj.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                level.messages.broadcast(new Event("rewards_page"));
                level.messages.broadcast(new Event("button"));
                level.messages.broadcast(new Event("return_to_level", level.getCurrentLevel() + 1));
                return true;
            }
        });
    }

    /**
     * Pops in an unlock stamp with the hat image and a label in the top-right corner, and makes
     * all three open the rewards page.
     */
    public void showUnlockStamp(TextureRegion hatRegion){
        hatLabel = Font.createLabel(Resolver.instance.getString("level_unlocked_hat")+"!");
        hatLabel.setFontScale(0.06f);
        Image hatImage = new Image(hatRegion);

        Image stampImg = new Image(Assets.instance.stamp);
        addActor(stampImg);
        // The stamp is 15 by 15 at (61, 85.5), with its origin at the centre so it scales from the
        // middle.
        stampImg.setSize(STAMP_SIZE , STAMP_SIZE);
        stampImg.setOrigin(STAMP_SIZE/2,STAMP_SIZE/2);
        stampImg.setPosition(STAMP_X,STAMP_Y);

        addActor(hatImage);
        float hatScale = 0.6f;
        // The hat is 9 by 9 at (63, 85.5 + 4.5 = 90), rotated 20 degrees like the label.
        hatImage.setSize(STAMP_SIZE * hatScale, STAMP_SIZE * hatScale);
        hatImage.setOrigin(STAMP_SIZE/2, STAMP_SIZE/2);
        hatImage.setPosition(STAMP_X+2, STAMP_Y + STAMP_SIZE*hatScale/2);
        hatImage.rotateBy(STAMP_ROTATE);

        addActor(hatLabel);
        hatLabel.setSize(STAMP_SIZE , STAMP_SIZE/2);
        hatLabel.setOrigin(30.5f, 30.5f);
        hatLabel.setPosition(STAMP_X,STAMP_Y);
        hatLabel.rotateBy(STAMP_ROTATE);

        // The stamp grows from scale 0 to 1 over 0.25 seconds.
        stampImg.setScale(0,0);
        stampImg.addAction(Actions.scaleTo(1, 1, STAMP_TIME));

        hatImage.setScale(0,0);
        // Shifts the hat down and left by twice its 9-unit width, 18 units. The moveTo target adds
        // the 18 back, so the hat ends where it was placed. That moveTo has no duration, so the
        // jump back happens on the first act while only the scale animates.
        hatImage.setPosition(hatImage.getX()-hatImage.getWidth()*2,hatImage.getY()-hatImage.getWidth()*2);
        hatImage.addAction(Actions.parallel(Actions.scaleTo(1, 1, STAMP_TIME),
                Actions.moveTo(hatImage.getX()+hatImage.getWidth()*2,hatImage.getY()+hatImage.getWidth()*2)));


        // The label stays hidden until the stamp has finished growing, STAMP_TIME later.
        hatLabel.setVisible(false);
        Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                showHatLabel();
            }
        },STAMP_TIME);

        clickToRewardsPage(stampImg);
        clickToRewardsPage(hatImage);
        clickToRewardsPage(hatLabel);
    }

    private void showHatLabel(){
        hatLabel.setVisible(true);
    }

    /**
     * Shows the end buttons after 1.5 seconds. success is a boxed Boolean that every branch of
     * showEndButtons unboxes, so null throws a NullPointerException when the task runs.
     */
    public void showEndButtonsDelay(final TextButton endActionBtn, final Boolean success, final int numStars) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                showEndButtons(endActionBtn, success, numStars);
            }
        },1.5f);
    }

    /**
     * Builds the end table in three rows: the share row, the main action button, and a row of
     * extra buttons. Without full progress: success with 3 stars adds remove-ads and rate; success
     * with fewer adds remove-ads and retry; failure adds remove-ads and a skip that may show an
     * ad. With full progress: failure adds a long skip; 3 stars adds a long rate; fewer stars adds
     * retry and rate.
     */
    public void showEndButtons(TextButton endActionBtn, final Boolean success, final int numStars) {
        // Two medium buttons plus paddings fill the 44-unit row: 20.5 * 2 + 1 + 0.5 + 1 + 0.5 =
        // 44.
        final float medBtnWidth = 20.5f;
        endBtns = new Table();
        endBtns.setWidth(END_BTNS_TABLE_WIDTH);

        Table socialBtns = new Table();
        socialBtns.setWidth(END_BTNS_TABLE_WIDTH);
        socialBtns.setHeight(5f);

        Button.ButtonStyle styleShare = new Button.ButtonStyle();
        Button.ButtonStyle styleFacebook = new Button.ButtonStyle();
        styleShare.up = new TextureRegionDrawable(Assets.instance.shareUp);
        styleShare.down = new TextureRegionDrawable(Assets.instance.shareDown);
        final Button shareBtn = new Button(styleShare);
        shareBtn.setWidth(9f);
        shareBtn.setHeight(9f);
        // Share buttons are drawn at 80% opacity.
        shareBtn.getColor().a = 0.8f;

        shareBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                level.messages.broadcast(new Event("button"));
                // The share event carries the current level number, as does the facebook event
                // below.
                level.messages.broadcast(new Event("tweet", level.getCurrentLevel()));
            }
        });;

        styleFacebook.up = new TextureRegionDrawable(Assets.instance.facebook);
        styleFacebook.down = new TextureRegionDrawable(Assets.instance.facebook);
        final Button facebookBtn = new Button(styleFacebook);
        facebookBtn.setWidth(9f);
        facebookBtn.setHeight(9f);
        facebookBtn.getColor().a = 0.8f;
        facebookBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                level.messages.broadcast(new Event("button"));
                level.messages.broadcast(new Event("facebook", level.getCurrentLevel()));
            }
        });;

        // The share row is filled only for 3 stars. Otherwise socialBtns stays empty, but its
        // 10-unit row is still added, so the action button sits at the same height.
        if (numStars == 3) {
            Label socialBtnsLabel = Font.createLabel(Resolver.instance.getString("level_share") + ": ", false);
            socialBtnsLabel.setFontScale(0.07f);
            socialBtns.add(socialBtnsLabel).width(15f).height(8f);
            socialBtns.add(shareBtn).width(8f).height(8f);
            socialBtns.add(facebookBtn).width(8f).height(8f);
        }

        endBtns.add(socialBtns).width(END_BTNS_TABLE_WIDTH).height(10f);
        endBtns.row();
        endBtns.add(endActionBtn).width(END_BTNS_TABLE_WIDTH).height(com.mibetra.game.Services.Button.BTN_LONG_RATIO * END_BTNS_TABLE_WIDTH).padBottom(END_BTNS_PADDING/8f);

        Table subBtns = new Table();
        subBtns.setWidth(END_BTNS_TABLE_WIDTH);
        endBtns.row();
        // Without full progress every end screen offers the remove-ads button, sending fullVersion
        // with the level number.
        if (!progress.isFull()) {
            if (success) {
                TextButton fullVersionBtn = com.mibetra.game.Services.Button.instance.rectMedButton(Resolver.instance.getString("level_remove_ads"), medBtnWidth);
                fullVersionBtn.getLabel().setFontScale(0.06f);
                fullVersionBtn.padRight(1f);
                fullVersionBtn.setWidth(medBtnWidth);
                subBtns.add(fullVersionBtn).width(medBtnWidth).height(com.mibetra.game.Services.Button.BTN_MED_RATIO * medBtnWidth).padRight(END_BTNS_PADDING/2).padLeft(END_BTNS_PADDING/4);
                fullVersionBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        level.messages.broadcast(new Event("button"));
                        level.messages.broadcast(new Event("fullVersion",level.getCurrentLevel()));
                    }
                });
                if(numStars == 3) {
                    TextButton rateBtn = com.mibetra.game.Services.Button.instance.rectMedButton(Resolver.instance.getString("level_rate"), medBtnWidth);
                    rateBtn.setWidth(medBtnWidth);
                    rateBtn.padRight(1f);
                    subBtns.add(rateBtn).width(medBtnWidth).height(com.mibetra.game.Services.Button.BTN_MED_RATIO * medBtnWidth).padLeft(END_BTNS_PADDING/2).padRight(END_BTNS_PADDING/4);
                    rateBtn.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            level.messages.broadcast(new Event("button"));
                            level.messages.broadcast(new Event("rate", level.getCurrentLevel()));
                        }
                    });
                }
                else {
                    TextButton successRetryBtn = com.mibetra.game.Services.Button.instance.rectMedButton(Resolver.instance.getString("level_retry"), medBtnWidth);
                    successRetryBtn.padRight(1f);
                    successRetryBtn.setWidth(medBtnWidth);
                    subBtns.add(successRetryBtn).width(medBtnWidth).height(com.mibetra.game.Services.Button.BTN_MED_RATIO * medBtnWidth).padRight(END_BTNS_PADDING/2).padLeft(END_BTNS_PADDING/4);
                    successRetryBtn.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            level.messages.broadcast(new Event("button"));
                            retry();
                        }
                    });;
                }
            } else {
                TextButton fullVersionBtn = com.mibetra.game.Services.Button.instance.rectMedButton(Resolver.instance.getString("level_remove_ads"), medBtnWidth);
                fullVersionBtn.getLabel().setFontScale(0.06f);
                fullVersionBtn.setWidth(medBtnWidth);
                fullVersionBtn.padRight(1f);
                subBtns.add(fullVersionBtn).width(medBtnWidth).height(com.mibetra.game.Services.Button.BTN_MED_RATIO * medBtnWidth).padRight(END_BTNS_PADDING/2).padLeft(END_BTNS_PADDING/4);
                fullVersionBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        level.messages.broadcast(new Event("button"));
                        level.messages.broadcast(new Event("fullVersion",level.getCurrentLevel()));
                    }
                });

                // Sized to medBtnWidth by its cell, even though it was created at the full table
                // width.
                TextButton skipAd = com.mibetra.game.Services.Button.instance.rectMedButton(Resolver.instance.getString("level_skip"), END_BTNS_TABLE_WIDTH);
                skipAd.setWidth(medBtnWidth);
                skipAd.padRight(1f);
                subBtns.add(skipAd).width(medBtnWidth).height(com.mibetra.game.Services.Button.BTN_MED_RATIO * medBtnWidth).padRight(END_BTNS_PADDING/2).padLeft(END_BTNS_PADDING/4);
                skipAd.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        level.messages.broadcast(new Event("button"));
                        // An ad may be requested before the skip, only when shouldShowSkipAd
                        // holds.
                        if (shouldShowSkipAd()) {
                            level.messages.broadcast(new Event("show_ad"));
                        }
                        // Records the skip for this level, then follows the same routing as a
                        // cleared level.
                        level.messages.broadcast(new Event("level_skipped", level.getCurrentLevel()));
                        goToNextLevel();
                    }
                });
            }
        } else {
            if (!success) {
                // With full progress a failed level gets one long skip button with no ad check.
                TextButton skipNoAd = com.mibetra.game.Services.Button.instance.rectLongButton(Resolver.instance.getString("level_skip"), END_BTNS_TABLE_WIDTH);
                skipNoAd.setWidth(END_BTNS_TABLE_WIDTH);
                subBtns.add(skipNoAd).width(END_BTNS_TABLE_WIDTH).height(com.mibetra.game.Services.Button.BTN_LONG_RATIO * END_BTNS_TABLE_WIDTH);

                skipNoAd.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        level.messages.broadcast(new Event("button"));
                        level.messages.broadcast(new Event("level_skipped", level.getCurrentLevel()));
                        goToNextLevel();
                    }
                });
            } else{
                if(numStars == 3) {
                    // Its cell width of 44 sets the laid-out size, not the setWidth call.
                    TextButton rateBtn = com.mibetra.game.Services.Button.instance.rectLongButton(Resolver.instance.getString("level_rate"), END_BTNS_TABLE_WIDTH);
                    rateBtn.setWidth(medBtnWidth);
                    subBtns.add(rateBtn).width(END_BTNS_TABLE_WIDTH).height(com.mibetra.game.Services.Button.BTN_LONG_RATIO * END_BTNS_TABLE_WIDTH);
                    rateBtn.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            level.messages.broadcast(new Event("button"));
                            level.messages.broadcast(new Event("rate", level.getCurrentLevel()));
                        }
                    });
                }
                else {
                    TextButton successRetryBtn = com.mibetra.game.Services.Button.instance.rectMedButton(Resolver.instance.getString("level_retry"), medBtnWidth);
                    successRetryBtn.padRight(1f);
                    successRetryBtn.setWidth(medBtnWidth);
                    subBtns.add(successRetryBtn).width(medBtnWidth).height(com.mibetra.game.Services.Button.BTN_MED_RATIO * medBtnWidth).padRight(END_BTNS_PADDING/2).padLeft(END_BTNS_PADDING/4);
                    successRetryBtn.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            level.messages.broadcast(new Event("button"));
                            retry();
                        }
                    });
                    TextButton rateBtn = com.mibetra.game.Services.Button.instance.rectMedButton(Resolver.instance.getString("level_rate"), medBtnWidth);
                    rateBtn.setWidth(medBtnWidth);
                    rateBtn.padRight(1f);
                    subBtns.add(rateBtn).width(medBtnWidth).height(com.mibetra.game.Services.Button.BTN_MED_RATIO * medBtnWidth).padLeft(END_BTNS_PADDING/2).padRight(END_BTNS_PADDING/4);
                    rateBtn.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            level.messages.broadcast(new Event("button"));
                            level.messages.broadcast(new Event("rate", level.getCurrentLevel()));
                        }
                    });;
                }

            }
        }
        endBtns.add(subBtns).width(END_BTNS_TABLE_WIDTH);

        // Starts at (28, -10), transparent, then swings up to (28, 28) while fading in.
        endBtns.setPosition(END_BTNS_Y, -10f);
        endBtns.getColor().a = 0;
        addActor(endBtns);

        endBtns.addAction(Actions.parallel(Actions.moveTo(END_BTNS_Y, END_BTNS_Y, SLIDE_IN_TIME, Interpolation.swingOut),
                Actions.fadeIn(SLIDE_IN_TIME)));
    }

    /**
     * Stars with index below numStars use the complete texture. For example, numStars 2 gives
     * complete, complete, incomplete; 0 or less gives none complete, and above 3 gives all three.
     */
    private Table createStarsTable(int numStars) {
        Table starsTable = new Table();
        starsTable.setWidth(STAR_TABLE_WIDTH);
        starsTable.setHeight(STAR_SIZE);
        for (int i = 0; i < 3; i++) {
            TextureRegion starTexture;
            if (i < numStars) {
                starTexture = Assets.instance.starComplete;
            } else {
                starTexture = Assets.instance.starIncomplete;
            }
            final Image star = new Image(new TextureRegionDrawable(starTexture));
            star.setWidth(STAR_SIZE);
            star.setHeight(STAR_SIZE);
            star.getColor().a = 0;
            // Each star is scheduled separately: 0.5 * (i + 1) + 0.15 gives fade-ins at 0.65, 1.15
            // and 1.65 seconds.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    star.addAction(Actions.fadeIn(STAR_FADE_TIME));
                }
            }, SLIDE_IN_TIME * (i + 1) + STAR_DELAY_TIME * 0.3f);
            starsTable.add(star).width(STAR_SIZE);
        }
        starsTable.setVisible(true);
        return starsTable;
    }


    // ************** User Input **************

    private void resumeFromPause(){
        level.messages.broadcast(new Event("resume_from_pause"));
        level.messages.broadcast(new Event("start_music"));
    }

    /**
     * The ripple is requested only when speeding starts; ensureSpeeding is still called on every
     * frame the button is held.
     */
    private void startSpeeding(){
        if (!level.speeding) {
            // The ripple is centred on the button minus 1 unit on each axis: 65 + 5 - 1 = 69 and 5
            // + 5 - 1 = 9.
            level.messages.broadcast(new Event("effect_ripple_hold", new Vector2((speedButton.getX() + speedButton.getWidth() / 2 - 1), (speedButton.getY() + speedButton.getHeight() / 2 - 1))));
        }
        level.ensureSpeeding();
    }

    /**
     * The ripple is cleared only if the level was speeding, so releasing outside the button does
     * not spam clear events.
     */
    private void stopSpeeding(){
        if (level.speeding) {
            level.messages.broadcast(new Event("effect_clear_ripple_hold"));
        }
        level.ensureNotSpeeding();
    }

    @Override
    public void draw() {
        // The dim layer is visible exactly while the level is paused.
        if(level.state == Level.State.PAUSED) {
            blackBg.setVisible(true);
        }
        else {
            blackBg.setVisible(false);
        }

        // Speeding needs a touch while the level is PLAYING; releasing the touch or leaving that
        // state stops speeding on the same frame.
        if (Gdx.input.isTouched() && level.state == Level.State.PLAYING) {
            localTouchPosition.set(Gdx.input.getX(),Gdx.input.getY(),0);
            Vector3 projection = viewport.getCamera().unproject(localTouchPosition);
            // Corrects x for the screen aspect ratio. With a ratio of 0.5, unprojected x 0 maps to
            // 0 * 0.5 + 100 * 0.5 / 2 = 25 and x 100 maps to 75.
            float screenRatio = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
            projection.x = projection.x * screenRatio + (100f * (1 - screenRatio) / 2);
            // The hit area extends 5 units past each side: the button at 65 to 75 by 5 to 15
            // responds over 60 to 80 by 0 to 20.
            float tolerance = 5f;
            if(projection.x > speedButton.getX() - tolerance && projection.x < speedButton.getX() + tolerance + speedButton.getWidth() &&
                    projection.y > speedButton.getY() - tolerance && projection.y < speedButton.getY() + tolerance + speedButton.getHeight()){

                startSpeeding();
            }
            else{
                stopSpeeding();
            }
        }
        else{
            stopSpeeding();
        }

        // The score text is refreshed every frame, so it follows the level's score without events.
        scoreLabel.setText(getScoreText());
        // Shake is applied to the score label only for this draw and reverted right after
        // super.draw.
        EffectStage.addScreenShake(scoreLabel);

        super.draw();
        EffectStage.revertScreenShake(scoreLabel);
    }
}
