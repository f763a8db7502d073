package com.velteno.beetlebreaker.gameobjects;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Freeze button that recharges over time and sends a beetle to freeze the game
 */
public class RechargableButton extends GameObject {
    /**
     * Counts down from chargeTime to zero; zero or less means charged. The draw loop and the
     * shadow rely on this value.
     */
    private float freezeRechargeTimerSeconds = 0; // seconds left until fully charged
    /**
     * Gathers frame deltas until they reach at least one second. The whole amount is then
     * subtracted, so skipped time is not lost.
     */
    private float freezeRechargeOneSecond = 0; // used to do something every second
    /**
     * 300 seconds, which is five minutes. It is also the divisor that scales the shadow, so it
     * must never be zero.
     */
    private final float chargeTime = 60 * 5; // charge time in seconds
    private final GameObjectAccessor freezeBeetle; // beetle animation for freeze
    private final GameObject freezeExpl; // explosion animation for freeze
    private TextureRegion shadow; // this is shadow which will turn up according to charge level

    /**
     * Read once from the atlas region in setSkin(). The pair 0/0 means "not captured yet".
     */
    private float shadowV1; // initial shadow UV for offset (initial shadow position)
    private float shadowV2; // initial shadow UV for size (size of shadow in time)

    public RechargableButton(final String name, final String skinName, final boolean addToRoot) {
        super(name, skinName, addToRoot);

        BBClickListener frostyClickListener = new BBClickListener() {
            // Resets the timer to full and saves it with a timestamp. After a restart,
            // startCharge() can then work out how long the player was offline.
            public boolean touchDown(final InputEvent event, final float x, final float y, int pointer, int button) {
                // reset recharge rate - each time player uses freeze, the timer is reset as well
                freezeRechargeTimerSeconds = chargeTime;

                // also save this info into player prefs
                GdxGame.files.setOptionsAndProgress("shop", "freeze-seconds", String.valueOf(freezeRechargeTimerSeconds));
                // Milliseconds since the epoch. startCharge() subtracts this from the current time
                // to get offline seconds.
                GdxGame.files.setOptionsAndProgress("shop", "freeze-save-time", String.valueOf(System.currentTimeMillis()));

                // This must come after the timer reset. The shadow is then drawn for a full 300
                // seconds, so setV gets shadowV1.
                disableButton();

                // call sound to indicate we got frozen
                AudioPlayer.playSound("cold-wind");

                // runs beetle animation upon click - we sneak the animal in to freeze this beautiful world of ours
                runFrostyBeetle();

                // Flurry event parameters. The level is passed as a string because the map is
                // String to String.
                Map<String, String> params = new HashMap<String, String>();

                params.put("level_number", String.valueOf(GameScreen.levelNumb));

                // Tracking event in flurry
                GameScreen.game.flurryAgentLogEvent("frosty_activated", params);

                // Returning true consumes the touch so it is not passed on.
                return true;
            }
        };

        // adding a click listener to see, whenever player decides to be evil and freeze all those beetles
        addListener(frostyClickListener);

        // preparing beetle which will fly over this place to spread some joy and happiness, or rather frozen evil beetles
        freezeBeetle = new GameObjectAccessor("FreezeButtonBeetle", "freeze-bug", false);
        freezeBeetle.skinName = "freeze-bug"; // set skin
        // Stays invisible until runFrostyBeetle fades it in. resetButton sets it back to zero.
        freezeBeetle.getColor().a = 0; // set alpha to transparent (will be lit when needed)
        freezeBeetle.setOrigin(40, 10);
        freezeBeetle.setPosition(396, 300);
        freezeBeetle.rotationAngleOffset = 90;
        // Particles are drawn under the beetle sprite.
        freezeBeetle.mDrawParticlesFirst = true;

        // preparing explosion which will act as our beetle target
        freezeExpl = new GameObject("FreezeExpl", false, true);
        freezeExpl.skinName = "";
        freezeExpl.createParticle("FreezeExpl", true);
        freezeExpl.loadParticleData("FreezeExpl");
        // The position is relative to this button, because the explosion is added as a child actor
        // below.
        freezeExpl.setPosition(-160, 270);

        // and finally adding expl. to the button so it can also got scaled with button's scale
        addActor(freezeExpl);
    }

