/*
 * Loads and holds every image, font, sound and music asset the game uses, through one shared
 * instance reached by the static field. Loading runs in two phases. First, init queues the audio
 * and the loading image on the given libGDX AssetManager, waits for them, then queues the texture
 * atlas without waiting for it. After the caller has let the manager finish the atlas, setTextures
 * copies named regions out of it into the public fields, maps and arrays that the rest of the game
 * reads directly. dispose frees the manager's assets plus the fonts and loading texture made
 * outside it, after which no region is usable.
 */
package com.mibetra.game.Assets;

import com.mibetra.game.Services.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Serves as the manager's error listener, so a failed load is reported through error rather than
 * thrown out of the manager's loading calls.
 */
public class Assets implements Disposable, AssetErrorListener {
    /**
     * Supplied by the caller in init; every queued asset belongs to this manager and is freed when
     * the manager is disposed.
     */
    public AssetManager assetManager;
    /**
     * Set only by setTextures; every TextureRegion field below is a region of this atlas, so they
     * all share its lifetime.
     */
    public TextureAtlas atlas;

    // UI Assets
    public BitmapFont font;
    /**
     * Separate instance read from the same font file as font, so changing the scale or color of
     * one leaves the other unchanged.
     */
    public BitmapFont font2;

    // Particles
    public FileHandle particleFile;
    /**
     * Only file handles are resolved for the particle files; nothing is read from them here. Both
     * effects take their images from the same effects directory.
     */
    public FileHandle particleImagesDir;

    public FileHandle particleBgFile;
    public FileHandle particleBgImagesDir;

    /**
     * Built in createLoadingSprite from its own Texture, outside the asset manager, so it exists
     * before the atlas has loaded.
     */
    public Sprite loadingSprite;

    public TextureRegion clearBtnUp;
    public TextureRegion clearBtnDown;

    public TextureRegion clearBtnUpComplete;
    public TextureRegion clearBtnDownComplete;

    public TextureRegion startBtnUp;
    public TextureRegion startBtnDown;

    public TextureRegion rewardsBtnUp;
    public TextureRegion rewardsBtnDown;

    public TextureRegion levelsBtnUp;
    public TextureRegion levelsBtnDown;

    public TextureRegion check;
    public TextureRegion rarr;
    public TextureRegion larr;
    public TextureRegion blackBg;
    public TextureRegion clearLongBtnUp;
    public TextureRegion clearLongBtnDown;
    public TextureRegion clearMedBtnUp;
    public TextureRegion clearMedBtnDown;
    public TextureRegion tap;
    public TextureRegion shadow;
    public TextureRegion dotWhite;
    public TextureRegion starComplete;
    public TextureRegion starCompleteLeft;
    public TextureRegion starIncomplete;
    public TextureRegion locked;
    public TextureRegion stamp;

    public TextureRegion shareUp;
    public TextureRegion shareDown;

    public TextureRegion leaderboardUp;
    public TextureRegion leaderboardDown;

    public TextureRegion soundOn;
    public TextureRegion soundOff;

    public TextureRegion optionsUp;
    public TextureRegion optionsDown;

    public TextureRegion pause;
    public TextureRegion fastForward;

    public TextureRegion facebook;

    public TextureRegion rateUp;
    public TextureRegion rateDown;

    public TextureRegion tapCircle;

    // Level Board
    public HashMap<String, TextureRegion> tiles;
    /**
     * Indexed [animal][pose]; setTextures fills seven animals by seven poses, with the pose order
     * given in its comments.
     */
    public TextureRegion[][] animalSprites;
    /**
     * Keyed ENDPOINT_0 to ENDPOINT_6, the same keys tiles uses for numbered endpoints, so one key
     * selects a matching tile, food, backing and bubble region.
     */
    public HashMap<String, TextureRegion> foods;
    public HashMap<String, TextureRegion> backing;
    public HashMap<String, TextureRegion> bubbles;
    /**
     * dots[i] holds the region actors/dot-(i+1), so valid indexes are 0 to 6.
     */
    public TextureRegion[] dots;
    // Hats
    public HashMap<String, TextureRegion> hats;

