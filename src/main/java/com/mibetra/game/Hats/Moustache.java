/*
 * Moustache sprite drawn over the dot's face through GlassesHat, so it is hidden while the dot
 * faces up.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Moustache extends GlassesHat
{
    public Moustache() {}
    public Moustache(int unlock) { super(unlock); }
    public Moustache(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 4.0f; }
    /**
     * Shifts 1.5 units right when facing right and left when facing left; no shift on other
     * facings.
     */
    protected float xOffset() { return 1.5f; }
    protected float rotation() { return 8; }
    protected float yOffset() { return 0; }
    protected boolean renderUp() { return false; }
    public String getName() { return "Moustache"; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("moustache");
    }
}
