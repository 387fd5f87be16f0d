/*
 * Draws the animated game background. A full-screen texture is chosen by BgType, with drifting
 * "radial" images as actors and a particle effect drawn separately through drawParticles. act
 * advances several independent countdowns. These are a colour blend for transitions and flashes,
 * particle fade in or out, and a crossfade from the previous background that draw paints over the
 * new one. transitionTo starts the blend and the crossfade, fades out existing radials and spawns
 * new ones. Radials appear only once initAnimation has run, because the flag it sets is static and
 * shared by every instance.
 */
package com.mibetra.game.Stages;

import com.mibetra.game.Assets.Assets;
import com.mibetra.game.Utils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;

public class DynamicBackgroundStage extends Stage {
	private static final int MIN_RADIAL_SIZE = 200, MAX_RADIAL_SIZE = 250;
	private static final int MAX_X_OFFSET = 40, MAX_Y_OFFSET = 40;
	private static final float MIN_OPACITY = 0.8f;
	private static final int MAX_RADIALS = 1, BURST_RADIAL_SEC = 3;
	/**
	 * Static, so once any instance calls initAnimation, every instance, including ones created
	 * later, spawns radials in initRadials.
	 */
	private static boolean initializedAnim = false;

	private ShapeRenderer shapeRenderer;

	private static final float FLASH_OPACITY = 0.1f, FLASH_TIME = 0.5f,
			TRANSITION_TIME = 0.75f, FADE_PARTICLES_TIME = 0.75f;

	private float transitionTimer = 0;
	private float flashTimer = 0;
	private float fadeBgTimer = 0;
	private float fadeInTimer = 0, fadeOutTimer = 0;

	private BgType prevBg;
	private Color startColor, targetColor;

	public BgType currentBg;
	public ParticleEffect particles;

	public enum BgType {
		YELLOW(new Color(219 / 255f, 165 / 255f, 79 / 255f, 1), 0), RED(
				new Color(153 / 255f, 86 / 255f, 80 / 255f, 1), 1), WHITE(
				new Color(153 / 255f, 86 / 255f, 80 / 255f, 1), 2);

		public TextureRegion radial;
		public Color base;
		public int bgInt;
		public TextureRegion bg;

		BgType(Color base, int bgInt) {
			this.base = base;
			this.bgInt = bgInt;

			// Enum constants are built when BgType is first used, so Assets.instance must already
			// be loaded by then; setBackgroundSetting reloads the texture.
			this.bg = Assets.instance.backgrounds[bgInt];
		}

		public void setAnimationRadial() {
			// Radials are loaded lazily by randomRadial the first time a radial is needed for this
			// type.
			radial = Assets.instance.bgRadials[bgInt];
		}

		public void setBackgroundSetting() {
			bg = Assets.instance.backgrounds[bgInt];
		}
	}

	public DynamicBackgroundStage(BgType currentBg, Viewport viewport) {
		super(viewport);

		this.currentBg = currentBg;

		shapeRenderer = new ShapeRenderer();
		// The projection matrix is taken once from the camera as it stands at construction.
		shapeRenderer.setProjectionMatrix(viewport.getCamera().combined);

		shapeRenderer.setColor(currentBg.base);

		initRadials();

		particles = new ParticleEffect();

		particles.load(Assets.instance.particleBgFile,
				Assets.instance.particleBgImagesDir);

		particles.scaleEffect(2);
		// Scale 2, positioned at the horizontal middle of the 100-unit area the background is
		// drawn to, at the bottom edge.
		particles.setPosition(50, 0);

		initParticle();
	}

	public void initParticle() {
		fadeInTimer = FADE_PARTICLES_TIME;
		particles.start();
	}

	public void stopParticle() {
		fadeOutTimer = FADE_PARTICLES_TIME;
	}

	/**
	 * Only the first emitter's upper transparency bound is changed, so any other emitters keep
	 * their own opacity.
	 */
	private void setParticleOpacity(ParticleEffect particles, float opacity) {
		particles.getEmitters().get(0).getTransparency().setHigh(opacity);
	}

	public void initAnimation() {
		currentBg.setBackgroundSetting();
		initializedAnim = true;
		initRadials();
	}

	private void initRadials() {
		if (initializedAnim) {
			for (int i = 0; i < MAX_RADIALS; i++) {
				addRadial();
			}
		}
	}

	public void transitionTo(BgType bg) {
		// Asking for the type that is already current does nothing, so no fade or new radials are
		// started.
		if (bg != currentBg) {
			prevBg = currentBg;

			currentBg = bg;

			for (Actor actor : this.getActors()) {
				actor.clearActions();
				// Existing radials fade out over half the transition and then remove themselves,
				// replacing whatever action they were running.
				actor.addAction(Actions.sequence(
						Actions.fadeOut(TRANSITION_TIME / 2),
						Actions.removeActor()));
			}

			// A copy is taken, because the renderer's colour object is changed on every frame of
			// the blend.
			startColor = shapeRenderer.getColor().cpy();
			targetColor = bg.base;
			transitionTimer = TRANSITION_TIME;

			currentBg.setBackgroundSetting();

			initRadials();

			fadeBgTimer = TRANSITION_TIME;
		}
	}

	/**
	 * Brightens each channel by FLASH_OPACITY, clamped to 1, and then eases back to the base
	 * colour over FLASH_TIME. For example, a red of about 0.859 starts at about 0.959.
	 */
	public void flash() {
		flashTimer = FLASH_TIME;

		targetColor = currentBg.base;

		startColor = new Color(
				MathUtils.clamp(currentBg.base.r + FLASH_OPACITY, 0.0f, 1.0f),
				MathUtils.clamp(currentBg.base.g + FLASH_OPACITY, 0.0f, 1.0f),
				MathUtils.clamp(currentBg.base.b + FLASH_OPACITY, 0.0f, 1.0f), 1);
	}

