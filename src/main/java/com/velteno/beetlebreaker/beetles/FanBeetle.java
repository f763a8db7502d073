/*
 * Draws a beetle that shows a closed shell on the ground and spread wings in flight, with eyes
 * that grow as the slingshot is pulled. setSkin looks up eight atlas regions and precomputes each
 * part's offset, size and rotation origin; draw does nothing unless all eight are present, so
 * setSkin must succeed first and clearSkin silences drawing again. onStateChanged sets the wing
 * flag and launch eye size, and drawSkin then shrinks the eyes during flight. draw also turns
 * BREAKING into EXPLODE once no eggs are in flight, and it renders and advances flight only
 * outside the SLEEP, EXPLODE, BREAKING and HIDDEN states.
 */
package com.velteno.beetlebreaker.beetles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Beetle class with fly logic
 */
public class FanBeetle extends AbstractBeetle {
    private TextureRegion legsRegion;
    private TextureRegion musRegion;
    private TextureRegion eyesRegion;
    private TextureRegion closedRegion;
    private TextureRegion leftBackRegion;
    private TextureRegion rightBackRegion;
    private TextureRegion leftWingRegion;
    private TextureRegion rightWingRegion;
    /**
     * Offsets of each part from the actor position, scaled by the HD ratios; legs sit at zero and
     * set the actor's size.
     */
    private Vector2 legsXY;
    private Vector2 musXY;
    private Vector2 eyesXY;
    private Vector2 closedXY;
    private Vector2 leftBackXY;
    private Vector2 rightBackXY;
    private Vector2 leftWingXY;
    private Vector2 rightWingXY;
    /**
     * Region sizes in texels, read from the atlas in setSkin.
     */
    private Vector2 legsWH;
    private Vector2 musWH;
    private Vector2 eyesWH;
    private Vector2 closedWH;
    private Vector2 leftBackWH;
    private Vector2 rightBackWH;
    private Vector2 leftWingWH;
    private Vector2 rightWingWH;
    /**
     * Rotation origins, chosen so that every part turns about the centre of the legs region rather
     * than its own centre.
     */
    private Vector2 legsOrXY;
    private Vector2 musOrXY;
    private Vector2 eyesOrXY;
    private Vector2 closedOrXY;
    private Vector2 leftBackOrXY;
    private Vector2 rightBackOrXY;
    private Vector2 leftWingOrXY;
    private Vector2 rightWingOrXY;
    /**
     * False only while the state is INFLY; it picks between the closed shell and the four wing
     * regions in drawSkin.
     */
    private boolean drawClosed = true;
    /**
     * Stored eye scale used when the pull-driven branch in drawSkin is skipped: reset to 1 on
     * ACTIVE, raised on ANIM_TO_FLY and decayed during INFLY.
     */
    private float eyesScaleX;
    private float eyesScaleY;
    private float eyesScale;
    /**
     * The mustache is drawn at this fixed scale and ignores the actor's own scale.
     */
    private final float musScaleXY = 1.0f;
    private float powerLen;
    private boolean enableTextureFilter = false;
    /**
     * Name list handed out by getNames as the same object, not a copy.
     */
    private ArrayList<String> names;

    /**
     * The type is stored directly, and the beetle starts in SLEEP, so draw shows nothing until its
     * state changes.
     */
    public FanBeetle(String gameSkin, String skinName, int type, ArrayList<String> names) {
        super(gameSkin, skinName);
        this.type = type;
        this.names = names;
        this.skinName = "";
        this.activeState = BeetleState.SLEEP;
    }

    /**
     * Lets the base class init read its settings from params instead of taking a single type
     * value.
     */
    public FanBeetle(String gameSkin, String skinName, HashMap<String, Integer> params, ArrayList<String> names) {
        super(gameSkin, skinName);
        super.init(params);
        this.names = names;
        this.skinName = "";
        this.activeState = BeetleState.SLEEP;
    }

    @Override
    public void onStateChanged(BeetleState newState) {

        if (newState == BeetleState.ACTIVE) {
            eyesScaleX =1;
            eyesScaleY=1;
        }

        // Launch eye size is fixed once here: a pull of length 250 adds 0.5, so eyes reset to 1 on
        // ACTIVE become 1.5. The amount is added to the current value, not to 1.
        if (newState == BeetleState.ANIM_TO_FLY) {

               eyesScaleX += Slingshot.getSlingshotPower().len()/500;
            eyesScaleY = eyesScaleX;

        }

        // Every state other than INFLY, including ANIM_TO_FLY, keeps the closed shell.
        if (newState==BeetleState.INFLY) {
            drawClosed =false;
        }else{drawClosed=true;}
        // Base class handling runs after the local eye and wing fields are updated.
        super.onStateChanged(newState);
    }


