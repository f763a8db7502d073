/*
 * Runs one level of the slingshot game. It builds a single scene-graph group holding the
 * backgrounds, the destructible object, walls, beetle buttons, and the pause and completion
 * overlays, then drives play each frame from render. Level data comes from scenario strings read
 * through CustomScanner for beetles, bonus beetles, walls and the bubble, and the managers kept in
 * static fields (bManager, wManager, objectToDestroy, jar) act on that shared state. A level
 * starts with startLevel and initBeetles, show prepares textures, background and music, and render
 * builds the buttons once assets finish loading, loads the next beetle whenever none is active,
 * and turns destroyed pixels into animated point labels. When the level ends,
 * tryShowCompleteScreen first adds the leftover-beetle and star bonus, and once those labels
 * finish, showCompleteScreen saves score, stars and unlocked levels.
 */
package com.velteno.beetlebreaker.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.bbengine.BeetleWheel;
import com.velteno.beetlebreaker.bbengine.GameObjectAnimation;
import com.velteno.beetlebreaker.bbengine.PerksMachine;
import com.velteno.beetlebreaker.bbengine.TutorialObject;
import com.velteno.beetlebreaker.bbengine.TutorialObjectClickBlocker;
import com.velteno.beetlebreaker.buttons.BeetleButton;
import com.velteno.beetlebreaker.buttons.HdCompatibleButton;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.disposables.PixmapHelper;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.BackgroundObject;
import com.velteno.beetlebreaker.gameobjects.BubbleObject;
import com.velteno.beetlebreaker.gameobjects.EndScreenProgressBar;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.GameObjectAccessor;
import com.velteno.beetlebreaker.gameobjects.JarObject;
import com.velteno.beetlebreaker.gameobjects.PopupBackground;
import com.velteno.beetlebreaker.gameobjects.RechargableButton;
import com.velteno.beetlebreaker.gameobjects.TextGameObject;
import com.velteno.beetlebreaker.groups.ObjectToDestroy;
import com.velteno.beetlebreaker.helpers.CustomScanner;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle;
import com.velteno.beetlebreaker.managers.AchievementsManager;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.managers.WallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Much of the level state lives in static fields so that static helpers such as enableGameFreeze,
 * explosionShake, showTutorial and addToRootGroup can reach it without an instance;
 * resetStaticFields returns those statics to their starting values. Pause, restart and shop
 * prompts are not put in rootGroup but on the stage's second root group, and are found again by
 * actor name when they are hidden.
 */
public class GameScreen implements Screen
{
    public static boolean isFirstEnter;
    /**
     * Last child of rootGroup whose name ends in "-wall", found in initBeetles after the walls are
     * rebuilt. The score label, level label, restart and pause buttons are inserted right after it
     * so they draw above every wall; with no walls they go just before the slingshot's bomb place
     * instead.
     */
    private Actor lastWall = null;

    /**
     * Day and night backgrounds and their swaying light overlays. initBackground shows one pair
     * chosen from GdxGame.dayMinutes, freezing hides the light of that pair, and hide turns all
     * four off.
     */
    public final BackgroundObject background_night;
    public final BackgroundObject background_day;
    public final GameObject night_light;
    public final GameObject day_light;

    /**
     * One [total, bonus] pair per beetle type, in scenario order regular, fan, miner, boom,
     * karate, twins; filled by initBeetles and then handed to bManager under name keys.
     */
    private ArrayList<ArrayList<Integer>> beetleHolder;
    /**
     * Only the bonus count of each of those six types, in the same order; filled by
     * initBonusBeetles.
     */
    private ArrayList<Integer> bonusBeetleHolder;

    /**
     * Parent of every game actor. Its child order is the draw order, so most later insertions use
     * addActorBefore(backgroundComplete, ...) to stay under the pause and completion overlay,
     * while completion labels and buttons go after it.
     */
    public static Group rootGroup;
    public static GdxGame game;
    public static WallManager wManager;
    public static BeetleManager bManager;

    public static JarObject jar;

    private ClickListener restartYesClickListener;
    private ClickListener restartNoClickListener;

    /**
     * Set while showCompleteScreen builds the end screen and cleared at the end of that build, so
     * onPause does not open the pause overlay over a half-built complete screen.
     */
    private static boolean flagGameAutoPauseDissabled;

    /**
     * Buttons of the pause overlay; created once in InitButtons and shown or hidden as a set by
     * showPauseScreen and hidePauseScreen.
     */
    private HdCompatibleButton pause_resume_btn;
    private HdCompatibleButton pause_restart_btn;
    private HdCompatibleButton pause_menu_btn;

    /**
     * Level number across all stages, 1 to 72; getStageAndLevel and calcLevel split it into stage
     * and level within the stage.
     */
    public static int levelNumb = 0;
    /**
     * Seconds before the next camera step in render. While it is above zero render only counts it
     * down; when it runs out, render makes either a shake step (if mShakeCounter is above zero) or
     * a zoom-back step, and each step sets it to 0.01 again.
     */
    private static float mShakeTimer = 0;
    /**
     * Remaining shake steps. explosionShake decrements it and re-centres the camera only when it
     * reaches exactly zero; setGameVariablesToDefault and show reset it to 0.
     */
    public static float mShakeCounter = 0;
    /**
     * Current camera shake offset on each axis; explosionShake keeps both within -2 to 2 by
     * setting an offset back to 0 once it leaves that range.
     */
    public static int mOffsetX = 0;
    public static int mOffsetY = 0;

    /**
     * Beetle selection buttons, one per type id; bManager keeps references to them and
     * initBeetleButtons decides which ones are placed in a level.
     */
    private BeetleButton regular_btn;
    private BeetleButton fan_btn;
    private BeetleButton miner_btn;
    private BeetleButton boom_btn;
    private BeetleButton karate_btn;
    private BeetleButton twins_btn;
    private BeetleButton mega_btn;
    private BeetleButton freeze_btn;

    public static GameObject jar_flies;
    public static GameObject pauseTxt;

    /**
     * Share text built on the complete screen as points-level-stage, for example 1230-5-1, and
     * passed to game.startFacebook by the yes listener.
     */
    private String message;
    /**
     * Read by render to stop beetle, slingshot, reload-timer and wall updates; it is changed only
     * through setGamePause, which also hides the quest text when pausing.
     */
    private static boolean gameOnPause = false;
    private static boolean gameFreezed = false;
    private HdCompatibleButton googlePlayServicesButton;
    private HdCompatibleButton settingsBtn;
    private HdCompatibleButton shopBtn;
    private HdCompatibleButton soundBtn;
    private HdCompatibleButton musicBtn;
    private HdCompatibleButton facebookBtn;
    /**
     * Music track chosen by initBackground from day or night, stage number and a random suffix,
     * for example night_theme3 followed by 0 gives night_theme30. It keeps its old value when the
     * previous screen was the tutorial, achievements or shop, so the same track resumes after
     * those visits.
     */
    private String currLevelMusic;

    /**
     * Full-screen backdrop shared by the pause and complete screens. Everything placed before it
     * in rootGroup is covered by it while it is visible, and its alpha is set to 1 when shown and
     * 0 when hidden.
     */
    public static PopupBackground backgroundComplete;
    public static GameObject complete;
    /**
     * Star and progress display of the complete screen; showCompleteScreen plays its animation and
     * both overlay paths reset it first.
     */
    public static EndScreenProgressBar endScreenProgressBar;

    private HdCompatibleButton menu_btn;
    private HdCompatibleButton next_btn;
    private HdCompatibleButton restart_btn;
    private HdCompatibleButton pause_btn;
    private HdCompatibleButton retry_btn;

    /**
     * Rechargeable button whose charge restarts in show; initBeetles moves it just under the
     * overlay each level so it draws above that level's new actors.
     */
    private final RechargableButton frosty_btn;

    /**
     * Particle templates loaded once in initBeetles. scheduleExplosionAnimation gives each
     * explosion its own copy through the ParticleEffect copy constructor, so several explosions
     * can run at once from one template.
     */
    private ParticleEffect rocks1;
    private ParticleEffect rocks2;
    private ParticleEffect rocks3;
    private ParticleEffect rocksMenu;

    /**
     * Destructible object of the level. startLevel creates it on the first call and calls reInit
     * on later ones, so it is shared by every level played on this screen.
     */
    public static ObjectToDestroy objectToDestroy;
    ShapeRenderer shapeRenderer;
    public static GameObject bubble_explosion;
    /**
     * Bubble shield of a level; resetStaticFields creates it, initBuble configures it from the
     * scenario, and enableGameFreeze bursts it if it is still visible.
     */
    public static BubbleObject bubble;

    /**
     * Holds the ice-star particle only while frozen: enableGameFreeze creates the particle and
     * disableGameFreeze clears it.
     */
    private static GameObject iceStars;

    /**
     * Delay before the next beetle may load. render counts it down only while unpaused, clamps it
     * at zero, and loads a beetle only when it is exactly zero; releasing BACK after a handled
     * press sets it to 0.5 s.
     */
    public static float reloadTimer = 0.0f;
    /**
     * When above zero, render counts it down and, when it runs out, scores the newly destroyed
     * pixels with an animated label through calcPoints(true).
     */
    public static float pointsTimer = 0.0f;
    private String rotateSoundName;
    private boolean isButtonsInited = false;
    /**
     * While this is non-zero the complete screen is held back, BACK presses are ignored and the
     * pause button does nothing; render counts it down and clamps it at zero.
     */
    public static float showCompleteTimer = 0;
    /**
     * Debounces the BACK key. It is set on show and after each handled press, which blocks further
     * BACK handling until the key is released; the release clears it and sets a 0.5 s reload
     * delay.
     */
    private Boolean firsEnterFrame = true;

    /**
     * Set while the plain yes/no box or the shop box is open; while either is set render skips
     * drawing active perks and point labels.
     */
    private boolean isYesNoBoxActive = false;
    private boolean isYesNoBoxShopActive = false;

    /**
     * Labels of the complete screen; InitButtons creates new ones for each level start and
     * showCompleteScreen fills and positions them.
     */
    private static TextGameObject currentScore;
    private static TextGameObject levelNumber;
    private TextGameObject bestScore;

    /**
     * Makes tryShowCompleteScreen two-phase: the first call adds the end bonuses as labels, and a
     * later call, once those labels are gone, shows the complete screen.
     */
    private boolean isBeetlesAndStarsCalculated = false;

    /**
     * Score of the current level. setGameVariablesToDefault resets it, calcPoints and
     * tryShowCompleteScreen add to it, and showCompleteScreen zeroes it if less than 90% was
     * destroyed.
     */
    public static int pointsForDestruction = 0;
    public static boolean isEarlyCompletion = false;

    /**
     * Three bees that are shown only at night, each looping forever on its own tween path set up
     * in the constructor.
     */
    private final GameObjectAccessor bee0;
    private final GameObjectAccessor bee1;
    private final GameObjectAccessor bee2;
    /**
     * Number of bubble weak spots, as returned by bubble.setVulnerabilities in initBuble.
     */
    public static int vulnurCount = 0;
    /**
     * Passed to the complete-screen progress bar; setGameVariablesToDefault resets it to 0 for
     * each level start.
     */
    public static int diamondCount = 0;

    /**
     * Dust particle whose origin initBackground moves between a day and a night position.
     */
    private final GameObject particle_dust;

    /**
     * PixmapHelper.pixelsDestroyed as it was at the last scoring; calcPoints scores only the
     * difference since then and then stores the new value here.
     */
    private float pixelsDestroyed = 0;

    /**
     * Batch of the shared stage, used by render for the game group, the second root group, point
     * labels and perks.
     */
    private final SpriteBatch spriteBatch;

    /**
     * Set when a beetle loads. The next render frame of 0.1 s or less picks new rotation speeds
     * for the object and the bubble and then clears it.
     */
    private boolean flagIsBeetleLoaded = false;

    /**
     * Floating point and combo labels that render acts and draws itself, outside the scene graph,
     * removing each once its actions finish. The complete screen waits until this list is empty.
     */
    private final ArrayList<AnimatedTextGameObject> pointsLblArray = new ArrayList<AnimatedTextGameObject>();

    /**
     * Group holding explosion actors in creation order; objectToDestroy is inserted just before it
     * so explosions draw on top of the object.
     */
    private GameObject particleExplosionStack;
    public static boolean isLevelEnd = false;

    /**
     * Rope actor handed to ObjectToDestroy when that object is first created.
     */
    private final GameObject bigRope;

    /**
     * Six button positions, filled in order by initBeetleButtons; the first slot is at 400,124.
     */
    private final ArrayList<Vector2> beetleSlotCoordinatesList = new ArrayList<Vector2>(6);

