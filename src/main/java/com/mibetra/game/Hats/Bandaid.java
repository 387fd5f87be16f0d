/*
 * Bandage sprite with placement numbers that Hat.render reads; renderUp false hides it while the
 * dot faces up.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Bandaid extends Hat
{
    public Bandaid() {}
    public Bandaid(int unlock) { super(unlock); }
    public Bandaid(int unlock, boolean premium) { super(unlock, premium); }


    /**
     * Drawn 2.6 × 1.3 = 3.38 units square.
     */
    protected float hatSize() { return 2.6f; }
    protected float xOffset() { return 1; }
    protected float rotation() { return 20; }
    protected float yOffset() { return 0; }
    /**
     * Unlike xOffset, this is applied on every facing, after centering.
     */
    protected float xFixedOffset() { return 1.5f; }
    protected boolean renderUp() { return false; }
    public String getName() { return "Bandaid"; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("bandaid");
    }
}
