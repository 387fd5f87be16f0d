/*
 * Nightcap sprite with placement numbers for Hat.render; it keeps the default rotation of 5 and
 * draws on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class NightCap extends Hat
{
    public NightCap() {}
    public NightCap(int unlock) { super(unlock); }
    public NightCap(int unlock, boolean premium) { super(unlock, premium); }
    /**
     * Drawn 7.5 × 1.3 = 9.75 units square.
     */
    protected float hatSize() { return 7.5f; }
    protected float yOffset() { return 2.1f; }
    protected float xOffset() { return 0; }


    public String getName() { return "Nightcap"; }
    public TextureRegion texture() { return Assets.instance.hats.get("nightcap"); }
}