	private void updateTransitionColors(float fractionLeft) {
		// fractionLeft runs from 1 down to 0, so percent runs from 0 to 1 and the colour moves
		// from startColor to targetColor.
		float percent = (1f - fractionLeft);

		shapeRenderer.setColor(colorVal(startColor.r, targetColor.r, percent),
				colorVal(startColor.g, targetColor.g, percent),
				colorVal(startColor.b, targetColor.b, percent), 1);

	}

	private void clearTransitionColors() {
		startColor = null;
		targetColor = null;
	}

	private float colorVal(float c1, float c2, float percent) {
		return (c2 - c1) * (percent) + c1;
	}

	private void addRadial() {
		// Each radial starts invisible at a random position, fades in, drifts to a second random
		// position and fades out. It removes itself when its duration ends.
		Image radial = randomRadial();

		int randDimension = Utils.randInt(MIN_RADIAL_SIZE, MAX_RADIAL_SIZE);

		int duration = Utils.randInt(BURST_RADIAL_SEC, BURST_RADIAL_SEC * 4);

		float alpha = Utils.randInt(8, 10) / 10f;

		// Integer division: a duration of 7 gives fadeSec 3, so the radial fades in during seconds
		// 0 to 3, fades out from 4 to 7 and is removed at 7, all after the delay.
		float fadeSec = duration / 2;

		int delay = Utils.randInt(0, BURST_RADIAL_SEC);
		if (delay < 1)
			delay = 0;

		Vector2 startPos = randPosition();
		Vector2 endPos = randPosition();

		radial.setSize(randDimension, randDimension);
		radial.setPosition(startPos.x, startPos.y);
		radial.getColor().a = 0;
		radial.addAction(Actions.delay(
				delay,
				Actions.parallel(Actions.alpha(alpha, fadeSec),
						Actions.moveTo(endPos.x, endPos.y, duration),
						Actions.delay(duration - fadeSec, Actions.fadeOut(fadeSec)),
						Actions.delay(duration, Actions.removeActor()))));
		addActor(radial);

	}

	private Image randomRadial() {
		if (currentBg.radial == null)
			currentBg.setAnimationRadial();

		return new Image(currentBg.radial);
	}

	private Vector2 randPosition() {
		return new Vector2(Utils.randInt(-120, 140), Utils.randInt(-160, 100));
	}

	public static BgType getBgForLevel(int level) {
		// Levels start at 1 and anything at or below 0 maps to the first type. The types then
		// cycle: level 1 gives YELLOW, 2 RED, 3 WHITE and 4 YELLOW again.
		int index = level > 0 ? level - 1 : 0;
		index = index % BgType.values().length;
		return BgType.values()[index];
	}

	@Override
	public void act(float delta) {
		// When a transition and a flash overlap, the flash block runs second and its colour is the
		// one kept for the frame.
		if (transitionTimer > 0) {
			transitionTimer = Math.max(transitionTimer - delta, 0);
			updateTransitionColors(transitionTimer / TRANSITION_TIME);
			if (transitionTimer == 0 && flashTimer == 0)
				clearTransitionColors();
		}

		if (flashTimer > 0) {
			flashTimer = Math.max(flashTimer - delta, 0);
			updateTransitionColors(flashTimer / FLASH_TIME);
		}

		// A fade-in takes priority, and a fade-out requested during one waits until the fade-in
		// reaches zero.
		if (fadeInTimer > 0) {
			fadeInTimer = Math.max(0, fadeInTimer - delta);

			float percent = 1.0f - (fadeInTimer / FADE_PARTICLES_TIME);
			setParticleOpacity(particles, percent);
		} else if (fadeOutTimer > 0) {
			fadeOutTimer = Math.max(0, fadeOutTimer - delta);

			float percent = fadeOutTimer / FADE_PARTICLES_TIME;
			setParticleOpacity(particles, percent);
		}

		particles.update(delta);

		// Counts down every frame and clamps at 0; draw uses it to fade the previous background.
		fadeBgTimer = Math.max(fadeBgTimer - delta, 0);

		super.act(delta);

	}

	@Override
	public void draw() {
		getBatch().begin();
		// The new background is drawn at full opacity, with the previous one on top, its alpha
		// falling from 1 to 0. Alpha is restored to 1 afterwards so later batch draws are opaque.
		// The radials leave their own colour on the batch, so it is reset first.
		getBatch().setColor(Color.WHITE);
		getBatch().draw(currentBg.bg, 0, 0, 100, 100);
		if (prevBg != null && fadeBgTimer > 0) {
			float opacity = fadeBgTimer / TRANSITION_TIME;
			getBatch().setColor(getBatch().getColor().r,
					getBatch().getColor().g, getBatch().getColor().b, opacity);
			getBatch().draw(prevBg.bg, 0, 0, 100, 100);
			getBatch().setColor(getBatch().getColor().r,
					getBatch().getColor().g, getBatch().getColor().b, 1f);
		}
		getBatch().end();
		// Actors, the radials among them, are drawn after the backgrounds, so they appear on top.
		super.draw();
	}

	@Override
	public void dispose() {
		shapeRenderer.dispose();
		super.dispose();
	}

	/**
	 * Not called from draw, so the caller decides when particles are drawn relative to this stage
	 * and other stages.
	 */
	public void drawParticles() {
		getBatch().begin();
		particles.draw(getBatch());
		getBatch().end();
	}
}
