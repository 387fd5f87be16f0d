/*
 * Boots one game on libGDX's headless backend and gives tests a way to reach it on its own thread.
 * The mocked GL20 returns handle 1 for every shader and program it creates. It also writes 1 into
 * the compile and link status queries, so shader setup passes without a GPU. start builds the game
 * once per JVM, learns which thread runs it, and waits until the menu stage is active. Every other
 * helper goes through onGame, which runs a task between frames and blocks for its result. waitFor
 * polls a condition this way, get reads private fields by reflection, and click finds a visible
 * labelled button and toggles it.
 */
package com.mibetra.game;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.mibetra.game.desktop.DesktopResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.mockito.stubbing.Answer;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Runs the whole game once per test JVM on libGDX's headless backend, with a GL20 that does
 * nothing but answer "compiled" for shaders. Tests act on the game's own thread through onGame.
 */
public class Headless {

    /** The desktop stand-in, with the lines it prints kept for the tests to read. */
    public static class Recorder extends DesktopResolver {
        /**
         * Grows in call order. Score and achievement entries carry their argument after a space.
         * Login and billing also run the parent's behaviour after recording; the other three
         * overrides only record.
         */
        public final List<String> calls = new ArrayList<String>();

        @Override
        public void loginGPGS() { calls.add("loginGPGS"); super.loginGPGS(); }
        @Override
        public void submitScoreGPGS(int score) { calls.add("submitScoreGPGS " + score); }
        @Override
        public void unlockAchievementGPGS(String id) { calls.add("unlockAchievementGPGS " + id); }
        @Override
        public void getLeaderboardGPGS() { calls.add("getLeaderboardGPGS"); }
        @Override
        public void inAppBilling(Progress progress) { calls.add("inAppBilling"); super.inAppBilling(progress); }
    }

    /**
     * Null until start runs. After that, start's null check makes every later call return at once,
     * so all tests in the JVM share this instance and its state.
     */
    public static PolyPath game;
    public static Recorder resolver;
    /**
     * While this is null, the thread check in onGame cannot match, so the first onGame call always
     * goes through postRunnable.
     */
    private static Thread gameThread;

    public static synchronized void start() {
        if (game != null) return;
        GL20 gl = mock(GL20.class);
        // Mockito returns 0 for unstubbed int methods, so without these two stubs shader and
        // program creation would hand back handle 0.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Fills index 0 of the third argument, the IntBuffer the status query writes into. It is
        // wired only to the compile-status and link-status queries; other query names keep the
        // mock's default behaviour.
        Answer<Void> ok = inv -> { inv.getArgument(2, IntBuffer.class).put(0, 1); return null; };
        doAnswer(ok).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(ok).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        // Set before the application is built so the game's create already sees this GL.
        Gdx.gl = Gdx.gl20 = gl;
        resolver = new Recorder();
        // The override puts the input in place before super.create runs, so whatever the game
        // registers during create lands in the kept field.
        game = new PolyPath(resolver) {
            @Override
            public void create() {
                // the headless input forgets its processor; this one keeps it for the tests to use
                Gdx.input = new MockInput() {
                    private InputProcessor processor;

                    @Override
                    public void setInputProcessor(InputProcessor p) { processor = p; }

                    @Override
                    public InputProcessor getInputProcessor() { return processor; }
                };
                super.create();
            }
        };
        // The headless application drives the game on its own loop thread. That is why the game
        // thread is learned by posting a task rather than read from the caller.
        new HeadlessApplication(game);
        gameThread = onGame(() -> Thread.currentThread());
        // Both fields must hold before tests start: the menu stage has been built and is the
        // active one.
        waitFor(() -> get(game, "menuStage") != null && get(game, "activeStage") == get(game, "menuStage"));
    }

    /** Waits until PolyPath takes view changes again: it drops them for a moment after each. */
    public static void settle() {
        waitFor(() -> !(Boolean) get(game, "transitioning"));
    }

    /** Back (Escape) as the player presses it, once the view has settled. */
    public static void back() {
        settle();
        // Sends the key to the processor kept by the MockInput subclass in start. The handler's
        // boolean result is returned through onGame and dropped.
        onGame(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE));
    }

    /** Runs c on the game's thread, between two frames, and returns its result. */
    public static <T> T onGame(Callable<T> c) {
        // Running inline here avoids a deadlock. A task posted from the game thread could only run
        // after the current one returns, so blocking on it would wait forever.
        if (Thread.currentThread() == gameThread) {
            try {
                return c.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<T>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(c.call());
            } catch (Throwable t) {
                // Throwable is caught so that assertion failures inside c fail the future instead
                // of escaping onto the game thread. get then surfaces them wrapped and rethrown as
                // AssertionError.
                result.completeExceptionally(t);
            }
        });
        try {
            // A task that does not finish within 10 seconds raises a TimeoutException, which
            // becomes an AssertionError.
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void broadcast(String name, float value) {
        broadcast(new Event(name, value));
    }

    public static void broadcast(String name, Vector2 vector) {
        broadcast(new Event(name, vector));
    }

    private static void broadcast(Event event) {
        // Messages is reached by field name, and the broadcast runs on the game thread so
        // listeners see a consistent frame state.
        onGame(() -> { ((Messages) get(game, "messages")).broadcast(event); return null; });
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline covers the whole wait. Each check still blocks up to onGame's own 10
        // seconds.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the deadline. If it holds on the check just after 15000
        // ms, the wait still succeeds; otherwise it sleeps 50 ms and checks again.
        while (!onGame(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static Object get(Object o, String name) {
        // Walks up the class chain, which is needed because game is an anonymous subclass and
        // PolyPath's fields sit in its superclass. The first class declaring the name wins, so a
        // subclass field shadows a same-named one above it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The view on screen: the active screen, else the active stage. */
    public static Object view() {
        Object screen = get(game, "activeScreen");
        return screen != null ? screen : get(game, "activeStage");
    }

    /** The hat-unlock stamp on a level's UI stage, or null. */
    public static Actor stamp(Stage ui) {
        for (Actor a : ui.getActors())
            if (a instanceof Image && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == Assets.instance.stamp) return a;
        return null;
    }

    /** Fires the visible button whose text is text, as a click would. */
    public static void click(Stage stage, String text) {
        onGame(() -> {
            Button b = find(stage.getRoot(), text);
            if (b == null) throw new AssertionError("no button " + text);
            // Toggling flips the checked state and fires the button's change listeners without any
            // touch or hit test. Position and touchability do not matter; only visibility, which
            // find checks, does.
            b.toggle();
            return null;
        });
    }

    private static Button find(Group group, String text) {
        for (Actor a : group.getChildren()) {
            // Skipping an invisible actor also skips all of its children.
            if (!a.isVisible()) continue;
            if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) return (Button) a;
            if (a instanceof ImageTextButton && ((ImageTextButton) a).getText().toString().equals(text)) return (Button) a;
            // The search is depth-first in child order, so the first matching button found that
            // way is returned even if another has the same text.
            if (a instanceof Group) {
                Button b = find((Group) a, text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
