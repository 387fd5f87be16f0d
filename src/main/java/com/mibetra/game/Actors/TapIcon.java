/*
 * Draws a tap-hint icon that fades in, bobs up and down, and can fade out and remove itself. act
 * advances the timers and draw turns them into alpha and a vertical offset. Calling fadeOut starts
 * a fade of TAP_ANIM seconds, after which the actor leaves its parent.
 */
package com.mibetra.game.Actors;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TapIcon extends Actor {

    public static final float TAP_WIDTH = 8f;
    public static final float TAP_ANIM = 0.5f;
    private static final float WAVE_TIME = 1f;

    private TextureRegion tap;
    private float waveTime = 0f;
    float yOffset = 0f;
    private float fadeTime = 0f;
    private float fadeOutTime = 0f;
    private boolean fadeOut = false;

    public TapIcon(float x, float y, boolean fullsize){
        tap = Assets.instance.tap;

        if(fullsize){
            setWidth(TAP_WIDTH);
            setHeight(TAP_WIDTH * tap.getRegionHeight() / tap.getRegionWidth());
            // The full-size icon is centred a little left of x and hangs below y; the small one is
            // two thirds the size and tilted 35 degrees.
            setPosition(x - getWidth() / 2.7f, y - getHeight() - 0.5f);
        } else{
            setWidth(TAP_WIDTH * 2 / 3f);
            setHeight(TAP_WIDTH * 2 / 3f * tap.getRegionHeight() / tap.getRegionWidth());
            setRotation(35);
            setPosition(x, y - getHeight());
        }
    }

    public void fadeOut() {
        this.fadeOut = true;
    }

    @Override
    public void act(float delta) {
        // Clamping at TAP_ANIM holds the fade-in at its end value.
        fadeTime = Math.min(TAP_ANIM, fadeTime + delta);
        waveTime += delta;
        if(waveTime > WAVE_TIME){
            waveTime = 0;
        }

        // The cosine of the wave phase bobs the icon by up to 0.5 units each way, once per
        // WAVE_TIME second.
        yOffset = (float) Math.cos(waveTime / WAVE_TIME * 3.14f * 2) * 0.5f;

        if(fadeOut){
            fadeOutTime = Math.min(TAP_ANIM, fadeOutTime + delta);
        }

        // The clamp above makes fadeOutTime equal TAP_ANIM exactly, so this equality test is
        // reached.
        if(fadeOutTime == TAP_ANIM){
            remove();
        }

        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);

        // The fade-in is checked first, so a fadeOut requested during it shows only after the
        // fade-in ends.
        if(fadeTime < TAP_ANIM){
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, fadeTime / TAP_ANIM);
        } else if(fadeOutTime > 0 && fadeOutTime < TAP_ANIM){
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1 - (fadeOutTime / TAP_ANIM));
        }

        // Rotation is about the icon's centre, and yOffset moves only the drawn image, not the
        // actor.
        batch.draw(tap, getX(), yOffset + getY(), getWidth() / 2, getHeight() / 2, getWidth(), getHeight(), 1, 1, getRotation());
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);

    }


}
