/*
 * Cowboy hat sprite for Hat.render; it keeps the default rotation of 5 and draws on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CowboyHat extends Hat
{
    public CowboyHat() {}
    public CowboyHat(int unlock) { super(unlock); }
    public CowboyHat(int unlock, boolean premium) { super(unlock, premium); }
    /**
     * Drawn 9 × 1.3 = 11.7 units square, centered by shifting x left by (11.7 − dot width) / 2.
     */
    protected float hatSize() { return 9.0f; }
    protected float xOffset() { return 0; }
    protected float yOffset() { return 2; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("cowboyhat");
    }

    public String getName() { return "Cowboy Hat"; }
}
