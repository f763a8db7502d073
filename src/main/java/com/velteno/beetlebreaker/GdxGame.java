/*
 * Top-level LibGDX game that owns the shared stage, camera, tween manager, tutorial overlays and
 * screen instances, most of them in static fields that other classes read directly. The
 * constructor only resets statics and stores the platform resolvers. The real setup runs from the
 * first render call that finds a GL version string, after which resize fixes the real size, the
 * padding and the wall positions. Each frame renders the current screen, then the tutorial
 * overlays, then the padding walls through a temporarily reset camera. Screens are switched by
 * name through changeScreen, and the platform methods forward to the resolvers or return fixed
 * defaults when a resolver is null.
 */
package com.velteno.beetlebreaker;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Timer;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.bbengine.PerksMachine;
import com.velteno.beetlebreaker.bbengine.TutorialObject;
import com.velteno.beetlebreaker.bbengine.TutorialObjectClickBlocker;
import com.velteno.beetlebreaker.bbengine.WallObject;
import com.velteno.beetlebreaker.cameras.CameraAccessor;
import com.velteno.beetlebreaker.cameras.ParallaxCamera;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.disposables.PixmapHelper;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.entities.Achievements;
import com.velteno.beetlebreaker.entities.ShopBundle;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.GameObjectAccessor;
import com.velteno.beetlebreaker.gameobjects.JarObject;
import com.velteno.beetlebreaker.gameobjects.TextGameObject;
import com.velteno.beetlebreaker.helpers.FilePreferences;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.helpers.QuestHelper;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.interfaces.ActionResolver;
import com.velteno.beetlebreaker.interfaces.GoogleInterface;
import com.velteno.beetlebreaker.interfaces.ShopActionResolver;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.AchievementScreen;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.velteno.beetlebreaker.screens.LoadingScreen;
import com.velteno.beetlebreaker.screens.MainMenuScreen;
import com.velteno.beetlebreaker.screens.ShopScreen;
import com.velteno.beetlebreaker.screens.SplashScreen;
import com.velteno.beetlebreaker.screens.StageScreen;
import com.velteno.beetlebreaker.stages.BeetleStage;

import java.util.Map;

public class GdxGame extends Game implements ApplicationListener {

	/**
	 * The virtual sizes are fixed at 480x800 by setup; all game coordinates are in these units,
	 * not real pixels.
	 */
	public static int VIRTUAL_GAME_HEIGHT, VIRTUAL_GAME_WIDTH, dayMinutes;
	/**
	 * Virtual units per real pixel of the padded play area, recomputed in resize; with an
	 * 800-pixel-wide screen and START_X 40 the X ratio is 480 / 720 = 0.667.
	 */
	public static float VIRTUAL_X_RATIO, VIRTUAL_Y_RATIO; 
	public static boolean enableParallax;
	public static TweenManager tweenManager;
	public static BeetleStage beetleStage;

	public static FilePreferences files;
	public static CameraAccessor camera;
	public static float viewPortHeightRatio = 0;
	public static boolean isStageDragged = false;
	public AchievementScreen achievmentScreen;

	public static float lastPosition;
	public static boolean isStageMoving = false;
	public static TutorialObject tutorialObject;
	public static TutorialObjectClickBlocker tutorialObjectClickBlocker;

	public static int stageNumber;
	public static int collectedStars = 0;
	public LoadingScreen loadingScreen;
	public MainMenuScreen mainMenuScreen;
	public StageScreen stageScreen;
	public GameScreen gameScreen;
	public ShopScreen shopScreen;
	public SplashScreen splashScreen;
	private InputMultiplexer inputMultiplexer;
	/**
	 * Walls exist only when setup finds padding: left and right walls when START_X is non-zero, a
	 * top wall when START_Y is non-zero.
	 */
	private boolean leftRightWallsInited = false, TopWallInited = false; 
	private GameObject topWall, leftWall, rightWall;
	public int REAL_GAME_WIDTH, REAL_GAME_HEIGHT;
	/**
	 * Real-pixel padding on each side of the 0.6 width/height play area, computed once in setup;
	 * at most one of the two becomes non-zero there.
	 */
	public static int START_Y = 0;
	public static int START_X = 0;
	/**
	 * Camera position and zoom saved before the walls are drawn and restored afterwards, so the
	 * screens keep their own camera state across frames.
	 */
	private float cameraShakePositionX = 0f, cameraShakePositionY = 0f, cameraShakeZoom = 0f;
	private float memoryTimer = 0f; 
	public static boolean fixRenderFirstFrameFlag = false;
	public static long lastAdsTime = 0;

