/*
 * Runs the perk selection panel that opens at the start of a level. The panel is a single static
 * overlay that pauses the game and shows four common perks plus each beetle upgrade enabled for
 * the current level, then slides away and resumes play. initGameObjects builds the actor tree
 * once, guarded by isMachineInited, and may call start right away. start pauses the game,
 * refreshes the currency balloons, enables perks by what the level contains, recomputes the
 * weighted drop total, picks the four common perks and animates the panel in. The play button
 * calls finish, which unpauses, animates the panel out, schedules the quest text to hide and logs
 * the active perks, while drawActivePerks separately draws icons for the perks PerksManager
 * reports active.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Timer;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.SlotMachinePerkObject;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.velteno.beetlebreaker.screens.ShopScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so there is one machine per process, and resetStaticFields is the way to
 * return it to its starting state between screens.
 */
public class PerksMachine
{
	/**
	 * Cleared by resetStaticFields; the shown methods reach the screen through GameScreen's static
	 * members instead.
	 */
	public static GameScreen	gameScreen;

	/**
	 * True from start until finish; isMachineActive() exposes it to other code.
	 */
	private static boolean		isMachineActive					= false;
	/**
	 * Set at the end of initGameObjects and cleared by reset and resetStaticFields, so the actor
	 * tree is built only once per cycle.
	 */
	private static boolean		isMachineInited					= false;
	/**
	 * Pending task that hides the quest text; it is cancelled before each new one is scheduled and
	 * on reset, so an old task cannot fire late.
	 */
	public static Timer.Task	hideQuestTextTimerTask			= null;

	private static GameObject	perksSlotMachineBackground		= null;
	private static GameObject	perksSlotMachineBack			= null;
	private static GameObject	perksSlotMachineName			= null;
	private static GameObject	perksSlotMachineUpgradesName	= null;
	private static GameObject	coins_plus;
	private static GameObject	diamonds_plus;
	private static GameObject	playBtn;
	private static AnimatedTextGameObject	coins_number;
	private static AnimatedTextGameObject	diamonds_number;

	/**
	 * Six beetle upgrade perks in a fixed order; disableUnusedPerks addresses them by index, so
	 * the order in initPerksList must not change.
	 */
	private static ArrayList< SlotMachinePerkObject >	mBeetleUpgradePerks;
	/**
	 * Six common perks in a fixed order; disableUnusedPerks, startSpin and the tutorial in start
	 * rely on these indices.
	 */
	private static ArrayList< SlotMachinePerkObject >	mCommonPerks;
	/**
	 * Number of enabled upgrade perks, counted in disableUnusedPerks and used by
	 * activateRandomPerks to center the row.
	 */
	private static int									beetleUpgradePerksEnableCount	= 0;

	/**
	 * Indices into mCommonPerks of the four common perks shown in the panel, in slot order from
	 * left to right.
	 */
	private static int			randomPerkIndex1				= 0;
	private static int			randomPerkIndex2				= 0;
	private static int			randomPerkIndex3				= 0;
	private static int			randomPerkIndex4				= 0;
	/**
	 * Sum of the drop chances of the enabled common perks, the upper bound of the weighted draws
	 * in startSpin.
	 */
	private static int			randomPerkTotalChance			= 0;

	/**
	 * Layout of the active-perk icon column drawn by drawActivePerks; the offset grows by 35 per
	 * drawn icon.
	 */
	private static float		visualPerkPositionX;
	private static float		visualPerkPositionYBase;
	private static float		visualPerkPositionYOffset;
	private static float		visualPerkScale;

	/**
	 * Set by startSpin to 2 while the perk_4 tutorial is still unused and to 0 otherwise.
	 */
	public static int loadingCoeficient = 0;
	
	/**
	 * Puts every static field back to its starting value, including the icon layout constants, and
	 * recreates both perk lists so a later initPerksList starts from empty lists.
	 */
	public static void resetStaticFields( )
	{
		isMachineActive = false;
		isMachineInited = false;
		
		// Cancelling first keeps a scheduled hide from running against the quest text after the
		// machine has been reset.
		if ( hideQuestTextTimerTask != null )
			hideQuestTextTimerTask.cancel( );
		
		hideQuestTextTimerTask = null;
		 perksSlotMachineBackground = null;
		 perksSlotMachineBack = null;
		 perksSlotMachineName = null;
		 perksSlotMachineUpgradesName = null;
		 coins_plus = null;
		 diamonds_plus = null;
		 playBtn = null;
		 coins_number = null;
		 diamonds_number = null;
		
		 mBeetleUpgradePerks = new ArrayList< SlotMachinePerkObject >( );
		 mCommonPerks = new ArrayList< SlotMachinePerkObject >( );
		 beetleUpgradePerksEnableCount = 0;
		
		 randomPerkIndex1 = 0;
		 randomPerkIndex2 = 0;
		 randomPerkIndex3 = 0;
		 randomPerkIndex4 = 0;
		 randomPerkTotalChance = 0;
		
		 visualPerkPositionX = 410;
		 visualPerkPositionYBase = 690;
		 visualPerkPositionYOffset = 0;
		 visualPerkScale = 0.3f;
		
		 gameScreen = null;
	}

