/*
 * Adds slide-and-fade enter and exit animations to a scene2d Stage. One static flag, shared by
 * every TransitionStage, lets transitionIn run only once until some stage calls transitionOut.
 * transitionIn first calls resetPositions so that each actor's current Y is its resting position.
 * Each actor then starts offsetY below that position and rises back while fading in. transitionOut
 * moves actors up and fades them out.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Config;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;

public class TransitionStage extends Stage {

    private static float MOVE_OFFSET = 40;
    /**
     * This flag is static, so a transitionIn on any stage blocks a transitionIn on every other
     * stage until a transitionOut clears it.
     */
    public static boolean transitioning = false;

    public TransitionStage(Viewport viewport){
        super(viewport);
    }

    public TransitionStage(Viewport viewport, Batch batch){
        super(viewport, batch);
    }

    /**
     * Does nothing by default. Subclasses put actors back at their layout positions here, because
     * the animations treat the current Y as home.
     */
    public void resetPositions(){
    }

    public void transitionIn(){
        transitionIn(MOVE_OFFSET);
    }

    public void transitionIn(float offsetY){
        transitionIn(offsetY, Config.TRANSITION_TIME*0.9f);
    }

    public void transitionIn(float offsetY, float time){
        if (!transitioning) {
            transitioning = true;
            // This must run before the loop, because transitionInAction captures each actor's Y at
            // the moment it is called.
            resetPositions();
            for (Actor actor : getActors())
                transitionIn(actor, offsetY, time);
        }
    }

    public static Action transitionInAction(Actor actor, float offsetY, float time){
        // Example: an actor at Y 80 with an offset of 40 is made invisible at once, jumps to 40,
        // then swings back up to 80 while fading in. swingOut overshoots slightly before it
        // settles.
        float originalY = actor.getY();
        return Actions
            .sequence(
                Actions.fadeOut(0),
                Actions.moveTo(actor.getX(), originalY-offsetY, 0),
                Actions.parallel(
                    Actions.moveTo(actor.getX(), originalY, time, Interpolation.swingOut),
                    Actions.fadeIn(time)
                )
            )
        ;
    }

    public static void transitionIn(Actor actor, float offsetY, float time){
        if (actor != null) {
            // Clearing actions first keeps a half-finished exit or entry from running alongside
            // the new one.
            actor.clearActions();
            actor.addAction(transitionInAction(actor, offsetY, time));
        }
    }

    public void transitionOut(){
        transitioning = false;
        for(Actor actor : getActors()){
            transitionOut(actor);
        }
    }

    public static Action transitionOutAction(Actor actor){
        float originalY = actor.getY();
        // Both directions use 0.9 of Config.TRANSITION_TIME, and MOVE_OFFSET is fixed at 40 units.
        float transitionTime = Config.TRANSITION_TIME*0.9f;
        return Actions
                .sequence(
                    Actions.parallel(
                            Actions.moveTo(
                                    actor.getX(),
                                    actor.getY() + TransitionStage.MOVE_OFFSET,
                                    transitionTime, Interpolation.pow2In

                            ),
                            Actions.fadeOut(transitionTime)
                        ),
                    Actions.moveTo(
                            actor.getX(),
                            originalY,
                            0
                    )
                )
        ;
    }

    public static void transitionOut(Actor actor){
        if (actor != null){
            actor.clearActions();
            actor.addAction(transitionOutAction(actor));
        }
    }
}
