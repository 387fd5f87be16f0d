package com.mibetra.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Random;

/**
 * Stores a set of static utility functions useful for general-purposes
 */
public class Utils {

    public static Drawable toDrawable(TextureRegion region) {
        return new TextureRegionDrawable(region);
    }

    /**
     * Maps time/duration through function onto startval..targetval. For example, time 0.5,
     * duration 1, linear, 10 to 20 gives 15. A duration of 0 yields Infinity or NaN.
     */
    public static float getInterpolationValue(float time, float duration, float startval,
                                               float targetval, Interpolation function) {
        float diff = targetval - startval;
        return startval + (diff * function.apply(time / duration));
    }

    public static Vector2 getInterpolationPosition(float time, float duration, Vector2 startPos, Vector2 targetPos) {
        return getInterpolationPosition(time, duration, startPos, targetPos, Interpolation.linear);
    }

    /**
     * Returns a new Vector2. startPos and targetPos are only read, never changed.
     */
    public static Vector2 getInterpolationPosition(float time, float duration, Vector2 startPos, Vector2 targetPos,
                                                   Interpolation fn) {
        Vector2 diff = new Vector2();
        diff.set(targetPos);
        diff.sub(startPos);
        diff.scl(fn.apply(time / duration));
        diff.add(startPos);
        return diff;
    }

    /**
     * Both bounds are inclusive: randInt(1, 3) returns 1, 2 or 3. If max < min, the bound is zero
     * or less and nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

}
