/*
 * Runs one offer bubble in the scene graph as a small state machine: WAITING until the intro delay
 * passes, INTRO while its scale grows to full, then CORNER or FLOATING, and finally REMOVED.
 * initialise reads every tuning value from the data map, with defaults and density scaling, and
 * registers a local "dismissoffers" receiver that only shutdown unregisters. Touch and gesture
 * callbacks and the receiver only set flags; update reads them once and clears them, so a request
 * that arrives in a state that ignores it is dropped. Release, activation and popping report to
 * the telemetry handler and broadcast intents to the rest of the GUI.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.opengl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;
import java.util.Random;

/**
 * One offer's bubble. It appears in the GUI's corner after its intro delay. A corner bubble
 * (tapToRelease) waits there, pulsing, until tapped; the tap releases it and asks for the next
 * offer ("shownextoffer"). Other bubbles release on their own. A released bubble floats over the
 * screen, bouncing off its edges and the other bubbles. Tapping it activates its offer; a swipe
 * across it, or a touch outside the bubbles ("dismissoffers"), pops it and closes the offer.
 *
 * Gestures and broadcasts arrive on the UI thread and are acted on in the next update, on the
 * GL thread.
 */
public class BubbleNodeOpenGLImpl extends SceneNode implements TouchEvents, GestureEvents {

    /**
     * States only move forward; REMOVED is final, and update, draw and hitTest do nothing in it.
     */
    private enum State { WAITING, INTRO, CORNER, FLOATING, REMOVED }

    /**
     * Length of the grow-in, in the same units as update's timestep, which stateTime accumulates.
     */
    private static final double INTRO_TIME = 0.5;

    private final Context context;
    private final Random random = new Random();

    private Offer offer;
    private Integer index;
    private boolean tapToRelease;
    private double introDelay;
    private OffersCorner corner;
    private OfferGuiSession guiSession;
    private OfferGuiTelemetryHandler telemetryHandler;
    private String emitterClassName;

    private String image;
    private String reflection;
    private String popSprayImage;
    private String popSplashImage;
    private String cornerHighlightImage;
    private boolean reflectionsEnabled;
    private float size;
    private float speed;
    private float rotationRateZ;
    private float releaseSpeed;
    private float releaseAngle;
    private float iconScale;
    private boolean cornerPulseIconEnabled;
    private float cornerPulseIconTimer;
    private int cornerPulseIconCount;
    private float wobbleXAmplitude;
    private float wobbleXFrequency;
    private float wobbleYAmplitude;
    private float wobbleYFrequency;
    private float speedDampen;
    private boolean angleChangeEnabled;
    private float angleChange;
    private float angleChangeTime;

    /**
     * stateTime is reset by every state change, so each state measures its own time and the
     * floating wobble starts from phase zero at release.
     */
    private State state = State.WAITING;
    private double stateTime = 0;
    private double angleChangeTimer = 0;
    private float scale = 0;
    private float rotation = 0;
    private boolean pressed = false;
    private final PointF velocity = new PointF();
    private final PointF drift = new PointF();
    private RectF bounds;

    /**
     * Each flag lives at most until the end of the next update, which clears all three whatever
     * the state.
     */
    private volatile boolean tapRequested = false;
    private volatile boolean popRequested = false;
    private volatile boolean dismissRequested = false;
    private BroadcastReceiver dismissReceiver;

    public BubbleNodeOpenGLImpl(Context context) {
        this.context = context;
    }

