/*
 * Fedora sprite with placement numbers that Hat.render reads; it is drawn on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Fedora extends Hat
{
    public Fedora() {}
    public Fedora(int unlock) { super(unlock); }
    public Fedora(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 6.6f; }
    protected float yOffset() { return 2.8f; }
    protected float xOffset() { return 0; }
    /**
     * Tilts 7 degrees when the dot faces right and −7 when it faces left; other facings draw it
     * upright.
     */
    protected float rotation() { return 7; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("fedora");
    }

    public String getName() { return "Fedora"; }
}
