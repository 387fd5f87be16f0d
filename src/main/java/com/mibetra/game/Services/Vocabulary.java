/*
 * Picks a congratulation phrase for a finished level. Under an English default locale it draws at
 * random from a hard-coded list, with a second, stronger list once the level passes
 * LEVEL_THRESHOLD. Under any other locale it returns the localized "congrats" string from
 * Resolver, so every level shows the same text. congratsSayings holds the two lists, indexed 0 and
 * 1.
 */
package com.mibetra.game.Services;

import com.mibetra.game.Resolver;
import com.mibetra.game.Utils;

import java.util.Locale;

public class Vocabulary {

    private static int LEVEL_THRESHOLD = 15;

    public static String[][] congratsSayings = new String[][] {

            new String[] {
                    "Good Job!",
                    "Great!",
                    "Perfect!",
                    "Keep It Up!",
                    "Nice!",
                    "Super!",
                    "Right On!",
                    "Bravo!",
                    "You Got It!",
                    "Superb!",
                    "Nice Going!",
                    "Way To Go!",
                    "Great Job!",
                    },
             new String[] {

                "Sensational!",
                "Excellent!",
                "Super Duper!",
                "Wonderful!",
                "Outstanding!",
                "Tremendous!",
                "Splendid!",
                "Marvelous!",
                "Terrific!",
                "Lovely!",
                "Stellar!",
                "Fantastic!",
                "Awesome!",
                "Amazing!",

             }
    };

    public static String getRandomCongrats(int level) {
        String s;
        if (Locale.getDefault().getLanguage().equals("en")) {
            int i;
            // Level 15 still uses list 0; level 16 switches to list 1.
            if (level > LEVEL_THRESHOLD) {
                i = 1;
            } else i = 0;
            // Picks an index from 0 to the last element of the chosen list.
            int sayingIndex = Utils.randInt(0, congratsSayings[i].length - 1);
            s = congratsSayings[i][sayingIndex];
        } else {
            s = Resolver.instance.getString("congrats");
        }
        return s;
    }

}
