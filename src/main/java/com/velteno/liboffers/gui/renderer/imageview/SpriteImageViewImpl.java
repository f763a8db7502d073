/*
 * Shows a sprite as an ImageView placed directly inside a parent ViewGroup. The two public
 * constructors validate their arguments and take the image either as a ready Bitmap or by decoding
 * an asset from the active theme. Both then add the view to the given parent. Position, width and
 * height are kept in fields and pushed to the view's bounds by applyFrame whenever one of them
 * changes. shutdown detaches the view from its parent, and the GL drawing and matrix calls are
 * accepted but do nothing.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;

public class SpriteImageViewImpl extends ImageView implements Sprite {

    private Point position;
    private Point rotation;
    private int width;
    private int height;
    private String identifier;

    /**
     * Leaves identifier null and adds the view to no parent.
     */
    protected SpriteImageViewImpl(Context context) {
        super(context);
        position = new Point(0, 0);
        rotation = new Point(0, 0);
    }

    public SpriteImageViewImpl(Context context, String spriteIdentifier, Bitmap image, ViewGroup viewGroup) throws IllegalArgumentException {
        super(context);

        // The checks run in order, so the first invalid argument decides the exception message.
        if ((spriteIdentifier == null) || (spriteIdentifier.isEmpty())) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        } else if (image == null) {
            throw new IllegalArgumentException("Invalid image specified for Sprite");
        }  else if (viewGroup == null) {
            throw new IllegalArgumentException("Invalid view group specified for Sprite");
        }

        identifier = spriteIdentifier;
        position = new Point(0, 0);
        setBackgroundColor(Color.TRANSPARENT);
        setImageBitmap(image);

        // The view starts with zero size and margins of -1000, placing it outside the parent's
        // visible area until a frame is applied.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);// todo - this isn't right you should probably use the layoutpartams stored on the spriteinfo.
        params.setMargins(-1000, -1000, 0, 0);
        viewGroup.addView(this, params);
    }

    public SpriteImageViewImpl(Context context, String spriteIdentifier, String filename, ViewGroup viewGroup) throws IllegalArgumentException {
        super(context);

        if ((spriteIdentifier == null) || (spriteIdentifier.isEmpty())) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        } else if ((filename == null) || (filename.isEmpty())) {
            throw new IllegalArgumentException("Invalid asset specified for Sprite");
        } else if (viewGroup == null) {
            throw new IllegalArgumentException("Invalid view group specified for Sprite");
        }

        identifier = spriteIdentifier;
        position = new Point(0, 0);
        setBackgroundColor(Color.TRANSPARENT);

        Bitmap bitmap = null;
        Theme currentTheme = ThemeManager.getInstance().activeTheme();
        try {
            InputStream file = currentTheme.openAsset(filename, getContext(), "images");
            // The inner finally closes the stream whether or not decoding succeeds, and a failure
            // to close is ignored.
            try {
                bitmap = BitmapFactory.decodeStream(file);
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        } catch (java.io.IOException e) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + filename);
        } catch (NullPointerException e) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + filename);
        }

        // If the asset can't be read or decoded, the sprite gets no image but is still added to
        // the parent, so callers get a blank view instead of an exception.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        viewGroup.addView(this);
    }

    @Override
    public void shutdown() {
        // After removal getParent returns null, so repeated calls do nothing.
        ViewGroup parentView = (ViewGroup)getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    @Override
    public void setPosition(PointF position) {
        // Coordinates are truncated toward zero, so (10.9, -2.5) becomes (10, -2).
        this.position = new Point((int)position.x, (int)position.y);
        applyFrame();
    }

    @Override
    public void setFrame(RectF frame) {
        position = new Point((int)frame.left, (int)frame.top);
        // The rectangle's right and bottom values are taken as width and height, not as far edges.
        width = (int)frame.right;
        height = (int)frame.bottom;
        applyFrame();
    }

    @Override
    public void drawWithProjectionMatrix(float projectionMatrix[]) {
        // Do nothing - no GL views
    }

    @Override
    public void setMatrix(float[] matrix) {
        // NOT SUPPORTED - doesn't supply all the information we need to implement this
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void updateAlpha(float alpha) {
        // Handle version and nuances
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
            // setAlpha(float) requires API level 11
            setAlpha(alpha);
        } else {
            if (getDrawable() != null) {// could be null when being created
                // Maps alpha from 0–1 onto the drawable's 0–255 scale, truncating, so 0.5 gives
                // 127.
                getDrawable().setAlpha((int)(alpha * 255));
            }
        }
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setScale(float sx, float sy) {
        super.setScaleX(sx);
        super.setScaleY(sy);
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
        applyFrame(); // todo - is this correct? Or should we update layout params instead??
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
        applyFrame();
    }

    @Override
    public void setRotation(PointF value) {
        rotation = new Point((int)value.x, (int)value.y);
        applyFrame();
    }

    /**
     * Bounds are position plus size: position (10, 20) with width 50 and height 40 gives left 10,
     * top 20, right 60, bottom 60.
     */
    void applyFrame() {
        // TODO - see above todo note in setWidth
        super.setFrame(position.x, position.y, position.x + width, position.y + height);
    }
}
