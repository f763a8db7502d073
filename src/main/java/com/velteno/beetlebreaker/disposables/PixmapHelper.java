/*
 * Carves explosion shapes out of an RGBA copy of the object being destroyed, then pushes only the
 * changed squares to its GPU texture. For each stage, mask images are loaded and turned into byte
 * maps: 0 ignore, 1 erase, 2 paint opaque, 3 paint blended. breakCircle and breakStarCircle apply
 * a map around a point, edit the pixmap and the shared static imageAMap, and queue that spot.
 * update, called later, uploads each queued square with glTexSubImage2D, empties the queue and
 * refreshes the progress gauge from the static pixelsDestroyed count. initExplosionMasks must run
 * before any break call, and the texture must exist before update.
 */
package com.velteno.beetlebreaker.disposables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Logger;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.screens.GameScreen;

/**
 * Using PixmapTextureData to "break" the object to destroy by erasing.
 *
 */
public class PixmapHelper implements Disposable {

    /**
     * Selects the mask breakCircle applies: REGULAR uses boom0, BIG boom1, TWIN_REGULAR boom0-1,
     * TWIN_BIG boom1-1 and MEGA boom2, all taken from the current stage's explosion folder.
     */
    public enum CIRCLE_TYPE {
        REGULAR,
        BIG,
        TWIN_REGULAR,
        TWIN_BIG,
        MEGA,
    }

    private final Logger log = new Logger("PixmapHelper");
    /**
     * Working image that the break methods edit; initTexture wraps it as the texture's data, so
     * edits appear on screen only after update uploads them.
     */
    private Pixmap pixmap;
    /**
     * Each mask image is paired with the alpha map of the same name below, which has exactly its
     * width times height entries.
     */
    private Pixmap explosionMask;
    private Pixmap explosionStarMask;
    private Pixmap explosionMaskBig;
    private Pixmap explosionMaskTween;
    private Pixmap explosionMaskTweenBig;
    private Pixmap explosionMaskMega;
    /**
     * The mask and map chosen by the latest breakCircle call.
     */
    private Pixmap explMask;

    /**
     * Fixed-size square scratch buffers used by update to stage uploads; the smallest one at least
     * as wide as a change is picked.
     */
    private final Pixmap renderPixmap32;
    private final Pixmap renderPixmap64;
    private final Pixmap renderPixmap128;
    private final Pixmap renderPixmap256;
    private final Pixmap renderPixmap512;

    /**
     * Per-pixel classes of each mask, stored column by column at index x * height + y: 0 leaves
     * the object pixel alone, 1 erases it, 2 copies the mask pixel over it and 3 blends the mask
     * pixel on top.
     */
    private byte[] explosionAlphaMap;
    private byte[] explosionBigAlphaMap;
    private byte[] explosionTweenAlphaMap;
    private byte[] explosionTweenBigAlphaMap;
    private byte[] explosionMegaAlphaMap;
    private byte[] explosionStarAlphaMap;
    private byte[] explMap;
    /**
     * Scratch colour reused by every mask loader to decode pixels, so decoding allocates nothing
     * per pixel.
     */
    private final Color color1 = new Color();
    /**
     * Set to the stage number by initExplosionMasks and only read back through getCurentMask.
     */
    private int curentMask;
    public final Color color = new Color();

    /**
     * Null after the copying constructor until initTexture runs.
     */
    public Texture texture;
    public Sprite sprite;
    /**
     * Spots waiting for upload; lastModification and lastStarModification count the filled
     * entries. Once 20 regular or 5 star spots are queued, further break calls do nothing until
     * update empties the queue.
     */
    public final PixmapChange[] modifications = new PixmapChange[20];
    public final PixmapChange[] starModifications = new PixmapChange[5];
    public int lastModification = 0;
    public int lastStarModification = 0;

    /**
     * Static, so shared by every helper; counts erased pixels and drives the progress gauge.
     */
    public static float pixelsDestroyed = 0f;

