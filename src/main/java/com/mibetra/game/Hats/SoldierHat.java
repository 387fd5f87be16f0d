/*
 * Soldier hat sprite with placement numbers for Hat.render, drawn on every facing.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SoldierHat extends Hat
{
    public SoldierHat() {}
    public SoldierHat(int unlock) { super(unlock); }
    public SoldierHat(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 6.2f; }
    /**
     * Highest offset among these hats, giving y = dot Y + 9.9 before facing adjustments.
     */
    protected float yOffset() { return 4.9f; }
    protected float xOffset() { return 0; }
    protected float rotation() { return 4; }
    public TextureRegion texture() { return Assets.instance.hats.get("soldierhat"); }
    public String getName() { return "Soldier Hat"; }
}
