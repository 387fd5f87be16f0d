/*
 * Immutable pair of int values, x and y.
 */
package com.mibetra.game;

public class TupleInt {
    public final int x;
    public final int y;
    public TupleInt(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
