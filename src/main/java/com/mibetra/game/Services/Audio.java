/*
 * Plays sound effects and two looping music tracks in response to named events that arrive through
 * Messages, to which the constructor registers this object. The on/off setting is stored under the
 * "sound" preference. When sound is off, effects are skipped and music volume is set to 0, so
 * tracks may keep running silently instead of stopping. The static forceMute flag blocks effects
 * and music starts whatever that setting is. init must run after the asset manager has loaded the
 * music files and before any music event arrives, and update(dt) must be called every frame to
 * drive fade-outs started by fadeOut.
 */
package com.mibetra.game.Services;

import com.mibetra.game.Assets.Assets;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;

import java.util.LinkedList;

public class Audio implements Listener {

    /**
     * Fade length in seconds; the win and lose sounds are scheduled after the same delay, so they
     * start as the fade ends.
     */
    private static final float FADE_TIME = 0.5f;
    private static final float MUSIC_VOL = 1;

    /**
     * Static, so it applies to every Audio instance; play, stop, playMusic and ensureMusic check
     * it, while the stop and pause helpers do not.
     */
    public static boolean forceMute = false;

    /**
     * score_sound events pick from this list by the event value with no wrapping, so the value
     * must be 0 to 6 or LinkedList.get throws IndexOutOfBoundsException.
     */
    public static final LinkedList<String> scoresSounds = new LinkedList<String>() {
        {
            add("sound/EndpointBunny.ogg");
            add("sound/EndpointSquirrel.ogg");
            add("sound/EndpointBird.ogg");
            add("sound/EndpointFox.ogg");
            add("sound/EndpointBear.ogg");
            add("sound/EndpointCat.ogg");
            add("sound/EndpointDeer.ogg");
        }
    };

    /**
     * toggle_path events wrap into this list by modulo, so any non-negative index is accepted.
     */
    public static final LinkedList<String> toggleSounds = new LinkedList<String>() {
        {
            add("sound/Turning1.ogg");
            add("sound/Turning2.ogg");
            add("sound/Turning3.ogg");
            add("sound/Turning4.ogg");
            add("sound/Turning5.ogg");
            add("sound/Turning6.ogg");
        }
    };

    public enum SOUNDS {
        BUTTON
    }

    /**
     * Both tracks stay null until init runs; setMusicVolume and dispose check for null, but the
     * event handlers do not.
     */
    public Music MUSIC_GAME;
    public Music MUSIC_MENU;


    /**
     * Mirrors the "sound" preference; toggle updates both together.
     */
    public boolean on;
    private Preferences prefs;
    private Messages messages;
    /**
     * Seconds left in the current fade; 0 means no fade is running.
     */
    private float fadeTime = 0;
    private Music fadeOutMusic = null;

    public Audio(Preferences prefs, Messages m) {
        loadPrefs(prefs);
        messages = m;
        m.addListener(this);
    }

    public void loadPrefs(Preferences prefs) {
        this.prefs = prefs;
        // A missing key counts as sound on.
        on = prefs.getBoolean("sound", true);
    }

    public void init() {
        MUSIC_MENU = Assets.instance.assetManager.get("sound/music/home.ogg", Music.class);
        MUSIC_MENU.setLooping(true);

        MUSIC_GAME = Assets.instance.assetManager.get("sound/music/game.ogg", Music.class);
        MUSIC_GAME.setLooping(true);

        // Volume only, not playback, so turning sound back on later makes a running track audible
        // without restarting it.
        if (!on) setMusicVolume(0);
        else setMusicVolume(MUSIC_VOL);
    }

    private void setMusicVolume(float v) {
        if (MUSIC_GAME != null) MUSIC_GAME.setVolume(v);
        if (MUSIC_MENU != null) MUSIC_MENU.setVolume(v);
    }

    public boolean isEnabled() {
        // Reads the stored preference rather than the field, with the same default of enabled when
        // the key is missing.
        if (!prefs.contains("sound")) return true;
        return prefs.getBoolean("sound");
    }

    public void toggle(boolean on) {
        this.on = on;
        prefs.putBoolean("sound", on);
        // Flushed at once so the choice survives a restart.
        prefs.flush();
        if (!on) setMusicVolume(0);
        else setMusicVolume(MUSIC_VOL);
    }

    public void play(String sound) {
        if (on && !forceMute) {
            // The sound must already be loaded in the asset manager; it plays at full volume.
            Assets.instance.assetManager.get(sound, Sound.class).play(1);
        }
    }

    public void stop(String sound) {
        if (on && !forceMute) {
            Assets.instance.assetManager.get(sound, Sound.class).stop();
        }
    }

