/*
 * Checks that a long button's height is 50 times the long ratio and a medium button's height is
 * its given width, 20, times the medium ratio.
 */
package com.mibetra.game.Services;

import com.mibetra.game.Fixture;
import org.junit.Test;

import static com.mibetra.game.Headless.onGame;
import static org.junit.Assert.assertEquals;

public class ButtonTest extends Fixture {

    @Test
    public void longAndMediumButtonsTakeTheirHeightFromTheirWidth() {
        onGame(() -> {
            assertEquals(50 * Button.BTN_LONG_RATIO, Button.instance.rectLongButton("Retry").getHeight(), 0.001f);
            assertEquals(20 * Button.BTN_MED_RATIO, Button.instance.rectMedButton("Skip", 20).getHeight(), 0.001f);
            return null;
        });
    }
}
