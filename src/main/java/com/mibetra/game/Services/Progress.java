/*
 * Saves level progress in the "SavedData" preferences and updates it from broadcast events.
 * level_success and level_skipped mark a level done and can raise latest_level; level_stars keeps
 * the best star count per level. The getters clamp to Config.NUM_LEVELS, and with Config.DEBUG
 * every level counts as done and as having at least one star. Each setter flushes at once so
 * progress survives a restart.
 */
package com.mibetra.game.Services;

import com.mibetra.game.Config;
import com.mibetra.game.Stages.DynamicBackgroundStage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Progress implements Listener {

	private Messages m;
	private Preferences prefs;

	public Progress(Messages messages) {
		messages.addListener(this);
        m = messages;
        prefs = Gdx.app.getPreferences("SavedData");
	}

    public DynamicBackgroundStage.BgType getCurrentBg() {
        // Cycles background types with progress: with five types, latest level 7 gives 7 % 5 = 2,
        // then getBgForLevel(3).
        int index = getLatestLevelCompleted() % DynamicBackgroundStage.BgType.values().length;
        return DynamicBackgroundStage.getBgForLevel(index + 1);
    }

    public void setLastLevelPlayed(int i) {
        prefs.putInteger("last_played", i);
        prefs.flush();
    }

    public void setCompleted(boolean c) {
        prefs.putBoolean("completed", c);
        prefs.flush();
    }

    public boolean getCompleted() {
        return prefs.getBoolean("completed");
    }

    public void showRestartStage() {
        m.broadcast(new Event("restart_stage"));
    }

    public int getLastLevelPlayed() {
        // A missing key reads as 0; larger stored values are capped at NUM_LEVELS.
        return Math.min(Config.NUM_LEVELS, prefs.getInteger("last_played"));
    }

	public int getLatestLevelCompleted() {
		return Config.DEBUG ? Config.NUM_LEVELS : Math.min(prefs.getInteger("latest_level"), Config.NUM_LEVELS);
	}

	public int getStars(int level) {
		// In debug, a level with no stored stars counts as 1, so totals are never zero.
		return (Config.DEBUG && prefs.getInteger("level_stars_"+level) == 0) ? 1 : prefs.getInteger("level_stars_"+level);
	}

	public int calculateTotalStars() {
		int total = 0;
		for (int i = 1; i <= Config.NUM_LEVELS; i++) total += getStars(i);
		return total;
	}

	public int totalPerfectGames() {
		int total = 0;
		for (int i = 1; i <= Config.NUM_LEVELS; i++) {
			if (getStars(i) == 3) total += 1;
		}
		return total;
	}

	/**
	 * Checks levels 1 to levelNum; a levelNum of 0 or less returns true.
	 */
	public boolean perfectGamesUpTo(int levelNum) {
		for (int i = 1; i <= levelNum; i++) {
			if (getStars(i) != 3) return false;
		}
		return true;
	}

	public void setFull(boolean full) {
		prefs.putBoolean("is_full", full);
		prefs.flush();
	}

	public boolean isFull() {
		// here we toggle between two game versions
		if (Config.FORCE_DEMO) {
			return false;
		}
		else if (Config.FORCE_FULL) {
			return true;
		}
		else {
			return prefs.getBoolean("is_full");
		}
	}

    @Override
    public void onNotify(Event event) {
        if (event.getName().equals("level_success") || event.getName().equals("level_skipped")) {
            prefs.putBoolean("level_" + event.getValue(), true);
            // Stores the highest finished level: finishing level 4 while 3 is stored writes 4.
            // Replaying a lower level never lowers it.
            if (event.getValue() > prefs.getInteger("latest_level")) {
                prefs.putInteger("latest_level", (int) event.getValue());
            }
            prefs.flush();
        }
        if (event.getName().equals("level_stars")) {
            int level = (int) event.getVector().x;
            int stars = (int) event.getVector().y;
            // Only raises the stored count: stored 2 and a new 1 leave 2.
            if (stars > getStars(level)) {
                prefs.putInteger("level_stars_"+level, stars);
                prefs.flush();
            }
        }
        if (event.getName().equals("level_success")) {
            prefs.putBoolean("level_" + (int) event.getValue(), true);
            prefs.flush();
        }
    }

}
