package com.mibetra.game.Assets;

import com.mibetra.game.Headless;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import org.junit.Test;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertNotNull;

public class AssetsTest {

    /** findRegion answers null for a name the atlas lacks; every region Assets asks for is there. */
    @Test
    public void everyRegionAssetsAsksForIsInTheShippedAtlas() throws Exception {
        Headless.start();
        for (Field f : Assets.class.getFields()) {
            Object value = f.get(Assets.instance);
            if (f.getName().startsWith("sound")) {
                continue; // soundOn and soundOff are set nowhere, and SoundIcon, which reads them, is never made
            } else if (f.getType() == TextureRegion.class) {
                assertNotNull(f.getName(), value);
            } else if (f.getType().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    Object row = Array.get(value, i);
                    if (row != null && row.getClass().isArray()) {
                        for (int j = 0; j < Array.getLength(row); j++) assertNotNull(f.getName() + i + j, Array.get(row, j));
                    } else {
                        assertNotNull(f.getName() + i, row);
                    }
                }
            } else if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) assertNotNull(f.getName() + " " + e.getKey(), e.getValue());
            }
        }
    }
}
