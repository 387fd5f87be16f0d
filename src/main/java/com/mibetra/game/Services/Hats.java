/*
 * Singleton catalog of sixteen hats, plus the player's chosen ("activated") hats, which are saved
 * as one comma-separated list of names under HAT_FIELD. getActivatedHatNames parses that list, and
 * each other method builds on it: isActivated searches it, activateHatToggle rewrites and flushes
 * it, and getRandomActivatedHat picks one name and returns a new instance of the matching catalog
 * hat. The preferences come from Gdx.app at construction, so the singleton can only be created
 * once the application is running; setPreferences can swap them out.
 */
package com.mibetra.game.Services;

import com.mibetra.game.Hats.Bandaid;
import com.mibetra.game.Hats.Blush;
import com.mibetra.game.Hats.BowTie;
import com.mibetra.game.Hats.ChefsHat;
import com.mibetra.game.Hats.CowboyHat;
import com.mibetra.game.Hats.Crown;
import com.mibetra.game.Hats.Fedora;
import com.mibetra.game.Hats.Glasses;
import com.mibetra.game.Hats.Hat;
import com.mibetra.game.Hats.Moustache;
import com.mibetra.game.Hats.NightCap;
import com.mibetra.game.Hats.SnapBack;
import com.mibetra.game.Hats.SoldierHat;
import com.mibetra.game.Hats.Tie;
import com.mibetra.game.Hats.TopHat;
import com.mibetra.game.Hats.VikingHelmet;
import com.mibetra.game.Hats.WizardHat;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;

import java.util.LinkedList;

public class Hats {

    public static final Hats instance = new Hats();

    public Hat[] hats;
    private Preferences prefs;
    private static final String HAT_FIELD = "hats_activated";

    private Hats() {
        hats = new Hat[] {

                new TopHat(2),
                new CowboyHat(5),
                new Glasses(10),
                new NightCap(20),
                new Moustache(30),
                new BowTie(40),
                new Fedora(50),
                new Bandaid(60),
                new VikingHelmet(0, true),
                new ChefsHat(0, true),
                new Crown(0, true),
                new Blush(0, true),
                new SnapBack(0, true),
                new SoldierHat(0, true),
                new Tie(0, true),
                new WizardHat(0, true)
        };
        prefs = Gdx.app.getPreferences("preferences");
    }

    /**
     * Splits the catalog by each hat's premium flag; each hat goes into exactly one of the two
     * lists, in catalog order.
     */
    public LinkedList<Hat> getHats(boolean premium) {
        LinkedList<Hat> h = new LinkedList<>();
        for (Hat hat : hats) {
            if (premium && hat.premium) h.add(hat);
            else if (!premium && !hat.premium) h.add(hat);
        }
        return h;
    }

    public void setPreferences(Preferences p) {
        prefs = p;
    }

    public Hat getRandomActivatedHat() {
        // Any exception, including a failure to create the hat by reflection, returns null, the
        // same result as having no activated hat.
        try {
            String[] activatedNames = getActivatedHatNames();
            // Count empty entries
            int emptyStrings = 0;
            for (String name : activatedNames) {
                if (name.equals("") || name == null) emptyStrings++;
            }
            // Copy only non-empty entries
            String[] nonEmptyNames = new String[activatedNames.length - emptyStrings];
            int c = 0;
            for (String name : activatedNames) {
                if (!name.equals("") && name != null) {
                    nonEmptyNames[c] = name;
                    c++;
                }
            }
            if (nonEmptyNames.length == 0) return null;

            // MathUtils.random(int, int) includes both bounds, so with three names the index is 0,
            // 1 or 2.
            String hatName = nonEmptyNames[MathUtils.random(0, nonEmptyNames.length - 1)];
            for (Hat hat : hats) {
                if (hat.getName().equals(hatName)) {
                    // Needs a no-argument constructor; the caller gets a new object rather than
                    // the shared catalog entry.
                    return hat.getClass().newInstance();
                }
            }
            return null;
        }
        catch (Exception ex) {
            return null;
        }
    }

    public String[] getActivatedHatNames() {
        // Names are split on commas, so "a,,b" gives "a", "" and "b", and the empty entry is
        // dropped below.
        String[] hatNames = prefs.getString(HAT_FIELD).split(",");
        int nulls = 0;
        for (String name : hatNames) {
            // A null array element written by strJoin becomes the text "null", so those entries
            // are dropped as well.
            if (name.equals("null") || name.equals("")) nulls++;
        }
        String[] nonNull = new String[hatNames.length - nulls];
        int i = 0;
        for (String name : hatNames) {
            if (!name.equals("null") && !name.equals("")) {
                nonNull[i] = name;
                i++;
            }
        }
        return nonNull;
    }

    public boolean isActivated(String hatName) {
        String[] activated = getActivatedHatNames();
        for (int i = 0; i < activated.length; i++) {
            if (activated[i].equals(hatName)) return true;
        }
        return false;
    }

    public boolean isAnyHatActivated() {
        return getActivatedHatNames().length > 0;
    }

    /**
     * Appends the name at the end if it is not activated, otherwise removes every entry equal to
     * it; both paths rewrite the whole list and flush.
     */
    public void activateHatToggle(String hatName) {
        String[] hatNames = getActivatedHatNames();
        if (!isActivated(hatName)) {
            String[] newHatNames = new String[hatNames.length +1];
            for (int i = 0; i < hatNames.length; i++) {
                if (hatNames[i] == hatName) return;
                newHatNames[i] = hatNames[i];
            }
            newHatNames[newHatNames.length-1] = hatName;
            prefs.putString(HAT_FIELD, strJoin(newHatNames, ","));
        }
        else {
            String[] newHatNames = new String[hatNames.length -1];
            int n = 0;
            for (int i = 0; i < hatNames.length; i++) {
                if (!hatNames[i].equals(hatName)) {
                    newHatNames[n] = hatNames[i];
                    n++;
                }
            }
            prefs.putString(HAT_FIELD, strJoin(newHatNames, ","));
        }
        prefs.flush();
    }

    /**
     * The separator goes only between elements: "a" and "b" give "a,b", and an empty array gives
     * an empty string.
     */
    public static String strJoin(String[] aArr, String sSep) {
        StringBuilder sbStr = new StringBuilder();
        int il = aArr.length;
        for (int i = 0; i < il; i++) {
            if (i > 0) sbStr.append(sSep);
            sbStr.append(aArr[i]);
        }
        return sbStr.toString();
    }
}
