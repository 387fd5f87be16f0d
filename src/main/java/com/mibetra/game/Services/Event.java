/*
 * A named message carried from Messages to each Listener. It holds either a float value or a
 * Vector2, the other left 0 or null; receivers read whichever one their event name implies, such
 * as level_stars with the level in x and the stars in y.
 */
package com.mibetra.game.Services;

import com.badlogic.gdx.math.Vector2;

/**
 * Observer-pattern broadcast event.
 * 
 */
public class Event {

	private String name;
	private float value;
	private Vector2 vector;

	public Event(String name) {
		this(name, 0);
	}

	public Event(String name, float value) {
		this.name = name;
		this.value = value;
		this.vector = null;
	}

	public Event(String name, Vector2 vec) {
		this.name = name;
		this.value = 0;
		this.vector = vec;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getValue() {
		return value;
	}

	public Vector2 getVector() {
		return vector;
	}

	public void setValue(float value) {
		this.value = value;
	}

}
