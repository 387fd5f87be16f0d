package com.mibetra.game.Screens.Level;

import com.mibetra.game.Config;
import com.badlogic.gdx.Gdx;

/**
 * Reads levels/n.txt: LEVEL_DIMENSIONS lines of LEVEL_DIMENSIONS characters, the first line the
 * top row, into a Tile[x][y] map with y growing upward.
 */
public class LevelParser {

    /**
     * The digit of ENDPOINT_n is the animal type of the dots that eat there.
     */
    public enum Tile {
        EMPTY, LINE, FORK, FORK_OPEN, FORK_CONNECT, SPAWN,
        ENDPOINT_0, ENDPOINT_1, ENDPOINT_2, ENDPOINT_3, ENDPOINT_4, ENDPOINT_5, ENDPOINT_6
    }

    private static final String SYMBOLS = ".#FocS0123456";

    public static Tile[][] parse(int level) {
        String[] lines = Gdx.files.internal("levels/" + level + ".txt").readString().split("\r?\n");
        int size = Config.LEVEL_DIMENSIONS;
        Tile[][] tiles = new Tile[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                tiles[x][y] = Tile.values()[SYMBOLS.indexOf(lines[size - 1 - y].charAt(x))];
            }
        }
        return tiles;
    }
}
