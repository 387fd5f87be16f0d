/*
 * Builds an options screen laid out in a 100-unit-wide coordinate space: a centered title, a table
 * of setting rows and a done button near the bottom. The rows are an audio toggle, an unlock row
 * shown only while progress is not full, a login row and a reset-data row. The buttons change
 * nothing themselves apart from audio; each one broadcasts named events through Messages, always
 * including a "button" event. Toggling audio flips the audio state and rebuilds every actor, so
 * the label shows the new state. resetPositions puts the title, table and button back at their
 * layout positions before TransitionStage animates them in.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Resolver;
import com.mibetra.game.Services.Audio;
import com.mibetra.game.Services.Button;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Font;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Services.Progress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

public class OptionsStage extends TransitionStage{
    private static final float TITLE_Y = 80;

    /**
     * TABLE_WIDTH works out to 15 + 30 + 15 = 60, and DONE_WIDTH below to 60 - 25 = 35.
     */
    private static float COL1_WIDTH = 15;
    private static float COL2_WIDTH = 30;
    private static float TABLE_WIDTH = COL1_WIDTH + COL2_WIDTH + 15;

    private TextButton doneBtn;
    private Label optionTitle;
    private Table optionsTable;
    /**
     * DONE_WIDTH is derived from the static TABLE_WIDTH when each instance is created.
     */
    private float DONE_WIDTH = TABLE_WIDTH - 25;

    private Progress progress;
    private Messages messages;
    private Audio audio;

    Preferences prefs;

    public OptionsStage(Viewport view, Messages messages, Audio audio, Progress progress){
        super(view);
        this.progress = progress;
        prefs = Gdx.app.getPreferences("SavedData");
        this.messages = messages;
        this.audio = audio;
        // The actors are built here, so the fields that resetPositions uses are set once the
        // constructor returns.
        reloadOptionsTable();
    }

    @Override
    public void resetPositions(){
        // The title, the table and the done button are restored here. transitionIn calls this
        // before it captures each actor's Y as the resting position.
        optionTitle.setPosition(0, TITLE_Y);
        // With TABLE_WIDTH 60, the table's x is (100 - 60) / 2 = 20, which centers it across the
        // 100-unit width.
        optionsTable.setPosition((100-TABLE_WIDTH)/2.0f, 0);
        // With DONE_WIDTH 35, the button's x is (100 - 35) / 2 = 32.5, at 5 units above the
        // bottom.
        doneBtn.setPosition((100-DONE_WIDTH)/2, 5);
    }

    /**
     * Builds or rebuilds the whole screen. It first removes the old title and table, then every
     * other actor, including the previous done button, so repeated calls do not stack duplicates.
     */
    private void reloadOptionsTable(){

        if (optionTitle != null) optionTitle.remove();
        if (optionsTable != null) optionsTable.remove();
        for (Actor actor : this.getActors())
            actor.remove();

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = Font.instance.fontMediumBold;

        optionTitle = new Label(Resolver.instance.getString("options_options"), style);
        optionTitle.setAlignment(Align.center);
        addActor(optionTitle);
        optionTitle.setWidth(100);
        optionTitle.setPosition(0, TITLE_Y);

        // optionsTable() stores the new table in the field and also returns it.
        addActor(optionsTable());

        doneBtn = Button.instance.rectLongButton(Resolver.instance.getString("options_done"), 25);
        doneBtn.padLeft(-0.5f);
        doneBtn.setSize(DONE_WIDTH, DONE_WIDTH*Button.BTN_LONG_RATIO-2);
        doneBtn.setPosition((100-DONE_WIDTH)/2, 5);
        doneBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The "button" event comes first and is followed by "back_button"; whatever reacts
                // to them is registered on Messages elsewhere.
                messages.broadcast(new Event("button"));
                messages.broadcast(new Event("back_button"));
            }
        });
        addActor(doneBtn);
    }

    /**
     * Fills the table one row at a time; row() ends each row, so the last row needs no call.
     */
    private Table optionsTable(){
        optionsTable = new Table();
        optionsTable.setWidth(TABLE_WIDTH);
        optionsTable.setHeight(100);
        optionsTable.setPosition((100-TABLE_WIDTH)/2.0f, 0);
        optionsTable.setOrigin(this.getWidth()/2.0f, this.getHeight()/2.0f);

        // The audio row cell spans the full TABLE_WIDTH of 60. The negative bottom pad pulls the
        // next row 2 units closer.
        optionsTable.add(createAudioRow(Resolver.instance.getString("options_sound")))
                .width(TABLE_WIDTH)
                .height(TABLE_WIDTH*Button.BTN_LONG_RATIO)
                .padBottom(-2);

        optionsTable.row();

        // The unlock row appears only when progress is not full. Its button broadcasts
        // "fullVersion".
        if (!progress.isFull()) {
            com.badlogic.gdx.scenes.scene2d.ui.Button fullBtn = Button.instance.rectLongButton("Unlock");
            fullBtn.padRight(1.5f);
            fullBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    messages.broadcast(new Event("fullVersion"));
                    messages.broadcast(new Event("button"));
                }
            });

            Table rowTable = new Table();
            rowTable.setWidth(COL1_WIDTH + COL2_WIDTH);

            Label l = Font.createLabel(Resolver.instance.getString("options_full_version"));
            l.setAlignment(Align.left);
            rowTable.add(l).width(COL1_WIDTH);
            // Each two-column row is 15 for the label, 10 of padding and 30 for the button, 55
            // units in total.
            rowTable.add(fullBtn).width(COL2_WIDTH).height(COL2_WIDTH * Button.BTN_LONG_RATIO).padLeft(10);

            optionsTable.add(rowTable).padTop(0);
            optionsTable.row();
        }


        com.badlogic.gdx.scenes.scene2d.ui.Button loginBtn = Button.instance.rectLongButton(Resolver.instance.getString("login") + " ");
        loginBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The login button broadcasts "leaderboard" rather than changing anything on this
                // screen.
                messages.broadcast(new Event("leaderboard"));
                messages.broadcast(new Event("button"));
            }
        });

        Table rowTableLogin = new Table();
        rowTableLogin.setWidth(COL1_WIDTH + COL2_WIDTH);
        Label loginLabel = Font.createLabel("Google Play");
        loginLabel.setAlignment(Align.left);
        rowTableLogin.add(loginLabel).width(COL1_WIDTH);
        rowTableLogin.add(loginBtn).width(COL2_WIDTH).height(COL2_WIDTH * Button.BTN_LONG_RATIO).padLeft(10);

        // The row directly under the audio row gets no top pad. If the unlock row is present, that
        // row is the unlock row, and the login row gets a 3-unit gap.
        optionsTable.add(rowTableLogin).padTop(progress.isFull() ? 0 : 3);
        optionsTable.row();

        com.badlogic.gdx.scenes.scene2d.ui.Button resetBtn = Button.instance.rectLongButton(Resolver.instance.getString("options_reset_data"));
        resetBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Reset only broadcasts "reset_game_stage"; the stored data is not touched here.
                messages.broadcast(new Event("reset_game_stage"));
                messages.broadcast(new Event("button"));
            }
        });

        Table rowTable = new Table();
        rowTable.setWidth(COL1_WIDTH + COL2_WIDTH);

        Label l = Font.createLabel(Resolver.instance.getString("options_reset_data"));
        l.setAlignment(Align.left);
        rowTable.add(l).width(COL1_WIDTH);
        rowTable.add(resetBtn).width(COL2_WIDTH).height(COL2_WIDTH * Button.BTN_LONG_RATIO).padLeft(10);

        optionsTable.add(rowTable).padTop(3);

        return optionsTable;
    }

    private Table createAudioRow(String text){

        // The label becomes the given text followed by ": " and the localized on or off string,
        // chosen from the current audio state.
        String s = (audio.isEnabled()) ?
                ": " + Resolver.instance.getString("options_on") :
                ": " + Resolver.instance.getString("options_off");

        Table rowTable = new Table();
        rowTable.setWidth(COL1_WIDTH + COL2_WIDTH);

        Label settingLabel = Font.createLabel(text + s);
        settingLabel.setAlignment(Align.left);

        com.badlogic.gdx.scenes.scene2d.ui.Button settingBtn = Button.instance.rectLongButton(Resolver.instance.getString("options_toggle"), COL2_WIDTH);
        settingBtn.setWidth(COL2_WIDTH);
        settingBtn.setHeight(COL2_WIDTH * Button.BTN_LONG_RATIO * COL2_WIDTH);

        rowTable.add(settingLabel).width(COL1_WIDTH).height(COL2_WIDTH * Button.BTN_LONG_RATIO);
        // The cell's width and height settings size the button inside the row.
        rowTable.add(settingBtn).width(COL2_WIDTH).height(COL2_WIDTH * Button.BTN_LONG_RATIO).padLeft(10);

        settingBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Sets audio to the opposite of its current state. The rebuild that follows
                // replaces this button and its row with new actors that show the updated label.
                audio.toggle(!audio.isEnabled());
                reloadOptionsTable();
                messages.broadcast(new Event("button"));
            }
        });

        return rowTable;
    }
}