    // runs a beetle animation - this animal glides through landscape :P
    private void runFrostyBeetle() {
        // setup beetle position and stop any particles (if beetle is flying)
        freezeBeetle.clearParticles();
        // Clearing first keeps repeated clicks from stacking fly trails.
        freezeBeetle.createParticle("FreezeFly", true);
        // Restarts at the same point as resetButton, so every flight begins from one known spot.
        freezeBeetle.setPosition(396, 300);

        // add curved path tween. This will move the object on curve path, also add repeats
        Tween.to(freezeBeetle, 3, 1.7f).ease(Linear.INOUT)
                .waypoint(350, 600).target(230,550).path(TweenPaths.catmullRom)
                .repeat(1,0).start(GdxGame.tweenManager);

        // beetle add fade-in/out actions
        freezeBeetle.addAction(
            Actions.sequence(
                    Actions.fadeIn(0.2f),
                    Actions.delay(1.3f),
                    Actions.fadeOut(0.2f)
            )
        );

        // as well as explosion animation for beetle - in right timing
        freezeBeetle.addAction(
            Actions.sequence(
                Actions.delay(1.5f),
                Actions.run(new Runnable() {
                    // Fires at 1.5 s, right when the fade-out begins. The beetle's fade sequence
                    // is 0.2 + 1.3 seconds.
                    public void run() {
                        // start explosion animation
                        freezeExpl.particleStack.get("FreezeExpl").start();
                    }
                })
            )
        );

        // freeze game action
        freezeBeetle.addAction(
            Actions.sequence(
                Actions.delay(2.5f),
                Actions.run(new Runnable() {
                    // Fires at 2.5 s, after the beetle has faded out at 1.7 s and the explosion
                    // has started.
                    public void run() {
                        // finally, freeze all those beetles - do the actions, do the actions and Bam! They are frozen
                        GameScreen.enableGameFreeze();
                    }
                })
            )
        );
    }

    /**
     * Clears pending actions and hides the beetle. A freeze queued earlier will then not fire
     * later.
     */
    private void resetButton() {
        freezeBeetle.clearActions();
        freezeBeetle.getColor().a = 0;
        freezeBeetle.setPosition(396, 300);
    }

