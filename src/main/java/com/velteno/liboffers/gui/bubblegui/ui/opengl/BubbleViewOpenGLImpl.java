/*
 * Routes touches to the scene node under the finger and turns touches on empty space into a
 * dismiss request. On a down event acquireNodeAt asks the Scenegraph for a colliding node and
 * keeps it in touchedNode. The later events of that gesture are intercepted and passed to the node
 * as TouchEvents calls, while the GestureDetector turns the same stream into tap and pan
 * recognizers for nodes implementing GestureEvents. An up or cancel clears touchedNode. A touch
 * that hits no node is claimed only while the background layer is both enabled and active, and it
 * sends a "dismissoffers" local broadcast.
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLViewDelegate;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.OffersLog;

public class BubbleViewOpenGLImpl extends OpenGLView implements GestureDetector.OnGestureListener, BubbleView {
    private GestureDetector gestureDetector;
    /**
     * Node that owns the current gesture; null means no node is being touched.
     */
    private SceneNode touchedNode;

    public BubbleViewOpenGLImpl(Context context, OpenGLViewDelegate delegate) {
        super(context, delegate);
        // This view is its own listener, so events fed to the detector in onTouchEvent come back
        // as onSingleTapUp and onScroll calls here.
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // on touch down, intercept if a node is hit or the background layer is showing;
        // afterwards keep intercepting while a node is being touched
        boolean handleEvents = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleEvents = acquireNodeAt(event);
        }
        else {
            // After the down event, interception continues only while a node is held.
            if (touchedNode != null) {
                handleEvents = true;
            }
        }
        return handleEvents;
    }

    private boolean acquireNodeAt(MotionEvent event) {
        boolean wantsEvents = true;
        PointF touchPoint = new PointF(event.getX(), event.getY());
        SceneNode collidedNode = Scenegraph.getInstance().pointCollision(touchPoint);

        if (collidedNode != null) {
            // When a node is still held from an unfinished gesture, the newly hit node replaces it
            // only if the held node also passes hitTest at this point.
            if (touchedNode == null) {
                touchedNode = collidedNode;
            }
            else if (touchedNode != collidedNode) {
                if(touchedNode.hitTest(touchPoint)) {
                    touchedNode = collidedNode;
                }
            }
        }
        else if (isBackgroundLayerEnabled() && isBackgroundLayerActive()) {    // a touch outside any node dismisses the offers
            // The event is still claimed, so the rest of this gesture reaches onTouchEvent.
            Intent dismissOffersIntent = new Intent("dismissoffers");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(dismissOffersIntent);
        }
        else {
            // Returning false leaves the touch for the views beneath.
            wantsEvents = false;
        }
        return wantsEvents;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // The detector sees every event first, so on an up event onSingleTapUp still finds
        // touchedNode set before dispatchTouchesEnded clears it. Its return value is ignored.
        gestureDetector.onTouchEvent(event); // handle tap, longpress, scroll and fling gestures.
        if(touchedNode == null) {
            // With no node held, a true result keeps the gesture's later events coming while the
            // background is showing; false on the down event lets the touch go elsewhere.
            if(isBackgroundLayerEnabled() && isBackgroundLayerActive()) {
                OffersLog.d("BubbleView", "onTouchEvent - no nodes being interacted with but background active");
            }
            else {
                handled = false;
            }
        }
        else {
            // Only these four action values are forwarded; other values, such as secondary-pointer
            // events, match no case and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dispatchTouchesBegan(event);
                    break;
                case MotionEvent.ACTION_UP:
                    dispatchTouchesEnded(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    dispatchTouchesMoved(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dispatchTouchesCancelled(event);
                    break;
            }
        }
        return handled;
    }

    private void dispatchTouchesBegan(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesBegan: " + event.toString());
        if (touchedNode != null && touchedNode instanceof TouchEvents) {
            ((TouchEvents) touchedNode).touchesBegan(event, this);
        }
    }

    private void dispatchTouchesMoved(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesMoved: " + event.toString());
        if (touchedNode != null && touchedNode instanceof TouchEvents) {
            ((TouchEvents) touchedNode).touchesMoved(event, this);
        }
    }

    private void dispatchTouchesCancelled(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesCancelled: " + event.toString());
        if (touchedNode != null) {
            if (touchedNode instanceof TouchEvents) {
                ((TouchEvents) touchedNode).touchesCancelled(event, this);
            }
            // The node is cleared even when it does not implement TouchEvents, which ends the
            // gesture.
            touchedNode = null;
        }
    }

    private void dispatchTouchesEnded(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesEnded: " + event.toString());
        if (touchedNode != null) {
            if (touchedNode instanceof TouchEvents) {
                ((TouchEvents) touchedNode).touchesEnded(event, this);
            }
            touchedNode = null;
        }
    }

    /**
     * GestureDetector.OnGestureListener interface methods
     */
    @Override
    public boolean onDown(MotionEvent event) {
        OffersLog.d("BubbleView", "onDown: " + event.toString());
        // The result only becomes the return value of gestureDetector.onTouchEvent, which
        // onTouchEvent ignores.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        OffersLog.d("BubbleView", "onFling: " + event1.toString() + event2.toString());
        if (touchedNode != null) {
            if (touchedNode instanceof GestureEvents) {
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        OffersLog.d("BubbleView", "onLongPress: " + event.toString());
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        OffersLog.d("BubbleView", "onScroll: " + event1.toString() + event2.toString());
        if (touchedNode != null) {
            // distanceX and distanceY are the distances scrolled since the previous onScroll call,
            // not from event1 to event2.
            if (touchedNode instanceof GestureEvents) {
                ((GestureEvents) touchedNode).gestureRecognized(new PanGestureRecognizer(event1,
                        event2, distanceX, distanceY));
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        OffersLog.d("BubbleView", "onShowPress: " + event.toString());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        OffersLog.d("BubbleView", "onSingleTapUp: " + event.toString());
        if (touchedNode != null) {
            // Called on the up event of a single tap, before dispatchTouchesEnded releases the
            // node.
            if (touchedNode instanceof GestureEvents) {
                ((GestureEvents) touchedNode).gestureRecognized(new TapGestureRecognizer(event));
            }
        }
        return true;
    }
}
