/*
 * Declares what a drawable image offers: placement by position or frame, size, scale, rotation and
 * alpha. It is drawn through a projection matrix the caller supplies, and released with shutdown.
 */
package com.velteno.liboffers.gui.renderer;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An image placed, scaled, rotated and faded on screen.
 */
public interface Sprite {

    void shutdown();

    void setPosition(PointF position);

    void setFrame(RectF frame);

    void drawWithProjectionMatrix(float[] projectionMatrix);

    void setMatrix(float[] matrix);

    void updateAlpha(float alpha);

    String getIdentifier();

    void setScale(float sx, float sy);

    void setWidth(int width);

    void setHeight(int height);

    void setRotation(PointF value);
}
