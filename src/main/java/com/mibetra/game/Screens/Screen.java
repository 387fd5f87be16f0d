package com.mibetra.game.Screens;

import com.badlogic.gdx.InputProcessor;

/**
 * A view made of several stages that PolyPath shows in place of a single stage.
 */
public abstract class Screen {

    public abstract void transitionIn();

    public abstract void transitionOut();

    public abstract InputProcessor getInputHandler();

    public abstract void draw();

    public void pause() {
    }

    public void resume() {
    }

    public abstract void dispose();
}
