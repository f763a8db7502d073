/*
 * Draws a single-region beetle from the "mega" region of its folder's atlas, on top of
 * AbstractBeetle's state and flight handling. setSkin fetches the region, sizes the actor to it
 * and sets the rotation origin at its center. clearSkin nulls the region again, and draw renders
 * nothing while it is null. Each draw turns BREAKING into EXPLODE once the beetle manager reports
 * no eggs in flight for this beetle. In the other visible states it draws particles and the
 * region, then calls fly.
 */
package com.velteno.beetlebreaker.beetles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class MegaBeetle extends AbstractBeetle {
  //Part of mega
  private TextureRegion legsRegion;
  private Vector2 legsOrXY;
  private Vector2 legsXY;
  private Vector2 legsWH;

  private boolean enableTextureFilter = false;

  /**
   * Only a specs map is accepted, and the parent's init reads it. The beetle starts asleep with an
   * empty skin name.
   */
  public MegaBeetle(String name, String folderName, HashMap<String, Integer> beetleSpecs) {
    super(name, folderName);
    super.init(beetleSpecs);
    this.skinName = "";
    this.activeState = BeetleState.SLEEP;
  }

  @Override
  public ArrayList<String> getNames() {
    // This beetle has no name list and returns null, so callers of getNames must allow for that.
    return null;
  }

  @Override
  public void onStateChanged(BeetleState newState) {
    super.onStateChanged(newState);
  }

  @Override
  public void clearSkin() {
    this.legsRegion = null;
    enableTextureFilter = false;
  }

  @Override
  public void setSkin() {
    try {
      // A GdxRuntimeException from the atlas lookup is logged and leaves the layout unset.
      legsRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("mega");
    } catch (GdxRuntimeException e) {
      e.printStackTrace();
      Gdx.app.log("Skin not found!!! ", "in MegaBeetle");
      return;
    }
    // findRegion gives null for a missing name, and the early return keeps draw skipping this
    // beetle.
    if (legsRegion == null) {
      Gdx.app.log("Skin not found!!! ", "in MegaBeetle");
      return;
    }

    legsXY = new Vector2(0, 0);

    legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());
    setWidth(legsWH.x);
    setHeight(legsWH.y);

    // Origin at the region center, for example (40, 30) for an 80x60 region, so scaling and
    // rotation stay centered.
    legsOrXY = new Vector2(legsWH.x / 2, legsWH.y / 2);
  }

  @Override
  protected void drawSkin(SpriteBatch batch, float parentAlpha) {
    super.drawSkin(batch, parentAlpha);
    batch.setColor(this.getColor());
    batch.draw(legsRegion, getX() + legsXY.x, getY() + legsXY.y, legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
  }

  @Override
  public void draw(SpriteBatch batch, float parentAlpha) {
    if (legsRegion == null)
      return;

    // A breaking beetle becomes EXPLODE only after the beetle manager reports that none of its
    // eggs are still flying.
    if (this.getState() == BeetleState.BREAKING && !GameScreen.bManager.isEggsInFly(this))
      this.setState(BeetleState.EXPLODE);

    // In SLEEP, EXPLODE, BREAKING and HIDDEN nothing is drawn and fly is not called.
    if (this.getState() != BeetleState.SLEEP &&
        this.getState() != BeetleState.EXPLODE &&
        this.getState() != BeetleState.BREAKING &&
        this.getState() != BeetleState.HIDDEN) {
      drawParticles(batch, parentAlpha);

      drawSkin(batch, parentAlpha);

      super.fly();
    }
  }
}
