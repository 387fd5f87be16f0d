package com.mibetra.game.Hats;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A tall hat: drawn at 8 × 1.3 = 10.4 and set a little higher than the others.
 */
public class WizardHat extends Hat
{
    public WizardHat() {}
    public WizardHat(int unlock) { super(unlock); }
    public WizardHat(int unlock, boolean premium) { super(unlock, premium); }

    public String getName() { return "Wizard Hat"; }

    protected float hatSize() { return 8.0f; }
    protected float yOffset() { return 4.6f; }
    protected float xOffset() { return 0.3f; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("wizardhat");
    }
}
