/*
 * Spawns short-lived scene2d effects: tap icons, particle bursts, ripples, a held ripple, a food
 * pop and floating text. Each effect is an actor driven by an action sequence, and every effect
 * except tap icons and the held ripple ends with removeActor. Effects start from direct calls or
 * from events received through the Messages listener registered in the constructor. A screen shake
 * is held in the two static offsets: effectShakeScreen schedules timer tasks that set the offsets
 * and finally zero them. While they are nonzero, draw() shifts every top-level actor by them for
 * one frame and then restores each position, and addScreenShake and revertScreenShake do the same
 * for a single actor drawn elsewhere.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Actors.TapIcon;
import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Listener;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Utils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.LinkedList;

public class EffectStage extends TransitionStage implements Listener {

    /**
     * Shared by all instances and by static callers. Both stay zero except while a shake is
     * running, and zero means no shift is applied anywhere.
     */
    public static float LEVEL_CAMERA_OFFSET_X = 0, LEVEL_CAMERA_OFFSET_Y = 0;
    private static final float TAP_FADEOUT = .5f;
    private static final float RIPPLE_DURATION = .8f;
    private static final float RIPPLE_DELAY = .1f;
    private static final float RIPPLE_SCALE = 2f;
    private static final float RIPPLE_RADIUS = 14;
    private static final float RIPPLE_OPACITY = .5f;
    /**
     * With a value of 1 the ripple loops run once, so the per-circle delay i * RIPPLE_DELAY is
     * zero.
     */
    private static final float RIPPLE_NUM = 1;
    private static final float SCREEN_SHAKE_INTENSITY = .4f;
    private static final float SCREEN_SHAKE_NUM = 5;
    private static final float SCREEN_SHAKE_DELAY = .03f;

    private static final float PARTICLE_NUM = 7;
    private static final float PARTICLE_MAX_DISTANCE = 14;
    private static final float PARTICLE_MAX_RADIUS = 6.5f;
    private static final float PARTICLE_TIME = 1.25f;

    private static final float PARTICLE_DIRT_NUM = 7;
    private static final float PARTICLE_DIRT_MAX_DISTANCE = 6;
    private static final float PARTICLE_DIRT_MAX_RADIUS = 5;
    private static final float PARTICLE_DIRT_TIME = 1f;

    private static final float SHORT_TEXT_OFFSET = 5f;
    private static final float SHORT_TEXT_TIME = 1.5f;
    /**
     * Holds one actor's position between addScreenShake and revertScreenShake. Those calls must
     * therefore be paired for one actor before another actor is shifted.
     */
    private static Vector2 previousPosition;

    /**
     * Tap icons added since the last clearTapIcons call.
     */
    private LinkedList<Actor> taps = new LinkedList<Actor>();
    private Image rippleCircleHold;
    private Messages messages;

    public EffectStage(Viewport viewport, Messages messages) {
        super(viewport);
        this.messages = messages;
        messages.addListener(this);
    }

    public void addTapIcon(float x, float y) {
        addTapIcon(x, y, false);
    }

    public void addTapIcon(float x, float y, boolean fullSize) {
        // A full-size icon is added only when no icons are pending, while normal icons are always
        // added. The icon is placed 1.25 units above y.
        if (fullSize && taps.size() > 0) return;
        TapIcon tap = new TapIcon(x, 1.25f + y, fullSize);
        addActor(tap);
        taps.add(tap);
    }

    public void clearTapIcons() {
        for (Actor tap : taps) ((TapIcon) tap).fadeOut();
        // Replacing the list lets a later full-size icon pass the empty check above.
        taps = new LinkedList<Actor>();
    }

    public static void effectShakeScreen() {
        // The loop runs i = 0..5 and schedules six tasks 0.03 s apart, from 0 to 0.15 s. The first
        // five set new random offsets, and the last, with f equal to 5, puts both offsets back to
        // zero to end the shake.
        for (int i = 0; i <= SCREEN_SHAKE_NUM; i++) {
            //this must be different else you'll get the final old v for all calls
            final int f = i;
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    if (f >= SCREEN_SHAKE_NUM) {
                        LEVEL_CAMERA_OFFSET_X = 0;
                        LEVEL_CAMERA_OFFSET_Y = 0;
                        return;
                    }
                    float randX = MathUtils.random(0f, SCREEN_SHAKE_INTENSITY);
                    float randY = MathUtils.random(0f, SCREEN_SHAKE_INTENSITY);
                    // The int overload returns 0 or 1, so the > .5 test is true only for 1 and
                    // flips the sign half the time. Each offset therefore lands in [-0.4, 0.4].
                    if (MathUtils.random(0, 1) > .5f) randX *= -1;
                    if (MathUtils.random(0, 1) > .5f) randY *= -1;

                    LEVEL_CAMERA_OFFSET_X = randX;
                    LEVEL_CAMERA_OFFSET_Y = randY;
                }
            }, i * SCREEN_SHAKE_DELAY);
        }
    }

    public static void addScreenShake(Actor actor) {
        // Does nothing while no shake is active, which leaves previousPosition untouched.
        if (LEVEL_CAMERA_OFFSET_X != 0 || LEVEL_CAMERA_OFFSET_Y != 0) {
            previousPosition = new Vector2(actor.getX(), actor.getY());
            actor.setPosition(actor.getX() + LEVEL_CAMERA_OFFSET_X, actor.getY() + LEVEL_CAMERA_OFFSET_Y);
        }
    }

    public static void revertScreenShake(Actor actor) {
        // Puts the actor back at the position saved by the matching addScreenShake call.
        if (LEVEL_CAMERA_OFFSET_X != 0 || LEVEL_CAMERA_OFFSET_Y != 0)
            actor.setPosition(previousPosition.x, previousPosition.y);
    }

    public void effectParticle(float x, float y) {
        for (int i = 0; i < PARTICLE_NUM; i++) {
            // Sizes range from about 2.17 (6.5 / 3) up to 6.5 units.
            float particleSize = MathUtils.random(PARTICLE_MAX_RADIUS / 3f, PARTICLE_MAX_RADIUS);
            // Subtracting half the size centres the particle on (x, y), after Config.PATH_OFFSET
            // is added to both axes.
            float px = x - particleSize / 2 + Config.PATH_OFFSET;
            float py = y - particleSize / 2 + Config.PATH_OFFSET;
            // The end point is up to 14 units away on each axis, chosen independently per axis.
            float fx = px + MathUtils.random(-PARTICLE_MAX_DISTANCE, PARTICLE_MAX_DISTANCE);
            float fy = py + MathUtils.random(-PARTICLE_MAX_DISTANCE, PARTICLE_MAX_DISTANCE);

            Image particle = new Image();
            particle.setDrawable(Utils.toDrawable(Assets.instance.particle));
            particle.setSize(particleSize, particleSize);
            particle.setScale(1, 1);
            particle.setOrigin(particleSize / 2, particleSize / 2);
            particle.setPosition(px, py);
            // Movement and fade run together over 1.25 s, and exp5Out makes the burst fast at
            // first. The particle then removes itself from the stage.
            particle.addAction(Actions.sequence(Actions.parallel(
                    Actions.moveTo(fx, fy, PARTICLE_TIME, Interpolation.exp5Out),
                    Actions.fadeOut(PARTICLE_TIME)
            ), Actions.removeActor()));

            addActor(particle);
        }
    }

    /**
     * dirtIndex selects the texture from Assets.instance.particleDirt and must be a valid index of
     * that array.
     */
    public void effectParticleDirt(float x, float y, int dirtIndex) {
        for (int i = 0; i < PARTICLE_DIRT_NUM; i++) {
            float particleSize = MathUtils.random(PARTICLE_DIRT_MAX_RADIUS / 3f, PARTICLE_DIRT_MAX_RADIUS);
            float px = x - particleSize / 2 + Config.PATH_OFFSET;
            float py = y - particleSize / 2 + Config.PATH_OFFSET;
            float fx = px + MathUtils.random(-PARTICLE_DIRT_MAX_DISTANCE, PARTICLE_DIRT_MAX_DISTANCE);
            float fy = py + MathUtils.random(-PARTICLE_DIRT_MAX_DISTANCE, PARTICLE_DIRT_MAX_DISTANCE);

            // Integer rotation in degrees, from 0 to 359 inclusive, applied about the centred
            // origin.
            float random = MathUtils.random(0, 359);

            // Moves each piece's start a third of the way to its target. For example, px 10 and fx
            // 16 give a start of 12, so dirt travels a shorter path than the plain particles.
            px = px + ((fx - px) / 3f);
            py = py + ((fy - py) / 3f);

            Image particle = new Image();
            particle.setDrawable(Utils.toDrawable(Assets.instance.particleDirt[dirtIndex]));
            particle.setSize(particleSize, particleSize);
            particle.setScale(1, 1);
            particle.setOrigin(particleSize / 2, particleSize / 2);
            particle.setPosition(px, py);
            particle.setRotation(random);
            particle.addAction(Actions.sequence(Actions.parallel(
                    Actions.moveTo(fx, fy, PARTICLE_DIRT_TIME, Interpolation.exp5Out),
                    Actions.fadeOut(PARTICLE_DIRT_TIME)
            ), Actions.removeActor()));

            addActor(particle);
        }
    }

    public void shortText(float x, float y, String text) {
        // A white label scaled to .08 of the font size. Over 1.5 s it rises 5 units and fades,
        // then removes itself.
        Label.LabelStyle labelStyle = new Label.LabelStyle(Font.instance.fontMediumBold, new Color(1, 1, 1, 1));
        Label label = new Label(text, labelStyle);
        label.setFontScale(.08f);
        label.setPosition(x, y);
        label.addAction(Actions.sequence(Actions.parallel(
                Actions.moveTo(x, y + SHORT_TEXT_OFFSET, SHORT_TEXT_TIME, Interpolation.sineOut),
                Actions.fadeOut(SHORT_TEXT_TIME)
        ), Actions.removeActor()));
        addActor(label);
    }

    public void effectRipple(float x, float y) {
        effectRipple(x, y, new Color(1, 1, 1, 1));
    }

    public void effectRipple(float x, float y, Color color) {
        effectRipple(x, y, color, RIPPLE_RADIUS);
    }

    /**
     * This overload sets the alpha of the passed Color itself to 0.5 before applying it, so a
     * Color the caller shares is changed too.
     */
    public void effectRipple(float x, float y, Color color, float radius) {
        for (int i = 0; i < RIPPLE_NUM; i++) {
            Image rippleCircle = new Image();
            rippleCircle.setDrawable(Utils.toDrawable(Assets.instance.tapCircle));
            rippleCircle.setSize(radius, radius);
            rippleCircle.setScale(1, 1);
            rippleCircle.setOrigin(radius / 2, radius / 2);
            rippleCircle.setPosition(x - radius / 2 + Config.PATH_OFFSET, y - radius / 2 + Config.PATH_OFFSET);
            color.a = RIPPLE_OPACITY;
            rippleCircle.setColor(color);
            // scaleBy adds to the starting scale of 1, so the circle ends at scale 3 around its
            // centre. A radius of 14 therefore grows to 42 units across while it fades.
            rippleCircle.addAction(Actions.sequence(
                            Actions.delay(i * RIPPLE_DELAY),
                            Actions.parallel(
                                    Actions.scaleBy(RIPPLE_SCALE, RIPPLE_SCALE, RIPPLE_DURATION, Interpolation.exp5Out),
                                    Actions.fadeOut(RIPPLE_DURATION, Interpolation.exp5Out)
                            ), Actions.removeActor()
                    )
            );

            addActor(rippleCircle);
        }
    }

    /**
     * The image starts 7 units wide, and scaleBy 3 takes it to scale 4, about 28 units. It fades
     * over 0.8 s and is then removed.
     */
    public void effectFood(float x, float y, TextureRegion image) {
        float radius = 7f;
        float scale = RIPPLE_SCALE * 1.5f;
        Image foodCircle = new Image();
        foodCircle.setDrawable(Utils.toDrawable(image));
        foodCircle.setSize(radius, radius);
        foodCircle.setScale(1, 1);
        foodCircle.setOrigin(radius / 2, radius / 2);
        foodCircle.setPosition(x - radius / 2 + Config.PATH_OFFSET, y - radius / 2 + Config.PATH_OFFSET);
        foodCircle.addAction(Actions.sequence(Actions.parallel(
                Actions.scaleBy(scale, scale, RIPPLE_DURATION, Interpolation.exp5Out),
                Actions.fadeOut(RIPPLE_DURATION, Interpolation.exp5Out)
        ), Actions.removeActor()));

        addActor(foodCircle);
    }

    public void effectRippleHold(float x, float y) {
        effectRippleHold(x, y, new Color(1, 1, 1, 1));
    }

    public void effectRippleHold(float x, float y, Color color) {
        float radius = 7f;

        for (int i = 0; i < RIPPLE_NUM; i++) {
            // Only one hold circle exists at a time. Any previous circle has its actions stopped
            // and is taken off the stage before a new one is made.
            if (rippleCircleHold != null) {
                rippleCircleHold.clearActions();
                rippleCircleHold.remove();
            }
            rippleCircleHold = new Image();
            rippleCircleHold.setDrawable(Utils.toDrawable(Assets.instance.tapCircle));
            rippleCircleHold.setSize(radius, radius);
            rippleCircleHold.setScale(1, 1);
            rippleCircleHold.setOrigin(radius / 2, radius / 2);
            rippleCircleHold.setPosition(x - radius / 2 + Config.PATH_OFFSET, y - radius / 2 + Config.PATH_OFFSET);
            // Starts fully transparent in the requested hue.
            rippleCircleHold.setColor(new Color(color.r, color.g, color.b, 0));
            // This line alters the caller's Color. Actions.color with no duration applies this .35
            // alpha at once, while the scale grows to 3 over 0.8 s.
            color.a = .35f;
            // There is no removeActor here, so the circle stays until an effect_clear_ripple_hold
            // event or the next hold call removes it.
            rippleCircleHold.addAction(Actions.sequence(
                            Actions.delay(i * RIPPLE_DELAY),
                            Actions.parallel(
                                    Actions.color(color),
                                    Actions.scaleBy(RIPPLE_SCALE, RIPPLE_SCALE, RIPPLE_DURATION, Interpolation.exp5Out)
                            )
                    )
            );

            addActor(rippleCircleHold);
        }
    }

    @Override
    public void onNotify(Event event) {
        // Event names are matched exactly, and other names are ignored. The hold and particle
        // events take their position from the event's vector.
        if (event.getName().equals("effect_ripple_hold")) {
            effectRippleHold(event.getVector().x, event.getVector().y);
        }
        if (event.getName().equals("effect_particle")) {
            effectParticle(event.getVector().x, event.getVector().y);
        }
        if (event.getName().equals("effect_clear_ripple_hold")) {
            if (rippleCircleHold != null) {
                rippleCircleHold.clearActions();
                // Clearing stops the growth and shrinks the circle back to scale 1 while fading it
                // over 0.8 s, then removes it.
                rippleCircleHold.addAction(
                        Actions.sequence(
                                Actions.parallel(
                                        Actions.scaleTo(1, 1, RIPPLE_DURATION, Interpolation.exp5Out),
                                        Actions.fadeOut(RIPPLE_DURATION)
                                ), Actions.removeActor()
                        )
                );
            }
        }
    }

    @Override
    public void draw() {
        // The offsets are applied only for drawing. Every top-level actor is moved, the stage is
        // drawn, and all are put back, so actions and later logic see unshifted positions.
        if (LEVEL_CAMERA_OFFSET_X != 0 || LEVEL_CAMERA_OFFSET_Y != 0) {
            Vector2[] originalPositions = new Vector2[getActors().size];
            Array<Actor> actors = getActors();

            for (int i = 0; i < actors.size; i++) {
                originalPositions[i] = new Vector2(actors.get(i).getX(), actors.get(i).getY());
                actors.get(i).setPosition(originalPositions[i].x + LEVEL_CAMERA_OFFSET_X, originalPositions[i].y + LEVEL_CAMERA_OFFSET_Y);
            }

            super.draw();

            for (int i = 0; i < actors.size; i++) {
                actors.get(i).setPosition(originalPositions[i].x, originalPositions[i].y);
            }
        } else {
            super.draw();
        }
    }
}
