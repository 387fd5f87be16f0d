/*
 * Tests the Messages bus alone, without the game, with listeners that record a name and the event
 * name into heard. JUnit builds a new instance for each test, so the bus and the record start
 * empty every time.
 */
package com.mibetra.game.Services;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MessagesTest {

    private final Messages messages = new Messages();
    private final List<String> heard = new ArrayList<String>();

    private Listener named(final String name) {
        return new Listener() {
            @Override
            public void onNotify(Event event) {
                heard.add(name + ":" + event.getName());
            }
        };
    }

    @Test
    public void listenersHearEachBroadcastInTheOrderTheyRegistered() {
        messages.addListener(named("a"));
        messages.addListener(named("b"));

        messages.broadcast(new Event("x"));

        assertEquals(Arrays.asList("a:x", "b:x"), heard);
    }

    @Test
    public void aListenerMayRegisterAndBroadcastWhileHearingABroadcast() {
        final Listener late = named("late");
        messages.addListener(new Listener() {
            @Override
            public void onNotify(Event event) {
                heard.add("starter:" + event.getName());
                if (event.getName().equals("level_select")) {
                    messages.addListener(late);
                    // This nested broadcast runs to completion inside the outer delivery.
                    messages.broadcast(new Event("init_level"));
                }
            }
        });
        messages.addListener(named("b"));

        messages.broadcast(new Event("level_select"));

        // The nested init_level reaches starter, b and the just-added late listener, all before
        // the outer level_select moves on to b. Late never hears level_select.
        assertEquals(Arrays.asList("starter:level_select", "starter:init_level", "b:init_level",
                "late:init_level", "b:level_select"), heard);
    }

    @Test
    public void aRemovedListenerHearsNoMore() {
        Listener a = named("a");
        messages.addListener(a);
        messages.addListener(named("b"));

        messages.removeListener(a);
        messages.broadcast(new Event("x"));

        assertEquals(Arrays.asList("b:x"), heard);
    }
}