    /**
     * These helpers return the default when the key is missing or holds another type; any Number
     * is accepted, so an Integer 128 works as a size.
     */
    private static float floatValue(HashMap<String, Object> data, String key, float defaultValue) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    private static boolean booleanValue(HashMap<String, Object> data, String key, boolean defaultValue) {
        Object value = data.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private static String stringValue(HashMap<String, Object> data, String key, String defaultValue) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Override
    public void initialise(HashMap<String, Object> data) {
        offer = (Offer) data.get("offerData");
        if (offer == null) {
            throw new IllegalArgumentException("No offer for the bubble");
        }
        // A missing index stays null and is passed as-is to the telemetry and session calls.
        index = (Integer) data.get("index");
        tapToRelease = booleanValue(data, "tapToRelease", false);
        introDelay = floatValue(data, "introDelayTime", 0);
        // A missing or wrongly typed corner falls back to bottom-left.
        corner = data.get("corner") instanceof OffersCorner ? (OffersCorner) data.get("corner") : OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
        guiSession = (OfferGuiSession) data.get("guiSession");
        telemetryHandler = (OfferGuiTelemetryHandler) data.get("telemetryHandler");
        emitterClassName = (String) data.get("emitterClassName");

        image = stringValue(data, "image", "bubble_bg.png");
        reflection = stringValue(data, "reflection", "bubble_fg.png");
        popSprayImage = stringValue(data, "popSprayImage", "pop_particle.png");
        popSplashImage = stringValue(data, "popSplashImage", "pop_splash.png");
        cornerHighlightImage = stringValue(data, "cornerHighlightImage", "bubble_highlight.png");
        reflectionsEnabled = booleanValue(data, "reflectionsEnabled", true);
        float density = DeviceUtils.contentScaleFactor(context);
        // Example: size 128, sizeScaleFactor 1 and density 2 give 256 pixels, so radius is 128.
        size = floatValue(data, "size", 128) * floatValue(data, "sizeScaleFactor", 1) * density;
        speed = floatValue(data, "speed", 30) * density;
        rotationRateZ = floatValue(data, "rotationRateZ", 4);
        releaseSpeed = floatValue(data, "releaseSpeed", 1000) * density;
        releaseAngle = floatValue(data, "releaseAngle", 45);
        iconScale = floatValue(data, "iconScale", 0.65f);
        cornerPulseIconEnabled = booleanValue(data, "cornerPulseIconEnabled", true);
        cornerPulseIconTimer = floatValue(data, "cornerPulseIconTimer", 5);
        // The count arrives as a float and is truncated, so 2.9 gives 2.
        cornerPulseIconCount = (int) floatValue(data, "cornerPulseIconCount", 2);
        wobbleXAmplitude = floatValue(data, "floatingWobbleXAmplitude", 0) * density;
        wobbleXFrequency = floatValue(data, "floatingWobbleXFrequency", 0);
        wobbleYAmplitude = floatValue(data, "floatingWobbleYAmplitude", 0) * density;
        wobbleYFrequency = floatValue(data, "floatingWobbleYFrequency", 0);
        speedDampen = floatValue(data, "floatingSpeedDampen", 0.9f);
        angleChangeEnabled = booleanValue(data, "floatingAngleChangeEnabled", false);
        angleChange = floatValue(data, "floatingAngleChange", 0);
        angleChangeTime = floatValue(data, "floatingAngleChangeTime", 1);

        // radius, inherited from SceneNode, also sets how close to an edge the bubble turns back
        // in floatOn.
        radius = size / 2;
        bounds = DeviceUtils.screenbounds(context);
        // Example: radius 128 and factor 1 in the top-right of a 1080 by 1920 view put the centre
        // at (952, 128).
        float offset = radius * floatValue(data, "cornerOffsetScaleFactor", 1);
        boolean left = corner == OffersCorner.OFFERS_CORNER_TOP_LEFT || corner == OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
        boolean top = corner == OffersCorner.OFFERS_CORNER_TOP_LEFT || corner == OffersCorner.OFFERS_CORNER_TOP_RIGHT;
        position = new PointF(left ? offset : bounds.width() - offset, top ? offset : bounds.height() - offset);

        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissRequested = true;
            }
        };
        // The receiver only sets a flag; the pop it requests happens in update, and only while
        // floating.
        LocalBroadcastManager.getInstance(context).registerReceiver(dismissReceiver, new IntentFilter("dismissoffers"));
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void update(double timestep, double nominalTimestepFactor) {
        stateTime += timestep;
        switch (state) {
            case WAITING:
                // An intro delay of 0 passes this on the first update, and INTRO begins on the
                // next.
                if (stateTime >= introDelay) {
                    setState(State.INTRO);
                }
                break;
            case INTRO:
                // Example: with stateTime 0.25 the scale is 0.5; it is capped at 1 so an overlong
                // step does not overshoot.
                scale = (float) Math.min(1, stateTime / INTRO_TIME);
                if (stateTime >= INTRO_TIME) {
                    // Only tapToRelease bubbles wait in the corner; others start floating the
                    // moment the intro ends.
                    if (tapToRelease) {
                        setState(State.CORNER);
                    } else {
                        release();
                    }
                }
                break;
            case CORNER:
                rotation += rotationRateZ * timestep;
                // The corner tap both releases this bubble and asks for the next offer to appear.
                if (tapRequested) {
                    release();
                    broadcast(new Intent("shownextoffer"));
                }
                break;
            case FLOATING:
                // A tap wins over a swipe or dismissal that arrives in the same update.
                if (tapRequested) {
                    activate();
                } else if (popRequested || dismissRequested) {
                    pop(true);
                } else {
                    floatOn(timestep, nominalTimestepFactor);
                }
                break;
            default:
                break;
        }
        // Cleared in every state, so a tap during WAITING or INTRO is not remembered for later.
        tapRequested = false;
        popRequested = false;
        dismissRequested = false;
    }

