/*
 * Builds and runs the shop window as a scene2d Group inserted into the shared stage. The window
 * has three rows of bundles bought with real money and, below them, three rows that trade diamonds
 * for coins. The bundle list is generated once by BankManager and kept statically. Money rows call
 * game.buyPurchase. Exchange rows check and change the GdxGame balances, then refresh the two
 * static counter labels. render draws nothing until the ImageCache asset manager reports loading
 * done; then it calls showShop once per show, draws the group and root2, and watches the back key.
 * Closing picks the next screen, disposes the group and unloads the "shop" images.
 */
package com.velteno.beetlebreaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.entities.ShopBundle;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.TextGameObject;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.managers.BankManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopScreen implements Screen {
	/**
	 * Generated lazily by the constructor or getBundle. resetStaticFields leaves it alone, so one
	 * generated list is reused by every later ShopScreen.
	 */
	private static List<ShopBundle> bundle = null;
   
	/**
	 * Static, but each constructor replaces it with a fresh group, so it points at the most
	 * recently built shop.
	 */
	public static Group rootGroup = null;
	
	public static int mBtnClickedId = 0;
	
	public static boolean autoOpenBankCoins = false;
	public static boolean autoOpenBankDiamonds = false;

	/**
	 * Static so the static update methods can refresh them from outside. They stay null until
	 * initBank runs, and the update methods do nothing while they are null.
	 */
	private static TextGameObject diamondsCount = null;
	private static TextGameObject coinsCount = null;

	private final SpriteBatch spriteBatch;
	private final GdxGame game;
	/**
	 * Stays true until the first loaded frame in which BACK is not held. A BACK press still held
	 * from the previous screen therefore cannot close the shop at once.
	 */
	private boolean firsEnterFrame = true;
	
	private GameObject bankCloseBtn;	
	private GameObject diamondReward;
	private GameObject coinReward;
	
	private static GameObject background;
	
	/**
	 * Reset to false in show(), so showShop runs once after assets finish loading on each showing.
	 */
	private boolean isButtonsInited;
	
	/**
	 * reset static fields
	 */
	public static void resetStaticFields() {
	    // Clears every static field except bundle, which keeps its generated contents.
	    rootGroup = null;
	    mBtnClickedId = 0;
	    ShopScreen.autoOpenBankCoins = false;
        ShopScreen.autoOpenBankDiamonds = false;
        ShopScreen.diamondsCount = null;
        ShopScreen.coinsCount = null;
        ShopScreen.background = null;
	}
	
	/**
	 * Builds the whole window up front. The group is left untouchable until show() enables it.
	 */
	public ShopScreen(GdxGame game) {
	    if (bundle == null) {
	        bundle = BankManager.getInstance().generate();
	    }
		this.spriteBatch = GdxGame.beetleStage.getSpriteBatch();
		this.game = game;
		this.rootGroup = new Group();
		this.rootGroup.setName("shopGroup");

		initBank();

		// Blocks input to the shop buttons between construction and show().
		this.rootGroup.setTouchable(Touchable.disabled);
		// Places the group just before root2 among the stage root's children. render also draws
		// root2 explicitly after the group.
		GdxGame.beetleStage.getRoot().addActorBefore(GdxGame.beetleStage.getRoot2(), rootGroup);
	}
	
	/**
	 * Generates the list on first use if no screen has done so yet. position must lie inside the
	 * generated list, or List.get throws IndexOutOfBoundsException.
	 */
	public static ShopBundle getBundle(int position){
	    if (bundle == null) {
            bundle = BankManager.getInstance().generate();
        }
		return bundle.get(position);
	}
	
	/**
	 * The same factory output is attached to the money icon, arrow and wide price paper of row i,
	 * so tapping any of them buys bundle i.
	 */
	private BBClickListener getMoneyListener(final int i) {
        return new BBClickListener() {
	   		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        		// Clearing running actions and resetting scale to 1 makes a rapid second tap
        		// restart the pulse instead of stacking two scale sequences.
        		event.getTarget().clearActions();
        		// A centred origin makes the pulse grow around the middle of the actor rather than
        		// its corner.
        		event.getTarget().setOrigin(
        				event.getTarget().getWidth()/2, event.getTarget().getHeight()/2);
        		event.getTarget().setScale(1.0f);
				// Pulses to 1.25x over 0.05 s and back to 1x over 0.05 s, 0.1 s in total.
				event.getTarget().addAction(Actions.sequence(
						Actions.scaleTo(1.25f, 1.25f, 0.05f),
						Actions.scaleTo(1.0f, 1.0f, 0.05f)));
				
    			game.buyPurchase(bundle.get(i));
        		return true;
            }
        };
    }
	
	/**
	 * Exchange listener for exchange row i, using index i into Constants.shopDiamondsCount and
	 * Constants.shopCoins. Example: with a cost of 10 diamonds and 12 owned, the player gains
	 * shopCoins[i] coins and keeps 2 diamonds. With 9 owned, only the "Not enough currency"
	 * message appears.
	 */
	private BBClickListener getDiamondListener(final int i) {
        return new BBClickListener() {
	   		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        		event.getTarget().clearActions();
        		event.getTarget().setOrigin(
        				event.getTarget().getWidth()/2, event.getTarget().getHeight()/2);
        		event.getTarget().setScale(1.0f);
				event.getTarget().addAction(Actions.sequence(
						Actions.scaleTo(1.25f, 1.25f, 0.05f),
						Actions.scaleTo(1.0f, 1.0f, 0.05f)));
				
        		// The check uses >=, so owning exactly the cost is enough.
        		if (GdxGame.getOwnedDiamonds() >= Constants.shopDiamondsCount[i]) {
        			GdxGame.addCoins(Constants.shopCoins[i]);
        			// Subtracts the cost by adding its negative. This runs only after the balance
        			// check, so the balance cannot go below zero here.
        			GdxGame.addDiamonds(-Constants.shopDiamondsCount[i]);
        			// The counters are redrawn from the balances read back out of GdxGame, not
        			// from local arithmetic.
        			updateDiamondsNumb(GdxGame.getOwnedDiamonds());
        			updateCoinsNumb(GdxGame.getOwnedCoins());
        			game.showMessage("Successful!");
        			// The analytics event records how many diamonds were spent and the current
        			// level number.
        			Map<String, String> params = new HashMap<String, String>();
        			params.put("quantity", String.valueOf(Constants.shopDiamondsCount[i]));
        			params.put("level_number", String.valueOf(GameScreen.levelNumb));
        			GameScreen.game.flurryAgentLogEvent("diamonds_exchanged", params);
        		}
        		else {
        			game.showMessage("Not enough currency");
        		}
        		return true;
            }
        };
    }
	
	/**
	 * Lays out the window in virtual units. The balance counters sit top-left, three money rows
	 * follow, then three exchange rows. Each row sits 105 units below the last: the money icon y
	 * runs 520, 415, 310, and the exchange box y continues 260, 155, 50. All row actors are
	 * children of background, so they move and scale with it.
	 */
	private void initBank() {
        BBClickListener closeBankClickListener = new BBClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeBankWindow();
                return true;
            }
        };
        background = new GameObject("background", false, true);
        background.skinName = "background";
        background.setPositionXY(0, 0);
        background.folderName = "shop";
        background.loadSkinOnDraw = true;
        // Actors added to background below are positioned relative to it.
        background.setOrigin(240, 400);
        background.setTouchable(Touchable.enabled);
        this.rootGroup.addActor(background);
        
        bankCloseBtn = new GameObject("bank_close_btn", false, true);
        bankCloseBtn.skinName = "no-btn";
        bankCloseBtn.setPositionXY(405, 710);
        bankCloseBtn.folderName = "inventory";
        bankCloseBtn.loadSkinOnDraw = true;
        bankCloseBtn.setTouchable(Touchable.enabled);
        bankCloseBtn.setOrigin(25, 27);
        bankCloseBtn.addListener(closeBankClickListener);
        // The close button is a child of background, so it is hit-tested and drawn as part of the
        // background.
        background.addActor(bankCloseBtn);
        
        diamondReward = new GameObject("diamond-reward", "diamond-reward", true);
        diamondReward.setPositionXY(12, 750);
        diamondReward.folderName = "shop";
        diamondReward.loadSkinOnDraw = true;
        background.addActor(diamondReward);
        
        coinReward = new GameObject("coin-reward", "coin-reward", true);
        coinReward.setPositionXY(15, 710);
        coinReward.folderName = "shop";
        coinReward.loadSkinOnDraw = true;
        background.addActor(coinReward);
        
        diamondsCount = new TextGameObject("diamondsCOunt", false, "popup", 20);
        // Counter position and width here must match updateDiamondsNumb, which redraws the same
        // text at 70, 780, width 70.
        diamondsCount.setTextCenteredOnPosition(String.valueOf(GdxGame.getOwnedDiamonds()), 70, 780, 70, false);
        diamondsCount.setColor(0.15f, 0.15f, 0.15f, 1f);
        background.addActor(diamondsCount);
        
        coinsCount = new TextGameObject("coinsCount", false, "popup", 20);
        coinsCount.setTextCenteredOnPosition(String.valueOf(GdxGame.getOwnedCoins()), 70, 740, 70, false);
        coinsCount.setColor(0.15f, 0.15f, 0.15f, 1f);
        background.addActor(coinsCount);
        
        // These local arrays only hold actors while they are built. Each actor stays alive through
        // the scene graph after the method returns.
        GameObject moneyObjectArray[] = new GameObject[3];
        GameObject boxObjectArray[] = new GameObject[3];
        GameObject paperObjectArray[] = new GameObject[3];
        GameObject paperWideObjectArrayD[] = new GameObject[3];
        GameObject paperWideObjectArrayC[] = new GameObject[3];
        GameObject arrowDObjectArray[] = new GameObject[3];
        GameObject arrowCObjectArray[] = new GameObject[3];
        AnimatedTextGameObject moneyPriceText[] = new AnimatedTextGameObject[3];
        AnimatedTextGameObject diamondPriceText[] = new AnimatedTextGameObject[3];
        // From here on, diamondReward and coinReward name these local arrays, not the fields
        // assigned above.
        GameObject diamondReward[] = new GameObject[3];
        GameObject diamondToExchange[] = new GameObject[3];
        GameObject coinReward[] = new GameObject[3];
        GameObject bonusTxt[] = new GameObject[3];
        TextGameObject bonusText[] = new TextGameObject[3];
        TextGameObject diamondBonusText[] = new TextGameObject[3];
        TextGameObject coinBonusText[] = new TextGameObject[3];
        
        int i, k;
        
        for (i = 0; i < 3; ++i) {
	        // coins
        	moneyObjectArray[i] = new GameObject("money" + i, "money", true);
	        // Example for i = 2: y = 520 - 210 = 310.
	        moneyObjectArray[i].setPositionXY(30, 520 - i * 105);
	        moneyObjectArray[i].folderName = "shop";
	        moneyObjectArray[i].loadSkinOnDraw = true;
	        moneyObjectArray[i].setTouchable(Touchable.enabled);
	        moneyObjectArray[i].addListener(getMoneyListener(i));
	        background.addActor(moneyObjectArray[i]);
	        
	        paperObjectArray[i] = new GameObject("price" + i, "price", true);
	        paperObjectArray[i].setPositionXY(120, 580 - i * 105);
	        paperObjectArray[i].folderName = "shop";
	        paperObjectArray[i].loadSkinOnDraw = true;
	        paperObjectArray[i].setTouchable(Touchable.enabled);
	        paperObjectArray[i].setScale(0.7f);
	        background.addActor(paperObjectArray[i]);
	        
	        moneyPriceText[i] = new AnimatedTextGameObject("priceT" + i, false, 0);
	        
	        // Asks the game for a store-localized price by SKU. When that returns null, the
	        // bundle's own price plus "$" is shown instead.
	        String priceLocalized = game.getItemPriceLocalized(String.valueOf(bundle.get(i).getSKU()));
	        if (priceLocalized == null) {
	            priceLocalized = String.valueOf(bundle.get(i).getPrice()) + "$";
	        }
	        
	        moneyPriceText[i].setTextCenteredOnPosition(priceLocalized,
	                165, 595 - i * 105, 180, false);
	        moneyPriceText[i].setColor(0.31f, 0.2f, 0.1f, 1);
	        moneyPriceText[i].setScale(0.45f);
	        // Only the price text of rows with a priceLocalized string gets this filter flag; the
	        // exchange rows set it on their diamond cost text below.
	        moneyPriceText[i].setOnCreateFilter(true);
	        background.addActor(moneyPriceText[i]);
	        
	        arrowDObjectArray[i] = new GameObject("arrow" + i, "arrow", true);
	        arrowDObjectArray[i].setPositionXY(210, 580 - i * 105);
	        arrowDObjectArray[i].folderName = "shop";
	        arrowDObjectArray[i].loadSkinOnDraw = true;
	        arrowDObjectArray[i].setTouchable(Touchable.enabled);
	        arrowDObjectArray[i].addListener(getMoneyListener(i));
	        background.addActor(arrowDObjectArray[i]);
	        
	        paperWideObjectArrayD[i] = new GameObject("price-wide" + i, "price-wide", true);
	        paperWideObjectArrayD[i].setPositionXY(251, 570 - i * 105);
	        paperWideObjectArrayD[i].folderName = "shop";
	        paperWideObjectArrayD[i].loadSkinOnDraw = true;
	        paperWideObjectArrayD[i].setTouchable(Touchable.enabled);
	        paperWideObjectArrayD[i].addListener(getMoneyListener(i));
	        background.addActor(paperWideObjectArrayD[i]);
	        
	        diamondReward[i] = new GameObject("diamond" + i, "diamond", true);
	        diamondReward[i].setPositionXY(310, 595 - i * 105);
	        diamondReward[i].folderName = "shop";
	        diamondReward[i].loadSkinOnDraw = true;
	        background.addActor(diamondReward[i]);
	        
	        bonusTxt[i] = new GameObject("bonus-txt" + i, "bonus-txt", true);
	        bonusTxt[i].setPositionXY(310, 570 - i * 105);
	        bonusTxt[i].folderName = "shop";
	        bonusTxt[i].loadSkinOnDraw = true;
	        // A zero bonus hides the bonus badge. The percent text below is set only when the
	        // bonus is positive, so a zero-bonus row shows neither.
	        if (Constants.shopDiamondBonuses[i] == 0) {
	        	bonusTxt[i].setVisible(false);
	        }
	        background.addActor(bonusTxt[i]);
	        
	        bonusText[i] = new TextGameObject("bonus" + i, false, "popup", 20);
	        if (Constants.shopDiamondBonuses[i] > 0) {
	        	bonusText[i].setTextCenteredOnPosition("+" + Constants.shopDiamondBonuses[i] + "%",
		                265, 595 - i * 105, 100, false);
	        }
	        bonusText[i].setColor(0.15f, 0.15f, 0.15f, 1f);
	        background.addActor(bonusText[i]);
	        
	        diamondBonusText[i] = new TextGameObject("diamondbonus" + i, false, "tutorial_white_bold", 30);
	        // Shows the diamonds the bundle grants, read from the generated bundle rather than
	        // from Constants.
	        diamondBonusText[i].setTextCenteredOnPosition(String.valueOf(bundle.get(i).getDiamondsCount()),
	                275, 625 - i * 105, 100, false);
	        diamondBonusText[i].setColor(0.15f, 0.15f, 0.15f, 1f);
	        background.addActor(diamondBonusText[i]);
	        
	        
        }
        
        for (i = 0; i < 3; ++i) {
        	// k continues the row numbering (3 to 5) for actor names and y positions, while i
        	// stays 0 to 2 to index the Constants arrays and listeners.
        	k = i + 3;
        	// diamonds
        	boxObjectArray[i] = new GameObject("box" + k, "box" + (i + 1), true);
        	boxObjectArray[i].setPositionXY(75, 575 - k * 105);
        	boxObjectArray[i].folderName = "shop";
        	boxObjectArray[i].loadSkinOnDraw = true;
        	boxObjectArray[i].setTouchable(Touchable.enabled);
        	boxObjectArray[i].addListener(getDiamondListener(i));
        	background.addActor(boxObjectArray[i]);
        	
        	// The array slots from the first loop are overwritten, but the earlier actors were
        	// already added to background and remain on screen.
        	paperObjectArray[i] = new GameObject("price" + k, "price", true);
        	paperObjectArray[i].setPositionXY(105, 575 - k * 105);
	        paperObjectArray[i].folderName = "shop";
	        paperObjectArray[i].loadSkinOnDraw = true;
	        paperObjectArray[i].setTouchable(Touchable.enabled);
	        paperObjectArray[i].addListener(getDiamondListener(i));
	        background.addActor(paperObjectArray[i]);
	        
        	diamondToExchange[i] = new GameObject("diamond" + k, "diamond", true);
        	diamondToExchange[i].setPositionXY(160, 575 - k * 105);
        	diamondToExchange[i].folderName = "shop";
        	diamondToExchange[i].loadSkinOnDraw = true;
	        background.addActor(diamondToExchange[i]);
	        
	        diamondPriceText[i] = new AnimatedTextGameObject("priceT" + k, false, "tutorial_white_bold", 30);
	        // Shows the diamond cost that the listener checks against the balance.
	        diamondPriceText[i].setTextCenteredOnPosition(String.valueOf(Constants.shopDiamondsCount[i]),
	                145, 595 - k * 105, 150, false);
	        diamondPriceText[i].setColor(0.15f, 0.15f, 0.15f, 1f);
	        diamondPriceText[i].setOnCreateFilter(true);
	        background.addActor(diamondPriceText[i]);
	        
	        arrowCObjectArray[i] = new GameObject("arrow" + k, "arrow", true);
	        arrowCObjectArray[i].setPositionXY(210, 580 - k * 105);
	        arrowCObjectArray[i].folderName = "shop";
	        arrowCObjectArray[i].loadSkinOnDraw = true;
	        arrowCObjectArray[i].setTouchable(Touchable.enabled);
	        arrowCObjectArray[i].addListener(getDiamondListener(i));
	        background.addActor(arrowCObjectArray[i]);
	        
	        paperWideObjectArrayC[i] = new GameObject("price-wide" + k, "price-wide", true);
	        paperWideObjectArrayC[i].setPositionXY(251, 580 - k * 105);
	        paperWideObjectArrayC[i].folderName = "shop";
	        paperWideObjectArrayC[i].loadSkinOnDraw = true;
	        paperWideObjectArrayC[i].setTouchable(Touchable.enabled);
	        paperWideObjectArrayC[i].addListener(getDiamondListener(i));
	        background.addActor(paperWideObjectArrayC[i]);
	        
	        coinReward[i] = new GameObject("coin" + k, "coin", true);
	        coinReward[i].setPositionXY(335, 605 - k * 105);
	        coinReward[i].folderName = "shop";
	        coinReward[i].loadSkinOnDraw = true;
	        background.addActor(coinReward[i]);
	        
	        bonusTxt[i] = new GameObject("bonus-txt" + k, "bonus-txt", true);
	        bonusTxt[i].setPositionXY(310, 580 - k * 105);
	        bonusTxt[i].folderName = "shop";
	        bonusTxt[i].loadSkinOnDraw = true;
	        if (Constants.shopCoinBonuses[i] == 0) {
	        	bonusTxt[i].setVisible(false);
	        }
	        background.addActor(bonusTxt[i]);
	        
	        bonusText[i] = new TextGameObject("bonus" + i, false, "popup", 20);
	        if (Constants.shopCoinBonuses[i] > 0) {
	        	bonusText[i].setTextCenteredOnPosition("+" + Constants.shopCoinBonuses[i] + "%",
		                265, 600 - k * 105, 100, false);
	        }
	        bonusText[i].setColor(0.15f, 0.15f, 0.15f, 1f);
	        background.addActor(bonusText[i]);
	        
	        coinBonusText[i] = new TextGameObject("coinbonus" + i, false, "tutorial_white_bold", 30);
	        // Shows the coin amount the exchange grants, the same value the listener adds.
	        coinBonusText[i].setTextCenteredOnPosition(String.valueOf(Constants.shopCoins[i]),
	                260, 640 - k * 105, 100, false);
	        coinBonusText[i].setColor(0.15f, 0.15f, 0.15f, 1f);
	        background.addActor(coinBonusText[i]);
        }
    }
    
    /**
     * Returns to the game when the shop was opened from it, and to the menu otherwise. Either way
     * the loading screen records "shop" as the previous screen. dispose runs before changeScreen,
     * so the group is off the stage before the loading screen takes over.
     */
    public void closeBankWindow() {
        AudioPlayer.playSound("tap2");
        if (game.loadingScreen.getPrevScreenName().equals("game")) {
            game.loadingScreen.setNextScreen("game");
            game.loadingScreen.setPrevScreenName("shop");
        }
        else {
            game.loadingScreen.setNextScreen("menu");
            game.loadingScreen.setPrevScreenName("shop");
        }
        dispose();
        game.changeScreen("loading");
    }
    
    /**
     * Delegates to game.showShop. render calls it once the shop assets have loaded.
     */
    private void InitButtons() {
        this.game.showShop();
    }
    
	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Offsets the viewport by START_X horizontally so the fixed virtual screen sits at the
		// same place as on the other screens.
		Gdx.gl.glViewport(GdxGame.START_X, 0, GdxGame.SCREEN_WIDTH, GdxGame.SCREEN_HEIGHT);
		if (ImageCache.getManager().update()) { // Load some, will return true if done loading
		    if (!isButtonsInited) {
		        InitButtons();
		        isButtonsInited = true;
		    }
		    
		    GdxGame.camera.update();
			spriteBatch.setProjectionMatrix(GdxGame.camera.combined);
			spriteBatch.begin();
			this.rootGroup.draw(spriteBatch, 1.0f);
			// root2 is drawn after the shop group, so its contents appear on top of the shop.
			GdxGame.beetleStage.getRoot2().draw(spriteBatch, 1.0f);
			spriteBatch.end();

			// Actions such as the button pulses advance after drawing, so changes show on the next
			// frame.
			rootGroup.act(delta);
			GdxGame.beetleStage.getRoot2().act(delta);

			// BACK closes the shop only after a frame without it held has been seen.
			if ((firsEnterFrame == false) && Gdx.input.isKeyPressed(Input.Keys.BACK)) {
				closeBankWindow();
			}

			if ((firsEnterFrame == true) && (Gdx.input.isKeyPressed(Input.Keys.BACK) == false)) {
				firsEnterFrame = false;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	    GdxGame.beetleStage.unfocusAll();
		this.rootGroup.setTouchable(Touchable.enabled);
		// Forces showShop to run again once assets report loaded.
		this.isButtonsInited = false;
		
		AudioPlayer.playMusic("shop_theme");
	}

	@Override
	public void hide() {
		// Stops the shop from receiving touches while another screen is current.
		this.rootGroup.setTouchable(Touchable.disabled);
	}

	@Override
	public void pause() {
		// Persists game state when the app is paused.
		GdxGame.files.saveGame();
	}

	@Override
	public void resume() {
		// Reloads game state and reattaches the asset manager to Texture after the app returns.
		GdxGame.files.initGame();
		Texture.setAssetManager(ImageCache.getManager());
		GdxGame.beetleStage.unfocusAll();
	}

	@Override
	public void dispose() {
		// Removes every child and then the group itself from the stage root. The static counter
		// fields are not cleared here.
		this.rootGroup.clear();
		GdxGame.beetleStage.getRoot().removeActor(this.rootGroup); 
		GdxGame.beetleStage.unfocusAll();
		// Frees the "shop" images loaded for this window.
		ImageCache.unload("shop");
	}
	
	/**
	 * No-op before initBank has run. Otherwise the text is re-centred at the same spot as initBank
	 * used, so counts with more digits stay centred.
	 */
	public static void updateDiamondsNumb(int goodsCount) {
	    if (diamondsCount != null) {
	        diamondsCount.setTextCenteredOnPosition(String.valueOf(goodsCount),
	                70, 780, 70, false);
	    }
    }

	/**
	 * Same rules as updateDiamondsNumb, at the coin counter's position 70, 740.
	 */
	public static void updateCoinsNumb(int goodsCount) {
        if (coinsCount != null) {
            coinsCount.setTextCenteredOnPosition(String.valueOf(goodsCount),
                    70, 740, 70, false);
        }
    }
}
