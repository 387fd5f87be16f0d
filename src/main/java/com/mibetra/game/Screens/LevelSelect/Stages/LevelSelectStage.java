/*
 * Shows level buttons in pages of 15, 3 per row, with arrows to move between pages. init clears
 * the stage and opens the page holding the last level played. showPage rebuilds the page table and
 * arrow visibility from the page field, and the arrows change page and call it again. A page whose
 * first level fails levelPageUnlocked shows locked buttons and the stars needed, and levels that
 * need the full version send "fullVersion" instead of "level_select".
 */
package com.mibetra.game.Screens.LevelSelect.Stages;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.mibetra.game.Services.Button;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.mibetra.game.Services.Unlocks;
import com.mibetra.game.Stages.TransitionStage;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Pages of LEVELS_PER_PAGE level buttons with their stars. Page p opens at p * STARS_PER_SET total
 * stars; without the full version, levels past MAX_FREE_LEVELS lead to the purchase screen.
 */
public class LevelSelectStage extends TransitionStage {

    /**
     * With 15 per page and 3 columns, a full page is 5 rows.
     */
    private static final int LEVELS_PER_PAGE = 15;
    private static final int COLUMNS = 3;
    private static final float CELL_SIZE = 16f;
    private static final float BTN_SIZE = 11f;
    private static final float STAR_SIZE = 3.5f;
    private static final float ARROW_SIZE = 9f;

    private Messages messages;
    private Progress progress;
    private int page;
    private Table pageTable;
    private com.badlogic.gdx.scenes.scene2d.ui.Button larrBtn, rarrBtn;

    public LevelSelectStage(Viewport viewport, Batch batch, Messages messages, Progress progress) {
        super(viewport, batch);
        this.messages = messages;
        this.progress = progress;
    }

    /**
     * Removes every actor first, so calling init again does not stack a second set of arrows or
     * pages.
     */
    public void init() {
        for (Actor actor : getActors().toArray())
            actor.remove();
        // Level 0 or 1 opens page 0, level 15 opens page 0 because (15 - 1) / 15 = 0, and level 16
        // opens page 1.
        page = (Math.max(progress.getLastLevelPlayed(), 1) - 1) / LEVELS_PER_PAGE;
        larrBtn = arrow(Assets.instance.larr, -1, 24);
        rarrBtn = arrow(Assets.instance.rarr, 1, 76 - ARROW_SIZE);
        showPage();
    }

    public boolean levelPageUnlocked(int level) {
        // Level 16 is on page 1, which needs STARS_PER_SET total stars; page 0 is always open.
        int p = (level - 1) / LEVELS_PER_PAGE;
        return p == 0 || progress.calculateTotalStars() >= p * Unlocks.STARS_PER_SET;
    }

    private com.badlogic.gdx.scenes.scene2d.ui.Button arrow(TextureRegion region, final int step, float x) {
        com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle style = new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle();
        style.up = new TextureRegionDrawable(region);
        com.badlogic.gdx.scenes.scene2d.ui.Button btn = new com.badlogic.gdx.scenes.scene2d.ui.Button(style);
        btn.setSize(ARROW_SIZE, ARROW_SIZE);
        btn.setPosition(x, 6);
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                messages.broadcast(new Event("button"));
                // The arrows are hidden at either end, so page stays between 0 and the last page.
                page += step;
                showPage();
            }
        });
        addActor(btn);
        return btn;
    }

    private void showPage() {
        if (pageTable != null)
            pageTable.remove();
        // The last page may be partial: the loop below stops at NUM_LEVELS.
        int lastPage = (Config.NUM_LEVELS - 1) / LEVELS_PER_PAGE;
        larrBtn.setVisible(page > 0);
        rarrBtn.setVisible(page < lastPage);

        pageTable = new Table();
        int first = page * LEVELS_PER_PAGE + 1;
        // Whether a page is open is decided once, from its first level, and applies to every
        // button on it.
        boolean pageUnlocked = levelPageUnlocked(first);
        for (int level = first; level < first + LEVELS_PER_PAGE && level <= Config.NUM_LEVELS; level++) {
            pageTable.add(levelCell(level, pageUnlocked)).size(CELL_SIZE, CELL_SIZE);
            // Starts a new row after each third cell; level - first of 2, 5, 8 and so on ends a
            // row.
            if ((level - first) % COLUMNS == COLUMNS - 1)
                pageTable.row();
        }
        if (!pageUnlocked) {
            Table needed = new Table();
            needed.add(new Image(Assets.instance.starComplete)).size(STAR_SIZE * 2, STAR_SIZE * 2);
            // For page p, shows the total stars against p * STARS_PER_SET.
            needed.add(Font.createLabel(progress.calculateTotalStars() + " / " + page * Unlocks.STARS_PER_SET));
            pageTable.add(needed).colspan(COLUMNS);
        }
        // Centres the table by placing its left edge at 50 minus half its width.
        pageTable.setSize(COLUMNS * CELL_SIZE, 90);
        pageTable.setPosition(50 - COLUMNS * CELL_SIZE / 2, 8);
        addActor(pageTable);
    }

    private Table levelCell(final int level, boolean pageUnlocked) {
        final int stars = progress.getStars(level);
        // Levels up to MAX_FREE_LEVELS never need the full version; beyond that, they do until the
        // full version is owned.
        final boolean needsFull = level > Config.MAX_FREE_LEVELS && !progress.isFull();
        TextButton btn = Button.instance.clearBtn("" + level, BTN_SIZE, BTN_SIZE,
                stars > 0 ? Assets.instance.clearBtnUpComplete : Assets.instance.clearBtnUp,
                stars > 0 ? Assets.instance.clearBtnDownComplete : Assets.instance.clearBtnDown, true);
        // Buttons on a locked page get no listener, so tapping them sends nothing.
        if (pageUnlocked) {
            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    messages.broadcast(new Event("button"));
                    messages.broadcast(needsFull ? new Event("fullVersion") : new Event("level_select", level));
                }
            });
        }
        Stack stack = new Stack(btn);
        // The lock icon ignores touches so that it never blocks the button beneath it.
        if (!pageUnlocked || needsFull) {
            Container<Image> lock = new Container<Image>(new Image(Assets.instance.locked)).size(BTN_SIZE / 2);
            lock.setTouchable(Touchable.disabled);
            stack.add(lock);
        }
        Table cell = new Table();
        cell.add(stack).size(BTN_SIZE, BTN_SIZE).colspan(3).row();
        // Three star slots, of which the first stars are filled; for example, 2 stars give filled,
        // filled, empty.
        for (int i = 0; i < 3; i++)
            cell.add(new Image(i < stars ? Assets.instance.starComplete : Assets.instance.starIncomplete)).size(STAR_SIZE, STAR_SIZE);
        return cell;
    }
}
