package com.mibetra.game.desktop;

import com.mibetra.game.PolyPath;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: a 540 x 960 portrait window, the 9:16 phone layout the stages are made for, with
 * the platform stand-in from stubs/.
 */
public class DesktopLauncher {
    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("PolyPath");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new PolyPath(new DesktopResolver()), config);
    }
}
