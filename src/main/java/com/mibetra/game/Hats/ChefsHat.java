/*
 * Chef's hat sprite whose size and offsets Hat.render reads; it keeps the default rotation of 5
 * and is drawn on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ChefsHat extends Hat
{
    public ChefsHat() {}
    public ChefsHat(int unlock) { super(unlock); }
    public ChefsHat(int unlock, boolean premium) { super(unlock, premium); }
    /**
     * Drawn 8 × 1.3 = 10.4 units square.
     */
    protected float hatSize() { return 8; }
    protected float yOffset() { return 3.5f; }
    protected float xOffset() { return 0; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("chefshat");
    }

    public String getName() { return "Chefs Hat"; }
}
