/*
 * Top hat sprite; its constructors leave premium at false, so only the perfect-game count gates
 * its unlock.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TopHat extends Hat
{
    public TopHat() {}
    public TopHat(int unlock) { super(unlock); }

    public String getName() { return "Top Hat"; }

    protected float hatSize() { return 7.0f; }
    protected float yOffset() { return 3.9f; }
    /**
     * Small 0.35 nudge toward the facing side, applied only when the dot faces left or right.
     */
    protected float xOffset() { return 0.35f; }
    protected float rotation() { return 3; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("tophat");
    }
}
