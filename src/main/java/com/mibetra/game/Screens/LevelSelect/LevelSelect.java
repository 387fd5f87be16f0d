/*
 * Level select screen that passes transitions, input, drawing and disposal straight to one
 * LevelSelectStage, drawn with a batch the screen owns; init must run before the stage is shown.
 */
package com.mibetra.game.Screens.LevelSelect;

import com.mibetra.game.Screens.LevelSelect.Stages.LevelSelectStage;
import com.mibetra.game.Screens.Screen;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The level select screen: one LevelSelectStage, which it hands transitions, input and drawing.
 */
public class LevelSelect extends Screen {

    /**
     * Made in the constructor and disposed after the stage that draws with it.
     */
    private SpriteBatch batch;
    private LevelSelectStage stage;

    public LevelSelect(Viewport viewport, OrthographicCamera camera, Messages messages, Progress progress) {
        batch = new SpriteBatch();
        stage = new LevelSelectStage(viewport, batch, messages, progress);
    }

    /**
     * Rebuilds the stage's arrows and page from the current progress.
     */
    public void init() {
        stage.init();
    }

    @Override
    public void transitionIn() {
        stage.transitionIn();
    }

    @Override
    public void transitionOut() {
        stage.transitionOut();
    }

    @Override
    public InputProcessor getInputHandler() {
        return stage;
    }

    @Override
    public void draw() {
        stage.act();
        stage.draw();
    }

    @Override
    public void dispose() {
        // The stage is disposed before the batch it draws with.
        stage.dispose();
        batch.dispose();
    }
}
