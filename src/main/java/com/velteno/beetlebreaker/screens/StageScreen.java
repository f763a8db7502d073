/*
 * Builds and runs the stage-selection map. The map has four full-width pages laid side by side at
 * x offsets of zero to three virtual widths, each with a background and art, and pages two to four
 * carry a dimmed lock overlay. The constructor creates the actors once into a group inserted into
 * the game stage, and puts a star counter on the stage's second root. show totals the stars of the
 * 72 levels from saved progress, hides locks whose thresholds are met, opens newly unlocked levels
 * and points the camera at the saved start page. render draws nothing until the image asset
 * manager finishes loading, then runs InitButtons once per show, draws and updates both groups and
 * handles the back key. Several actors are static so the static unlock methods can change them;
 * they stay null until a StageScreen is constructed.
 */
package com.velteno.beetlebreaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.bbengine.TutorialObject;
import com.velteno.beetlebreaker.bbengine.TutorialObjectClickBlocker;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.LeafObject;
import com.velteno.beetlebreaker.gameobjects.StageBackgroundObject;
import com.velteno.beetlebreaker.gameobjects.TextGameObject;
import com.velteno.beetlebreaker.helpers.CustomScanner;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.managers.AchievementsManager;

import java.util.Random;

public class StageScreen implements Screen {
	protected GameScreen gameScreen;
	/**
	 * Static, like the other shared actors here, so the static tryUnlockNewStages can reach them;
	 * each is assigned by the constructor.
	 */
	public static StageBackgroundObject background1;
	public static StageBackgroundObject background2;
	public static StageBackgroundObject background3;
	public static GameObject lock2Facebook, lock3Facebook, dot1, dot3, dot2, dot4, lock3Back, lock2Back, lock4Back, lock4;
	public static Group rootGroup;
	public static AnimatedTextGameObject starsCountTxt;
	private static GameObject star_stage2, star_stage3;
	public static GameObject starsCountImg;
	/**
	 * Fourth page background; unlike the first three it is an instance field and gets no
	 * GestureDetector in the input multiplexer.
	 */
	public final StageBackgroundObject background4;
	private final GameObject post;
	private static TextGameObject toUnlock2, toUnlock3;
	private final GdxGame game;
	private final SpriteBatch spriteBatch;
	/**
	 * One gesture detector per background of pages one to three, registered in the input
	 * multiplexer ahead of the game stage.
	 */
	private final GestureDetector processorStage1, processorStage2, processorStage3;
	/**
	 * Back-key latch: set by show and after a handled back press, cleared only on a frame where
	 * BACK is not held, so holding the key fires the back action once instead of every frame.
	 */
	private Boolean firsEnterFrame = true;
	/**
	 * Count of levels whose saved record is not -1, computed by createStems and read by
	 * createLeafs.
	 */
	private int levelsPassed;
	/**
	 * Stem currently being built; createStem assigns it and the leaf methods reskin it and insert
	 * leaves after it, so a stage's stem must be created before its leaves.
	 */
	private GameObject stem;
	/**
	 * isButtonsInited is cleared by show so render calls InitButtons again once per visit, after
	 * assets finish loading.
	 */
	private boolean isButtonsAdded, isButtonsInited;
	private float lastPosition;
	protected boolean unlock;
	/**
	 * Star-requirement labels for pages two and three, created lazily by InitButtons and refreshed
	 * by show once they exist.
	 */
	private TextGameObject needStars2, needStars3;
	
	/**
	 * Nulls the static actor references set by the constructor; afterwards tryUnlockNewStages
	 * throws a NullPointerException until a new StageScreen is built, because it dereferences
	 * lock2Back and the others.
	 */
	public static void resetStaticFields() {
		rootGroup = null;
		background1 = null;
		background2 = null;
		background3 = null;
		lock2Facebook = null;
		lock3Facebook = null;
		lock4 = null;
		dot1 = null;
		dot2 = null;
		dot3 = null;
		dot4 = null;
		lock3Back = null;
		star_stage3 = null;
		lock2Back = null;
		star_stage2 = null;
		toUnlock2 = null;
		toUnlock3 = null;
		starsCountTxt = null;
		starsCountImg = null;
	}
	
