/*
 * Bow tie sprite placed low on the dot; renderUp false means Hat.render skips it when the dot
 * faces up.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BowTie extends Hat
{
    public BowTie() {}
    public BowTie(int unlock) { super(unlock); }
    public BowTie(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 2.5f; }
    protected float xOffset() { return 1.3f; }
    protected float rotation() { return 8; }
    /**
     * Gives y = dot Y + 4.5 before the facing adjustments in Hat.render.
     */
    protected float yOffset() { return -0.5f; }
    protected boolean renderUp() { return false; }
    public String getName() { return "Bowtie"; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("bowtie");
    }
}