    private void setState(State newState) {
        state = newState;
        stateTime = 0;
    }

    /** Leaves the corner at the release speed, turned by the release angle from the diagonal into the screen. */
    private void release() {
        setState(State.FLOATING);
        // Scale is set to full here because a bubble released without the corner may skip the last
        // intro frames.
        scale = 1;
        collisionEnabled = true;
        // The inward direction points from the bubble's side of the view toward the centre on each
        // axis.
        float inwardX = position.x < bounds.centerX() ? 1 : -1;
        float inwardY = position.y < bounds.centerY() ? 1 : -1;
        // Example: in the top-left corner inward is (1, 1), so atan2 gives 45 degrees; a release
        // angle of 45 adds a random turn of up to 22.5 either way, giving a heading between 22.5
        // and 67.5 degrees.
        double angle = Math.atan2(inwardY, inwardX) + Math.toRadians((random.nextFloat() * 2 - 1) * releaseAngle / 2);
        velocity.set((float) (Math.cos(angle) * releaseSpeed), (float) (Math.sin(angle) * releaseSpeed));

        OffersLog.d("OffersBubbleNode", "Released offer " + offer.getId());
        telemetryHandler.offerWasReleasedWithIndex(offer, index);
        broadcast(new Intent(BubbleViewController.OFFER_RELEASED));
        Intent badge = new Intent("showbadgenotification");
        badge.putExtra("offerid", offer.getId());
        broadcast(badge);
    }

    /**
     * Activation pops without the closed flag, so no "closeoffer" or close telemetry is sent for
     * an offer the player chose.
     */
    private void activate() {
        OffersLog.d("OffersBubbleNode", "Activated offer " + offer.getId());
        guiSession.activateOfferWithIndex(offer, index);
        telemetryHandler.offerWasActivatedWithIndex(offer, index);
        broadcast(new Intent("activateoffer"));
        pop(false);
    }

    /** Bursts the bubble and takes it out of the scene; closed when the player dismissed the offer. */
    private void pop(boolean closed) {
        // Collision is turned off first so other bubbles stop bouncing off this one from now on.
        setState(State.REMOVED);
        collisionEnabled = false;
        // With no emitter class named, the bubble vanishes without a burst.
        if (emitterClassName != null) {
            HashMap<String, Object> burst = new HashMap<String, Object>(5);
            burst.put("x", position.x);
            burst.put("y", position.y);
            burst.put("size", size);
            burst.put("popSprayImage", popSprayImage);
            burst.put("popSplashImage", popSplashImage);
            Scenegraph.getInstance().createNode(emitterClassName, true, burst, context);
        }
        if (closed) {
            telemetryHandler.offerWasClosedWithIndex(offer, index);
            broadcast(new Intent("closeoffer"));
        }
        // OFFER_REMOVED is sent for every pop, whether activated or closed.
        broadcast(new Intent(BubbleViewController.OFFER_REMOVED));
        Scenegraph.getInstance().removeNode(this);
    }