	public StageScreen(final GdxGame game) {
		spriteBatch = GdxGame.beetleStage.getSpriteBatch();
		this.game = game;

		rootGroup = new Group();
		rootGroup.setName("stageGroup");

		background1 = new StageBackgroundObject("stageback1", "stage1-back", false);
		background1.setPositionXY(0, 0);
		background1.folderName = "menu";
		background1.loadSkinOnDraw = true;
		background1.addListener(background1.getClickListener());
		// The game stage is taken out of the multiplexer here and re-added after the three
		// background detectors, so the detectors come first in processing order and see input
		// events before the stage.
		game.getInputMultiplexer().removeProcessor(GdxGame.beetleStage);
		processorStage1 = new GestureDetector(background1);
		game.getInputMultiplexer().addProcessor(processorStage1);
		rootGroup.addActor(background1);
		

		// Page one content uses unshifted coordinates; each later page repeats the layout offset
		// by VIRTUAL_GAME_WIDTH times its page index, e.g. crockville on page three at 2 * W +
		// 240.
		GameObject stage1 = new GameObject("stage1", false,true);
		stage1.setPositionXY(30, 30);
		stage1.folderName = "menu";
		stage1.loadSkinOnDraw = true;
		rootGroup.addActor(stage1);

		GameObject woodenville = new GameObject("woodenville", false,true);
		woodenville.setPositionXY(240, 20);
		woodenville.folderName = "menu";
		woodenville.loadSkinOnDraw = true;
		rootGroup.addActor(woodenville);

		background2 = new StageBackgroundObject("stageback2",
				"stage2-back", false);
		background2.setName("stageback2");
		background2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH, 0);
		background2.folderName = "menu";
		background2.loadSkinOnDraw = true;
		background2.addListener(background2.getClickListener());
		processorStage2 = new GestureDetector(background2);
		game.getInputMultiplexer().addProcessor(processorStage2);
		rootGroup.addActor(background2);

