/*
 * Viking helmet sprite with placement numbers for Hat.render, drawn on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class VikingHelmet extends Hat
{
    public VikingHelmet() {}
    public VikingHelmet(int unlock) { super(unlock); }
    public VikingHelmet(int unlock, boolean premium) { super(unlock, premium); }

    public String getName() { return "Viking Helmet"; }

    protected float yOffset() { return 3.7f; }
    /**
     * Drawn 7 × 1.3 = 9.1 units square.
     */
    protected float hatSize() { return 7.0f; }
    protected float rotation() { return 5; }
    /**
     * Tiny 0.1 shift toward the facing side; all other facings use no shift.
     */
    protected float xOffset() { return 0.1f; }



    public TextureRegion texture()
    {
        return Assets.instance.hats.get("viking");
    }
}
