/*
 * Holds a single shared constant, the stars in one set.
 */
package com.mibetra.game.Services;

public class Unlocks {

	public static final int STARS_PER_SET = 25;

}
