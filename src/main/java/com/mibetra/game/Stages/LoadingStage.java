/*
 * Holds a single loading image, built once in the constructor and sized to span the stage's
 * 100-unit width. transitionOut clears the transitioning flag at once and fades every actor over
 * 90% of the transition time, without calling the superclass version.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;

public class LoadingStage extends TransitionStage {

	private static float LOADING_SPRITE_WIDTH = 100;
	
	Actor loadingActor;
	
	public LoadingStage(Viewport viewport) {
		super(viewport);
		
		createLoadingSprite();
	}

	private void createLoadingSprite() {
		loadingActor = new Image(Assets.instance.loadingSprite);
		loadingActor.setSize(LOADING_SPRITE_WIDTH, LOADING_SPRITE_WIDTH* Assets.instance.loadingSprite.getHeight()/Assets.instance.loadingSprite.getWidth());
		// Centre origin, so any scale or rotation action pivots about the middle of the image.
		loadingActor.setOrigin(loadingActor.getWidth()/2, loadingActor.getHeight()/2);
		// Centres the image vertically in a 100-unit height: a 120-tall image gets y = -10 and
		// spans -10 to 110.
		loadingActor.setPosition( 0,  -(loadingActor.getHeight()-100)/2);
		
		this.addActor(loadingActor);
	}
	
	@Override
	public void transitionOut() {
		transitioning = false;
		for(Actor actor : this.getActors()) {
            actor.addAction(Actions.fadeOut(Config.TRANSITION_TIME*.9f));
        }
	}

}
