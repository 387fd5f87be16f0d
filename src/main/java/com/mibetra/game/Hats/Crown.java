/*
 * Crown sprite that overrides only size and height, keeping Hat's default rotation of 5 and no x
 * shift, and drawing on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Crown extends Hat
{
    public Crown() {}
    public Crown(int unlock) { super(unlock); }
    public Crown(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 6; }
    /**
     * Places the crown's base at dot Y + 8.8 before facing adjustments.
     */
    protected float yOffset() { return 3.8f; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("crown");
    }

    public String getName() { return "Crown"; }
}
