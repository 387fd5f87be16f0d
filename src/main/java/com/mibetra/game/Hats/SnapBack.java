/*
 * Snapback cap sprite with placement numbers for Hat.render, drawn on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SnapBack extends Hat
{
    public SnapBack() {}
    public SnapBack(int unlock) { super(unlock); }
    public SnapBack(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 7.5f; }
    /**
     * Gives y = dot Y + 7.4 before facing adjustments; facing down then adds 0.75 and subtracts
     * dot height / 8.
     */
    protected float yOffset() { return 2.4f; }
    protected float xOffset() { return 0; }
    protected float rotation() { return 5; }

    public String getName() { return "SnapBack"; }
    public TextureRegion texture()
    {
        return Assets.instance.hats.get("snapback");
    }
}
