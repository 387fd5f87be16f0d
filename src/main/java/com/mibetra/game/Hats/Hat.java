package com.mibetra.game.Hats;

import com.mibetra.game.Actors.Dot;
import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Drawn on top of a Dot. Subclasses override the size, offset, rotation and texture hooks that
 * render reads.
 */
public abstract class Hat extends Actor
{
    /**
     * render dereferences this, so attachDot must be called before the first render.
     */
    private Dot dot; //reference to the dot that holds the hat

    public String getName() { return "Untitled Hat"; }

    protected float hatSize() { return 4; } //before the multiplier is applied
    protected float rotation() { return 5; }
    protected float xOffset() { return 0; } //negative to left, positive to right
    protected float xFixedOffset() { return 0; } //offset that happens no matter how the hat is flipped
    protected float yOffset() { return 4.4f; } //positive to up, negative to down
    protected float yDownMultiplier() { return 1f; } //the extra multiplier for positioning specifically when facing down

    private static final float HAT_JUMP = 6f;
    /**
     * Applied to every hatSize; the default 4 is drawn at 5.2.
     */
    private static final float HAT_SIZE_MULTIPLIER = 1.3f; //~~Fudge Factor~~

    protected boolean renderUp() { return true; }

    public TextureRegion texture()
    {
        return Assets.instance.hats.get("tophat");
    }

    /**
     * Stays 2 when the no-argument constructor is used.
     */
    private int unlockPerfect = 2; //how many perfect games are needed to unlock this hat

    public Hat()
    {
    }

    public Hat(int unlock, boolean premium)
    {
        this.unlockPerfect = unlock;
        this.premium = premium;
    }

    public Hat(int unlock)
    {
        this (unlock, false);
    }

    public int perfectGames()
    {
        return unlockPerfect;
    }

    public void attachDot(Dot dot)
    {
        this.dot = dot;
    }

    public boolean premium = false;
    /**
     * Premium hats need both enough perfect games and p.isFull(); other hats need only the
     * perfect-game count.
     */
    public boolean isUnlocked(Progress p)
    {
        boolean unlocked = true;
        boolean enoughPerfectGames = true;
        if(p.totalPerfectGames() >= perfectGames())
            enoughPerfectGames = true;
        else
            enoughPerfectGames = false;

        if(premium)
        {
            unlocked = enoughPerfectGames && p.isFull();
        }
        else
            unlocked = enoughPerfectGames;

        return unlocked;
    }

    private float jumpTimer = 0;

    public void render(Batch batch)
    {
        // With renderUp false, nothing is drawn while the dot faces up.
        if (dot.facing != Dot.FACING.UP || renderUp()) {
            float hatSize = hatSize() * HAT_SIZE_MULTIPLIER; //set our actual hat size based on the multiplier
            float x, y;

            x = dot.getX() - 0.1f; //~Another fudge factor~
            y = dot.getY() + 5f + yOffset(); //base height above the dot plus the per-hat offset

            if (dot.facing != Dot.FACING.HAPPY && dot.facing != Dot.FACING.SAD) {
                // Example: a scaleAmount of 50 lowers the hat by 7.
                y -= 7 * dot.scaleAmount() / 50f;
                jumpTimer = 0;
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, dot.getOpacity());
            } else {
                //Jump animation
                float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.05f);
                jumpTimer += dt;

                // Twice the dot's jump time gives a one-second jump.
                float percent = Math.min(1f, jumpTimer / (Dot.JUMP_TIME * 2f));
                //animate + fade out
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f - percent);
                y += (HAT_JUMP * percent);
            }

            if (dot.facing == Dot.FACING.DOWN) {
                y += 0.75f;
            }
            if (dot.facing == Dot.FACING.UP) {
                y -= 0.4f; //~fudge factor~
            }

            float rotation = 0;
            if (dot.facing == Dot.FACING.LEFT) {
                x -= xOffset();
                rotation = -rotation();
            } else if (dot.facing == Dot.FACING.RIGHT) {
                x += xOffset();
                rotation = rotation();
                // flip changes the region texture() returns, so it is flipped back after drawing.
                texture().flip(true, false);
            } else if (dot.facing == Dot.FACING.DOWN) {
                y -= dot.getHeight() / 8f * yDownMultiplier();
            } else if (dot.facing == Dot.FACING.UP) {
                y += 0.5f; //~fudge factor~
            } else if (dot.facing == Dot.FACING.SAD) {
                y -= dot.getHeight() / 10f;
            }

            //centers the hat horizontally over the dot
            x -= (hatSize - dot.getWidth()) / 2f;
            x += xFixedOffset();

            // The origin is the hat's centre, so rotation turns it in place.
            batch.draw(texture(), x, y, hatSize / 2f, hatSize / 2f,
                    hatSize, hatSize, 1, 1, rotation);

            //revert opacity if it was faded
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);

            if (texture().isFlipX()) {
                texture().flip(true, false); //revert if flipped
            }
        }
    }
}
