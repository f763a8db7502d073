/*
 * Builds and runs an end-of-level prize wheel overlay made of scene2d actors. The constructor
 * builds the whole actor tree once and leaves it hidden. startBeetleWheel pauses the game, rerolls
 * the prizes and shows the overlay. Each spin, paid with a diamond or free on a 3600-second
 * recharge, draws a weighted element and turns the wheel onto it for two seconds; a timer task
 * then unlocks that element and pays 25 coins or 1 diamond. Tapping the unlocked element opens a
 * yes/no box whose yes action grants beetles and calls finishBeetleWheel, which unpauses the game
 * and hides the overlay. think must run every frame to drive the free-spin countdown, which is
 * saved to the options store so it survives restarts.
 */
package com.velteno.beetlebreaker.bbengine;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.buttons.BeetleButton;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.JarObject;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.velteno.beetlebreaker.screens.ShopScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-session state is shared by the click listeners, the timer task and the public lifecycle
 * methods. dropIndex and selectedBeetle describe the current spin, and listeners read them long
 * after spinWheel has returned.
 */
public class BeetleWheel {

    /**
     * True from startBeetleWheel until finishBeetleWheel; callers read it through isActive().
     */
    private boolean isActive = false;
    /**
     * Set to true by startBeetleWheel in win mode. Neither the lose branch of startBeetleWheel nor
     * finishBeetleWheel sets it back to false.
     */
    public boolean isBeingUsedInVictoryMode = false;
    /**
     * Seconds left before the free spin can be used again. It is 3600 right after a free spin,
     * think counts it down, and checkFreeSpinBtn restores it from storage. Any value above zero
     * keeps the countdown running.
     */
    private float spinRechargeTimerSeconds = 0;
    /**
     * Frame time gathered since the last countdown step. think subtracts it from
     * spinRechargeTimerSeconds once it reaches one second, so the label and the saved values
     * change about once a second rather than every frame.
     */
    private float spinRechargeTimerOneSecondCount = 0;

    /**
     * Wheel element won by the last spin. It carries a looping pulse action, which spinWheel and
     * finishBeetleWheel must clear, and whose scale they must undo, before the element is replaced
     * or the wheel closes.
     */
    private GameObject selectedBeetle;

    /**
     * Spins and accepted prizes in the current session. The exit analytics events report them, and
     * resetWheel sets both to zero.
     */
    private int spinsCount;
    private int slotsPressed;

    /**
     * The eight wheel elements in list order: box, twins, karate, miner, mega, fan, blaster,
     * regular. The weighted draw and dropIndex both index this order, and
     * rewardWithCoinsOrDiamonds matches it against the bonus slot numbers.
     */
    private final ArrayList<WheelElement> wheelElementsList = new ArrayList<WheelElement>();
    /**
     * Parallel to typesArray. The box draws one index i and uses skinArray[i] for the paper icon
     * and typesArray[i] as the beetle button type, so both arrays must keep the same length and
     * order. For example, index 2 gives skin miner-bug with type 2.
     */
    private final String[] skinArray = new String[]{
            "regular-bug",
            "fan-bug",
            "miner-bug",
            "boom-bug",
            "karate-bug",
            "twins-bug",
            "bomb-bug",
    };

    /**
     * Beetle button type for the skin at the same index; fan-bug pairs with 3 and bomb-bug with 6.
     */
    private final int[] typesArray = new int[]{
            1,
            3,
            2,
            4,
            5,
            7,
            6,
    };

    /**
     * Surprise-box contents rolled by initRandomPrizes: one entry of 5, two of 3, or three of 2,
     * each entry a different skin and type. The box yes listener copies these entries onto the
     * beetle buttons.
     */
    private final ArrayList<BoxContentDefinition> boxContent = new ArrayList<BoxContentDefinition>();
    /**
     * Number of the bonus slot that pays a diamond this session, compared against slot numbers 1
     * to 8. The slot under the prize is number dropIndex + 1. finishBeetleWheel sets it to 0.
     */
    private int diamondIndex = 0;
    /**
     * Index into wheelElementsList of the current prize, or -1 when no spin has landed since the
     * wheel opened. While it is -1, the shared beetle tap listener does nothing.
     */
    private int dropIndex = -1;

    /**
     * Parent the backdrop is added to, and added to again in startBeetleWheel so the overlay is
     * drawn above its siblings.
     */
    private final Group rootGroup;
    /**
     * Supplies the level flow (next, retry, menu), the yes/no popups and the beetle button
     * rebuild.
     */
    private final GameScreen gameScreen;