    /**
     * Per-pixel state of the object, indexed a * object height + b like the mask maps. breakCircle
     * writes 0 into erased cells; cells above 10 change only when isInsideArmor is true, and star
     * cracks outside stage 2 need 1 or 11.
     */
    public static byte[] imageAMap;

    /**
     * Centre of one edited spot in pixmap coordinates, plus the mask width that update uses to
     * choose the upload square.
     */
    public class PixmapChange {
        int x, y, width;

        void set(int x, int y, int width) {
            this.x = x;
            this.y = y;
            this.width = width;
        }
    }
    
    /**
     * Bounds for the break loops; pixels at or past them are skipped.
     */
    int objToDestroyW, objToDestroyH;

    /**
     * Leaves imageAMap with a single cell, so a full-size map must be assigned before the next
     * break call.
     */
    public static void resetStaticFields() {
        pixelsDestroyed = 0f;
        imageAMap = new byte[1];
    }


    /**
     * Copies the given pixmap into a new RGBA8888 one, so later edits never touch the caller's
     * image.
     */
    public PixmapHelper(float w, float h, Pixmap pixmap) {
        this.objToDestroyW = (int)w;
        this.objToDestroyH = (int)h;

        this.pixmap = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
        this.pixmap.drawPixmap(pixmap, 0, 0);

        for (int i = 0; i < modifications.length; i++) {
            modifications[i] = new PixmapChange();
        }

        for (int i = 0; i < starModifications.length; i++) {
            starModifications[i] = new PixmapChange();
        }

        renderPixmap32 = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
        renderPixmap64 = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        renderPixmap128 = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
        renderPixmap256 = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
        renderPixmap512 = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
    }

    /**
     * Adopts the given pixmap, sprite and texture as they are, so edits land in the caller's
     * pixmap; the object size is read from GameScreen.objectToDestroy, which must already be set.
     */
    public PixmapHelper(Pixmap pixmap, Sprite sprite, Texture texture) {
        PixmapHelper.pixelsDestroyed = 0f;

        this.pixmap = pixmap;
        this.sprite = sprite;
        this.texture = texture;

        this.objToDestroyW = (int) GameScreen.objectToDestroy.getWidth();
        this.objToDestroyH = (int) GameScreen.objectToDestroy.getHeight();

        enableTextureFiler();

        for (int i = 0; i < modifications.length; i++) {
            modifications[i] = new PixmapChange();
        }

        for (int i = 0; i < starModifications.length; i++) {
            starModifications[i] = new PixmapChange();
        }

        renderPixmap32 = new Pixmap(32, 32, Pixmap.Format.RGBA8888);
        renderPixmap64 = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        renderPixmap128 = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
        renderPixmap256 = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
        renderPixmap512 = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
    }

    public int getCurentMask() {
        return curentMask;
    }

    public void setCurentMask(int curentMask) {
        this.curentMask = curentMask;
    }

    //-----------------------------------------------------------------------
    public void initExplosionMasks() {
        // Every loader reads a file whose path contains GdxGame.stageNumber, so the masks match
        // the stage current at call time.
        setCurentMask(GdxGame.stageNumber);

        createStarMask();
        createRegularExplosionMask();
        createBigExplosionMask();
        createMegaExplosionMask();
        createTwinExplosionMask();
        createBigTwinExplosionMask();
    }

