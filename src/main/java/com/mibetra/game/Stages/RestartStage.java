/*
 * Shows one fixed, centered message asking the user to restart the app for changes to take effect.
 * Nothing on this stage is interactive; only the inherited transitions apply to it.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Messages;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

public class RestartStage extends TransitionStage{
    private Messages m;

    public RestartStage(Viewport viewport, Messages messages){
        super(viewport);
        Label restartLabel = Font.createLabel("Please restart the app for\nchanges to take effect!");
        restartLabel.setSize(100, 20);
        restartLabel.setFontScale(0.03f);
        restartLabel.setPosition(0, 45);
        restartLabel.setAlignment(Align.center);
        addActor(restartLabel);
    }
}
