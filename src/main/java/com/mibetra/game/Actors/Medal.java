/*
 * Draws one medal texture from the asset list, 8 units wide, with its height following the
 * texture's aspect ratio.
 */
package com.mibetra.game.Actors;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Medal extends Actor {

    private TextureRegion medalTexture;
    public static float MEDAL_WIDTH = 8f;

    public void setMedalTexture(int medalValue){
    }

    public Medal(int medalIndex){
        medalTexture = Assets.instance.medals.get(medalIndex);

        setWidth(MEDAL_WIDTH);
        // Example: a texture 16 wide and 20 high gives a height of 8 * 20 / 16 = 10.
        setHeight(MEDAL_WIDTH * medalTexture.getRegionHeight() / medalTexture.getRegionWidth());

    }
    @Override
    public void draw(Batch batch, float parentAlpha) {

        batch.draw(medalTexture, getX(), getY(), getWidth(), getHeight());
    }
}
