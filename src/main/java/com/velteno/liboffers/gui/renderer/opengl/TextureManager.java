package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.OffersLog;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The GUI's textures, made once per key on the GL thread: theme images, offer images from their
 * downloaded bytes, and bitmaps drawn by the nodes. A texture that cannot be made is 0, which
 * draws nothing.
 */
public class TextureManager {

    private static TextureManager sharedInstance = null;

    /**
     * Theme image names, offer keys and bitmap keys share this one map. It is not locked, so use
     * it on the GL thread.
     */
    private final HashMap<String, Integer> textures = new HashMap<String, Integer>();

    public static synchronized TextureManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TextureManager();
        }
        return sharedInstance;
    }

    /** Deletes every texture; call on the GL thread. */
    public static synchronized void releaseInstance() {
        if (sharedInstance != null) {
            // Textures are deleted one name per call; the names are only valid in the current
            // context.
            for (Integer texture : sharedInstance.textures.values()) {
                GLES20.glDeleteTextures(1, new int[] {texture}, 0);
            }
            sharedInstance.textures.clear();
            sharedInstance = null;
        }
    }

    /** The image named in the active theme's images folder. */
    public int textureForThemeImage(String name, Context context) {
        Integer texture = textures.get(name);
        if (texture != null) {
            return texture;
        }
        Bitmap bitmap = null;
        try {
            Theme theme = ThemeManager.getInstance().activeTheme();
            InputStream in = theme.openAsset(name, context, "images");
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            OffersLog.e("OffersTextureManager", "Failed to load theme image " + name + " - " + e);
        }
        return textureForBitmap(name, bitmap);
    }

    /** An image from its encoded bytes, such as an offer's downloaded image. */
    public int textureForImageData(String key, byte[] data) {
        Integer texture = textures.get(key);
        if (texture != null) {
            return texture;
        }
        // Null data is treated like bytes that cannot be decoded.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            OffersLog.e("OffersTextureManager", "Failed to decode image data for " + key);
        }
        return textureForBitmap(key, bitmap);
    }

    /** A bitmap under a key; an existing texture of that key is kept. */
    public int textureForBitmap(String key, Bitmap bitmap) {
        Integer texture = textures.get(key);
        if (texture != null) {
            return texture;
        }
        // A null bitmap is not cached, so a later call with a real bitmap under the same key still
        // creates the texture.
        if (bitmap == null) {
            return 0;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Without mipmaps, a min filter other than LINEAR or NEAREST leaves the texture
        // incomplete, and it would sample as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // ES 2.0 needs clamp-to-edge for textures whose sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The bitmap is uploaded but not recycled; it stays with the caller.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        textures.put(key, ids[0]);
        return ids[0];
    }
}
