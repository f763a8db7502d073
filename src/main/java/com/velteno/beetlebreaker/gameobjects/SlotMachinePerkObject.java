/*
 * Holds one perk offered by the perks machine: its drop chance, price, perk kind and display text,
 * plus a visual with a coin image and price label. Tapping the visual opens the shop yes/no box.
 * Yes tries a coin purchase that activates the perk, subtracts the price and greys the visual, or
 * sends the player to the shop when coins are short. One of the two generate methods must run
 * before setPositionXY, setVisible, activatePerk or deactivatePerk, because they create the visual
 * and price label those methods use.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.bbengine.NextTutorialContainer;
import com.velteno.beetlebreaker.bbengine.PerksMachine;
import com.velteno.beetlebreaker.bbengine.TutorialObjectClickBlocker;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.velteno.beetlebreaker.screens.ShopScreen;

import java.util.ArrayList;

/**
 * A perk offered in the slot machine, with its visual and purchase handling
 */
public class SlotMachinePerkObject {
	/**
	 * Stored and exposed through its accessors only; nothing in this class reads it to pick a
	 * perk.
	 */
	private float perkDropChance;
	private String name;
	private String text;
	private int perkPrice;
	/**
	 * Only read and written through isEnabled and setEnabled; activatePerk and deactivatePerk
	 * change the visual, not this flag.
	 */
	private boolean isEnabled = true;

    public PerksManager.BeetleUpgradePerk getB1() {
		return beetleUpgradePerk;
	}

	public void setB1(PerksManager.BeetleUpgradePerk beetleUpgradePerk) {
		this.beetleUpgradePerk = beetleUpgradePerk;
	}

	/**
	 * Used only when commonPerk is NONE; see tryPurchase.
	 */
	private PerksManager.BeetleUpgradePerk beetleUpgradePerk = PerksManager.BeetleUpgradePerk.NONE;

	public PerksManager.CommonPerk getB2() {
		return commonPerk;
	}

	public void setB2(PerksManager.CommonPerk commonPerk) {
		this.commonPerk = commonPerk;
	}

	/**
	 * Takes precedence on purchase: if it is anything but NONE, it is activated and the beetle
	 * upgrade is ignored.
	 */
	private PerksManager.CommonPerk commonPerk = PerksManager.CommonPerk.NONE;

	private GameObject perkVisualObject;
	public GameObject getPerkVisualObject() {
		return perkVisualObject;
	}

	public void setPerkVisualObject(GameObject perkVisualObject) {
		this.perkVisualObject = perkVisualObject;
	}
	
	private AnimatedTextGameObject slot_price;
	private GameObject slot_price_img;

	public SlotMachinePerkObject(float dropChance, int perkPrice, PerksManager.BeetleUpgradePerk beetleUpgradePerk, PerksManager.CommonPerk commonPerk, String name, String text){
		this.perkDropChance = dropChance;
		this.perkPrice = perkPrice;
		this.beetleUpgradePerk = beetleUpgradePerk;
		this.commonPerk = commonPerk;
		this.name = name;
		this.text = text;
	}
	
	public float getPerkDropChance() {
		return perkDropChance;
	}

	public void setPerkDropChance(float perkHandicap) {
		this.perkDropChance = perkHandicap;
	}

	public int getPerkPrice() {
		return perkPrice;
	}

	public void setPerkPrice(int perkPrice) {
		this.perkPrice = perkPrice;
	}
	
	/**
	 * All three listeners stay null until initClickListeners runs, which each generate method does
	 * first.
	 */
	private BBClickListener perkClickListener;		
	public BBClickListener getYesClickListener() {
		return yesClickListener;
	}

	private BBClickListener yesClickListener;		
	public BBClickListener getNoClickListener() {
		return noClickListener;
	}

	private BBClickListener noClickListener;
	
	/**
	 * Greys the visual to half brightness and half alpha and makes it untouchable, so it cannot be
	 * tapped again until activatePerk restores full white and touch.
	 */
	public void deactivatePerk()
	{			
		perkVisualObject.setColor(.5f, .5f, .5f, .5f);
		perkVisualObject.setTouchable(Touchable.disabled);
	}
	