    /**
     * Opens the shop through the loading screen with this screen recorded as previous, so show
     * reopens the pause screen on return. Touch on rootGroup is turned off before the switch so no
     * more taps reach the game while it changes.
     */
    ClickListener shopInviteYesClickListener = new BBClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            AudioPlayer.playSound("tap3");
            game.loadingScreen.setNextScreen("shop");
            game.loadingScreen.setPrevScreenName("game");
            rootGroup.setTouchable(Touchable.disabled);
            game.changeScreen("loading");
            hideYesNoBox();
            return true;
        }
    };

    /**
     * Closes the shop invitation without leaving the level.
     */
    ClickListener shopInviteNoClickListener = new BBClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            AudioPlayer.playSound("tap3");
            hideYesNoBox();
            return true;
        }
    };

    /**
     * Closes the prompt, starts sharing with the complete-screen message and logs an analytics
     * event. stars_count adds the jar stars, the completed quests and the progress star, the same
     * sum the other complete-screen events report.
     */
    final ClickListener facebookYesOnLoadClickListener = new BBClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            AudioPlayer.playSound("tap2");
            hideYesNoBox();
            game.startFacebook(message, 2);
            Map<String, String> params = new HashMap<String, String>();
            params.put("level_number", String.valueOf(levelNumb));
            params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + jar.isProgressStarOwned()));
            params.put("completion_percentage", String.valueOf(jar.getProgress()));
            params.put("scores_value", String.valueOf(pointsForDestruction));
            params.put("beetles_left", String.valueOf(bManager.getBeetlesCount()));
            game.flurryAgentLogEvent("facebook_post_scores", params);
            return true;
        }
    };

    final ClickListener facebookNoOnLoadClickListener = new BBClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            AudioPlayer.playSound("tap2");
            hideYesNoBox();
            return true;
        }
    };

    /**
     * Yes handler of the not-enough-stars popup opened by next_btn; it only closes the shop box,
     * so the player stays on the complete screen.
     */
    final ClickListener starsReminderListener = new BBClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        AudioPlayer.playSound("tap2");
        hideShopYesNoBox();
        return true;
        }
    };

    /**
     * Reference to this screen, set as the constructor's final step and passed to GdxGame.showAds.
     */
    private GameScreen screen;
    public BeetleWheel mBeetleWheelObject;

    /**
     * Returns every static field to its starting value before a new screen is built. bubble is
     * recreated instead of set to null, because initBuble and enableGameFreeze use it without a
     * null check.
     */
    public static void resetStaticFields(){
        objectToDestroy = null;
        game = null;
        bManager = null;
        wManager = null;
        bubble_explosion = null;
        iceStars = null;
        jar = null;
        jar_flies = null;
        mShakeTimer = 0;
        mShakeCounter = 0;
        mOffsetX = 0;
        mOffsetY = 0;
        levelNumb = 0;
        rootGroup = null;
        vibro = "";
        isLevelEnd = false;
        endScreenProgressBar = null;
        gameOnPause = false;
        gameFreezed = false;
        backgroundComplete = null;
        pauseTxt = null;
        reloadTimer = 0;
        pointsTimer = 0;
        showCompleteTimer = 0;
        isFirstEnter = false;
        pointsForDestruction = 0;
        isEarlyCompletion = false;
        complete = null;
        flagGameAutoPauseDissabled = false;
        currentScore = null;
        levelNumber = null;
        bubble = new BubbleObject("bubble","bubble");
        vulnurCount = 0;
        diamondCount = 0;
    }


    /**
     * Turns off touch on all eight beetle buttons; enableBeetleButtons turns it back on, and
     * neither changes visibility or placement.
     */
    public void disableBeetleButtons(){
        regular_btn.setTouchable(Touchable.disabled);
        fan_btn.setTouchable(Touchable.disabled);
        miner_btn.setTouchable(Touchable.disabled);
        boom_btn.setTouchable(Touchable.disabled);
        karate_btn.setTouchable(Touchable.disabled);
        twins_btn.setTouchable(Touchable.disabled);
        mega_btn.setTouchable(Touchable.disabled);
        freeze_btn.setTouchable(Touchable.disabled);
    }

    public void enableBeetleButtons(){
        regular_btn.setTouchable(Touchable.enabled);
        fan_btn.setTouchable(Touchable.enabled);
        miner_btn.setTouchable(Touchable.enabled);
        boom_btn.setTouchable(Touchable.enabled);
        karate_btn.setTouchable(Touchable.enabled);
        twins_btn.setTouchable(Touchable.enabled);
        mega_btn.setTouchable(Touchable.enabled);
        freeze_btn.setTouchable(Touchable.enabled);
    }

	/**
	 * Builds the scene graph once, in draw order: backgrounds and lights, dust, jar, explosion
	 * stack, bubble explosion, bees, rope and frosty button, then the backgroundComplete overlay
	 * with pause and complete items above it. Actors later added with
	 * addActorBefore(backgroundComplete, ...) land under that overlay. Beetle buttons are created
	 * here but only placed into rootGroup by initBeetleButtons.
	 */
	public GameScreen(final GdxGame game) {
        // Button slots, taken in this order by initBeetleButtons, so the first button with beetles
        // goes to 400,124.
        beetleSlotCoordinatesList.add(new Vector2(400, 124));
        beetleSlotCoordinatesList.add(new Vector2(349, 78));
        beetleSlotCoordinatesList.add(new Vector2(410, 60));
        beetleSlotCoordinatesList.add(new Vector2(410, 0));
        beetleSlotCoordinatesList.add(new Vector2(350, 10));
        beetleSlotCoordinatesList.add(new Vector2(290, 2));

        // Drawing goes through the stage's own batch, so render and the stage share one projection
        // setting.
        spriteBatch = GdxGame.beetleStage.getSpriteBatch();
		GameScreen.game = game;
		rootGroup = new Group();
        rootGroup.setName("gameGroup");
		// Touch stays off until show enables it, so nothing can be tapped while the level is still
		// being prepared.
		rootGroup.setTouchable(Touchable.disabled);

        mBeetleWheelObject = new BeetleWheel(rootGroup, this);

        background_night = new BackgroundObject("background-night", false, false);
        background_night.setPositionXY(0,0);
        background_night.folderName = "background1";
        background_night.setTouchable(Touchable.enabled);
        background_night.setVisible(false);
        background_night.addListener(background_night.getClickListener());
        rootGroup.addActor(background_night);

        background_day = new BackgroundObject("background-day", false, false);
		background_day.setPositionXY(0,0);
        background_day.folderName = "background2";
		background_day.setVisible(false);
        background_day.setTouchable(Touchable.enabled);
        background_day.addListener(background_day.getClickListener());
		rootGroup.addActor(background_day);

        // Hidden until enableGameFreeze gives it a winter skin. Both freeze methods find it again
        // by its name, so that name must stay unique in rootGroup.
        BackgroundObject background_winter = new BackgroundObject("background_winter", false, true);
        background_winter.skinName = "";
        background_winter.setPositionXY(0,0);
        background_winter.setVisible(false);
        background_winter.setTouchable(Touchable.enabled);
        background_winter.addListener(background_winter.getClickListener());
        rootGroup.addActor(background_winter);

        night_light = new GameObject("night-light", false, true);
        night_light.skinName = "light";
        night_light.setPositionXY(-26, 120);
        night_light.setOriginX(265);
        night_light.setOriginY(720);
        night_light.setWidth(532);
        night_light.setHeight(686);
        night_light.setOnCreateFilter(true);
        night_light.folderName = "background1";

        // The light sways between +3 and -3 degrees, 3 s each way, with sine easing, forever;
        // initBackground replaces this action with a per-stage one.
        RotateToAction night_light_rotate1 = Actions.rotateTo(3, 3);
        RotateToAction night_light_rotate2 = Actions.rotateTo(-3, 3);
        night_light_rotate1.setInterpolation(Interpolation.sine);
        night_light_rotate2.setInterpolation(Interpolation.sine);
        night_light.addAction(Actions.forever(Actions.sequence(night_light_rotate1, night_light_rotate2)));

        rootGroup.addActor(night_light);

        // Drawn at 80% alpha. initBackground resizes it, re-skins it and replaces its sway for
        // each stage.
        day_light = new GameObject("day-light", false, true);
        day_light.skinName = "light";
        day_light.getColor().a = 0.8f;
        day_light.setPositionXY(10, 230);
        day_light.setOriginX(529);
        day_light.setOriginY(652);
        day_light.setOnCreateFilter(true);
        day_light.folderName = "background2";

        // Sways between +2 and -2 degrees, 5 s each way, until initBackground sets a
        // stage-specific sway.
        RotateToAction day_light_rotate1 = Actions.rotateTo(2, 5);
        RotateToAction day_light_rotate2 = Actions.rotateTo(-2, 5);
        day_light_rotate1.setInterpolation(Interpolation.sine);
        day_light_rotate2.setInterpolation(Interpolation.sine);
        day_light.addAction(Actions.forever(Actions.sequence(day_light_rotate1, day_light_rotate2)));

        rootGroup.addActor(day_light);

        // Dust particle started at creation; initBackground later only moves its origin for day or
        // night.
        particle_dust = new GameObject("particle_dust", false);
        particle_dust.setOriginX(240);
        particle_dust.setOriginY(650);
        particle_dust.skinName = "";
        particle_dust.createParticle("p3", true);
        rootGroup.addActor(particle_dust);

        // Jar showing destruction progress and collected stars; resetTxtFields runs once here,
        // while setProgress and resetCollectedStars reset it per level.
        jar = new JarObject("main-jar", "prog-back", "prog-jam", "prog-ellipse", "prog-cover", "prog-mus", "star1", "star2", "star3");
        jar.setPositionXY(0, 35);
        jar.folderName = "main";
        jar.resetTxtFields();
        rootGroup.addActor(jar);

        // Not added to rootGroup; it only carries the ice-star particle between enableGameFreeze
        // and disableGameFreeze.
        iceStars = new GameObject("iceStars", false);
        iceStars.setOriginX(240);
        iceStars.setOriginY(150);
        iceStars.skinName = "";

        // Empty container that collects explosion actors from scheduleExplosionAnimation;
        // objectToDestroy is later inserted just before it.
        particleExplosionStack = new GameObject("particleExplosionStack", false);
        particleExplosionStack.skinName = "";

        particleExplosionStack.folderName = "explEffect";
        rootGroup.addActor(particleExplosionStack);

		// Starts transparent; initBuble moves it to the bubble centre and sets its alpha back to 0
		// for each level that has a bubble.
		bubble_explosion = new GameObject("bubble_explosion", false);
        bubble_explosion.getColor().a = 0;
		bubble_explosion.skinName = "";
		bubble_explosion.createParticle("bubble", true);
		rootGroup.addActor(bubble_explosion);

        // Each bee is scaled to a quarter of the HD ratio on each axis and drawn at 70% alpha.
        bee0 = new GameObjectAccessor("bee0", "bee", false);
        bee0.setPositionXY(161, 793);
        bee0.folderName = "particles";
        bee0.setOriginX(12);
        bee0.setOriginY(12);
        bee0.setScaleX(0.25f * GdxGame.HD_X_RATIO);
        bee0.setScaleY(0.25f * GdxGame.HD_Y_RATIO);
        bee0.getColor().a = 0.7f;
        rootGroup.addActor(bee0);

        // Waypoints of the bee's looping flight path; the last pair is the target.
        final float[] points = new float[] {
                216, 765,
                270, 794,
                254, 747,
                166, 754,
                161, 793};


        // Loops the bee forever (repeat -1, no delay) along a Catmull-Rom curve through four
        // waypoints; the target equals the bee's start position, so each lap closes. A lap takes 2
        // s for this bee and 1.5 s and 1.25 s for the other two. The tween lives in
        // GdxGame.tweenManager, which render updates every frame, paused or not.
        Tween.to(bee0, 3, 2f)
                .ease(Linear.INOUT)
                .waypoint(points[0], points[1])
                .waypoint(points[2], points[3])
                .waypoint(points[4], points[5])
                .waypoint(points[6], points[7])
                .target(points[8], points[9])
                .path(TweenPaths.catmullRom)
                .repeat(-1, 0)
                .start(GdxGame.tweenManager);

        bee1 = new GameObjectAccessor("bee1", "bee", false);
        bee1.setPositionXY(275, 790);
        bee1.folderName = "particles";
        bee1.setOriginX(12);
        bee1.setOriginY(12);
        bee1.setScaleX(0.25f * GdxGame.HD_X_RATIO);
        bee1.setScaleY(0.25f * GdxGame.HD_Y_RATIO);
        bee1.getColor().a = 0.7f;
        rootGroup.addActor(bee1);

        // Waypoints of the bee's looping flight path; the last pair is the target.
        final float[] points1 = new float[] {
                193, 765,
                220, 790,
                252, 750,
                289, 767,
                275, 790};


        Tween.to(bee1, 3, 1.5f)
                .ease(Linear.INOUT)
                .waypoint(points1[0], points1[1])
                .waypoint(points1[2], points1[3])
                .waypoint(points1[4], points1[5])
                .waypoint(points1[6], points1[7])
                .target(points1[8], points1[9])
                .path(TweenPaths.catmullRom)
                .repeat(-1, 0)
                .start(GdxGame.tweenManager);


        bee2 = new GameObjectAccessor("bee2", "bee", false);
        bee2.setPositionXY(193, 762);
        bee2.folderName = "particles";
        bee2.setOriginX(12);
        bee2.setOriginY(12);
        bee2.setScaleX(0.25f * GdxGame.HD_X_RATIO);
        bee2.setScaleY(0.25f * GdxGame.HD_Y_RATIO);
        bee2.getColor().a = 0.7f;
        rootGroup.addActor(bee2);

        // Waypoints of the bee's looping flight path; the last pair is the target.
        final float[] points2 = new float[] {
                243, 752,
                271, 780,
                229, 776,
                202, 796,
                193, 762};


        Tween.to(bee2, 3, 1.25f)
                .ease(Linear.INOUT)
                .waypoint(points2[0], points2[1])
                .waypoint(points2[2], points2[3])
                .waypoint(points2[4], points2[5])
                .waypoint(points2[6], points2[7])
                .target(points2[8], points2[9])
                .path(TweenPaths.catmullRom)
                .repeat(-1, 0)
                .start(GdxGame.tweenManager);



        // Skin is loaded on first draw rather than now.
        bigRope = new GameObject("big-rope", "big-rope", false);
        bigRope.folderName = "main";
        bigRope.loadSkinOnDraw = true;
        bigRope.setPositionX(210);
        bigRope.setPositionY(720);
        bigRope.setOnCreateFilter(true);
        rootGroup.addActor(bigRope);

        // Rotates around 36,65, a point inside the button.
        frosty_btn = new RechargableButton("frosty-btn", "frosty-btn", false);
        frosty_btn.folderName = "main";
        frosty_btn.setPositionXY(400, 280);
        frosty_btn.setOrigin(36f, 65f);
        rootGroup.addActor(frosty_btn);


        // Shared pause and complete backdrop, sized to the virtual game area and given its own
        // click listener; everything added to rootGroup before it draws under it.
        backgroundComplete = new PopupBackground("background2", false, true);
        backgroundComplete.setPositionXY(0,0);
        backgroundComplete.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
        backgroundComplete.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);
        backgroundComplete.folderName = "inventory";
        backgroundComplete.setTouchable(Touchable.enabled);
        backgroundComplete.addListener(backgroundComplete.getClickListener());
        rootGroup.addActor(backgroundComplete);

        // Title of the pause screen; shown and hidden with the other pause items.
        pauseTxt = new GameObject("paused-txt", false, true);
        pauseTxt.setPositionXY(94, 667);
        rootGroup.addActor(pauseTxt);

        rootGroup.addActor(endScreenProgressBar = new EndScreenProgressBar("endScreenProgressBar",
                new GameObject("completeStar1"),
                new GameObject("completeStar2"),
                new GameObject("completeStar3"),
                new GameObject("completeStarBack1"),
                new GameObject("completeStarBack2"),
                new GameObject("completeStarBack3"),
                new GameObject("completeMustache"), game, screen));
        endScreenProgressBar.setPositionXY(149,215);
        endScreenProgressBar.setScaleX(1.3f);
        endScreenProgressBar.setScaleY(1.3f);

        // Title of the complete screen; its visibility is also what the BACK handler in render
        // uses to tell that the complete screen is open.
        complete = new GameObject("complete", false, true);
        complete.setPositionXY(40, 627);
        complete.folderName = "main";
        complete.loadSkinOnDraw = true;
        rootGroup.addActor(complete);

        // Confirmed restart from the popup: a long restart, which may also start the perks
        // machine.
        restartYesClickListener = new BBClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tryRetryLevel(true);
                return true;
            }
        };

        // Declining the restart only closes the box.
        restartNoClickListener = new BBClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("tap3");
                hideYesNoBox();
                return true;
            }
        };

        // Beetle manager shared through a static field; it needs the game reference before any
        // beetle loads.
        bManager = new BeetleManager();
        bManager.game = game;

        // Each beetle button forwards its tap to bManager with the same id given to its
        // constructor, but only while a beetle is active. The button is also stored on bManager,
        // which passes it back in that call.
        regular_btn = new BeetleButton("regular_beetle-button", "btn-regular", 1, this);
        regular_btn.loadSkinOnDraw = true;
        regular_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.regularBtn, 1);
                }
                return true;
            }
        });
        bManager.regularBtn = regular_btn;

        fan_btn = new BeetleButton("fan_beetle-button", "btn-fan", 3, this);
        fan_btn.loadSkinOnDraw = true;
        fan_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.fanBtn, 3);
                }
                return true;
            }
        });
        bManager.fanBtn = fan_btn;

        miner_btn = new BeetleButton("miner_beetle-button", "btn-minner", 2, this);
        miner_btn.loadSkinOnDraw = true;
        miner_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.minerBtn, 2);
                }
                return true;
            }
        });
        bManager.minerBtn = miner_btn;

        boom_btn = new BeetleButton("boom_beetle-button", "btn-boom", 4, this);
        boom_btn.loadSkinOnDraw = true;
        boom_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.boomBtn, 4);
                }
                return true;
            }
        });
        bManager.boomBtn = boom_btn;

        karate_btn = new BeetleButton("karate_beetle-button", "btn-karate", 5, this);
        karate_btn.loadSkinOnDraw = true;
        karate_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.karateBtn, 5);
                }
                return true;
            }
        });
        bManager.karateBtn = karate_btn;

        twins_btn = new BeetleButton("twins_beetle-button", "tweens", 7, this);
        twins_btn.loadSkinOnDraw = true;
        twins_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.twinsBtn, 7);
                }
                return true;
            }
        });
        bManager.twinsBtn = twins_btn;

        mega_btn = new BeetleButton("bomb_beetle-button", "mega", 6, this);
        mega_btn.loadSkinOnDraw = true;
        mega_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.megaBtn, 6);
                }
                return true;
            }
        });
        bManager.megaBtn = mega_btn;

        freeze_btn = new BeetleButton("freeze_beetle-button", "freeze-bug", 9, this);
        freeze_btn.loadSkinOnDraw = true;
        freeze_btn.addListener(new BBClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (bManager.getActiveBeetle() != null) {
                    bManager.onBeetleButtonClicked(bManager.freezeBtn, 9);
                }
                return true;
            }
        });
        bManager.freezeBtn = freeze_btn;

        // Wall manager; initMainWalls runs here and again in initAllWalls before each level's
        // walls are added.
        wManager = new WallManager();

        wManager.initMainWalls();
        // Inserts rootGroup before root2 among the stage root's children, so popups placed on
        // root2 draw above the game.
        GdxGame.beetleStage.getRoot().addActorBefore(GdxGame.beetleStage.getRoot2(), rootGroup);

        screen = this;
	}

	public static boolean isGamePaused(){
		return gameOnPause;
	}

	/**
	 * Pausing also hides the quest text; unpausing leaves it as it is.
	 */
	public static void setGamePause(boolean value){
		gameOnPause = value;
        if (gameOnPause){
            GdxGame.mQuestHelper.hideQuestsText();
        }
	}

	public static boolean isGameFreezed(){
		return gameFreezed;
	}
		
	/**
	 * Undoes enableGameFreeze when freeze is on: the ropes go back to the per-stage offsets also
	 * used by initBackground, the object and walls leave their freeze effect, the ice stars clear,
	 * and the winter background goes away. With doAnimated it fades out over 0.25 s and keeps its
	 * skin; otherwise it is hidden at once and its skin cleared, as hide requests.
	 */
	public void disableGameFreeze(boolean doAnimated){			
		if (gameFreezed){
            // dayMinutes 0 selects the day offsets. These pairs must match initBackground, for
            // example stage 2 by day uses left 6,-11 and right -10,-11, or the ropes end up
            // elsewhere after a freeze.
            if (GdxGame.dayMinutes == 0){
                if (GdxGame.stageNumber == 1){
                    Slingshot.moveRope(0, 0);
                }
                else
                if (GdxGame.stageNumber == 2){
                    Slingshot.moveRopeL(6, -11);
                    Slingshot.moveRopeR(-10, -11);
                }
                else
                if (GdxGame.stageNumber == 3){
                    Slingshot.moveRopeL(2, -21);
                    Slingshot.moveRopeR(-16, -22);
                }
            }
            else
            if (GdxGame.stageNumber == 1){
                Slingshot.moveRope(0, 0);
            }
            else
            if (GdxGame.stageNumber == 2){
                Slingshot.moveRopeL(15, -21);
                Slingshot.moveRopeR(-16, -22);
            }
            else
            if (GdxGame.stageNumber == 3){
                Slingshot.moveRopeL(0, -21);
                Slingshot.moveRopeR(-12, -22);
            }
			objectToDestroy.disableFreezeEffect(doAnimated);
			wManager.disableFreezeEffect();
            iceStars.clearParticles();
            final GameObject background_winter = (GameObject) rootGroup.findActor("background_winter");
            if (doAnimated){
                background_winter.clearActions();
                background_winter.getColor().a = 1;
                background_winter.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        background_winter.setVisible(false);
                    }
                })));
            }
            else {
                background_winter.clearActions();
                background_winter.getColor().a = 0;
                background_winter.setVisible(false);
                background_winter.skinName = "";
                background_winter.clearSkin();
            }

            // Brings back the light of the current time of day, which enableGameFreeze hid.
            if (GdxGame.dayMinutes == 0) {
                final GameObject light = (GameObject) rootGroup.findActor("day-light");
                light.setVisible(true);
            }
            else {
                final GameObject light = (GameObject) rootGroup.findActor("night-light");
                light.setVisible(true);
            }
            if (isGameFreezed()){
                gameFreezed = false;
            }
		}
	}
	
	/**
	 * Bursts the bubble if it is intact and still visible (alpha at least 0.01), starts the freeze
	 * effect on the object and walls, and adds the ice-star particle. The winter background gets a
	 * day or night winter skin and fades in over 0.25 s from alpha 0, while the light of that time
	 * of day is hidden.
	 */
	public static synchronized void enableGameFreeze(){
		gameFreezed = true;
        if (!bubble.isDestroyed() && bubble.getColor().a >= 0.01f)
		    bubble.playBurstingAnimation();
		objectToDestroy.enableFreezeEffect();
		wManager.enableFreezeEffect();
        iceStars.createParticle("iceStars", true);
        if (GdxGame.dayMinutes == 0) {
            final GameObject background_winter = (GameObject) rootGroup.findActor("background_winter");
            background_winter.folderName = "background-winter-day";
            background_winter.skinName = "background";
            background_winter.setSkin();

            final GameObject light = (GameObject) rootGroup.findActor("day-light");
            light.setVisible(false);

            background_winter.clearActions();
            background_winter.getColor().a = 0;
            background_winter.setVisible(true);
            background_winter.addAction(Actions.fadeIn(0.25f));
        }
        else{
            final GameObject background_winter = (GameObject) rootGroup.findActor("background_winter");
            background_winter.folderName = "background-winter-night";
            background_winter.skinName = "background";
            background_winter.setSkin();

            final GameObject light = (GameObject) rootGroup.findActor("night-light");
            light.setVisible(false);

            background_winter.clearActions();
            background_winter.getColor().a = 0;
            background_winter.setVisible(true);
            background_winter.addAction(Actions.fadeIn(0.25f));
        }


        // Frozen ropes get one fixed offset whatever the stage; disableGameFreeze restores the
        // stage-specific ones.
        Slingshot.moveRopeL(-3, 2);
        Slingshot.moveRopeR(0, 0);
	}

    /**
     * Vibration option read in startLevel; it keeps its previous value if that read throws.
     */
    public static String vibro;

    /**
     * Starts a level's data: reads the vibration option, creates objectToDestroy on the first
     * call, inserted before the explosion stack so explosions draw over it, or reInits it on later
     * calls, and then resets score, timers and freeze state.
     */
    public synchronized void startLevel(int level) {
        try {
            vibro = GdxGame.files.getOptionsAndProgress("options", "vibro", "off");
        }catch (Exception e){
            e.printStackTrace();
        }
        levelNumb = level;

        if (objectToDestroy == null) {
            objectToDestroy = new ObjectToDestroy("object_to_destroy"+String.valueOf(levelNumb), bigRope);
            rootGroup.addActorBefore(particleExplosionStack, objectToDestroy);
        }
        else {
            objectToDestroy.reInit();
        }
        setGameVariablesToDefault();
    }

    /**
     * Resets per-level counters. calcPoints(false) runs after pixelsDestroyed is zeroed, so it
     * syncs that baseline with PixmapHelper and clears the explode counter without showing a
     * label; disableGameFreeze(true) comes last and does nothing when the game is not frozen.
     */
    private void setGameVariablesToDefault() {
        isBeetlesAndStarsCalculated = false;
        pointsForDestruction = 0;
        pixelsDestroyed = 0;
        bManager.pixelsLabelValue = 0;
        isLevelEnd = false;
        BeetleManager.setLoadingCounter(0);
        isEarlyCompletion = false;
        calcPoints(false);
        diamondCount = 0;
        reloadTimer = 0f;
        mShakeCounter = 0;
        mBeetleWheelObject.isBeingUsedInVictoryMode = false;

        disableGameFreeze(true);
    }

	/**
	 * Prepares a level's actors: slingshot, walls from the scenario, z-order of labels, beetles
	 * and bonus stars, bubble, quests, the direction arrow and the button slots, and once per
	 * screen the explosion templates. Beetles are read from the scenario only when bManager has
	 * none left after removeAllBeetles.
	 */
	public void initBeetles(int level){
        if (Slingshot.mArrow == null)
            Slingshot.init(this);

        // Beetles are removed before the walls are rebuilt, and lastWall is searched only after
        // initAllWalls, so it reflects this level's walls.
        bManager.removeAllBeetles();
        initAllWalls(level);
        lastWall = null;

        for (Actor a : rootGroup.getChildren()){
            if (a != null)
                if (a.getName() != null)
                    if (a.getName().endsWith("-wall")) {
                        lastWall = a;
                    }

        }
        // The labels are removed and re-added so they sit right after the last wall, drawing above
        // every wall.
        rootGroup.removeActor(GdxGame.points);
        rootGroup.removeActor(GdxGame.level_numb);
        if (lastWall != null) {
            rootGroup.addActorAfter(lastWall, GdxGame.points);
            rootGroup.addActorAfter(lastWall, GdxGame.level_numb);
        }
        else {
            rootGroup.addActorBefore(Slingshot.mBombPlace, GdxGame.points);
            rootGroup.addActorBefore(Slingshot.mBombPlace, GdxGame.level_numb);
        }

        // addActorBefore on an actor that already has a parent first detaches it, so the frosty
        // button moves to just under the overlay.
        rootGroup.addActorBefore(backgroundComplete, frosty_btn);

        // Add beetles from scenario
        if (bManager.beetleList.isEmpty()) {
            //~ Initialize beetles holder
            beetleHolder = new ArrayList<ArrayList<Integer>>();
            // Scenario format: twelve integers separated by "-", a total and then a bonus count
            // for each type in order regular, fan, miner, boom, karate, twins. For
            // "3-0-2-1-0-0-0-0-0-0-0-0" regular gets 3 beetles and no bonus, fan gets 2 with
            // useBonusBeetles true, and the others none.
            String beetles = null;
            try {
                beetles = GdxGame.files.getScenario("beetles", "level" + level);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CustomScanner s = new CustomScanner(beetles);
            s.useDelimiter("-");
            int r = s.nextInt();
            regular_btn.setBeetleTypeTotal(r);
            ArrayList<Integer> beetlesbonus1Params = new ArrayList<Integer>();
            beetlesbonus1Params.add(r);
            r = s.nextInt(); //Bonus beetles
            beetlesbonus1Params.add(r);
            beetleHolder.add(beetlesbonus1Params);
            // A button whose type has bonus beetles is kept for the second pass of
            // initBeetleButtons, even when its total is zero.
            regular_btn.useBonusBeetles = (r > 0);
            r = s.nextInt(); //Total beetles quantity
            fan_btn.setBeetleTypeTotal(r);
            ArrayList<Integer> beetlesbonus2Params = new ArrayList<Integer>();
            beetlesbonus2Params.add(r);
            r = s.nextInt(); //Bonus beetles quantity
            beetlesbonus2Params.add(r);
            beetleHolder.add(beetlesbonus2Params);
            fan_btn.useBonusBeetles = (r > 0);
            r = s.nextInt(); //Total beetles quantity
            miner_btn.setBeetleTypeTotal(r);
            ArrayList<Integer> beetlesbonus3Params = new ArrayList<Integer>();
            beetlesbonus3Params.add(r);
            r = s.nextInt(); //Bonus beetles quantity
            beetlesbonus3Params.add(r);
            beetleHolder.add(beetlesbonus3Params);
            miner_btn.useBonusBeetles = (r > 0);
            r = s.nextInt(); //Total beetles quantity
            boom_btn.setBeetleTypeTotal(r);
            ArrayList<Integer> beetlesbonus4Params = new ArrayList<Integer>();
            beetlesbonus4Params.add(r);
            r = s.nextInt(); //Bonus beetles quantity
            beetlesbonus4Params.add(r);
            beetleHolder.add(beetlesbonus4Params);
            boom_btn.useBonusBeetles = (r > 0);
            r = s.nextInt(); //Total beetles quantity
            karate_btn.setBeetleTypeTotal(r);
            ArrayList<Integer> beetlesbonus5Params = new ArrayList<Integer>();
            beetlesbonus5Params.add(r);
            r = s.nextInt(); //Bonus beetles quantity
            beetlesbonus5Params.add(r);
            beetleHolder.add(beetlesbonus5Params);
            karate_btn.useBonusBeetles = (r > 0);
            r = s.nextInt(); //Total beetles quantity
            twins_btn.setBeetleTypeTotal(r);
            ArrayList<Integer> beetlesbonus6Params = new ArrayList<Integer>();
            beetlesbonus6Params.add(r);
            r = s.nextInt(); //Bonus beetles quantity
            beetlesbonus6Params.add(r);
            beetleHolder.add(beetlesbonus6Params);
            twins_btn.useBonusBeetles = (r > 0);

            //Rebuild the beetles holder in a way friendly to the beetle/bonuses creator
            HashMap<String, ArrayList<Integer>> bManageParams = new HashMap<String, ArrayList<Integer>>();
            // The six pairs are handed over under fixed keys; "Minner" is the key for the miner
            // pair.
            bManageParams.put("Regular", beetleHolder.get(0));
            bManageParams.put("Fan", beetleHolder.get(1));
            bManageParams.put("Minner", beetleHolder.get(2));
            bManageParams.put("Boom", beetleHolder.get(3));
            bManageParams.put("Karate", beetleHolder.get(4));
            bManageParams.put("Twins", beetleHolder.get(5));
            bManager.addBeetles(this, bManageParams);

        }

        // Bonus stars, bubble and quests are set up on every call, whether or not beetles were
        // read from the scenario.
        bManager.addBonusStars(this, level);
        initBuble(level);
		GdxGame.mQuestHelper.initLevelQuests(level);
        // The arrow is created once; on later levels it is detached and put just under the
        // overlay, above actors already in the group but below the buttons that initBeetleButtons
        // inserts next.
        if (Slingshot.mArrow == null)
            Slingshot.initDirrectionArrow();
        else {
            rootGroup.removeActor(Slingshot.mArrow);
            rootGroup.addActorBefore(backgroundComplete, Slingshot.mArrow);
        }
        initBeetleButtons();



        // Each template loads once per screen, from the particles atlas that must already be in
        // the ImageCache manager.
        if (rocks1 == null) {
            rocks1 = new ParticleEffect();
            rocks1.load(Gdx.files.internal("data/particles/explosion1.txt"), ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class));
        }

        if (rocks2 == null) {
            rocks2 = new ParticleEffect();
            rocks2.load(Gdx.files.internal("data/particles/explosion2.txt"), ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class));
        }

        if (rocks3 == null) {
            rocks3 = new ParticleEffect();
            rocks3.load(Gdx.files.internal("data/particles/explosion3.txt"), ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class));
        }

        if (rocksMenu == null) {
            rocksMenu = new ParticleEffect();
            rocksMenu.load(Gdx.files.internal("data/particles/menuExplosion.txt"), ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class));
        }
	}

    /**
     * Adds one explosion actor at x,y with a random rotation and its own copy of the template
     * chosen by explEffectNumb (0 menu, 1 to 3 rocks), its particles started at x+originX,
     * y+originY. Before the new actor is added, finished explosions are dropped from the front of
     * the stack.
     */
    public void scheduleExplosionAnimation(float x, float y, float width, float height, float originX, float originY, int explEffectNumb) {
        GameObject explosionAnimation = new GameObject("explosionAnimation" + String.valueOf(particleExplosionStack.getChildren().size), false);
        explosionAnimation.skinName = "";
        explosionAnimation.folderName = "explEffect";
        explosionAnimation.setWidth(width);
        explosionAnimation.setHeight(height);
        explosionAnimation.setOrigin(width / 2, height / 2);
        explosionAnimation.setRotation(Slingshot.getRandomInt(359));
        explosionAnimation.setScale(1 + Slingshot.getRandomInt(1) / 10);
        explosionAnimation.setPositionXY(x, y);
        explosionAnimation.AddAnim(new GameObjectAnimation.AnimKey("explosion", 0.034482758f, 0, false, 1, false));
        if (explEffectNumb == 0) {
            explosionAnimation.particleStack.put("explosion", new ParticleEffect(rocksMenu));
        } else if (explEffectNumb == 1) {
            explosionAnimation.particleStack.put("explosion", new ParticleEffect(rocks1));
        } else if (explEffectNumb == 2) {
            explosionAnimation.particleStack.put("explosion", new ParticleEffect(rocks2));
        }
        else if (explEffectNumb == 3) {
            explosionAnimation.particleStack.put("explosion", new ParticleEffect(rocks3));
        }

        explosionAnimation.particleStack.get("explosion").setPosition(x + originX, y + originY);
        explosionAnimation.particleStack.get("explosion").start();

        // Drop finished explosions from the front of the stack
        boolean check = true;
        // An explosion counts as finished only when its frame animation is over and its particles
        // are complete; trimming stops at the first one still running, so the group stays in
        // creation order.
        while (check && particleExplosionStack.getChildren().size > 0) {
            GameObject gO = (GameObject) particleExplosionStack.getChildren().get(0);
            if (!gO.haveAnimation && gO.particleStack.get("explosion").isComplete()) {
                gO.remove();
            }
            else
                check = false;
        }
        particleExplosionStack.addActor(explosionAnimation);
    }

    /**
     * Empties the explosion group; show calls this so a revisited screen starts with no explosions
     * left.
     */
    private void clearParticleExplosionStack(){
        while (particleExplosionStack.getChildren().size > 0) {
            GameObject gO = (GameObject) particleExplosionStack.getChildren().get(0);
            gO.remove();
        }
    }

    /**
     * Scenario "bubble" is space-separated: activation turn, radius, x, y, for example "3 60 240
     * 500". The bubble is first reset to invisible, radius 0, no rotation and activation -1; with
     * an empty string it stays that way and is not added to rootGroup. Weak spots are counted
     * before that check, for every level.
     */
    private void initBuble(int level){
        String bubbleParams = null;
        try {
            bubbleParams = GdxGame.files.getScenario("bubble", "level"+level);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        CustomScanner s = new CustomScanner(bubbleParams);
        s.useDelimiter(" ");
        bubble.getColor().a = 0;
        bubble.setRadius(0);
        bubble.setRotation(0);
        bubble.setCurrRotationSpeed(0);
        bubble.setActivationTurn( -1 );

        vulnurCount = bubble.setVulnerabilities(level);

        if (s.hasNext()){
            bubble.setActivationTurn( s.nextInt() );
            bubble.setDestruction(false);
            int radius = s.nextInt();
            int x = s.nextInt();
            int y = s.nextInt();
            bubble.setRadius(radius);
            bubble.setCenterPosition(x, y);
            // Placed just under the overlay; the bubble explosion is moved to the same centre and
            // made transparent.
            rootGroup.addActorBefore(backgroundComplete, bubble);
            bubble_explosion.getColor().a = 0;
            bubble_explosion.setPositionXY(x,y);
        }

    }

	/**
	 * Scenario "barricade" is a space-separated list of walls, each starting with type and
	 * rotation. Types below 99 take two more integers, except type 3, which takes three and
	 * becomes a rotation wall; for example "5 90 100 200" adds a plain wall. Types 99 and above
	 * read an action count and then a float and two integers per action, for 2 or 3 actions.
	 */
	private void initAllWalls(int level){
        wManager.initMainWalls();

        String walls = null;
        try {
            walls = GdxGame.files.getScenario("barricade", "level"+level);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        CustomScanner s = new CustomScanner(walls);
        s.useDelimiter(" ");

        while (s.hasNext()){
           int type = s.nextInt();
           int rotation = s.nextInt();

           if (type < 99)
           {
               if (type == 3)
                wManager.addRotationWall(type, rotation, s.nextInt(), s.nextInt(), s.nextInt());
               else
                wManager.addWall(type, rotation, s.nextInt(), s.nextInt());

           }
           else
           {
               int actionsCount = s.nextInt();
               if (actionsCount == 2)
                wManager.addWall2Actions(type, rotation, s.nextFloat(), s.nextInt(), s.nextInt(), s.nextFloat(), s.nextInt(), s.nextInt());
               if (actionsCount == 3)
                wManager.addWall3Actions(type, rotation, s.nextFloat(), s.nextInt(), s.nextInt(), s.nextFloat(), s.nextInt(), s.nextInt(), s.nextFloat(), s.nextInt(), s.nextInt());
           }
        }
	}


	/**
	 * Reads the same beetles scenario as initBeetles but keeps only the bonus count of each pair;
	 * for example "3-0-2-1-..." yields 0 for regular and 1 for fan. Ghost beetles are added only
	 * when bManager has no bonus beetles left after removeAllBonusBeetles.
	 */
	public void initBonusBeetles(int level) {
        bManager.removeAllBonusBeetles();
        if (bManager.bonusBeetleList.isEmpty()) {
            //Bonus beetle quantity per beetle type, read from the scenario
            bonusBeetleHolder = new ArrayList<Integer>();
            String beetles = null;
            try {
                beetles = GdxGame.files.getScenario("beetles", "level" + level);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CustomScanner s = new CustomScanner(beetles);
            s.useDelimiter("-");

            s.nextInt(); //Total beetles quantity
            int r = s.nextInt(); //Bonus beetles quantity
            bonusBeetleHolder.add(r);
            // Each later total is read and dropped in the same way, so the scanner stays on the
            // bonus counts.
            s.nextInt();
            r = s.nextInt();
            bonusBeetleHolder.add(r);
            s.nextInt();
            r = s.nextInt();
            bonusBeetleHolder.add(r);
            s.nextInt();
            r = s.nextInt();
            bonusBeetleHolder.add(r);
            s.nextInt();
            r = s.nextInt();
            bonusBeetleHolder.add(r);
            s.nextInt();
            r = s.nextInt();
            bonusBeetleHolder.add(r);

            //Rebuild the bonus beetles in a way friendly to the manager
            HashMap<String, Integer> bManageParams = new HashMap<String, Integer>();
            bManageParams.put("Regular", bonusBeetleHolder.get(0));
            bManageParams.put("Fan", bonusBeetleHolder.get(1));
            bManageParams.put("Minner", bonusBeetleHolder.get(2));
            bManageParams.put("Boom", bonusBeetleHolder.get(3));
            bManageParams.put("Karate", bonusBeetleHolder.get(4));
            bManageParams.put("Twins", bonusBeetleHolder.get(5));

            bManager.addGhostBeetles(this, bManageParams, level);
        }

    }

    /**
     * Puts an actor just under the overlay, so the pause and complete screens cover it.
     */
    public static void addToRootGroup(Actor a){
        rootGroup.addActorBefore(backgroundComplete, a);
    }

    /**
     * Plays a bell ring: the bell slides from -173,340 to -35,380 in 0.25 s while swinging for 1.3
     * s, its tongue strikes eight times from 0.25 s to 1.05 s, bell and tongue fade out from 1.35
     * s, and the sale composite fades in at 1.6 s, once the bell is gone. Actors named
     * bell_container, bell-tongue, sale-separate and sale-composite must already exist.
     */
    public void enableBell(){
        GameObject bell_container = (GameObject) rootGroup.findActor("bell_container");
        bell_container.setPosition(-173, 340);
        bell_container.addAction(Actions.fadeIn(0.1f));
        bell_container.addAction(Actions.moveTo(-35, 380, 0.25f));

        bell_container.addAction(Actions.sequence(Actions.rotateTo(-20, 0.25f, Interpolation.sine),
                Actions.rotateTo(20, 0.1f, Interpolation.sine),
                Actions.rotateTo(-30, 0.1f, Interpolation.sine),
                Actions.rotateTo(20, 0.1f, Interpolation.sine),
                Actions.rotateTo(-30, 0.1f, Interpolation.sine),
                Actions.rotateTo(20, 0.1f, Interpolation.sine),
                Actions.rotateTo(-30, 0.1f, Interpolation.sine),
                Actions.rotateTo(10, 0.1f, Interpolation.sine),
                Actions.rotateTo(-20, 0.1f, Interpolation.sine),
                Actions.rotateTo(-10, 0.25f, Interpolation.sine)));

        GameObject bell_tongue = (GameObject) bell_container.findActor("bell-tongue");
        bell_tongue.getColor().a = 1;
        bell_tongue.addAction(Actions.sequence(Actions.delay(0.25f),
                Actions.moveTo(87, 55, 0.1f, Interpolation.sineIn),
                Actions.moveTo(104, 12, 0.1f, Interpolation.sineIn),
                Actions.moveTo(87, 55, 0.1f, Interpolation.sineIn),
                Actions.moveTo(104, 12, 0.1f, Interpolation.sineIn),
                Actions.moveTo(87, 55, 0.1f, Interpolation.sineIn),
                Actions.moveTo(104, 12, 0.1f, Interpolation.sineIn),
                Actions.moveTo(87, 55, 0.1f, Interpolation.sineIn),
                Actions.moveTo(104, 12, 0.1f, Interpolation.sineIn)));
        bell_tongue.addAction(Actions.sequence(Actions.delay(1.35f), Actions.fadeOut(0.25f)));

        bell_container.addAction(Actions.sequence(Actions.delay(1.35f, Actions.fadeOut(0.25f))));

        GameObject bell_sale = (GameObject) bell_container.findActor("sale-separate");
        // The sale tag wobbles from 0.95 s to 1.15 s, while the tongue is still striking.
        bell_sale.addAction(Actions.sequence(Actions.delay(0.95f), Actions.rotateTo(-10, 0.1f), Actions.rotateTo(6, 0.1f)));

        GameObject sale_composite = (GameObject) rootGroup.findActor("sale-composite");
        sale_composite.addAction(Actions.sequence(Actions.delay(1.6f), Actions.fadeIn(0.5f)));

        AudioPlayer.playSound("bell", 0.5f);
    }

	/**
	 * Asks for confirmation only from the fourth loaded beetle on; before that the level restarts
	 * at once as a short restart, which never starts the perks machine.
	 */
	private void showRestartYesNoBox(){
		AudioPlayer.playSound("tap3");
		if (BeetleManager.getLoadingCounter() >= 4)
			showYesNoBox("Do you really want to restart this level?", restartYesClickListener, restartNoClickListener);
		else
			tryRetryLevel(false);
	}

	/**
	 * Detaches all eight buttons and clears their skins, then places them in the slots in two
	 * passes. Pass one takes types with beetles, in button order; pass two adds types that only
	 * have bonus beetles. For example regular 3, fan 0 with bonus, miner 2 gives regular at
	 * 400,124, miner at 349,78 and fan at 410,60.
	 */
	public void initBeetleButtons() {
        int beetleButtonPositionIndex = 0;
        regular_btn.remove();
        regular_btn.clearSkin();
        fan_btn.remove();
        fan_btn.clearSkin();
        miner_btn.remove();
        miner_btn.clearSkin();
        boom_btn.remove();
        boom_btn.clearSkin();
        karate_btn.remove();
        karate_btn.clearSkin();
        twins_btn.remove();
        twins_btn.clearSkin();
        mega_btn.remove();
        mega_btn.clearSkin();
        freeze_btn.remove();
        freeze_btn.clearSkin();

        //First pass places buttons of beetle types the level has,
        //second pass places buttons that only have bonus beetles.
        for (int i = 0; i <= 1; i++)
        {
            // getParent() is null only for buttons that pass one did not place, since every button
            // was removed at the start.
            if ((i == 0 && regular_btn.beetleTypeCount > 0) || (i == 1 && regular_btn.useBonusBeetles && regular_btn.getParent() == null))
            {
                regular_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, regular_btn);
            }

            if ((i == 0 && fan_btn.beetleTypeCount > 0) || (i == 1 && fan_btn.useBonusBeetles && fan_btn.getParent() == null))
            {
                fan_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, fan_btn);
            }

            if ((i == 0 && miner_btn.beetleTypeCount > 0) || (i == 1 && miner_btn.useBonusBeetles && miner_btn.getParent() == null))
            {
                miner_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, miner_btn);
            }

            if ((i == 0 && boom_btn.beetleTypeCount > 0) || (i == 1 && boom_btn.useBonusBeetles && boom_btn.getParent() == null))
            {
                boom_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, boom_btn);
            }

            if ((i == 0 && karate_btn.beetleTypeCount > 0) || (i == 1 && karate_btn.useBonusBeetles && karate_btn.getParent() == null))
            {
                karate_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, karate_btn);
            }

            if ((i == 0 && twins_btn.beetleTypeCount > 0) || (i == 1 && twins_btn.useBonusBeetles && twins_btn.getParent() == null))
            {
                twins_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, twins_btn);
            }

            if ((i == 0 && mega_btn.beetleTypeCount > 0) || (i == 1 && mega_btn.useBonusBeetles && mega_btn.getParent() == null))
            {
                mega_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, mega_btn);
            }

            if ((i == 0 && freeze_btn.beetleTypeCount > 0) || (i == 1 && freeze_btn.useBonusBeetles && freeze_btn.getParent() == null))
            {
                freeze_btn.setPositionXY(beetleSlotCoordinatesList.get(beetleButtonPositionIndex).x, beetleSlotCoordinatesList.get(beetleButtonPositionIndex).y);
                beetleButtonPositionIndex++;
                rootGroup.addActorBefore(backgroundComplete, freeze_btn);
            }
       }
    }
	/**
	 * Runs from render once assets are loaded, and again after each fresh level start. Text labels
	 * are created anew each time; each button is created on the first call, and later calls keep
	 * it and its listener and only reset its up drawable from the main atlas. It ends by hiding
	 * both overlays, restarting bManager and starting either a tutorial or the perks machine.
	 */
	private synchronized void InitButtons(){
        levelNumber = new TextGameObject("levelNumber", false, 30);
        // The level and score labels go right after backgroundComplete, so they draw over the
        // overlay.
        rootGroup.addActorAfter(backgroundComplete, levelNumber);

        GdxGame.points.setPositionXY(180, 760);

        currentScore = new TextGameObject("currentScore", false, 30);
        rootGroup.addActorAfter(backgroundComplete, currentScore);

        bestScore = new TextGameObject("bestScore", false, 30);
        rootGroup.addActor(bestScore);

        if (pause_resume_btn == null) {
            pause_resume_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("resume-btn"));
            pause_resume_btn.setPositionXY(147, 566);
            rootGroup.addActor(pause_resume_btn);
            // Resume closes the pause screen, which also unpauses the game.
            pause_resume_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hidePauseScreen();
                    AudioPlayer.playSound("tap3");
                }
            });
        } else {
            pause_resume_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("resume-btn"));
        }

        if (pause_restart_btn == null) {
            pause_restart_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("restart-btn"));
            pause_restart_btn.setPositionXY(147, 467);
            rootGroup.addActor(pause_restart_btn);
            // Closes the pause screen first, then asks for confirmation or restarts at once.
            pause_restart_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hidePauseScreen();
                    showRestartYesNoBox();
                }
            });
        } else {
            pause_restart_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("restart-btn"));
        }

        if (pause_menu_btn == null) {
            pause_menu_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("menu"));
            pause_menu_btn.setPositionXY(147, 367);
            rootGroup.addActor(pause_menu_btn);
            // Logs a level_abandon event with progress, beetles left and wheel stats, then leaves
            // for the stage screen.
            pause_menu_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("level_number", String.valueOf(levelNumb));
                    params.put("completion_percentage", String.valueOf(jar.getProgress()));
                    params.put("beetles_left", String.valueOf(bManager.getBeetlesCount()));
                    params.put("wheel_spins_count", String.valueOf(mBeetleWheelObject.getSpinsCount()));
                    params.put("wheel_beetles_pressed", String.valueOf(mBeetleWheelObject.getSlotsPressed()));
                    game.flurryAgentLogEvent("level_abandon", params);
                    startMenu();
                }
            });
        } else {
            pause_menu_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("menu"));
        }

        if (menu_btn == null) {
            menu_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("menu"));
            menu_btn.setPositionXY(286, 25);
            rootGroup.addActorAfter(backgroundComplete, menu_btn);
            // Complete-screen menu: logs the result, disposes the object's resources, then
            // switches to the stage screen through the loading screen and hides the complete
            // screen.
            menu_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("level_number", String.valueOf(levelNumb));
                    params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + jar.isProgressStarOwned()));
                    params.put("completion_percentage", String.valueOf(jar.getProgress()));
                    params.put("scores_value", String.valueOf(pointsForDestruction));
                    params.put("beetles_left", String.valueOf(bManager.getBeetlesCount()));
                    params.put("wheel_spins_count", String.valueOf(mBeetleWheelObject.getSpinsCount()));
                    params.put("wheel_beetles_pressed", String.valueOf(mBeetleWheelObject.getSlotsPressed()));
                    game.flurryAgentLogEvent("to_stage_from_completed", params);
                    dispose();
                    game.loadingScreen.setNextScreen("stage");
                    game.loadingScreen.setPrevScreenName("game");
                    game.changeScreen("loading");
                    hideCompleteScreen();
                    AudioPlayer.playSound("tap3");
                }
            });
        } else {
            menu_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("menu"));
        }

        if (next_btn == null) {
            next_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("next"));
            next_btn.setPositionXY(156, 120);
            rootGroup.addActorAfter(backgroundComplete, next_btn);
            next_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("level_number", String.valueOf(levelNumb));
                    params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + jar.isProgressStarOwned()));
                    params.put("completion_percentage", String.valueOf(jar.getProgress()));
                    params.put("scores_value", String.valueOf(pointsForDestruction));
                    params.put("beetles_left", String.valueOf(bManager.getBeetlesCount()));
                    params.put("wheel_spins_count", String.valueOf(mBeetleWheelObject.getSpinsCount()));
                    params.put("wheel_beetles_pressed", String.valueOf(mBeetleWheelObject.getSlotsPressed()));
                    game.flurryAgentLogEvent("level_next", params);
                    // Levels 24 and 48 end a stage. If that stage's unlock reward flag is not
                    // stored yet, a popup states the stars still missing, for example 52 collected
                    // at level 24 gives 60 - 52 = 8, and no level starts; otherwise the next level
                    // loads and an ad may show.
                    if ((levelNumb == 24) && (!Boolean.valueOf(GdxGame.files.getOptionsAndProgress("shop", "stage2-unlock-reward", String.valueOf(false)))))
                    {
                        int starsToUnlock2 = 60 - GdxGame.collectedStars;

                        showShopYesNoBox("Not enough stars", "You need " + starsToUnlock2 + " more stars to unlock next stage", null, null,
                                starsReminderListener, null, "buy-btn", "", new Vector2(145, 40), new Vector2(300, 20));
                    }
                    else
                    if ((levelNumb == 48) && (!Boolean.valueOf(GdxGame.files.getOptionsAndProgress("shop", "stage3-unlock-reward", String.valueOf(false)))))
                    {
                        int starsToUnlock3 = 120 - GdxGame.collectedStars;
                        showShopYesNoBox("Not enough stars", "You need " + starsToUnlock3 + " more stars to unlock next stage", null, null,
                                starsReminderListener, null, "buy-btn", "", new Vector2(145, 40), new Vector2(300, 20));
                    }
                    else {
                        startNextLevel();
                        checkIsShowAdsNeed();
                    }
                }
            });
        } else {
            next_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("next"));
        }

        if (retry_btn == null) {
            retry_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("retry"));
            retry_btn.setPositionXY(10, 25);
            rootGroup.addActorAfter(backgroundComplete, retry_btn);
            // Complete-screen retry: logs the result, restarts the level and may show an ad.
            retry_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("level_number", String.valueOf(levelNumb));
                    params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + jar.isProgressStarOwned()));
                    params.put("completion_percentage", String.valueOf(jar.getProgress()));
                    params.put("scores_value", String.valueOf(pointsForDestruction));
                    params.put("beetles_left", String.valueOf(bManager.getBeetlesCount()));
                    params.put("wheel_spins_count", String.valueOf(mBeetleWheelObject.getSpinsCount()));
                    params.put("wheel_beetles_pressed", String.valueOf(mBeetleWheelObject.getSlotsPressed()));
                    game.flurryAgentLogEvent("level_restart_completed", params);
                    retryLevel();
                    checkIsShowAdsNeed();
                }
            });
        } else {
            retry_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("retry"));
        }

        if (restart_btn == null) {
            restart_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("refresh"));
            restart_btn.setPositionXY(415, 730);
            // Placed after lastWall like the score label, so it draws above the walls.
            if (lastWall != null)
                rootGroup.addActorAfter(lastWall, restart_btn);
            else
                rootGroup.addActorBefore(Slingshot.mBombPlace, restart_btn);
            restart_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Restart is refused once the level has ended, so the complete flow cannot be
                    // interrupted.
                    if (!isLevelEnd)
                        showRestartYesNoBox();
                }
            });
        } else {
            // Re-inserted on every later call because lastWall changes with each level's walls.
            rootGroup.removeActor(restart_btn);
            if (lastWall != null)
                rootGroup.addActorAfter(lastWall, restart_btn);
            else
                rootGroup.addActorBefore(Slingshot.mBombPlace, restart_btn);
            restart_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("refresh"));
        }

        if (pause_btn == null) {
            pause_btn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("menu-btn"));
            pause_btn.setPositionXY(10, 735);
            if (lastWall != null)
                rootGroup.addActorAfter(lastWall, pause_btn);
            else
                rootGroup.addActorBefore(Slingshot.mBombPlace, pause_btn);
            pause_btn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Same guard as showPauseScreen: a beetle in a play state and no bonus beetle
                    // in flight, and additionally no pending complete-screen timer.
                    if (bManager.getActiveBeetle() != null && !isLevelEnd) {
                        for (AbstractBonusBeetle bonusBeetle : bManager.getBonusesList()) {
                            if (bonusBeetle.getActiveState() == AbstractBonusBeetle.BonusBeetleState.INFLY) {
                                return;
                            }
                        }
                        if (bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ACTIVE ||
                                bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ANIM_TO_FLY ||
                                bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.BREAKING ||
                                bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.INFLY) {
                            if (showCompleteTimer != 0)
                                return;
                            showPauseScreen(false);
                            AudioPlayer.playSound("tap3");
                        }
                    }
                }
            });
        } else {
            rootGroup.removeActor(pause_btn);
            if (lastWall != null)
                rootGroup.addActorAfter(lastWall, pause_btn);
            else
                rootGroup.addActorBefore(Slingshot.mBombPlace, pause_btn);
            pause_btn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("menu-btn"));
        }

        // Created hidden; showCompleteScreen shows it only when GdxGame.isNotKid() holds.
        if (facebookBtn == null) {
            facebookBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("level-complete-f"));
            facebookBtn.setPositionXY(20, 730);
            facebookBtn.setVisible(false);
            facebookBtn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioPlayer.playSound("tap3");
                    showYesNoBox("Connect to Facebook to share your progress and scores?" +
                                    " You can change sharing options from the settings menu",
                            facebookYesOnLoadClickListener, facebookNoOnLoadClickListener);
                }
            });
            rootGroup.addActorAfter(backgroundComplete, facebookBtn);
        } else {
            facebookBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("level-complete-f"));
        }


        // Both overlays are hidden once built, so a level starts with neither showing.
        optionsButtonsInit();
        hidePauseScreen();
        hideCompleteScreen();


        bManager.restartManager();

        // The tutorial path is taken when a level below 3 still lacks the perk_4 tutorial flag,
        // when PerksMachine is not yet inited, or when the previous screen was neither stage nor
        // game; a tutorial is actually shown only below level 3. In every other case the perks
        // machine starts.
        if ((levelNumb < 3 && !GdxGame.files.getOptionsAndProgress("tutorial", "perk_4", "no").equals("yes")) || !PerksMachine.isInited() || (!game.loadingScreen.getPrevScreenName().equals("stage") && !game.loadingScreen.getPrevScreenName().equals("game"))){
            if (levelNumb < 3) {
                showTutorial(levelNumb, BeetleManager.getLoadingCounter(), jar.getProgress(), false, false);

                if (levelNumb < 3 && !GdxGame.files.getOptionsAndProgress("tutorial", "perk_4", "no").equals("yes")){
                    GdxGame.mQuestHelper.showQuestsText();
                    // The moustache perk is granted on these early levels until the perk_4
                    // tutorial is done.
                    PerksManager.activateCommonPerk(PerksManager.CommonPerk.MOUSTACHE);
                }
            }
        }
        else{
            PerksMachine.start();
        }

	}

    /**
     * Opens the tutorial card for a level and beetle number, and stores isPerks on
     * BBClickListener; unlisted pairs show nothing. For levels 5 and 25 at beetle 1, the second
     * card opens at once when isNextTutorial is set; otherwise isNeedOpenOtherTutorial is set, and
     * closing the first card then opens the second, as the BACK handler in render does.
     */
    public static void showTutorial(int levelNumb, int loadingCounter, int destroyPersent, boolean isNextTutorial, boolean isPerks){
        BBClickListener.isPerks = isPerks;
        switch (levelNumb) {
            case 1:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Drag & release", "1", "tutorial1");
                        break;
                    case 2:
                        GdxGame.tutorialObject.initTutorial("Destroy at least 90% to complete level", "2", null);
                        break;
                }
                break;
            case 4:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Beetles rebound from the walls", "3", "tutorial3");
                        break;
                }
                break;
            case 5:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Tap to split Bomber", "8", "tutorial11");
                        if (isNextTutorial)
                            GdxGame.tutorialObject.initTutorial("Create chains to make bigger explosions", "9", "tutorial11-1");
                        else
                            BBClickListener.isNeedOpenOtherTutorial = true;
                        break;
                    case 2:
                        GdxGame.tutorialObject.initTutorial("Detonate mines with any beetle", "10", "tutorial11-2");
                        break;
                }
                break;
            case 7:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Use weak spots to destroy bubble", "4", "tutorial3-1");
                        break;
                }
                break;
            case 9:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Tap screen to deploy mines. Last tap will explode the beetle", "12", "tutorial17");
                        break;
                }
                break;
            case 25:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Armor protects an object", "14", "tutorial25");
                        if (isNextTutorial)
                            GdxGame.tutorialObject.initTutorial("Blaster flies over the object. Tap to explode", "15", "tutorial25-1");
                        else
                            BBClickListener.isNeedOpenOtherTutorial = true;
                        break;
                }
                break;
            case 29:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Breaker flies over the object and explodes multiple times", "17", "tutorial29");
                        break;
                    case 2:
                        // Second card of level 29, shown for the second loaded beetle.
                        GdxGame.tutorialObject.initTutorial("Tip: explosion perk will not change Breaker's explosion power", "17a", "");
                        break;
                }
                break;
            case 30:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("Object has some protected sides. Use Blaster and Breaker to reach them", "16", "tutorial28");
                        break;
                }
                break;
            case 57:
                switch (loadingCounter) {
                    case 1:
                        GdxGame.tutorialObject.initTutorial("There are no bubble weak spots here, just try to explode a beetle or egg near the bubble", "18", "");
                        break;
                }
                break;
        }
    }

	/**
	 * Restarts only when a beetle is active in state ACTIVE, ANIM_TO_FLY, BREAKING or INFLY and no
	 * bonus beetle is in flight; otherwise it returns and leaves the popup open. A long restart
	 * also starts the perks machine unless a perk is already active, and an analytics event is
	 * logged after the reset.
	 */
	private void tryRetryLevel(boolean longRestart){
        if (bManager.getActiveBeetle() != null) {
            for (AbstractBonusBeetle bonusBeetle : bManager.getBonusesList()) {
                if (bonusBeetle.getActiveState() == AbstractBonusBeetle.BonusBeetleState.INFLY) {
                    return;
                }
            }
            if (bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ACTIVE ||
                    bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ANIM_TO_FLY ||
                    bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.BREAKING ||
                    bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.INFLY ) {
                retryLevel();
                if (longRestart && !PerksManager.isAnyPerksActive())
                    PerksMachine.start();
                hideYesNoBox();
                Map<String, String> params = new HashMap<String, String>();
                params.put("level_number", String.valueOf(levelNumb));
                params.put("completion_percentage", String.valueOf(jar.getProgress()));
                params.put("beetles_left", String.valueOf(bManager.getBeetlesCount()));
                params.put("wheel_spins_count", String.valueOf(mBeetleWheelObject.getSpinsCount()));
                params.put("wheel_beetles_pressed", String.valueOf(mBeetleWheelObject.getSlotsPressed()));
                game.flurryAgentLogEvent("level_restart", params);
            }
        }
	}
	/**
	 * Counts a restart toward an achievement, then resets beetles, quests, the object, jar
	 * progress and stars, the complete screen and the walls. setGameVariablesToDefault runs last,
	 * so its rescoring and freeze reset act on the already-restarted object.
	 */
	public void retryLevel(){
        AchievementsManager.getInstance().incAchieveOnValue(GdxGame.getAchTable()[1][11], 1);
		bManager.restart();
		GdxGame.mQuestHelper.restartLevelQuests();
		objectToDestroy.restart();
		jar.setProgress(0);
		jar.resetCollectedStars();
		hideCompleteScreen();
		wManager.restart();
		AudioPlayer.playSound("tap2");
        setGameVariablesToDefault();
	}

	/**
	 * One shake step, run by render while mShakeCounter is above zero. The camera is offset by a
	 * small random step, an offset past ±2 on either axis goes back to 0 (2 plus 1 gives 3, which
	 * becomes 0), and zoom drops by 0.0025 while above 0.99. Only a counter that hits exactly zero
	 * re-centres the camera; render then zooms back out.
	 */
	public static void explosionShake() {
		mShakeTimer = 0.01f;
		mOffsetX += (Slingshot.getRandomInt(2) - 1);
		mOffsetY += (Slingshot.getRandomInt(2) - 1);
		if (mOffsetX < -2 || mOffsetX > 2) {mOffsetX = 0;}
		if (mOffsetY < -2 || mOffsetY > 2) {mOffsetY = 0;}
		GdxGame.camera.position.set((GdxGame.VIRTUAL_GAME_WIDTH / 2) - mOffsetX, (GdxGame.VIRTUAL_GAME_HEIGHT / 2) - mOffsetY, 0);
		if (GdxGame.camera.zoom > 0.99f)
			GdxGame.camera.zoom -= 0.0025f;

		mShakeCounter -= 1;
		if (mShakeCounter == 0) {
			GdxGame.camera.position.set(GdxGame.VIRTUAL_GAME_WIDTH / 2, GdxGame.VIRTUAL_GAME_HEIGHT / 2, 0);
		}
	}

    /**
     * Default layout: buy-btn yes at 265,40 and no-btn at 310,220.
     */
    public void showShopYesNoBox(String nameTxt, String textTxt, String coinsPriceNumb, String diamondsPriceNumb,
                     ClickListener yesClickListener, ClickListener noClickListener){
        showShopYesNoBox(nameTxt, textTxt, coinsPriceNumb, diamondsPriceNumb, yesClickListener,  noClickListener, "buy-btn", "no-btn",
                new Vector2(265, 40), new Vector2(310, 220));
    }

	/**
	 * Builds a shop-style popup on root2: a touch-catching backdrop and a text panel holding
	 * title, text, an optional price and the yes and no buttons. All pieces are named with a -shop
	 * suffix so hideShopYesNoBox can find them.
	 */
	public void showShopYesNoBox(String nameTxt, String textTxt, String coinsPriceNumb, String diamondsPriceNumb,
				     ClickListener yesClickListener, ClickListener noClickListener, String yesSkinName, String noSkinName, Vector2 yesPos, Vector2 noPos){
		PopupBackground backgroundYesNo = new PopupBackground("background2-shop", false, true);
		backgroundYesNo.skinName = "background2";
		backgroundYesNo.setPositionXY(0,0);
		backgroundYesNo.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
		backgroundYesNo.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);
        backgroundYesNo.folderName = "inventory";
		backgroundYesNo.setSkin();
        backgroundYesNo.setTouchable(Touchable.enabled);
        backgroundYesNo.addListener(backgroundYesNo.getClickListener());
		GdxGame.beetleStage.getRoot2().addActor(backgroundYesNo);

		GameObject yes_no_back = new GameObject("yes_no_back-shop", false, true);
		yes_no_back.skinName = "txt-back";
		yes_no_back.setPositionXY(43, 320);
		yes_no_back.folderName = "inventory";
		yes_no_back.setSkin();
        yes_no_back.setTouchable(Touchable.childrenOnly);
        GdxGame.beetleStage.getRoot2().addActor(yes_no_back);

        // A coin price wins over a diamond price; the price's first character is dropped before
        // display, and "cvip" or "dvip" shows no price at all.
        if ((!(coinsPriceNumb == null) && (!coinsPriceNumb.equals("cvip")))) {
            AnimatedTextGameObject coins_price = new AnimatedTextGameObject("coins_price-shop", false, "tutorial", 45);
            coins_price.setTextCenteredOnPosition(coinsPriceNumb.substring(1), 200, 90, 480, false);
            coins_price.setColor(0.2f, 0.65f, 0.2f, 1);
            yes_no_back.addActor(coins_price);


            GameObject price_coin = new GameObject("price-coin-shop", false, true);
            price_coin.skinName = "price-coin";
            price_coin.setPositionXY(90, 68);
            price_coin.folderName = "inventory";
            price_coin.setSkin();
            yes_no_back.addActor(price_coin);
        }
        else if (!(diamondsPriceNumb == null) && (!diamondsPriceNumb.equals("dvip"))) {
            AnimatedTextGameObject diamonds_price = new AnimatedTextGameObject("diamonds_price-shop", false, "tutorial", 45);
            diamonds_price.setTextCenteredOnPosition(diamondsPriceNumb.substring(1), 200, 90, 480, false);
            diamonds_price.setColor(0.2f, 0.65f, 0.2f, 1);
            yes_no_back.addActor(diamonds_price);


            GameObject price_diamond = new GameObject("price-diamond-shop", false, true);
            price_diamond.skinName = "price-diamond";
            price_diamond.setPositionXY(74, 55);
            price_diamond.folderName = "inventory";
            price_diamond.setSkin();
            yes_no_back.addActor(price_diamond);
        }

        AnimatedTextGameObject text1 = new AnimatedTextGameObject("text1-shop", false, "popup", 20);
		text1.setTextCenteredOnPosition(textTxt, 200, 180, 330, false);
        text1.setColor(0.31f, 0.2f, 0.1f, 1f);
		yes_no_back.addActor(text1);


		AnimatedTextGameObject name1 = new AnimatedTextGameObject("name1-shop", false, "tutorial_white_bold", 30);
		name1.setTextCenteredOnPosition(nameTxt, 200, 260, 300, false);
        name1.setColor(0.55f, 0.15f, 0.15f, 1f);
		yes_no_back.addActor(name1);

		GameObject buy_btn = new GameObject("buy-btn-shop", false, true);
		buy_btn.skinName = yesSkinName;
		buy_btn.setPositionXY(yesPos.x, yesPos.y);
        // Only the buy-btn skin comes from the inventory folder; any other yes skin is taken from
        // main.
        if (yesSkinName.equals("buy-btn"))
		    buy_btn.folderName = "inventory";
        else
            buy_btn.folderName = "main";
        buy_btn.setTouchable(Touchable.enabled);
		buy_btn.setSkin();
		buy_btn.addListener(yesClickListener);
		yes_no_back.addActor(buy_btn);

        GameObject no_btn = new GameObject("no-btn-shop", false, true);
        no_btn.skinName = noSkinName;
        no_btn.setPositionXY(noPos.x, noPos.y);
        if (noSkinName != null) {
            if (noSkinName.equals("no-btn"))
                no_btn.folderName = "inventory";
            else
                no_btn.folderName = "main";
        }
        // A null noSkinName keeps the default folder. The button is added only with a listener.
        if (noClickListener != null) {
            no_btn.setTouchable(Touchable.enabled);
            no_btn.setSkin();
            no_btn.setOrigin(no_btn.getWidth()/2,no_btn.getHeight()/2);
            no_btn.setScale(0.64f);
            no_btn.addListener(noClickListener);
            yes_no_back.addActor(no_btn);
        }

        isYesNoBoxShopActive = true;
    }

    /**
     * Removes the shop popup pieces from root2 by their -shop names and returns true if any of
     * them was found, which tells the BACK handler a popup was closed. The active flag is cleared
     * even when nothing was open.
     */
    public boolean hideShopYesNoBox() {

        boolean res = false;
        Actor gO = GdxGame.beetleStage.getRoot2().findActor("background2-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }

        gO = GdxGame.beetleStage.getRoot2().findActor("yes_no_back-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }

        gO = GdxGame.beetleStage.getRoot2().findActor("coins_price-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }

        gO = GdxGame.beetleStage.getRoot2().findActor("diamonds_price-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }

        gO = GdxGame.beetleStage.getRoot2().findActor("text1-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        gO = GdxGame.beetleStage.getRoot2().findActor("name1-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        gO = GdxGame.beetleStage.getRoot2().findActor("price-coin-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        gO = GdxGame.beetleStage.getRoot2().findActor("price-diamond-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        gO = GdxGame.beetleStage.getRoot2().findActor("price-coin-selected-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        gO = GdxGame.beetleStage.getRoot2().findActor("price-diamond-selected-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        gO = GdxGame.beetleStage.getRoot2().findActor("buy-btn-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        gO = GdxGame.beetleStage.getRoot2().findActor("no-btn-shop");
        if (gO != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO);
        }
        isYesNoBoxShopActive = false;
        return res;
  }

    /**
     * Removes the yes/no box pieces from root2 by name and returns true if any was found.
     * showYesNoBox calls it first, so only one box is open at a time.
     */
    public boolean hideYesNoBox() {

        boolean res = false;
		GameObject gO = (GameObject) GdxGame.beetleStage.getRoot2().findActor("yes-no-box-back");
		if (gO != null) {
			res = true;
			GdxGame.beetleStage.getRoot2().removeActor(gO);
		}
		GameObject gO1 = (GameObject) GdxGame.beetleStage.getRoot2().findActor("yes-no-box-yes-btn");
		if (gO1 != null) {
			res = true;
			GdxGame.beetleStage.getRoot2().removeActor(gO1);
			}
        GameObject gO2 = (GameObject) GdxGame.beetleStage.getRoot2().findActor("yes-no-box-no-btn");
        if (gO2 != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO2);
        }
        GameObject gO3 = (GameObject) GdxGame.beetleStage.getRoot2().findActor("backgroundYesNo");
        if (gO3 != null) {
            res = true;
            GdxGame.beetleStage.getRoot2().removeActor(gO3);
        }
		isYesNoBoxActive = false;
        return res;
  }
	
	/**
	 * Yes-only box at font size 30; with a null no listener the no button is never built.
	 */
	public void showYesNoBox(String text, ClickListener yesClickListener){
		showYesNoBox(text, yesClickListener, null, 30);
		}
		
	public void showYesNoBox(String text, ClickListener yesClickListener, ClickListener noClickListener){
		showYesNoBox(text, yesClickListener, noClickListener, 30);
		}
		
	/**
	 * Default buttons: buy-btn at 320,312 and no-btn at 92,312.
	 */
	public void showYesNoBox(String text, ClickListener yesClickListener, ClickListener noClickListener, int fontSize){
        showYesNoBox(text, yesClickListener, noClickListener, fontSize, "buy-btn", "no-btn", new Vector2(320, 312), new Vector2(92, 312));
    }

    /**
     * Closes any open box, then adds to root2 a touch-catching backdrop, a text panel at 48,290,
     * and the yes button and optional no button as separate root2 children, named so hideYesNoBox
     * finds them. Font size 30 picks the bold font; any other size uses the 20-point popup font.
     */
    public void showYesNoBox(String text, ClickListener yesClickListener, ClickListener noClickListener, int fontSize, String yesSkinName, String noSkinName, Vector2 yesPosition, Vector2 noPosition){
        hideYesNoBox();
        PopupBackground backgroundYesNo = new PopupBackground("backgroundYesNo", false, true);
        backgroundYesNo.skinName = "background2";
        backgroundYesNo.setPositionXY(0,0);
        backgroundYesNo.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
        backgroundYesNo.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);
        backgroundYesNo.folderName = "inventory";
        backgroundYesNo.setTouchable(Touchable.enabled);
        backgroundYesNo.setSkin();
        backgroundYesNo.addListener(backgroundYesNo.getClickListener());
        GdxGame.beetleStage.getRoot2().addActor(backgroundYesNo);

		final GameObject yes_no_box_back = new GameObject("yes-no-box-back", false, true);
		yes_no_box_back.skinName = "txt-back";
		yes_no_box_back.setPositionXY(48, 290);
		yes_no_box_back.folderName = "inventory";
		yes_no_box_back.loadSkinOnDraw = true;
        GdxGame.beetleStage.getRoot2().addActor(yes_no_box_back);

        AnimatedTextGameObject text_yes_no_box;

		if (fontSize == 30){
			text_yes_no_box = new AnimatedTextGameObject("text-yes-no-box", false, "tutorial_white_bold", 30);
			}
		else
		if (fontSize == 20){
			text_yes_no_box = new AnimatedTextGameObject("text-yes-no-box", false, "popup", 20);
			}
		else
			text_yes_no_box = new AnimatedTextGameObject("text-yes-no-box", false, "popup", 20);
			
		// Text is centred at 200,190 from the panel's corner, at most 350 wide, then scaled to
		// 0.85.
		text_yes_no_box.setTextCenteredOnPosition(text, 200 + yes_no_box_back.getPositionX(), 190 + yes_no_box_back.getPositionY(), 350, false);
		text_yes_no_box.setOrigin(text_yes_no_box.getPositionX(), text_yes_no_box.getPositionY());
		text_yes_no_box.setScale(0.85f);
        text_yes_no_box.setColor(0.26f, 0.125f, 0.016f, 1f);
		yes_no_box_back.addActor(text_yes_no_box);

		GameObject yes_no_box_yes_btn = new GameObject("yes-no-box-yes-btn", false, true);
		yes_no_box_yes_btn.skinName = yesSkinName;
		yes_no_box_yes_btn.setPositionXY(yesPosition.x, yesPosition.y);
		yes_no_box_yes_btn.folderName = "inventory";
		yes_no_box_yes_btn.setTouchable(Touchable.enabled);
		yes_no_box_yes_btn.addListener(yesClickListener);
		yes_no_box_yes_btn.loadSkinOnDraw = true;
		GdxGame.beetleStage.getRoot2().addActor(yes_no_box_yes_btn);
        // The folder is switched after the button is added; since the skin loads on first draw,
        // the final folder is the one used.
        if (!yesSkinName.equals("buy-btn"))
            yes_no_box_yes_btn.folderName = "main";

		if (noClickListener != null) {
            GameObject yes_no_box_no_btn = new GameObject("yes-no-box-no-btn", false, true);
            yes_no_box_no_btn.skinName = noSkinName;
            yes_no_box_no_btn.setPositionXY(noPosition.x, noPosition.y);
            yes_no_box_no_btn.folderName = "inventory";
            yes_no_box_no_btn.setTouchable(Touchable.enabled);
            yes_no_box_no_btn.addListener(noClickListener);
            yes_no_box_no_btn.loadSkinOnDraw = true;
            GdxGame.beetleStage.getRoot2().addActor(yes_no_box_no_btn);
            if (!noSkinName.equals("no-btn"))
                yes_no_box_no_btn.folderName = "main";
        }
		isYesNoBoxActive = true;
        }
	
	/**
	 * Each frame's work runs only after ImageCache's asset manager reports every asset loaded;
	 * until then the screen is only cleared. The order is: build buttons once, step the camera,
	 * update actors and logic, draw the game, popups and point labels, update walls, pick
	 * rotations after a load, load the next beetle, score on pointsTimer, try the complete screen,
	 * then handle BACK.
	 */
	@Override
	public void render(float delta) {
        // The viewport starts at START_X, offsetting the game horizontally inside the window.
        Gdx.gl.glViewport(GdxGame.START_X, 0, GdxGame.SCREEN_WIDTH, GdxGame.SCREEN_HEIGHT);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if( ImageCache.getManager().update() ){
        if (!isButtonsInited) {
            InitButtons();
            isButtonsInited = true;
        }

        // Only one camera step happens per frame: wait for the timer, else shake while steps
        // remain, else zoom back out.
        if (mShakeTimer > 0) {
            mShakeTimer -= delta;
        }
        else
        if (mShakeCounter > 0) {
            explosionShake();
        }
        else
        if (mShakeCounter == 0 && GdxGame.camera.zoom < 1) {
            // Zoom returns by 0.005 per 0.01 s step until it reaches 1, for example from 0.98 in
            // about four steps.
            mShakeTimer = 0.01f;
            GdxGame.camera.zoom += 0.005f;
        }

        GdxGame.camera.update();
        spriteBatch.setProjectionMatrix(GdxGame.camera.combined);

            // Actors act even while paused so overlays animate; only bManager, Slingshot and
            // reloadTimer stop.
            rootGroup.act(delta);
            GdxGame.beetleStage.getRoot2().act(delta);
			if (!isGamePaused()) {
				bManager.think(delta);
				Slingshot.think(delta);
				reloadTimer -= Gdx.graphics.getDeltaTime();
			}

            // Tweens update even while paused, so the bees keep flying under the pause screen.
            GdxGame.tweenManager.update(delta);

			spriteBatch.begin();
            PerksMachine.initGameObjects();
            // The very first frame draws the game at parent alpha 0, and every later frame at
            // alpha 1.
            if (!GdxGame.fixRenderFirstFrameFlag) {
                rootGroup.draw(spriteBatch, 0);
                GdxGame.fixRenderFirstFrameFlag = true;
            } else
                rootGroup.draw(spriteBatch, 1);


            // Perks are drawn only when no pause screen or popup is open.
            if (!(isGamePaused() || isYesNoBoxActive || isYesNoBoxShopActive)) {
                PerksMachine.drawActivePerks(spriteBatch);
            }
            GdxGame.beetleStage.getRoot2().draw(spriteBatch, 1);
			
			// The index advances only when no label was removed, since remove shifts the next
			// label into the current index.
			int i = 0;
			while (i < pointsLblArray.size()){
				pointsLblArray.get(i).act(delta);
                if (!backgroundComplete.isVisible() && !isYesNoBoxActive && !isYesNoBoxShopActive)
                    pointsLblArray.get(i).draw(spriteBatch, 1);
				if (!pointsLblArray.get(i).hasActiveActions()) {
					pointsLblArray.remove(i);
					continue;
				}
				i++;
			}
            GdxGame.mQuestHelper.draw(delta);
            spriteBatch.end();
 
            // Walls think after drawing, and only while the game is unpaused.
            if (!isGamePaused()) {
				wManager.think(delta);
			}

            // The clamp makes the exact-zero test of the loading check below reachable.
            if (reloadTimer < 0) {
                reloadTimer = 0;
            }

            // Runs on the first frame of 0.1 s or less after a load. It draws random rotation
            // indices until one differs from the previous index; with a maxAngleIndex of 0 or less
            // it uses index 0 instead and stops.
            if (flagIsBeetleLoaded && delta <= 0.1f) {
                while (objectToDestroy.currAngleIndex == objectToDestroy.prevAngleIndex) {
                    if (objectToDestroy.maxAngleIndex <= 0) {
                        objectToDestroy.currAngleIndex = 0;
                        objectToDestroy.prevAngleIndex = 0;
                        break;
                    }
                    objectToDestroy.currAngleIndex = Slingshot.getRandomInt(objectToDestroy.maxAngleIndex);
                }
                objectToDestroy.currRotationSpeed = objectToDestroy.rotationAngles[objectToDestroy.currAngleIndex];
                objectToDestroy.prevAngleIndex = objectToDestroy.currAngleIndex;
                if (objectToDestroy.currRotationSpeed != 0) {
                    // The wheel sound is restarted only when the new speed is not zero.
                    AudioPlayer.stopSound(rotateSoundName);
                    rotateSoundName = "wheel" + Slingshot.getRandomInt(1);
                    AudioPlayer.playSound(rotateSoundName, 0.2f);
                }
            }

            if (flagIsBeetleLoaded && delta <= 0.1f) {

                // For the bubble the fallback to index 0 starts already at a maxAngleIndex of 1.
                while (bubble.currAngleIndex == bubble.prevAngleIndex){
                    if (bubble.maxAngleIndex <= 1) {
                        bubble.currAngleIndex = 0;
                        bubble.prevAngleIndex = 0;
                        break;
                    }
                    bubble.currAngleIndex = Slingshot.getRandomInt(bubble.maxAngleIndex);
                }
                bubble.currRotationSpeed = bubble.rotationAngles[bubble.currAngleIndex];
                bubble.prevAngleIndex = bubble.currAngleIndex;
                // The flag is cleared only here, after both the object and the bubble got their
                // speeds.
                flagIsBeetleLoaded = false;
            }

            // Loads when unpaused, reloadTimer is exactly 0, no beetle is active, the level has
            // not ended and no bonus beetle flies. The counter is raised before loadNextBeetle, so
            // the first beetle of a level is number 1. No beetle returned, or progress above
            // 99.75%, ends the level.
            if (!isGamePaused() && reloadTimer == 0 && bManager.getActiveBeetle() == null && !isLevelEnd && !bManager.isBonusInFly()) {
                BeetleManager.setLoadingCounter(BeetleManager.getLoadingCounter() + 1);
                bManager.loadNextBeetle(levelNumb);
                if (bManager.getActiveBeetle() == null)
                    isLevelEnd = true;

                flagIsBeetleLoaded = true;

                if (jar.getProgress() > 99.75f)
                    isLevelEnd = true;
            }
            // When the timer runs out the pending destruction is scored with a label, once.
            if (pointsTimer > 0){
                pointsTimer -= Gdx.graphics.getDeltaTime();
                if (pointsTimer <= 0) {
                    calcPoints(true);
                    pointsTimer = 0;
                }
            }
            // The complete screen is tried only when its timer is zero, the level has ended, no
            // points are pending, all labels have finished and no bonus beetle is in flight;
            // tryShowCompleteScreen is thus reached twice, first for the bonuses and then for the
            // screen.
            showCompleteTimer -= Gdx.graphics.getDeltaTime();
            if (showCompleteTimer < 0)
                showCompleteTimer = 0;
            if (showCompleteTimer == 0)
            if (isLevelEnd && (pointsTimer <= 0) && (pointsLblArray.size() == 0) && !bManager.isBonusInFly()) {
                tryShowCompleteScreen();
            }

            // While the complete screen is held back, a held BACK ends the frame early.
            if (showCompleteTimer != 0)
            if (Gdx.input.isKeyPressed(Input.Keys.BACK))
                return;

            // BACK closes the topmost thing first: tutorial card, click-blocker tutorial, popup,
            // perks machine. It does nothing at level end, leaves for the stage screen from the
            // complete screen or the wheel, and otherwise toggles pause.
            if (!firsEnterFrame)
                if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                    if (TutorialObject.isTutorialOnScreen()) {
                        firsEnterFrame = true;
                        // Closing the first card of a pair opens the second one in its place and
                        // clears the request.
                        if (BBClickListener.isNeedOpenOtherTutorial) {
                            GdxGame.tutorialObject.closeTutorial(true);
                            showTutorial(levelNumb, BeetleManager.getLoadingCounter(), jar.getProgress(), true, BBClickListener.isPerks);
                            BBClickListener.isNeedOpenOtherTutorial = false;
                        }
                        else
                            GdxGame.tutorialObject.closeTutorial(false);
                    }
                    else if (TutorialObjectClickBlocker.isTutorialOnScreen()) {
                        firsEnterFrame = true;
                        BBClickListener.unblockedActorNames.clear();
                        GdxGame.tutorialObjectClickBlocker.startClosingTutorial();
                    } else if (hideYesNoBox() || hideShopYesNoBox()) {
                        firsEnterFrame = true;
                        return;
                    }
                    else if (PerksMachine.isMachineActive()) {
                        firsEnterFrame = true;
                        PerksMachine.finish();
                    }
                    else if (isLevelEnd)
                    {
                        return;
                    }
                    else if (complete.isVisible()) {
                        firsEnterFrame = true;
                        hidePauseScreen();
                        hideCompleteScreen();
                        AudioPlayer.playSound("tap2");
                        // dispose releases the object's resources before the loading screen
                        // switches screens.
                        dispose();
                        game.loadingScreen.setNextScreen("stage");
                        game.loadingScreen.setPrevScreenName("game");
                        game.changeScreen("loading");
                    }
                    else if (mBeetleWheelObject.isActive()) {
                        firsEnterFrame = true;
                        hidePauseScreen();
                        hideCompleteScreen();
                        AudioPlayer.playSound("tap2");
                        dispose();
                        game.loadingScreen.setNextScreen("stage");
                        game.loadingScreen.setPrevScreenName("game");
                        game.changeScreen("loading");
                    }
                    else if (!isGamePaused()) {
                        firsEnterFrame = true;
                        showPauseScreen(false);
                    } else if (isGamePaused()) {
                        firsEnterFrame = true;
                        hidePauseScreen();
                    }
                }

            // Once BACK is released, handling is armed again and the next beetle waits 0.5 s.
            if (firsEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                firsEnterFrame = false;
                reloadTimer = 0.5f;
            }
        }
    }

    /**
     * The first call adds 500 per remaining beetle and 250 per jar star to the score and shows
     * them as labels; for example 3 beetles and 2 stars add 1500 + 500 = 2000. render calls again
     * only after those labels are gone, and that call shows the complete screen and clears
     * isLevelEnd. On level 1 before the perk_4 tutorial the beetle bonus is zero and gets no
     * label.
     */
    private void tryShowCompleteScreen() {
        if (!isBeetlesAndStarsCalculated)
        {
            int bC = bManager.getBeetlesCount();
            if (levelNumb == 1 && !GdxGame.files.getOptionsAndProgress("tutorial", "perk_4", "no").equals("yes"))
                bC = 0;
            pointsForDestruction += (bC * 500) + (250 * JarObject.getStars());
            GdxGame.points.setText("POINTS: " + pointsForDestruction);

            // The star bonus label appears at 10,210 with the star count as its combo count, so
            // two or more stars also show a combo label.
            setPoints(10, 210, (250 * JarObject.getStars()), JarObject.getStars());

            if (levelNumb > 1 || GdxGame.files.getOptionsAndProgress("tutorial", "perk_4", "no").equals("yes"))
            {
                setPoints(420, 220, bManager.getBeetlesCount() * 500, bManager.getBeetlesCount());
            }

            isBeetlesAndStarsCalculated = true;
        }
        else
        {
            showCompleteScreen(JarObject.getStars());
            isLevelEnd = false;
        }
    }

	/**
	 * Toggles the pause screen unless the level has ended.
	 */
	public void onMenuClick(){
		if (!isLevelEnd) {
			if (!isGamePaused())
					showPauseScreen(false);
			else
					hidePauseScreen();
		}
	}

    /**
     * Opens the pause screen on an app pause only when auto-pause is allowed, the complete
     * screen's menu button is hidden and the level has not ended; before InitButtons has run
     * menu_btn is null and nothing happens.
     */
    public void onPause(){
        if (!flagGameAutoPauseDissabled && menu_btn != null)
            if (!menu_btn.isVisible() && !isLevelEnd)
                showPauseScreen(true);
    }

    /**
     * Adds a floating +points label to pointsLblArray: it fades in and flips 180 degrees in 0.25
     * s, then rises 100 units (HD-scaled) and grows over 1 s, fading out from 0.85 s. Colour and
     * final scale go by size: under 1250 green and 1.1, under 5000 yellow and 1.2, else red and
     * 1.3. Zero points add nothing.
     */
    public void setPoints( float x, float y, int points, int explCounter){
        if (points != 0) {
            AnimatedTextGameObject pointsText = new AnimatedTextGameObject("pointsTxt", false, "tutorial", 45);
            pointsText.setRotation(180);
            pointsText.setScaleX(0.7f);
            pointsText.setScaleY(0.7f);
            float pointsScaleValue = 1f;

            if (points < 1250){
                pointsText.setColor(0.2f, 0.85f, 0.2f, 0.0f);
                pointsScaleValue = 1.1f;
            }
            else
            if (points < 5000){
                pointsText.setColor(0.85f, 0.85f, 0.2f, 0.0f);
                pointsScaleValue = 1.2f;
            }
            else {
                pointsText.setColor(0.85f, 0.2f, 0.2f, 0.0f);
                pointsScaleValue = 1.3f;
            }

            pointsText.setTextCenteredOnPosition("+ " + points, x, y, true);
            pointsText.setOrigin(pointsText.getPositionX(), pointsText.getPositionY());

            AlphaAction pointsFadeIn = Actions.fadeIn(0.2f);
            RotateByAction pointsRotate1 = Actions.rotateBy(180, 0.25f);
            ScaleToAction pointsScale = Actions.scaleTo(pointsScaleValue, pointsScaleValue, 1);
            AlphaAction pointsFadeOut = Actions.fadeOut(0.15f);

            MoveToAction pointsMoveTo = Actions.moveTo(pointsText.getPositionX(), pointsText.getPositionY() + 100 * GdxGame.HD_Y_RATIO, 1);
            pointsScale.setInterpolation(Interpolation.sineIn);
            pointsText.addAction(Actions.parallel(pointsFadeIn,
                    pointsRotate1,
                    Actions.sequence(Actions.delay(0.25f),
                            Actions.parallel(pointsScale,
                                    pointsMoveTo,
                                    Actions.sequence(Actions.delay(0.85f),
                                            pointsFadeOut)))));

            pointsLblArray.add(pointsText);

            // More than one explosion adds a combo label: Combo from 2, Great from 5, Hot from 7,
            // Excellent from 10, Unbelievable from 15, so 8 shows "Hot X8". Counts of 10, 15, 20
            // and 25 also each set an achievement.
            if (explCounter > 1) {
                AnimatedTextGameObject comboText = new AnimatedTextGameObject("comboTxt", false, "tutorial", 45);
                comboText.setRotation(20);
                comboText.setScaleX(1f);
                comboText.setScaleY(1f);
                String comboString = "Combo X";
                if (explCounter >= 5)
                    comboString = "Great X";
                if (explCounter >= 7)
                    comboString = "Hot X";
                if (explCounter >= 10)
                    comboString = "Excellent X";
                if (explCounter >= 15)
                    comboString = "Unbelievable X";

                comboText.setColor(1.0f, 0.6f, 0.1f, 1f);
                comboText.setTextCenteredOnPosition(comboString + explCounter, x + 65 * GdxGame.HD_X_RATIO, y - 80 * GdxGame.HD_Y_RATIO, true);
                comboText.setOrigin(pointsText.getPositionX(), pointsText.getPositionY());
                comboText.setScale(0.8f);

                AlphaAction comboFadeIn = Actions.fadeIn(0.2f);
                ScaleToAction comboScale1 = Actions.scaleTo(1f, 1f, 0.5f);
                ScaleToAction comboScale2 = Actions.scaleTo(0.8f, 0.8f, 0.5f);
                ScaleToAction comboScale3 = Actions.scaleTo(0.9f, 0.9f, 0.8f);
                AlphaAction comboFadeOut = Actions.fadeOut(0.25f);

                comboText.addAction(Actions.parallel(comboFadeIn,
                        Actions.sequence(
                                comboScale1,
                                comboScale2,
                                comboScale3,
                                comboFadeOut)));

                pointsLblArray.add(comboText);

                if (explCounter >= 10)
                    AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][2], 1);

                if (explCounter >= 15)
                    AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][8], 1);

                if (explCounter >= 20)
                    AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][14], 1);

                if (explCounter >= 25)
                    AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][20], 1);

            }
        }

    }

    /**
     * Scores the pixels destroyed since the last call: difference times mult, divided by 100,
     * rounded, times 10. With mult 1, 2340 new pixels give round(23.4) = 23, so 230 points. mult
     * grows with AbstractBeetle.explodeCounter, which is reset to 0 here after use. When animated,
     * it also shows a label at the last explosion, reports the chain to quests, and highlights
     * pixels while progress is between 95 and 100, both excluded.
     */
    public void calcPoints(boolean animated) {

        float mult = 1 + (AbstractBeetle.explodeCounter / 10);
        int multInt = 10;

        float dif = PixmapHelper.pixelsDestroyed - pixelsDestroyed;
        multInt = Math.round((dif * mult) / 100) * multInt;

        pointsForDestruction += multInt;
        GdxGame.points.setText("POINTS: " + pointsForDestruction);
        pixelsDestroyed = PixmapHelper.pixelsDestroyed;
        if (animated) {

                setPoints(AbstractBeetle.getLastExplPos().x, AbstractBeetle.getLastExplPos().y, multInt, (int)AbstractBeetle.explodeCounter);
                GdxGame.mQuestHelper.chainExploded((int)AbstractBeetle.explodeCounter);
                if (jar.getProgress() > 95 && jar.getProgress() < 100)
                objectToDestroy.highlightPixels();
        }

        AbstractBeetle.explodeCounter = 0;

    }

    @Override
	public void resize(int width, int height) {
	}
	
	/**
	 * Splits levelNumb into stage and level within the stage, 24 levels per stage. Subtracting 0.1
	 * keeps multiples of 24 in their own stage: level 24 gives int(1 + 23.9 / 24) = 1 and 24 - (24
	 * - 24) = 24, while level 25 gives stage 2, level 1.
	 */
	public Vector2 getStageAndLevel () {
		Vector2 res = new Vector2(0,0);
		res.x = (int) (1 + ((levelNumb - 0.1f) / 24));
		res.y = 24 - ((res.x * 24) - levelNumb);
    	return res;
	}


    /**
     * Shows day or night by GdxGame.dayMinutes (0 means day) and stage 1 to 3: sets skin folders,
     * sets the light's size to 0 before setSkin, places the light and replaces its sway action,
     * moves the slingshot ropes, and shows the bees only at night. A new track name is chosen and
     * all music stopped unless returning from the tutorial, achievements or shop; show then plays
     * currLevelMusic.
     */
    private void initBackground() {

        background_night.skinName = "background-night";
        background_day.skinName = "background-day";

        night_light.skinName = "light";
        night_light.setVisible(true);
        day_light.skinName = "light";
        day_light.setVisible(true);
        particle_dust.setVisible(true);


        if (GdxGame.dayMinutes == 0) {
            if (GdxGame.stageNumber == 1){
                background_day.folderName = "background2";
                background_day.setSkin();

                day_light.folderName = "background2";
				day_light.setWidth(0);
                day_light.setHeight(0);
                day_light.setSkin();
                day_light.setPositionXY(10, 230);
                day_light.setOriginX(529);
                day_light.setOriginY(652);
				day_light.clearActions();
                RotateToAction day_light_rotate1 = Actions.rotateTo(2, 5);
				RotateToAction day_light_rotate2 = Actions.rotateTo(-2, 5);
				day_light_rotate1.setInterpolation(Interpolation.sine);
				day_light_rotate2.setInterpolation(Interpolation.sine);
                day_light.addAction(Actions.forever(Actions.sequence(day_light_rotate1, day_light_rotate2)));

                // Rope offsets here are the same pairs disableGameFreeze restores after a freeze.
                Slingshot.moveRope(0, 0);
            }
            else
                if (GdxGame.stageNumber == 2){
                    background_day.folderName = "background4";
                    background_day.setSkin();
                    day_light.folderName = "background4";
					day_light.setWidth(0);
                    day_light.setHeight(0);
                    day_light.setSkin();
                    day_light.setPositionXY(17, 225);
                    day_light.setOriginX(529);
                    day_light.setOriginY(652);
                    day_light.setScale(1.1f);
					day_light.clearActions();
                    RotateToAction day_light_rotate1 = Actions.rotateTo(4, 2.5f);
					RotateToAction day_light_rotate2 = Actions.rotateTo(-4, 2.5f);
					day_light_rotate1.setInterpolation(Interpolation.sine);
					day_light_rotate2.setInterpolation(Interpolation.sine);
                    day_light.addAction(Actions.forever(Actions.sequence(day_light_rotate1, day_light_rotate2)));

                    Slingshot.moveRopeL(6, -11);
                    Slingshot.moveRopeR(-10, -11);
                }
                else
                    if (GdxGame.stageNumber == 3){
                        background_day.folderName = "background6";
                        background_day.setSkin();
                        day_light.folderName = "background6";
						day_light.setWidth(0);
                        day_light.setHeight(0);
                        day_light.setSkin();
                        day_light.setPositionXY(10, 25);
                        day_light.setOriginX(529);
                        day_light.setOriginY(652);
                        day_light.setScale(1.1f);
						day_light.clearActions();
                        RotateToAction day_light_rotate1 = Actions.rotateTo(4, 2.5f);
						RotateToAction day_light_rotate2 = Actions.rotateTo(-4, 2.5f);
						day_light_rotate1.setInterpolation(Interpolation.sine);
						day_light_rotate2.setInterpolation(Interpolation.sine);
                        day_light.addAction(Actions.forever(Actions.sequence(day_light_rotate1, day_light_rotate2)));

                        Slingshot.moveRopeL(2, -21);
                        Slingshot.moveRopeR(-16, -22);
                    }


            background_day.setVisible(true);
            day_light.setVisible(true);
            particle_dust.setOriginX(340);
            particle_dust.setOriginY(600);

            bee0.setVisible(false);
            bee1.setVisible(false);
            bee2.setVisible(false);

            // Returning from these screens keeps the running track instead of choosing a new one.
            if (!game.loadingScreen.getPrevScreenName().equals("tutorial") && !game.loadingScreen.getPrevScreenName().equals("achiev") && !game.loadingScreen.getPrevScreenName().equals("shop")) {
                currLevelMusic = "day_theme" + GdxGame.stageNumber + Slingshot.getRandomInt(1);

                AudioPlayer.stopAllMusic();
            }
        } else {
            if (GdxGame.stageNumber == 1){
                background_night.folderName = "background1";
                background_night.setSkin();
                night_light.folderName = "background1";
				night_light.setWidth(0);
                night_light.setHeight(0);
                night_light.setSkin();
                night_light.setPositionXY(-15, 150);
                night_light.setOriginX(265);
                night_light.setOriginY(658);
                night_light.setScale(1.05f);
				night_light.clearActions();
                RotateToAction night_light_rotate1 = Actions.rotateTo(3, 3);
				RotateToAction night_light_rotate2 = Actions.rotateTo(-3, 3);
				night_light_rotate1.setInterpolation(Interpolation.sine);
				night_light_rotate2.setInterpolation(Interpolation.sine);
                night_light.addAction(Actions.forever(Actions.sequence(night_light_rotate1, night_light_rotate2)));

                Slingshot.moveRope(0, 0);
            }
            else
                if (GdxGame.stageNumber == 2){
                    background_night.folderName = "background3";
                    background_night.setSkin();
                    night_light.folderName = "background3";
					night_light.setWidth(0);
                    night_light.setHeight(0);
                    night_light.setSkin();
                    night_light.setPositionXY(80, 220);
                    night_light.setOriginX(157);
                    night_light.setOriginY(593);
					night_light.clearActions();
                    RotateToAction night_light_rotate1 = Actions.rotateTo(6, 3);
					RotateToAction night_light_rotate2 = Actions.rotateTo(-6, 3);
					night_light_rotate1.setInterpolation(Interpolation.sine);
					night_light_rotate2.setInterpolation(Interpolation.sine);
                    night_light.addAction(Actions.forever(Actions.sequence(night_light_rotate1, night_light_rotate2)));

                    Slingshot.moveRopeL(15, -21);
                    Slingshot.moveRopeR(-16, -22);
                }
                    else
                        if (GdxGame.stageNumber == 3){
                            background_night.folderName = "background5";
                            background_night.setSkin();
                            night_light.folderName = "background5";
							night_light.setWidth(0);
                            night_light.setHeight(0);
                            night_light.setSkin();
                            night_light.setPositionXY(80, 220);
                            night_light.setOriginX(157);
                            night_light.setOriginY(593);
							night_light.clearActions();
                            RotateToAction night_light_rotate1 = Actions.rotateTo(6, 3);
							RotateToAction night_light_rotate2 = Actions.rotateTo(-6, 3);
							night_light_rotate1.setInterpolation(Interpolation.sine);
							night_light_rotate2.setInterpolation(Interpolation.sine);
                            night_light.addAction(Actions.forever(Actions.sequence(night_light_rotate1, night_light_rotate2)));

                            Slingshot.moveRopeL(0, -21);
                            Slingshot.moveRopeR(-12, -22);
                        }

            particle_dust.setOriginX(240);
            particle_dust.setOriginY(650);

            background_night.setVisible(true);
            night_light.setVisible(true);

            bee0.setVisible(true);
            bee1.setVisible(true);
            bee2.setVisible(true);

            if (!game.loadingScreen.getPrevScreenName().equals("tutorial") && !game.loadingScreen.getPrevScreenName().equals("achiev") && !game.loadingScreen.getPrevScreenName().equals("shop")) {
                currLevelMusic = "night_theme" + GdxGame.stageNumber + Slingshot.getRandomInt(1);

                AudioPlayer.stopAllMusic();
            }
        }
    }

    /**
     * Prepares the screen each time it becomes current: restarts the frosty charge, clears
     * explosions, resets the shake, enables touch, arms the BACK debounce and drops leftover point
     * labels. Coming back from the shop reopens the pause screen, unless the perks machine or the
     * wheel is running, in which case their currency displays are refreshed. Textures, background
     * and music are then set up, and the previous screen is recorded as game.
     */
    @Override
    public void show() {

        RechargableButton frosty_btn = (RechargableButton) rootGroup.findActor("frosty-btn");
        frosty_btn.startCharge();

        clearParticleExplosionStack();
        mShakeCounter = 0;
        GdxGame.beetleStage.unfocusAll();
        rootGroup.setTouchable(Touchable.enabled);
        firsEnterFrame = true;
        pointsLblArray.clear();
        if (game.loadingScreen.getPrevScreenName().equals("shop")) {
            if (PerksMachine.isMachineActive() || mBeetleWheelObject.isActive()) {
                PerksMachine.updateCurrency();
                mBeetleWheelObject.updateCurrency();
            }
            else
                showPauseScreen(false);
        }

        if (game.loadingScreen.getPrevScreenName().equals("achiev") && !PerksMachine.isMachineActive()) {
            mBeetleWheelObject.isActive();
        }
        // Must run before initBackground and music, and before the previous-screen name is
        // overwritten below, since it branches on that name.
        initOrReinitTexture();

        initBackground();

        // Stage 3 night track with suffix 0 plays at volume 0.15; every other track uses
        // playMusic's default.
        if (currLevelMusic.equals("night_theme30"))
            AudioPlayer.playMusic(currLevelMusic, 0.15f);
        else
            AudioPlayer.playMusic(currLevelMusic);

        game.loadingScreen.setPrevScreenName("game");

    }

    /**
     * Coming from the shop or achievements only reloads the object's pixmap and forces its filter
     * to be set up again. Coming from the tutorial re-centres the camera and does the same reload.
     * Any other entry is a fresh start: new texture, jar and perks reset, wheel reset,
     * isButtonsInited cleared so render runs InitButtons again, and the level label set, for
     * example level 26 reads STAGE 2 LEVEL 2.
     */
    public void initOrReinitTexture(){
        if (!game.loadingScreen.getPrevScreenName().equals("shop") && !game.loadingScreen.getPrevScreenName().equals("achiev")) {
			GdxGame.camera.position.set(GdxGame.VIRTUAL_GAME_WIDTH / 2, GdxGame.VIRTUAL_GAME_HEIGHT / 2, 0);
            if (!game.loadingScreen.getPrevScreenName().equals("tutorial")) {
                objectToDestroy.pixmapHelper.initTexture();
                isButtonsInited = false;
                jar.setProgress(0);
                jar.resetCollectedStars();
                PerksManager.resetPerks();
                mBeetleWheelObject.resetWheel();
                Vector2 l = getStageAndLevel();
                GdxGame.level_numb.setTextCenteredOnPosition("STAGE " + (int) l.x + " LEVEL " + (int) l.y, 240, 40, 150, false);
                isLevelEnd = false;
                flagIsBeetleLoaded = false;
            }
            else {
                objectToDestroy.isFilterInited = false;
                objectToDestroy.pixmapHelper.reload();
            }
        } else {
            objectToDestroy.isFilterInited = false;
            objectToDestroy.pixmapHelper.reload();
        }
    }

    /**
     * Ends any freeze without animation, which also clears the winter skin, closes the yes/no box,
     * finishes the wheel unless heading to the shop so the wheel survives a shop visit, then
     * disables touch and hides backgrounds and lights.
     */
    @Override
    public void hide() {
        disableGameFreeze(false);
        hideYesNoBox();

        if (mBeetleWheelObject.isActive() && !game.loadingScreen.getNextScreen().equals("shop")) {
            mBeetleWheelObject.finishBeetleWheel();
        }


        rootGroup.setTouchable(Touchable.disabled);
        background_night.setVisible(false);
        background_day.setVisible(false);
		day_light.setVisible(false);
		night_light.setVisible(false);
    }


    /**
     * Saves progress whenever the app is paused.
     */
    @Override
    public void pause() {
        GdxGame.files.saveGame();
    }

    /**
     * On resume the game files are set up again, textures are given the ImageCache asset manager,
     * and the object's pixmap is reloaded with its filter forced to reinitialise.
     */
    @Override
    public void resume() {
        GdxGame.files.initGame();
        Texture.setAssetManager(ImageCache.getManager());
        objectToDestroy.isFilterInited = false;
        objectToDestroy.pixmapHelper.reload();

        GdxGame.beetleStage.unfocusAll();

        // A prize post started from this screen counts toward an achievement once, after which the
        // flag is cleared.
        if (GdxGame.postingPrizeMsgFromGame) {
            AchievementsManager.getInstance().incAchieveOnValue(GdxGame.getAchTable()[1][5], 1);
            GdxGame.postingPrizeMsgFromGame = false;
        }

    }

    /**
     * Releases only the destructible object's resources.
     */
    @Override
    public void dispose() {
        objectToDestroy.dispose();
    }

    /**
     * Builds the four options buttons of the pause screen once and re-adds each to rootGroup on
     * every call; addActor detaches an actor from its parent first, so each one moves to the top
     * of the draw order. Sound and music buttons get on or off skins from the stored options, and
     * settings toggles their visibility.
     */
    private void optionsButtonsInit(){
        if (settingsBtn == null) {
            settingsBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("settings-btn"));
            settingsBtn.setPositionXY(125, 239);
            settingsBtn.addListener(new BBClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioPlayer.playSound("tap3");

                    soundBtn.setVisible(!soundBtn.isVisible());
                    musicBtn.setVisible(!musicBtn.isVisible());
                }
            });
        }
        else
            settingsBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("settings-btn"));
        rootGroup.addActor(settingsBtn);

        if (shopBtn == null) {
            shopBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("shop-btn"));
            shopBtn.setPositionXY(287, 239);
            shopBtn.addListener(new BBClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioPlayer.playSound("tap3");
                    game.loadingScreen.setNextScreen("shop");
                    game.loadingScreen.setPrevScreenName("game");
                    rootGroup.setTouchable(Touchable.disabled);
                    game.changeScreen("loading");
                }
            });
        }
        else
            shopBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("shop-btn"));
        rootGroup.addActor(shopBtn);

        if (googlePlayServicesButton == null) {
            googlePlayServicesButton = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("board-btn"));
            googlePlayServicesButton.setPositionXY(206, 239);
            googlePlayServicesButton.addListener(new BBClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioPlayer.playSound("tap3");
                    game.loadingScreen.setNextScreen("achiev");
                    game.loadingScreen.setPrevScreenName("game");
                    rootGroup.setTouchable(Touchable.disabled);
                    game.changeScreen("loading");
                }
            });
        }

        else

            googlePlayServicesButton.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("board-btn"));
        rootGroup.addActor(googlePlayServicesButton);

        try {
            // An option that cannot be read is logged and leaves the button as it was.
            if (GdxGame.files.getOptionsAndProgress("options", "sound", "on").equals("on")){
                if (soundBtn == null) {
                    soundBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("sound"));
                    soundBtn.setPositionXY(53, 239);
                    addSoundButtonListener();
                }
                else
                    soundBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("sound"));}
            else{
                if (soundBtn == null) {
                    soundBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("sound-off"));
                    soundBtn.setPositionXY(53, 239);
                    addSoundButtonListener();
                }
                else
                    soundBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("sound-off"));
            }} catch (Exception e) {
            e.printStackTrace();
        }
        rootGroup.addActor(soundBtn);

        try {
            if (GdxGame.files.getOptionsAndProgress("options", "music", "on").equals("on")){
                if (musicBtn == null) {
                    musicBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("music"));
                    musicBtn.setPositionXY(125, 163);
                    addMusicBtnListener();
                }
                else
                    musicBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("music"));}
            else{
                if (musicBtn == null) {
                    musicBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("music-off"));
                    musicBtn.setPositionXY(125, 163);
                    addMusicBtnListener();
                }
                else
                    musicBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("music-off"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootGroup.addActor(musicBtn);
    }

    /**
     * Flips the stored music option: turning it off pauses currLevelMusic, turning it on plays it;
     * the button skin follows the new state.
     */
    private void addMusicBtnListener(){
        musicBtn.addListener(new BBClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioPlayer.playSound("tap3");
                try {
                    if (GdxGame.files.getOptionsAndProgress("options", "music", "on").equals("on")){
                        AudioPlayer.pauseMusic(currLevelMusic);
                        GdxGame.files.setOptionsAndProgress("options", "music", "off");
                        AudioPlayer.setMusicOn(false);
                        musicBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("music-off"));}
                    else{
                        GdxGame.files.setOptionsAndProgress("options", "music", "on");
                        AudioPlayer.setMusicOn(true);
                        AudioPlayer.playMusic(currLevelMusic);
                        musicBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("music"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the flipped sound option, then reads it back to set AudioPlayer's sound flag, so that
     * flag matches what was stored.
     */
    private void addSoundButtonListener(){
        soundBtn.addListener(new BBClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioPlayer.playSound("tap3");
                try {
                    if (GdxGame.files.getOptionsAndProgress("options", "sound", "on").equals("on")){
                        GdxGame.files.setOptionsAndProgress("options", "sound", "off");
                        boolean on = false;
                        try {
                            if (GdxGame.files.getOptionsAndProgress("options", "sound", "on").equals("on"))
                                on = true;
                            else
                                on = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AudioPlayer.setSoundOn(on);
                        soundBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("sound-off"));}
                    else{
                        GdxGame.files.setOptionsAndProgress("options", "sound", "on");
                        boolean on = false;
                        try {
                            if (GdxGame.files.getOptionsAndProgress("options", "sound", "on").equals("on"))
                                on = true;
                            else
                                on = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AudioPlayer.setSoundOn(on);
                        soundBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("sound"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the pause overlay only when the complete screen and perks machine are closed and an
     * active beetle is in one of four play states with no bonus beetle flying. Sound and music
     * buttons stay hidden until settings is tapped.
     */
    public void showPauseScreen(boolean isGamePausedAndroid){
        if (!complete.isVisible() && !PerksMachine.isMachineActive()) {
            if (bManager.getActiveBeetle() != null) {
                for (AbstractBonusBeetle bonusBeetle : bManager.getBonusesList()) {
                    if (bonusBeetle.getActiveState() == AbstractBonusBeetle.BonusBeetleState.INFLY) {
                        return;
                    }
                }
                if (bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ACTIVE ||
                        bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ANIM_TO_FLY ||
                        bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.BREAKING ||
                        bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.INFLY) {
                    hideYesNoBox();
                    setGamePause(true);

                    backgroundComplete.getColor().a = 1;
                    backgroundComplete.setVisible(true);
                    pauseTxt.setVisible(true);
                    pause_resume_btn.setVisible(true);
                    pause_restart_btn.setVisible(true);
                    pause_menu_btn.setVisible(true);
                    googlePlayServicesButton.setVisible(true);
                    shopBtn.setVisible(true);
                    settingsBtn.setVisible(true);
                }
            }
        }
    }

    /**
     * Hides every pause item, including the sound and music buttons, and unpauses. InitButtons
     * calls it while building a level, so it must work before any pause was ever shown.
     */
    public void hidePauseScreen(){
        setGamePause(false);
        backgroundComplete.getColor().a = 0;
        backgroundComplete.setVisible(false);
        pauseTxt.setVisible(false);
        pause_resume_btn.setVisible(false);
        pause_restart_btn.setVisible(false);
        pause_menu_btn.setVisible(false);
        soundBtn.setVisible(false);
        musicBtn.setVisible(false);
        googlePlayServicesButton.setVisible(false);
    	shopBtn.setVisible(false);
        settingsBtn.setVisible(false);
    }

    /**
     * Same stage split as getStageAndLevel, for example level 48 reads STAGE 2 - LEVEL 24.
     */
    private void calcLevel(){
		int stage = (int) (1 + ((levelNumb - 0.1f) / 24));
    	int lNumber = 24 - ((stage * 24) - levelNumb);
        levelNumber.setText("STAGE " + String.valueOf(stage) + " - LEVEL " + String.valueOf(lNumber));
    }

    /**
     * Below 90% progress the wheel starts in normal mode. Otherwise the level completes when the
     * wheel is not in victory mode or progress is at least 95; in the remaining case the complete
     * screen is hidden and the wheel restarts in victory mode.
     */
    public void showCompleteScreen(int starsCount){

        endScreenProgressBar.resetCompleteAnim();

        hideYesNoBox();

        hidePauseScreen();

        if (jar.getProgress() < 90) {
            mBeetleWheelObject.startBeetleWheel(false);
        } else {
            if (!mBeetleWheelObject.isBeingUsedInVictoryMode || jar.getProgress() >= 95) {

                GdxGame.mQuestHelper.tryToCompleteQuests();
                if (mBeetleWheelObject.isBeingUsedInVictoryMode) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("level_number", String.valueOf(levelNumb));
                    params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + jar.isProgressStarOwned()));
                    params.put("completion_percentage", String.valueOf(jar.getProgress()));
                    params.put("scores_value", String.valueOf(pointsForDestruction));
                    game.flurryAgentLogEvent("level_completed_wheel", params);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("level_number", String.valueOf(levelNumb));
                    params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + jar.isProgressStarOwned()));
                    params.put("completion_percentage", String.valueOf(jar.getProgress()));
                    params.put("scores_value", String.valueOf(pointsForDestruction));
                    params.put("beetles_left", String.valueOf(bManager.getBeetlesCount()));
                    game.flurryAgentLogEvent("level_completed", params);
                }
                // Any completed quest also shows the jar's third star.
                if (GdxGame.mQuestHelper.getCompletedQuestsCount() > 0)
                    jar.showStar3(true);


                GdxGame.points.setVisible(false);
                GdxGame.level_numb.setVisible(false);
                // Auto-pause stays off while the end screen is built, and the game is paused
                // underneath it.
                flagGameAutoPauseDissabled = true;
                setGamePause(true);

                // The best destruction percentage of the level is kept; a lower run leaves it
                // unchanged.
                int maxDestruction = Integer.parseInt(GdxGame.files.getOptionsAndProgress("destroy%", "level" + levelNumb, "0"));
                if (maxDestruction < jar.getProgress())
                    GdxGame.files.setOptionsAndProgress("destroy%", "level" + levelNumb, String.valueOf(jar.getProgress()));

                jar.checkBadProgressCondition();
                int prog = 0;
                if (jar.getProgress() >= 90) {
                    prog = 1;
                }

                //Points only count when at least 90% is destroyed
                pointsForDestruction *= prog * 1;

                // For example 1230 points on level 5 of stage 1 gives 1230-5-1.
                message = pointsForDestruction + "-" + levelNumb + "-" + GdxGame.stageNumber;

                int bestPointsForLevel = Integer.valueOf(GdxGame.files.getOptionsAndProgress("points", "level" + levelNumb, "0"));

                // Called once per completion and raises the stored replay count, so coins drop on
                // later replays.
                int coinCount = calcCoinsForReplay(levelNumb);

                if (GdxGame.isNotKid()) {
                    facebookBtn.setVisible(true);
                }
                next_btn.setPosition(156, 120);
                endScreenProgressBar.playCompleteAnim(jar.getProgress(), starsCount, GdxGame.mQuestHelper.getCompletedQuestsCount(), game, diamondCount, coinCount);

                AudioPlayer.playMusicFromStart("win", 0.2f, false);
                if (AudioPlayer.getMusic("win") != null)
                    AudioPlayer.getMusic("win").getMusic().setLooping(false);
                complete.setVisible(true);
                complete.getColor().a = 0;
                levelNumber.setVisible(true);
                levelNumber.setPositionXY(70, 710);
                currentScore.setPositionXY(35, 660);
                bestScore.setPositionXY(70, 610);
                calcLevel();
                currentScore.setVisible(true);
                currentScore.setText("CURRENT SCORE: " + pointsForDestruction);

                // A new best score is saved without showing the best line; otherwise the old best
                // is shown below the current score.
                if (pointsForDestruction > bestPointsForLevel) {
                    GdxGame.files.setOptionsAndProgress("points", "level" + levelNumb, "" + pointsForDestruction);
                } else {
                    bestScore.setVisible(true);
                    bestScore.setText("BEST SCORE: " + String.valueOf(bestPointsForLevel));
                }

                // Stars for this run: the victory-progress star, the jar stars and one for any
                // completed quest.
                int earnedStars = jar.isVictoryProgress() + starsCount + GdxGame.mQuestHelper.isAnyQuestCompleted();

                //Save new stars count if it is > than already gained
                int maxStarsOnLevel = Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels", "level" + levelNumb, "0"));
                if (maxStarsOnLevel < earnedStars)
                    GdxGame.files.setOptionsAndProgress("levels", "level" + levelNumb, String.valueOf(earnedStars));

                int levelsToOpen = 0;
                if (levelNumb == 1 || levelNumb == 2)
                    levelsToOpen = 1;
                else
                    levelsToOpen = 1;
                int totalPoints = 0;
                int idealDestructedLevels = 0;
                // collectedStars is rebuilt from storage by the loop below, starting from 0.
                GdxGame.collectedStars = 0;
                menu_btn.setVisible(true);
                retry_btn.setVisible(true);
                flagGameAutoPauseDissabled = false;

                // Walks levels 1 to 72 until the first one without stored points. That level is
                // unlocked (its star entry set to 0) when it lies in stage 1 or its stage gate of
                // 60 or 120 stars is met, using only stars of earlier levels, since collectedStars
                // grows as the loop goes. Played levels add their points, stars (a missing entry
                // counts -1) and 100% flags. For example with levels 1 to 5 played, level 6 is
                // unlocked and the loop stops.
                for (int i = 1; i <= 72; i++) {
                    int currLevelPoints = Integer.parseInt(GdxGame.files.getOptionsAndProgress("points", "level" + i, "0"));

                    if ((levelsToOpen == 1 || (i - 1) % 3 == 0) && currLevelPoints == 0) {
                        if (i <= 24 || (i > 24 && i <= 48 && GdxGame.collectedStars >= 60) || (i > 48 && GdxGame.collectedStars >= 120)) {
                            GdxGame.files.setOptionsAndProgress("levels", "level" + i, "0");
                            levelsToOpen--;
                        }
                        if (levelsToOpen > 0 && ((i + 1) <= 72) && (i <= 24 || (i > 24 && i <= 48 && GdxGame.collectedStars >= 60) || (i > 48 && GdxGame.collectedStars >= 120))) {
                            int currLevelPoints2 = Integer.parseInt(GdxGame.files.getOptionsAndProgress("points", "level" + (i + 1), "0"));
                            if (currLevelPoints2 == 0)
                                GdxGame.files.setOptionsAndProgress("levels", "level" + (i + 1), "0");
                            levelsToOpen--;
                        }
                        if (levelsToOpen > 0 && ((i + 2) <= 72) && (i <= 24 || (i > 24 && i <= 48 && GdxGame.collectedStars >= 60) || (i > 48 && GdxGame.collectedStars >= 120))) {
                            int currLevelPoints3 = Integer.parseInt(GdxGame.files.getOptionsAndProgress("points", "level" + (i + 2), "0"));
                            if (currLevelPoints3 == 0)
                                GdxGame.files.setOptionsAndProgress("levels", "level" + (i + 2), "0");
                            levelsToOpen--;
                        }
                    }
                    if (currLevelPoints != 0) {
                        totalPoints += currLevelPoints;
                        GdxGame.collectedStars += Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels", "level" + i, "-1"));

                        if (Integer.parseInt(GdxGame.files.getOptionsAndProgress("destroy%", "level" + i, "0")) == 100)
                            idealDestructedLevels++;
                    } else {
                        break;
                    }


                }
                // Finishing in stage 1 with 60 stars unlocks stage 2 once, guarded by the stored
                // reward flag, and makes stage 2 the starting stage.
                if ((GdxGame.collectedStars >= 60) && (GdxGame.stageNumber == 1))
                    if (!Boolean.valueOf(GdxGame.files.getOptionsAndProgress("shop", "stage2-unlock-reward", String.valueOf(false)))) {
                        AchievementsManager.getInstance().showSubAchievement(2);
                        StageScreen.tryUnlockNewStages();
                        GdxGame.files.setOptionsAndProgress("shop", "stage2-unlock-reward", String.valueOf(true));
                        GdxGame.files.setOptionsAndProgress("options", "startStage", String.valueOf(2));
                    }
                // Finishing in stage 2 with 120 stars unlocks stage 3 and makes it the starting
                // stage.
                if ((GdxGame.collectedStars >= 120) && (GdxGame.stageNumber == 2)) {
                    AchievementsManager.getInstance().showSubAchievement(3);
                    StageScreen.tryUnlockNewStages();
                    GdxGame.files.setOptionsAndProgress("shop", "stage3-unlock-reward", String.valueOf(true));
                    GdxGame.files.setOptionsAndProgress("options", "startStage", String.valueOf(3));
                }


                // Next is shown when the next level's stored value is not negative (a missing
                // entry counts as 0), and always at levels 24 and 48, whose click leads to the
                // star check.
                int starsOnNextLevel = Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels", "level" + (levelNumb + 1), "0"));
                if (starsOnNextLevel >= 0 || levelNumb == 24 || levelNumb == 48)
                    next_btn.setVisible(true);

                // The same totals feed several achievements, each from its own cell of the
                // achievement table.
                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][1], totalPoints);
                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][7], totalPoints);
                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][13], totalPoints);
                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][19], totalPoints);

                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][3], idealDestructedLevels);
                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][9], idealDestructedLevels);
                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][15], idealDestructedLevels);
                AchievementsManager.getInstance().setAchieveVal(GdxGame.getAchTable()[1][21], idealDestructedLevels);

                // Any running fade on the backdrop is dropped so it stays fully opaque behind the
                // complete screen.
                backgroundComplete.clearActions();
                backgroundComplete.getColor().a = 1;
                backgroundComplete.setVisible(true);
            } else {
                hideCompleteScreen();
                mBeetleWheelObject.startBeetleWheel(true);
            }
        }
    }

    /**
     * Coins for this completion by how often the level was finished before: 100 the first time,
     * then 20, 10, and 5 from the fourth time on. Every call raises the stored count by one.
     */
    private int calcCoinsForReplay (int levelNumb){
        int i = 0;
        int levelReplayCount = Integer.valueOf(GdxGame.files.getOptionsAndProgress("levelReplayCount", "level"+String.valueOf(levelNumb), String.valueOf(0)));
        switch (levelReplayCount)
        {
            case 0:
                i = 100;
                GdxGame.files.setOptionsAndProgress("levelReplayCount", "level"+String.valueOf(levelNumb), String.valueOf(++levelReplayCount));
                break;
            case 1:
                i = 20;
                GdxGame.files.setOptionsAndProgress("levelReplayCount", "level"+String.valueOf(levelNumb), String.valueOf(++levelReplayCount));
                break;
            case 2:
                i = 10;
                GdxGame.files.setOptionsAndProgress("levelReplayCount", "level"+String.valueOf(levelNumb), String.valueOf(++levelReplayCount));
                break;
            default:
                i = 5;
                GdxGame.files.setOptionsAndProgress("levelReplayCount", "level"+String.valueOf(levelNumb), String.valueOf(++levelReplayCount));
                break;
        }
        return i;
    }

        /**
         * Shows an ad only when more than 60 000 ms have passed since the last one, then restarts
         * that clock.
         */
        public void checkIsShowAdsNeed (){
          if (System.currentTimeMillis() - GdxGame.lastAdsTime > 60*1000) {
                GdxGame.showAds(this.screen);
                GdxGame.lastAdsTime = System.currentTimeMillis();
            }
        }

    /**
     * Hides every complete-screen item, clears and shows the score label and the level label
     * again, and unpauses.
     */
    public void hideCompleteScreen(){
    	endScreenProgressBar.resetCompleteAnim();
        backgroundComplete.getColor().a = 0;
        backgroundComplete.setVisible(false);
        menu_btn.setVisible(false);
        next_btn.setVisible(false);
        retry_btn.setVisible(false);
        facebookBtn.setVisible(false);
        complete.setVisible(false);
        levelNumber.setVisible(false);
        currentScore.setVisible(false);
        bestScore.setVisible(false);
        GdxGame.points.setVisible(true);
        GdxGame.points.setText("");
        GdxGame.level_numb.setVisible(true);
        setGamePause(false);
    }

    /**
     * Moves to level + 1 through the loading screen. Entering 25 to 48 or 49 and above also sets
     * the stage number and GdxGame.lastPosition to the middle of that stage's page, for example
     * 1.5 screen widths for stage 2. Past 72 the target level goes back to 1.
     */
    public void startNextLevel(){
    	int level = levelNumb + 1;
        if (level >= 25 && level <= 48){
        	GdxGame.lastPosition =  GdxGame.VIRTUAL_GAME_WIDTH + GdxGame.VIRTUAL_GAME_WIDTH / 2.0f;
        	GdxGame.stageNumber = 2;
        }
        else
        if (level >= 49){
        	GdxGame.lastPosition =  GdxGame.VIRTUAL_GAME_WIDTH * 2 + GdxGame.VIRTUAL_GAME_WIDTH / 2.0f;
        	GdxGame.stageNumber = 3;
        }

        if (level <= 72)
            game.loadingScreen.setNextScreen("game", level);
		else
            game.loadingScreen.setNextScreen("game", 1);

        game.loadingScreen.setNextScreen("game");
        game.loadingScreen.setPrevScreenName("game");
        game.changeScreen("loading");
        hideCompleteScreen();
        AudioPlayer.playSound("tap3");
        bManager.pixelsLabelValue = 0;
    }

    /**
     * Leaves the level for the stage screen: closes the pause screen, disposes the object's
     * resources and switches through the loading screen.
     */
    public void startMenu(){
        hidePauseScreen();
        AudioPlayer.playSound("tap3");
        dispose();
        game.loadingScreen.setNextScreen("stage");
        game.loadingScreen.setPrevScreenName("game");
        game.changeScreen("loading");
    }

}
