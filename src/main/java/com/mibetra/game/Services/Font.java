/*
 * Singleton holding two BitmapFonts taken from Assets, plus helpers that build label styles and
 * labels from them. init must run after the assets have loaded and before any button or label is
 * made, since the fields stay null until then.
 */
package com.mibetra.game.Services;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class Font {

    public BitmapFont fontMediumBold;
    public BitmapFont fontSmall;

    public static final Font instance = new Font();

    private Font() {
    }

    public void init() {
        generateFonts();
    }

    public void generateFonts() {
        // The asset fonts are scaled in place, not copied, so the scale reaches every other user
        // of those fonts; integer positions are turned off so small scaled glyphs are not snapped
        // to whole units.
        fontMediumBold = Assets.instance.font;
        fontMediumBold.getData().setScale(.11f, .11f);
        fontMediumBold.setUseIntegerPositions(false);

        fontSmall = Assets.instance.font2;
        fontSmall.getData().setScale(.09f, .09f);
        fontSmall.setUseIntegerPositions(false);
    }

    public static Label.LabelStyle getLabelStyle() {
        return getLabelStyle(false);
    }

    public static Label.LabelStyle getLabelStyle(boolean bold) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = bold ? instance.fontMediumBold : instance.fontSmall;
        return style;
    }

    public static Label createLabel(String text, boolean bold) {
        return new Label(text, getLabelStyle(bold));
    }

    public static Label createLabel(String text) {
        return new Label(text, getLabelStyle(false));
    }

}