	/**
	 * Reports whether the panel is between start and finish.
	 */
	static public boolean isMachineActive( )
	{
		return isMachineActive;
	}

	/**
	 * Needs initGameObjects to have run, since both text objects are created there. The texts are
	 * centered at fixed points inside the balloon group, replacing the 0,0 placement used at
	 * creation.
	 */
	public static void updateCurrency()
	{
		coins_number.setTextCenteredOnPosition( "" + GdxGame.getOwnedCoins( ), 67, 78, false, false);
		diamonds_number.setTextCenteredOnPosition( "" + GdxGame.getOwnedDiamonds( ), 63, 198, false, false);
	}

	/**
	 * Draws one icon per active perk in a column that runs downward from visualPerkPositionYBase.
	 * Upgrade perks come first, shifted right by 13 and up by 15, and scaled by 1.55 (0.3 × 1.55 =
	 * 0.465 with the default scale). Common perks follow at the base position and scale. With the
	 * defaults, the first upgrade icon lands at y = 690 + 15 − 35 = 670, and a first common icon
	 * with no upgrades before it lands at 690 − 35 = 655.
	 */
	public static void drawActivePerks( SpriteBatch batch )
	{
		// The offset is reset on each call so the column does not drift downward from frame to
		// frame.
		visualPerkPositionYOffset = 0;

		// Forces an opaque white tint so a color left on the batch by earlier drawing does not
		// tint the icons.
		batch.setColor( 1.0f, 1.0f, 1.0f, 1.0f );

		int i = 0;

		for ( i = 0; i < mBeetleUpgradePerks.size( ); i++ )
			if ( PerksManager.isBeetleUpgradePerkActive( mBeetleUpgradePerks.get( i ).getB1( ) ) )
			{
				GameObject visualObject = mBeetleUpgradePerks.get( i ).getPerkVisualObject( );
				visualPerkPositionYOffset += 35;
				batch.draw( visualObject.skinRegion, visualPerkPositionX + 13,
						visualPerkPositionYBase + 15 - visualPerkPositionYOffset, visualObject.getOriginX( ), visualObject.getOriginY( ),
						visualObject.getWidth( ), visualObject.getHeight( ), visualPerkScale * 1.55f, visualPerkScale * 1.55f,
						visualObject.getRotation( ) );
			}

		for ( i = 0; i < mCommonPerks.size( ); i++ )
			if ( PerksManager.isCommonPerkActive( mCommonPerks.get( i ).getB2( ) ) )
			{
				GameObject visualObject = mCommonPerks.get( i ).getPerkVisualObject( );
				visualPerkPositionYOffset += 35;
				batch.draw( visualObject.skinRegion, visualPerkPositionX, visualPerkPositionYBase - visualPerkPositionYOffset,
						visualObject.getOriginX( ), visualObject.getOriginY( ), visualObject.getWidth( ), visualObject.getHeight( ),
						visualPerkScale, visualPerkScale, visualObject.getRotation( ) );
			}
	}

