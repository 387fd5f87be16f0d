/*
 * Shows a level's title card: a localized "level N" label over one of three bar images, picked by
 * level number. init must run before either transition, because it rebuilds both actors and the
 * transitions use them. transitionIn swings both up from y=10 to the middle band, then lets the
 * bar drift sideways. transitionOut swings both up past y=110 while fading them.
 */
package com.mibetra.game.Stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.mibetra.game.Resolver;
import com.mibetra.game.Services.Font;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

public class LevelLabelStage extends TransitionStage {
	private Label levelLabel;
	private int level;
	/**
	 * Vertical line that both actors settle around while the card is shown.
	 */
	private static float MIDDLE_Y = 40f;
	Image bar;
	
	/**
	 * With width 90, barX = (100-90)/2 = 5 centres the bar across 100 units; barMove is the
	 * sideways drift, so the bar ends up going from x 7.5 to 2.5.
	 */
	float barWidth = 90, barYOffset = 8.5f, barX, barHeight, barMove = 2.5f;
	
	
	public LevelLabelStage(Viewport viewport) {
		super(viewport);
	}

	public void init(int level) {
    	this.level = level;
    	
		/* Remove all actors */
		for(Actor actor : this.getActors().toArray())
			actor.remove();

		Label.LabelStyle style = new Label.LabelStyle();
		style.font = Font.instance.fontMediumBold;
		levelLabel = new Label(Resolver.instance.getString("levels_level") + "  " + level, style);
        levelLabel.setFontScale(.13f);
        levelLabel.setSize(100, 20);
        levelLabel.setAlignment(Align.center);
        
        // Cycles through three bar images: level 1 uses index 0, level 3 uses 2, and level 4 wraps
        // back to 0. Level must be at least 1, since (0-1)%3 is -1 in Java.
        bar = new Image(Assets.instance.startBar[(level-1)%3]);
        barX = (100-barWidth)/2;
        // Keeps the image's aspect ratio at the fixed 90-unit width.
        barHeight = bar.getHeight()/bar.getWidth()*barWidth;
        bar.setSize(barWidth, barHeight);
        this.addActor(bar);
        
        this.addActor(levelLabel);
    }
	
	@Override
	public void transitionIn() {
		levelLabel.setPosition(levelLabel.getX(), 10f);
		levelLabel.getColor().a = 0;
		// The label starts transparent at y=10. After a 0.02 s delay it rises to MIDDLE_Y and
		// fades in over the same time.
		levelLabel.addAction( delay(.02f, parallel( moveTo(levelLabel.getX(), MIDDLE_Y, Config.TRANSITION_TIME, Interpolation.swingOut), 
				 fadeIn(Config.TRANSITION_TIME))));
		
		
		bar.setPosition(barX+barMove, 10-bar.getHeight()/2+barYOffset);
		// fadeIn(0) restores full alpha at once, undoing transitionOut's fade when the stage is
		// reused. The bar then swings up and creeps left by 2*barMove over LEVEL_LABEL_TIME.
		bar.addAction(sequence(fadeIn(0), moveTo(barX+barMove, MIDDLE_Y-bar.getHeight()/2+barYOffset, Config.TRANSITION_TIME, Interpolation.swingOut),
				moveTo(barX-barMove, MIDDLE_Y-bar.getHeight()/2+barYOffset, Config.LEVEL_LABEL_TIME)
				));
		
	}
	
	@Override
	public void transitionOut() {
		// Both actors exit upward with swingIn, the bar centred on y=110 plus its offset, while
		// fading out.
		levelLabel.addAction(parallel(moveTo(levelLabel.getX(), 110f, Config.TRANSITION_TIME, Interpolation.swingIn),
				fadeOut(Config.TRANSITION_TIME)));
		
		
		bar.addAction(parallel(moveTo(bar.getX(), 110-bar.getHeight()/2+barYOffset, Config.TRANSITION_TIME, Interpolation.swingIn),
				fadeOut(Config.TRANSITION_TIME)));
	}

}
