package com.mibetra.game.Stages;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Shows a single congratulations image, choosing the full or free variant from Progress when the
 * stage is constructed. Any touch on the stage moves on. A free player is sent to the full-version
 * offer, and a full player goes quickly to the main menu. The full flag is read again when the
 * touch arrives, so the image and the destination can differ if the flag changed in between.
 */
public class CongratsStage extends TransitionStage {
	private Progress progress;
	private Messages m;

	private Image congratsImg;

	public CongratsStage(Viewport viewport, Messages messages, Progress p) {
		super(viewport);

		progress = p;
		m = messages;

		TextureRegion region;
		if (progress.isFull()) {
			region = Assets.instance.congrats;
		} else {
			region = Assets.instance.congratsFree;
		}

		congratsImg = new Image(region);
		// Full width of 100, with height scaled by the region's aspect ratio.
		congratsImg.setSize(100,
				100 * (congratsImg.getHeight() / congratsImg.getWidth()));
		congratsImg.setPosition(0, 0);
		addActor(congratsImg);
	}

	@Override
	public void resetPositions() {
		congratsImg.setPosition(0, 0);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!progress.isFull()) {
			m.broadcast(new Event("fullVersion"));
		} else {
			m.broadcast(new Event("main_menu_fast"));
		}
		// Returning true marks every touch as handled, whatever the position or button.
		return true;
	}

}