    // Background
    public TextureRegion[] bgRadials;
    /**
     * bgRadials[i] holds bg/bg(i+1) and backgrounds[i] holds bg/(i+1), three entries each.
     */
    public TextureRegion[] backgrounds;

    // Particles
    public TextureRegion particle;
    public TextureRegion[] particleDirt;
    public TextureRegion logo;
    public TextureRegion congrats;
    public TextureRegion congratsFree;
    public TextureRegion purchase;
    /**
     * Keyed by step name; setTextures only adds TAP, so any other key returns null.
     */
    public HashMap<String, TextureRegion> tutorials;

    // Medals
    public LinkedList<TextureRegion> medals;

    public TextureRegion[] startBar;

    /**
     * init resets this to false at the start of every load.
     */
    public boolean assetsLoaded;

    // Resource Manager
    public static final Assets instance = new Assets();
    private Assets() { }

    /**
     * Must run before setTextures. It returns with the atlas only queued, so the caller has to
     * keep calling update on the manager, or call finishLoading, before setTextures can fetch the
     * atlas.
     */
    public void init (AssetManager am) {
        assetsLoaded = false;
        assetManager = am;

        // set asset manager error handler
        assetManager.setErrorListener(this);

        // load fonts
        font = new BitmapFont(Gdx.files.internal("fonts/opensans.fnt"));
        font2 = new BitmapFont(Gdx.files.internal("fonts/opensans.fnt"));


        particleFile = Gdx.files.internal("effects/particle2.p");
        particleImagesDir = Gdx.files.internal("effects");

        particleBgFile = Gdx.files.internal("effects/bgparticle.p");
        particleBgImagesDir = Gdx.files.internal("effects");

        // load sounds
        loadAudio(Audio.scoresSounds);
        loadAudio(Audio.toggleSounds);




        // Short effects are queued as Sound, which libGDX loads fully into memory. The two tracks
        // below are queued as Music, which is streamed while it plays.
        loadAudio("sound/Buttons.ogg");
        loadAudio("sound/Build.ogg");
        loadAudio("sound/Lose.ogg");
        loadAudio("sound/Win.ogg");
        loadAudio("sound/Squish.ogg");

        // load music
        loadAudio("sound/music/home.ogg", Music.class);
        loadAudio("sound/music/game.ogg", Music.class);


        // Queued before finishLoading so that call waits for this image too.
        assetManager.load("loading.png", Texture.class);
        // The sprite gets its own Texture read straight from the file, not the managed one, so it
        // is ready as soon as this call returns.
        createLoadingSprite();
        // Blocks until everything queued so far (sounds, music, loading image) has loaded. The
        // atlas is queued only after this returns, so its loading is left to the caller.
        assetManager.finishLoading();
        // Queued last and not awaited; setTextures fetches it under this same path.
        assetManager.load("images/textures.atlas", TextureAtlas.class);


    }

    /**
     * Queues each path in the list as a Sound; an empty list queues nothing.
     */
    private void loadAudio(LinkedList<String> arr) {
        for (String value : arr) loadAudio(value);
    }

    private void loadAudio(String loc) {
        assetManager.load(loc, Sound.class);
    }

    /**
     * Takes a raw Class, so any asset type the manager can load is accepted; init uses it for
     * Music.
     */
    private void loadAudio(String loc, Class type) {
        assetManager.load(loc, type);
    }

    private void createLoadingSprite() {
        Texture loadingTexture = new Texture(Gdx.files.internal("loading.png"));
        // Shrinking the image uses Nearest filtering and enlarging it uses Linear.
        loadingTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        loadingSprite = new Sprite(loadingTexture);
    }