	public static String SHOP_TEXT_BANK_SKU_X2, SHOP_TEXT_BANK_SKU_X5, SHOP_TEXT_BANK_SKU_X10;

	static ActionResolver actionResolver;
	static ShopActionResolver shopActionResolver;
	static GoogleInterface platformInterface;

	public static boolean isShopSpiderAnimationShown = false;

	public static TextGameObject points;
	public static AnimatedTextGameObject level_numb;
	public static int SCREEN_HEIGHT, SCREEN_WIDTH;
	public boolean isBonusBeetleTutorialShown;

	public static float HD_X_RATIO, HD_Y_RATIO;
	/**
	 * Stays true until render sees a live GL context and runs setup; until then render does
	 * nothing else.
	 */
	private boolean appJustConstructed = true;

	public static boolean showPrizeMsg = false;
	public static boolean postingPrizeMsg = false, postingPrizeMsgFromGame = false;
	public static QuestHelper mQuestHelper ; 
	public static float newPosition;
	/**
	 * Statics are reset before the resolvers are stored because resetStaticFields nulls the
	 * resolver fields too. The SKU names are built from the package name, so package "a.b" gives
	 * "da.b.2usd_diamonds".
	 */
	public GdxGame(ActionResolver resolver, ShopActionResolver shop_resolver, GoogleInterface aInterface, String packageName){
		this.packageName = packageName;
		resetStaticFields();
		actionResolver = resolver;
		shopActionResolver = shop_resolver;
		platformInterface = aInterface;
		SHOP_TEXT_BANK_SKU_X2 = "d"+packageName+".2usd_diamonds";
		SHOP_TEXT_BANK_SKU_X5 = "d"+packageName+".5usd_diamonds";
		SHOP_TEXT_BANK_SKU_X10 = "d"+packageName+".10usd_diamonds";
	}
	/**
	 * Static fields outlive an instance within the same JVM, so each construction returns them to
	 * their defaults; stageNumber restarts at 1 and the HD ratios at 1.0.
	 */
	private static void resetStaticFields() {
		files = null;
		dayMinutes  = 0;
		viewPortHeightRatio = 0;
		camera = null;
		beetleStage = null;
		VIRTUAL_GAME_WIDTH = 0;
		VIRTUAL_GAME_HEIGHT = 0;
		VIRTUAL_X_RATIO = 0;
		VIRTUAL_Y_RATIO = 0; 
		enableParallax = false;
		tweenManager = null;
		HD_X_RATIO = 1.0f;
		HD_Y_RATIO = 1.0f;
		actionResolver = null;
		shopActionResolver = null;
		platformInterface = null;
		lastPosition = 0;
		isStageMoving = false;
		points = null;
		level_numb = null;

		stageNumber = 1;
		collectedStars = 0;
		SCREEN_HEIGHT = 0;
		SCREEN_WIDTH = 0;
		START_X = 0;
		START_Y = 0;
		isStageDragged = false;
		newPosition = 0;
		showPrizeMsg = false;
		postingPrizeMsg = false;
		postingPrizeMsgFromGame = false;
		tutorialObject = null;
		tutorialObjectClickBlocker = null;
		isShopSpiderAnimationShown = false;
		mQuestHelper = null;
		fixRenderFirstFrameFlag = false;
		lastAdsTime = 0;
	}
	private final String packageName; 
	/**
	 * Passes a null platform interface, so every platform call below becomes a no-op or returns
	 * false.
	 */
	public GdxGame(ActionResolver resolver, ShopActionResolver shop_resolver, String packageName){
		this(resolver, shop_resolver, null, packageName);
	}
	/**
	 * A static key is requested with false; with true the resolver supplies the key, falling back
	 * to the constant when no resolver is set.
	 */
	public static byte[] getKey(boolean isDynamicKey){
		if(!isDynamicKey){
			return Constants.CRYPTO_KEY;
		}

		return (actionResolver != null) ? actionResolver.getKey() : Constants.CRYPTO_KEY;
	}
	/**
	 * Uses the resolver's table when one exists, otherwise the built-in Achievements table.
	 */
	public static String[][] getAchTable(){
		return (actionResolver != null) ? actionResolver.getAchTable() : Achievements.ACHIEVEMENTS;
	}
	/**
	 * Without a resolver the player is treated as not a kid.
	 */
	public static boolean isNotKid(){
		return actionResolver != null ? actionResolver.isNotKid() : true;
	}
	public void cacheAd (){
		if(actionResolver != null){
			actionResolver.cacheAd();
		}
	}
	public void printMemoryInfo(){
		actionResolver.printMemoryInfo();
	}

	
	/**
	 * Runs only after setup has created beetleStage, which is why render calls it once right after
	 * setup. The smaller side is always stored as the real width, so a landscape report is treated
	 * as portrait.
	 */
	@Override
	public void resize(int width, int height) {
		if(beetleStage != null) {
			if(width < height){
				REAL_GAME_WIDTH = width;
				REAL_GAME_HEIGHT = height;
			} else {
				REAL_GAME_WIDTH = height;
				REAL_GAME_HEIGHT = width;
			}
			beetleStage.setViewport(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, false);
			if(getScreen() != null && getScreen().equals(stageScreen)){
				// Stages sit side by side, one virtual width each, so stage 3 centres the camera
				// at x = 2 * 480 + 240 = 1200, y = 400.
				camera.position.set(((stageNumber - 1) * VIRTUAL_GAME_WIDTH + VIRTUAL_GAME_WIDTH / 2), (VIRTUAL_GAME_HEIGHT / 2), 0);
			}
			VIRTUAL_X_RATIO = VIRTUAL_GAME_WIDTH / (width - START_X * 2.0f);
			VIRTUAL_Y_RATIO = VIRTUAL_GAME_HEIGHT / (height - START_Y * 2.0f);
			// Virtual units per raw real pixel, used to convert the real-pixel padding into
			// virtual wall offsets.
			float vX = VIRTUAL_GAME_WIDTH / (float)width;
			float vY = VIRTUAL_GAME_HEIGHT / (float)height;
			if(leftWall != null){
				// For an 800x1200 screen START_X is 40 and vX is 0.6, so the left wall goes to -54
				// + 24 = -30 and the right wall below to 480 - 10 - 24 = 446.
				leftWall.setPositionXY(-54 + START_X * vX, 0);
			}
			if(rightWall != null){
				rightWall.setPositionXY(VIRTUAL_GAME_WIDTH - 10 - START_X * vX, 0);
			}
			if(topWall != null){
				// For 720x1280, START_Y is 40 and vY is 0.625, giving y = 800 - 50 - 29 = 721.
				topWall.setPositionXY(0, VIRTUAL_GAME_HEIGHT - START_Y * 2 * vY - 29);
			}
		}
	}

