/*
 * Base for face accessories: it turns off drawing while the dot faces up and supplies placement
 * numbers that subclasses may override.
 */
package com.mibetra.game.Hats;

public class GlassesHat extends Hat
{
    public GlassesHat() { super(); }
    public GlassesHat(int unlock) { super(unlock); }
    public GlassesHat(int unlock, boolean premium) { super(unlock, premium); }
    protected boolean renderUp() { return false; }
    protected float hatSize() { return 6.2f; }
    protected float rotation() { return 0; }
    protected float xOffset() { return 0.9f; }
    protected float yOffset() { return 1f; }
}
