package com.mibetra.game.Services;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observer-pattern hub. A broadcast hands the event to every listener registered when it began,
 * in registration order; listeners may register, unregister and broadcast from inside onNotify.
 */
public class Messages {

	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void broadcast(Event event) {
		for (Listener listener : listeners) {
			listener.onNotify(event);
		}
	}

}