		background3 = new StageBackgroundObject("stageback3", "stage3-back", false);
		background2.setName("stageback2");
		background3.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2, 0);
		background3.folderName = "menu";
		background3.loadSkinOnDraw = true;
		background3.addListener(background3.getClickListener());
		processorStage3 = new GestureDetector(background3);
		game.getInputMultiplexer().addProcessor(processorStage3);
		rootGroup.addActor(background3);
		game.getInputMultiplexer().addProcessor(GdxGame.beetleStage);

		// Reuses the page-one background skin and gets only its click listener, without a gesture
		// detector.
		background4 = new StageBackgroundObject("stageback4", "stage1-back", false);
		background4.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 3, 0);
		background4.folderName = "menu";
		background4.loadSkinOnDraw = true;
		background4.addListener(background4.getClickListener());
		rootGroup.addActor(background4);

		GameObject backLight1 = new GameObject("light", false,true);
		backLight1.setPositionXY(40, 400);
		backLight1.folderName = "menu";
		backLight1.loadSkinOnDraw = true;
		// Origin 200, 417 on a 400 by 417 actor puts the pivot at the top centre, so the light
		// swings from its top edge.
		backLight1.setOriginX(200);
		backLight1.setOriginY(417);
		backLight1.setWidth(400);
		backLight1.setHeight(417);
		backLight1.setOnCreateFilter(true);
		// Rotates to +3 degrees over 3 seconds, then to -3 over 3 seconds with sine easing,
		// repeating forever: a six-second sway cycle.
		RotateToAction backLight_rotate1 = Actions.rotateTo(3, 3);
		RotateToAction backLight_rotate2 = Actions.rotateTo(-3, 3);
		backLight_rotate1.setInterpolation(Interpolation.sine);
		backLight_rotate2.setInterpolation(Interpolation.sine);
		backLight1.addAction(Actions.forever(Actions.sequence(
				backLight_rotate1, backLight_rotate2)));
		rootGroup.addActor(backLight1);

		GameObject backLight2 = new GameObject("light", false,true);
		backLight2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH + 40, 400);
		backLight2.folderName = "menu";
		backLight2.loadSkinOnDraw = true;
		backLight2.setOriginX(200);
		backLight2.setOriginY(417);
		backLight2.setWidth(400);
		backLight2.setHeight(417);
		backLight2.setOnCreateFilter(true);
		RotateToAction backLight_rotate12 = Actions.rotateTo(3, 3);
		RotateToAction backLight_rotate22 = Actions.rotateTo(-3, 3);
		backLight_rotate12.setInterpolation(Interpolation.sine);
		backLight_rotate22.setInterpolation(Interpolation.sine);
		backLight2.addAction(Actions.forever(Actions.sequence(
				backLight_rotate12, backLight_rotate22)));
		rootGroup.addActor(backLight2);

		GameObject backLight3 = new GameObject("light", false,true);
		backLight3.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 40, 400);
		backLight3.folderName = "menu";
		backLight3.loadSkinOnDraw = true;
		backLight3.setOriginX(200);
		backLight3.setOriginY(417);
		backLight3.setWidth(400);
		backLight3.setHeight(417);
		backLight3.setOnCreateFilter(true);
		RotateToAction backLight_rotate13 = Actions.rotateTo(3, 3);
		RotateToAction backLight_rotate23 = Actions.rotateTo(-3, 3);
		backLight_rotate13.setInterpolation(Interpolation.sine);
		backLight_rotate23.setInterpolation(Interpolation.sine);
		backLight3.addAction(Actions.forever(Actions.sequence(
				backLight_rotate13, backLight_rotate23)));
		rootGroup.addActor(backLight3);

		// Dust emitters have an empty skin name and only a particle effect; each copy's origin is
		// shifted by one page width like the other per-page actors.
		GameObject particle_dust = new GameObject("particle_dust", false);
		particle_dust.setOriginX(240);
		particle_dust.setOriginY(650);
		particle_dust.skinName = "";
		particle_dust.createParticle("p3", true);
		rootGroup.addActor(particle_dust);

		GameObject particle_dust2 = new GameObject("particle_dust",false);
		particle_dust2.setOriginX(GdxGame.VIRTUAL_GAME_WIDTH + 240);
		particle_dust2.setOriginY(650);
		particle_dust2.skinName = "";
		particle_dust2.createParticle("p3", true);
		rootGroup.addActor(particle_dust2);

		GameObject particle_dust3 = new GameObject("particle_dust",false);
		particle_dust3.setOriginX(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 240);
		particle_dust3.setOriginY(650);
		particle_dust3.skinName = "";
		particle_dust3.createParticle("p3", true);
		rootGroup.addActor(particle_dust3);

		// Half-transparent full-screen overlay dimming page two while it is locked; show and
		// tryUnlockNewStages hide it at 60 stars. Pages three and four repeat the pattern at 120
		// and 180.
		lock2Back = new GameObject("lock2-back", false,true);
		lock2Back.skinName = "background2";
		lock2Back.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH, 0);
		lock2Back.folderName = "inventory";
		lock2Back.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
		lock2Back.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);
		lock2Back.getColor().a = 0.5f;
		lock2Back.loadSkinOnDraw = true;
		lock2Back.setVisible(true);
		rootGroup.addActor(lock2Back);

		GameObject stage2 = new GameObject("stage2", false,true);
		stage2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH + 30, 30);
		stage2.folderName = "menu";
		stage2.loadSkinOnDraw = true;
		rootGroup.addActor(stage2);

		GameObject jellyville = new GameObject("jellyville", false,true);
		jellyville.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH + 240, 20);
		jellyville.folderName = "menu";
		jellyville.loadSkinOnDraw = true;
		rootGroup.addActor(jellyville);

		// The star icon, TO UNLOCK label and lock icon form the page-two lock badge; all three are
		// hidden together with lock2Back when the stage opens.
		star_stage2 = new GameObject("star_stage2", false,true);
		star_stage2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH + 140, 315);
		star_stage2.skinName = "star";
		star_stage2.folderName = "menu";
		star_stage2.setOrigin(17, 17);
		star_stage2.setScale(1.5f);
		star_stage2.loadSkinOnDraw = true;
		rootGroup.addActor(star_stage2);

		toUnlock2 = new TextGameObject("toUnlock2", false, 30);
		toUnlock2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH + 160, 295);
		toUnlock2.setText("TO UNLOCK");
		rootGroup.addActor(toUnlock2);

		lock2Facebook = new GameObject("facebooklock", false,true);
		lock2Facebook.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH + 129, 370);
		lock2Facebook.folderName = "menu";
		lock2Facebook.loadSkinOnDraw = true;
		lock2Facebook.setVisible(true);
		rootGroup.addActor(lock2Facebook);

		lock3Back = new GameObject("lock3-back", false,true);
		lock3Back.skinName = "background2";
		lock3Back.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2, 0);
		lock3Back.folderName = "inventory";
		lock3Back.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
		lock3Back.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);
		lock3Back.getColor().a = 0.5f;
		lock3Back.loadSkinOnDraw = true;
		lock3Back.setVisible(true);
		rootGroup.addActor(lock3Back);

		GameObject stage3 = new GameObject("stage3", false,true);
		stage3.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 30, 30);
		stage3.folderName = "menu";
		stage3.loadSkinOnDraw = true;
		rootGroup.addActor(stage3);

		GameObject crockville = new GameObject("crockville", false,true);
		crockville.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 240, 20);
		crockville.folderName = "menu";
		crockville.loadSkinOnDraw = true;
		rootGroup.addActor(crockville);

		star_stage3 = new GameObject("star_stage3", false,true);
		star_stage3.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 140, 315);
		star_stage3.skinName = "star";
		star_stage3.folderName = "menu";
		star_stage3.setOrigin(17, 17);
		star_stage3.setScale(1.5f);
		star_stage3.loadSkinOnDraw = true;
		rootGroup.addActor(star_stage3);

		toUnlock3 = new TextGameObject("toUnlock3", false, 30);
		toUnlock3.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 160, 295);
		toUnlock3.setText("TO UNLOCK");
		rootGroup.addActor(toUnlock3);

		lock3Facebook = new GameObject("facebooklock", false,true);
		lock3Facebook.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 129, 370);
		lock3Facebook.folderName = "menu";
		lock3Facebook.loadSkinOnDraw = true;
		lock3Facebook.setVisible(true);
		rootGroup.addActor(lock3Facebook);

		lock4Back = new GameObject("lock4-back", false,true);
		lock4Back.skinName = "background2";
		lock4Back.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 3, 0);
		lock4Back.folderName = "inventory";
		lock4Back.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
		lock4Back.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);
		lock4Back.getColor().a = 0.5f;
		lock4Back.loadSkinOnDraw = true;
		lock4Back.setVisible(true);
		rootGroup.addActor(lock4Back);

		// The page-four lock uses the same lock skin but is never hidden by this class, even when
		// lock4Back is.
		lock4 = new GameObject("coming-lock4", false,true);
		lock4.skinName = "facebooklock";
		lock4.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 3 + 129, 370);
		lock4.folderName = "menu";
		lock4.loadSkinOnDraw = true;
		lock4.setVisible(true);
		rootGroup.addActor(lock4);

		GameObject ironville = new GameObject("ironville", false,true);
		ironville.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 3 + 240, 20);
		ironville.folderName = "menu";
		ironville.loadSkinOnDraw = true;
		rootGroup.addActor(ironville);

		TextGameObject comingSoon1 = new TextGameObject("comingSoon1", false,
				30);
		comingSoon1.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 3 + 110, 365);
		comingSoon1.setText("IRON MADNESS!");

		TextGameObject comingSoon2 = new TextGameObject("comingSoon2", false,
				30);
		comingSoon2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 3 + 130, 320);
		comingSoon2.setText("");

		// Both labels go directly after lock4 so they draw above it; the second call pushes
		// comingSoon1 one slot further, giving the order lock4, comingSoon2, comingSoon1.
		rootGroup.addActorAfter(lock4, comingSoon1);
		rootGroup.addActorAfter(lock4, comingSoon2);

		post = new GameObject("buy-btn", false,true);
		post.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 3 - 30, 200);
		post.folderName = "menu";
		post.loadSkinOnDraw = true;
		post.setVisible(true);
		post.setTouchable(Touchable.enabled);
		post.addListener(new ClickListener() {

		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		      AudioPlayer.playSound("tap3");
		    }

		  });

		// Pagination dots sit at x offsets of 75, 100, 125 and 150 past the half width; dot3 takes
		// the on skin and occupies the first slot.
		dot3 = new GameObject("pagination-on", false,true);
		dot3.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH / 2 + 75, 100);
		dot3.folderName = "menu";
		dot3.loadSkinOnDraw = true;
		rootGroup.addActor(dot3);

		dot1 = new GameObject("pagination-off", false,true);
		dot1.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH / 2 + 100, 100);
		dot1.folderName = "menu";
		dot1.loadSkinOnDraw = true;
		rootGroup.addActor(dot1);

		dot2 = new GameObject("pagination-off", false,true);
		dot2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH / 2 + 125, 100);
		dot2.folderName = "menu";
		dot2.loadSkinOnDraw = true;
		rootGroup.addActor(dot2);

		dot4 = new GameObject("pagination-off", false,true);
		dot4.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH / 2 + 150, 100);
		dot4.folderName = "menu";
		dot4.loadSkinOnDraw = true;
		rootGroup.addActor(dot4);

		rootGroup.setTouchable(Touchable.enabled);

		// rootGroup is placed in the stage root just before getRoot2(), so the counter actors
		// added to getRoot2() below come after the map in the stage's child order.
		GdxGame.beetleStage.getRoot().addActorBefore(
				GdxGame.beetleStage.getRoot2(), rootGroup);

		// The counter starts fully transparent; show sets its alpha to 1 and hide back to 0, so it
		// appears only while this screen is shown.
		starsCountTxt = new AnimatedTextGameObject("starsCountTxt", false, 36);
		starsCountTxt.setOrigin(starsCountTxt.getPositionX(),
				starsCountTxt.getPositionY());
		starsCountTxt.setScale(0.7f);
		starsCountTxt.getColor().a = 0;
		GdxGame.beetleStage.getRoot2().addActor(starsCountTxt);

		starsCountImg = new GameObject("starsCountImg", "star", false);
		starsCountImg.folderName = "menu";
		starsCountImg.setPosition(70, 754);
		starsCountImg.getColor().a = 0f;
		starsCountImg.loadSkinOnDraw = true;
		starsCountImg.setOnCreateFilter(true);
		GdxGame.beetleStage.getRoot2().addActor(starsCountImg);

	}

	/**
	 * Creates or refreshes the page two and three requirement labels and starts a tutorial hint;
	 * render calls it once per show, after assets have loaded.
	 */
	public void InitButtons() {
		if (needStars2 == null) {
			needStars2 = new TextGameObject("points", false, 45);
			needStars2.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH + 210  , 349);
			// Shows collected over required, e.g. 42 collected gives X 42/60.
			needStars2.setText("X " + GdxGame.collectedStars + "/60");
			rootGroup.addActor(needStars2);
		}else {
			needStars2.setText("X " + GdxGame.collectedStars + "/60");
		}
		// This label is only hidden here, while needStars3 below is also made visible again when
		// under its threshold.
		if (GdxGame.collectedStars >= 60){
			needStars2.setVisible(false);
		}
		
		if (needStars3 == null) {
			needStars3 = new TextGameObject("points", false, 45);
			needStars3.setPositionXY(GdxGame.VIRTUAL_GAME_WIDTH * 2 + 210, 349);
			needStars3.setText("X " + GdxGame.collectedStars + "/120");
			rootGroup.addActor(needStars3);
		}else {
			needStars3.setText("X " + GdxGame.collectedStars + "/120");
		}
		if (GdxGame.collectedStars >= 120){
			needStars3.setVisible(false);
		} else {
			needStars3.setVisible(true);
		}

		if (!isButtonsAdded) {
			isButtonsAdded = true;
		}
		
		// Until the stage_level tutorial is marked used, the level-selection hint is shown; after
		// that the stage-unlock hint under stage_stage is requested instead.
		if (!GdxGame.tutorialObject.isTutorialUsed("stage_level")) {
			GdxGame.tutorialObject.initTutorial(
					"Tap a leaf to select a level", "stage_level", null);
		}else {
			GdxGame.tutorialObject.initTutorial(
					"Collect stars to unlock new stage", "stage_stage", null);
		}
	}

	/**
	 * Rebuilds stems and leaves: removes old level actors, counts available levels, then builds
	 * one stem per 24-level stage up to the last available one.
	 */
	void createStems() {
		levelsPassed = 0;
		// Each pass removes any actor named level<i> and counts the level if its record is
		// anything but -1, including the 0 written by unlockStageAndGrowLeafsToLevel; unparsable
		// records are logged and not counted.
		for (int i = 1; i <= 72; i++) {
			GameObject levelGameObject = (GameObject) rootGroup.findActor("level" + i);

			if (levelGameObject != null)
				levelGameObject.remove();

			try {
				if (Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels",
						"level" + String.valueOf(i), "-1")) != -1)
					levelsPassed++;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		GameObject levelGameObject;
		int stemNumber;
		int levelp = levelsPassed;
		// Integer division gives the last stage index to build: 30 available levels gives (30 - 1)
		// / 24 = 1, so stages 0 and 1. Java truncates -1 / 24 to 0, so stage 0 is built even with
		// no level available.
		for (int stage = 0; stage <= (levelsPassed - 1) / 24; stage++) {
			levelGameObject = (GameObject) rootGroup.findActor("stem" + stage);
			if (levelGameObject != null) {
				levelGameObject.remove();
				createStem(stage);
			} else
				createStem(stage);

			Random randomGenerator = new Random();
			// levelp holds the levels still to place. A full stage takes 24 and a full stem of 8
			// segments, and a remainder rounds up to whole segments of three. For example, 6 left
			// gives (6 - 1) / 3 + 1 = 2 segments and 6 leaves.
			if (levelp > 24) {
				levelp -= 24;
				stemNumber = 8;
				createLeafs(stage, randomGenerator, stemNumber);
			} else {
				stemNumber = (levelp - 1) / 3 + 1;
				createLeafs(stage, randomGenerator, stemNumber);
			}

		}
	}

	/**
	 * Places the stage's stem at x 190 plus one scaled screen width per stage and stores it in the
	 * stem field the leaf methods use next.
	 */
	private void createStem(int stage) {
		stem = new GameObject("stem" + stage, "stem1-1",false);
		stem.folderName = "menu";
		stem.loadSkinOnDraw = true;
		stem.setVisible(true);
		stem.setPositionXY(190 + GdxGame.SCREEN_WIDTH * stage
				* GdxGame.VIRTUAL_X_RATIO, 185);
		rootGroup.addActor(stem);
	}

	/**
	 * Creates stemNumber * 3 leaves numbered from 1 within the stage, e.g. 2 segments gives levels
	 * 1 to 6; the switch below adds leaves only when stemNumber is 0.
	 */
	private void createLeafs(int stage, Random randomGenerator, int stemNumber) {
		for (int level = 1; level <= stemNumber * 3; level++) {
			createOneLeafByLevel(stage, randomGenerator, stemNumber, level);
		}

		if (stemNumber == 0) {
			switch (levelsPassed) {
			case 1:
				createOneLeafByLevel(stage, randomGenerator, 1, 1);
				break;
			case 2:
				createOneLeafByLevel(stage, randomGenerator, 1, 1);
				createOneLeafByLevel(stage, randomGenerator, 1, 2);
				break;
			}
		}
	}

	/**
	 * Converts a level within the stage to its global number, e.g. stage 1 level 3 becomes 27,
	 * reskins the stem for the segment count, then creates the leaf.
	 */
	public void createOneLeafByLevel(int stage, Random randomGenerator,
			int stemNumber, int level) {
		int levelNum = level + stage * 24;
		// Stems of 7 or 8 segments move to x 28 plus the page offset instead of 190.
		if (stemNumber >= 7) {
			stem.setX(28 + GdxGame.SCREEN_WIDTH * stage * GdxGame.VIRTUAL_X_RATIO);
		}
		// The stem is reskinned once per leaf with the same name stem1-N, its size zeroed before
		// setSkin runs.
		stem.setWidth(0);
		stem.setHeight(0);
		stem.skinName = "stem1-" + stemNumber;
		stem.setSkin();
		createLeaf(stage, randomGenerator, stemNumber, level, levelNum);
	}

	/**
	 * Picks skin variant 1 or 2 for a leaf. res starts as the segment holding the level, e.g.
	 * level 5 is in segment 2. If the stem has grown past that segment, the listed levels get 2
	 * and the rest get 1; otherwise the result is 1. Level 5 on a 3-segment stem gives 2, level 4
	 * gives 1, and level 7 on 3 segments gives 1.
	 */
	private int getCorrectStemNumber(int level, int stemN) {
		int res = (level - 1) / 3 + 1;
		if (stemN > res) {
			res = 1;
			if (level == 1) {
				res++;
			} else if (level == 2) {
				res++;
			} else if (level == 3) {
				res++;
			} else if (level == 5) {
				res++;
			} else if (level == 6) {
				res++;
			} else if (level == 7) {
				res++;
			} else if (level == 8) {
				res++;
			} else if (level == 9) {
				res++;
			} else if (level == 21) {
				res++;
			}

		} else
			res = 1;

		return res;
	}

	private void createLeaf(int stage, Random randomGenerator, int stemNumber,
			int level, int levelNum) {

		// Leaf layout comes from scenario section leafs<stemNumber>, keyed by the level within the
		// stage, so every stage reuses the same layout shifted by its page offset.
		String leafsParams = null;
		try {
			leafsParams = GdxGame.files.getScenario("leafs" + stemNumber, "level" + level);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CustomScanner s = new CustomScanner(leafsParams);
		// Space-separated record: an angle token, then eight integers in order, bud origin x and
		// y, bud x and y, leaf origin x and y, leaf x and y.
		s.useDelimiter(" ");

		String angle = s.next();
		int budOrX = s.nextInt();
		int budOrY = s.nextInt();
		int budX = s.nextInt();
		int budY = s.nextInt();
		int leafOrX = s.nextInt();
		int leafOrY = s.nextInt();
		int leafX = s.nextInt();
		int leafY = s.nextInt();

		// The skin name is level<level>-<1 or 2>-btn from getCorrectStemNumber, while the global
		// level number identifies the level itself.
		LeafObject lObj = new LeafObject("level" + level + "-"
				+ getCorrectStemNumber(level, stemNumber) + "-btn",
				"level" + levelNum, false, game, levelNum,
				"level" + levelNum, angle, budOrX, budOrY, budX, budY);

		lObj.setTouchable(Touchable.enabled);
		lObj.addListener(lObj.getClickListener());

		lObj.setOriginX(leafOrX);
		lObj.setOriginY(leafOrY);
		lObj.setPositionXY(leafX + GdxGame.SCREEN_WIDTH * stage
				* GdxGame.VIRTUAL_X_RATIO, leafY);

		// Integer division keeps sway angles to whole degrees 0 to 4, e.g. nextInt gives 37 and 37
		// / 10 = 3. Durations run 1 to 4 seconds and the delay before each swing pair is 1 or 2
		// seconds, so leaves sway out of step.
		final RotateToAction board_rotate1 = Actions.rotateTo(
				-randomGenerator.nextInt(50) / 10,
				randomGenerator.nextInt(4) + 1);
		final RotateToAction board_rotate2 = Actions.rotateTo(
				randomGenerator.nextInt(50) / 10,
				randomGenerator.nextInt(4) + 1);
		board_rotate1.setInterpolation(Interpolation.sine);
		board_rotate2.setInterpolation(Interpolation.sine);
		lObj.addAction(Actions.forever(Actions.delay(
				randomGenerator.nextInt(2) + 1,
				Actions.sequence(board_rotate1, board_rotate2))));

		lObj.folderName = "menu";
		lObj.setSkin();
		lObj.setOnCreateFilter(true);

		try {
			// Stars shown come from the saved levels value, -1 when the level has no record.
			lObj.setStars(GdxGame.files.getOptionsAndProgress("levels", "level"
					+ levelNum, "-1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A level with zero saved points is tinted gray.
		if (GdxGame.files.getOptionsAndProgress("points", "level"
				+ levelNum, "0").equals("0")) {
			lObj.setColor(Color.GRAY);
		}
		// Each leaf goes directly after the stem, so leaves draw above it, and later leaves sit
		// nearer the stem in the child order than earlier ones.
		rootGroup.addActorAfter(stem, lObj);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The viewport is offset by START_X and sized to SCREEN_WIDTH by SCREEN_HEIGHT on every
		// frame.
		Gdx.gl.glViewport(GdxGame.START_X, 0, GdxGame.SCREEN_WIDTH, GdxGame.SCREEN_HEIGHT);

		// AssetManager.update returns true only once queued assets are loaded; until then the
		// frame is just cleared, and neither actions nor the back key are processed.
		if (ImageCache.getManager().update()) {
			
			if (!isButtonsInited) {
				InitButtons();
				isButtonsInited = true;
			}
			GdxGame.camera.update();
			GdxGame.tweenManager.update(delta);

			spriteBatch.setProjectionMatrix(GdxGame.camera.combined);

			spriteBatch.begin();
			// Both groups are drawn and updated directly with the shared sprite batch; drawing
			// happens before act, so actions take effect on the next frame.
			rootGroup.draw(spriteBatch, 1);
			GdxGame.beetleStage.getRoot2().draw(spriteBatch, 1);
			
			spriteBatch.end();
			rootGroup.act(delta);
			GdxGame.beetleStage.getRoot2().act(delta);
			// Back press priority: close a plain tutorial first, then a click-blocking tutorial
			// after clearing its list of unblocked actor names, else return to the menu through
			// the loading screen. Each branch sets the latch.
			if (!firsEnterFrame && Gdx.input.isKeyPressed(Keys.BACK)) {
				if (TutorialObject.isTutorialOnScreen()) {
					firsEnterFrame = true;
					GdxGame.tutorialObject.closeTutorial(false);
				}else if (TutorialObjectClickBlocker.isTutorialOnScreen()) {
		    		  firsEnterFrame = true;
		    		  BBClickListener.unblockedActorNames.clear();
		    		  GdxGame.tutorialObjectClickBlocker.startClosingTutorial();
		    	  }else{
					firsEnterFrame = true;
					AudioPlayer.playSound("tap2");
					game.loadingScreen.setNextScreen("menu");
					game.loadingScreen.setPrevScreenName("stage");
					game.changeScreen("loading");
				}
			}
			// The latch clears only once BACK is released.
			if (firsEnterFrame && !Gdx.input.isKeyPressed(Keys.BACK)) {
				firsEnterFrame = false;
			}
		}
	}

	/**
	 * Nothing is stored here; render reapplies the viewport from GdxGame's sizes every frame.
	 */
	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		GameScreen.levelNumb = 0;

		starsCountImg.clearSkin();
		starsCountImg.setSkin();

		starsCountImg.getColor().a = 1.0f;
		starsCountTxt.getColor().a = 1.0f;
		// startStage is a 1-based page number and the camera centres on that page, e.g. 2 gives W
		// + W / 2. A non-numeric value makes Integer.valueOf throw NumberFormatException.
		int stageNumber = Integer.valueOf(GdxGame.files.getOptionsAndProgress(
				"options", "startStage", "0"));
		
		int cameraPosition = GdxGame.VIRTUAL_GAME_WIDTH * (stageNumber - 1)
				+ GdxGame.VIRTUAL_GAME_WIDTH/2;
		GdxGame.lastPosition = cameraPosition;
		GdxGame.stageNumber = stageNumber;
		GdxGame.camera.position.set((stageNumber-1) * GdxGame.VIRTUAL_GAME_WIDTH + GdxGame.VIRTUAL_GAME_WIDTH/2,
										GdxGame.VIRTUAL_GAME_HEIGHT/2, 0);
		firsEnterFrame = true;

		// The total is reset before summing so repeated shows do not add to it. A record of -1
		// means no progress, and parse failures leave stars at 0. Levels 1 to 24, 25 to 48 and 49
		// to 72 are also summed per stage for achievements.
		GdxGame.collectedStars = 0;
		int stars;
		int starsOn1Stage = 0;
		int starsOn2Stage = 0;
		int starsOn3Stage = 0;
		for (int i = 1; i <= 72; i++) {
			stars = 0;
			try {
				stars = Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels",
						"level" + String.valueOf(i), "-1"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stars != -1) {
				GdxGame.collectedStars += stars;
				if (i <= 24) {
					starsOn1Stage += stars;
				} else if (i <= 48) {
					starsOn2Stage += stars;
				} else if (i <= 72) {
					starsOn3Stage += stars;
				}
			}
		}

		// Runs before the checks below. tryUnlockNewStages opens levels only when the stage's shop
		// reward flag is not true, while the checks below hide the locks whatever the flag.
		tryUnlockNewStages();

		if (GdxGame.collectedStars >= 60){
			lock2Back.setVisible(false);
			star_stage2.setVisible(false);
			toUnlock2.setVisible(false);
			lock2Facebook.setVisible(false);
		}
		if (GdxGame.collectedStars >= 120){
			lock3Back.setVisible(false);
			star_stage3.setVisible(false);
			toUnlock3.setVisible(false);
			lock3Facebook.setVisible(false);
		}
		if (GdxGame.collectedStars >= 180){
			lock4Back.setVisible(false);
		}

		// Counter layout by digit count: under 10 stars centres the text at x 25 with the icon at
		// 50, under 100 at 29 and 58, otherwise at 36 and 72; e.g. 75 stars uses 29 and 58.
		int starsCount = GdxGame.collectedStars;

		if (starsCount < 10) {
			starsCountTxt.setTextCenteredOnPosition(starsCount + "", 25, 780,
					false, false);
			starsCountImg.setPosition(50, 754);
		} else if (starsCount < 100) {
			starsCountTxt.setTextCenteredOnPosition(starsCount + "", 29, 780,
					false, false);
			starsCountImg.setPosition(58, 754);
		} else {
			starsCountTxt.setTextCenteredOnPosition(starsCount + "", 36, 780,
					false, false);
			starsCountImg.setPosition(72, 754);
		}
		// The origin is reset to the new text position after recentring.
		starsCountTxt.setOrigin(starsCountTxt.getPositionX(),
				starsCountTxt.getPositionY());

		// Per-stage totals and the overall total go to achievement entries taken from row 1,
		// columns 0, 6, 12 and 18 of GdxGame's table.
		AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][0], starsOn1Stage);
		AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][6], starsOn2Stage);
		AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][12], starsOn3Stage);
		AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][18], GdxGame.collectedStars);

		// The labels exist only after InitButtons has run once, and the flag reset below makes
		// render run it again anyway.
		if (needStars2 != null){
			needStars2.setText("X " + GdxGame.collectedStars + "/60");
		}
		if (needStars3 != null){
			needStars3.setText("X " + GdxGame.collectedStars + "/120");
		}
		
		rootGroup.setTouchable(Touchable.enabled);
		isButtonsInited = false;
		AudioPlayer.pauseAllMusic();
		AudioPlayer.playMusic("night_theme10");
		spinSpike();
	}

	/**
	 * Feeds each of the four backgrounds a synthetic drag and then a release at 0, 0, straight
	 * into their click listeners, so their release handling runs once each time the screen is
	 * shown.
	 */
	public void spinSpike(){
		background1.getClickListener().touchDragged(new InputEvent(), 0, 0, 0);
		background1.getClickListener().touchUp(new InputEvent(), 0, 0, 0, 0);
		background2.getClickListener().touchDragged(new InputEvent(), 0, 0, 0);
		background2.getClickListener().touchUp(new InputEvent(), 0, 0, 0, 0);
		background3.getClickListener().touchDragged(new InputEvent(), 0, 0, 0);
		background3.getClickListener().touchUp(new InputEvent(), 0, 0, 0, 0);
		background4.getClickListener().touchDragged(new InputEvent(), 0, 0, 0);
		background4.getClickListener().touchUp(new InputEvent(), 0, 0, 0, 0);
	}

	/**
	 * Static, and uses the static lock actors, so a StageScreen must be constructed first.
	 * Reaching 60 or 120 stars hides that page's lock badge and opens levels up to 25 or 49,
	 * unless that stage's shop reward flag reads true. Repeat calls leave already opened levels
	 * unchanged.
	 */
	public static void tryUnlockNewStages() {
		if (GdxGame.collectedStars >= 60
				&& !Boolean.valueOf(GdxGame.files.getOptionsAndProgress("shop",
						"stage2-unlock-reward", "false"))){
			
			lock2Back.setVisible(false);
			star_stage2.setVisible(false);
			toUnlock2.setVisible(false);
			lock2Facebook.setVisible(false);

			unlockStageAndGrowLeafsToLevel(25);
		}
				

		if (GdxGame.collectedStars >= 120
				&& !Boolean.valueOf(GdxGame.files.getOptionsAndProgress("shop",
						"stage3-unlock-reward", "false"))){

			lock3Back.setVisible(false);
			star_stage3.setVisible(false);
			toUnlock3.setVisible(false);
			lock3Facebook.setVisible(false);

			unlockStageAndGrowLeafsToLevel(49);
		}

		if (GdxGame.collectedStars >= 180)
			lock4Back.setVisible(false);

	}

	// Opens every unplayed level from the first unplayed one up to finalLevel.
	public static void unlockStageAndGrowLeafsToLevel(int finalLevel) {

		// startLevel is the first level whose record is -1; if every level has a record it stays 1
		// and the next loop finds nothing to change. Unparsable records are logged and skipped.
		int startLevel = 1;
		int starsEarned;
		for (int i = 1; i <= 72; i++) {
			try {
				starsEarned = Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels",
						"level" + String.valueOf(i), "-1"));
				if (starsEarned == -1) {
					startLevel = i;
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int pointsEarned = 0;
		for (int curLevel = startLevel; curLevel <= finalLevel; curLevel++) {
			try {
				pointsEarned = Integer.parseInt(GdxGame.files.getOptionsAndProgress(
						"points", "level" + String.valueOf(curLevel), "0"));
				starsEarned = Integer.parseInt(GdxGame.files.getOptionsAndProgress(
						"levels", "level" + String.valueOf(curLevel), "-1"));
				// Only levels with no points and no record are written. For example, with levels 1
				// to 20 recorded and finalLevel 25, levels 21 to 25 get 0, which createStems
				// counts as available.
				if ((pointsEarned == 0) && (starsEarned == -1)) {
					GdxGame.files.setOptionsAndProgress("levels",
								"level" + String.valueOf(curLevel), "0");
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void hide() {
		// Hides the star counter and disables touch on the map while another screen is up; show
		// restores both.
		starsCountImg.getColor().a = 0f;
		starsCountTxt.getColor().a = 0f;
		GdxGame.beetleStage.unfocusAll();
		rootGroup.setTouchable(Touchable.disabled);
	}

	@Override
	public void pause() {
		// Saves progress on pause; resume reloads it with initGame and re-attaches the image asset
		// manager through Texture.setAssetManager so managed textures can be reloaded.
		GdxGame.files.saveGame();
	}

	@Override
	public void resume() {
		GdxGame.files.initGame();
		Texture.setAssetManager(ImageCache.getManager());
	}

	@Override
	public void dispose() {

	}
}