    // releasing skin regions
    @Override
    public void clearSkin() {

        legsRegion = null;
        musRegion = null;
        eyesRegion = null;
        closedRegion = null;
        leftBackRegion = null;
        rightBackRegion = null;
        leftWingRegion = null;
        rightWingRegion = null;
        enableTextureFilter = false;
    }

    @Override
    public void setSkin() {

        // All regions come from one atlas under data/atlas/<folderName>/pack; if the manager
        // throws, the error is logged and no geometry is computed, so draw stays blank.
        try {

            legsRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-legs");
            musRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-mus");
            eyesRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-eyes");
            closedRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-closed");
            leftBackRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-left-back");
            rightBackRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-right-back");
            leftWingRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-left-wing");
            rightWingRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("fan-right-wing");

        } catch (GdxRuntimeException e) {

            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in BoomBeetle");

            return;
        }

        // findRegion can return null for a missing name, so geometry is built only when all eight
        // regions exist.
        if (legsRegion != null && musRegion != null&& eyesRegion!=null
                &&closedRegion!=null&&leftBackRegion!=null&&rightBackRegion!=null
                &&leftWingRegion!=null&&rightWingRegion!=null) {
            legsXY = new Vector2(0, 0);
            musXY = new Vector2(11 * GdxGame.HD_X_RATIO, 27 * GdxGame.HD_Y_RATIO);
            eyesXY = new Vector2(10*GdxGame.HD_X_RATIO, 34 * GdxGame.HD_Y_RATIO);
            closedXY=  new Vector2(10*GdxGame.HD_X_RATIO, 34 * GdxGame.HD_Y_RATIO);
            closedXY = new Vector2(2*GdxGame.HD_X_RATIO, 2 * GdxGame.HD_Y_RATIO);
            leftBackXY  = new Vector2((-18)*GdxGame.HD_X_RATIO, 20 * GdxGame.HD_Y_RATIO);
            rightBackXY = new Vector2((30)*GdxGame.HD_X_RATIO, 20 * GdxGame.HD_Y_RATIO);
            leftWingXY  = new Vector2((-18)*GdxGame.HD_X_RATIO, 19 * GdxGame.HD_Y_RATIO);
            rightWingXY = new Vector2((30)*GdxGame.HD_X_RATIO, 19 * GdxGame.HD_Y_RATIO);
            legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());
            musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());
            eyesWH = new Vector2(eyesRegion.getRegionWidth(), eyesRegion.getRegionHeight());
            closedWH = new Vector2(closedRegion.getRegionWidth(), closedRegion.getRegionHeight());
            leftBackWH = new Vector2(leftBackRegion.getRegionWidth(), leftBackRegion.getRegionHeight());
            rightBackWH = new Vector2(rightBackRegion.getRegionWidth(), rightBackRegion.getRegionHeight());
            leftWingWH = new Vector2(leftWingRegion.getRegionWidth(), leftWingRegion.getRegionHeight());
            rightWingWH = new Vector2(rightWingRegion.getRegionWidth(), rightWingRegion.getRegionHeight());
            // The actor's bounds come from the legs region alone.
            setWidth(legsWH.x);
            setHeight(legsWH.y);
            // Legs rotate about their centre; each other origin is the legs centre minus that
            // part's offset. For example, legs of 60x80 give (30,40), and with ratios of 1 the
            // mustache at (11,27) gets origin (19,13).
            legsOrXY = new Vector2(legsWH.x / 2, legsWH.y / 2);
            musOrXY = new Vector2(legsOrXY.x - musXY.x, legsOrXY.y - musXY.y);
            eyesOrXY = new Vector2(legsOrXY.x - eyesXY.x, legsOrXY.y - eyesXY.y);
            closedOrXY = new Vector2(legsOrXY.x - closedXY.x, legsOrXY.y - closedXY.y);
            leftBackOrXY = new Vector2(legsOrXY.x - leftBackXY.x, legsOrXY.y - leftBackXY.y);
            rightBackOrXY = new Vector2(legsOrXY.x - rightBackXY.x, legsOrXY.y - rightBackXY.y);
            leftWingOrXY = new Vector2(legsOrXY.x - leftWingXY.x, legsOrXY.y - leftWingXY.y);
            rightWingOrXY = new Vector2(legsOrXY.x - rightWingXY.x, legsOrXY.y - rightWingXY.y);

        } else Gdx.app.log("Skin not found!!! ", "in FanBeetle");
    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {
        // Draw order sets the layering: legs, then shell or wings, then mustache, then eyes on
        // top.
        super.drawSkin(batch, parentAlpha);
        batch.setColor(getColor());

        //drawing legs
        batch.draw(legsRegion, getX() + legsXY.x, getY() + legsXY.y, legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y,
                getScaleX(), getScaleY(), this.skinAngleDraw
        );

        //draw closed
        if (drawClosed ==true) {

            batch.draw(closedRegion, getX() + closedXY.x, getY() + closedXY.y, closedOrXY.x, closedOrXY.y, closedWH.x, closedWH.y,
                    getScaleX(), getScaleY(), this.skinAngleDraw
            );
        }else
        {

            //if flying drawing
            //wings
            batch.draw(leftWingRegion, getX() + leftWingXY.x, getY() + leftWingXY.y, leftWingOrXY.x, leftWingOrXY.y, leftWingWH.x, leftWingWH.y,
                    getScaleX(), getScaleY(), this.skinAngleDraw
            );
            // Wings are drawn before the back pieces, so the back pieces overlap them.
            batch.draw(rightWingRegion, getX() + rightWingXY.x, getY() + rightWingXY.y, rightWingOrXY.x, rightWingOrXY.y, rightWingWH.x, rightWingWH.y,
                    getScaleX(), getScaleY(), this.skinAngleDraw
            );
            //if flying add back part of wing
            batch.draw(leftBackRegion, getX() + leftBackXY.x, getY() + leftBackXY.y, leftBackOrXY.x, leftBackOrXY.y, leftBackWH.x, leftBackWH.y,
                    getScaleX(), getScaleY(), this.skinAngleDraw
            );
            batch.draw(rightBackRegion, getX() + rightBackXY.x, getY() + rightBackXY.y, rightBackOrXY.x, rightBackOrXY.y, rightBackWH.x, rightBackWH.y,
                    getScaleX(), getScaleY(), this.skinAngleDraw
            );
        }

        //draw mustache
        batch.draw(musRegion, getX() + musXY.x, getY() + musXY.y, musOrXY.x, musOrXY.y, musWH.x, musWH.y,
                musScaleXY, musScaleXY, this.skinAngleDraw
        );


        // scaling eyes according to shot power
        powerLen = Slingshot.getSlingshotPower().len();
        // While the shell shows and the beetle is not launching, the eyes follow the pull live:
        // scale = actor scale + pull/500, so scale 1 with pull 100 gives 1.2. Otherwise the stored
        // eyesScaleX/Y are used.
        if (powerLen >= 0 && drawClosed ==true&& getState() != BeetleState.ANIM_TO_FLY) {

            eyesScale = getScaleX()+(powerLen) / 500f;

            batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y,
                    eyesScale, eyesScale, this.skinAngleDraw
            );

            //else - shrink eyes back while flying
        } else {
            // In flight the stored scale drops by 0.25 per second and stops once it is at or below
            // 1; the last frame's step can leave it slightly under 1.
            if (eyesScaleX > 1 && getState() == BeetleState.INFLY) {

                eyesScaleX -= Gdx.graphics.getDeltaTime() * 0.25f;
                eyesScaleY -= Gdx.graphics.getDeltaTime() * 0.25f;
            }

            batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y,
                    eyesScaleX, eyesScaleY, this.skinAngleDraw
            );

        }
    }

    //check states of beetle
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // Nothing is drawn until setSkin has filled every region. BREAKING waits until no eggs of
        // this beetle and no shop eggs are in flight before it becomes EXPLODE.
        if (legsRegion != null && musRegion != null&& eyesRegion!=null
                &&closedRegion!=null&&leftBackRegion!=null&&rightBackRegion!=null
                &&leftWingRegion!=null&&rightWingRegion!=null) {
//checking beetle state inside draw
            if(getState() == BeetleState.BREAKING && !GameScreen.bManager.isEggsInFly(this) && !GameScreen.bManager.isShopEggsInFly())
            {
                //setting state to EXPLODE
                //if there are no eggs on the screen
                setState(BeetleState.EXPLODE);
            }
           // The empty branch means these states neither draw nor advance flight.
           if (getState() == BeetleState.SLEEP || getState() == BeetleState.EXPLODE
                || getState() == BeetleState.BREAKING || getState() == BeetleState.HIDDEN) {
           }else {
                drawParticles(batch, parentAlpha);
                drawSkin(batch, parentAlpha);
                // Flight moves on once per drawn frame, after particles and skin are rendered.
                super.fly();
            }
        }
    }

    @Override
    public ArrayList<String> getNames() {
        return names;
    }
    public void setNames(ArrayList<String> names){
        this.names = names;
    }
}