	@Override
	public void create() {
	}

	@Override
	public void render() {
		if(appJustConstructed){
			// wait until the GL context reports a version before setting up
			if (Gdx.gl.glGetString(GL10.GL_VERSION) != null) {
				setup();
				appJustConstructed = false;
				resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			} else {
				System.out.println("render: GL Context not fully initialized yet!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				return;
			}
		}
		if(gameScreen != null){
			// The beetle wheel advances by the frame delta before the current screen renders, once
			// the game screen exists.
			gameScreen.mBeetleWheelObject.think(Gdx.graphics.getDeltaTime());
		}
		// Draw order is the current screen, then the tutorial overlay, its click blocker, and
		// finally the walls on top.
		super.render();		
		tutorialObject.render();
		tutorialObjectClickBlocker.render();
		// The walls are not drawn until the splash screen reports it has drawn.
		if(!splashScreen.splashDrawn) {return;}
		beetleStage.getSpriteBatch().begin();
		cameraShakePositionX = camera.position.x;
		cameraShakePositionY = camera.position.y;
		cameraShakeZoom = camera.zoom;
		// The walls are drawn in fixed virtual coordinates, so the camera is centred at zoom 1 and
		// the viewport covers the whole real surface, including the padding outside the play area.
		camera.position.set(VIRTUAL_GAME_WIDTH / 2, VIRTUAL_GAME_HEIGHT / 2, 0);
		camera.zoom = 1.0f;
		camera.update();
		beetleStage.getSpriteBatch().setProjectionMatrix(camera.combined);
		Gdx.gl.glViewport(0, 0, REAL_GAME_WIDTH, REAL_GAME_HEIGHT);
		if(TopWallInited) topWall.draw(beetleStage.getSpriteBatch(), 1);
		if(leftRightWallsInited){
			leftWall.draw(beetleStage.getSpriteBatch(), 1);
			rightWall.draw(beetleStage.getSpriteBatch(), 1);
		}
		beetleStage.getSpriteBatch().end();
		// Restores the virtual viewport size and the saved position and zoom so the next frame's
		// screen sees its own camera.
		camera.viewportWidth = VIRTUAL_GAME_WIDTH;
		camera.viewportHeight = VIRTUAL_GAME_HEIGHT;
		camera.position.x = cameraShakePositionX;
		camera.position.y = cameraShakePositionY;
		camera.zoom = cameraShakeZoom;
	}
	
	private void setup(){
		// Clears pending LibGDX timer tasks, including any scheduled by changeScreenAfter, so
		// nothing left over fires into the new session.
		Timer.instance().clear();
		beetleStage = new BeetleStage(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, true);
		camera = new CameraAccessor(this, VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT);
		camera.position.set(VIRTUAL_GAME_WIDTH / 2, VIRTUAL_GAME_HEIGHT / 2, 0);
		beetleStage.setCamera(camera);
		
		// Each listed class keeps static state; resetting it here gives a fresh session even when
		// the JVM is reused.
		PixmapHelper.resetStaticFields();
		AudioPlayer.resetStaticFields();
		PerksMachine.resetStaticFields();
		TutorialObjectClickBlocker.resetStaticFields();
		TutorialObject.resetStaticFields();
		WallObject.resetStaticFields();
		BBClickListener.resetStaticFields();
		Slingshot.resetStaticFields();
		JarObject.resetStaticFields();
		TextGameObject.resetStaticFields();
		ImageCache.resetStaticFields();
		AbstractBeetle.resetStaticFields();
		BeetleManager.resetStaticFields();
		PerksManager.resetStaticFields();
		
		AchievementScreen.resetStaticFields();
		GameScreen.resetStaticFields();
		LoadingScreen.resetStaticFields();
		MainMenuScreen.resetStaticFields();
		ShopScreen.resetStaticFields();
		StageScreen.resetStaticFields();
		
		ShopScreen.autoOpenBankCoins = false;
		ShopScreen.autoOpenBankDiamonds = false;
		BBClickListener.unblockedActorNames.clear();
		isShopSpiderAnimationShown = false;
		fixRenderFirstFrameFlag = false;
		
		tweenManager = new TweenManager();
		// Allows tweens to use up to 30 waypoints.
		Tween.setWaypointsLimit(30);

		PerksMachine.reset();
		HD_X_RATIO = 1.0f;
		HD_Y_RATIO = 1.0f;
		
		// After this the virtual resolution is 480x800; resize, called right after setup, applies
		// it to the stage viewport.
		VIRTUAL_GAME_WIDTH = 480;
		VIRTUAL_GAME_HEIGHT = 800;
		
		// Real screen height per virtual unit; a 1280-pixel-high screen gives 1.6.
		viewPortHeightRatio = (float)Gdx.graphics.getHeight() / (float)VIRTUAL_GAME_HEIGHT;
		Gdx.graphics.setDisplayMode(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, true);
		
		files = FilePreferences.getInstance(packageName);
		files.fast_init();
		files.initGame();
		
		// Parsed with Integer.valueOf, so the stored option must be a decimal integer string; "1"
		// is used when it is absent.
		stageNumber = Integer.valueOf(files.getOptionsAndProgress("options", "startStage", "1"));
		try {
			// True only when the stored value is exactly "yes"; if the lookup throws, the trace is
			// printed and the field keeps its previous value, false on a fresh instance.
			isBonusBeetleTutorialShown = files.getOptionsAndProgress("tutorial", "bonus_bug", "no").equals("yes");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Pixmap.setBlending(Pixmap.Blending.None);
		
		inputMultiplexer = new InputMultiplexer();
		// The stage is the first input processor; other code can add more through
		// getInputMultiplexer.
		inputMultiplexer.addProcessor(beetleStage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		Gdx.input.setCatchBackKey(true);
		TextGameObject.initFonts();

		tutorialObject = new TutorialObject();
		tutorialObjectClickBlocker = new TutorialObjectClickBlocker();
		
		loadingScreen = new LoadingScreen(this);
		// A game object left in the GameScreen static is disposed together with its pixmap helper,
		// and both references are cleared.
		if(GameScreen.objectToDestroy != null){
			GameScreen.objectToDestroy.dispose();
			GameScreen.objectToDestroy.pixmapHelper.dispose();
			GameScreen.objectToDestroy.pixmapHelper = null;
			GameScreen.objectToDestroy = null;
		}
		// Registering accessors lets tweens animate GameObject and ParallaxCamera values.
		Tween.registerAccessor(GameObject.class, new GameObjectAccessor());
		Tween.registerAccessor(ParallaxCamera.class, new CameraAccessor());
		

		points = new TextGameObject("points", false, 22);
		level_numb = new AnimatedTextGameObject("level_numb", false, 22);
		
		int h = Gdx.graphics.getHeight();
		int w = Gdx.graphics.getWidth();
		// Swapping makes w the short side, so the aspect test below always works in portrait.
		if(w > h){
			int t = w;
			w = h;
			h = t;
		}
		// keep a 0.6 width/height play area, padding the remaining side
		if(h / (float)w < 1.66f){
			SCREEN_HEIGHT = h;
			SCREEN_WIDTH = (int) (SCREEN_HEIGHT * 0.6);
			START_X = (w - SCREEN_WIDTH) / 2;
		} else {
			SCREEN_WIDTH = w;
			SCREEN_HEIGHT = (int) (SCREEN_WIDTH / 0.6);
			START_Y = (h - SCREEN_HEIGHT) / 2;
		}
		mQuestHelper = new QuestHelper(this);
		AudioPlayer.initAudioPlayer();

		if(START_X != 0) leftRightWallsInited = true;
		if(START_Y != 0) TopWallInited = true;
		if(leftRightWallsInited) {
			// Walls load their skin lazily on first draw; the right wall reuses the left wall's
			// "wall" skin turned half a turn about (32, 400).
			leftWall = new GameObject("left-wall", false, true);
			leftWall.skinName = "wall";
			leftWall.folderName = "stage2";
			leftWall.loadSkinOnDraw = true;
			rightWall = new GameObject("right-wall", false, true);
			rightWall.skinName = "wall";
			rightWall.folderName = "stage2";
			rightWall.setOrigin(32, 400);
			rightWall.setRotation(180);
			rightWall.loadSkinOnDraw = true;
		}
		if(TopWallInited) {
			topWall = new GameObject("top-wall", false, true);
			topWall.skinName = "roof";
			topWall.folderName = "stage2";
			topWall.loadSkinOnDraw = true;
			topWall.setOnCreateFilter(true);
		}
		
		splashScreen = new SplashScreen(this);
		// The splash screen is the first screen, and render's wall drawing waits on its
		// splashDrawn flag.
		setScreen(splashScreen);
	}

	public ShopScreen getShopScreen(){
		return shopScreen;
	}
	public static void showAds(GameScreen gameScreen) {
		if(actionResolver != null){
			actionResolver.showAds(gameScreen);
		}
	}
	
	public void showMessage(String messageText) {
		if(actionResolver != null){
			actionResolver.showMessage(messageText);
		}
	}

	public void showShop() {
		if(shopActionResolver != null){
			shopActionResolver.show();
		}
	}
	public void showOffers() {
		if(actionResolver != null){
			actionResolver.showOffers();
		}
	}
	
	public void hideOffers() {
		if(actionResolver != null){
			actionResolver.hideOffers();
		}
	}

	public void buyPurchase(ShopBundle shopBundle) {
		if(shopActionResolver != null){
			shopActionResolver.buyPurchase(shopBundle);
		}
	}
	
	public void updateItem(String productId, int quantity) {
		if(shopActionResolver != null){
			shopActionResolver.updateItem(productId, quantity);
		}
	}
	public void buyBeetlesBundle(String buyId1, int quantity1, String buyId2,
			int quantity2, String buyId3, int quantity3, int price) {
		if(shopActionResolver != null){
			shopActionResolver.buyBeetlesBundle(buyId1, quantity1, buyId2, quantity2, buyId3, quantity3, price);
		}
	}
	
	/**
	 * Without a shop resolver the purchase counts as done. When the resolver refuses, the game
	 * closes the yes/no box, routes the loading screen to the shop with the current target kept as
	 * the previous screen, disables touch on the game's root group and sets the shop to open the
	 * diamond bank.
	 */
	public boolean buyBeetles(String buyId, int quantity, int discount) {
		if(shopActionResolver != null){
			boolean buyBeetles = shopActionResolver.buyBeetles(buyId, quantity, discount);
			if(!buyBeetles) {
				gameScreen.hideYesNoBox();
				loadingScreen.setPrevScreenName(loadingScreen.getNextScreen());
				loadingScreen.setNextScreen("shop");
				GameScreen.rootGroup.setTouchable(Touchable.disabled);
				changeScreen("loading");
				ShopScreen.autoOpenBankDiamonds = true;
			}
			return buyBeetles;
		} else {
			return true;
		}
	}
	
	public static int getOwnedCoins(){
		// These defaults (1000 coins, 10 diamonds, zero beetles, a null price, "0" times and ids)
		// are what the game sees when no shop resolver is set.
		return (shopActionResolver != null) ? shopActionResolver.getOwnedCoins() : 1000;
	}
	
	public static int getOwnedDiamonds(){
		return (shopActionResolver != null) ? shopActionResolver.getOwnedDiamonds() : 10;
	}
	
	public int getBlasterBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getBeetle1OwnedItems() : 0;
	}
	
	public int getKarateBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getBeetle2OwnedItems() : 0;
	}
	
	public int getMegaBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getBeetle3OwnedItems() : 0;
	}
	
