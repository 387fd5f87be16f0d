/*
 * Builds a rewards screen: a title, a subtitle, a three-star badge with the count of perfect
 * games, a grid of free hats followed by premium hats, a Done button and an unlock button.
 * refresh() clears the stage and rebuilds every actor from Progress and Hats. It must run before
 * resetPositions, which moves the labels, badge and buttons back to the coordinates refresh used.
 * Each usable hat button toggles that hat through Hats and rebuilds only the hat grid, so check
 * marks follow the new state. Buttons report clicks as Messages events, and positions assume a
 * layout 100 units wide.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Hats.Hat;
import com.mibetra.game.Resolver;
import com.mibetra.game.Services.Button;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Hats;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.LinkedList;

public class HatUnlockStage extends TransitionStage {

    private Label titleLabel;
    private Label subLabel;
    private TextButton doneBtn;
    private Table hatTable;
    private Table perfectTable;
    private TextButton unlockBtn;

    private static final float HAT_SIZE = .75f;
    private static float LABEL_Y = 82;
    private static float TABLE_WIDTH = 60;
    private static int COLUMNS = 5;
    private static float STAR_SIZE = 4f;

    /**
     * 60 / 5 gives 12-unit cells.
     */
    private float BTN_SIZE = TABLE_WIDTH / COLUMNS;
    private float HAT_TABLE_Y = 8;
    private float DONE_WIDTH = TABLE_WIDTH - 25;
    private float UNLOCK_ALL_WIDTH = 18;
    private float UNLOCK_Y = 42.5f;

    private Messages messages;
    Progress progress;

    public HatUnlockStage(Viewport v, Messages messages, Progress progress) {
        super(v);
        this.progress = progress;
        this.messages = messages;
    }

    public void refresh() {
        // Iterates a copy made by toArray, so removing actors does not disturb the loop.
        for (Actor actor : getActors().toArray())
            actor.remove();

        int totalPerfect = progress.totalPerfectGames();

        titleLabel = Font.createLabel(Resolver.instance.getString("rewards_rewards"), true);
        titleLabel.setSize(100, 10);
        titleLabel.setPosition(0, LABEL_Y);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);

        subLabel = Font.createLabel(Resolver.instance.getString("rewards_perfect"));
        subLabel.setSize(100, 10);
        subLabel.setPosition(0, LABEL_Y - 4);
        subLabel.setAlignment(Align.center);
        subLabel.setFontScale(.06f);
        addActor(subLabel);

        perfectTable = new Table();
        perfectTable.setSize(30, 5);
        // A negative right padding of 4/3 makes the three stars overlap.
        perfectTable.add(starImage()).size(STAR_SIZE, STAR_SIZE).padRight(-STAR_SIZE / 3);
        perfectTable.add(starImage()).size(STAR_SIZE, STAR_SIZE).padRight(-STAR_SIZE / 3);
        perfectTable.add(starImage()).size(STAR_SIZE, STAR_SIZE);
        perfectTable.add(Font.createLabel(totalPerfect + "")).size(10, 5);
        perfectTable.setPosition(55, 91.5f);
        addActor(perfectTable);

        refreshHatTable();

        doneBtn = Button.instance.rectLongButton(Resolver.instance.getString("rewards_done"), 25);
        doneBtn.padLeft(-.5f);
        doneBtn.setSize(DONE_WIDTH, DONE_WIDTH * Button.BTN_LONG_RATIO - 2);
        doneBtn.setPosition((100 - DONE_WIDTH) / 2, 5);
        doneBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Reports the click first, then the back request. Leaving the screen is up to
                // whatever handles back_button.
                messages.broadcast(new Event("button"));
                messages.broadcast(new Event("back_button"));
            }
        });
        addActor(doneBtn);

        unlockBtn = Button.instance.rectLongButton(Resolver.instance.getString("rewards_unlock"), 15);
        unlockBtn.getLabel().setFontScale(.075f);
        unlockBtn.padTop(1);
        unlockBtn.padLeft(0);

        // Hidden whenever progress.isFull() is true. Its click only broadcasts fullVersion.
        if (progress.isFull())
            unlockBtn.setVisible(false);

        unlockBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                messages.broadcast(new Event("fullVersion"));
            }
        });

        float w = 1f;
        // Strings longer than 10 characters get a button 1.3 times wider, 23.4 units instead of
        // 18. getUnlockBtnX uses the same length rule to shift it left from 56 to 51.
        if (Resolver.instance.getString("rewards_unlock").length() > 10) {
            w = 1.3f;
        }
        unlockBtn.setSize(UNLOCK_ALL_WIDTH * w, UNLOCK_ALL_WIDTH * Button.BTN_LONG_RATIO);
        unlockBtn.setPosition(getUnlockBtnX(), UNLOCK_Y);
        addActor(unlockBtn);
    }

    private void refreshHatTable() {
        if (hatTable != null)
            hatTable.remove();
        hatTable = new Table();
        hatTable.setSize(TABLE_WIDTH, 80);
        hatTable.setPosition((100 - TABLE_WIDTH) / 2, HAT_TABLE_Y);

        // Free hats come first, then a label row, then premium hats.
        insertHatRows(Hats.instance.getHats(false), hatTable);
        hatTable.row();

        Label l = Font.createLabel(Resolver.instance.getString("rewards_premium"));
        l.setWidth(BTN_SIZE);
        l.setHeight(5);
        // The label takes the first cell, and the loop adds three empty spacer cells (i from 1 to
        // 3). This gives the row four cells, like the hat rows.
        hatTable.add(l).size(BTN_SIZE, BTN_SIZE / 2).padTop(4);
        for (int i = 1; i < COLUMNS - 1; i++)
            hatTable.add(new Table()).height(BTN_SIZE / 2);
        hatTable.row();

        insertHatRows(Hats.instance.getHats(true), hatTable);
        hatTable.row();

        addActor(hatTable);
    }

    private void insertHatRows(LinkedList<Hat> hats, Table hatTable) {
        int curCol = 0;
        for (Hat hat : hats) {
            Table hatBtn = hatButtonTable(hat);
            hatTable.add(hatBtn).size(BTN_SIZE, BTN_SIZE);
            curCol++;
            // Rows break after COLUMNS - 1 = 4 hats, so a row of 12-unit cells spans 48 of the
            // table's 60 units.
            if (curCol == COLUMNS - 1) {
                hatTable.row();
                curCol = 0;
            }
        }
        // Pads the last row up to four cells. For example, 6 hats leave curCol at 2, so two empty
        // cells are added.
        while (curCol < COLUMNS - 1) {
            hatTable.add(new Table());
            curCol++;
        }
    }

    private Image starImage() {
        return new Image(Assets.instance.starComplete);
    }

    private Table hatButtonTable(Hat hat) {
        TextureRegion btnDownTexture;
        // Unlocked hats use the down texture for the pressed look, while locked hats show the up
        // texture in both states.
        if (hat.isUnlocked(progress))
            btnDownTexture = Assets.instance.clearBtnDown;
        else
            btnDownTexture = Assets.instance.clearBtnUp;

        // The label shows the hat's perfect-game count, or stays empty when that count is zero or
        // less.
        TextButton btn = Button.instance.clearBtn((hat.perfectGames() > 0 ? hat.perfectGames() : "") + "", BTN_SIZE, BTN_SIZE, Assets.instance.clearBtnUp, btnDownTexture, true);
        btn.padLeft(7).padTop(5.5f);

        Table newTable = new Table();

        //hat table
        final Image hatGraphic = new Image(hat.texture());
        final Image check = new Image(Assets.instance.check);
        // 12 * .75 - 1.3 gives a hat graphic 7.7 units wide.
        float graphicSize = BTN_SIZE * HAT_SIZE - 1.3f;
        hatGraphic.setSize(graphicSize, graphicSize);
        // Negative bottom and top padding stack the hat, the check mark and the button over
        // roughly the same area instead of in separate rows.
        newTable.add(hatGraphic).size(graphicSize, graphicSize).padBottom(-BTN_SIZE);
        newTable.row();
        final Image checkGraphic = new Image(Assets.instance.check);
        // Inactive hats keep the check image but make it fully transparent.
        if (Hats.instance.isActivated(hat.getName()))
            checkGraphic.setColor(1, 1, 1, 1);
        else
            checkGraphic.setColor(0, 0, 0, 0);
        newTable.add(checkGraphic).width(6).height(6).padLeft(5).padBottom(-BTN_SIZE).padTop(-BTN_SIZE * .5f);
        newTable.row();

        newTable.add(btn).size(BTN_SIZE, BTN_SIZE);
        newTable.row();

        //locked overlay
        Image lockedImage = new Image(Assets.instance.locked);
        // The lock badge appears only on premium hats that are not yet unlocked.
        if (!hat.isUnlocked(progress) && hat.premium) {
            newTable.add(lockedImage).size(BTN_SIZE / 2, BTN_SIZE / 2).padTop(-BTN_SIZE / 2).padLeft(BTN_SIZE / 2);
            newTable.row();
        }

        // A hat is clickable only when it is unlocked and, if premium, when progress.isFull() is
        // also true. Any other hat gets no listener and is drawn at 40% opacity.
        if (hat.isUnlocked(progress) && ((hat.premium && progress.isFull()) || !hat.premium)) {
            hatGraphic.setColor(1, 1, 1, 1);
            final String hatName = hat.getName();
            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    messages.broadcast(new Event("button"));
                    Hats.instance.activateHatToggle(hatName);
                    setVisibility(check, hatName);
                    // Rebuilding the whole grid redraws every check mark from the current
                    // activation state.
                    refreshHatTable();
                    messages.broadcast(new Event("push_score"));
                }
            });
        } else newTable.setColor(1, 1, 1, .4f);

        setVisibility(check, hat.getName());

        return newTable;
    }

    /**
     * Visible exactly when Hats reports the hat as activated.
     */
    public void setVisibility(Image checkImage, String hatName) {
        if (Hats.instance.isActivated(hatName))
            checkImage.setVisible(true);
        else
            checkImage.setVisible(false);
    }


    private float getUnlockBtnX() {
        // Uses the same length test as the width choice in refresh, so refresh and resetPositions
        // place the button alike.
        return Resolver.instance.getString("rewards_unlock").length() > 10 ? 51 : 56;
    }

    @Override
    public void transitionIn() {
        // Asks for menu music before the base transition starts.
        messages.broadcast(new Event("ensure_menu_music"));
        super.transitionIn();
    }

    @Override
    public void resetPositions() {
        titleLabel.setPosition(0, LABEL_Y);
        subLabel.setPosition(0, LABEL_Y - 4);
        perfectTable.setPosition(55, 91.5f);
        unlockBtn.setPosition(getUnlockBtnX(), UNLOCK_Y);
        doneBtn.setPosition((100 - DONE_WIDTH) / 2, 5);
    }
}
