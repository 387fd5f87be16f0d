/*
 * Builds and animates the main menu: a logo group (with a PREMIUM tag when progress is full), a
 * large start button above levels and rewards buttons, a row of five small icon buttons, and four
 * HomeDot sprites. Each button press broadcasts a "button" Event and then its own named Event
 * through the shared Messages, so the stage never switches screens itself. init must run before
 * transitionIn, transitionOut or draw, since they read the actors it creates. transitionIn
 * staggers the reveal only on its first call. transitionOut fades the dots and arms a logo timer
 * that draw counts down each frame.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Actors.HomeDot;
import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.mibetra.game.Resolver;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.LinkedList;

public class MenuStage extends TransitionStage{
	private static final float MINI_ICONS_PADDING = 1f;
	private static final float MINI_ICONS_SIZE = 9f;
	private static final float MINI_ICONS_OPACITY = 1f;

	/**
	 * Values are world units; x positions centre things on 50, so the layout assumes a world 100
	 * units wide.
	 */
	private static final float MENU_TOP_Y = 46.5f;
	private static final float LOGO_TOP_Y = 85f;
	private static final float LOGO_WIDTH = 55f;
	private static final float TABLE_WIDTH = 38f;
	private static final float START_BTN_SIZE = 34f;
	private static final float SECOND_BTN_SIZE = 19f;
	
	/**
	 * The logo fades over LOGO_FADE_TIME and then stays hidden for LOGO_OPACITY_EXTEND more; draw
	 * counts logoFadeTimer down from their sum.
	 */
	private static final float LOGO_FADE_TIME = .25f;
	private static final float LOGO_OPACITY_EXTEND = .25f;
	private float logoFadeTimer = 0f;

	private Button options, facebook, rate, leaderboard, share;
	private Table shareTable;
	/**
	 * True until the first transitionIn has scheduled its tasks, so the staggered delays are used
	 * only once.
	 */
	private boolean neverTransition = true;
	
	private Group logoActor;
	private Drawable logo;
	private Table menuTable;
	private Label premiumLabel;

	private Progress progress;
	
	private Messages messages;
	
	private ImageTextButton startBtn, levelsBtn, rewardsBtn;
	
	private LinkedList<HomeDot> homeDots;

	public MenuStage(Viewport viewport) {
        super(viewport);
    }


    /**
     * Rebuilds every actor and can be called again. Removal iterates a copy of the actor list,
     * because remove() edits the live one.
     */
    public void init(Messages messages, Progress progress) {
    	/* Remove all actors */
		for(Actor actor : this.getActors().toArray())
			actor.remove();
		
		// Stored before any listener can fire, since every handler broadcasts through messages and
		// startGame reads progress.
		this.progress = progress;
		this.messages = messages; 
		
		/* Menu Table */
		menuTable = new Table();
		menuTable.setWidth(TABLE_WIDTH);
		
		/* Logo actor */
		logo = new TextureRegionDrawable(Assets.instance.logo);
		// A Group rather than the bare Image, so the PREMIUM label moves with the logo and shares
		// its alpha when drawn.
		logoActor = new Group();
		Image logoImage = new Image(logo);
		logoImage.setWidth(LOGO_WIDTH);
		logoImage.setHeight(LOGO_WIDTH * Assets.instance.logo.getRegionHeight() / Assets.instance.logo.getRegionWidth());
		logoActor.setWidth(LOGO_WIDTH);
		// The group takes the image's size, so placing it at 50 - width/2 centres the logo.
		logoActor.setHeight(LOGO_WIDTH * Assets.instance.logo.getRegionHeight() / Assets.instance.logo.getRegionWidth());
		logoActor.addActor(logoImage);
		
		
		if (progress.isFull()){
			premiumLabel = Font.createLabel("PREMIUM");
	        premiumLabel.setFontScale(.09f);
	        premiumLabel.setWidth(20);
	        premiumLabel.setHeight(5);
	        // Coordinates are relative to the logo group: with the 55-wide logo, the tag spans x
	        // 34 to 54 and sits slightly below the bottom edge.
	        premiumLabel.setPosition(34, -3);
	        premiumLabel.setLayoutEnabled(true);
	        logoActor.addActor(premiumLabel);
		}

		
		/* Start Button */
		ImageTextButton.ImageTextButtonStyle s = new ImageTextButton.ImageTextButtonStyle();
		s.imageUp = new TextureRegionDrawable(Assets.instance.startBtnUp);
		s.imageDown = new TextureRegionDrawable(Assets.instance.startBtnDown);
		s.font =  Font.instance.fontMediumBold;
		
		this.startBtn = new ImageTextButton(Resolver.instance.res().getString("main_start"), s);
		startBtn.addListener(new ChangeListener() {
        	@Override
        	public void changed (ChangeEvent event, Actor actor) {
        		playButtonSound();
        		startGame();
        	}
        });
		startBtn.getLabel().setAlignment(Align.center);
		// ImageTextButton places its image and label side by side by default. Clearing and
		// re-adding them stacks the image over the label, and the -12 bottom pad pulls the label
		// up into the image.
		startBtn.clearChildren();
        startBtn.add(startBtn.getImage()).padBottom(-12).row();
		startBtn.add(startBtn.getLabel());
		startBtn.getLabel().setFontScale(.14f);
		
        
        /* Levels Button */
		ImageTextButton.ImageTextButtonStyle s2 = new ImageTextButton.ImageTextButtonStyle();
		s2.imageUp = new TextureRegionDrawable(Assets.instance.levelsBtnUp);
		s2.imageDown = new TextureRegionDrawable(Assets.instance.levelsBtnDown);
		s2.font =  Font.instance.fontMediumBold;
		this.levelsBtn = new ImageTextButton(Resolver.instance.res().getString("main_levels"), s2);
		levelsBtn.addListener(new ChangeListener() {
        	@Override
        	public void changed (ChangeEvent event, Actor actor) {
        		playButtonSound();
        		levelSelectScreen();        		
        	}
        });
		
		// Same stacking as the start button, with less overlap and a smaller font scale for the
		// secondary buttons.
		levelsBtn.getLabel().setAlignment(Align.center);
		levelsBtn.clearChildren();
		levelsBtn.add(levelsBtn.getImage()).padBottom(-10).row();
		levelsBtn.add(levelsBtn.getLabel());
		levelsBtn.getLabel().setFontScale(.09f);
        
        /* Rewards Button */
		ImageTextButton.ImageTextButtonStyle s3 = new ImageTextButton.ImageTextButtonStyle();
		s3.imageUp = new TextureRegionDrawable(Assets.instance.rewardsBtnUp);
		s3.imageDown = new TextureRegionDrawable(Assets.instance.rewardsBtnDown);
		s3.font =  Font.instance.fontMediumBold;
		
		this.rewardsBtn = new ImageTextButton(Resolver.instance.res().getString("main_rewards"), s3);
		rewardsBtn.addListener(new ChangeListener() {
        	@Override
        	public void changed (ChangeEvent event, Actor actor) {
        		playButtonSound();
        		rewardsPage();     		
        	}
        });
		rewardsBtn.getLabel().setAlignment(Align.center);
		rewardsBtn.clearChildren();
		rewardsBtn.add(rewardsBtn.getImage()).padBottom(-10).row();
		rewardsBtn.add(rewardsBtn.getLabel());
		rewardsBtn.getLabel().setFontScale(.09f);
        
		// Both helper tables are built only after the three main buttons exist, because
		// createMainBtnsTable puts those fields straight into its cells.
		shareTable = createMinorBtnsTable();
		
        /* Create sub table - main buttons */
        final Table mainBtnsTable = createMainBtnsTable();

		/* Build the main table */
		menuTable.add(mainBtnsTable);
		/* Home dots */
		HomeDot homeBunny = new HomeDot(Assets.instance.animalSprites[0][0]);
		HomeDot homeSquirrel = new HomeDot(Assets.instance.animalSprites[1][0]);
		HomeDot homeBird = new HomeDot(Assets.instance.animalSprites[2][0]);
		HomeDot homeFox = new HomeDot(Assets.instance.animalSprites[3][0]);

		homeBunny.stateTime += 1;
		homeBird.stateTime += 1;
		
		// Spreads the dots evenly about their starting x. With padding -2, the squirrel shifts
		// -19.3, the bunny -6.5, the fox +6.5 and the bird +19.3, giving squirrel, bunny, fox,
		// bird from left to right.
		final float padding = -2f;
		/* Fill linked list */
		homeDots = new LinkedList<HomeDot>();
		// The list is used only to loop over the dots in the transitions; their on-screen order
		// comes from the x offsets below.
		homeDots.add(homeSquirrel);
		homeDots.add(homeBird);
		homeDots.add(homeBunny);
		homeDots.add(homeFox);
		
		
		homeSquirrel.setX(homeSquirrel.getX() - 25.5f - 3.1f*padding);
		
		homeBunny.setX(homeBunny.getX() - 8.5f - padding);
		
		homeFox.setX(homeFox.getX() + 8.5f + padding);
		
		homeBird.setX(homeBird.getX() + 25.5f + 3.1f*padding);
		

		/* Add to stage */		
		this.addActor(homeSquirrel);
		this.addActor(homeBird);
		this.addActor(homeFox);
		this.addActor(homeBunny);
		
		// Added after the dots, so the logo and both tables draw on top of them.
		this.addActor(logoActor);
		this.addActor(menuTable);
		this.addActor(shareTable);
	}
    
    private void playButtonSound(){
    	// Every handler calls this before broadcasting its own event, so listeners always receive
    	// "button" first.
    	this.messages.broadcast(new Event("button", 1.f));
    }


	private Table createMainBtnsTable() {
        /* Create sub table - main buttons */
        final float padding = 5;
        final Table mainBtnsTable = new Table();
        mainBtnsTable.setWidth(TABLE_WIDTH);
        // The 34-unit start button fills the first row with 5 units on each side. The second row
        // is a nested table, so the two 19-unit buttons sit side by side below it with 10 units
        // between them.
        mainBtnsTable.add(startBtn).width(START_BTN_SIZE).height(START_BTN_SIZE).padLeft(padding).padRight(padding).padTop(10);
        mainBtnsTable.row();
        Table subTable = new Table();
        subTable.setWidth(TABLE_WIDTH);
        subTable.add(levelsBtn).width(SECOND_BTN_SIZE).height(SECOND_BTN_SIZE).padRight(padding);
        subTable.add(rewardsBtn).width(SECOND_BTN_SIZE).height(SECOND_BTN_SIZE).padLeft(padding);
        mainBtnsTable.add(subTable);
        mainBtnsTable.padLeft(-.5f);
		return mainBtnsTable;
	}

	private Table createMinorBtnsTable(){
		/* Share table */
		Table shareTable = new Table();
		shareTable.setWidth(TABLE_WIDTH);
		
		Button.ButtonStyle styleShare = new Button.ButtonStyle();
		Button.ButtonStyle styleFacebook = new Button.ButtonStyle();
		Button.ButtonStyle styleRate = new Button.ButtonStyle();
		Button.ButtonStyle styleLeaderboard = new Button.ButtonStyle();
		Button.ButtonStyle styleOptions = new Button.ButtonStyle();
		
		/* Share button */
		styleShare.up = new TextureRegionDrawable(Assets.instance.shareUp);
		styleShare.down = new TextureRegionDrawable(Assets.instance.shareDown);
		share = new Button(styleShare);
		share.setWidth(MINI_ICONS_SIZE);
		share.setHeight(MINI_ICONS_SIZE);
		share.getColor().a = MINI_ICONS_OPACITY;
		
		/* Facebook button */
		styleFacebook.up = new TextureRegionDrawable(Assets.instance.facebook);
		// Both states use the same region, so this button shows no separate pressed image.
		styleFacebook.down = new TextureRegionDrawable(Assets.instance.facebook);
		facebook = new Button(styleFacebook);
		facebook.setWidth(MINI_ICONS_SIZE);
		facebook.setHeight(MINI_ICONS_SIZE);
		facebook.getColor().a = MINI_ICONS_OPACITY;

		
		/* Options button */
		styleOptions.up = new TextureRegionDrawable(Assets.instance.optionsUp);
		styleOptions.down = new TextureRegionDrawable(Assets.instance.optionsDown);
		options = new Button(styleOptions);
		options.setWidth(MINI_ICONS_SIZE);
		options.setHeight(MINI_ICONS_SIZE);
		options.getColor().a = MINI_ICONS_OPACITY;
		

		/* Leaderboard button */
		styleLeaderboard.up = new TextureRegionDrawable(Assets.instance.leaderboardUp);
		styleLeaderboard.down = new TextureRegionDrawable(Assets.instance.leaderboardDown);
		leaderboard = new Button(styleLeaderboard);
		leaderboard.setWidth(MINI_ICONS_SIZE);
		leaderboard.setHeight(MINI_ICONS_SIZE);
		leaderboard.getColor().a = MINI_ICONS_OPACITY;
		
		/* Rate button */
		styleRate.up = new TextureRegionDrawable(Assets.instance.rateUp);
		styleRate.down = new TextureRegionDrawable(Assets.instance.rateDown);
		rate = new Button(styleRate);
		rate.setWidth(MINI_ICONS_SIZE);
		rate.setHeight(MINI_ICONS_SIZE);
		rate.getColor().a = MINI_ICONS_OPACITY;
		
		
		rate.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				playButtonSound();
        		messages.broadcast(new Event("rate"));
			}
		});
		

		options.addListener(new ChangeListener() {
			@Override
        	public void changed (ChangeEvent event, Actor actor) {
				playButtonSound();
				messages.broadcast(new Event("options"));
        	}
        });
		
		facebook.addListener(new ChangeListener() {
			@Override
        	public void changed (ChangeEvent event, Actor actor) {
				playButtonSound();
        		messages.broadcast(new Event("facebook"));
        	}
        });
		
		share.addListener(new ChangeListener() {
			@Override
        	public void changed (ChangeEvent event, Actor actor) {
				playButtonSound();
				messages.broadcast(new Event("tweet"));
			}
		});
		
		leaderboard.addListener(new ChangeListener() {
			@Override
        	public void changed (ChangeEvent event, Actor actor) {
				playButtonSound();
				messages.broadcast(new Event("leaderboard"));
			}
		});

		// Each icon cell takes 9 + 2*1 = 11 units, so the five icons need 55 units across.
		shareTable.add(share).width(MINI_ICONS_SIZE).height(MINI_ICONS_SIZE).pad(MINI_ICONS_PADDING);
		shareTable.add(facebook).width(MINI_ICONS_SIZE).height(MINI_ICONS_SIZE).pad(MINI_ICONS_PADDING);
		shareTable.add(rate).width(MINI_ICONS_SIZE).height(MINI_ICONS_SIZE).pad(MINI_ICONS_PADDING);
		shareTable.add(leaderboard).width(MINI_ICONS_SIZE).height(MINI_ICONS_SIZE).pad(MINI_ICONS_PADDING);
		shareTable.add(options).width(MINI_ICONS_SIZE).height(MINI_ICONS_SIZE).pad(MINI_ICONS_PADDING);
		shareTable.padTop(25);
		
		return shareTable;
	}
	
	
    private void startGame() {
		// A latest completed level of 0 means nothing is finished yet, so play starts at level 1;
		// otherwise continueGame resumes.
		if(progress.getLatestLevelCompleted() == 0) {
			newGame();
		} else {
			continueGame();
		}
	}
	
    
	private void newGame() {
		messages.broadcast(new Event("level_select", 1.f));
	}

	private void continueGame(){
		// Caps the next level at the full level count or at the free limit. With 4 levels
		// completed the event carries 5 unless the cap is lower, and a player already at the cap
		// is sent to the cap again, not past it.
		int maxLevel = progress.isFull() ? Config.NUM_LEVELS : (int)Config.MAX_FREE_LEVELS;
		messages.broadcast(new Event("level_select", Math.min(progress.getLatestLevelCompleted() + 1, maxLevel)));
	}
	
	private void levelSelectScreen(){
		messages.broadcast(new Event("level_select_screen", 1.f));
	}
	
	private void rewardsPage() {
		messages.broadcast(new Event("rewards_page", 1.f));
	}

	@Override
	public void transitionOut() {
		for(HomeDot d : homeDots){
			d.initFadeOut();
		}
		// Arms draw's countdown at 0.25 + 0.25 = 0.5 s: the first half fades the logo, and the
		// second keeps it transparent.
		logoFadeTimer = LOGO_FADE_TIME + LOGO_OPACITY_EXTEND;
		
		super.transitionOut();		
	}

	@Override
	public void transitionIn() {
		// On the first call the logo and dots appear at 0.05 s, the menu at 0.15 s and the icons
		// at 0.30 s. On later calls every task runs with zero delay.
		final float STAGGER_TIME = .05f, DELAY_BTWN = .15f, MOVE_TIME = Config.TRANSITION_TIME;
		
		// Each actor is placed and hidden now, then shown and placed again inside its timer task,
		// so it is not seen before its entry animation starts.
		menuTable.setPosition(50f-TABLE_WIDTH/2, MENU_TOP_Y);
		menuTable.setVisible(false);

		logoActor.setPosition(50f-logoActor.getWidth()/2, LOGO_TOP_Y);
		logoActor.setVisible(false);
		
		for(HomeDot d : homeDots){
			// Dots keep the x spread set in init; only their y is reset to 66.
			d.setPosition(d.getX(), 66f);
			d.setVisible(false);
		}
		
		shareTable.setVisible(false);
        shareTable.setPosition(50f - shareTable.getWidth() / 2, 20f);
		
		Timer.schedule(new Timer.Task(){
		@Override
	        public void run() {
				logoActor.setVisible(true);
				logoActor.setPosition(50f-logoActor.getWidth()/2, LOGO_TOP_Y);
				TransitionStage.transitionIn(logoActor, 13.5f, MOVE_TIME);
	        }}, neverTransition ? STAGGER_TIME : 0f);
		
		Timer.schedule(new Timer.Task(){
		@Override
	        public void run() {
				for(HomeDot d : homeDots){
					d.setVisible(true);
					d.setPosition(d.getX(), 66f);
					TransitionStage.transitionIn(d, 13.5f, MOVE_TIME);
					d.initFadeIn();
				}
	        }}, !neverTransition ? 0f : STAGGER_TIME);

		Timer.schedule(new Timer.Task(){
		@Override
	        public void run() {
				menuTable.setPosition(50f-TABLE_WIDTH/2, MENU_TOP_Y);
				menuTable.setVisible(true);
				TransitionStage.transitionIn(menuTable, 12f, MOVE_TIME);
	        }}, neverTransition ? DELAY_BTWN : 0f);
		
		Timer.schedule(new Timer.Task(){
		@Override
	        public void run() {
				shareTable.setVisible(true);
            shareTable.setPosition(50f - shareTable.getWidth() / 2, 20f);
				TransitionStage.transitionIn(shareTable, 10.5f, MOVE_TIME);
	        }}, neverTransition ? DELAY_BTWN*2 : 0f);
		
		// Both events are sent on every call, "play_menu_music" before "stop_music".
		messages.broadcast(new Event("play_menu_music"));
		messages.broadcast(new Event("stop_music"));
		// Cleared only after the delays above have read it, so the stagger applies to the first
		// call alone.
		neverTransition = false;
	}

	@Override
    public void draw() {
		// Opacity is max(0, (t-0.25)/0.25): t=0.5 gives 1, t=0.375 gives 0.5, and t at or below
		// 0.25 gives 0. Once the timer runs out this branch stops, and the logo keeps the last
		// alpha set.
		if(logoFadeTimer > 0) {
			logoFadeTimer -= Gdx.graphics.getDeltaTime();
			/* Fade the logo out, then keep it hidden for the rest of the timer. */
			float opacity = Math.max(0, (logoFadeTimer-LOGO_FADE_TIME)/LOGO_FADE_TIME);
			// Changes only alpha and keeps the logo's colour, and the group's alpha also dims the
			// PREMIUM label when drawn.
			logoActor.setColor(logoActor.getColor().r, logoActor.getColor().g, logoActor.getColor().b, opacity);
		}
		super.draw();
    }
	
}
