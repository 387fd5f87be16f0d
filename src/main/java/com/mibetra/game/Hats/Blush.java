/*
 * Blush sprite built on GlassesHat, so it inherits renderUp false and is not drawn while the dot
 * faces up.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Blush extends GlassesHat
{
    public Blush() {}
    public Blush(int unlock) { super(unlock); }
    public Blush(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 4.5f; }
    protected float xOffset() { return 1.3f; }
    /**
     * Negative, so it sits below the base height of dot Y plus 5.
     */
    protected float yOffset() { return -0.25f; }
    protected float rotation() { return 10; }
    public TextureRegion texture() { return Assets.instance.hats.get("blush"); }
    public String getName() { return "Blush"; }
}