	public void activatePerk()
	{			
		perkVisualObject.setColor(1f, 1f, 1f, 1f);
		perkVisualObject.setTouchable(Touchable.enabled);
	}
	
		
	/**
	 * Runs after coins are taken. The perk is deactivated and the shown currency refreshed before
	 * the one-time tutorial may start.
	 */
	private void activationSuccessful()
    {	
		deactivatePerk();
		PerksMachine.updateCurrency();

        // show the perk tutorial once
        if (!GdxGame.tutorialObjectClickBlocker.isTutorialUsed("perk_5")) {
            ArrayList<String> perkFlags = new ArrayList<String>();
            perkFlags.add("perk_5");

            // The perk_6 step is built first and handed to initTutorial as the follow-up of the
            // perk_5 message, so the two messages show in sequence. This step points at playBtn
            // with a bottom arrow and gets the list holding "perk_5".
            NextTutorialContainer tutor_perk6 = new NextTutorialContainer("Now it is time to start a level, press the Play button and see your active perks on the right",
                    "perk_6",
                    240,
                    355,
                    400,
                    TutorialObjectClickBlocker.ArrowPosEnum.BOTTOM,
                    .5f,
                    "playBtn",
                    null,
                    perkFlags,
                    true, true);

            GdxGame.tutorialObjectClickBlocker.initTutorial("Please note that each perk/upgrade cost some coins to activate it",
                    "perk_5",
                    240,
                    100,
                    400,
                    TutorialObjectClickBlocker.ArrowPosEnum.NONE,
                    .5f,
                    "",
                    tutor_perk6,
                    null,
                    false, true);
        }
	}
	
	/**
	 * Both branches hide the yes/no box, queue the shop behind the loading screen with game as the
	 * previous screen, and disable touch on the game root so no further taps land during the
	 * switch. The only difference is which shop bank is flagged to auto-open: coins or diamonds.
	 */
	private void activationFailed(boolean failedForDiamonds)
	{	
		if(!failedForDiamonds){
			// besides showing the message (ok, yes no box) we could go to shop and autopen buy coins
			PerksMachine.gameScreen.hideYesNoBox();
            GameScreen.game.loadingScreen.setNextScreen("shop");
            GameScreen.game.loadingScreen.setPrevScreenName("game");
            GameScreen.rootGroup.setTouchable(Touchable.disabled);
            GameScreen.game.changeScreen("loading");
            ShopScreen.autoOpenBankCoins = true;

		}else{
			// besides showing the message (ok, yes no box) we could go to shop and autopen buy diamonds
			PerksMachine.gameScreen.hideYesNoBox();
            GameScreen.game.loadingScreen.setNextScreen("shop");              
            GameScreen.game.loadingScreen.setPrevScreenName("game");
            GameScreen.rootGroup.setTouchable(Touchable.disabled);
            GameScreen.game.changeScreen("loading");
            
            ShopScreen.autoOpenBankDiamonds = true;
		}
	}

	/**
	 * Only the coin branch exists; the yes listener always passes false. For example, price 50
	 * with 120 owned coins activates the perk and leaves 70 coins. With 40 owned coins,
	 * activationFailed(false) sends the player to the shop's coin bank.
	 */
	private void tryPurchase(boolean buyForDiamonds)
	{	
		if(!buyForDiamonds){//BB_COIN
			// If user has enough coins, we allow purchase to happen. Else we show message and cancel purchase
			if(GdxGame.getOwnedCoins() >= this.perkPrice)
			{
		        // A perk is activated before the coins are subtracted. The check above uses >=, so
		        // an exact balance of 50 for price 50 succeeds and leaves 0.
		        if(commonPerk != PerksManager.CommonPerk.NONE)
		        	PerksManager.activateCommonPerk(commonPerk);		        
		        else
		        	PerksManager.activateBeetleUpgradePerk(beetleUpgradePerk);
		        
				// Remember to remove coins after successful purchase!		        
				GdxGame.addCoins(-perkPrice);
		        
				activationSuccessful();
			}
			else{
				activationFailed(buyForDiamonds);
			}
		}
	}
	
	/**
	 * Creates fresh listener instances on each call. The perk listener reads the yes and no fields
	 * when touched, so it always hands over the current pair.
	 */
	public void initClickListeners()
	{
        perkClickListener = new BBClickListener()
        {        	           
            public boolean touchDown(final InputEvent event,final float x, final float y, int pointer, int button)
            {   
            	AudioPlayer.playSound("tap3");
            	
            	// TODO: translation
            	String coins_price = "c" + perkPrice;//BB_COIN
            	String diamonds_price = "d" + perkPrice;//BB_DIAMOND
            	// the diamond option is always passed as "dvip"
            	diamonds_price = "dvip";
            	// The box receives the perk's name and text plus the yes and no listeners, which
            	// decide what happens next.
            	PerksMachine.gameScreen.showShopYesNoBox(name, text, coins_price, diamonds_price, yesClickListener, noClickListener);    
            	
                return true;
            }            		    		    	
        };
        
		////////////////////////////////////////////		
        yesClickListener = new BBClickListener()
        {        	           
            public boolean touchDown(final InputEvent event,final float x, final float y, int pointer, int button)
            {   
            	AudioPlayer.playSound("tap3");

            	// The box is hidden before the purchase attempt, so a failed attempt starts from a
            	// closed box.
            	PerksMachine.gameScreen.hideShopYesNoBox();

              	tryPurchase(false);//coins  
            	
                return true;
            }            		    		    	
        };
				
		////////////////////////////////////////////				
        noClickListener = new BBClickListener()
        {        	           
            public boolean touchDown(final InputEvent event,final float x, final float y, int pointer, int button)
            {
            	AudioPlayer.playSound("tap3");
            	
            	PerksMachine.gameScreen.hideShopYesNoBox();            	

                return true;
            }            		    		    	
        };
        
	}
	