	public int getFreezeBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getBeetle4OwnedItems() : 0;
	}
	public int getRegularBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getRegularBeetleOwnedItems() : 0;
	}
	public int getFanBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getFanBeetleOwnedItems() : 0;
	}
	public int getMinerBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getMinerBeetleOwnedItems() : 0;
	}
	public int getTwinsBeetleOwnedItems() {
		return (shopActionResolver != null) ? shopActionResolver.getTwinsBeetleOwnedItems() : 0;
	}
	
	public String getItemPriceLocalized(String SKU) {
		return (shopActionResolver != null) ? shopActionResolver.getItemPriceLocalized(SKU) : null;
	}

	public static void Login() {
		if(platformInterface != null) platformInterface.Login();
	}
	
	public static void loadAchievementsData() {
		if(platformInterface != null) platformInterface.loadAchievementsData();
	}

	/**
	 * Reports false when no platform interface is set, and so do the achievement calls below.
	 */
	public static boolean isConnectingToInternet() {
		return (platformInterface != null) ? platformInterface.isConnectingToInternet() : false;
	}

	public void savePointsScore(int points) {
		if(platformInterface != null) platformInterface.submitPointsScore(points);
	}

	public void saveStarsScore(int stars) {
		if(platformInterface != null) platformInterface.submitStarsScore(stars);
	}

	public void getAchievemnts() {
		if(platformInterface != null) platformInterface.getAchievemnts();
	}
	
	public static boolean incAchievemnts(String ach_id, int numsteps) {
		return (platformInterface != null) ? platformInterface.incrementAchievement(ach_id, numsteps) : false;
	}
	
	public static boolean unlockAchievemnts(String ach_id) {
		return (platformInterface != null) ? platformInterface.unlockAchievement(ach_id) : false;
	}

	public void getAllLeaderboards() {
		if(platformInterface != null) platformInterface.getAllLeaderboards();
	}

	public void saveToCloud() {
		if(platformInterface != null) platformInterface.saveToCloud();
	}
	
	public void loadFromCloud() {
		if(platformInterface != null) platformInterface.loadFromCloud();
	}

	public void startFacebook(String message, int action) {
		if(actionResolver != null) actionResolver.startFacebook(message, action);
	}
	
	public String getPostTime(String socialNetwork) {
		return (shopActionResolver != null) ? shopActionResolver.getPostTime(socialNetwork) : "0";
	}
	
	public String getBonusGenerateTime(String socialNetwork) {
		return (shopActionResolver != null) ? shopActionResolver.getBonusGenerateTime(socialNetwork) : "0";
	}
	
	public String getBonusId(String socialNetwork) {
		return (shopActionResolver != null) ? shopActionResolver.getBonusId(socialNetwork) : "0";
	}
	
	public static void addCoins(int coins) {
		if(shopActionResolver != null) shopActionResolver.addCoins(coins);
	}
	public static void addDiamonds(int diamonds) {
		if(shopActionResolver != null) shopActionResolver.addDiamonds(diamonds);
	}
	
	public void generateNewDayBonus(String socialNetwork) {
		if(shopActionResolver != null) shopActionResolver.generateNewDayBonus(socialNetwork);
	}
	
	public void startBrowser(String urlAddress){
		if(actionResolver != null) actionResolver.startBrowser(urlAddress);
	}
	
	public void flurryAgentLogEvent(String eventName){
		if(actionResolver != null) actionResolver.flurryAgentLogEvent(eventName);
	}
	public void flurryAgentLogEvent(String eventName, boolean isTimed){
		if(actionResolver != null) actionResolver.flurryAgentLogEvent(eventName, isTimed);
	}
	public void flurryAgentLogEvent(String eventName, Map<String, String> parameters){
		if(actionResolver != null) actionResolver.flurryAgentLogEvent(eventName, parameters);
	}
	public void flurryAgentLogEvent(String eventName, Map<String, String> parameters, boolean isTimed){
		if(actionResolver != null) actionResolver.flurryAgentLogEvent(eventName, parameters, isTimed);
	}
	public void flurryAgentEndTimedEvent(String eventName){
		if(actionResolver != null) actionResolver.flurryAgentEndTimedEvent(eventName);
	}
	
	/**
	 * Creates the menu, stage and game screens and hands the game screen to the PerksMachine and
	 * AbstractBeetle statics, so those classes can reach it only after this call.
	 */
	public void initScreens() {
		mainMenuScreen = new MainMenuScreen(this);
		stageScreen = new StageScreen(this);
		gameScreen = new GameScreen(this);
		PerksMachine.gameScreen = gameScreen;
		AbstractBeetle.gameScreen = gameScreen;
	}
	
	/**
	 * Uses the shared LibGDX timer, so a task still pending when setup runs is dropped by its
	 * Timer clear.
	 */
	public void changeScreenAfter(final String screen, float time) {
		Timer.Task tS = new Timer.Task() {
			
			@Override
			public void run() {
				changeScreen(screen);
			}
		};
		Timer.schedule(tS, time);
	}
	
	/**
	 * Any open tutorial overlay is closed at once and its timers cleared before switching, so no
	 * tutorial step carries into the next screen. An unknown name changes nothing after that.
	 */
	public void changeScreen(String screen) {
		tutorialObject.closeTutorialFast();
		tutorialObject.clearTimers();
		tutorialObjectClickBlocker.closeTutorialFast();
		tutorialObjectClickBlocker.clearTimers();
		
		if (screen.equals("menu")) {
			setScreen(mainMenuScreen);
		} else if (screen.equals("loading")) {
			setScreen(loadingScreen);
		} else if (screen.equals("stage")) {
			// A garbage collection is requested before the stage and game screens, the only two
			// switches that do so.
			System.gc();
			setScreen(stageScreen);
		} else if (screen.equals("game")) {
			System.gc();
                setScreen(gameScreen);
		} else if (screen.equals("shop")) {
            setScreen(shopScreen);
		} else if (screen.equals("achiev")) {
			setScreen(achievmentScreen);
		}
	}
	
	public InputMultiplexer getInputMultiplexer() {
		return inputMultiplexer;
	}

	public void setInputMultiplexer(InputMultiplexer inputMultiplexer) {
		this.inputMultiplexer = inputMultiplexer;
	}
}
