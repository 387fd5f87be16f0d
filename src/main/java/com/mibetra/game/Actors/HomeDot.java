/*
 * Shows a looping eight-frame animal sprite at a fixed spot, with fade-in and fade-out driven by
 * countdown timers. initFadeIn and initFadeOut load the timers, act counts them down to zero, and
 * draw turns them into batch alpha. After a fade-out, the actor stays hidden for EXTEND_TIME more
 * seconds, then shows at full opacity again.
 */
package com.mibetra.game.Actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class HomeDot extends Actor {
    public static final float SIZE = 17f;
    private static final float FADE_TIME = 0.25f;
    private static final float EXTEND_TIME = 1f;

    public static final float Y = 66f;

    Texture spriteSheet;
    TextureRegion currentFrame;
    private static final float FRAME_DURATION = 0.07f;
    private static final int FRAME_COLS = 8;
    private static final int FRAME_ROWS = 1;

    float fadeOutTime = 0f;
    float fadeInTime = 0f;
    /**
     * Set to cover the fade plus EXTEND_TIME, so it is still running when fadeOutTime reaches 0.
     */
    float extendOpacityTime = 0f;

    TextureRegion[] walkFrames;
    Animation<TextureRegion> currentAnimation;
    public float stateTime;


    public HomeDot(TextureRegion sprite){
        setHeight(SIZE);
        setWidth(SIZE);
        setPosition(41.5f, Y);


        TextureRegion[][] tmp = sprite.split(
                sprite.getRegionWidth() / FRAME_COLS,
                sprite.getRegionHeight() / FRAME_ROWS
        );

        walkFrames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
        int index = 0;
        for(int i = 0; i < FRAME_ROWS; i++){
            for( int j =0; j<FRAME_COLS; j++){
                walkFrames[index++] = tmp[i][j];
            }
        }

        currentAnimation = new Animation(FRAME_DURATION, walkFrames);

        stateTime = 0f;

    }

    public void initFadeIn(){
        // Clearing the extra hidden time lets the fade-in show; a running fadeOutTime still wins
        // in draw.
        fadeInTime = FADE_TIME;
        extendOpacityTime = 0;
    }
    public void initFadeOut(){
        fadeOutTime = FADE_TIME;
        // Example: 1.25 s in total, 0.25 s fading out and then 1 s fully hidden.
        extendOpacityTime = EXTEND_TIME + FADE_TIME;
    }

    @Override
    public void act(float delta) {
        if(fadeOutTime > 0){
            fadeOutTime = Math.max(fadeOutTime - delta, 0);
        }
        if(fadeInTime > 0){
            fadeInTime = Math.max(fadeInTime - delta, 0);
        }
        if(extendOpacityTime > 0){
            extendOpacityTime = Math.max(extendOpacityTime - delta, 0);
        }

        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float opacity = 1f;
        // Example: fadeInTime 0.1 gives 1 - 0.1 / 0.25 = 0.6.
        if (fadeOutTime > 0){
            opacity = fadeOutTime / FADE_TIME;
        } else if(fadeInTime > 0){
            opacity = 1 - fadeInTime / FADE_TIME;
        }
        // Opacity is forced to 0 only once no fade is running, which gives the hidden stretch
        // after a fade-out.
        if(opacity == 1 && extendOpacityTime > 0){
            opacity = 0;
        }

        // The animation clock uses the frame delta rather than act's delta, so it runs even if act
        // is not called.
        stateTime += Gdx.graphics.getDeltaTime();
        currentFrame = currentAnimation.getKeyFrame(stateTime, true);
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, opacity);
        batch.draw(currentFrame, getX(), getY(), getWidth(), getHeight());
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);

    }
}
