/*
 * Asks the player to confirm wiping all saved game data, showing a centred bold label above OK and
 * Cancel buttons. OK clears the "SavedData" preferences, broadcasts a button event and returns to
 * the main menu. Cancel broadcasts a button event and goes back to options. Outside debug builds,
 * a full-version unlock that was set before the wipe is set again afterwards.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Config;
import com.mibetra.game.Resolver;
import com.mibetra.game.Services.Button;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ConfirmResetStage extends TransitionStage {
	private static final float WIDTH = 50;

	private Label confirmLabel;
	private Table btnTable;

	Preferences prefs;

	public ConfirmResetStage(Viewport viewport, final Messages msg,
			final Progress progress) {
		super(viewport);

		// These are the same "SavedData" preferences that resetGameData clears.
		prefs = Gdx.app.getPreferences("SavedData");

		Label.LabelStyle style = new Label.LabelStyle();
		style.font = Font.instance.fontMediumBold;

		confirmLabel = new Label(
				Resolver.instance.getString("reset_all_game_data"), style);
		this.addActor(confirmLabel);
		// A width of 100 with centre alignment centres the text across the stage width.
		confirmLabel.setWidth(100);
		confirmLabel.setAlignment(Align.center);
		confirmLabel.setPosition(0, 55);

		btnTable = new Table();
		btnTable.setWidth(WIDTH);

		TextButton okBtn = Button.instance.rectMedButton(Resolver.instance
				.getString("unlock_ok"));
		okBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The reset runs before the events are broadcast, so the main menu is reached with
				// the data already cleared.
				resetGameData(progress);
				msg.broadcast(new Event("button"));
				msg.broadcast(new Event("main_menu"));
			}
		});
		okBtn.setSize(WIDTH / 2, 9.625f);

		TextButton cancelBtn = Button.instance.rectMedButton(Resolver.instance
				.getString("unlock_cancel"));
		cancelBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				msg.broadcast(new Event("button"));
				msg.broadcast(new Event("options"));
			}
		});
		cancelBtn.setSize(WIDTH / 2, 9.625f);

		btnTable.add(okBtn).width(WIDTH / 2).height(13.249999f);
		btnTable.add(cancelBtn).width(WIDTH / 2).height(13.249999f);

		this.addActor(btnTable);

		// Sits at y 30, below the label at y 55, and is centred horizontally by the x of 25 for a
		// 50-wide table.
		btnTable.setPosition(25, 30);
	}

	private void resetGameData(Progress p) {
		// The full-version flag is read before the clear, so the value held before the wipe can be
		// restored.
		Boolean isFull = p.isFull();

		// Flushing straight after the clear writes the empty state to storage, even in debug
		// builds, where nothing is restored.
		prefs.clear();
		prefs.flush();

		// Outside debug builds the full-version unlock survives a reset
		if (!Config.DEBUG) {
			if (isFull) {
				p.setFull(true);
			}
			// This flush runs even when the game was not full, which writes the state a second
			// time.
			prefs.flush();
		}
	}

	@Override
	public void resetPositions() {
		confirmLabel.setPosition(0, 55);
		btnTable.setPosition(25, 30);
	}

}