    /**
     * Ignores the on flag, so with sound off the track still starts but at volume 0.
     */
    public void playMusic(Music m) {
        if (!forceMute) {
            m.play();
        }
    }

    public void ensureMusic(Music m) {
        // Skips the call when the track is already playing.
        if (on && !forceMute && !m.isPlaying()) {
            m.play();
        }
    }

    public void ensureStopMusic(Music m) {
        if (m.isPlaying()) {
            m.stop();
        }
    }

    public void pauseMusic(Music m) {
        if (m.isPlaying()) {
            m.pause();
        }
    }

    public void stopMusic(Music m) {
        m.stop();
    }

    public void fadeOut(Music m) {
        // With sound off no fade starts, since the music is already silent. A second call resets
        // the countdown and replaces the target track, leaving the earlier one at whatever volume
        // it had reached.
        if (on) {
            fadeTime = FADE_TIME;
            fadeOutMusic = m;
        }
    }

    public void resumeMusic(Music m) {
        m.play();
    }

    public void dispose() {

        if (MUSIC_GAME != null) MUSIC_GAME.dispose();
        if (MUSIC_MENU != null) MUSIC_MENU.dispose();
    }

    /**
     * Volume falls linearly from 1 to 0 over FADE_TIME; with 0.2s left it is 0.2 / 0.5 = 0.4. On
     * the frame that crosses zero, the track is stopped and its volume reset to 1 so the next play
     * is audible. With sound off the volume stays 0.
     */
    public void update(float dt) {
        if (fadeTime > 0 && fadeTime - dt <= 0) {
            fadeOutMusic.stop();
            fadeOutMusic.setVolume(on ? MUSIC_VOL : 0);
        }
        else if (fadeTime > 0 && on) fadeOutMusic.setVolume(fadeTime / FADE_TIME);
        // Clamped at zero: 0.1s left with dt 0.016 leaves 0.084, and 0.01s left with dt 0.016
        // leaves 0 rather than a negative value.
        fadeTime = Math.max(0, fadeTime - dt);
    }

    @Override
    public void onNotify(Event event) {
        // Events are matched by name; names not listed here are ignored.
        if (event.getName().equals("toggle_path")) {
            int index = (int) event.getValue();
            // A negative index plays nothing; index 7 plays 7 % 6 = 1, Turning2.
            if (index >= 0) this.play(toggleSounds.get(index % toggleSounds.size()));
        } else if (event.getName().equals("button")) {
            this.play("sound/Buttons.ogg");
        } else if (event.getName().equals("score_sound")) {
            this.play(scoresSounds.get((int) event.getValue()));
        } else if (event.getName().equals("play_music")) {
            playMusic(MUSIC_GAME);
        } else if (event.getName().equals("ensure_music")) {
            // The menu track is stopped first so the two tracks never play together.
            ensureStopMusic(MUSIC_MENU);
            ensureMusic(MUSIC_GAME);
        } else if (event.getName().equals("ensure_menu_music")) {
            ensureStopMusic(MUSIC_GAME);
            ensureMusic(MUSIC_MENU);
        } else if (event.getName().equals("stop_music")) {
            stopMusic(MUSIC_GAME);
        } else if (event.getName().equals("play_menu_music")) {
            playMusic(MUSIC_MENU);
        } else if (event.getName().equals("stop_menu_music")) {
            stopMusic(MUSIC_MENU);
        } else if (event.getName().equals("start_build_sound")) {
            play("sound/Build.ogg");
        } else if (event.getName().equals("stop_build_sound")) {
            stop("sound/Build.ogg");
        } else if (event.getName().equals("endpoint_sound")) {
            // endpoints play no sound here
        } else if (event.getName().equals("squish_sound")) {
            this.play("sound/Squish.ogg");
        } else if (event.getName().equals("wrong_endpoint")) {
            this.play("sound/Squish.ogg");
        } else if (event.getName().equals("audio_success")) {
            // The win sound runs from a Timer task after FADE_TIME; play checks the on flag when
            // the task runs, so turning sound off during the fade silences it.
            fadeOut(MUSIC_GAME);
            Timer.Task task = new Timer.Task() {
                @Override
                public void run() {
                    play("sound/Win.ogg");
                }
            };
            Timer.schedule(task, FADE_TIME);
        } else if (event.getName().equals("audio_failure")) {
            fadeOut(MUSIC_GAME);
            Timer.Task task = new Timer.Task() {
                @Override
                public void run() {
                    play("sound/Lose.ogg");
                }
            };
            Timer.schedule(task, FADE_TIME);
        }
    }
}
