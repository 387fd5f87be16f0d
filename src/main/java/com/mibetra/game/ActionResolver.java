/*
 * Declares the platform services the game core calls through one object: Play Games sign-in,
 * scores, achievements and leaderboards, banner and full-screen ads, sharing, analytics events,
 * full-version purchase, string lookup by key and rating. PolyPath receives an implementation and
 * also hands it to Resolver.
 */
package com.mibetra.game;

import com.mibetra.game.Services.Progress;

public interface ActionResolver {
    public boolean getSignedInGPGS();
    public void loginGPGS();
    public void submitScoreGPGS(int score);
    public void unlockAchievementGPGS(String achievementId);
    public void getLeaderboardGPGS();
    public void getAchievementsGPGS();
    public void showBanner();
    public void hideBanner();
    public void tweet(String message);
    public void shareFacebook(String message);
    public void trackEvent(String category, String action);
    public void trackEvent(String category, String action, String label);
    public void showAd();
    public void hideAd();
    public void fullVersion(String cost);
    public void inAppBilling(Progress progress);
    public void initGameHelper();
    public void forceFullIfPurchased(Progress progress);
    public String getString(String key);
    public void rate();
}
