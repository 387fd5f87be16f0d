/*
 * Builds the menu, level label, hat-unlock, options and background stages on the game's viewport,
 * each inside onGame. The build methods are called twice to check that repeated setup neither
 * duplicates actors nor shifts them. Options is sent out and back mid-transition to check where
 * its done button ends up. The background is run through its full radial fade, then through a
 * colour change and a flash.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Fixture;
import com.mibetra.game.Services.Audio;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static com.mibetra.game.Headless.game;
import static com.mibetra.game.Headless.get;
import static com.mibetra.game.Headless.onGame;
import static org.junit.Assert.*;

/**
 * The menu's, rewards', options' and level label's stages, and the background, built on the
 * game's own viewport.
 */
public class StagesTest extends Fixture {

    private static Viewport viewport() {
        return (Viewport) get(game, "viewport");
    }

    @Test
    public void aStageBuiltAgainHoldsEachActorOnceWhereTheTransitionPutsIt() {
        onGame(() -> {
            MenuStage menu = new MenuStage(viewport());
            menu.init(messages, progress);
            int menuActors = menu.getActors().size;
            menu.init(messages, progress);
            // A second init must leave the same number of actors as the first.
            assertEquals(menuActors, menu.getActors().size);

            LevelLabelStage label = new LevelLabelStage(viewport());
            label.init(1);
            label.init(2);
            // After two inits, the label stage holds exactly two actors.
            assertEquals(2, label.getActors().size);

            HatUnlockStage rewards = new HatUnlockStage(viewport(), messages, progress);
            rewards.refresh();
            int rewardsActors = rewards.getActors().size;
            rewards.refresh();
            assertEquals(rewardsActors, rewards.getActors().size);
            Map<Actor, Float> built = new HashMap<Actor, Float>();
            for (Actor a : rewards.getActors()) built.put(a, a.getY());
            rewards.resetPositions();
            // Positions saved right after refresh must match what resetPositions sets, within
            // 0.001.
            for (Actor a : rewards.getActors()) assertEquals(built.get(a), a.getY(), 0.001f);
            return null;
        });
    }

    @Test
    public void optionsComingBackMidWayThroughLeavingKeepsTheDoneButtonInPlace() {
        onGame(() -> {
            // The transitioning flag is a static shared across stages. It is saved here and
            // restored in finally so other tests see their old value.
            boolean transitioning = TransitionStage.transitioning;
            OptionsStage options = new OptionsStage(viewport(), messages, (Audio) get(game, "audio"), progress);
            Actor done = (Actor) get(options, "doneBtn");
            try {
                TransitionStage.transitioning = false;
                options.transitionIn();
                options.act(1);
                float y = done.getY();
                options.transitionOut();
                // Leaving is cut off after 0.2 s, then options comes back. After a further second,
                // the done button must sit at the same y as after the first full entry.
                options.act(0.2f);
                options.transitionIn();
                options.act(1);
                assertEquals(y, done.getY(), 0.001f);
            } finally {
                TransitionStage.transitioning = transitioning;
                options.dispose();
            }
            return null;
        });
    }

    @Test
    public void theBackgroundFadesItsRadialsInAndFlashesThroughATransition() {
        onGame(() -> {
            DynamicBackgroundStage bg = new DynamicBackgroundStage(DynamicBackgroundStage.BgType.YELLOW, viewport());
            for (int i = 0; i < 4; i++) bg.initAnimation();
            // Four initAnimation calls leave five radials on the stage.
            assertEquals(5, bg.getActors().size);
            Map<Actor, Float> peak = new HashMap<Actor, Float>();
            for (Actor radial : bg.getActors()) {
                assertNotNull(((Image) radial).getDrawable());
                peak.put(radial, 0f);
            }
            // 1600 steps of 0.01 s give 16 s. By the end every radial must have been removed, and
            // each must have reached an alpha above 0.7 along the way.
            for (int i = 0; i < 1600; i++) {
                bg.act(0.01f);
                for (Actor radial : bg.getActors()) peak.put(radial, Math.max(peak.get(radial), radial.getColor().a));
            }
            assertEquals(0, bg.getActors().size);
            for (float alpha : peak.values()) assertTrue(alpha > 0.7f);

            // This part asserts nothing: it passes as long as the colour change, the flash, the
            // three acts and dispose all run without throwing.
            bg.transitionTo(DynamicBackgroundStage.BgType.RED);
            bg.act(0.5f);
            bg.flash();
            bg.act(0.3f);
            bg.act(0.3f);
            bg.dispose();
            return null;
        });
    }
}