    /**
     * Builds every actor once, leaves beetleWheelBack hidden and wires all listeners. It must run
     * before think or startBeetleWheel, since both use these actors. It ends with
     * checkFreeSpinBtn, which needs the spin buttons and the countdown label to exist already.
     */
    public BeetleWheel(Group rootGroup, final GameScreen gameScreen){

        this.rootGroup = rootGroup;
        this.gameScreen = gameScreen;

        {
            //behind wheel
            beetleWheelBack = new GameObject("wheel-background", false, false);
            // With touch enabled, the backdrop catches taps inside its bounds that miss its
            // children, so those taps do not reach the game below while the wheel is shown.
            beetleWheelBack.setTouchable(Touchable.enabled);
            // The whole overlay is shown or hidden through this one root actor's visibility.
            beetleWheelBack.setVisible(false);
            rootGroup.addActor(beetleWheelBack);

            //stand
            {
                final GameObject beetleWheel3D = new GameObject("wheel-3d", false, true);
                beetleWheel3D.setPosition(63.0f, 266.0f);
                beetleWheelBack.addActor(beetleWheel3D);
            }

            //wheel
            beetleWheel = new GameObject("wheel", false, true);
            // The wheel turns about this origin. Every beetle and bonus slot is a child of it, so
            // they turn with it. childrenOnly lets those children receive taps while the disc
            // itself does not.
            beetleWheel.setPosition(70.0f, 280.0f);
            beetleWheel.setOrigin(179.0f, 179.0f);
            beetleWheel.setTouchable(Touchable.childrenOnly);
            beetleWheelBack.addActor(beetleWheel);

            //arrow
            beetleWheelArrow = new GameObject("wheel-arrow", false, true);
            // Resting spot of the arrow; spinWheel and startBeetleWheel snap it back here before
            // any wiggle starts.
            beetleWheelArrow.setPosition(33.0f, 450.0f);
            beetleWheelBack.addActor(beetleWheelArrow);

            //paper
            wheel_reward_paper = new GameObject("wheel-reward-paper", false, true);
            wheel_reward_paper.setPosition(50.0f, 150.0f);
            beetleWheelBack.addActor(wheel_reward_paper);
            {
                //equal sign
                final GameObject equalsSign = new GameObject("equals-sign", false, true);
                equalsSign.setPosition(130.0f, 45.0f);
                wheel_reward_paper.addActor(equalsSign);

                //previously collected wallet
                {
                    final GameObject balloon_back = new GameObject("balloon-back", false, true);
                    balloon_back.skinName = "balloon-back";
                    balloon_back.setPositionXY(380, 525);
                    // Only the actors inside take taps; the coin and diamond balloons carry the
                    // shop listeners.
                    balloon_back.setTouchable(Touchable.childrenOnly);
                    beetleWheelBack.addActor(balloon_back);
                    {
                        //coins money
                        final GameObject balloon_green = new GameObject("balloon_green", false, true);
                        balloon_green.skinName = "coins-balloon";
                        balloon_green.setPositionXY(24, 34);
                        balloon_back.addActor(balloon_green);

                        {
                            final GameObject balloon_blue = new GameObject("balloon_blue", false, true);
                            balloon_blue.skinName = "diamonds-balloon";
                            balloon_blue.setPositionXY(8, 139);
                            balloon_back.addActor(balloon_blue);

                            {
                                //second gold icon
                                final GameObject coins_icon = new GameObject("coins_icon", false, true);
                                coins_icon.skinName = "coin-for-view";
                                coins_icon.setPositionXY(22, 55);
                                coins_icon.setScale(.85f);
                                coins_icon.setOrigin(21, 21);
                                balloon_green.addActor(coins_icon);

                                //coins money balloon
                                coins_number = new AnimatedTextGameObject("coins_number", false, "popup", 20);
                                // Balloon labels are rewritten from GdxGame's totals whenever
                                // currency changes. The same centre points, 67,78 for coins and
                                // 61,193 for diamonds, are reused at every update so the text
                                // stays inside its balloon.
                                coins_number.setTextCenteredOnPosition("" + GdxGame.getOwnedCoins(), 67f, 78f, false, false);
                                coins_number.setColor(0.98f, .95f, .537f, 1);
                                balloon_back.addActor(coins_number);

                                //diamond icon view
                                final GameObject diamonds_icon = new GameObject("diamonds_icon", false, true);
                                diamonds_icon.skinName = "diamond-for-view";
                                diamonds_icon.setPositionXY(32, 205);
                                diamonds_icon.setScale(.85f);
                                diamonds_icon.setOrigin(29, 23);
                                balloon_back.addActor(diamonds_icon);

                                //diamond balloon
                                diamonds_number = new AnimatedTextGameObject("diamonds_number", false, "popup", 20);
                                diamonds_number.setColor(.66f, .82f, .85f, 1);
                                diamonds_number.setTextCenteredOnPosition("" + GdxGame.getOwnedDiamonds(), 61f, 193f, false, false);
                                balloon_back.addActor(diamonds_number);

                                //plus buttons
                                {
                                    //click handler is on balloon objects, not on plus button
                                    final BBClickListener plusCoinsClickListener = new BBClickListener() {
                                        // Leaves the game for the shop through the loading screen.
                                        // The loading screen is told where to go and where to
                                        // return. The game's root group then stops taking touches,
                                        // so nothing else fires during the switch, and the screen
                                        // changes.
                                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                            AudioPlayer.playSound("tap2");

                                            //load the ShopScreen
                                            GameScreen.game.loadingScreen.setNextScreen("shop");
                                            GameScreen.game.loadingScreen.setPrevScreenName("game");
                                            GameScreen.rootGroup.setTouchable(Touchable.disabled);

                                            GameScreen.game.changeScreen("loading");

                                            //after ShopScreen load, automatically open bank
                                            ShopScreen.autoOpenBankCoins = true;

                                            return true;
                                        }
                                    };

                                    final BBClickListener plusDiamondsClickListener = new BBClickListener() {
                                        // Same route as the coin balloon, but sets the diamond
                                        // bank flag instead.
                                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                            AudioPlayer.playSound("tap2");

                                            //load the ShopScreen
                                            GameScreen.game.loadingScreen.setNextScreen("shop");
                                            GameScreen.game.loadingScreen.setPrevScreenName("game");
                                            GameScreen.rootGroup.setTouchable(Touchable.disabled);

                                            GameScreen.game.changeScreen("loading");

                                            //after ShopScreen load, automatically open bank
                                            ShopScreen.autoOpenBankDiamonds = true;

                                            return true;
                                        }
                                    };

                                    balloon_green.setTouchable(Touchable.enabled);
                                    balloon_green.addListener(plusCoinsClickListener);

                                    balloon_blue.setTouchable(Touchable.enabled);
                                    balloon_blue.addListener(plusDiamondsClickListener);

                                    //coins
                                    final GameObject coins_plus = new GameObject("coins_plus",  false, true);
                                    coins_plus.skinName = "plus";
                                    coins_plus.setPositionXY(52, 18);
                                    coins_plus.setOrigin(coins_plus.getWidth()/2, coins_plus.getHeight()/2);
                                    coins_plus.setScale(.6f);
                                    balloon_back.addActor(coins_plus);

                                    //diamond
                                    final GameObject diamonds_plus = new GameObject("diamonds_plus",  false, true);
                                    diamonds_plus.skinName = "plus";
                                    diamonds_plus.setPositionXY(46, 132);
                                    diamonds_plus.setOrigin(diamonds_plus.getWidth()/2, diamonds_plus.getHeight()/2);
                                    diamonds_plus.setScale(.6f);
                                    balloon_back.addActor(diamonds_plus);
                                }
                            }
                        }
                    }

                }

                //new collected beetles
                {
                    // Three icon-and-count slots on the paper preview the box contents.
                    // initRandomPrizes reskins them and shows only as many as there are box
                    // entries. The count x positions 210, 285 and 360 match the (i-1)*75+210
                    // formula used there.
                    generatedBeelte1 = new GameObject("generatedBeelte1", false, true);
                    generatedBeelte1.skinName = "regular-bug";
                    generatedBeelte1.setOrigin(40, 42);
                    generatedBeelte1.setScale(.75f);
                    generatedBeelte1.setPosition(170, 30);
                    wheel_reward_paper.addActor(generatedBeelte1);

                    generatedBeelteCount1 = new AnimatedTextGameObject("generatedBeelteCount1", false, "popup_shadow", 20);
                    generatedBeelteCount1.setTextCenteredOnPosition("0", 210, 40, 480, false);
                    generatedBeelteCount1.setColor(.98f, .95f, .8f, 1);
                    wheel_reward_paper.addActor(generatedBeelteCount1);

                    generatedBeelte2 = new GameObject("generatedBeelte2", false, true);
                    generatedBeelte2.skinName = "regular-bug";
                    generatedBeelte2.setOrigin(40, 42);
                    generatedBeelte2.setScale(.75f);
                    generatedBeelte2.setPosition(245, 30);
                    wheel_reward_paper.addActor(generatedBeelte2);
                    generatedBeelteCount2 = new AnimatedTextGameObject("generatedBeelteCount2", false, "popup_shadow", 20);
                    generatedBeelteCount2.setTextCenteredOnPosition("0", 285, 40, 480, false);
                    generatedBeelteCount2.setColor(.98f, .95f, .8f, 1);
                    wheel_reward_paper.addActor(generatedBeelteCount2);

                    generatedBeelte3 = new GameObject("generatedBeelte3", false, true);
                    generatedBeelte3.skinName = "regular-bug";
                    generatedBeelte3.setOrigin(40, 42);
                    generatedBeelte3.setScale(.75f);
                    generatedBeelte3.setPosition(320, 30);
                    wheel_reward_paper.addActor(generatedBeelte3);
                    generatedBeelteCount3 = new AnimatedTextGameObject("generatedBeelteCount3", false, "popup_shadow", 20);
                    generatedBeelteCount3.setTextCenteredOnPosition("0", 360, 40, 480, false);
                    generatedBeelteCount3.setColor(.98f, .95f, .8f, 1);
                    wheel_reward_paper.addActor(generatedBeelteCount3);
                }
            }

            //paper box
            {
                final GameObject paper_sale_box = new GameObject("sale-box", false, true);
                paper_sale_box.setScale(0.7f);
                paper_sale_box.setPosition(53, 160);
                beetleWheelBack.addActor(paper_sale_box);

                //button click listeners

                final BBClickListener nextClickListener = new BBClickListener() {
                    // Closes the wheel first, so the game is unpaused and the overlay hidden, then
                    // starts the next level. The analytics event reads spinsCount and slotsPressed
                    // afterwards; finishBeetleWheel does not change them. checkIsShowAdsNeed may
                    // then show an ad.
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        AudioPlayer.playSound("tap3");
                        finishBeetleWheel();
                        gameScreen.startNextLevel();

                        //flurry event
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("level_number", String.valueOf(GameScreen.levelNumb));
                        // stars_count adds the jar stars, the completed quest count and the value
                        // from isProgressStarOwned. The same sum is sent with every analytics
                        // event in this class.
                        params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + GameScreen.jar.isProgressStarOwned()));
                        params.put("completion_percentage", String.valueOf(GameScreen.jar.getProgress()));
                        params.put("wheel_spins_count", String.valueOf(spinsCount));
                        params.put("wheel_beetles_pressed", String.valueOf(slotsPressed));
                        GameScreen.game.flurryAgentLogEvent("level_next_wheel", params);

