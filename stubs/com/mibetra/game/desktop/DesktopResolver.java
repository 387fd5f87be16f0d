package com.mibetra.game.desktop;

import com.mibetra.game.ActionResolver;
import com.mibetra.game.Services.Progress;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the phone platform's services, which are not rebuilt for the desktop start: Google
 * Play Games sign-in, leaderboard and achievements, ads, in-app billing, Twitter and Facebook
 * sharing, analytics and the store's rating page. Each call prints one line naming it. Billing
 * always answers unpaid, so the game stays free. getString reads strings.properties.
 */
public class DesktopResolver implements ActionResolver {

    private final Properties strings = new Properties();
    private boolean signedIn = false;

    public DesktopResolver() {
        try (InputStreamReader in = new InputStreamReader(
                DesktopResolver.class.getResourceAsStream("/strings.properties"), StandardCharsets.UTF_8)) {
            strings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print(String call) {
        System.out.println(call);
    }

    public boolean getSignedInGPGS() { return signedIn; }
    public void loginGPGS() { print("loginGPGS"); signedIn = true; }
    public void submitScoreGPGS(int score) { print("submitScoreGPGS " + score); }
    public void unlockAchievementGPGS(String achievementId) { print("unlockAchievementGPGS " + achievementId); }
    public void getLeaderboardGPGS() { print("getLeaderboardGPGS"); }
    public void getAchievementsGPGS() { print("getAchievementsGPGS"); }
    public void showBanner() { print("showBanner"); }
    public void hideBanner() { print("hideBanner"); }
    public void tweet(String message) { print("tweet " + message); }
    public void shareFacebook(String message) { print("shareFacebook " + message); }
    public void trackEvent(String category, String action) { print("trackEvent " + category + " / " + action); }
    public void trackEvent(String category, String action, String label) { print("trackEvent " + category + " / " + action + " / " + label); }
    public void showAd() { print("showAd"); }
    public void hideAd() { print("hideAd"); }
    public void fullVersion(String cost) { print("fullVersion " + cost); }
    public void inAppBilling(Progress progress) { print("inAppBilling: not paid"); }
    public void initGameHelper() { print("initGameHelper"); }
    public void forceFullIfPurchased(Progress progress) { print("forceFullIfPurchased: not paid"); }
    public String getString(String key) { return strings.getProperty(key); }
    public void rate() { print("rate"); }
}