    //-----------------------------------------------------------------------
    public void createStarMask() {
        // Unlike the boom masks, a pixel here needs all three colour channels at 0.01 or above to
        // count as coloured, and only alpha 0.01 to become 1. Opaque grey (0.5, 0.5, 0.5, 1)
        // becomes 2, the same grey at alpha 0.5 becomes 3, opaque red (1, 0, 0, 1) becomes 1, and
        // fully transparent pixels stay 0.
        explosionStarMask = new Pixmap(Gdx.files.internal("data/atlas/star-explosion" + GdxGame.stageNumber + "/star-crack.png"));

        final int explStarW = explosionStarMask.getWidth();
        final int explStarH = explosionStarMask.getHeight();

        explosionStarAlphaMap = new byte[explStarW * explStarH];

        // Column-major loop matching the index a * explStarH + b that breakStarCircle reads.
        for (int a = 0; a < explStarW; a++) {
            for (int b = 0; b < explStarH; b++) {
                Color.rgba8888ToColor(color1, explosionStarMask.getPixel(a, b));

                if (color1.r >= 0.01f && color1.g >= 0.01f && color1.b >= 0.01f && color1.a >= 0.95f) {
                    explosionStarAlphaMap[a * explStarH + b] = 2;
                } else if (color1.r >= 0.01f && color1.g >= 0.01f && color1.b >= 0.01f &&
                        (color1.a < 0.95f && color1.a >= 0.01f)) {
                    explosionStarAlphaMap[a * explStarH + b] = 3;
                } else if (color1.a >= 0.01f) {
                    explosionStarAlphaMap[a * explStarH + b] = 1;
                }
            }
        }
    }

