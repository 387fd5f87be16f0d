/*
 * Glasses sprite on GlassesHat, so it is hidden while the dot faces up; it overrides the base tilt
 * and offsets.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Glasses extends GlassesHat
{
    public Glasses() {}
    public Glasses(int unlock) { super(unlock); }
    public Glasses(int unlock, boolean premium) { super(unlock, premium); }
    public String getName() { return "Glasses"; }
    protected float rotation() { return 8; }
    /**
     * Gives y = dot Y + 5.3 before facing adjustments.
     */
    protected float yOffset() { return 0.3f; }
    protected float xOffset() { return 1.1f; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("glasses");
    }
}
