/*
 * Shows a confirmation screen for buying the full version: a picture scaled to the full width of
 * the stage, with OK and Cancel buttons beneath it. OK passes the shared Progress to the
 * ActionResolver's in-app billing call. Cancel broadcasts a button event and then a main menu
 * event through Messages.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.ActionResolver;
import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Resolver;
import com.mibetra.game.Services.Button;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ConfirmPurchaseStage extends TransitionStage {
	private static final float WIDTH = 50;
	private static final float IMG_Y = 0;
	private static final float BTN_Y = 20;

	private Image purchaseImage;
	private Table btnTable;
	private ActionResolver actionResolver;

	Preferences prefs;

	/**
	 * The Progress and Messages are captured by the button listeners and used only when a button
	 * is pressed, not during construction.
	 */
	public ConfirmPurchaseStage(Viewport viewport, final Messages msg,
			final Progress progress, ActionResolver ar) {
		super(viewport);

		actionResolver = ar;
		prefs = Gdx.app.getPreferences("SavedData");

		purchaseImage = new Image(Assets.instance.purchase);
		// The width is fixed at 100 and the height follows the texture's aspect ratio, so a
		// 200x300 region becomes 100x150.
		purchaseImage.setSize(100,
				100 * (purchaseImage.getHeight() / purchaseImage.getWidth()));
		purchaseImage.setPosition(0, IMG_Y);

		addActor(purchaseImage);

		btnTable = new Table();
		btnTable.setWidth(WIDTH);

		TextButton okBtn = Button.instance.rectMedButton(Resolver.instance
				.getString("unlock_ok"));

		okBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				startPurchase(progress);
			}
		});

		// The table cell width and height set further down are what the table uses when it lays
		// out the buttons.
		okBtn.setSize(WIDTH / 2, 9.625f);

		TextButton cancelBtn = Button.instance.rectMedButton(Resolver.instance
				.getString("unlock_cancel"));
		cancelBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				msg.broadcast(new Event("button"));
				msg.broadcast(new Event("main_menu"));
			}
		});
		cancelBtn.setSize(WIDTH / 2, 9.625f);

		// Both cells are half of WIDTH, so the two buttons fill the 50-unit table side by side.
		btnTable.add(okBtn).width(WIDTH / 2).height(13.249999f);
		btnTable.add(cancelBtn).width(WIDTH / 2).height(13.249999f);

		this.addActor(btnTable);

		// An x of 25 centres the 50-wide table in a 100-wide area.
		btnTable.setPosition(25, BTN_Y);
	}

	/**
	 * Billing is handed to the ActionResolver along with the Progress; this stage does not change
	 * after the call.
	 */
	private void startPurchase(Progress p) {
		actionResolver.inAppBilling(p);
	}

	@Override
	public void resetPositions() {
		purchaseImage.setPosition(0, IMG_Y);
		btnTable.setPosition(25, BTN_Y);
	}

}