    /**
     * Requires the atlas queued by init to be fully loaded, because assetManager.get throws for an
     * asset that is not yet loaded. TextureAtlas.findRegion returns null for a name missing from
     * the atlas, so a wrong region name leaves its field or map entry null instead of failing
     * here. Calling this again builds new maps and arrays from the same atlas.
     */
    public void setTextures() {
        atlas = assetManager.get("images/textures.atlas");
        logo = atlas.findRegion("logo");

        tutorials = new HashMap<String, TextureRegion>();
        tutorials.put("TAP", atlas.findRegion("tutorial/tap"));

        tiles = new HashMap<String, TextureRegion>();
        tiles.put("DEBUG", atlas.findRegion("tiles/debug"));
        tiles.put("DOT", atlas.findRegion("tiles/dot"));
        tiles.put("FORK_CIRCLE", atlas.findRegion("tiles/fork-circle"));
        tiles.put("FORK_UP", atlas.findRegion("tiles/fork-up"));
        tiles.put("FORK_DOWN", atlas.findRegion("tiles/fork-down"));
        tiles.put("FORK_LEFT", atlas.findRegion("tiles/fork-left"));
        tiles.put("FORK_RIGHT", atlas.findRegion("tiles/fork-right"));
        tiles.put("EMPTY", atlas.findRegion("tiles/empty"));
        // Keys count from 0 while region names count from 1, so ENDPOINT_0 maps to
        // tiles/endpoint-1 and ENDPOINT_6 to tiles/endpoint-7. The foods, backing and bubbles maps
        // use the same shift.
        tiles.put("ENDPOINT_0", atlas.findRegion("tiles/endpoint-1"));
        tiles.put("ENDPOINT_1", atlas.findRegion("tiles/endpoint-2"));
        tiles.put("ENDPOINT_2", atlas.findRegion("tiles/endpoint-3"));
        tiles.put("ENDPOINT_3", atlas.findRegion("tiles/endpoint-4"));
        tiles.put("ENDPOINT_4", atlas.findRegion("tiles/endpoint-5"));
        tiles.put("ENDPOINT_5", atlas.findRegion("tiles/endpoint-6"));
        tiles.put("ENDPOINT_6", atlas.findRegion("tiles/endpoint-7"));
        tiles.put("LINE_H", atlas.findRegion("tiles/horizontal"));
        tiles.put("LINE_V", atlas.findRegion("tiles/vertical"));
        tiles.put("LINE_H_OPEN_LEFT", atlas.findRegion("tiles/horizontal-open-left"));
        tiles.put("LINE_H_OPEN_RIGHT", atlas.findRegion("tiles/horizontal-open-right"));
        tiles.put("LINE_V_OPEN_TOP", atlas.findRegion("tiles/vertical-open-top"));
        tiles.put("LINE_V_OPEN_BOTTOM", atlas.findRegion("tiles/vertical-open-bottom"));
        tiles.put("LINE_TOP_LEFT", atlas.findRegion("tiles/top-left"));
        tiles.put("LINE_TOP_RIGHT", atlas.findRegion("tiles/top-right"));
        tiles.put("LINE_BOTTOM_LEFT", atlas.findRegion("tiles/bottom-left"));
        tiles.put("LINE_BOTTOM_RIGHT", atlas.findRegion("tiles/bottom-right"));
        // Spawn tiles reuse the open-ended line regions, so SPAWN_LEFT and LINE_H_OPEN_LEFT draw
        // the same image.
        tiles.put("SPAWN_LEFT", atlas.findRegion("tiles/horizontal-open-left"));
        tiles.put("SPAWN_RIGHT", atlas.findRegion("tiles/horizontal-open-right"));
        tiles.put("SPAWN_TOP", atlas.findRegion("tiles/vertical-open-top"));
        tiles.put("SPAWN_BOTTOM", atlas.findRegion("tiles/vertical-open-bottom"));
        // The unnumbered ENDPOINT key is separate from ENDPOINT_0 to ENDPOINT_6 and points at its
        // own region.
        tiles.put("ENDPOINT", atlas.findRegion("tiles/endpoint"));


        tap = atlas.findRegion("effects/tap");
        shadow = atlas.findRegion("effects/shadow");
        dotWhite = atlas.findRegion("actors/dot-white");

        dots = new TextureRegion[7];
        dots[0] = atlas.findRegion("actors/dot-1");
        dots[1] = atlas.findRegion("actors/dot-2");
        dots[2] = atlas.findRegion("actors/dot-3");
        dots[3] = atlas.findRegion("actors/dot-4");
        dots[4] = atlas.findRegion("actors/dot-5");
        dots[5] = atlas.findRegion("actors/dot-6");
        dots[6] = atlas.findRegion("actors/dot-7");

        foods = new HashMap<String, TextureRegion>();
        foods.put("ENDPOINT_0", atlas.findRegion("foods/1"));
        foods.put("ENDPOINT_1", atlas.findRegion("foods/2"));
        foods.put("ENDPOINT_2", atlas.findRegion("foods/3"));
        foods.put("ENDPOINT_3", atlas.findRegion("foods/4"));
        foods.put("ENDPOINT_4", atlas.findRegion("foods/5"));
        foods.put("ENDPOINT_5", atlas.findRegion("foods/6"));
        foods.put("ENDPOINT_6", atlas.findRegion("foods/7"));

        backing = new HashMap<String, TextureRegion>();
        backing.put("ENDPOINT_0", atlas.findRegion("foods/1-backing"));
        backing.put("ENDPOINT_1", atlas.findRegion("foods/2-backing"));
        backing.put("ENDPOINT_2", atlas.findRegion("foods/3-backing"));
        backing.put("ENDPOINT_3", atlas.findRegion("foods/4-backing"));
        backing.put("ENDPOINT_4", atlas.findRegion("foods/5-backing"));
        backing.put("ENDPOINT_5", atlas.findRegion("foods/6-backing"));
        backing.put("ENDPOINT_6", atlas.findRegion("foods/7-backing"));

        bubbles = new HashMap<String, TextureRegion>();
        bubbles.put("ENDPOINT_0", atlas.findRegion("bubbles/1"));
        bubbles.put("ENDPOINT_1", atlas.findRegion("bubbles/2"));
        bubbles.put("ENDPOINT_2", atlas.findRegion("bubbles/3"));
        bubbles.put("ENDPOINT_3", atlas.findRegion("bubbles/4"));
        bubbles.put("ENDPOINT_4", atlas.findRegion("bubbles/5"));
        bubbles.put("ENDPOINT_5", atlas.findRegion("bubbles/6"));
        bubbles.put("ENDPOINT_6", atlas.findRegion("bubbles/7"));


        // animal here is the row
        animalSprites = new TextureRegion[7][7];

        // 0 = down
        // 1 = left
        // 2 = right
        // 3 = up
        // 4 = idle
        // 5 = happy
        // 6 = sad
        animalSprites[0][0] = atlas.findRegion("animals_sprites/1-bunny-down");
        animalSprites[0][1] = atlas.findRegion("animals_sprites/1-bunny-left");
        animalSprites[0][2] = atlas.findRegion("animals_sprites/1-bunny-right");
        animalSprites[0][3] = atlas.findRegion("animals_sprites/1-bunny-up");
        // Idle (column 4) reuses the down frame for every animal; for example, animalSprites[3][4]
        // and animalSprites[3][0] both hold 4-fox-down.
        animalSprites[0][4] = atlas.findRegion("animals_sprites/1-bunny-down");
        animalSprites[0][5] = atlas.findRegion("animals_sprites/1-bunny-happy");
        animalSprites[0][6] = atlas.findRegion("animals_sprites/1-bunny-sad");

        // Each row index is the number in the region name minus one. Row 1 is 2-squirrel, so
        // animalSprites[1][2] is 2-squirrel-right.
        animalSprites[1][0] = atlas.findRegion("animals_sprites/2-squirrel-down");
        animalSprites[1][1] = atlas.findRegion("animals_sprites/2-squirrel-left");
        animalSprites[1][2] = atlas.findRegion("animals_sprites/2-squirrel-right");
        animalSprites[1][3] = atlas.findRegion("animals_sprites/2-squirrel-up");
        animalSprites[1][4] = atlas.findRegion("animals_sprites/2-squirrel-down");
        animalSprites[1][5] = atlas.findRegion("animals_sprites/2-squirrel-happy");
        animalSprites[1][6] = atlas.findRegion("animals_sprites/2-squirrel-sad");

        animalSprites[2][0] = atlas.findRegion("animals_sprites/3-bird-down");
        animalSprites[2][1] = atlas.findRegion("animals_sprites/3-bird-left");
        animalSprites[2][2] = atlas.findRegion("animals_sprites/3-bird-right");
        animalSprites[2][3] = atlas.findRegion("animals_sprites/3-bird-up");
        animalSprites[2][4] = atlas.findRegion("animals_sprites/3-bird-down");
        animalSprites[2][5] = atlas.findRegion("animals_sprites/3-bird-happy");
        animalSprites[2][6] = atlas.findRegion("animals_sprites/3-bird-sad");

        animalSprites[3][0] = atlas.findRegion("animals_sprites/4-fox-down");
        animalSprites[3][1] = atlas.findRegion("animals_sprites/4-fox-left");
        animalSprites[3][2] = atlas.findRegion("animals_sprites/4-fox-right");
        animalSprites[3][3] = atlas.findRegion("animals_sprites/4-fox-up");
        animalSprites[3][4] = atlas.findRegion("animals_sprites/4-fox-down");
        animalSprites[3][5] = atlas.findRegion("animals_sprites/4-fox-happy");
        animalSprites[3][6] = atlas.findRegion("animals_sprites/4-fox-sad");

        animalSprites[4][0] = atlas.findRegion("animals_sprites/5-bear-down");
        animalSprites[4][1] = atlas.findRegion("animals_sprites/5-bear-left");
        animalSprites[4][2] = atlas.findRegion("animals_sprites/5-bear-right");
        animalSprites[4][3] = atlas.findRegion("animals_sprites/5-bear-up");
        animalSprites[4][4] = atlas.findRegion("animals_sprites/5-bear-down");
        animalSprites[4][5] = atlas.findRegion("animals_sprites/5-bear-happy");
        animalSprites[4][6] = atlas.findRegion("animals_sprites/5-bear-sad");

        animalSprites[5][0] = atlas.findRegion("animals_sprites/6-cat-down");
        animalSprites[5][1] = atlas.findRegion("animals_sprites/6-cat-left");
        animalSprites[5][2] = atlas.findRegion("animals_sprites/6-cat-right");
        animalSprites[5][3] = atlas.findRegion("animals_sprites/6-cat-up");
        animalSprites[5][4] = atlas.findRegion("animals_sprites/6-cat-down");
        animalSprites[5][5] = atlas.findRegion("animals_sprites/6-cat-happy");
        animalSprites[5][6] = atlas.findRegion("animals_sprites/6-cat-sad");

        animalSprites[6][0] = atlas.findRegion("animals_sprites/7-deer-down");
        animalSprites[6][1] = atlas.findRegion("animals_sprites/7-deer-left");
        animalSprites[6][2] = atlas.findRegion("animals_sprites/7-deer-right");
        animalSprites[6][3] = atlas.findRegion("animals_sprites/7-deer-up");
        animalSprites[6][4] = atlas.findRegion("animals_sprites/7-deer-down");
        animalSprites[6][5] = atlas.findRegion("animals_sprites/7-deer-happy");
        animalSprites[6][6] = atlas.findRegion("animals_sprites/7-deer-sad");

        hats = new HashMap<String, TextureRegion>();
        // Each of the sixteen hats is keyed by its plain name and found at hats/<name>; looking up
        // a name not in this list returns null from the map.
        String[] hatsArr = {"bandaid", "cowboyhat", "glasses", "tie", "fedora", "moustache", "tophat", "chefshat", "blush", "crown", "bowtie", "soldierhat", "nightcap", "snapback", "viking", "wizardhat"};
        for (String hatName : hatsArr)
            hats.put(hatName, atlas.findRegion("hats/" + hatName));

        bgRadials = new TextureRegion[3];
        bgRadials[0] = atlas.findRegion("bg/bg1");
        bgRadials[1] = atlas.findRegion("bg/bg2");
        bgRadials[2] = atlas.findRegion("bg/bg3");

        backgrounds = new TextureRegion[3];
        backgrounds[0] = atlas.findRegion("bg/1");
        backgrounds[1] = atlas.findRegion("bg/2");
        backgrounds[2] = atlas.findRegion("bg/3");

        tapCircle = atlas.findRegion("tap-circle");

        particle = atlas.findRegion("effects/particle");
        particleDirt = new TextureRegion[3];
        particleDirt[0] = atlas.findRegion("effects/particle-dirt-1");
        particleDirt[1] = atlas.findRegion("effects/particle-dirt-2");
        particleDirt[2] = atlas.findRegion("effects/particle-dirt-3");

        startBar= new TextureRegion[3];
        startBar[0] = atlas.findRegion("ui/startbary");
        startBar[1] = atlas.findRegion("ui/startbarg");
        startBar[2] = atlas.findRegion("ui/startbarb");
        
        startBtnUp = atlas.findRegion("mainmenu/start_btn");
        startBtnDown = atlas.findRegion("mainmenu/start_btn_down");

        rewardsBtnUp = atlas.findRegion("mainmenu/rewards_btn");
        rewardsBtnDown = atlas.findRegion("mainmenu/rewards_btn_down");

        levelsBtnUp = atlas.findRegion("mainmenu/levels_btn");
        levelsBtnDown = atlas.findRegion("mainmenu/levels_btn_down");


        check = atlas.findRegion("ui/check");
        clearBtnUp = atlas.findRegion("ui/clear-btn-up");
        clearBtnDown = atlas.findRegion("ui/clear-btn-down");
        // The complete variants are separate regions from the plain clear button, so a caller can
        // switch between the two pairs.
        clearBtnUpComplete = atlas.findRegion("ui/clear-btn-complete");
        clearBtnDownComplete = atlas.findRegion("ui/clear-btn-complete-down");

        clearLongBtnUp = atlas.findRegion("ui/clear-long-btn-up");
        clearLongBtnDown = atlas.findRegion("ui/clear-long-btn-down");

        clearMedBtnUp = atlas.findRegion("ui/clear-med-btn-up");
        clearMedBtnDown = atlas.findRegion("ui/clear-med-btn-down");

        rarr = atlas.findRegion("ui/rarr");
        larr = atlas.findRegion("ui/larr");
        
        pause = atlas.findRegion("ui/pause");
        fastForward = atlas.findRegion("ui/fast-forward");

        blackBg = atlas.findRegion("ui/black_bg");


        starComplete = atlas.findRegion("ui/star");
        starCompleteLeft = atlas.findRegion("ui/star-left-slight");

        starIncomplete= atlas.findRegion("ui/star-incomplete");

        locked = atlas.findRegion("ui/locked");
        stamp = atlas.findRegion("ui/stamp");

        congrats = atlas.findRegion("congrats");
        congratsFree = atlas.findRegion("congrats_free");
        purchase = atlas.findRegion("purchase");

        // Share, leaderboard, options and rate get the same region for Up and Down, so these
        // buttons look the same pressed and released.
        shareUp = atlas.findRegion("mainmenu/share");
        shareDown = atlas.findRegion("mainmenu/share");

        leaderboardUp = atlas.findRegion("mainmenu/leaderboard");
        leaderboardDown = atlas.findRegion("mainmenu/leaderboard");

        optionsUp = atlas.findRegion("mainmenu/options");
        optionsDown = atlas.findRegion("mainmenu/options");

        rateUp = atlas.findRegion("mainmenu/favorite");
        rateDown = atlas.findRegion("mainmenu/favorite");

        facebook = atlas.findRegion("mainmenu/facebook");


    }



    @Override
    public void dispose() {
        // This unloads everything the manager loaded, including the atlas, so every TextureRegion
        // field becomes unusable afterwards. The two fonts and the loading sprite's texture were
        // created outside the manager, so they are released here too.
        assetManager.dispose();
        font.dispose();
        font2.dispose();
        loadingSprite.getTexture().dispose();
    }

    /**
     * Called by the manager when an asset fails to load, because this object is its listener. It
     * only logs the failing file name and cause under the Assets tag and does not rethrow.
     */
    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        Gdx.app.error("Assets", "Couldn't load asset '" + asset.fileName + "'", (Exception) throwable);
    }
}
