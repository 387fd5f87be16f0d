/*
 * Moves an animal sprite along the level's path graph from a spawn vertex to an endpoint, then
 * plays a jump-and-fade and removes itself. Each draw call runs update while the level is PLAYING
 * or END. update steps the position toward the current vertex's next vertex, picks a facing, and
 * calls kill once no next vertex exists. kill broadcasts score or wrong_endpoint, then dot_end,
 * and sets useAct, after which update only runs scene2d actions. The position is kept in path
 * coordinates; draw shifts it to screen coordinates and restores it before returning.
 */
package com.mibetra.game.Actors;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Config;
import com.mibetra.game.Graph.PathGraph;
import com.mibetra.game.Hats.Hat;
import com.mibetra.game.Screens.Level.Level;
import com.mibetra.game.Screens.Level.LevelParser;
import com.mibetra.game.Services.Event;
import com.mibetra.game.Services.Hats;
import com.mibetra.game.Services.Messages;
import com.mibetra.game.Stages.EffectStage;
import com.mibetra.game.TupleInt;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Dot extends Image {


    /**
     * Shift applied to the drawn face and shadow so the larger face sprite sits over the smaller
     * logical dot.
     */
    public static final float SIZE_OFFSET = 2f;
    public static final float DOT_DIMENSIONS = 7f;
    private static final float FRAME_DURATION = 0.06f;
    private static final int FRAME_COLS = 8;
    private static final int FRAME_ROWS = 1;

    /**
     * Drawn face size, 11 units, four wider than the logical dot size of 7.
     */
    public static final float FACE_DIMENSIONS = DOT_DIMENSIONS + 4f;

    private static final float SHADOW_DIMENSIONS = FACE_DIMENSIONS ;
    private static final float GLOBAL_SPEED_MODIFIER = 1f;
    private static final float SCALE_AMOUNT = 0.18f;
    private static final float TRAIL_INTERVAL = 0.05f; // X seconds
    /**
     * Each activated hat adds 1/HAT_ONE_IN to the chance of wearing one; at four or more a hat is
     * always picked.
     */
    private static final float HAT_ONE_IN = 4f;
    private static final float FADE_TIME = 0.5f;
    public static final float JUMP_TIME = 0.5f;
    private static final float JUMP_HEIGHT = 4f;
    private static final float OPACITY_TIME = 0.5f;
    public static final boolean FORCE_HAT = false;


    /**
     * Frames cut from one sprite sheet row; rebuilt by setAnimation whenever the facing changes.
     */
    TextureRegion[] walkFrames;
    Animation<TextureRegion> currentAnimation;
    TextureRegion currentFrame;
    float stateTime;
    public FACING facing = FACING.NEUTRAL;
    private Vector2 previousPosition;
    private float moveSpeed = 15f;

    public boolean useAct = false;

    /**
     * Whether or not fadeTimer is running
     */
    private boolean isDone = false;
    private float fadeTimer = 0f;

    /**
     * Both the animation row index and the endpoint suffix a dot must reach to score.
     */
    public int dotType;

    private Level level;
    private Messages messages;
    private EffectStage effectStage;

    private float liveTimer;
    private float trailTimer;
    private float scaleTimer;
    private int animalType;
    private Hat hat;
    Drawable shadow;

    /**
     * Facing the current frames were built for; starts null so the first setAnimation call always
     * builds them.
     */
    private FACING facingAnim;
    /**
     * Last accepted movement target, used to keep heading to a vertex after the tile lookup has
     * moved on.
     */
    private Vector2 prevTargetPosition;

    public Dot(int type, Level level, Messages messages, EffectStage effectStage, int spawnNum) {
        dotType = type;

        this.level = level;
        this.messages = messages;
        this.effectStage = effectStage;

        liveTimer = 0f;
        trailTimer = 0f;
        // Starting at pi rather than 0 offsets the first scaleAmount cycle; resetTimers later sets
        // it to 0.
        scaleTimer = (float) Math.PI;

        animalType = type;

        setDrawable(new TextureRegionDrawable());
        setSize(DOT_DIMENSIONS, DOT_DIMENSIONS);
        setOrigin(DOT_DIMENSIONS / 2, DOT_DIMENSIONS / 2);

        // The spawn vertex's tile index is turned into a world position, so a dot starts exactly
        // on a vertex.
        TupleInt start = this.level.path.getSpawnVertex(spawnNum).tileIndex;
        Vector2 spawnPosition = PathGraph.indexToPosition(start.x, start.y);
        setPosition(spawnPosition.x, spawnPosition.y);

        int activatedHats = Hats.instance.getActivatedHatNames().length;
        // Example: two activated hats give 1 / 4 * 2 = 0.5, so half of all dots get a hat.
        float chanceOfHat = 1.0f / HAT_ONE_IN * activatedHats;
        if (activatedHats > 0) {
            if (activatedHats >= HAT_ONE_IN || MathUtils.random(0f, 1f) <= chanceOfHat) {
                hat = Hats.instance.getRandomActivatedHat();
                if (hat != null) {
                    hat.attachDot(this);
                }
            }
        }

        setAnimation(type, FACING.NEUTRAL);

        shadow = new TextureRegionDrawable(Assets.instance.shadow);
    }

    public Dot(int type, Level level, Messages messages, EffectStage effectStage) {
        this(type, level, messages, effectStage, 0);
    }

    /**
     * Only a change of state rebuilds the frames, so calling this every draw is cheap; a call with
     * another type but the same facing keeps the old frames.
     */
    public void setAnimation(int type, FACING state) {
        if (state != facingAnim) {
            facingAnim = state;
            TextureRegion sprites = Assets.instance.animalSprites[type][state.ordinal()];
            // The sheet is split into FRAME_COLS equal columns; at 0.06 s per frame the
            // eight-frame loop lasts 0.48 s.
            TextureRegion[][] tmp = sprites.split(sprites.getRegionWidth() / FRAME_COLS, sprites.getRegionHeight() / FRAME_ROWS);

            walkFrames = new TextureRegion[FRAME_COLS * FRAME_ROWS];
            int index = 0;
            for (int i = 0; i < FRAME_ROWS; i++) {
                for (int j = 0; j < FRAME_COLS; j++) {
                    walkFrames[index++] = tmp[i][j];
                }
            }

            currentAnimation = new Animation(FRAME_DURATION, walkFrames);
            // Restarting stateTime makes the new facing's loop begin at its first frame.
            stateTime = 0;
        }
    }


    public static enum FACING {
        NEUTRAL, LEFT, RIGHT, UP, DOWN, HAPPY, SAD
    }

    /**
     * Tile and vertex are looked up from the current position each call, so they change as the dot
     * crosses tile borders.
     */
    private LevelParser.Tile currentTile() {
        TupleInt index = currentTileIndex();
        return this.level.levelTiles[index.x][index.y];
    }

    private TupleInt currentTileIndex() {
        return PathGraph.positionToIndex(getX(), getY());
    }

    private PathGraph.Vertex currentVertex() {
        return this.level.path.getVertex(currentTileIndex().x, currentTileIndex().y);
    }

    /**
     * Scores only when the tile's name equals "ENDPOINT_" plus dotType; that same name is also the
     * key into the foods map for the effect.
     */
    private void kill() {
        isDone = true;
        if (currentTile().name().equals("ENDPOINT_" + dotType)) {
            effectStage.effectFood(currentVertex().getPosition().x, currentVertex().getPosition().y, Assets.instance.foods.get(currentTile().name()));
            this.messages.broadcast(new Event("score", 1f));
            this.messages.broadcast(new Event("score_sound", dotType));
            effectStage.effectRipple(currentVertex().getPosition().x, currentVertex().getPosition().y, new Color(1, 1, 1, 1f));


            this.messages.broadcast(new Event("screen_shake", 1f));
            this.messages.broadcast(new Event("screen_flash", 1f));

            // Make smiley face
            facing = FACING.HAPPY;

            effectStage.shortText(getX() - 1f, getY() + DOT_DIMENSIONS, "+1");

            jumpThenRemove(JUMP_HEIGHT);

            // PARTICLE HERE //
            effectStage.effectParticle(currentVertex().getPosition().x, currentVertex().getPosition().y);
        } else {
            effectStage.effectRipple(currentVertex().getPosition().x, currentVertex().getPosition().y, new Color(1, 1, 1, 1f), 5f);
            facing = FACING.SAD;

            // A wrong endpoint gives a jump half as high and a larger ripple instead of score
            // effects.
            jumpThenRemove(JUMP_HEIGHT / 2f);

            this.messages.broadcast(new Event("wrong_endpoint", 1f));
        }
        // Broadcast in both branches, after the score or wrong_endpoint event.
        this.messages.broadcast(new Event("dot_end", 1f));
    }

    /**
     * Setting useAct stops path movement in update and makes it run actions instead; the hat waits
     * out the rise before its one-second fade.
     */
    private void jumpThenRemove(float height) {
        useAct = true;
        addAction(jumpAndRemoveAction(height));
        if (hat != null) {
            hat.addAction(Actions.delay(JUMP_TIME, Actions.fadeOut(1f, Interpolation.sineIn)));
        }
    }

    /**
     * The jump start and landing point are the position at this call; rise and fall take 0.5 s
     * each in parallel with a 1 s fade, then the actor removes itself.
     */
    private Action jumpAndRemoveAction(float height) {
        return Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveTo(getX(), getY() + height, JUMP_TIME, Interpolation.sineOut),
                                Actions.moveTo(getX(), getY(), JUMP_TIME, Interpolation.sineIn)
                        ),
                        Actions.fadeOut(1f, Interpolation.sineIn)
                ),
                Actions.removeActor()
        );
    }

    /**
     * sin(t * 26.17994 - 2) gives a period of about 0.24 s; halving and adding 0.5 maps it into 0
     * to 1.
     */
    public float scaleAmount(){
        float scaleSin = 26.17994f;
        // oscillates between 0 and 1
        return ((float) Math.sin((scaleTimer * scaleSin) - 2) / 2f)+0.5f;
    }

    private void resetTimers() {
        scaleTimer = 0f;
        stateTime = 0f;
    }

    /**
     * Capping delta at 0.05 s limits the step after a stalled frame: at speed 15 a dot moves at
     * most 0.75 units per axis.
     */
    public void update() {
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.05f);

        // fadeTimer only runs after kill, and drives the fade-out in getOpacity.
        if (isDone) {
            fadeTimer += delta;
        }

        if (useAct) {
            super.act(delta);
            if (hat != null) {
                hat.act(delta);
            }
        } else {
            liveTimer += delta;

            scaleTimer += delta;

            Vector2 targetPosition;
            PathGraph.Vertex v = currentVertex();

            // check to see if dot has acquired a given target
            if (v.next != null) {
                // in this case, dot is between nodes and should be moving towards targetPosition
                targetPosition = v.next.getPosition();

                // if the new target lies on the other side of the dot than the previous one, keep the previous target
                if (prevTargetPosition != null) {
                    // Signs of the offset to the old and new targets are compared per axis;
                    // opposite signs on either axis mean the new target lies behind the dot.
                    float prevDiffX = getX() - prevTargetPosition.x;
                    float newDiffX = getX() - targetPosition.x;
                    float prevDiffY = getY() - prevTargetPosition.y;
                    float newDiffY = getY() - targetPosition.y;

                    if ((prevDiffX > 0 && newDiffX < 0) || (prevDiffX < 0 && newDiffX > 0) || (prevDiffY > 0 && newDiffY < 0) || (prevDiffY < 0 && newDiffY > 0)) {
                        // Example: at x = 10 heading to x = 12, entering a tile whose next vertex
                        // is at x = 8 gives prevDiffX -2 and newDiffX 2, so the dot keeps going to
                        // 12.
                        targetPosition = prevTargetPosition;
                    }
                }

                prevTargetPosition = targetPosition;
            } else {
                // in this case, dot has hit an endpoint and should be killed
                targetPosition = v.getPosition();
            }

            // Read every frame so a change to the level's dotSpeed takes effect at once.
            moveSpeed = this.level.dotSpeed;

            if (
                    (Math.abs(getX() - targetPosition.x) > 0.0001f) ||
                            (Math.abs(getY() - targetPosition.y) > 0.0001f)
            ) {
                float moveAmount = moveSpeed * delta * GLOBAL_SPEED_MODIFIER;
                // Each axis is clamped on its own, so diagonal steps can cover up to about 1.41
                // times moveAmount.
                float shiftX = MathUtils.clamp(targetPosition.x - getX(), -moveAmount, moveAmount);
                float shiftY = MathUtils.clamp(targetPosition.y - getY(), -moveAmount, moveAmount);
                setPosition(getX() + shiftX, getY() + shiftY);
                FACING prev = facing;
                double bias = 0.001;
                // A step counts as vertical only when the horizontal shift is at most 0.001 and
                // the vertical one exceeds it; the horizontal case mirrors this.
                if (shiftX <= bias && Math.abs(shiftY) > bias) {
                    if (shiftY > 0) {
                        facing = FACING.UP;
                    } else if (shiftY < 0) {
                        facing = FACING.DOWN;
                    }
                } else if (shiftY <= bias && Math.abs(shiftX) > bias) {
                    if (shiftX > 0) {
                        facing = FACING.RIGHT;
                    } else if (shiftX < 0) {
                        facing = FACING.LEFT;
                    }
                }

                // for diagonal movement, do some filtering to avoid jittering
                bias = 0.01;
                // When both axes move by more than 0.01, the previous facing is kept if the dot
                // still moves that way, so diagonal paths do not flip between two facings.
                if (Math.abs(shiftX) > bias && Math.abs(shiftY) > bias) {
                    if (shiftX > bias && prev == FACING.RIGHT) {
                        facing = FACING.RIGHT;
                    } else if (shiftX < -bias && prev == FACING.LEFT) {
                        facing = FACING.LEFT;
                    } else if (shiftY > bias && prev == FACING.UP) {
                        facing = FACING.UP;
                    } else if (shiftY < -bias && prev == FACING.DOWN) {
                        facing = FACING.DOWN;
                    }
                }

                // A new facing restarts the walk animation and the scale cycle.
                if (facing != prev) {
                    resetTimers();
                }
                trailTimer += delta;
                // trailTimer wraps back to 0 every TRAIL_INTERVAL seconds of movement.
                if (trailTimer > TRAIL_INTERVAL) {
                    trailTimer = 0f;
                }

            } else {
                // reached the end, so remove the dot
                kill();
            }
        }
    }

    /**
     * Fade-in wins: a dot killed during its first 0.5 s keeps the fade-in value, and liveTimer
     * stops once useAct is set.
     */
    public float getOpacity() {
        //// opacity decreased at begin of animation, and after death ////
        float opacity = 1f;
        if (liveTimer < FADE_TIME) {
            opacity = liveTimer / FADE_TIME;
        } else if (isDone && fadeTimer > FADE_TIME + 0) {
            // Opacity stays 1 for FADE_TIME after kill, then falls linearly: at fadeTimer 0.75 it
            // is 1 - 0.25 / 0.5 = 0.5, and it reaches 0 at 1.0.
            opacity = Math.max(0, 1f - ((fadeTimer - FADE_TIME) / FADE_TIME));
        }
        return opacity;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Movement is tied to drawing, so in any other level state the dot is drawn frozen in
        // place.
        if (level.state == Level.State.PLAYING || level.state == Level.State.END) {
            update();
        }

        setAnimation(animalType, facing);


        // Converts path coordinates to the drawn corner: half the dot size back, plus path and
        // camera offsets.
        float drawX = getX() - (DOT_DIMENSIONS / 2) + Config.PATH_OFFSET + EffectStage.LEVEL_CAMERA_OFFSET_X;
        float drawY = getY() - (DOT_DIMENSIONS / 2) + Config.PATH_OFFSET + EffectStage.LEVEL_CAMERA_OFFSET_Y;

        // Until the restoring setPosition below, getX and getY return this drawn position.
        setPosition(drawX, drawY);

        stateTime += Gdx.graphics.getDeltaTime();
        currentFrame = currentAnimation.getKeyFrame(stateTime, true);

        float opacity = getOpacity();

        // Only alpha is changed so the batch keeps its tint; it goes back to 1 before the hat
        // renders.
        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, opacity);


        // Shadow height keeps the shadow texture's aspect ratio at SHADOW_DIMENSIONS width, raised
        // by a third of its size.
        shadow.draw(batch,
                drawX - SIZE_OFFSET,
                SHADOW_DIMENSIONS / 3f + (drawY - SIZE_OFFSET),
                SHADOW_DIMENSIONS,
                (float) Assets.instance.shadow.getRegionHeight() / Assets.instance.shadow.getRegionWidth() * SHADOW_DIMENSIONS);

        batch.draw(currentFrame,
                drawX - SIZE_OFFSET,
                5f + (drawY - SIZE_OFFSET),
                FACE_DIMENSIONS, FACE_DIMENSIONS);

        batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);

        if(hat != null){
            hat.render(batch);
        }

        // Undoes the drawing offset exactly so update works in path coordinates again next frame.
        setPosition(getX() + (DOT_DIMENSIONS / 2) - Config.PATH_OFFSET - EffectStage.LEVEL_CAMERA_OFFSET_X, getY() + (DOT_DIMENSIONS / 2) - Config.PATH_OFFSET - EffectStage.LEVEL_CAMERA_OFFSET_Y);

        if (previousPosition == null) {
            previousPosition = new Vector2(drawX, drawY);
        } else {
            previousPosition.x = drawX;
            previousPosition.y = drawY;
        }
    }


}