    public void createBigTwinExplosionMask() {
        // Any channel at 0.01 or above counts as coloured. Opaque black (0, 0, 0, 1) therefore
        // becomes 1 and is erased, opaque colour becomes 2, and colour with alpha from 0.01 to
        // below 0.95 becomes 3. Black with alpha under 0.1 stays 0, so faint dark fringes erase
        // nothing.
        explosionMaskTweenBig = new Pixmap(Gdx.files.internal("data/atlas/explosion" + GdxGame.stageNumber + "/boom1-1.png"));

        final int explW = explosionMaskTweenBig.getWidth();
        final int explH = explosionMaskTweenBig.getHeight();

        explosionTweenBigAlphaMap = new byte[explW * explH];

        for (int a = 0; a < explW; a++) {
            for (int b = 0; b < explH; b++) {
                Color.rgba8888ToColor(color1, explosionMaskTweenBig.getPixel(a, b));
                if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f) && color1.a >= 0.95f) {
                    explosionTweenBigAlphaMap[a * explH + b] = 2;
                } else if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f)
                        && (color1.a < 0.95f && color1.a >= 0.01f)) {
                    explosionTweenBigAlphaMap[a * explH + b] = 3;
                } else if (color1.a >= 0.1f) {
                    explosionTweenBigAlphaMap[a * explH + b] = 1;
                }
            }
        }
    }

    public void createTwinExplosionMask() {
        // Classifies boom0-1 with the same rules as createBigTwinExplosionMask; the result is used
        // by TWIN_REGULAR.
        explosionMaskTween = new Pixmap(Gdx.files.internal("data/atlas/explosion" + GdxGame.stageNumber + "/boom0-1.png"));

        final int explW = explosionMaskTween.getWidth();
        final int explH = explosionMaskTween.getHeight();

        explosionTweenAlphaMap = new byte[explW * explH];

        for (int a = 0; a < explW; a++) {
            for (int b = 0; b < explH; b++) {
                Color.rgba8888ToColor(color1, explosionMaskTween.getPixel(a, b));
                if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f) && color1.a >= 0.95f) {
                    explosionTweenAlphaMap[a * explH + b] = 2;
                } else if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f)
                        && (color1.a < 0.95f && color1.a >= 0.01f)) {
                    explosionTweenAlphaMap[a * explH + b] = 3;
                } else if (color1.a >= 0.1f) {
                    explosionTweenAlphaMap[a * explH + b] = 1;
                }
            }
        }
    }

    public void createMegaExplosionMask() {
        // Same classification for boom2, used by MEGA.
        explosionMaskMega = new Pixmap(Gdx.files.internal("data/atlas/explosion" + GdxGame.stageNumber + "/boom2.png"));

        final int explW = explosionMaskMega.getWidth();
        final int explH = explosionMaskMega.getHeight();

        explosionMegaAlphaMap = new byte[explW * explH];

        for (int a = 0; a < explW; a++) {
            for (int b = 0; b < explH; b++) {
                Color.rgba8888ToColor(color1, explosionMaskMega.getPixel(a, b));
                if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f) && color1.a >= 0.95f) {
                    explosionMegaAlphaMap[a * explH + b] = 2;
                } else if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f)
                        && (color1.a < 0.95f && color1.a >= 0.01f)) {
                    explosionMegaAlphaMap[a * explH + b] = 3;
                } else if (color1.a >= 0.1f) {
                    explosionMegaAlphaMap[a * explH + b] = 1;
                }
            }
        }
    }

    public void createBigExplosionMask() {
        // Same classification for boom1, used by BIG.
        explosionMaskBig = new Pixmap(Gdx.files.internal("data/atlas/explosion" + GdxGame.stageNumber + "/boom1.png"));

        final int explW = explosionMaskBig.getWidth();
        final int explH = explosionMaskBig.getHeight();

        explosionBigAlphaMap = new byte[explW * explH];

        for (int a = 0; a < explW; a++) {
            for (int b = 0; b < explH; b++) {
                Color.rgba8888ToColor(color1, explosionMaskBig.getPixel(a, b));
                if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f) && color1.a >= 0.95f) {
                    explosionBigAlphaMap[a * explH + b] = 2;
                } else if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f)
                        && (color1.a < 0.95f && color1.a >= 0.01f)) {
                    explosionBigAlphaMap[a * explH + b] = 3;
                } else if (color1.a >= 0.1f) {
                    explosionBigAlphaMap[a * explH + b] = 1;
                }
            }
        }
    }

    public void createRegularExplosionMask() {
        // Same classification for boom0, used by REGULAR.
        explosionMask = new Pixmap(Gdx.files.internal("data/atlas/explosion" + GdxGame.stageNumber + "/boom0.png"));

        final int explW = explosionMask.getWidth();
        final int explH = explosionMask.getHeight();

        explosionAlphaMap = new byte[explW * explH];

        for (int a = 0; a < explW; a++) {
            for (int b = 0; b < explH; b++) {
                Color.rgba8888ToColor(color1, explosionMask.getPixel(a, b));
                if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f) && color1.a >= 0.95f) {
                    explosionAlphaMap[a * explH + b] = 2;
                } else if ((color1.r >= 0.01f || color1.g >= 0.01f || color1.b >= 0.01f)
                        && (color1.a < 0.95f && color1.a >= 0.01f)) {
                    explosionAlphaMap[a * explH + b] = 3;
                } else if (color1.a >= 0.1f) {
                    explosionAlphaMap[a * explH + b] = 1;
                }
            }
        }
    }

    private void enableTextureFiler() {
        // Linear filtering applies when the viewport height ratio is at least 1.5 or the object
        // has a non-negative maxAngleIndex; otherwise nearest is used. Needs texture and
        // GameScreen.objectToDestroy to be non-null.
        if ((GdxGame.viewPortHeightRatio >= 1.5f) || GameScreen.objectToDestroy.maxAngleIndex >= 0) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Gdx.app.log("Filtering enabled ", "ObjectToDestroy");
        } else {
            texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            Gdx.app.log("Filtering disabled ", "ObjectToDestroy");
        }
    }

    public void initTexture() {
        // useMipMaps and disposePixmap are both false. The texture reads this pixmap without
        // owning it, and with no mipmaps a glTexSubImage2D on level 0 is enough to change what is
        // drawn.
        texture = new Texture(new PixmapTextureData(pixmap, Pixmap.Format.RGBA8888, false, false));
        enableTextureFiler();
        // project relies on this sprite's position, origin, rotation and size.
        sprite = new Sprite(texture);
    }


    /**
     * Starts over from a fresh copy of the given image and resets the shared count. The texture
     * field is not rebuilt here, so initTexture or reload is needed before the copy is shown; the
     * queue counters keep their values.
     */
    public void restartOnEnter(Pixmap pixmap, float w, float h) {
        PixmapHelper.pixelsDestroyed = 0f;

        this.objToDestroyW = (int)w;
        this.objToDestroyH = (int)h;

        this.pixmap = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
        this.pixmap.drawPixmap(pixmap, 0, 0);

        for (int i = 0; i < modifications.length; i++) {
            modifications[i] = new PixmapChange();
        }

        for (int i = 0; i < starModifications.length; i++) {
            starModifications[i] = new PixmapChange();
        }
    }

    /**
     * Copies the given image over the existing working pixmap, then uploads the whole pixmap into
     * the existing texture. If either step throws, the trace is printed and the count and queues
     * are left untouched.
     */
    public void restart(Pixmap pixmap){
        try{
            this.pixmap.drawPixmap(pixmap, 0, 0);
            texture.draw(this.pixmap, 0, 0);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }

        PixmapHelper.pixelsDestroyed = 0f;


        // Fresh PixmapChange objects replace the old ones; lastModification and
        // lastStarModification are not reset here.
        for (int i = 0; i < modifications.length; i++) {
            modifications[i] = new PixmapChange();
        }

        for (int i = 0; i < starModifications.length; i++) {
            starModifications[i] = new PixmapChange();
        }
    }

    /**
     * Turns a world point into pixmap coordinates by undoing the sprite transform: shift by the
     * origin point, rotate back, scale to pixmap pixels, move the origin to the corner and flip y.
     * Example: sprite at (100, 100), 200 by 200, origin (100, 100), no rotation, pixmap 400 by
     * 400. The point (250, 150) becomes (50, -50), scales to (100, -100), shifts to (300, -300)
     * and flips to (300, 300).
     */
    public void project(Vector2 position, float x, float y) {
        position.set(x, y);

        final float centerX = sprite.getX() + sprite.getOriginX();
        final float centerY = sprite.getY() + sprite.getOriginY();

        position.add(-centerX, -centerY);
        position.rotate(-sprite.getRotation());

        // Pixmap pixels per world unit; a 400-pixel pixmap drawn 200 units wide gives 2.
        final float scaleX = pixmap.getWidth() / sprite.getWidth();
        final float scaleY = pixmap.getHeight() / sprite.getHeight();

        position.x *= scaleX;
        position.y *= scaleY;

        position.add(pixmap.getWidth() * 0.5f, -pixmap.getHeight() * 0.5f);
        //flip y origin
        position.y *= -1f;
    }


    public int getPixel(Vector2 position) {
        return getPixel(position.x, position.y);
    }


    public int getPixel(float x, float y) {
        return pixmap.getPixel((int) x, (int) y);
    }

    /**
     * Draws value as the colour, subject to whatever blending mode is currently set.
     */
    public void setPixel(int x, int y, int value) {
        pixmap.drawPixel(x, y, value);
    }


    /**
     * Paints the star crack centred on (x, y) without erasing or counting anything, since only
     * classes 2 and 3 are read. Opaque crack pixels replace cells whose imageAMap value is 1 or
     * 11. Translucent ones are blended onto the same cells, except in stage 2, where any value of
     * 1 or more qualifies.
     */
    public synchronized void breakStarCircle(int x, int y) {
        if (lastStarModification == starModifications.length) return;

        final int explStarW = explosionStarMask.getWidth();
        final int explStarH = explosionStarMask.getHeight();

        pixmap.setColor(0, 0, 0, 0);

        int halfExplW = (explStarW / 2);
        int halfExplH = (explStarH / 2);
        int objHeight = (int) GameScreen.objectToDestroy.getHeight();

        // The loop covers a square the mask's size centred on (x, y). With a 64-wide mask and x =
        // 10, a runs from -22 to 41, and the bound check drops the 22 negative columns. For an odd
        // width, the last mask column is not visited.
        for (int a = x - halfExplW; a < x + halfExplW; a++) {
            for (int b = y - halfExplH; b < y + halfExplH; b++) {
                if (a >= 0 && b >= 0 && a < this.objToDestroyW && b < this.objToDestroyH) {
                    // Mask coordinates of this object pixel; a = x - halfExplW maps to mask column
                    // 0.
                    final int explosionX = a - x + halfExplW;
                    final int explosionY = b - y + halfExplH;

                    final byte imageAMapValue = imageAMap[a * objHeight + b];
                    if (explosionStarAlphaMap[explosionX * explStarH + explosionY] == 2 && (imageAMapValue == 1 || imageAMapValue == 11)) {
                        pixmap.drawPixmap(explosionStarMask, a, b, explosionX, explosionY, 1, 1);
                    }

                    if (GdxGame.stageNumber != 2 && explosionStarAlphaMap[explosionX * explStarH + explosionY] == 3 && (imageAMapValue == 1 || imageAMapValue == 11)) {
                        // Blending is set through the static Pixmap call, so it is switched back
                        // to None right after the single-pixel draw. Plain copies and erasing then
                        // overwrite pixels outright.
                        Pixmap.setBlending(Pixmap.Blending.SourceOver);
                        pixmap.drawPixmap(explosionStarMask, a, b, explosionX, explosionY, 1, 1);
                        Pixmap.setBlending(Pixmap.Blending.None);
                    }

                    if (GdxGame.stageNumber == 2 && explosionStarAlphaMap[explosionX * explStarH + explosionY] == 3 && imageAMapValue >= 1) {
                        Pixmap.setBlending(Pixmap.Blending.SourceOver);
                        pixmap.drawPixmap(explosionStarMask, a, b, explosionX, explosionY, 1, 1);
                        Pixmap.setBlending(Pixmap.Blending.None);
                    }
                }
            }
        }

        // Queues the spot with the mask width, so update uploads a square covering it.
        starModifications[lastStarModification++].set(x, y, explStarW);
    }

    /**
     * Applies the circleType mask centred on (x, y). Class 1 erases the pixel, clears its
     * imageAMap cell and adds to pixelsDestroyed; class 2 copies the mask pixel over it; class 3
     * blends the mask pixel on. Only cells with imageAMap of 1 or more change.
     */
    public synchronized void breakCircle(int x, int y, boolean isInsideArmor, CIRCLE_TYPE circleType) {

        switch (circleType) {
            case REGULAR:
                explMask = explosionMask;
                explMap = explosionAlphaMap;
                break;
            case BIG:
                explMask = explosionMaskBig;
                explMap = explosionBigAlphaMap;
                break;
            case TWIN_REGULAR:
                explMask = explosionMaskTween;
                explMap = explosionTweenAlphaMap;
                break;
            case TWIN_BIG:
                explMask = explosionMaskTweenBig;
                explMap = explosionTweenBigAlphaMap;
                break;
            case MEGA:
                explMask = explosionMaskMega;
                explMap = explosionMegaAlphaMap;
                break;
            default:
                return;
        }

        // Checked after the switch, so even a full queue leaves explMask and explMap set to the
        // requested type.
        if (lastModification == modifications.length) return;



        final int explW = explMask.getWidth();
        final int explH = explMask.getHeight();

        // Transparent colour used by drawPixel below; with blending None it writes alpha 0 and
        // cuts a hole.
        pixmap.setColor(0, 0, 0, 0);

        int halfExplW = (explW / 2);
        int halfExplH = (explH / 2);
        int objHeight = (int) GameScreen.objectToDestroy.getHeight();

        for (int a = x - halfExplW; a < x + halfExplW; a++) {
            for (int b = y - halfExplH; b < y + halfExplH; b++) {
                // Thanks to short-circuit &&, imageAMap is read only after the bounds checks pass,
                // so negative indices never reach it.
                if (a >= 0 && b >= 0 && a < this.objToDestroyW && b < this.objToDestroyH
                        && (isInsideArmor || imageAMap[a * objHeight + b] <= 10)) {
                    final int explosionX = a - x + halfExplW;
                    final int explosionY = b - y + halfExplH;

                    byte imageAMapValue = imageAMap[a * objHeight + b];
                    byte explMapValue = explMap[explosionX * explH + explosionY];

                    // Erased cells become 0 and then fail imageAMapValue >= 1, so two blasts over
                    // the same pixel count it only once.
                    if (explMapValue == 1 && imageAMapValue >= 1) {
                        imageAMap[a * objHeight + b] = 0;
                        pixmap.drawPixel(a, b);
                        pixelsDestroyed++;
                    }

                    if (explMapValue == 2 && imageAMapValue >= 1) {
                        pixmap.drawPixmap(explMask, a, b, explosionX, explosionY, 1, 1);
                    }

                    if (explMapValue == 3 && imageAMapValue >= 1) {
                        Pixmap.setBlending(Pixmap.Blending.SourceOver);
                        pixmap.drawPixmap(explMask, a, b, explosionX, explosionY, 1, 1);
                        Pixmap.setBlending(Pixmap.Blending.None);
                    }
                }
            }
            // Set inside the column loop, so it is reset to 1.0 on every column pass.
            GameScreen.pointsTimer = 1.0f;
        }

        // Queued even when no pixel changed, for example a blast lying wholly outside the object.
        modifications[lastModification++].set(x, y, explW);
    }

    /**
     * A width of 100 picks the 128 square; anything above 256 gets 512, however wide it is.
     */
    private Pixmap getPixmapForRadius(int width) {
        if (width <= 32) return renderPixmap32;
        else if (width <= 64) return renderPixmap64;
        else if (width <= 128) return renderPixmap128;
        else if (width <= 256) return renderPixmap256;
        return renderPixmap512;
    }

    public void update() {
        if (lastModification != 0 || lastStarModification != 0) {
            // glTexSubImage2D writes into the texture bound to GL_TEXTURE_2D, so this helper's
            // texture is bound first.
            Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, texture.getTextureObjectHandle());

            final int width = pixmap.getWidth();
            final int height = pixmap.getHeight();

            // When both queues hold spots, only the regular ones upload now and the star spots
            // wait for the next call. Only regular uploads start the screen shake.
            if (lastModification != 0) {
                for (int i = 0; i < lastModification; i++) {
                    PixmapChange pixmapChange = modifications[i];
                    Pixmap renderPixmap = getPixmapForRadius(pixmapChange.width);
                    int dstWidth = renderPixmap.getWidth();
                    int dstHeight = renderPixmap.getHeight();
                    // Centres the square on the spot, then clamps it inside the pixmap. With a
                    // 512-wide pixmap and the 128 square, x = 20 gives -44 and clamps to 0; x =
                    // 500 gives 436 and clamps to 384.
                    int x = pixmapChange.x - (dstWidth / 2);
                    int y = pixmapChange.y - (dstHeight / 2);

                    if (x + dstWidth > width) x = width - dstWidth;
                    else if (x < 0) x = 0;

                    if (y + dstHeight > height) y = height - dstHeight;
                    else if (y < 0) y = 0;

                    // fill paints the buffer with its own current colour, then the copy overwrites
                    // it with the dstWidth by dstHeight area of the working pixmap starting at (x,
                    // y).
                    renderPixmap.fill();
                    renderPixmap.drawPixmap(pixmap, 0, 0, x, y, dstWidth, dstHeight);
                    // Sends the buffer's pixels to level 0 at the same offset; the buffer is
                    // exactly dstWidth wide, so its rows line up with the region.
                    Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, x, y, dstWidth, dstHeight, GL20.GL_RGBA,
                            renderPixmap.getGLType(), renderPixmap.getPixels());

                }

                GameScreen.mShakeCounter = 15f;
                GameScreen.explosionShake();
                // Empties the queue; the PixmapChange objects are reused by later set calls.
                lastModification = 0;
            } else if (lastStarModification != 0) {
                for (int i = 0; i < lastStarModification; i++) {
                    PixmapChange pixmapChange = starModifications[i];
                    Pixmap renderPixmap = getPixmapForRadius(pixmapChange.width);
                    int dstWidth = renderPixmap.getWidth();
                    int dstHeight = renderPixmap.getHeight();
                    int x = pixmapChange.x - (dstWidth / 2);
                    int y = pixmapChange.y - (dstHeight / 2);

                    if (x + dstWidth > width) x = width - dstWidth;
                    else if (x < 0) x = 0;

                    if (y + dstHeight > height) y = height - dstHeight;
                    else if (y < 0) y = 0;

                    renderPixmap.fill();
                    renderPixmap.drawPixmap(pixmap, 0, 0, x, y, dstWidth, dstHeight);
                    Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, x, y, dstWidth, dstHeight, GL20.GL_RGBA,
                            renderPixmap.getGLType(), renderPixmap.getPixels());

                }
                // Same reset for the star queue.
                lastStarModification = 0;
            }

            //update the gauges
            GameScreen.bManager.pixelsLabelValue = PixmapHelper.pixelsDestroyed;
            // Progress as a percentage of objectToDestroy.pixelsToDestroy; 500 of 2000 pixels
            // gives 25.
            GameScreen.bManager.pixelsLabelValue = (GameScreen.bManager.pixelsLabelValue / GameScreen.objectToDestroy.pixelsToDestroy) * 100.0f;
            GameScreen.jar.setProgress(GameScreen.bManager.pixelsLabelValue);
        }
    }

    public void reload() {
        // Wraps the current pixmap in a new texture with the same non-owning, mipmap-free settings
        // as initTexture and reapplies filtering. The sprite field is not updated here.
        texture = new Texture(new PixmapTextureData(pixmap, Pixmap.Format.RGBA8888, false, false));
        enableTextureFiler();
    }

    /**
     * Frees the pixmap and texture in separate try blocks, so a failure with one still frees the
     * other; masks and upload buffers stay alive.
     */
    public void clearTexture() {
        try {
            pixmap.dispose();
        } catch (Exception e) {
            log.error("pixmap dispose failed");
        }
        try {
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }
    }

    @Override
    public void dispose() {
        // Frees every mask, the pixmap, the texture and the five upload buffers, each in its own
        // guard. A field that was never set, such as a mask when initExplosionMasks never ran,
        // throws inside its try and is only logged.
        try {
            explosionMask.dispose();
        } catch (Exception e) {
            log.error("explosionMask dispose failed");
        }
        try {
            explosionMaskBig.dispose();
        } catch (Exception e) {
            log.error("explosionMaskBig dispose failed");
        }
        try {
            explosionMaskTween.dispose();
        } catch (Exception e) {
            log.error("explosionMaskTween dispose failed");
        }
        try {
            explosionMaskTweenBig.dispose();
        } catch (Exception e) {
            log.error("explosionMaskTweenBig dispose failed");
        }
        try {
            explosionMaskMega.dispose();
        } catch (Exception e) {
            log.error("explosionMaskMega dispose failed");
        }
        try {
            explosionStarMask.dispose();
        } catch (Exception e) {
            log.error("explosionStarMask dispose failed");
        }
        try {
            pixmap.dispose();
        } catch (Exception e) {
            log.error("pixmap dispose failed");
        }
        try {
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }
        try {
            renderPixmap32.dispose();
        } catch (Exception e) {
            log.error("renderPixmap32 dispose failed");
        }
        try {
            renderPixmap64.dispose();
        } catch (Exception e) {
            log.error("renderPixmap64 dispose failed");
        }
        try {
            renderPixmap128.dispose();
        } catch (Exception e) {
            log.error("renderPixmap128 dispose failed");
        }
        try {
            renderPixmap256.dispose();
        } catch (Exception e) {
            log.error("renderPixmap256 dispose failed");
        }
        try {
            renderPixmap512.dispose();
        } catch (Exception e) {
            log.error("renderPixmap512 dispose failed");
        }
    }
}
