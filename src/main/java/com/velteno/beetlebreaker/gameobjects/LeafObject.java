/*
 * Draws a level leaf with zero to three earned stars, and turns a tap on it into a switch to that
 * level's game. The star count is read from saved progress when the leaf is built. setSkin must
 * run before drawing, so that the atlas regions and the star geometry exist. Touches are shared
 * with the stage background's listener: presses and drags are passed on so the stage can scroll,
 * and a release opens the level only when there was no drag and the stage is not moving.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.screens.StageScreen;

/**
 * Level leaf on the stage screen.
 * Shows the stars earned for the level and opens the level on tap.
 *
 */
public class LeafObject extends GameObject {

    /**
     * Region name of the open leaf; the bud region uses the same name with -closed appended.
     */
    private final String skinName;
    /**
     * Progress string: drawSkin draws nothing for -1, the leaf alone for 0, and the leaf plus that
     * many stars for 1 to 3; any other value draws nothing.
     */
    private String stars;
    private final int level;
    private final GdxGame game;
    /**
     * Screen-space offset of the current drag from the press point, reused across drag events.
     */
    private final Vector2 mDrag;
    private float touchx;
    private float touchy;
    private final String angle;
    private TextureRegion star1Region;
    private TextureRegion star2Region;
    private TextureRegion star3Region;
    private TextureRegion bud;
    private TextureRegion leaf;
    /**
     * Star sizes in actor units, proportional to the leaf width.
     */
    private Vector2 star1WH;
    private Vector2 star2WH;
    private Vector2 star3WH;
    /**
     * Star offsets from the leaf's lower-left corner, chosen by the angle layout.
     */
    private Vector2 star1XY;
    private Vector2 star2XY;
    private Vector2 star3XY;
    private Vector2 leafWH;
    /**
     * Star rotation origins, measured from each star's own corner back to the leaf origin.
     */
    private Vector2 star1OrXY;
    private Vector2 star2OrXY;
    private Vector2 star3OrXY;
    private boolean filtersSet = false;

