/*
 * Tie sprite drawn through GlassesHat, so it is hidden while the dot faces up.
 */
package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Tie extends GlassesHat
{
    public Tie() {}
    public Tie(int unlock) { super(unlock); }
    public Tie(int unlock, boolean premium) { super(unlock, premium); }
    protected float hatSize() { return 3.0f; }
    protected float xOffset() { return 1.3f; }
    protected float rotation() { return 4; }
    /**
     * Puts the tie below the face: y = dot Y + 3 before facing adjustments.
     */
    protected float yOffset() { return -2; }
    protected boolean renderUp() { return false; }
    public String getName() { return "Tie"; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("tie");
    }
}