    // set recharge rate after button is activated
    public void startCharge() {

        // Runs first, so a half-finished flight from the last session cannot call
        // enableGameFreeze.
        resetButton();
        // do first check, if player got this button just a second after it has been charged or...if the button is enabled and ofline time has passed (player is obviously tired and went to sleep)
        long savedTime = Long.parseLong(GdxGame.files.getOptionsAndProgress("shop", "freeze-save-time", "0")); // first get the time when player quit or went idle
        // Whole seconds since the last save. For example, a save 90,500 ms ago gives 90.
        long currTime = (System.currentTimeMillis() - savedTime) / 1000; // get total seconds this player was idle/offline

        // now when we have everything, calculate conditions/results
        if (savedTime > 0 && currTime > 0) {
            // The saved remainder is loaded only when a timestamp exists and a second or more has
            // passed. With 0 or a clock moved back, the button is treated as fully charged.
            freezeRechargeTimerSeconds = Float.parseFloat(GdxGame.files.getOptionsAndProgress("shop", "freeze-seconds", "0")); // load how many seconds are missing to full charge
            // Example: 120 s remained and 90 s passed offline, so 30 s are left and the button
            // stays disabled.
            freezeRechargeTimerSeconds -= currTime; // as said above, re-count seconds

            // if after all missing seconds we have still some left, just re-save it and wait
            if (freezeRechargeTimerSeconds > 0) {
                // The timer is already set, so disableButton sizes the shadow from the remaining
                // time.
                disableButton();
                GdxGame.files.setOptionsAndProgress("shop", "freeze-seconds", String.valueOf(freezeRechargeTimerSeconds));
                // The timestamp here is saved under "wheel-save-time". "freeze-save-time", which
                // is read above, is not updated on this path.
                GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));

            } else {
                enableButton(); // as well as enable (if there are none missing time to charge)
                GdxGame.files.setOptionsAndProgress("shop", "freeze-seconds", "0");
                GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));
            }
        } else {
            // if there really are none time connected this button we will give it full charge
            enableButton();
            GdxGame.files.setOptionsAndProgress("shop", "freeze-seconds", "0");
            GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));
        }
    }

    // enables button if player has fully charged it
    private void enableButton() {
        // The charged-glow particle marks the ready state. disableButton clears it again.
        createParticle("FreezeCharged", true);
        setTouchable(Touchable.enabled);
    }

    // disables button while the charging still takes place
    private void disableButton() {
        clearParticles(); // clear particles
        // Clicks are blocked until draw() counts the timer down to zero.
        setTouchable(Touchable.disabled); // set touchable to disabled

        if (shadow != null) {
            // Moves the top V from shadowV1 (full wait) toward shadowV2 (charged). Example: at 150
            // of 300 s, V is halfway between the two.
            shadow.setV(shadowV2 - ((shadowV2 - shadowV1) * (freezeRechargeTimerSeconds / chargeTime)) );
        } else {
            // With no shadow yet, setSkin() loads it. That call does not apply the charge offset.
            setSkin(); // load the skin and its shadow
        }
    }

    // set skin for this button - special overriding here because we want a shadow thrown on top of button - moving with charge time
    public void setSkin() {
        freezeBeetle.setSkin(); // this is the beetle which will cover some place in this area :)

        try {
            // Any load failure leaves shadow null and returns before super.setSkin(). The button
            // then has no base skin either.
            shadow = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("frosty-btn-shade");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in RechargableButton");
            return;
        }
        if (shadow == null) {
            Gdx.app.log("Skin not found!!! ", "in RechargableButton");
            return;
        }

        // call parent's setSkin() method after setting the shadow
        super.setSkin();

        // remember the shadow's original V and V2 once, they are the bounds used to scale the shadow with the charge
        if (shadowV1 == 0 && shadowV2 == 0) {
            shadowV1 = shadow.getV();
            shadowV2 = shadow.getV2();
        }
    }

    // clear skin for this button - special overriding here will handle shadow image cache removal
    public void clearSkin() {
        // The reference is dropped before the atlas goes. draw() then skips the shadow until
        // setSkin() runs again.
        shadow = null;
        freezeBeetle.clearSkin();

        super.clearSkin();
    }

    // draw method - this will draw the button and decide when the button should get enabled/disabled
    public void draw(SpriteBatch batch, float parentAlpha) {
        // mechanism for re-charging this button every second (every second as in accumulated delta time is >= 1)
        if (freezeRechargeTimerSeconds > 0) {
            // The frame delta is used, so the countdown moves only while draw() is called. Offline
            // time is handled by startCharge().
            freezeRechargeOneSecond += Gdx.graphics.getDeltaTime();
            if (freezeRechargeOneSecond >= 1.0f) {
                // The full amount gathered, which can be over 1 s, is subtracted. Prefs are
                // written at most about once a second, not every frame.
                freezeRechargeTimerSeconds -= freezeRechargeOneSecond; // after one second, re-count re-charge time
                freezeRechargeOneSecond = 0; // reset re-charge time for next second calculation

                // after each second save how much have we charged and save it to user preferences
                GdxGame.files.setOptionsAndProgress("shop", "freeze-seconds", String.valueOf(freezeRechargeTimerSeconds));
                GdxGame.files.setOptionsAndProgress("shop", "freeze-save-time", String.valueOf(System.currentTimeMillis()));

                // each second we also recount shadow offsets to fit to that 'hole' on UV
                if (shadow != null) {
                    shadow.setV(shadowV2 - ((shadowV2 - shadowV1) * (freezeRechargeTimerSeconds / chargeTime)) );
                }

                // finally if we hit 0 or less seconds to go we will enable the button again and stop counting/saving
                if (freezeRechargeTimerSeconds <= 0) {
                    // Runs once: once the timer reaches zero or less, the outer check stops this
                    // block.
                    AudioPlayer.playSound("xmas-bells");
                    enableButton();
                    GdxGame.files.setOptionsAndProgress("shop", "freeze-seconds", "0");
                    GdxGame.files.setOptionsAndProgress("shop", "wheel-save-time", String.valueOf(System.currentTimeMillis()));
                }
            }
        }

        super.draw(batch, parentAlpha); // draw the button

        // The shadow is drawn over the button only while charging. The 5/10 offset lines it up
        // with the hole in the button art.
        if (shadow != null && freezeRechargeTimerSeconds > 0) {
            batch.draw(
                    shadow,
                    5 + getX(),
                    10 + getY(),
                    shadow.getRegionWidth(),
                    shadow.getRegionHeight()
            );
        }

        // draw bug on top of it all, no need for freezing around
        freezeBeetle.act(Gdx.graphics.getDeltaTime());
        freezeBeetle.draw(batch, parentAlpha);
    }
}
