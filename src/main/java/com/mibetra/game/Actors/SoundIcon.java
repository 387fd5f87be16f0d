/*
 * Image that shows the sound-on or sound-off icon, chosen from the audio service's flag on every
 * draw. Its x position depends on the screen's aspect ratio.
 */
package com.mibetra.game.Actors;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Services.Audio;
import com.mibetra.game.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class SoundIcon extends Image {
  private static float SOUND_ICON_WIDTH = 7f;

  private static Drawable soundOn;
  private static Drawable soundOff;

  private Audio audio;
  private Preferences prefs;

  public SoundIcon(Audio audio) {
      this.audio = audio;
      float widthRatio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
      // Example: a 16:9 screen gives a ratio of about 1.78, diff about -38.9, and x about 128.9.
      float diff = (100 - 100 * widthRatio) / 2;
      float x = 100 - diff - 10;

      // Both drawables are static, so each new icon replaces them for all instances.
      soundOn = Utils.toDrawable(Assets.instance.soundOn);
      soundOff = Utils.toDrawable(Assets.instance.soundOff);

      setDrawable(soundOn);
      setColor(new Color(1, 1, 1, 0.85f));
      setWidth(SOUND_ICON_WIDTH);
      setHeight(SOUND_ICON_WIDTH);
      setOrigin(getWidth() / 2, getHeight() / 2);
      setScale(1, 1);
      setPosition(x, 90);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // Checked each frame, so a mute toggle elsewhere shows without telling the icon.
        if(this.audio.on){
            setDrawable(soundOn);
        } else{
            setDrawable(soundOff);
        }
        super.draw(batch, alpha);
    }
}
