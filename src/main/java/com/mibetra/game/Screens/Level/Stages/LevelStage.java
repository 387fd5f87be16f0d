/*
 * Renders a level's tile grid in four ordered layers, runs a flood animation that reveals path
 * tiles outward from each spawn, and fades and slides the stage out. init must supply the Level
 * before anything else runs. startFloodAnimation then builds a per-tile flood order and starts a
 * countdown that act advances each frame. drawLevelLayer reads that countdown to crop growing
 * tiles, pulse endpoints, fire one dirt particle per tile and broadcast one endpoint sound per
 * endpoint. slideOut removes actors and starts a second countdown, which act turns into the alpha
 * and slideoutPercent used while drawing; draw paints the layers, then re-adds Dot actors sorted
 * by height before drawing the actors and the background stage's particles.
 */
package com.mibetra.game.Screens.Level.Stages;

import com.mibetra.game.Actors.Dot;
import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.mibetra.game.Graph.PathGraph;
import com.mibetra.game.Screens.Level.Level;
import com.mibetra.game.Screens.Level.LevelParser;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Stages.EffectStage;
import com.mibetra.game.Stages.TransitionStage;
import com.mibetra.game.TupleInt;
import com.mibetra.game.Utils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LevelStage extends TransitionStage {

    private static final float FOOD_ROTATE_SPEED = 1.2f; //speed of food rotations
    private static final float FOOD_ROTATE_AMOUNT = 8f; // amount of food sway rotation in degrees

    /**
     * Vertical offset added to the food sprite's draw position on layer 2, in the same world units
     * as the tile size.
     */
    private static final float FOOD_Y_OFFSET = 1.5f;

    /**
     * BUBBLE_MULTI scales the layer-3 bubble relative to the tile; BUBBLE_Y raises it, and
     * BUBBLE_MOVE is the amplitude of its bob, which is driven by the same sine as the food sway.
     */
    private static final float BUBBLE_MULTI = 1.4f;
    private static final float BUBBLE_FADE_DELAY = 8f;
    private static final float BUBBLE_FADE_TIME = 1f;
    private static final float BUBBLE_Y = 2f;
    private static final float BUBBLE_MOVE = 0.15f;

    /**
     * Length in seconds of the whole flood reveal; the time is split into pathLength + 1 equal
     * steps, so a longer path fills each tile faster. It is non-final, and getFloodPercent reads
     * it live.
     */
    public static float FLOOD_TIME = 1.75f;
    /**
     * Alpha multiplier for line, open fork, fork-connect and spawn tiles, applied on top of the
     * slide-out opacity.
     */
    private static float LINE_OPACITY = 1.0f;
    /**
     * Length in seconds of slideOut's fade and upward slide.
     */
    public static float SLIDEOUT_TIME = 0.25f;

    /**
     * Direction a path flows through a tile. y grows upward, so UP means the later tile has the
     * larger y index; it keys directionTextures and decides which edge a flooding tile grows from.
     */
    private enum tileDirection {
        UP, LEFT, DOWN, RIGHT
    }

    /**
     * Counts down from FOOD_ROTATE_SPEED to 0 in act, and feeds the sine that sways food and bobs
     * bubbles.
     */
    private float foodRotateTimer = 0;
    private float bubbleFadeoutTime = 0;

    /**
     * Seconds since construction; only the bubble fade reads it, so bubbles fade once per stage
     * rather than once per flood.
     */
    private float elapsedTime = 0;
    /**
     * Seconds left in the flood reveal; 0 means no flood is running and tiles draw in full.
     */
    public float floodTime;
    /**
     * slideOutTime counts down from SLIDEOUT_TIME, while slideoutPercent moves from 0 toward -100
     * and is turned into opacity in drawLevelLayer.
     */
    private float slideOutTime;
    private float slideoutPercent;

    /**
     * Reorders Dot actors before each draw; see ActorComparator.
     */
    private ActorComparator dotComparator = new ActorComparator();
    /**
     * Maps a fork's outgoing direction to its ring texture key in Assets.instance.tiles.
     */
    private HashMap<tileDirection, String> directionTextures = new HashMap<tileDirection, String>();

    /**
     * Alpha for all tile drawing, lowered from 1 to 0 during slide-out.
     */
    private float stageAlpha;
    /**
     * Flood step per tile, indexed [x][y]: the step at which the tile fills, or -1 if the flood
     * never reached it. Only startFloodAnimation allocates it, and drawing reads it only while
     * floodTime > 0.
     */
    private int[][] floodAnimation;
    /**
     * Largest flood step assigned. The timeline is divided into pathLength + 1 steps so that step
     * pathLength also gets its own slice.
     */
    private int pathLength;
    private Level level;
    /**
     * Tile coordinates, stored as Vector2, that have already emitted their dirt particle. The list
     * is created once in the constructor, so each tile emits at most once for the stage's
     * lifetime.
     */
    private LinkedList<Vector2> activatedDirtEffects;
    /**
     * Endpoint coordinates whose sound has already been broadcast. Each startFloodAnimation
     * recreates the list, so sounds play again on every flood.
     */
    private LinkedList<Vector2> endpointsSounded;



    /**
     * Starts fully visible with no flood or slide running; floodAnimation and endpointsSounded
     * stay null until startFloodAnimation.
     */
    public LevelStage(Viewport viewport, Batch batch) {
        super(viewport, batch);

        elapsedTime = 0;
        floodTime = 0;
        slideOutTime = 0;
        slideoutPercent = 0;
        stageAlpha = 1;

        directionTextures.put(tileDirection.UP, "FORK_UP");
        directionTextures.put(tileDirection.DOWN, "FORK_DOWN");
        directionTextures.put(tileDirection.LEFT, "FORK_LEFT");
        directionTextures.put(tileDirection.RIGHT, "FORK_RIGHT");

        activatedDirtEffects = new LinkedList<Vector2>();
    }

    /**
     * Stores the level that every other method reads; call it before startFloodAnimation or draw.
     */
    public void init(Level level) {
        this.level = level;
    }

    /**
     * Numbers every reachable path tile with a flood step, then starts the countdown. The grid is
     * first reset to -1 so setFloodIndex can tell which tiles are unvisited, and each spawn is
     * seeded with step 0, so with two spawns both begin filling at the same moment.
     */
    public void startFloodAnimation() {
        endpointsSounded = new LinkedList<Vector2>();

        floodAnimation = new int[level.levelTiles.length][level.levelTiles[0].length];

        for(int x = 0; x < floodAnimation.length; x++) {
            for(int y = 0; y < floodAnimation[x].length; y++) {
                floodAnimation[x][y] = -1;
            }
        }

        pathLength = 0;

        //flood each spawn
        for(int i = 0; i < level.spawnCount; i++) {
            // A spawn flooded later does not renumber tiles that an earlier spawn already claimed.
            setFloodIndex(level.path.getSpawnIndex(i).x, level.path.getSpawnIndex(i).y, 0);
        }

        // act counts this down to 0, and getFloodPercent turns it into progress from 0 to 1.
        floodTime = FLOOD_TIME;
    }

    private void setFloodIndex(int x, int y, int index) {
        setFloodIndex(x, y, index, false);
    }

    /**
     * Depth-first fill: marks this tile with index, raises pathLength, then recurses into each
     * neighbour that is in bounds, still -1 and non-empty, giving it index + 1. A tile keeps the
     * step from the first branch that reaches it, which is not always the shortest route. Endpoint
     * neighbours are numbered but passed forceStop, so the flood does not continue through them.
     * Recursion depth grows with path length.
     */
    private void setFloodIndex(int x, int y, int index, boolean forceStop) {
        floodAnimation[x][y] = index;
        pathLength = Math.max(pathLength, index);

        //endpoints stop propagating flood
        if(!forceStop) {
            // Neighbours are visited in the order left, right, below, above, and this order
            // decides which branch claims tiles that can be reached from more than one side.
            TupleInt[] neighbors = {new TupleInt(x-1, y), new TupleInt(x+1, y), new TupleInt(x, y-1), new TupleInt(x, y+1)};
            for (TupleInt tuple : neighbors) {

                if (tuple.x >= 0 && tuple.y >= 0 && tuple.x < floodAnimation.length && tuple.y < floodAnimation[tuple.x].length
                        && floodAnimation[tuple.x][tuple.y] == -1) {
                    if (PathGraph.isNonEmptyTile(level.levelTiles[tuple.x][tuple.y], true, true)) {
                        setFloodIndex(tuple.x, tuple.y, index + 1, PathGraph.isEndpoint(level.levelTiles[tuple.x][tuple.y]));
                    }
                }
            }
        }
    }

    /**
     * Flood step currently filling. Example: pathLength 3 gives 4 steps, and at progress 0.6 the
     * value 0.6 * 4 = 2.4 floors to step 2. At progress 1 the result is pathLength + 1, which is
     * past every tile.
     */
    private int currentFloodTileIndex() {
        return (int)Math.floor(getFloodPercent() * (pathLength+1));
    }

    /**
     * Fraction of the current step that is done, from 0 to 1; in the example above, 2.4 - 2 = 0.4.
     */
    private float currentFloodTilePercent() {
        return (getFloodPercent() * (pathLength+1) - currentFloodTileIndex()) % 1.0f;
    }

    /**
     * 0 when the flood starts with floodTime = FLOOD_TIME, rising to 1 as floodTime reaches 0.
     * With FLOOD_TIME 1.75 and 0.7 s left, it is 1 - 0.4 = 0.6.
     */
    private float getFloodPercent() {
        return 1 - floodTime/FLOOD_TIME;
    }

    /**
     * Sorts Dot actors by descending y, so higher dots come first and lower dots are added, and
     * drawn, later and on top. Any pair that includes a non-Dot compares equal, and because
     * Collections.sort is stable such actors keep their order.
     */
    private class ActorComparator implements Comparator<Actor> {
        public int compare(Actor a1, Actor a2) {
            if(a1 instanceof Dot && a2 instanceof Dot) {
                return Float.compare(a2.getY(), a1.getY());
            }
            else {
                return 0;
            }
        }
    }

    /**
     * Removes every actor on the stage, not only Dots, then starts the countdown that act turns
     * into fade and slide values.
     */
    public void slideOut() {
        //remove dots
        for (Actor dot : getActors().toArray()) {
            dot.remove();
        }

        slideOutTime = SLIDEOUT_TIME;
    }

    /**
     * Turns the remaining slide-out time into elapsed time and eases both position and alpha with
     * sineIn, so the slide starts slowly and speeds up. stageAlpha moves from 1 to 0, and
     * slideoutPercent is the negated eased y, so a y of 25 gives -25 and a tile opacity of 0.75.
     */
    private void updateSlideOut() {
        float time = SLIDEOUT_TIME - slideOutTime;
        Vector2 startPosition = new Vector2(0, 0);
        Vector2 targetPosition = new Vector2(0, 100);
        Interpolation interpolation = Interpolation.sineIn;
        Vector2 position = Utils.getInterpolationPosition(time, SLIDEOUT_TIME, startPosition, targetPosition, interpolation);
        stageAlpha = Utils.getInterpolationValue(time, SLIDEOUT_TIME, 1, 0, interpolation);
        slideoutPercent = -position.y;
    }

    /**
     * Advances the timers each frame. Both countdowns clamp at 0, which the drawing code treats as
     * idle.
     */
    @Override
    public void act(float delta) {
        elapsedTime += delta;
        if(floodTime > 0)
            floodTime = Math.max(floodTime - delta, 0);

        if(slideOutTime > 0) {
            slideOutTime = Math.max(slideOutTime - delta, 0);
            updateSlideOut();
        }

        // When the timer reaches 0 it jumps back to FOOD_ROTATE_SPEED and counts down again, so
        // one sway cycle lasts about 1.2 s.
        if(foodRotateTimer == 0) {
            foodRotateTimer = FOOD_ROTATE_SPEED;
        }
        else {
            foodRotateTimer = Math.max(foodRotateTimer - delta, 0);
        }
    }

    /**
     * Endpoint test by enum name, used when drawing; the flood uses PathGraph.isEndpoint instead.
     */
    private boolean isTileEndpoint(LevelParser.Tile tile) {
        return tile.name().contains("ENDPOINT_");
    }

    /**
     * Flow direction through tile (x, y), found by comparing the previous vertex's tile index with
     * this one's. A vertex with no prev, such as the path start, is compared against its next
     * vertex instead, so the result describes the step leaving it. Example: prev (2,5) and current
     * (3,5) give RIGHT; prev (3,4) and current (3,5) give UP. Identical indices fall back to UP.
     */
    private tileDirection getTileDirection(int x, int y) {
        PathGraph.Vertex currentVertex = level.path.getVertex(x, y);
        PathGraph.Vertex prevVertex = currentVertex.prev;

        //if not valid to draw direction, reverse to see the other way
        if(prevVertex == null) {
            PathGraph.Vertex temp = currentVertex;
            currentVertex = currentVertex.next;
            prevVertex = temp;
        }

        TupleInt prevTileIndex = prevVertex.tileIndex;
        return prevTileIndex.x < currentVertex.tileIndex.x ? tileDirection.RIGHT :
                prevTileIndex.x > currentVertex.tileIndex.x ? tileDirection.LEFT :
                        prevTileIndex.y < currentVertex.tileIndex.y ? tileDirection.UP :
                                prevTileIndex.y > currentVertex.tileIndex.y ? tileDirection.DOWN : tileDirection.UP;
    }

    /**
     * Chooses the texture key for tile (x, y) from its type and from which neighbours
     * level.areTilesNonEmpty reports as filled; neighbours off the grid are null. The checks run
     * in a fixed order: spawn, horizontal line, vertical line, then the four corners, so a tile
     * with three or more filled neighbours takes the first match. Tiles that
     * PathGraph.isNonEmptyTile rejects stay EMPTY, which also keeps them out of drawing and out of
     * the flood handling.
     */
    private String getTileTextureString(int x, int y) {
        //Check surrounding tiles to see what connection we are.

        LevelParser.Tile currentTile = level.levelTiles[x][y];
        LevelParser.Tile leftTile = x == 0 ? null : level.levelTiles[x - 1][y];
        // Edge tests use Config.LEVEL_DIMENSIONS on both axes, so the grid is treated as square; y
        // + 1 is the tile above.
        LevelParser.Tile rightTile = x == Config.LEVEL_DIMENSIONS - 1 ? null : level.levelTiles[x + 1][y];
        LevelParser.Tile topTile = y == Config.LEVEL_DIMENSIONS - 1 ? null : level.levelTiles[x][y + 1];
        LevelParser.Tile bottomTile = y == 0 ? null : level.levelTiles[x][y - 1];

        //default render texture name
        String textureString = "EMPTY";

        //If endpoint, draw end point texture
        if(isTileEndpoint(currentTile)) {
            textureString = "ENDPOINT";
        }
        //if we are a fork (and we care about unconnected forks), draw the line so rest of forks can tell if they're in cycle
        else if(PathGraph.isNonEmptyTile(currentTile, true)) {

            //If our tile is not a fork, open forks count as filled neighbours;
            //forks themselves care about whether or not they're connected to unconnected forks.
            boolean treatOpenForkAsFilled = false;
            // Only a plain FORK passes false, so its connections ignore neighbouring open forks.
            if(!currentTile.name().equals("FORK")) {
                treatOpenForkAsFilled = true;
            }

            //watch for spawn
            if(currentTile.name().equals("SPAWN")) {
                // A spawn's texture faces away from its first filled neighbour, checked in the
                // order top, left, right, bottom, so a filled tile above gives SPAWN_BOTTOM. If no
                // neighbour is filled the key stays EMPTY.
                if (level.areTilesNonEmpty(new LevelParser.Tile[]{topTile}, treatOpenForkAsFilled)) {
                    textureString = "SPAWN_BOTTOM";
                } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{leftTile}, treatOpenForkAsFilled)) {
                    textureString = "SPAWN_RIGHT";
                } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{rightTile}, treatOpenForkAsFilled)) {
                    textureString = "SPAWN_LEFT";
                } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{bottomTile}, treatOpenForkAsFilled)) {
                    textureString = "SPAWN_TOP";
                }
            }


            //if lines, we're fine, draw line texture
            else if (level.areTilesNonEmpty(new LevelParser.Tile[]{leftTile, rightTile}, treatOpenForkAsFilled)) {
                textureString = "LINE_H";

                //If our current is an open fork junction, we need to draw it differently based on where the fork is relative to us.
                if (currentTile.name().equals("FORK_OPEN")) {
                    if (leftTile.name().equals("FORK")) {
                        textureString = "LINE_H_OPEN_LEFT";
                    } else if (rightTile.name().equals("FORK")) {
                        textureString = "LINE_H_OPEN_RIGHT";
                    }
                }
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{topTile, bottomTile}, treatOpenForkAsFilled)) {
                textureString = "LINE_V";

                //If our current is an open fork junction, we need to draw it differently based on where the fork is relative to us.
                if (currentTile.name().equals("FORK_OPEN")) {
                    if (topTile.name().equals("FORK")) {
                        textureString = "LINE_V_OPEN_TOP";
                    } else if (bottomTile.name().equals("FORK")) {
                        textureString = "LINE_V_OPEN_BOTTOM";
                    }
                }
            }

            //CORNER LINES
            else if (level.areTilesNonEmpty(new LevelParser.Tile[]{leftTile, topTile}, treatOpenForkAsFilled)) {
                textureString = "LINE_BOTTOM_RIGHT";
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{leftTile, bottomTile}, treatOpenForkAsFilled)) {
                textureString = "LINE_TOP_RIGHT";
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{rightTile, topTile}, treatOpenForkAsFilled)) {
                textureString = "LINE_BOTTOM_LEFT";
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{rightTile, bottomTile}, treatOpenForkAsFilled)) {
                textureString = "LINE_TOP_LEFT";
            }
        }

        return textureString;
    }

    /**
     * Chooses which ring texture a FORK shows. Starting from the tile's flow direction, it prefers
     * the neighbour straight ahead, then the two perpendicular ones, and passes false so open
     * forks count as empty. Example: flow RIGHT with only the tile above filled returns UP. For
     * RIGHT, LEFT and UP with no match it falls back to DOWN; the DOWN branch falls back to RIGHT
     * without checking that tile.
     */
    private tileDirection getForkDirection(int x, int y) {
        //Can only have forks that aren't forks as a neighbor, because that would make our current fork cardinal.
        LevelParser.Tile leftTile = x == 0 ? null : level.levelTiles[x - 1][y];
        LevelParser.Tile rightTile = x == Config.LEVEL_DIMENSIONS - 1 ? null : level.levelTiles[x + 1][y];
        LevelParser.Tile topTile = y == Config.LEVEL_DIMENSIONS - 1 ? null : level.levelTiles[x][y + 1];
        LevelParser.Tile bottomTile = y == 0 ? null : level.levelTiles[x][y - 1];

        //first get what tile we're on's connection direction
        tileDirection baseDirection = getTileDirection(x, y);

        //based on tile's connection direction, draw a primary vertical or horizontal directions
        //if this fork is pointing direction we're going, draw that one.
        if(baseDirection == tileDirection.RIGHT) {
            if (level.areTilesNonEmpty(new LevelParser.Tile[]{rightTile}, false)) {
                return tileDirection.RIGHT;
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{topTile}, false)) {
                return tileDirection.UP;
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{bottomTile}, false)) {
                return tileDirection.DOWN;
            }
        }
        else if(baseDirection == tileDirection.LEFT) {
            if (level.areTilesNonEmpty(new LevelParser.Tile[]{leftTile}, false)) {
                return tileDirection.LEFT;
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{topTile}, false)) {
                return tileDirection.UP;
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{bottomTile}, false)) {
                return tileDirection.DOWN;
            }
        }
        else if(baseDirection == tileDirection.UP) {
            if (level.areTilesNonEmpty(new LevelParser.Tile[]{topTile}, false)) {
                return tileDirection.UP;
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{leftTile}, false)) {
                return tileDirection.LEFT;
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{rightTile}, false)) {
                return tileDirection.RIGHT;
            }
        }
        else {
            if (level.areTilesNonEmpty(new LevelParser.Tile[]{bottomTile}, false)) {
                return tileDirection.DOWN;
            } else if (level.areTilesNonEmpty(new LevelParser.Tile[]{leftTile}, false)) {
                return tileDirection.LEFT;
            } else {
                return tileDirection.RIGHT;
            }
        }

        return tileDirection.DOWN;
    }

    /**
     * Draws one layer of the grid, rows bottom to top: 0 draws fork backing circles, 1 draws tile
     * textures and fork rings, 2 draws endpoint backings and swaying food, and 3 draws endpoint
     * bubbles. Each call opens and closes its own batch pass. For every tile it first works out
     * size, flood cropping, endpoint pulse and slide-out opacity; the flood bookkeeping (dirt
     * particles, endpoint sounds) runs on every layer, but the coordinate lists make each effect
     * fire only once.
     */
    private void drawLevelLayer(int layer) {
        Batch batch = getBatch();
        batch.begin();

        // Applies the slide-out fade to everything this pass draws; it is reset to 1 before end.
        batch.getColor().a = stageAlpha;

        for(int y = 0; y < Config.LEVEL_DIMENSIONS; y++) {
            for(int x = 0; x < Config.LEVEL_DIMENSIONS; x++) {

                float draw_x = (Config.TILE_DIMENSIONS * x);
                float draw_y = (Config.TILE_DIMENSIONS * y);

                //default size scaling
                float width = Config.TILE_DIMENSIONS;
                float height = Config.TILE_DIMENSIONS;

                //scaling and cropping animation variables when clearing a path
                // - are used for flood animation percent
                float drawPercentHeight = 1;
                float drawPercentWidth = 1;
                float xOffset = 0;
                float yOffset = 0;

                //circle pulse animation
                float scale = 1;

                LevelParser.Tile currentTile = level.levelTiles[x][y];

                //If this is an endpoint, we need to do different animation scaling.
                if(isTileEndpoint(currentTile)) {
                    // Endpoints draw ENDPOINT_SIZE times larger and stay centred: with a tile size
                    // of 10 and a factor of 1.5 the quad is 15 wide and starts 2.5 further left
                    // and down.
                    width *= Config.ENDPOINT_SIZE;
                    height *= Config.ENDPOINT_SIZE;
                    draw_x -= (width - Config.TILE_DIMENSIONS) / 2;
                    draw_y -= (height - Config.TILE_DIMENSIONS) / 2;
                }


                //grab proper texture
                String textureString = getTileTextureString(x, y);
                TextureRegion textureRegion = Assets.instance.tiles.get(textureString);


                //flood animation
                if(floodTime > 0 && !textureString.equals("EMPTY")) {
                    int curAnimTileIndex = currentFloodTileIndex();

                    //this tile isn't in current fill animation, so draw empty and skip
                    if(floodAnimation[x][y] > curAnimTileIndex) {
                        drawPercentHeight = 0;
                    }
                    //Empty tile in current animation area, filled part
                    else if(floodAnimation[x][y] == curAnimTileIndex) {

                        //particle dust effect on tile spawn
                        boolean alreadyActivated = false;
                        // Linear search of the tiles that have already emitted; the particle fires
                        // the first time the tile's step is reached, on whichever layer reaches it
                        // first.
                        for(Vector2 v : activatedDirtEffects) {
                            if(v.x == x && v.y == y) {
                                alreadyActivated = true;
                            }
                        }

                        if(!alreadyActivated) {
                            Vector2 screenPos = PathGraph.indexToPosition(x, y);
                            activatedDirtEffects.add(new Vector2(x, y));
                            // Passes the current background's bgInt along with the tile's screen
                            // position.
                            level.effectStage.effectParticleDirt(screenPos.x, screenPos.y, level.bgStage.currentBg.bgInt);
                        }

                        //texture drawing fill anim halfway
                        if(!isTileEndpoint(currentTile)) {
                            //increase height as we do rows
                            tileDirection direction = getTileDirection(x, y);
                            // A path tile grows along its flow direction by the step's progress.
                            // At 0.25 progress a DOWN tile shows a quarter-height strip raised by
                            // 0.75 of a tile, so the fill enters from the top edge; UP strips
                            // start at the bottom, LEFT strips at the right edge and RIGHT strips
                            // at the left.
                            if (direction == tileDirection.UP || direction == tileDirection.DOWN) {
                                drawPercentHeight = currentFloodTilePercent();
                            }

                            //for going down, clip from the top
                            if (direction == tileDirection.DOWN) {
                                yOffset = Config.TILE_DIMENSIONS * (1 - currentFloodTilePercent());
                            }

                            //increase width as we do columns
                            if (direction == tileDirection.LEFT || direction == tileDirection.RIGHT) {
                                drawPercentWidth = currentFloodTilePercent();
                            }

                            if (direction == tileDirection.LEFT) {
                                xOffset = Config.TILE_DIMENSIONS * (1 - currentFloodTilePercent());
                            }

                            //trim texture appropriately
                            Texture tileTexture = textureRegion.getTexture();
                            // Crops the atlas region from its top-left corner by the same
                            // fractions, so the image is cut rather than squashed; the int cast
                            // truncates to whole pixels.
                            textureRegion = new TextureRegion(tileTexture,
                                    textureRegion.getRegionX(),
                                    textureRegion.getRegionY(),
                                    (int) (textureRegion.getRegionWidth() * drawPercentWidth),
                                    (int) (textureRegion.getRegionHeight() * drawPercentHeight));
                        }
                        else {

                            // The endpoint in the filling step grows from nothing to full scale
                            // over that step; xOffset recentres it horizontally only.
                            if (isTileEndpoint(currentTile)) {
                                //pulse effect
                                scale = currentFloodTilePercent();
                                xOffset = (width - width * scale)/2;


                                //here we are queueing sounds!
                                boolean found = false;
                                for(Vector2 v : endpointsSounded) {
                                    if(v.x == x && v.y == y) {
                                        found = true;
                                    }
                                }

                                //here we are playing sounds
                                if(!found) {
                                    // Broadcast once per endpoint per flood; endpointsSounded
                                    // stops it repeating on later frames and layers.
                                    level.messages.broadcast(new Event("endpoint_sound"));
                                    endpointsSounded.add(new Vector2(x, y));
                                }
                            }
                        }
                    }
                }

                //offset draw for sexy
                draw_x = draw_x + xOffset + EffectStage.LEVEL_CAMERA_OFFSET_X;
                // EffectStage's camera offsets shift every tile by the same amount.
                draw_y = draw_y + yOffset + EffectStage.LEVEL_CAMERA_OFFSET_Y;

                //set current opacity for slider
                float currentOpacity = (100 + slideoutPercent) / 100;
                if(currentOpacity < 1) {
                    batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, currentOpacity);
                }


                //draw fork base ring
                if(layer > 0 && currentTile.name().equals("FORK")) {

                    float forkInset;
                    // A fork whose height is fully revealed gets a ring 5% of its width larger on
                    // each side, shifted so it stays centred; while filling, the ring draws
                    // without this inset.
                    if(drawPercentHeight >= 1) {
                        forkInset = width * drawPercentWidth * 0.05f; //extra sizing on fills
                    }
                    else {
                        forkInset = 0;
                    }

                    // The ring texture comes from getForkDirection through directionTextures.
                    batch.draw(Assets.instance.tiles.get(directionTextures.get(getForkDirection(x, y))),
                            draw_x - forkInset,
                            draw_y - forkInset,
                            width * drawPercentWidth + forkInset*2,
                            height * drawPercentHeight + forkInset*2);
                }
                //lines under and over forks
                else if(layer > 0 && currentTile.name().equals("LINE") ||
                        currentTile.name().equals("FORK_OPEN") ||
                        currentTile.name().equals("FORK_CONNECT") ||
                        currentTile.name().equals("SPAWN")) {
                    // Sets a reduced alpha that applies to this tile's texture, drawn later in the
                    // same iteration.
                    batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, LINE_OPACITY * currentOpacity);
                }
                //forks backing circle
                else if(layer == 0 && currentTile.name().equals("FORK")) {
                    //offsets
                    float backingCirclePercent = 1.9f;

                    // At 1.9 tiles wide, subtracting (1.9w - w)/2 centres the circle: w = 10 gives
                    // a width of 19 offset by 4.5.
                    float circleOffset = (width*backingCirclePercent - width)/2;
                    batch.draw(
                            Assets.instance.tiles.get("FORK_CIRCLE"),
                            draw_x - circleOffset,
                            draw_y - circleOffset,
                            0, 0,
                            width * drawPercentWidth * backingCirclePercent,
                            height * drawPercentHeight * backingCirclePercent,
                            scale,
                            scale, 0);
                }


                if(!textureString.equals("EMPTY")) {

                    //these textures are on layer 1
                    if(layer == 1 && !isTileEndpoint(currentTile)) {
                        // Drawn 1% oversize so neighbouring tiles overlap slightly; scale uses
                        // origin (0,0), so it scales from the bottom-left corner.
                        batch.draw(
                                textureRegion,
                                draw_x, draw_y,
                                0, 0,
                                width * drawPercentWidth * 1.01f,
                                height * drawPercentHeight * 1.01f,
                                scale,
                                scale, 0);
                    }

                    // One full sine period per food cycle, ranging from -1 to 1, shared by the
                    // food rotation and the bubble bob; a value of 0.5 tilts the food by 4
                    // degrees. 3.14 stands in for pi.
                    float scalePercent =(float) Math.sin((foodRotateTimer/FOOD_ROTATE_SPEED) * 2 * 3.14f);

                    //food draw on queue layer 2
                    if (layer == 2 && isTileEndpoint(currentTile)) {
                        TextureRegion foodTexture = Assets.instance.foods.get(currentTile.name());
                        TextureRegion backingTexture = Assets.instance.backing.get(currentTile.name());

                        //rotating back and forth
                        float rotation = scalePercent * FOOD_ROTATE_AMOUNT;
                        float FOOD_MULTI = 0.8f;

                        // The backing is drawn first so the food appears over it.
                        batch.draw(
                                backingTexture,
                                draw_x + 0.12f, draw_y + 0.5f,
                                0,
                                0,
                                width * drawPercentWidth,
                                height * drawPercentHeight,
                                scale,
                                scale, 0);

                        // The origin at half the food's size makes it rotate about its centre.
                        batch.draw(
                                foodTexture,
                                draw_x + 1.25f, draw_y + FOOD_Y_OFFSET,
                                width * drawPercentWidth * FOOD_MULTI/2,
                                height * drawPercentWidth * FOOD_MULTI/2,
                                width * drawPercentWidth * FOOD_MULTI,
                                height * drawPercentHeight * FOOD_MULTI,
                                scale,
                                scale, rotation);
                    }

                    //BIG BUBBLE thats over title food but under particles
                    if (layer == 3 && isTileEndpoint(currentTile)) {

                        float opacity = 1;

                        //bubble fade out
                        if(elapsedTime > BUBBLE_FADE_DELAY) {
                            // Fades linearly after the delay: an elapsedTime of 8.5 gives opacity
                            // 0.5, and 9 or later gives 0.
                            opacity = 1 - Math.min((elapsedTime-BUBBLE_FADE_DELAY)/BUBBLE_FADE_TIME, 1);
                        }

                        //drawing
                        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, opacity) ;
                        // The bubble bobs opposite the sine: at scalePercent 1 it sits BUBBLE_MOVE
                        // below its BUBBLE_Y rest height.
                        batch.draw(
                                Assets.instance.bubbles.get(currentTile.name()),
                                draw_x - 1.75f,
                                draw_y + BUBBLE_Y - BUBBLE_MOVE * scalePercent,
                                0, 0,
                                width * drawPercentWidth * BUBBLE_MULTI,
                                height * drawPercentHeight * BUBBLE_MULTI,
                                scale,
                                scale, 0);
                        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1) ;

                    }
                }


                // Resets alpha after every tile so the slide-out or line opacity set for this tile
                // does not carry over to the next one.
                batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1);
            }
        }

        // Restores the alpha that was set from stageAlpha at the start of the pass.
        batch.getColor().a = 1;

        batch.end();

    }




    @Override
    public void draw() {
        //draw level tile layers

        drawLevelLayer(0); // BASE CIRCLES
        drawLevelLayer(1); // BASE BLOCK
        drawLevelLayer(2); // FOOD
        drawLevelLayer(3); // SPEACH BUBBLES

        //draw dots after others (on top)
        //sort from top down so that dots can overlap one another.
        List<Actor> actors = Arrays.asList(getActors().toArray());
        for(Actor a : actors) {
            if(a instanceof Dot) {
                a.remove();
            }
        }

        Collections.sort(actors, dotComparator);

        for(Actor a : actors) {
            if(a instanceof Dot) {
                addActor(a);
            }
        }

        //draw children
        super.draw();


        //draw our level's stage particles in here so they're always on top of tiles, but don't obstruct effects stage
        level.bgStage.drawParticles();
    }



}