    public LeafObject(String skinName, String name, boolean visible, GdxGame game, int level, String levelName, String angle, int budOrX, int budOrY, int budX, int budY) {
        super(name, "", visible);
        this.skinName = skinName;
        this.angle = angle;
        this.game = game;
        this.level = level;
        try {
            // Saved star string for this level, looked up with no as the default argument; if the
            // lookup throws, the trace is printed and stars is not assigned.
            this.stars = GdxGame.files.getOptionsAndProgress("levels", levelName, "no");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDrag = new Vector2(0, 0);
    }

    @Override
    public void setPositionXY(float x, float y) {
        // Positions are given in a base layout and scaled by the HD ratios, so x 100 with a ratio
        // of 1.5 lands at 150.
        this.setX(GdxGame.HD_X_RATIO * x);
        this.setY(GdxGame.HD_Y_RATIO * y);
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getStars() {
        return this.stars;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(BBClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void clearSkin() {
        super.clearSkin();
        this.star1Region = null;
        this.star2Region = null;
        this.star3Region = null;
        this.bud = null;
        this.leaf = null;
    }

    @Override
    public void setSkin() {
        super.setSkin();
        try {
            // All five regions come from one atlas, keyed by the folder name the superclass holds;
            // an atlas that is not loaded throws, which is logged and ends setSkin before anything
            // is assigned.
            this.star1Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-level1");
            this.star2Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-level2");
            this.star3Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-level3");
            this.bud = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion(skinName + "-closed");
            this.leaf = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion(skinName);
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in LeafObject");
            return;
        }
        // findRegion returns null for an absent name, so missing star regions end setSkin before
        // any geometry is computed; a missing leaf only skips the sizing that depends on it.
        if (star1Region == null || star2Region == null || star3Region == null) {
            Gdx.app.log("Skin not found!!! ", "in LeafObject");
            return;
        }

        this.filtersSet = false;

        if (leaf != null) {
            // The actor takes the leaf region's pixel size, and every star size and offset below
            // is proportional to it.
            this.setWidth(leaf.getRegionWidth());
            this.setHeight(leaf.getRegionHeight());
        }

        // Star sizes scale by leaf width over 100, and both axes use the width so the region's
        // aspect ratio holds: a 40x40 star on a 110-wide leaf becomes 44x44.
        star1WH = new Vector2(star1Region.getRegionWidth() * this.getWidth() / 100, star1Region.getRegionHeight() * this.getWidth() / 100);
        star2WH = new Vector2(star2Region.getRegionWidth() * this.getWidth() / 100, star2Region.getRegionHeight() * this.getWidth() / 100);
        star3WH = new Vector2(star3Region.getRegionWidth() * this.getWidth() / 100, star3Region.getRegionHeight() * this.getWidth() / 100);
        // Any angle other than left takes the second layout; on a 110x110 leaf the left layout
        // steps the stars down and to the left, at (60,90), (40,80) and (30,70).
        if (angle.equals("left")) {
            star1XY = new Vector2(this.getWidth() - 50 * this.getWidth() / 110f, this.getHeight() - this.getHeight() * 20 / 110f);
            star2XY = new Vector2(star1XY.x - this.getWidth() * 20 / 110f, star1XY.y - this.getWidth() * 10 / 110f);
            star3XY = new Vector2(star2XY.x - this.getWidth() * 10 / 110f, star2XY.y - this.getWidth() * 10 / 110f);
        } else {
            // This layout starts near the left edge and steps down and to the right: on a 110x110
            // leaf the stars sit at (20,90), (40,70) and (60,50).
            star1XY = new Vector2(this.getWidth() - 90 * this.getWidth() / 110f, this.getHeight() - this.getHeight() * 20 / 110f);
            star2XY = new Vector2(star1XY.x + this.getWidth() * 20 / 110f, star1XY.y - this.getHeight() * 20 / 110f);
            star3XY = new Vector2(star2XY.x + this.getWidth() * 20 / 110f, star2XY.y - this.getHeight() * 20 / 110f);
        }
        if (leaf != null) {
            leafWH = new Vector2(leaf.getRegionWidth(), leaf.getRegionHeight());
        }

        // Each star's origin is the leaf origin seen from the star's own corner, so scaling and
        // rotation turn the stars about the same point as the leaf and they stay in place on it.
        star1OrXY = new Vector2(getOriginX() - star1XY.x, getOriginY() - star1XY.y);
        star2OrXY = new Vector2(getOriginX() - star2XY.x, getOriginY() - star2XY.y);
        star3OrXY = new Vector2(getOriginX() - star3XY.x, getOriginY() - star3XY.y);

    }

    private void drawSkin(SpriteBatch batch, float parentAlpha, String stars) {
        batch.setColor(this.getColor());
        // Stars are drawn after the leaf so they sit on top; leafWH is read only when leaf is
        // non-null, which is also when setSkin assigned it.
        if (!stars.equals("-1")) {
            if (stars.equals("0")) {
                if (leaf != null) {
                    batch.draw(leaf, getX(), getY(), getOriginX(), getOriginY(), leafWH.x, leafWH.y, getScaleX(), getScaleY(), getRotation());
                }
            } else if (stars.equals("1")) {
                if (leaf != null) {
                    batch.draw(leaf, getX(), getY(), getOriginX(), getOriginY(), leafWH.x, leafWH.y, getScaleX(), getScaleY(), getRotation());
                }
                batch.draw(star1Region, getX() + star1XY.x, getY() + star1XY.y, star1OrXY.x, star1OrXY.y, star1WH.x, star1WH.y, getScaleX(), getScaleY(), getRotation());
            } else if (stars.equals("2")) {
                if (leaf != null) {
                    batch.draw(leaf, getX(), getY(), getOriginX(), getOriginY(), leafWH.x, leafWH.y, getScaleX(), getScaleY(), getRotation());
                }
                batch.draw(star1Region, getX() + star1XY.x, getY() + star1XY.y, star1OrXY.x, star1OrXY.y, star1WH.x, star1WH.y, getScaleX(), getScaleY(), getRotation());
                batch.draw(star2Region, getX() + star2XY.x, getY() + star2XY.y, star2OrXY.x, star2OrXY.y, star2WH.x, star2WH.y, getScaleX(), getScaleY(), getRotation());
            } else if (stars.equals("3")) {
                if (leaf != null) {
                    batch.draw(leaf, getX(), getY(), getOriginX(), getOriginY(), leafWH.x, leafWH.y, getScaleX(), getScaleY(), getRotation());
                }
                batch.draw(star1Region, getX() + star1XY.x, getY() + star1XY.y, star1OrXY.x, star1OrXY.y, star1WH.x, star1WH.y, getScaleX(), getScaleY(), getRotation());
                batch.draw(star2Region, getX() + star2XY.x, getY() + star2XY.y, star2OrXY.x, star2OrXY.y, star2WH.x, star2WH.y, getScaleX(), getScaleY(), getRotation());
                batch.draw(star3Region, getX() + star3XY.x, getY() + star3XY.y, star3OrXY.x, star3OrXY.y, star3WH.x, star3WH.y, getScaleX(), getScaleY(), getRotation());
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        this.drawSkin(batch, parentAlpha, stars);
    }

    public BBClickListener clickListener = new BBClickListener() {

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // The press goes to the stage background first, in raw screen coordinates, so a drag
            // that starts on a leaf can still scroll the stage.
            StageScreen.background1.clickListener.touchDown(event, Gdx.input.getX(), Gdx.input.getY(), pointer, button);
            GdxGame.isStageDragged = false;
            // Start point of the press in screen coordinates, used to measure the drag distance.
            touchx = Gdx.input.getX();
            touchy = Gdx.input.getY();
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // Offset from the press point: a move of 6 right and 8 down gives length 10, which is
            // not past the threshold, so the touch still counts as a tap.
            mDrag.x = Gdx.input.getX() - touchx;
            mDrag.y = Gdx.input.getY() - touchy;
            // past a small threshold the touch counts as a stage drag
            if (mDrag.len() > 10) {
                GdxGame.isStageDragged = true;
                StageScreen.background1.clickListener.touchDragged(event, Gdx.input.getX(), Gdx.input.getY(), pointer);
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            // A dragged release belongs to the stage and is passed on to it; otherwise the tap is
            // ignored while the stage is still moving.
            if (!GdxGame.isStageDragged) {
                if (!GdxGame.isStageMoving && !GdxGame.isStageDragged) {
                    // A visible lock for a stage number the player has reached, or a stars value
                    // of -1, gives only a plain tap sound; every other case plays tap3 and goes to
                    // the loading screen, set to return to the stage and to load this level's
                    // game.
                    if (StageScreen.lock2Back.isVisible() && GdxGame.stageNumber > 1) {
                        AudioPlayer.playSound("tap1");
                    } else if (StageScreen.lock3Back.isVisible() && GdxGame.stageNumber > 2) {
                        AudioPlayer.playSound("tap1");
                    } else if (StageScreen.lock4Back.isVisible() && GdxGame.stageNumber > 3) {
                        AudioPlayer.playSound("tap1");
                    } else if (stars.equals("-1")) {
                        AudioPlayer.playSound("tap1");
                    } else {
                        AudioPlayer.playSound("tap3");
                        game.loadingScreen.setPrevScreenName("stage");
                        game.loadingScreen.setNextScreen("game", level);
                        game.changeScreen("loading");
                    }
                }
            } else {
                StageScreen.background1.clickListener.touchUp(event, Gdx.input.getX(), Gdx.input.getY(), pointer, button);
            }
        }
    };
}