	public boolean isEnabled() 
	{
		return isEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
	}
	
	public String getText() 
	{
		return text;
	}

	public void setText(String text) 
	{
		this.text = text;
	}
	
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	
	/**
	 * Builds the visual as a hidden, touchable actor under objAsRoot, with its origin at its
	 * centre. The coin image and price label are both children of the visual, so they move and
	 * hide with it.
	 */
	public void generateCommonGameObject(GameObject objAsRoot, String name)
    {
    	initClickListeners();
    	
        // create this object for purchase visual
    	perkVisualObject = new GameObject(name, name, false);
    	perkVisualObject.setSkin();
    	perkVisualObject.setOrigin(perkVisualObject.getWidth()/2, perkVisualObject.getHeight()/2);
    	perkVisualObject.setTouchable(Touchable.enabled);
    	perkVisualObject.addListener(perkClickListener);
    	perkVisualObject.setVisible(false); 
        objAsRoot.addActor(perkVisualObject);

        // add price image 
        slot_price_img = new GameObject("slot_price_img" + name, "price-coin", false);
        slot_price_img.setSkin();        
        slot_price_img.setPositionXY(5, -35);
        slot_price_img.setOrigin(perkVisualObject.getWidth()/2, perkVisualObject.getHeight()/2);
        perkVisualObject.addActor(slot_price_img);
                
      //add item price value
        slot_price = new AnimatedTextGameObject("slot_price" + name, false, "tutorial", 30);      
        // The price text is taken once here. A later setPerkPrice changes what is charged but not
        // this label.
        slot_price.setTextCenteredOnPosition(""+getPerkPrice(), 40,-14, false, true);
        perkVisualObject.addActor(slot_price);
    }
	
	/**
	 * Moves the visual and puts the label at (45, -11) from the given point. For example, (100,
	 * 200) places the label at (145, 189). In the upgrade variant the label sits under the root,
	 * so this call is what keeps it beside the visual.
	 */
	public void setPositionXY(float x, float y){
		perkVisualObject.setPositionXY(x, y);
        slot_price.setPositionXY(45+x, y-11);
	}
	
	/**
	 * The label is toggled separately because in the upgrade variant it is not a child of the
	 * visual.
	 */
	public void setVisible(boolean visible) {
		perkVisualObject.setVisible(visible);
		slot_price.setVisible(visible);		
	}	
	
	/**
	 * Same steps as generateCommonGameObject, but the coin image is scaled to 0.7 and the label
	 * uses a smaller font. The label is also added to objAsRoot instead of the visual, so only
	 * setPositionXY and setVisible keep it in step with the visual.
	 */
	public void generateUpgradeGameObject(GameObject objAsRoot, String name)
    {
    	initClickListeners();
    	
        // create this object for purchase visual
    	perkVisualObject = new GameObject(name, name, false);
    	perkVisualObject.setSkin();
    	perkVisualObject.setOrigin(perkVisualObject.getWidth()/2, perkVisualObject.getHeight()/2);
    	perkVisualObject.setVisible(false);
    	perkVisualObject.setTouchable(Touchable.enabled);
    	perkVisualObject.addListener(perkClickListener);    	
        objAsRoot.addActor(perkVisualObject);
           
              
        // add price image 
        slot_price_img = new GameObject("slot_price_img" + name, "price-coin", false);
        slot_price_img.setSkin();        
        slot_price_img.setPositionXY(-6, -35);
        slot_price_img.setScale(.7f);
        slot_price_img.setOrigin(perkVisualObject.getWidth()/2, perkVisualObject.getHeight()/2);
        perkVisualObject.addActor(slot_price_img);
                        
      //add item price value
        slot_price = new AnimatedTextGameObject("slot_price" + name, false, "popup_shadow", 20);
        slot_price.setTextCenteredOnPosition(""+getPerkPrice(), 30,-10, false, true);
        // Added to the root, not the visual, so the label is not scaled, tinted or hidden along
        // with the visual.
        objAsRoot.addActor(slot_price);
    }
}
