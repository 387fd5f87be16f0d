package com.mibetra.game;

import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.Gdx;
import org.junit.Before;
import org.junit.BeforeClass;

import java.util.ArrayList;
import java.util.List;

import static com.mibetra.game.Headless.onGame;

/**
 * A cleared save with its own Messages, inside the running headless game; heard lists each
 * event as "name value" (or "name vector").
 */
public abstract class Fixture {

    protected Messages messages;
    protected Progress progress;
    protected final List<String> heard = new ArrayList<String>();

    @BeforeClass
    public static void startGame() {
        Headless.start();
    }

    @Before
    public void clearSave() {
        onGame(() -> {
            Gdx.app.getPreferences("SavedData").clear();
            messages = new Messages();
            progress = new Progress(messages);
            messages.addListener(e -> heard.add(e.getName() + " " + (e.getVector() != null ? e.getVector() : (int) e.getValue())));
            return null;
        });
    }
}