	/**
	 * Fills both perk lists and builds their visual objects under perksSlotMachineBack, which must
	 * already exist. That is why initGameObjects calls this after creating the panel.
	 */
	private static void initPerksList( )
	{
		mBeetleUpgradePerks.clear( );
		
		mBeetleUpgradePerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.BOOMA,
				PerksManager.CommonPerk.NONE, "Booma seed", "Booma will collect the star and all bonus beetles no matter where it explodes" ) );
		
		mBeetleUpgradePerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.TWINS,
				PerksManager.CommonPerk.NONE, "Twins seed", "Every twin will explode like a full beetle even after they've split" ) );
		
		mBeetleUpgradePerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.BOMBER,
				PerksManager.CommonPerk.NONE, "Bomber seed", "Bomber eggs will connect at a larger distance" ) );
		
		mBeetleUpgradePerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.MINER,
				PerksManager.CommonPerk.NONE, "Miner seed", "Miner will receive one extra egg" ) );
		
		mBeetleUpgradePerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.BLASTER,
				PerksManager.CommonPerk.NONE, "Blaster seed", "Blaster will fly over obstacles" ) );
		
		mBeetleUpgradePerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.BREAKER,
				PerksManager.CommonPerk.NONE, "Breaker seed", "Breaker will rebound from the upper wall" ) );
		
		int i=0;

		// Upgrade visuals are named beetle-upgrade-perk-1 to -6, counting from one.
		for ( i = 0; i < mBeetleUpgradePerks.size( ); i++ )
			mBeetleUpgradePerks.get( i ).generateUpgradeGameObject( perksSlotMachineBack, "beetle-upgrade-perk-" + (i + 1) );

		mCommonPerks.clear( );
		mCommonPerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.NONE, PerksManager.CommonPerk.MOUSTACHE,
				"Explosion seed", "Seriously increase explosion power of all beetles and eggs" ) );
		mCommonPerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.NONE,
				PerksManager.CommonPerk.FLY_SIMULATION, "Fly simulation",
				"Hold your finger while aiming to view your beetle's trajectory" ) );
		mCommonPerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.NONE,
				PerksManager.CommonPerk.COINS_BONUS, "Coin seed", "Your level reward will be increased" ) );
		mCommonPerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.NONE,
				PerksManager.CommonPerk.DIAMONDS_BONUS, "Diamonds seed", "Diamonds will appear more frequently" ) );
		mCommonPerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.NONE,
				PerksManager.CommonPerk.BARRICADE_DISSAPEAR, "Mystic seed", "All obstacles will dissapear during the first 2 shots" ) );
		mCommonPerks.add( new SlotMachinePerkObject( 10, 250, PerksManager.BeetleUpgradePerk.NONE,
				PerksManager.CommonPerk.AMMUNITION_1, "Wealth seed", "Bomber and Miner will have 1 additional egg" ) );

		// Common visuals are named common-perk-0 to -5, counting from zero. Every common perk is
		// placed at y = 450, and only its x is set later by activateRandomPerks.
		for ( i = 0; i < mCommonPerks.size( ); i++ )
		{
			mCommonPerks.get( i ).generateCommonGameObject( perksSlotMachineBack, "common-perk-" + String.valueOf( i ) );
			// The sum here counts every common perk. updatePerksDropChance recomputes it from
			// enabled perks only before each spin.
			randomPerkTotalChance += mCommonPerks.get( i ).getPerkDropChance( );
			mCommonPerks.get( i ).getPerkVisualObject( ).setPositionY( 450 );
		}
	}
	
	/**
	 * Recomputes the draw total from enabled perks only. It must run after disableUnusedPerks has
	 * set the enabled flags and before startSpin draws.
	 */
	private static void updatePerksDropChance()
	{
		randomPerkTotalChance = 0;
		
		for ( int i = 0; i < mCommonPerks.size( ); i++ )
			if ( mCommonPerks.get( i ).isEnabled( ) )
				randomPerkTotalChance += mCommonPerks.get( i ).getPerkDropChance( );
	}

	/**
	 * Builds the whole actor tree once: a full-screen background, then the sliding panel with its
	 * titles, perks, currency balloons and play button. At the end it opens the machine at once
	 * from level 3 on, or when the stored tutorial option perk_4 is "yes".
	 */
	public static void initGameObjects( )
	{
		if ( isMachineInited ) return;
		
		/// Create
		perksSlotMachineBackground = new GameObject( "perksSlotMachineBackground", "background2", false );
		perksSlotMachineBackground.setPositionXY( 0, 0 );
		perksSlotMachineBackground.setWidth( GdxGame.VIRTUAL_GAME_WIDTH );
		perksSlotMachineBackground.setHeight( GdxGame.VIRTUAL_GAME_HEIGHT );
		perksSlotMachineBackground.folderName = "inventory";
		perksSlotMachineBackground.setTouchable( Touchable.enabled );
		perksSlotMachineBackground.setSkin( );
		perksSlotMachineBackground.setVisible( false );
		GameScreen.rootGroup.addActor( perksSlotMachineBackground );
		
		// The panel starts hidden at y = 5, the same resting position that start animates back to.
		perksSlotMachineBack = new GameObject( "perksSlotMachineBack", "shop", false );
		perksSlotMachineBack.setPositionXY( 0, 5 );
		perksSlotMachineBack.folderName = "main";
		perksSlotMachineBack.setVisible( false );
		perksSlotMachineBack.setSkin( );
		// The panel itself takes no touches; only its children, such as the perks, balloons and
		// play button, do.
		perksSlotMachineBack.setTouchable( Touchable.childrenOnly );
		GameScreen.rootGroup.addActor( perksSlotMachineBack );
		
		perksSlotMachineName = new GameObject( "perksSlotMachineName", "perks-txt", false );
		perksSlotMachineName.setPositionXY(129, 583);
		perksSlotMachineName.folderName = "main";
		perksSlotMachineName.setSkin( );
		perksSlotMachineBack.addActor(perksSlotMachineName);
		
		perksSlotMachineUpgradesName = new GameObject( "perksSlotMachineUpgradesName", "upgrades-txt", false );
		perksSlotMachineUpgradesName.setPositionXY(129, 295);
		perksSlotMachineUpgradesName.folderName = "main";
		perksSlotMachineUpgradesName.setSkin( );
		perksSlotMachineBack.addActor(perksSlotMachineUpgradesName);
				
		// Must come after perksSlotMachineBack exists, because the perk visuals are added as its
		// children.
		initPerksList();
		
		
		// Currency balloon group, placed in the panel at 380,525. The coin and diamond counters
		// and plus icons are positioned relative to it.
		GameObject balloon_back = new GameObject("balloon-back", false, true); 
		balloon_back.skinName = "balloon-back";
		balloon_back.setPositionXY(380, 525);
		balloon_back.loadSkinOnDraw = true; 
		balloon_back.setTouchable(Touchable.childrenOnly);
		perksSlotMachineBack.addActor(balloon_back);
		
		GameObject balloon_green = new GameObject("balloon_green", false, true); 
		balloon_green.skinName = "coins-balloon";
		balloon_green.setPositionXY(24, 34);
		balloon_green.loadSkinOnDraw = true; 
		balloon_back.addActor(balloon_green);
		
		GameObject balloon_blue = new GameObject("balloon_blue", false, true); 
		balloon_blue.skinName = "diamonds-balloon";
		balloon_blue.setPositionXY(8, 139);
		balloon_blue.loadSkinOnDraw = true; 
		balloon_back.addActor(balloon_blue);
		
		GameObject coins_icon = new GameObject("coins_icon", false, true); 
		coins_icon.skinName = "coin-for-view";
		coins_icon.setPositionXY(22, 55);
		coins_icon.setSkin();
		coins_icon.setScale( 0.85f );
		coins_icon.setOrigin( 21, 21 );
		coins_icon.loadSkinOnDraw = true;
		balloon_green.addActor(coins_icon);
		
		// Placed at 0,0 here; updateCurrency moves both counters to their centered positions when
		// start runs.
		coins_number = new AnimatedTextGameObject("coins_number", false, "popup", 20); 
		coins_number.setTextCenteredOnPosition( "" + GdxGame.getOwnedCoins( ), 0, 0, false, false);
		coins_number.setColor( 0.98f, 0.95f, 0.537f, 1.00f );
		balloon_back.addActor(coins_number);
		
		GameObject diamonds_icon = new GameObject("diamonds_icon", false, true); 
		diamonds_icon.skinName = "diamond-for-view";
		diamonds_icon.setPositionXY(34, 210);
		diamonds_icon.setSkin();
		diamonds_icon.setScale( 0.85f );
		diamonds_icon.setOrigin( 29, 23 );
		diamonds_icon.loadSkinOnDraw = true;
		balloon_back.addActor(diamonds_icon);
		
		diamonds_number = new AnimatedTextGameObject("diamonds_number", false, "popup", 20); 
		diamonds_number.setColor( 0.66f,0.82f,0.85f,1f );
		diamonds_number.setTextCenteredOnPosition( "" + GdxGame.getOwnedDiamonds( ), 0, 0, false, false);
		balloon_back.addActor(diamonds_number);
		
		// Gives feedback with a sound and a short scale pulse (1.1 then back to 1 over 0.2 s),
		// then closes the machine at once through finish.
		BBClickListener playBtnClickListener = new BBClickListener()
		{
			@Override
			public boolean touchDown( InputEvent event, float x, float y, int pointer, int button )
			{
				AudioPlayer.playSound( "tap2" );
				
				ScaleToAction playScale1 = Actions.scaleTo(1.1f, 1.1f, 0.1f);
				ScaleToAction playScale2 = Actions.scaleTo(1f, 1f, 0.1f);
				
				// Clearing first keeps repeated taps from stacking pulse sequences.
				playBtn.clearActions();
				playBtn.addAction(Actions.sequence(playScale1, playScale2));
				
				finish( );
				return true;
			}
		};
		
		// Both plus listeners open the shop through the loading screen with "game" as the screen
		// to return to, and disable touches on the root group so no further input reaches the game
		// during the switch.
		BBClickListener plusCoinsClickListener = new BBClickListener()
		{
			@Override
			public boolean touchDown( InputEvent event, float x, float y, int pointer, int button )
			{
				AudioPlayer.playSound( "tap2" );
				
				GameScreen.game.loadingScreen.setNextScreen( "shop" );
				GameScreen.game.loadingScreen.setPrevScreenName( "game" );
				GameScreen.rootGroup.setTouchable( Touchable.disabled );
				GameScreen.game.changeScreen( "loading" );
				
				// Tells the shop which bank tab to open automatically; the diamonds listener sets
				// the matching diamonds flag instead.
				ShopScreen.autoOpenBankCoins = true;
				
				return true;
			}
		};
		
		BBClickListener plusDiamondsClickListener = new BBClickListener()
		{
			@Override
			public boolean touchDown( InputEvent event, float x, float y, int pointer, int button )
			{
				AudioPlayer.playSound( "tap2" );
				
				GameScreen.game.loadingScreen.setNextScreen( "shop" ); 
				GameScreen.game.loadingScreen.setPrevScreenName( "game" );
				GameScreen.rootGroup.setTouchable( Touchable.disabled );
				GameScreen.game.changeScreen( "loading" );
				
				ShopScreen.autoOpenBankDiamonds = true;
				
				return true;
			}
		};
		
		// The balloons, not the plus icons, carry the listeners, so a tap anywhere on a balloon
		// opens the shop.
		balloon_green.setTouchable(Touchable.enabled);
		balloon_green.addListener(plusCoinsClickListener);
		
		balloon_blue.setTouchable(Touchable.enabled);
		balloon_blue.addListener(plusDiamondsClickListener);
		
		coins_plus = new GameObject( "coins_plus", false, true );
		coins_plus.skinName = "plus";
		coins_plus.setPositionXY(44, 18);
		coins_plus.setSkin();
		coins_plus.setOrigin( coins_plus.getWidth() / 2, coins_plus.getHeight() / 2 );
		coins_plus.setScale( 0.6f );
		coins_plus.loadSkinOnDraw = true; 
		balloon_back.addActor(coins_plus);
		
		diamonds_plus = new GameObject( "diamonds_plus", false, true );
		diamonds_plus.skinName = "plus";
		diamonds_plus.setPositionXY(39, 130);
		diamonds_plus.setSkin();
		diamonds_plus.setOrigin( diamonds_plus.getWidth() / 2, diamonds_plus.getHeight() / 2 );
		diamonds_plus.setScale( 0.6f );
		diamonds_plus.loadSkinOnDraw = true; 
		balloon_back.addActor(diamonds_plus);
		
		playBtn = new GameObject( "playBtn", "perks-play-btn", false );
		playBtn.setPositionXY( 190, 110 ); 
		playBtn.folderName = "main";
		playBtn.setSkin( );
		playBtn.setOrigin( playBtn.getWidth( ) / 2, playBtn.getHeight( ) / 2 );
		playBtn.setTouchable( Touchable.enabled );
		playBtn.addListener( playBtnClickListener );
		perksSlotMachineBack.addActor( playBtn );
		
		// Set before the auto-start check so that start and later calls see a fully built machine.
		isMachineInited = true;

		if ( GameScreen.levelNumb >= 3 || GdxGame.files.getOptionsAndProgress( "tutorial", "perk_4", "no" ).equals( "yes" ) )
			start();
	}

	public static boolean isInited( )
	{
		return isMachineInited;
	}

	/**
	 * Clears only the init flag and the panel reference, so the next initGameObjects builds a
	 * fresh tree. Other fields keep their values until resetStaticFields.
	 */
	public static void reset( )
	{
		perksSlotMachineBack = null;
		isMachineInited = false;
	}

	/**
	 * Closes the panel and resumes play. It is synchronized on the class, so two closing calls
	 * cannot interleave.
	 */
	static synchronized public void finish( )
	{
		isMachineActive = false;

		// Any earlier hide task is cancelled so only the one scheduled below can hide the quest
		// text.
		if ( hideQuestTextTimerTask != null )
			hideQuestTextTimerTask.cancel( );

		GameScreen.setGamePause( false );

		// Runs only after the 0.5 s slide-out ends. It hides both actors, shows the quest text
		// and, on levels with extra walls, starts the obstacle tutorial.
		Runnable showQuest = new Runnable( )
		{
			@Override
			public void run( )
			{
				perksSlotMachineBackground.setVisible( false );
				perksSlotMachineBack.setVisible( false );
				
				GdxGame.mQuestHelper.showQuestsText( );

				if ( GameScreen.wManager.isHasAdditionalWalls( ) )
					GdxGame.tutorialObject.initTutorial( "Try to avoid indestructible obstacles", "barricades_tutorial", null );
				
			}
		};

		// The background fades and the panel slides up to y = 800 over the same 0.5 s. This is the
		// reverse of the animation in start.
		perksSlotMachineBackground.addAction( Actions.alpha( 0.0f, 0.5f ) );
		perksSlotMachineBack.addAction(
				Actions.sequence(
						Actions.moveTo( 0, 800, 0.5f ),
						Actions.run( showQuest )
				) );

		hideQuestTextTimerTask = new Timer.Task( )
		{
			@Override
			public void run( )
			{
				GdxGame.mQuestHelper.hideQuestsText();
			}
		};

		// The quest text is hidden 5 seconds after finish, about 4.5 seconds after showQuest
		// displays it.
		Timer.schedule( hideQuestTextTimerTask, 5 );

		// Reward perks, tutorial progress and the analytics event are handled right away, without
		// waiting for the slide-out.
		PerksManager.tryActivateRewardPerks( );
		BeetleManager.setLoadingCounter( BeetleManager.getLoadingCounter( ) );
		GameScreen.showTutorial( GameScreen.levelNumb, BeetleManager.getLoadingCounter( ), GameScreen.jar.getProgress( ), false, false );
		
		sendPerksNamesFlurry( );
	}

	/**
	 * Sends a perks_activated analytics event with the level number and the names of active perks.
	 * Common perks are listed first, then upgrades, each followed by ", ". With none active, the
	 * list is an empty string.
	 */
	private static void sendPerksNamesFlurry( )
	{
		int i = 0;
		Map< String, String > params = new HashMap< String, String >( );
		params.put( "level_number", "" + GameScreen.levelNumb );
		String perksNames = "";

		for ( i = 0; i < mCommonPerks.size( ); i++ )
			if ( PerksManager.isCommonPerkActive( mCommonPerks.get( i ).getB2( ) ) )
				perksNames += mCommonPerks.get( i ).getName( ) + ", ";
		
		for ( i = 0; i < mBeetleUpgradePerks.size( ); i++ )
			if ( PerksManager.isBeetleUpgradePerkActive( mBeetleUpgradePerks.get( i ).getB1( ) ) )
				perksNames += mBeetleUpgradePerks.get( i ).getName( ) + ", ";

		params.put( "perks_ids_list", perksNames );
		GameScreen.game.flurryAgentLogEvent( "perks_activated", params );
	}

	/**
	 * Enables each perk by what the current level contains, then calls activatePerk on every perk.
	 * The indices match the order in initPerksList: upgrades 0 to 5 are Booma, Twins, Bomber,
	 * Miner, Blaster and Breaker, each tied to one beetle type check.
	 */
	private static void disableUnusedPerks( )
	{
		mBeetleUpgradePerks.get( 0 ).setEnabled( GameScreen.bManager.checkBeetlesOnLevelByType( 1 ) );
		mBeetleUpgradePerks.get( 1 ).setEnabled( GameScreen.bManager.checkBeetlesOnLevelByType( 7 ) );
		mBeetleUpgradePerks.get( 2 ).setEnabled( GameScreen.bManager.checkBeetlesOnLevelByType( 3 ) );
		mBeetleUpgradePerks.get( 3 ).setEnabled( GameScreen.bManager.checkBeetlesOnLevelByType( 2 ) );
		mBeetleUpgradePerks.get( 4 ).setEnabled( GameScreen.bManager.checkBeetlesOnLevelByType( 4 ) );
		mBeetleUpgradePerks.get( 5 ).setEnabled( GameScreen.bManager.checkBeetlesOnLevelByType( 5 ) );
		
		// The count is reset before recounting, so leftovers from a previous level do not add up.
		beetleUpgradePerksEnableCount = 0;
		 
		for (SlotMachinePerkObject perk: mBeetleUpgradePerks )
			if ( perk.isEnabled() )
				beetleUpgradePerksEnableCount += 1;

		// Mystic seed is offered only on levels with extra walls, and Wealth seed only when
		// checkEggBeetles reports egg beetles. The other four common perks keep their current
		// flag.
		mCommonPerks.get( 4 ).setEnabled( GameScreen.wManager.isHasAdditionalWalls( ) );
		mCommonPerks.get( 5 ).setEnabled( GameScreen.bManager.checkEggBeetles( ) );

		// activatePerk runs only after every enabled flag has been set.
		int i = 0;
		for ( i = 0; i < mBeetleUpgradePerks.size( ); i++ )
			mBeetleUpgradePerks.get( i ).activatePerk( );

		for ( i = 0; i < mCommonPerks.size( ); i++ )
			mCommonPerks.get( i ).activatePerk( );

	}

	/**
	 * Opens the machine. The order matters: pausing first, then currency, then enabled flags, then
	 * the draw total from those flags, then the spin that uses the total. The panel is positioned
	 * only after that.
	 */
	public static void start( )
	{
		GameScreen.setGamePause( true );
		isMachineActive = true;
		
		updateCurrency();
		disableUnusedPerks( );
		updatePerksDropChance();
		startSpin( );

		float animationDuration = 0.5f;
		
		// On the first visit, a chain of four tutorial steps is built in reverse so each step can
		// refer to the next (perk_1 → perk_2 → perk_3 → perk_4). The animation duration is then
		// set to 0, so the panel appears at once under the tutorial.
		if ( GdxGame.tutorialObjectClickBlocker.isTutorialUsed( "perk_1" ) == false )
		{
			ArrayList < String > flagsToFinish = new ArrayList< String >( );
			flagsToFinish.add( "perk_1" );
			flagsToFinish.add( "perk_2" );
			flagsToFinish.add( "perk_3" );

			ArrayList < String > blockArguments = new ArrayList< String >( );
			// The last step points at the perk in the first slot. startSpin fixes that slot to
			// index 0, the Explosion seed the tutorial text refers to.
			blockArguments.add( mCommonPerks.get( randomPerkIndex1 ).getPerkVisualObject().getName() );
			
			NextTutorialContainer tutor_perk4 = new NextTutorialContainer( "Now activate explosion power perk by tapping on it and pressing green button. We gave you some coins for this. This perk will allow you to complete levels much faster!", 
					"perk_4", 
					240, 220, 400, TutorialObjectClickBlocker.ArrowPosEnum.TOP, 0.1f, 
					blockArguments, null, flagsToFinish, true, true );

			NextTutorialContainer tutor_perk3 = new NextTutorialContainer( "And beetle upgrades", 
					"perk_3", 
					240, 530, 400, TutorialObjectClickBlocker.ArrowPosEnum.BOTTOM, 0.5f, 
					"", tutor_perk4, null, false, true );

			NextTutorialContainer tutor_perk2 = new NextTutorialContainer( "There are 2 categories of power-ups. They are perks...", 
					"perk_2", 
					240, 350, 400, TutorialObjectClickBlocker.ArrowPosEnum.TOP, 0.5f, 
					"", tutor_perk3, null, false, true );

			GdxGame.tutorialObjectClickBlocker.initTutorial( "Every time you start a level you can activate perks to get super powers", 
					"perk_1", 
					240, 120, 400, TutorialObjectClickBlocker.ArrowPosEnum.NONE, 0.5f, 
					"", tutor_perk2, null, false, true );

			animationDuration = 0;
		}

		// Starts the panel fully transparent and above the screen at y = 800, matching where
		// finish leaves it. The actions below wait, then fade to opaque and slide to y = 5.
		perksSlotMachineBackground.getColor().a = 0;
		perksSlotMachineBack.setPositionY( 800 );

		perksSlotMachineBackground.setVisible( true );
		perksSlotMachineBack.setVisible( true );

		perksSlotMachineBackground.addAction( Actions.sequence( Actions.delay( animationDuration ), Actions.alpha( 1.0f, animationDuration ) ) );
		perksSlotMachineBack.addAction( Actions.sequence( Actions.delay( animationDuration ), Actions.moveTo( 0, 5, animationDuration ) ) );
	}

	/**
	 * Fills the four common-perk slots, then lays them out through activateRandomPerks. Each slot
	 * is set to −1, and a slot still at −1 is filled by a weighted draw over enabled perks that
	 * skips perks already taken by earlier slots.
	 */
	static private void startSpin( )
	{
		randomPerkIndex1 = -1;
		randomPerkIndex2 = -1;
		randomPerkIndex3 = -1;
		randomPerkIndex4 = -1;

		int i = 0;

		// loadingCoeficient depends on whether the perk_4 tutorial step has been used.
		if ( GdxGame.tutorialObjectClickBlocker.isTutorialUsed( "perk_4" ) == false )
			loadingCoeficient = 2;
		else
			loadingCoeficient = 0;

		// Slots one to three are set to indices 0, 1 and 3 here, so their draw blocks below are
		// skipped. Only the fourth slot is drawn at random.
		randomPerkIndex1 = 0;
		randomPerkIndex2 = 1;
		randomPerkIndex3 = 3;

		// Draws a target, shifted by one so a zero from getRandomInt becomes 1. A slot takes the
		// first enabled perk whose running sum of drop chances reaches the target. For example,
		// with chances 10, 10 and 10 and a target of 15, the sum is 10 after the first perk and 20
		// after the second, so the second perk is chosen.
		int rndPerkChoise = Slingshot.getRandomInt( randomPerkTotalChance - 1 ) + 1;
		int rndPerkCurrentChoise = 0;

		if ( randomPerkIndex1 == -1 )
		{
			for ( i = 0; i < mCommonPerks.size( ); i++ )
				if ( mCommonPerks.get( i ).isEnabled( ) )
				{
					rndPerkCurrentChoise += mCommonPerks.get( i ).getPerkDropChance( );
					if ( rndPerkCurrentChoise >= rndPerkChoise )
					{
						randomPerkIndex1 = i;
						break;
					}
				}
		}

		if ( randomPerkIndex2 == -1 )
		{
			rndPerkChoise = Slingshot.getRandomInt( randomPerkTotalChance - 1 ) + 1;
			rndPerkCurrentChoise = 0;

			for ( i = 0; i < mCommonPerks.size( ); i++ )
				if ( mCommonPerks.get( i ).isEnabled( ) )
				{
					rndPerkCurrentChoise += mCommonPerks.get( i ).getPerkDropChance( );
					if ( rndPerkCurrentChoise >= rndPerkChoise )
						if ( i != randomPerkIndex1 )
						{
							randomPerkIndex2 = i;
							break;
						}
				}

			// fallback scan only looks at every second perk
			if ( randomPerkIndex2 == -1 )
				for ( i = 0; i < mCommonPerks.size( ); i += 2 )
					if ( mCommonPerks.get( i ).isEnabled( ) )
						if ( i != randomPerkIndex1 )
						{
							randomPerkIndex2 = i;
							break;
						}
		}

		if ( randomPerkIndex3 == -1 )
		{
			rndPerkChoise = Slingshot.getRandomInt( randomPerkTotalChance - 1 ) + 1;
			rndPerkCurrentChoise = 0;

			for ( i = 0; i < mCommonPerks.size( ); i++ )
				if ( mCommonPerks.get( i ).isEnabled( ) )
				{
					rndPerkCurrentChoise += mCommonPerks.get( i ).getPerkDropChance( );
					if ( rndPerkCurrentChoise >= rndPerkChoise )
						if ( i != randomPerkIndex1 )
							if ( i != randomPerkIndex2 )
							{
								randomPerkIndex3 = i;
								break;
							}
				}

			if ( randomPerkIndex3 == -1 )
				for ( i = 0; i < mCommonPerks.size( ); i += 2 )
					if ( mCommonPerks.get( i ).isEnabled( ) )
						if ( i != randomPerkIndex1 )
							if ( i != randomPerkIndex2 )
							{
								randomPerkIndex3 = i;
								break;
							}

		}

		// A perk already taken by an earlier slot still adds its chance to the running sum, so the
		// scan moves on to the next free enabled perk. For example, if all six perks were enabled
		// with chance 10 and the target were 15, the sum reaches 20 at taken index 1, and index 2
		// (sum 30) is picked.
		if ( randomPerkIndex4 == -1 )
		{
			rndPerkChoise = Slingshot.getRandomInt( randomPerkTotalChance - 1 ) + 1;
			rndPerkCurrentChoise = 0;

			for ( i = 0; i < mCommonPerks.size( ); i++ )
				if ( mCommonPerks.get( i ).isEnabled( ) )
				{
					rndPerkCurrentChoise += mCommonPerks.get( i ).getPerkDropChance( );
					if ( rndPerkCurrentChoise >= rndPerkChoise )
						if ( i != randomPerkIndex1 )
							if ( i != randomPerkIndex2 )
								if ( i != randomPerkIndex3 )
								{
									randomPerkIndex4 = i;
									break;
								}
				}

			// Used only when the weighted scan ran past the end without a free perk.
			if ( randomPerkIndex4 == -1 )
				for ( i = 0; i < mCommonPerks.size( ); i += 2 )
					if ( mCommonPerks.get( i ).isEnabled( ) )
						if ( i != randomPerkIndex1 )
							if ( i != randomPerkIndex2 )
								if ( i != randomPerkIndex3 )
								{
									randomPerkIndex4 = i;
									break;
								}

		}

		// Lays out the chosen perks; all four indices must be valid positions in mCommonPerks by
		// now.
		activateRandomPerks( );
	}

	/**
	 * Shows the enabled upgrade perks in one row at y = 215 and exactly the four chosen common
	 * perks, hiding all other perks.
	 */
	static public void activateRandomPerks( )
	{
		int i = 0;
		int rowIndex = 0;
		// Each disabled upgrade shifts the row right by 37, about half the 75 spacing, which keeps
		// the row centered. For example, 4 of 6 enabled gives rowIndex2 = 2 and x = 93, 168, 243
		// and 318.
		int rowIndex2 = mBeetleUpgradePerks.size() - beetleUpgradePerksEnableCount;

		for ( i = 0; i < mBeetleUpgradePerks.size( ); i++ )
		{
			SlotMachinePerkObject perk = mBeetleUpgradePerks.get( i );
			if ( perk.isEnabled( ) )
			{
				perk.setVisible( true );
				perk.setPositionXY( 19 + rowIndex2 * 37 + rowIndex * 75, 215 );
				rowIndex += 1;
			}
			else
				perk.setVisible( false );
		}

		// Every common perk is hidden first, so perks chosen on an earlier spin do not stay
		// visible.
		for ( i = 0; i < mCommonPerks.size( ); i++ )
			mCommonPerks.get( i ).setVisible( false );

		// The four chosen perks sit 105 apart at x = 40, 145, 250 and 355, keeping the y of 450
		// set in initPerksList.
		SlotMachinePerkObject commonPerk0 = mCommonPerks.get( randomPerkIndex1 );
		commonPerk0.setVisible( true );
		commonPerk0.getPerkVisualObject( ).setPositionX( 40 );

		SlotMachinePerkObject commonPerk1 = mCommonPerks.get( randomPerkIndex2 );
		commonPerk1.setVisible( true );
		commonPerk1.getPerkVisualObject( ).setPositionX( 145 );

		SlotMachinePerkObject commonPerk2 = mCommonPerks.get( randomPerkIndex3 );
		commonPerk2.setVisible( true );
		commonPerk2.getPerkVisualObject( ).setPositionX( 250 );

		SlotMachinePerkObject commonPerk3 = mCommonPerks.get( randomPerkIndex4 );
		commonPerk3.setVisible( true );
		commonPerk3.getPerkVisualObject( ).setPositionX( 355 );
	}

}
