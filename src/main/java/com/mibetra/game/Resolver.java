/*
 * Global holder of the ActionResolver, set by PolyPath.create; getResolver and res return the same
 * object, and getString delegates to it, so it must be set first.
 */
package com.mibetra.game;

import com.badlogic.gdx.Preferences;

public class Resolver {

    public static final Resolver instance = new Resolver();

    private ActionResolver resolver;

    private Preferences prefs;

    private Resolver() {
    }

    public void setResolver(ActionResolver actionResolver) {
        resolver = actionResolver;
    }

    public ActionResolver getResolver() {
        return resolver;
    }

    public ActionResolver res() {
        return resolver;
    }

    public String getString(String key) {
        return resolver.getString(key);
    }
}
