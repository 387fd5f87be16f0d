/*
 * Shows tutorial hint images as fading overlays, driven by events from Messages. An "init_level"
 * event with value 1 schedules the "TAP" hint 0.3 seconds later, "toggle_path" fades the hints
 * out, and "level_end" hides them at once. Any hide clears the activated flag. After that,
 * showTutorial adds nothing, and nothing in this class sets the flag back to true. Each shown
 * image is kept in a list so that a later hide can fade it.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Listener;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Utils;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.LinkedList;

public class TutorialStage extends TransitionStage implements Listener{

    public static final float TAP_TUTORIAL = 0.3f;

    private final static float TIMER_FADE_TIME = 0.5f;

    private Label tutorialLabel;
    private LinkedList<Image> tutorials = null;

    /**
     * Starts true. hideTutorial sets it to false, which stops later showTutorial calls from adding
     * images.
     */
    private boolean activated = true;

    private Timer tutorialTimer;

    public TutorialStage(Viewport viewport, Messages messages){
        super(viewport);

        messages.addListener(this);

        tutorialTimer = new Timer();
        tutorials = new LinkedList<Image>();
    }

    public void showTutorial(String textureName, float x, float y, float width){
        if (activated) {
            Image tutorial = new Image();
            TextureRegion texture = Assets.instance.tutorials.get(textureName);
            tutorial.setDrawable(Utils.toDrawable(texture));
            tutorial.setPosition(x, y);
            // The height keeps the texture's aspect ratio. A 200x100 region at width 28 gives a
            // height of 14.
            tutorial.setSize(width, (texture.getRegionHeight() * width / texture.getRegionWidth()));
            addActor(tutorial);
            tutorials.add(tutorial);
            // The image starts fully transparent and fades in over 0.5 seconds.
            tutorial.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(TIMER_FADE_TIME)));
        }
    }


    public void hideTutorial(){
        hideTutorial(false);
    }

    public void hideTutorial(boolean force){
        float time;
        // A forced hide uses a zero-length fade, which hides the images at once.
        if (force) time = 0;
        else time = TIMER_FADE_TIME;

        for (Image tutorial : tutorials){
            if (tutorial != null) {
                tutorial.clearActions();
                // While any image is listed, this also cancels a scheduled show that has not yet
                // run.
                tutorialTimer.clear();
                tutorial.addAction(Actions.fadeOut(time));
            }
        }
        if (tutorialLabel != null) {
            tutorialLabel.clearActions();
            tutorialLabel.addAction(Actions.fadeOut(time));
        }

        activated = false;
    }

    @Override
    public void onNotify(Event event) {

        if (event.getName().equals("toggle_path")){
            hideTutorial();
        } else if (event.getName().equals("init_level")){
            if (event.getValue() == 1) {
                // The delayed show still checks activated when it runs, so a hide that comes
                // before it takes effect.
                tutorialTimer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        showTutorial("TAP", 42.5f, 15, 28);
                    }
                }, TAP_TUTORIAL);
            }
        } else if (event.getName().equals("level_end")){
            hideTutorial(true);
        }
    }

    @Override
    public void draw(){
        super.draw();
    }
}