    private void floatOn(double timestep, double nominalTimestepFactor) {
        // Slows from the release speed down to the floating speed.
        float currentSpeed = (float) Math.hypot(velocity.x, velocity.y);
        if (currentSpeed > speed) {
            // Example: speed 60, current speed 2000 and dampen 0.9 give 1800 with a timestep
            // factor of 1 and 1620 with a factor of 2; the speed never drops below speed and is
            // kept steady once there.
            float damped = Math.max(speed, currentSpeed * (float) Math.pow(speedDampen, nominalTimestepFactor));
            velocity.set(velocity.x * damped / currentSpeed, velocity.y * damped / currentSpeed);
        }
        if (angleChangeEnabled) {
            angleChangeTimer += timestep;
            if (angleChangeTimer >= angleChangeTime) {
                angleChangeTimer = 0;
                // The velocity is rotated by a random angle within plus or minus angleChange
                // degrees, keeping its length.
                double turn = Math.toRadians((random.nextFloat() * 2 - 1) * angleChange);
                float vx = velocity.x;
                velocity.x = (float) (vx * Math.cos(turn) - velocity.y * Math.sin(turn));
                velocity.y = (float) (vx * Math.sin(turn) + velocity.y * Math.cos(turn));
            }
        }

        position.x += velocity.x * timestep;
        position.y += velocity.y * timestep;
        // Drift only shifts where the bubble is drawn; edge bounces and collisions use the
        // undrifted position.
        drift.set((float) (wobbleXAmplitude * Math.sin(stateTime * wobbleXFrequency)),
                (float) (wobbleYAmplitude * Math.sin(stateTime * wobbleYFrequency)));
        rotation += rotationRateZ * timestep;

        // Bounce off the edges of the view.
        if ((position.x < radius && velocity.x < 0) || (position.x > bounds.width() - radius && velocity.x > 0)) {
            velocity.x = -velocity.x;
        }
        if ((position.y < radius && velocity.y < 0) || (position.y > bounds.height() - radius && velocity.y > 0)) {
            velocity.y = -velocity.y;
        }

        // Bounce off another bubble: head away from its centre.
        SceneNode other = Scenegraph.getInstance().nodeCollision(this);
        if (other != null) {
            float dx = position.x - other.position().x;
            float dy = position.y - other.position().y;
            float distance = (float) Math.hypot(dx, dy);
            // The dot product is negative only when heading toward the other bubble; the new
            // velocity points straight away from it at the same speed.
            if (distance > 0 && velocity.x * dx + velocity.y * dy < 0) {
                float speedNow = (float) Math.hypot(velocity.x, velocity.y);
                velocity.set(dx / distance * speedNow, dy / distance * speedNow);
            }
        }
    }

    @Override
    public boolean hitTest(PointF point, float otherRadius) {
        // Waiting, growing and removed bubbles take no touches.
        return (state == State.CORNER || state == State.FLOATING) && super.hitTest(point, otherRadius);
    }

    @Override
    public void draw(float[] projectionMatrix) {
        if (state == State.WAITING || state == State.REMOVED) {
            return;
        }
        TextureManager textures = TextureManager.getInstance();
        float viewHeight = bounds.height();
        float x = position.x + drift.x;
        float y = position.y + drift.y;
        // A pressed bubble is drawn 5 percent smaller.
        float drawnSize = size * scale * (pressed ? 0.95f : 1f);

        if (state == State.CORNER && cornerPulseIconEnabled) {
            // Pulses cornerPulseIconCount times at the start of every cornerPulseIconTimer seconds.
            double phase = (stateTime % cornerPulseIconTimer) * 2;
            if (phase < cornerPulseIconCount) {
                // Example: at phase 0.5 the pulse is 1, so the highlight is drawn at 1.2 times the
                // bubble's size.
                float pulse = (float) Math.sin(phase * Math.PI);
                drawQuad(projectionMatrix, textures.textureForThemeImage(cornerHighlightImage, context),
                        x, y, drawnSize * (1.1f + 0.1f * pulse), drawnSize * (1.1f + 0.1f * pulse), 0, pulse, viewHeight);
            }
        }
        // Layers are drawn from the back: the rotating bubble, the unrotated offer icon inside it,
        // then the reflection on top.
        drawQuad(projectionMatrix, textures.textureForThemeImage(image, context), x, y, drawnSize, drawnSize, rotation, 1, viewHeight);
        // The icon texture is keyed by the offer's image name, so bubbles whose offers share an
        // image name share one texture.
        drawQuad(projectionMatrix, textures.textureForImageData("offer:" + offer.getImageName(), offer.getBitmapData()),
                x, y, drawnSize * iconScale, drawnSize * iconScale, 0, 1, viewHeight);
        if (reflectionsEnabled) {
            drawQuad(projectionMatrix, textures.textureForThemeImage(reflection, context), x, y, drawnSize, drawnSize, 0, 1, viewHeight);
        }
    }

    @Override
    public void shutdown() {
        // Nulling the receiver makes a second shutdown skip the unregister call.
        if (dismissReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }
    }

    @Override
    public void gestureRecognized(GestureRecognizer gesture) {
        // Taps and pans are only recorded here; update decides what each means in the current
        // state.
        if (gesture instanceof TapGestureRecognizer) {
            tapRequested = true;
        } else if (gesture instanceof PanGestureRecognizer) {
            popRequested = true;
        }
    }

    @Override
    public void touchesBegan(MotionEvent event, View view) {
        // Only affects drawing; releases and activations come from the tap gesture, not from these
        // callbacks.
        pressed = true;
    }

    @Override
    public void touchesMoved(MotionEvent event, View view) {
    }

    @Override
    public void touchesEnded(MotionEvent event, View view) {
        pressed = false;
    }

    @Override
    public void touchesCancelled(MotionEvent event, View view) {
        pressed = false;
    }
}
