/*
 * Base for bonus beetle game objects. It keeps an initial and a current bonus value, a snapshot of
 * that value for later use, a spawn point (x0, y0), a turn window, a type and a BonusBeetleState.
 * It also runs a looping sway-and-bob idle animation. Subclasses supply playBlick and
 * isInsideOfTheArmor.
 */
package com.velteno.beetlebreaker.interfaces;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.velteno.beetlebreaker.gameobjects.GameObjectAccessor;

public abstract class AbstractBonusBeetle extends GameObjectAccessor {

    protected BonusBeetleState activeState;
    private float x0;
    private float y0;
    private int turnsVisibleBegin;
    private int turnsVisibleEnd;
    private Integer type;
    /**
     * Stays -1 until setInitialBonusValueCount is called.
     */
    private int bonusValueCount = -1;
    private int initialBonusValueCount = -1;
    /**
     * A snapshot taken by initAsyncBonusAddValue. Later changes to bonusValueCount do not change
     * what getAsyncBonusValue returns.
     */
    private int bonusToAddInAsync = 0;
    private boolean isStatic = false;
    public boolean isBlickTimerActive = false;


    public AbstractBonusBeetle(String pBonusId, String pColor) {
        super(pBonusId, pColor, false);
    }

    public void initAsyncBonusAddValue() {
        bonusToAddInAsync = bonusValueCount;
    }

    public int getAsyncBonusValue() {
        return bonusToAddInAsync;
    }

    public void resetConsumableBonusValue() {
        setBonusValueCount(getInitialBonusValueCount());
    }

    /**
     * Also resets the current count to this value, so a consumed bonus is restored.
     */
    public void setInitialBonusValueCount(int pBonusValueCount) {
        initialBonusValueCount = pBonusValueCount;
        resetConsumableBonusValue();
    }

    public int getInitialBonusValueCount() {
        return initialBonusValueCount;
    }

    public void setBonusValueCount(int pBonusValueCount) {
        bonusValueCount = pBonusValueCount;
    }

    public int getBonusValueCount() {
        return bonusValueCount;
    }

    /**
     * Adds two endless loops: a sway between 3 and -3 degrees over 2 s each way, and a bob 3 units
     * below and above the position at call time over 1 s each way. The bob targets are fixed when
     * this is called, so moving the beetle while it animates pulls it back toward the old spot.
     * Calling this again stacks more loops unless stopAnimation runs first.
     */
    public void startAnimation() {
        mDrawParticlesFirst = true;
        createParticle("magicFog", true);

        RotateToAction thisRotate1 = Actions.rotateTo(3, 2f);
        RotateToAction thisRotate2 = Actions.rotateTo(-3, 2f);
        thisRotate1.setInterpolation(Interpolation.sine);
        thisRotate2.setInterpolation(Interpolation.sine);
        super.addAction(Actions.forever(Actions.sequence(thisRotate1, thisRotate2)));

        MoveToAction thisMove1 = Actions.moveTo(getX(), getY() - 3f, 1.0f);
        MoveToAction thisMove2 = Actions.moveTo(getX(), getY() + 3f, 1.0f);
        thisMove1.setInterpolation(Interpolation.sine);
        thisMove2.setInterpolation(Interpolation.sine);
        super.addAction(Actions.forever(Actions.sequence(thisMove1, thisMove2)));
    }

    public void recalcCoordinates() {
    }

    /**
     * 0 means static; any other value means not static.
     */
    public void setStatic(int pStatic) {
        isStatic = pStatic == 0;
    }

    public boolean isStatic() {
        return isStatic;
    }

    /**
     * Clears every action, including both loops, and resets rotation and scale. The position is
     * left wherever the bob stopped, up to 3 units off.
     */
    public void stopAnimation() {
        super.clearActions();
        super.setRotation(0);
        super.setScaleX(1);
        super.setScaleY(1);
    }

    public abstract void playBlick();

    public BonusBeetleState getActiveState() {
        return activeState;
    }

    public void setActiveState(BonusBeetleState pState) {
        this.activeState = pState;
    }

    public void setX(float pX) {
        super.setX(pX);
    }

    /**
     * x0 and y0 are stored apart from the current position, and nothing here moves the actor to
     * them.
     */
    public void setX0(float pX) {
        this.x0 = pX;
    }

    public float getX() {
        return super.getX();
    }

    public void setY(float pY) {
        super.setY(pY);
    }

    public void setY0(float pY) {
        this.y0 = pY;
    }

    public float getY() {
        return super.getY();
    }

    public void setTurnsVisibleBegin(int pTurnsVisibleBegin) {
        this.turnsVisibleBegin = pTurnsVisibleBegin;
    }

    public void setTurnsVisibleEnd(int pTurnsVisibleEnd) {
        this.turnsVisibleEnd = pTurnsVisibleEnd;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer tipe) {
        this.type = tipe;
    }

    public int getTurnsVisibleBegin() {
        return turnsVisibleBegin;
    }

    public int getTurnsVisibleEnd() {
        return turnsVisibleEnd;
    }

    public float getX0() {
        return x0;
    }

    public float getY0() {
        return y0;
    }

	public abstract boolean isInsideOfTheArmor();

    public static enum BonusBeetleState {
        INFLY, BONUS, TAKEN, ACTIVATING, DEACTIVATING;
    }
}