                        checkIsShowAdsNeed();

                        return true;
                    }
                };
                // Shown only in win mode. startBeetleWheel switches it against the restart button,
                // which sits in the same bottom-left area.
                beetleWheelNextBtn = new GameObject("beetleWheelNextBtn", false, true);
                beetleWheelNextBtn.skinName = "next";
                beetleWheelNextBtn.setOrigin(80, 40);
                beetleWheelNextBtn.setScale((float) .75);
                beetleWheelNextBtn.setPosition(25, 0);
                beetleWheelNextBtn.setTouchable(Touchable.enabled);
                beetleWheelNextBtn.addListener(nextClickListener);
                beetleWheelBack.addActor(beetleWheelNextBtn);

                final BBClickListener restartClickListener = new BBClickListener() {
                    // Same order as the next listener, but retries the current level and logs a
                    // restart event.
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        AudioPlayer.playSound("tap3");
                        finishBeetleWheel();
                        gameScreen.retryLevel();

                        //flurry event
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("level_number", String.valueOf(GameScreen.levelNumb));
                        params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + GameScreen.jar.isProgressStarOwned()));
                        params.put("completion_percentage", String.valueOf(GameScreen.jar.getProgress()));
                        params.put("wheel_spins_count", String.valueOf(spinsCount));
                        params.put("wheel_beetles_pressed", String.valueOf(slotsPressed));
                        GameScreen.game.flurryAgentLogEvent("level_restart_wheel", params);

                        checkIsShowAdsNeed();

                        return true;
                    }
                };

                beetleWheelRestartBtn = new GameObject("beetleWheelRestartBtn", false, true);
                beetleWheelRestartBtn.skinName = "restart-btn";
                beetleWheelRestartBtn.setOrigin(90, 40);
                beetleWheelRestartBtn.setScale(0.775f);
                beetleWheelRestartBtn.setPosition(10, 0);
                // Stays hidden until startBeetleWheel opens the wheel in lose mode.
                beetleWheelRestartBtn.setVisible(false);
                beetleWheelRestartBtn.setTouchable(Touchable.enabled);
                beetleWheelRestartBtn.addListener(restartClickListener);
                beetleWheelBack.addActor(beetleWheelRestartBtn);

                final BBClickListener menuClickListener = new BBClickListener() {
                    // Closes the wheel and returns to the menu. Unlike next and restart, it does
                    // not check for an ad.
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        AudioPlayer.playSound("tap3");
                        finishBeetleWheel();
                        gameScreen.startMenu();

                        //flurry event
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("level_number", String.valueOf(GameScreen.levelNumb));
                        params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + GameScreen.jar.isProgressStarOwned()));
                        params.put("completion_percentage", String.valueOf(GameScreen.jar.getProgress()));
                        params.put("wheel_spins_count", String.valueOf(spinsCount));
                        params.put("wheel_beetles_pressed", String.valueOf(slotsPressed));
                        GameScreen.game.flurryAgentLogEvent("to_stage_from_wheel", params);

                        return true;
                    }
                };

                beetleWheelMenuBtn = new GameObject("beetleWheelMenuBtn", false, true);
                beetleWheelMenuBtn.skinName = "menu";
                beetleWheelMenuBtn.setOrigin(90, 50);
                beetleWheelMenuBtn.setScale((float) .75);
                beetleWheelMenuBtn.setPosition(290, 0);
                beetleWheelMenuBtn.setTouchable(Touchable.enabled);
                beetleWheelMenuBtn.addListener(menuClickListener);
                beetleWheelBack.addActor(beetleWheelMenuBtn);

                final BBClickListener SpinClickListener = new BBClickListener() {
                    // Paid spin, costing one diamond. The diamond is taken and the label refreshed
                    // before spinWheel runs, so a later tap sees the lower total. With zero
                    // diamonds the tap opens the shop instead and no spin happens.
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        AudioPlayer.playSound("tap3");

                        //check if diamonds are still in the balloon...
                        if (GdxGame.getOwnedDiamonds() > 0) {
                            GdxGame.addDiamonds(-1);
                            diamonds_number.setTextCenteredOnPosition("" + GdxGame.getOwnedDiamonds(), 61f, 193f, false, false);

                            spinWheel();
                            spinsCount++;

                            //flurry event
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("level_number", String.valueOf(GameScreen.levelNumb));
                            params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + GameScreen.jar.isProgressStarOwned()));
                            params.put("completion_percentage", String.valueOf(GameScreen.jar.getProgress()));
                            // Spin events carry only level, stars and progress, not the session
                            // spin or prize counts.
                            GameScreen.game.flurryAgentLogEvent("wheel_spin", params);
                        } else {
                            //not enough diamonds, go to shop

                            //load the ShopScreen
                            GameScreen.game.loadingScreen.setNextScreen("shop");
                            // With no diamonds, this takes the same loading-screen route as the
                            // balloon listeners and sets the coin bank flag, not the diamond bank
                            // flag.
                            GameScreen.game.loadingScreen.setPrevScreenName("game");
                            GameScreen.rootGroup.setTouchable(Touchable.disabled);

                            GameScreen.game.changeScreen("loading");

                            //after ShopScreen load, automatically open bank
                            ShopScreen.autoOpenBankCoins = true;
                        }//...end of if diamonds are 0, go to shop

                        return true;
                    }
                };
                // Paid spin button. checkFreeSpinBtn, think and the free-spin listener set its
                // position and visibility. spinWheel disables it while the wheel turns, and the
                // timer task enables it again.
                beetleWheelSpinBtn = new GameObject("beetleWheelSpinBtn", false, true);
                beetleWheelSpinBtn.skinName = "wheel-spin-btn";
                beetleWheelSpinBtn.setTouchable(Touchable.enabled);
                beetleWheelSpinBtn.addListener(SpinClickListener);
                beetleWheelBack.addActor(beetleWheelSpinBtn);

                final BBClickListener SpinFreeClickListener = new BBClickListener() {
                    // Free spin. It moves to the left spot and reveals the paid button beside it
                    // at x 285, spins, then locks itself for 3600 seconds. Both the remaining
                    // seconds and the current wall-clock time are saved, so checkFreeSpinBtn can
                    // subtract the time the app was closed.
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        AudioPlayer.playSound("tap3");
                        beetleWheelSpinFreeBtn.setPosition(5, 80);
                        beetleWheelSpinBtn.setPosition(285, 80);
                        beetleWheelSpinBtn.setVisible(true);

                        spinWheel();
                        spinsCount++;

                        //flurry event
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("level_number", String.valueOf(GameScreen.levelNumb));
                        params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + GameScreen.jar.isProgressStarOwned()));
                        params.put("completion_percentage", String.valueOf(GameScreen.jar.getProgress()));
                        GameScreen.game.flurryAgentLogEvent("wheel_spin_free", params);

                        //deactivate free spin button and initialise a timer thingy
                        beetleWheelSpinFreeBtn.setTouchable(Touchable.disabled);
                        // The label starts at the full hour; think overwrites it as the countdown
                        // runs.
                        beetleWheelSpinFreeDisabledTxt.setTextCenteredOnPosition("Time: 60:00", 88, 35, 400, false);
                        beetleWheelSpinFreeDisabledBtn.setVisible(true);
                        spinRechargeTimerSeconds = 60 * 60;
                        spinRechargeTimerOneSecondCount = 0;
                        // wheel-seconds holds the remaining seconds and wheel-save-time the epoch
                        // milliseconds at which they were written. This class always writes the
                        // two together.
                        GdxGame.files.setOptionsAndProgress("shop", "wheel-seconds", String.valueOf(spinRechargeTimerSeconds));
                        GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));

                        return true;
                    }
                };
                // Centred at x 145 while a free spin is available, and moved to x 5 while it
                // recharges.
                beetleWheelSpinFreeBtn = new GameObject("beetleWheelSpinFreeBtn", false, true);
                beetleWheelSpinFreeBtn.skinName = "wheel-spin-free-btn";
                beetleWheelSpinFreeBtn.setPosition(5, 80);
                beetleWheelSpinFreeBtn.setTouchable(Touchable.enabled);
                beetleWheelSpinFreeBtn.addListener(SpinFreeClickListener);
                beetleWheelBack.addActor(beetleWheelSpinFreeBtn);
                {
                    // Child of the free button that covers it and shows the countdown during the
                    // recharge.
                    beetleWheelSpinFreeDisabledBtn = new GameObject("beetleWheelSpinFreeDisabledBtn", false, true);
                    beetleWheelSpinFreeDisabledBtn.skinName = "wheel-spin-free-disabled-btn";
                    beetleWheelSpinFreeDisabledBtn.setPosition(7, 7);
                    beetleWheelSpinFreeDisabledBtn.setVisible(false);
                    beetleWheelSpinFreeBtn.addActor(beetleWheelSpinFreeDisabledBtn);

                    beetleWheelSpinFreeDisabledTxt = new AnimatedTextGameObject("beetleWheelSpinFreeDisabledTxt", false, "tutorial_white_bold", 30);
                    beetleWheelSpinFreeDisabledTxt.setTextCenteredOnPosition("Time: 60:00",88, 35, 400, false);
                    beetleWheelSpinFreeDisabledTxt.setColor(.26f, .15f, .15f, 1);
                    beetleWheelSpinFreeDisabledBtn.addActor(beetleWheelSpinFreeDisabledTxt);
                }
            }

            //upper motivator
            {
                //start scroller text
                upperMessageText = new AnimatedTextGameObject("upperMessageText", false, "wheel", 24);
                // startBeetleWheel replaces this text with the 95% or 90% message, depending on
                // the mode.
                upperMessageText.setTextCenteredOnPosition("Use wheel to get 90%", 230, 700, 480, false);
                upperMessageText.setColor(.98f, .95f, .8f, 1);
                upperMessageText.setOrigin(upperMessageText.getPositionX(), upperMessageText.getPositionY());
                upperMessageText.setScale(0.8f);
                beetleWheelBack.addActor(upperMessageText);
            }

            //beetles
            {
                //listeners
                final ClickListener beetleMsgNoClickListener = new BBClickListener() {
                    // The no action only closes the popup. The prize element stays tappable, so
                    // the player can open the popup again.
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        AudioPlayer.playSound("tap2");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        return true;
                    }
                };

                final ClickListener beetleClickListener = new BBClickListener() {
                    // Every wheel element shares this tap listener. It opens the popup for the
                    // element at dropIndex, whichever element was tapped. spinWheel locks all
                    // elements and the timer task unlocks only the prize, so in practice the
                    // tapped element is the prize. The yes action is that element's own listener
                    // stored in its WheelElement.
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        AudioPlayer.playSound("tap1");

                        if (dropIndex != -1) {

                            //show the popup box
                            gameScreen.showShopYesNoBox(wheelElementsList.get(dropIndex).bName, wheelElementsList.get(dropIndex).bText, "cvip", "dvip", wheelElementsList.get(dropIndex).beetleClickListener, beetleMsgNoClickListener, "wheel-use-btn", "no-btn", new Vector2(145, 40), new Vector2(300, 213));
                        }

                        return true;
                    }
                };


                final ClickListener regularClickListener = new BBClickListener() {
                    // Yes action for a beetle prize: closes the popup and the wheel, hands the
                    // beetle key to bManager and counts one accepted prize. The other beetle yes
                    // listeners follow the same steps with their own key.
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game

                        AudioPlayer.playSound("tap3");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        GameScreen.bManager.onShopBeetleClicked("regular");

                        slotsPressed++;

                        return true;
                    }
                };

                // Each element's rotation and position place it in its sector. Its angle in
                // wheelElementsList is the wheel rotation that brings it under the arrow.
                regularBeetle = new GameObject("regular-bug", false, true);
                regularBeetle.setScale((float) 0.75);
                regularBeetle.setRotation(35);
                regularBeetle.setPosition(65, 248);
                regularBeetle.setOrigin(40, 42);
                regularBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(regularBeetle);


                final ClickListener fanClickListener = new BBClickListener() {
                    // Same steps as the regular yes action, with the fan key.
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game
                        AudioPlayer.playSound("tap3");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        GameScreen.bManager.onShopBeetleClicked("fan");

                        slotsPressed++;

                        return true;
                    }
                };

                fanBeetle = new GameObject("fan-bug", false, true);
                fanBeetle.setScale((float) 0.75);
                fanBeetle.setRotation(-45);
                fanBeetle.setPosition(239, 227);
                fanBeetle.setOrigin(40, 42);
                fanBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(fanBeetle);

                final ClickListener minerClickListener = new BBClickListener() {
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game
                        AudioPlayer.playSound("tap3");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        GameScreen.bManager.onShopBeetleClicked("miner");

                        slotsPressed++;

                        return true;
                    }
                };
                minerBeetle = new GameObject("miner-bug", false, true);
                minerBeetle.setScale((float) 0.75);
                minerBeetle.setRotation(-135);
                minerBeetle.setPosition(236, 48);
                minerBeetle.setOrigin(40, 42);
                minerBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(minerBeetle);

                final ClickListener blasterClickListener = new BBClickListener() {
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game
                        AudioPlayer.playSound("tap3");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        GameScreen.bManager.onShopBeetleClicked("boom");

                        slotsPressed++;

                        return true;
                    }
                };
                blasterBeetle = new GameObject("boom-bug", false, true);
                blasterBeetle.setScale((float) 0.75);
                blasterBeetle.setRotation(-7);
                blasterBeetle.setPosition(157, 268);
                blasterBeetle.setOrigin(40, 42);
                blasterBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(blasterBeetle);

                final ClickListener karateClickListener = new BBClickListener() {
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game
                        AudioPlayer.playSound("tap3");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        GameScreen.bManager.onShopBeetleClicked("karate");

                        slotsPressed++;

                        return true;
                    }
                };
                karateBeetle = new GameObject("karate-bug", false, true);
                karateBeetle.setScale((float) 0.8);
                karateBeetle.setRotation(-178);
                karateBeetle.setPosition(148, 10);
                karateBeetle.setOrigin(40, 42);
                karateBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(karateBeetle);

                final ClickListener twinsClickListener = new BBClickListener() {
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game
                        AudioPlayer.playSound("tap3");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        GameScreen.bManager.onShopBeetleClicked("tweens");

                        slotsPressed++;

                        return true;
                    }
                };
                twinsBeetle = new GameObject("twins-bug", false, true);
                twinsBeetle.setScale((float) 0.8);
                twinsBeetle.setRotation(135);
                twinsBeetle.setPosition(53, 35);
                twinsBeetle.setOrigin(40, 42);
                twinsBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(twinsBeetle);

                final ClickListener megaClickListener = new BBClickListener() {
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game
                        AudioPlayer.playSound("tap3");

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        GameScreen.bManager.onShopBeetleClicked("mega");

                        slotsPressed++;

                        return true;
                    }
                };
                megaBeetle = new GameObject("bomb-bug", false, true);
                megaBeetle.setScale((float) 0.75);
                megaBeetle.setRotation(-93);
                megaBeetle.setPosition(272, 135);
                megaBeetle.setOrigin(40, 42);
                megaBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(megaBeetle);

                final ClickListener boxClickListener = new BBClickListener() {
                    // Box yes action. For each rolled entry it switches the matching beetle button
                    // to shop beetles with the rolled count. It then rebuilds the buttons through
                    // initBeetleButtons so the counts take effect, before closing the popup and
                    // the wheel. Unlike the beetle prizes, it does not call onShopBeetleClicked.
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        //update the game
                        AudioPlayer.playSound("tap3");

                        //turn on the beetles from the box
                        for (BoxContentDefinition bC : boxContent) {
                            // Looked up by the type number from typesArray. For example, a single
                            // entry drawn at index 4 sets the type 5 button to 5 beetles.
                            BeetleButton b = GameScreen.bManager.getBeetleButtonByType(bC.bType);
                            b.useShopBeetles = true;
                            b.beetleTypeCount = bC.count;
                        }
                        gameScreen.initBeetleButtons();

                        //hide beetle box
                        gameScreen.hideShopYesNoBox();

                        finishBeetleWheel();

                        slotsPressed++;

                        return true;
                    }
                };
                // The box is list index 0 and is scaled to 0.5. That is why spinWheel and
                // finishBeetleWheel treat index 0 apart from the others when they pulse and reset
                // scale.
                boxBeetle = new GameObject("sale-box", false, true);
                boxBeetle.setPosition(-25, 97);
                boxBeetle.setScale((float) 0.5);
                boxBeetle.setRotation(95);
                boxBeetle.setOrigin(88, 91);
                boxBeetle.addListener(beetleClickListener);
                beetleWheel.addActor(boxBeetle);

                // Each entry holds the target wheel rotation, the draw weight, the actor, the
                // popup title and text, and the yes listener. The weights add up to 5 + 7*15 =
                // 110, so the box holds 5 of the 110 and each beetle 15. The angles step about 42
                // to 43 degrees per sector.
                wheelElementsList.add(new WheelElement(0, 5, boxBeetle, "Surprise box", "Lots of beetles to complete this level", boxClickListener));
                wheelElementsList.add(new WheelElement(-54, 15, twinsBeetle, "Twins", "Tap when you want Twins to split", twinsClickListener));
                wheelElementsList.add(new WheelElement(-96, 15, karateBeetle, "Breaker", "Breaker does not stop for nothing and destroys everything on its way. Its explosion power not affected by Explosion seed", karateClickListener));
                wheelElementsList.add(new WheelElement(-138, 15, minerBeetle, "Miner", "Tap 3 times to have Miner deploy 2 mines and explode on 3rd tap", minerClickListener));
                wheelElementsList.add(new WheelElement(-180, 15, megaBeetle, "Killer", "Killer flies like a Blaster but has super explosion power! Yes, like a real BANG!", megaClickListener));
                wheelElementsList.add(new WheelElement(-223, 15, fanBeetle, "Bomber", "Tap to have Bomber split and create a mine chain", fanClickListener));
                wheelElementsList.add(new WheelElement(-266, 15, blasterBeetle, "Blaster", "Blaster will explode when you tap it", blasterClickListener));
                wheelElementsList.add(new WheelElement(-308, 15, regularBeetle, "Breaker", "Booma explodes when it hits the target", regularClickListener));

            }

            //diamonds
            {
                // The bonus slots all share one skin and are told apart only by the names set
                // here. initRandomPrizes finds them with findActor("wheel-diamond" + i), so
                // renaming them would stop the reskin from finding them.
                bonusSlot8 = new GameObject("wheel-diamond", false, true);
                bonusSlot8.setName("wheel-diamond8");
                bonusSlot8.setRotation(38);
                bonusSlot8.setPosition(123, 218);
                bonusSlot8.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot8);

                bonusSlot7 = new GameObject("wheel-diamond", false, true);
                bonusSlot7.setName("wheel-diamond7");
                bonusSlot7.setRotation(-6);
                bonusSlot7.setPosition(168, 228);
                bonusSlot7.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot7);

                bonusSlot6 = new GameObject("wheel-diamond", false, true);
                bonusSlot6.setName("wheel-diamond6");
                bonusSlot6.setRotation(-55);
                bonusSlot6.setPosition(212, 211);
                bonusSlot6.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot6);

                bonusSlot5 = new GameObject("wheel-diamond", false, true);
                bonusSlot5.setName("wheel-diamond5");
                bonusSlot5.setRotation(-90);
                bonusSlot5.setPosition(227, 163);
                bonusSlot5.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot5);

                bonusSlot4 = new GameObject("wheel-diamond", false, true);
                bonusSlot4.setName("wheel-diamond4");
                bonusSlot4.setRotation(-135);
                bonusSlot4.setPosition(209, 117);
                bonusSlot4.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot4);

                bonusSlot3 = new GameObject("wheel-diamond", false, true);
                bonusSlot3.setName("wheel-diamond3");
                bonusSlot3.setRotation(-177);
                bonusSlot3.setPosition(164, 100);
                bonusSlot3.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot3);

                bonusSlot2 = new GameObject("wheel-diamond", false, true);
                bonusSlot2.setName("wheel-diamond2");
                bonusSlot2.setRotation(140);
                bonusSlot2.setPosition(118, 112);
                bonusSlot2.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot2);

                bonusSlot1 = new GameObject("wheel-diamond", false, true);
                bonusSlot1.setName("wheel-diamond1");
                bonusSlot1.setRotation(90);
                bonusSlot1.setPosition(102, 169);
                bonusSlot1.setOrigin(21,20);
                beetleWheel.addActor(bonusSlot1);
            }

            //combined wheel and bonus
            {

                // Floating +25 or +1 reward popup. Its alpha starts at 0, so it stays invisible
                // until rewardWithCoinsOrDiamonds fades it in.
                bonusAddContainer = new GameObject("bonusAddContainer", false, true);
                bonusAddContainer.skinName = "";
                bonusAddContainer.getColor().a = 0;
                beetleWheelBack.addActor(bonusAddContainer);

                bonusIcon = new GameObject("bonusIcon", false, true);
                bonusIcon.skinName = "wheel-coin";
                bonusAddContainer.addActor(bonusIcon);

                bonusText = new AnimatedTextGameObject("bonusText", false, "popup_shadow", 20);
                bonusText.setTextCenteredOnPosition("+25", -15, 22, 480, false);
                bonusAddContainer.addActor(bonusText);
            }
        }

        // Restores the free-spin state from storage now that the buttons and the label exist.
        checkFreeSpinBtn();
    }

    /**
     * Sets the session counters used by the exit analytics back to zero. It touches neither the
     * free-spin timer nor any actor.
     */
    public void resetWheel() {
        spinsCount = 0;
        slotsPressed = 0;
    }

    public int getSpinsCount() {
        return spinsCount;
    }

    public int getSlotsPressed() {
        return slotsPressed;
    }

    /**
     * Matches the saved countdown against the time spent away. It reads the remaining seconds and
     * the millisecond time they were saved at, and subtracts the whole seconds elapsed. It then
     * either shows the locked button with the new time or unlocks it. For example, 3600 saved and
     * 1000 seconds elapsed leave 2600, shown as Time: 43:20. Every branch writes both values back,
     * so the stored time is always the time of this call.
     */
    private void checkFreeSpinBtn(){
        long savedTime = Long.parseLong(GdxGame.files.getOptionsAndProgress("shop", "wheel-save-time", "0"));
        // Integer division truncates to whole seconds, so less than one second since the last save
        // counts as zero.
        long currTime = ((System.currentTimeMillis() - savedTime) / 1000); //in seconds

        // With no saved time, or less than a second elapsed, the outer else branch treats the free
        // spin as available and stores 0 seconds.
        if (savedTime > 0 && currTime > 0) {
            spinRechargeTimerSeconds = Float.parseFloat(GdxGame.files.getOptionsAndProgress("shop", "wheel-seconds", "0"));
            spinRechargeTimerSeconds -= currTime;

            if (spinRechargeTimerSeconds > 0) {
                // Minutes are the floor of seconds/60 and seconds the rounded remainder. 2600
                // gives 43 and 20, and a seconds value under 10 is padded, so 125 gives Time:
                // 2:05.
                int minutes = (int)Math.floor(spinRechargeTimerSeconds/60);
                int seconds = Math.round(spinRechargeTimerSeconds%60);
                String time = "Time: "+String.valueOf(minutes);
                if (seconds < 10)
                    time += ":0"+String.valueOf(seconds);
                else
                    time += ":"+String.valueOf(seconds);
                beetleWheelSpinFreeDisabledTxt.setTextCenteredOnPosition(time, 88, 35, 400, false);
                beetleWheelSpinFreeBtn.setTouchable(Touchable.disabled);
                beetleWheelSpinFreeDisabledBtn.setVisible(true);

                //and make both main wheel btn visible
                beetleWheelSpinFreeBtn.setPosition(5, 80);
                beetleWheelSpinBtn.setPosition(285, 80);
                beetleWheelSpinBtn.setVisible(true);

                GdxGame.files.setOptionsAndProgress("shop", "wheel-seconds", String.valueOf(spinRechargeTimerSeconds));
                GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));
            } else {
                //activate btn
                beetleWheelSpinFreeBtn.setPosition(145, 80);
                beetleWheelSpinBtn.setVisible(false);

                GdxGame.files.setOptionsAndProgress("shop", "wheel-seconds", "0");
                GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));
            }
        } else {
            //set up files
            beetleWheelSpinFreeBtn.setPosition(145, 80);
            beetleWheelSpinBtn.setVisible(false);

            GdxGame.files.setOptionsAndProgress("shop", "wheel-seconds", "0");
            GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Per-frame countdown that runs only while spinRechargeTimerSeconds is positive. Frame deltas
     * gather in spinRechargeTimerOneSecondCount; once they reach a second, the whole amount is
     * subtracted, so the countdown tracks real time even with uneven frames. For example, 3600
     * with deltas adding up to 1.02 becomes 3598.98, shown as Time: 59:59.
     */
    public void think (float delta) {
        if (spinRechargeTimerSeconds > 0) {
            spinRechargeTimerOneSecondCount += delta;

            if (spinRechargeTimerOneSecondCount >= 1) {
                spinRechargeTimerSeconds -= spinRechargeTimerOneSecondCount;
                spinRechargeTimerOneSecondCount = 0;

                int minutes = (int) Math.floor(spinRechargeTimerSeconds / 60);
                int seconds = Math.round(spinRechargeTimerSeconds % 60);
                String time = "Time: " + String.valueOf(minutes);
                if (seconds < 10)
                    time += ":0" + String.valueOf(seconds);
                else
                    time += ":" + String.valueOf(seconds);
                beetleWheelSpinFreeDisabledTxt.setTextCenteredOnPosition(time, 88, 35, 400, false);

                // Saving at every step keeps the stored pair close to the time on screen for
                // checkFreeSpinBtn on the next launch.
                GdxGame.files.setOptionsAndProgress("shop", "wheel-seconds", String.valueOf(spinRechargeTimerSeconds));
                GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));

                // At or below zero, the free button unlocks and returns to the centre, and the
                // outer check stops any further steps.
                if (spinRechargeTimerSeconds <= 0) {
                    beetleWheelSpinFreeBtn.setTouchable(Touchable.enabled);
                    beetleWheelSpinFreeDisabledBtn.setVisible(false);

                    beetleWheelSpinFreeBtn.setPosition(145, 80);
                    beetleWheelSpinBtn.setVisible(false);
                }
            }
        }
    }

    /**
     * Rerolls the prizes for a new wheel session: which bonus slot holds the diamond and what the
     * surprise box holds. It then updates the paper preview. startBeetleWheel calls it, not
     * spinWheel, so every spin in one session shares the same diamond slot and box.
     */
    private void initRandomPrizes() {

        //diamonds
        {
            //pick which of the 8 bonus slots holds the diamond, the rest hold coins
            diamondIndex = Slingshot.getRandomInt(7) + 1;

            // Every slot is reskinned each time, so the previous diamond slot goes back to a coin.
            for (int i=1; i<=8; i++) {
                GameObject gO = (GameObject) beetleWheel.findActor("wheel-diamond" + i);

                if (i == diamondIndex)
                    gO.skinName = "wheel-diamond";
                else
                    gO.skinName = "wheel-coin";
                gO.setSkin();
            }
        }

        //box randomisation
        {
            // Cleared first so entries from the previous session do not pile up.
            boxContent.clear();
            // The branches handle 1 and 2, and the final else handles three types.
            int beetlesTypeCount = Slingshot.getRandomInt(2)+1;
            if (beetlesTypeCount == 1) {
                //one beetle type, 5 count
                int skinIndex1 = Slingshot.getRandomInt(skinArray.length-1);
                boxContent.add(new BoxContentDefinition(skinArray[skinIndex1], typesArray[skinIndex1], 5));
            } else if (beetlesTypeCount == 2) {
                //two beetles type, 3 each
                int skinIndex1 = Slingshot.getRandomInt(skinArray.length-1);
                int skinIndex2 = Slingshot.getRandomInt(skinArray.length-1);

                // Redraws until the index differs, so no two entries name the same beetle type;
                // the three-type branch checks the third pick against both earlier ones.
                while (skinIndex2 == skinIndex1) {
                    skinIndex2 = Slingshot.getRandomInt(skinArray.length-1);
                }

                boxContent.add(new BoxContentDefinition(skinArray[skinIndex1], typesArray[skinIndex1], 3));
                boxContent.add(new BoxContentDefinition(skinArray[skinIndex2], typesArray[skinIndex2], 3));
            } else {
                //three beetles type, 2 each
                int skinIndex1 = Slingshot.getRandomInt(skinArray.length-1);
                int skinIndex2 = Slingshot.getRandomInt(skinArray.length-1);
                int skinIndex3 = Slingshot.getRandomInt(skinArray.length-1);

                while (skinIndex2 == skinIndex1) {
                    skinIndex2 = Slingshot.getRandomInt(skinArray.length-1);
                }

                while (skinIndex3 == skinIndex2 || skinIndex3 == skinIndex1) {
                    skinIndex3 = Slingshot.getRandomInt(skinArray.length - 1);
                }

                boxContent.add(new BoxContentDefinition(skinArray[skinIndex1], typesArray[skinIndex1],2));
                boxContent.add(new BoxContentDefinition(skinArray[skinIndex2], typesArray[skinIndex2],2));
                boxContent.add(new BoxContentDefinition(skinArray[skinIndex3], typesArray[skinIndex3],2));
            }

            //place them to the paper area
            generatedBeelte1.setVisible(false);
            // All three slots are hidden first, so a roll with fewer entries does not leave icons
            // from an earlier roll on screen.
            generatedBeelteCount1.setVisible(false);
            generatedBeelte2.setVisible(false);
            generatedBeelteCount2.setVisible(false);
            generatedBeelte3.setVisible(false);
            generatedBeelteCount3.setVisible(false);

            //fill it up from the box content
            int i = 1;
            GameObject img;
            AnimatedTextGameObject text;

            for (BoxContentDefinition bC : boxContent) {
                // Slots are matched by name with a counter starting at 1, so entry k fills
                // generatedBeelte k. There are at most three entries, one per slot.
                img = (GameObject) wheel_reward_paper.findActor("generatedBeelte" + i);
                text = (AnimatedTextGameObject) wheel_reward_paper.findActor("generatedBeelteCount" + i);

                img.skinName = bC.skinName;
                img.setSkin();
                img.setVisible(true);

                // x = (i-1)*75 + 210 gives 210, 285 and 360, the same positions the constructor
                // uses.
                text.setTextCenteredOnPosition(String.valueOf(bC.count), (i-1)*75 +210, 40, 480, false);
                text.setVisible(true);

                i++;
            }
        }
    }

    /**
     * Starts one spin. It undoes the previous prize's pulse, draws a weighted prize, and locks
     * every element and the paid button. It turns the wheel onto the prize over 2 seconds and
     * schedules a task at the same 2 seconds to unlock the prize and pay the bonus. The arrow
     * wiggle and the prize pulse, around 0.5 for the box and 0.8 otherwise, wait the same 2
     * seconds so they start as the wheel stops.
     */
    private void spinWheel() {
        beetleWheelSpinBtn.setTouchable(Touchable.disabled);

        if (selectedBeetle != null) {
            //clear action of selected beetle
            selectedBeetle.clearActions();

            //let's reset texture scale back to normal
            if (dropIndex == 0)
                selectedBeetle.setScale(.5f);
            else
                selectedBeetle.setScale(.8f);
            // Disabled so the previous prize can no longer open the popup.
            selectedBeetle.setTouchable(Touchable.disabled);

            //clear selected beetle obj
            selectedBeetle = null;
        }//...end of if selected beetle isn't empty

        //what will be dropped?
        dropIndex = -1;

        //calculate chance
        int totalDropChance = 0;

        int i;
        // Total weight, 110 with the current list.
        for (i=0; i<wheelElementsList.size(); i++) {
            totalDropChance += wheelElementsList.get(i).dropChance;
        }

        //randomise drop
        int randomizedDrop = Slingshot.getRandomInt(totalDropChance-1)+1;

        //do proper dependent rand calculation, so less chance elements will be less-chancely selectable
        int dropCalc = 0;
        // Cumulative walk: the first element whose running total reaches the roll wins. With
        // weights 5, 15, 15 and so on, a roll of 5 stops at index 0 (box), 6 stops at index 1
        // (twins, total 20) and 21 stops at index 2.
        for (i=0; i<wheelElementsList.size(); i++) {
            dropCalc += wheelElementsList.get(i).dropChance;
            if (dropCalc >= randomizedDrop) {
                //the drop is there! pick an element :3
                dropIndex = i;
                break;
            }//...end of if reached proper condition
        }

        // Every element stays locked while the wheel turns; only the timer task unlocks the prize.
        for (i=0; i<wheelElementsList.size(); i++) {
            wheelElementsList.get(i).beetleButtonObject.setTouchable(Touchable.disabled);
        }

        //bring the current wheel rotation into the positive range before spinning

        float rotationNeeded = beetleWheel.getRotation();

        // rotateTo turns to an absolute angle, and every target here is angle - 360, between -360
        // and -668. Lifting the current rotation above zero first makes each spin turn the same
        // way and by more than a full turn. Example: after a twins spin the wheel rests at -414;
        // this loop lifts it to -54, then 306, and a blaster target of -626 then gives a
        // 932-degree turn.
        while (rotationNeeded <= 0) {
            rotationNeeded += 360;

            beetleWheel.setRotation(rotationNeeded);
        }

        // Kept so the next spin or finishBeetleWheel can stop its pulse.
        selectedBeetle = wheelElementsList.get(dropIndex).beetleButtonObject;

        //clear old actions
        beetleWheelArrow.clearActions();
        beetleWheelArrow.setPosition(33, 450);
        beetleWheelArrow.addAction(sequence(delay(2.0f), forever(sequence( moveTo(23, 450, .25f, Interpolation.sine), moveTo(43, 450, .25f, Interpolation.sine)))));
        // The 2.0 seconds here must match the delays below and the timer task; changing one
        // without the others makes the prize pulse or unlock before the wheel stops.
        beetleWheel.addAction(rotateTo(wheelElementsList.get(dropIndex).angle-360, 2.0f, Interpolation.circle));

        //let's scale the selected beetle
        if (dropIndex != 0)
            selectedBeetle.addAction(sequence(delay(2.0f), forever(sequence( scaleTo(.75f, .75f, .25f, Interpolation.sine), scaleTo(.85f, .85f, .25f, Interpolation.sine)))));
        else
            selectedBeetle.addAction(sequence(delay(2.0f), forever(sequence( scaleTo(.45f, .45f, .25f, Interpolation.sine), scaleTo(.55f, .55f, .25f, Interpolation.sine)))));

        //start timer.. when wheel made spin
        Timer.schedule(new Timer.Task(){
            // Runs 2 seconds later as the rotation ends, and reads dropIndex at that moment.
            @Override
            public void run() {
                //switch on buttons
                wheelElementsList.get(dropIndex).beetleButtonObject.setTouchable(Touchable.enabled);
                //add specified bonuses
                rewardWithCoinsOrDiamonds();

                //re-enable spin button
                beetleWheelSpinBtn.setTouchable(Touchable.enabled);
            }
        }, 2.0f);

    }//...end of spinWheel()

    //rewards player with currency, depending which bonus he have scored
    private void rewardWithCoinsOrDiamonds() {
        // The slot under the prize is number dropIndex + 1, so it is the diamond slot when
        // diamondIndex - 1 equals dropIndex. Example: diamondIndex 3 with the wheel stopping on
        // index 2 (karate) pays +1 diamond; any other stop pays 25 coins. Each branch restarts the
        // popup near its own balloon. The popup fades in for 0.25 s, holds for 1.5 s and fades out
        // while rising 40 units over the first second.
        if (diamondIndex-1 == dropIndex) {
            //diamonds
            bonusIcon.skinName = "wheel-diamond";
            bonusIcon.setSkin();
            bonusText.setTextCenteredOnPosition("+1", -15, 22, 480, false);

            // Old actions are cleared and alpha reset, so a popup still running from an earlier
            // spin starts over from the beginning.
            bonusAddContainer.clearActions();
            bonusAddContainer.getColor().a = 0;
            bonusAddContainer.setPosition(435, 700);
            bonusAddContainer.addAction(sequence(fadeIn(0.25f), delay(1.5f), fadeOut(0.25f)));
            bonusAddContainer.addAction(moveTo(435, 740, 1f, Interpolation.sine));

            // The currency is credited here, after the animation is queued, and the balloon label
            // is rewritten from the new total.
            GdxGame.addDiamonds(1);
            diamonds_number.setTextCenteredOnPosition("" + GdxGame.getOwnedDiamonds(), 61f, 193f, false, false);
        } else {
            //coins
            bonusIcon.skinName = "wheel-coin";
            bonusIcon.setSkin();
            bonusText.setTextCenteredOnPosition("+25", -15, 22, 480, false);

            bonusAddContainer.clearActions();
            bonusAddContainer.getColor().a = 0;
            bonusAddContainer.setPosition(440, 580);
            bonusAddContainer.addAction(sequence(fadeIn(0.25f), delay(1.5f), fadeOut(0.25f)));
            bonusAddContainer.addAction(moveTo(440, 620, 1f, Interpolation.sine));

            // Coin branch: 25 coins, with the popup placed by the coin balloon.
            GdxGame.addCoins(25);
            coins_number.setTextCenteredOnPosition("" + GdxGame.getOwnedCoins(), 67f, 78f, false, false);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Rewrites both balloon labels from GdxGame's totals, at the same centre points used
     * everywhere else.
     */
    public void updateCurrency() {
        coins_number.setTextCenteredOnPosition("" + GdxGame.getOwnedCoins(), 67f, 78f, false, false);
        diamonds_number.setTextCenteredOnPosition("" + GdxGame.getOwnedDiamonds(), 61f, 193f, false, false);
    }

    /**
     * Opens the wheel at the end of a level. wheelWinMode true shows next and the 95% text; false
     * shows restart and the 90% text. It locks all elements and refreshes the currency. It clears
     * dropIndex so an old prize cannot open the popup, pauses the game and rerolls the prizes
     * before showing the overlay. Finally it logs a visit event and starts the wheel tutorial.
     */
    public void startBeetleWheel(boolean wheelWinMode) {
        gameScreen.hideYesNoBox();

        //disable buttons
        for (int i=0; i<wheelElementsList.size(); i++) {
            wheelElementsList.get(i).beetleButtonObject.setTouchable(Touchable.disabled);
        }

        gameScreen.hideYesNoBox();

        coins_number.setTextCenteredOnPosition("" + GdxGame.getOwnedCoins(), 67f, 78f, false, false);
        diamonds_number.setTextCenteredOnPosition("" + GdxGame.getOwnedDiamonds(), 61f, 193f, false, false);

        //clear drop
        dropIndex = -1;

        //init wheel
        GameScreen.isLevelEnd = false;

        // isActive and the game pause are set together here and cleared together in
        // finishBeetleWheel.
        isActive = true;
        GameScreen.setGamePause(true);

        //randomize prizes
        initRandomPrizes();

        if (wheelWinMode) {
            upperMessageText.setTextCenteredOnPosition("Use wheel to get 95%", 230, 700, 480, false);
            beetleWheelNextBtn.setVisible(true);

            beetleWheelRestartBtn.setVisible(false);

            isBeingUsedInVictoryMode = true;
        } else {
            upperMessageText.setTextCenteredOnPosition("Use wheel to get 90%", 230, 700, 480, false);
            beetleWheelNextBtn.setVisible(false);

            beetleWheelRestartBtn.setVisible(true);
        }

        // Stops any arrow wiggle left over from the last session.
        beetleWheelArrow.clearActions();
        beetleWheelArrow.setPosition(33, 450);

        //show beetle wheel back
        if (!beetleWheelBack.isVisible())
            beetleWheelBack.setVisible(true);

        //flurry event
        Map<String, String> params = new HashMap<String, String>();
        params.put("level_number", String.valueOf(GameScreen.levelNumb));
        params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + GameScreen.jar.isProgressStarOwned()));
        params.put("completion_percentage", String.valueOf(GameScreen.jar.getProgress()));
        if (!wheelWinMode)
            GameScreen.game.flurryAgentLogEvent("wheel_visited_fail", params);
        else
            GameScreen.game.flurryAgentLogEvent("wheel_visited_victory", params);

        //tutorial popup
        GdxGame.tutorialObjectClickBlocker.initTutorial("You didn't quite do enough destruction to finish the level. You can use gems to spin wheel to get more beetles and finish it off, or pass and try again?", "wheel_tutorial", 240, 680, 400, TutorialObjectClickBlocker.ArrowPosEnum.BOTTOM, .5f, "", null, null, true, true);

        //re-add the wheel so it is on the front layer
        rootGroup.addActor(beetleWheelBack);

    }//...end of startBeetleWheel()

    /**
     * Closes the wheel. It resets the prize element's pulse, scale and touch the same way
     * spinWheel does, then clears isActive and diamondIndex, unpauses the game and hides the
     * overlay. Every exit listener and prize yes action calls it before changing level or screen.
     */
    public void finishBeetleWheel() {
        if (selectedBeetle != null) {
            //clear action of selected beetle
            selectedBeetle.clearActions();

            //let's reset texture scale back to normal
            if (dropIndex == 0)
                selectedBeetle.setScale(.5f);
            else
                selectedBeetle.setScale(.8f);
            selectedBeetle.setTouchable(Touchable.disabled);

            //clear selected beetle obj
            selectedBeetle = null;
        }//...end of if selected beetle isn't empty

        isActive = false;

        // Reset diamond index
        diamondIndex = 0;
        // Unpauses the game; startBeetleWheel set the pause.
        GameScreen.setGamePause(false);

        //hide bonus wheel
        beetleWheelBack.setVisible(false);
    }

    /**
     * Shows an ad only if more than 60000 ms have passed since GdxGame.lastAdsTime, then records
     * the new time. The next and restart listeners call it.
     */
    public void checkIsShowAdsNeed() {
        //show ads at most every 60 seconds
        if (System.currentTimeMillis() - GdxGame.lastAdsTime > 60000) {
            GdxGame.showAds(gameScreen);
            GdxGame.lastAdsTime = System.currentTimeMillis();
        }
    }

    /**
     * One surprise-box entry: the skin for the paper icon, the beetle button type and how many
     * beetles it grants. The constructor takes skin, type, count, which differs from the field
     * order.
     */
    private class BoxContentDefinition {
        public String skinName = "";
        public int count = 0;
        public int bType = 0;

        public BoxContentDefinition(String skinName, int bType, int count) {
            this.skinName = skinName;
            this.count = count;
            this.bType = bType;
        }
    }

    /**
     * One wheel sector. angle is the wheel rotation, before spinWheel's -360 offset, that puts
     * this element under the arrow; dropChance is its weight in the draw. The popup shows bName
     * and bText and runs beetleClickListener on yes.
     */
    private class WheelElement {
        public int angle = 0;
        public int dropChance = 0;
        public GameObject beetleButtonObject;
        public String bName;
        public String bText;
        public ClickListener beetleClickListener;

        public WheelElement(int angle, int dropChance, GameObject beetleButtonObject, String bName, String bText, ClickListener beetleClickListener) {
            this.angle = angle;
            this.dropChance = dropChance;
            this.beetleButtonObject = beetleButtonObject;
            this.bName = bName;
            this.bText = bText;
            this.beetleClickListener = beetleClickListener;
        }

    }

    /**
     * Actors built in the constructor and reused for every session; nothing else in this class
     * assigns them.
     */
    private GameObject beetleWheelArrow;
    private GameObject wheel_reward_paper;
    private AnimatedTextGameObject coins_number;
    private AnimatedTextGameObject diamonds_number;

    private GameObject generatedBeelte1;
    private AnimatedTextGameObject generatedBeelteCount1;
    private GameObject generatedBeelte2;
    private AnimatedTextGameObject generatedBeelteCount2;
    private GameObject generatedBeelte3;
    private AnimatedTextGameObject generatedBeelteCount3;

    private GameObject beetleWheelNextBtn;
    private GameObject beetleWheelRestartBtn;
    private GameObject beetleWheelMenuBtn;
    private GameObject beetleWheelSpinBtn;
    private GameObject beetleWheelSpinFreeBtn;
    private GameObject beetleWheelSpinFreeDisabledBtn;
    private AnimatedTextGameObject beetleWheelSpinFreeDisabledTxt;

    private GameObject beetleWheelBack;
    private GameObject beetleWheel;
    private AnimatedTextGameObject upperMessageText;

    private GameObject regularBeetle;
    private GameObject fanBeetle;
    private GameObject minerBeetle;
    private GameObject blasterBeetle;
    private GameObject karateBeetle;
    private GameObject twinsBeetle;
    private GameObject megaBeetle;
    private GameObject boxBeetle;

    /**
     * Bonus slots; initRandomPrizes reaches them by name rather than through these fields.
     */
    private GameObject bonusSlot8;
    private GameObject bonusSlot7;
    private GameObject bonusSlot6;
    private GameObject bonusSlot5;
    private GameObject bonusSlot4;
    private GameObject bonusSlot3;
    private GameObject bonusSlot2;
    private GameObject bonusSlot1;

    private GameObject bonusAddContainer;
    private GameObject bonusIcon;
    private AnimatedTextGameObject bonusText;

}
