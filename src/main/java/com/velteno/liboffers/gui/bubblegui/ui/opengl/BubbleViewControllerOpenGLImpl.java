/*
 * Drives an OpenGL bubble overlay for offers by creating bubble and badge nodes in the shared
 * Scenegraph, updating it each frame and drawing it. Offer release and removal events are queued
 * onto the GL thread, where offerCount is kept. The background layer turns active at the first
 * floating offer and inactive when the count returns to zero, and each switch is announced with an
 * "offerBackgroundLayerActive" local broadcast carrying the new flag. openGLViewDrawInRect draws
 * with the projection matrix last computed by update. cleanup unregisters the receiver, releases
 * the singletons on the GL thread and only then notifies the delegate.
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.bubblegui.badgenode.opengl.BadgeNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLViewController;
import com.velteno.liboffers.gui.renderer.opengl.ShaderProgramManager;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl.EmitterNodeOpenGLImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BubbleViewControllerOpenGLImpl extends OpenGLViewController implements BubbleViewController {
    private static final String OFFER_BACKGROUND_ACTIVE = "offerBackgroundLayerActive";
    /**
     * Orthographic projection rebuilt from the view bounds on every update; it maps pixels with
     * the origin at the bottom-left and y growing upward.
     */
    private float[] projectionMatrix = new float[16];
    private OfferGuiTelemetryHandler telemetryHandler;
    /**
     * Number of offers currently floating; changed only by the release and remove handlers, which
     * run on the GL thread.
     */
    private int offerCount;
    /**
     * Config flag for whether the dimming background layer may be used, kept apart from the view's
     * active state.
     */
    private boolean backgroundLayerOn;
    private ViewControllerDelegate delegate;
    /**
     * Index given to the next bubble and reported to telemetry; it starts at 0, grows by one per
     * bubble and is not reset here.
     */
    private int nextIndex;
    private BubbleViewControllerBroadcastReceiver broadcastReceiver;

    public BubbleViewControllerOpenGLImpl(Context context, OfferGuiTelemetryHandler handler, ViewControllerDelegate vcDelegate) {
        super(context, BubbleViewOpenGLImpl.class);
        telemetryHandler = handler;
        this.offerCount = 0;
        this.backgroundLayerOn = false;
        this.nextIndex = 0;
        this.delegate = vcDelegate;
        // cleanup unregisters this receiver before the GL teardown is queued.
        this.broadcastReceiver = new BubbleViewControllerBroadcastReceiver(this, context);
    }

    public void initialise(HashMap<String, Object> initialisationData) {
        parseProperties(initialisationData);
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        // A missing key gives null and leaves backgroundLayerOn as it was; a value that is not a
        // Boolean throws ClassCastException here.
        Boolean backgroundLayerEnabled = (Boolean) properties.get("backgroundLayerEnabled");
        if (backgroundLayerEnabled != null && (backgroundLayerEnabled != backgroundLayerOn)) {
            backgroundLayerOn = backgroundLayerEnabled;
        }
        // The view dims and takes outside touches only while the config asks for the layer.
        getOpenGLView().setBackgroundLayerEnabled(backgroundLayerOn);
    }

    @Override
    public void cleanup() {
        OffersLog.d("OffersBubbleViewController", "cleanup");
        broadcastReceiver.unregister();
        // The singletons are released inside the queued GL-thread task, and the delegate callback
        // is posted from within that task, so onViewControllerCleanupComplete can only run after
        // doCleanupOnGLThread has returned.
        getOpenGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                doCleanupOnGLThread();
                post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onViewControllerCleanupComplete();
                    }
                });
            }
        });
    }

    protected void doCleanupOnGLThread() {
        OffersLog.d("OffersBubbleViewController", "doCleanupOnGLThread");
        final OpenGLView openGLView = getOpenGLView();
        // The context is bound around the four release calls, in the order theme, scenegraph,
        // textures, shaders, and is unbound before the view's own cleanup and the superclass
        // cleanup.
        openGLView.bindContext();
        ThemeManager.releaseInstance();
        Scenegraph.releaseInstance();
        TextureManager.releaseInstance();
        ShaderProgramManager.releaseInstance();
        openGLView.unbindContext();
        openGLView.cleanup();
        super.doCleanup();
    }

    @Override
    public void offerReleased(Intent offerReleasedIntent) {
        OffersLog.d("OffersBubbleViewController", "offerReleased");
        getOpenGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                handleOfferReleased();
            }
        });
    }

    /**
     * Runs on the GL thread. Example: with the count going from 0 to 1 and the layer inactive, the
     * layer becomes active, dims to black at alpha 128 if enabled, and broadcasts active=true. A
     * second release, from 1 to 2, finds the layer already active and only logs.
     */
    private void handleOfferReleased() {
        OffersLog.d("OffersBubbleViewController", "doOfferReleasedOnGLThread");
        offerCount++;
        OffersLog.d("OffersBubbleViewController", "Number of offers floating =  " + offerCount);
        if (offerCount > 0) {
            // The active check limits the broadcast to one per off-to-on switch.
            if (!getOpenGLView().isBackgroundLayerActive()) {
                if (getOpenGLView().isBackgroundLayerEnabled()) {
                    // Only the colour depends on the enabled flag; the active flag and the
                    // broadcast are set even when the layer is disabled.
                    getOpenGLView().setTargetBackgroundColour(Color.argb(128, 0, 0, 0));
                }
                getOpenGLView().setBackgroundLayerActive(true);
                Intent notifyViewIntent = new Intent(OFFER_BACKGROUND_ACTIVE);
                notifyViewIntent.putExtra("active", getOpenGLView().isBackgroundLayerActive());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(notifyViewIntent);
            }
        }
    }

    @Override
    public void offerRemoved(Intent offerRemovedIntent) {
        OffersLog.d("OffersBubbleViewController", "offerRemoved");
        getOpenGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                handleOfferRemoved();
            }
        });
    }

    /**
     * Runs on the GL thread. Example: going from 2 to 1 only logs; going from 1 to 0 with the
     * layer active sets the target colour to alpha 0 if enabled, marks the layer inactive and
     * broadcasts active=false.
     */
    private void handleOfferRemoved() {
        OffersLog.d("OffersBubbleViewController", "doOfferRemovedOnGLThread");
        offerCount--;
        OffersLog.d("OffersBubbleViewController", "Number of offers floating =  " + offerCount);
        if (offerCount == 0 && getOpenGLView().isBackgroundLayerActive()) {
            if (getOpenGLView().isBackgroundLayerEnabled()) {
                getOpenGLView().setTargetBackgroundColour(Color.argb(0, 0, 0, 0));
            }
            getOpenGLView().setBackgroundLayerActive(false);
            Intent notifyViewIntent = new Intent(OFFER_BACKGROUND_ACTIVE);
            notifyViewIntent.putExtra("active", getOpenGLView().isBackgroundLayerActive());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(notifyViewIntent);
        }
    }

    @Override
    public int numberOfBubblesActive() {
        // Bubbles queued for creation or for adding are counted too, so a node just requested by
        // updateBubbleViewForOffer counts before it is in the scene.
        int numBubblesInScenegraph = Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class);
        int numBubblesWaitingForCreation = Scenegraph.getInstance().numberOfNodesToBeCreatedOfType(BubbleNodeOpenGLImpl.class);
        int numBubblesWaitingForAdd = Scenegraph.getInstance().numberOfNodesToBeAddedToSceneOfType(BubbleNodeOpenGLImpl.class);
        return numBubblesInScenegraph + numBubblesWaitingForCreation + numBubblesWaitingForAdd;
    }

    @Override
    public void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> initialisationData) {
        OffersLog.d("OffersBubbleViewController", "updateBubbleViewForOffer");
        // The caller's map is modified in place by adding the offer, the index and the emitter
        // class name before the node is created from it.
        initialisationData.put("offerData", offer);
        initialisationData.put("index", this.nextIndex);
        initialisationData.put("emitterClassName", EmitterNodeOpenGLImpl.class.getName());
        String bubbleClassName = BubbleNodeOpenGLImpl.class.getName();
        Scenegraph.getInstance().createNode(bubbleClassName, false, initialisationData, getContext());
        // Telemetry gets the same index as the node, read before the increment. The first call
        // uses 0 and the next uses 1.
        telemetryHandler.offerWasDisplayedWithIndex(offer, this.nextIndex);
        this.nextIndex++;
    }

    @Override
    public void setBackgroundLayerEnabled(boolean enabled) {
        // Only the field changes; the view picks the value up the next time parseProperties runs.
        this.backgroundLayerOn = enabled;
    }

    @Override
    public boolean backgroundLayerEnabled() {
        return this.backgroundLayerOn;
    }

    @Override
    public void updateBadgeNotification(HashMap<String, Object> initialisationData) {
        OffersLog.d("OffersBubbleViewController", "updateBadgeNotification");
        // The caller's map gains this controller under "parentview" before the badge node is
        // created from it.
        initialisationData.put("parentview", this);
        String badgeClassName = BadgeNodeOpenGLImpl.class.getName();
        Scenegraph.getInstance().createNode(badgeClassName, true, initialisationData, getContext());
    }

    @Override
    public void removeBadgeNotification() {
        OffersLog.d("OffersBubbleViewController", "removeBadgeNotification");
        // Only badges already in the scene are counted, so a badge still queued for creation gets
        // no shutdown message.
        if (Scenegraph.getInstance().numberOfNodesInSceneOfType(BadgeNodeOpenGLImpl.class) != 0) {
            HashMap<String, Object> message = new HashMap<String, Object>(1);
            message.put("identifier", "shutdown");
            Scenegraph.getInstance().sendMessageToNodesOfType(BadgeNodeOpenGLImpl.class, message);
        }
    }

    /**
     * Update Delegate
     */
    @Override
    public void update() {
        final double elapsedTime = timeSinceLastUpdate();
        // Elapsed time in units of a 1/30 s frame. For example, 0.05 s gives 1.5 steps.
        final double steps = elapsedTime / 0.0333333333;
        final OpenGLView openGLView = getOpenGLView();
        Rect bounds = openGLView.getBounds();
        Matrix.orthoM(projectionMatrix, 0, 0.0f, bounds.width(), 0.0f, bounds.height(), -1f, 1f);
        openGLView.bindContext();
        // Throwable is caught so that a failing scenegraph update is logged and the view update
        // and the context unbind still run.
        try {
            Scenegraph.getInstance().update(elapsedTime, steps);
        } catch (Throwable e) {
            OffersLog.e("BubbleViewControllerViewImpl", "Failed to update scenegraph");
            e.printStackTrace();
        }
        openGLView.updateWithTimestep(elapsedTime, steps);
        openGLView.unbindContext();
    }

    /**
     * Render Delegate
     */
    @Override
    public void openGLViewDrawInRect(OpenGLView view, Rect bounds) {
        // Only the colour buffer is cleared before the scenegraph is drawn with the matrix from
        // the last update.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Scenegraph.getInstance().drawWithProjectionMatrix(projectionMatrix);
    }
}
