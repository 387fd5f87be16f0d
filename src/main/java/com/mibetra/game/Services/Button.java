/*
 * Builds scene2d buttons as a singleton. Text buttons take their textures from Assets.instance and
 * their fonts from Font.instance, so both must be set up before any call. The long and medium
 * variants fill in a default width and a height derived from the width, then hand off to clearBtn,
 * which builds the style, size and padding. Long buttons use the bold font and medium ones the
 * small font. speedButton and pauseButton build image-only buttons.
 */
package com.mibetra.game.Services;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Button {

    public static final float PADDING_LEFT = .5f;

    /**
     * 7.7 / 20 = 0.385 of the width.
     */
    public static final float BTN_LONG_RATIO = 7.7f/20;
    /**
     * At the default width of 50 this gives a height of 0.53 * 50 = 26.5.
     */
    public static final float BTN_MED_RATIO = .53f;
    public static final float BTN_LONG_WIDTH = 50;
    public static final float BTN_LONG_HEIGHT = 7.7f;

    public static final Button instance = new Button();

    private Button() {
    }

    public TextButton rectLongButton(String text) {
        return rectLongButton(text, BTN_LONG_WIDTH);
    }

    public TextButton rectLongButton(String text, float width) {
        // Height is BTN_LONG_RATIO times width, so the default width of 50 gives 0.385 * 50 = 19.25.
        return rectLongButton(text, width, BTN_LONG_RATIO*width);
    }

    public TextButton rectLongButton(String text, float width, float height) {
        TextureRegion upRegion = Assets.instance.clearLongBtnUp;
        TextureRegion downRegion = Assets.instance.clearLongBtnDown;
        TextButton b = clearBtn(text, width, height, upRegion, downRegion, true);
        b.padLeft(PADDING_LEFT);
        return b;
    }

    public TextButton rectMedButton(String text) {
        return rectMedButton(text, BTN_LONG_WIDTH);
    }

    public TextButton rectMedButton(String text, float width) {
        // The medium variant also defaults to BTN_LONG_WIDTH, only the height ratio differs.
        return rectMedButton(text, width, BTN_MED_RATIO*width);
    }

    public TextButton rectMedButton(String text, float width, float height) {
        TextureRegion upRegion = Assets.instance.clearMedBtnUp;
        TextureRegion downRegion = Assets.instance.clearMedBtnDown;
        TextButton b = clearBtn(text, width, height, upRegion, downRegion, false);
        b.padLeft(PADDING_LEFT);
        return b;
    }

    public TextButton clearBtn(String text, float width, float height, TextureRegion upRegion, TextureRegion downRegion, boolean bold) {
        // bold selects fontMediumBold, otherwise fontSmall.
        BitmapFont buttonFont = bold ? Font.instance.fontMediumBold : Font.instance.fontSmall;

        // A new style object per button, so changing one button's style leaves the others alone.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(upRegion);
        style.down = new TextureRegionDrawable(downRegion);
        style.font = buttonFont;

        TextButton textButton =  new TextButton(text, style);
        textButton.setWidth(width);
        textButton.setHeight(height);
        // Padding is in the same units as width and height.
        textButton.padBottom(1);
        textButton.padLeft(PADDING_LEFT);
        return textButton;
    }

    public com.badlogic.gdx.scenes.scene2d.ui.Button speedButton(){
        // Up and down use the same region, so pressing shows no visual change.
        com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle style = new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle();
        style.up = new TextureRegionDrawable(Assets.instance.fastForward);
        style.down = new TextureRegionDrawable(Assets.instance.fastForward);
        return new com.badlogic.gdx.scenes.scene2d.ui.Button(style);
    }

    public com.badlogic.gdx.scenes.scene2d.ui.Button pauseButton(){
        com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle style = new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle();
        style.up = new TextureRegionDrawable(Assets.instance.pause);
        style.down = new TextureRegionDrawable(Assets.instance.pause);
        return new com.badlogic.gdx.scenes.scene2d.ui.Button(style);
    }



}
