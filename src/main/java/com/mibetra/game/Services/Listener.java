/*
 * Callback for objects registered with Messages; implementations check the event name.
 */
package com.mibetra.game.Services;

public interface Listener {

	public void onNotify(Event event);

}
