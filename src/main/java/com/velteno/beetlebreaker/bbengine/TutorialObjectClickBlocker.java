/*
 * Shows a tutorial hint made of a full-screen touch-catching background, an animated text over a
 * backdrop, and a pulsing arrow pointing from the text. initTutorial skips hints whose persisted
 * "tutorial" flag is "yes", may save that flag, decides which actors stay clickable through
 * BBClickListener.unblockedActorNames, and lays out text, arrow and backdrop. While visible is
 * true, render draws the backdrop, text and arrow itself with the stage's sprite batch. Closing
 * either fades out and fires the callback after a 0.5 second timer, or hides everything at once;
 * startClosingTutorial uses the fast path to chain into a queued next hint through the shared
 * GdxGame.tutorialObjectClickBlocker.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Timer;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.PopupBackground;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.TutorialEvents;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;

/**
 * Only one hint can be shown at a time; the static flags are shared by every instance and are
 * cleared with resetStaticFields.
 */
public class TutorialObjectClickBlocker {

    /**
     * Set true once a hint is accepted and cleared on close; it gates render and stops
     * initTutorial from replacing a hint that is still up.
     */
    public boolean visible = false;

    /**
     * Goes false as soon as closing starts, while visible stays true until the fade timer ends, so
     * the exiting hint is still drawn.
     */
    private static boolean isTutorialOnScreen = false;
    /**
     * Holds the value from the latest initTutorial call even when that hint was refused; when
     * true, a hint may show while the game is paused.
     */
    private static boolean showOnPerksScreen = false;

    public enum ArrowPosEnum{TOP, BOTTOM, LEFT, RIGHT, NONE}

    /**
     * Fraction along the text's width (TOP/BOTTOM) or height (LEFT/RIGHT) where the arrow is
     * centred; 0.5 on a 200-unit-wide text puts the arrow's middle 100 units from the text's left
     * edge.
     */
    private float arrowWeight;
    private float centerPosX, centerPosY;
    private int wrapWidth;
    private String text;
    private ArrowPosEnum arrowPos;
    /**
     * Hint shown by startClosingTutorial in place of a fade-out; null means closing just fades
     * out.
     */
    private NextTutorialContainer mNextTutorialObject;

    private TutorialEvents tutorialCallBack;

    /**
     * Extra margin on each side of the backdrop around the text, scaled to the screen by the HD
     * ratios.
     */
    private final float backSideWidth = 18.f * GdxGame.HD_X_RATIO;
    private final float backSideHeight = 18.f * GdxGame.HD_Y_RATIO;

    /**
     * Tasks scheduled by closeTutorial stay in this list after they run; only clearTimers cancels
     * and empties it.
     */
    private final ArrayList<Timer.Task> tutorialTimerTasks = new ArrayList<>();

    /**
     * When touchable, this full-screen popup swallows clicks so nothing under the hint can be
     * pressed.
     */
    private final PopupBackground backgroundTutorial = new PopupBackground("background-tutorial", false, true);

    private final GameObject tutorialBack;
    private final AnimatedTextGameObject tutorialText;
    private final GameObject tutorialArrow;

    public TutorialObjectClickBlocker() {
        backgroundTutorial.setTouchable(Touchable.enabled);
        backgroundTutorial.addListener(backgroundTutorial.getClickListener());

        backgroundTutorial.setVisible(false);

        tutorialBack = new GameObject("tutorial-back-old", "tutorial-back-old", false);
        // The backdrop starts transparent; render later sets its alpha from the text's alpha.
        tutorialBack.getColor().a = 0.f;

        tutorialText = new AnimatedTextGameObject("tutorialText", false, "tutorial_white_bold", 30);

        tutorialArrow = new GameObject("tutorial-arrow", "tutorial-arrow", false);
        tutorialArrow.setColor(229/255.f, 43/255.f, 80/255.f, 1.f);
        tutorialArrow.setOnCreateFilter(true);

        clearTimers();
    }

    /**
     * Static fields outlive instances, so they must be reset by hand when the game state is
     * rebuilt.
     */
    public static void resetStaticFields(){
        isTutorialOnScreen = false;
        showOnPerksScreen = false;
    }

    public static boolean isTutorialOnScreen(){
        return isTutorialOnScreen;
    }

    public void setCallBack(TutorialEvents event) {
        tutorialCallBack = event;
    }

    /**
     * initTutorial refuses to show while visible is true, so the fast close must run first to
     * clear it; that close also fires and drops the current callback, so the chained hint starts
     * with no callback unless setCallBack is called again.
     */
    public void startClosingTutorial() {
        if (mNextTutorialObject == null)
            closeTutorial();
        else {
            closeTutorialFast();
            GdxGame.tutorialObjectClickBlocker.initTutorial(mNextTutorialObject.text, mNextTutorialObject.flag, mNextTutorialObject.centerPosX, mNextTutorialObject.centerPosY, mNextTutorialObject.wrapWidth,
                    mNextTutorialObject.arrowPos, mNextTutorialObject.arrowWeight, mNextTutorialObject.blockNameArgs, mNextTutorialObject.mNextTutorialObject, mNextTutorialObject.flagsToFinish,
                    mNextTutorialObject.setTutorialFlag, mNextTutorialObject.showOnPerksScreen);
        }
    }

    /**
     * Hides everything on the spot with no fade and no timer, then fires the close callback right
     * away.
     */
    public void closeTutorialFast(){
        BBClickListener.unblockedActorNames.clear();
        backgroundTutorial.setVisible(false);

        tutorialText.clearActions();
        tutorialText.getColor().a = 0.f;

        tutorialArrow.clearActions();
        tutorialArrow.getColor().a = 0.f;

        isTutorialOnScreen = false;
        visible = false;

        // The callback is dropped after firing so it runs at most once per hint.
        if(tutorialCallBack != null){
            tutorialCallBack.onTutorialClosed();
            tutorialCallBack = null;
        }

    }

    /**
     * Cancelling stops any pending close task from hiding a newer hint or firing its callback
     * later.
     */
    public void clearTimers() {
        for (int i = 0; i < tutorialTimerTasks.size(); i++)
            tutorialTimerTasks.get(i).cancel();

        tutorialTimerTasks.clear();
    }

    /**
     * Does nothing unless the background is showing, so a second call during the fade is ignored.
     * Hiding the background first lets clicks through at once while the text and arrow fade over
     * 0.5 seconds.
     */
    public void closeTutorial() {
        if (backgroundTutorial.isVisible()) {
            backgroundTutorial.setVisible(false);
            tutorialText.clearActions();
            tutorialText.addAction(Actions.fadeOut(0.5f));

            // Made visible so the check below can run; the NONE case hides it again, which keeps
            // the null move action from being added.
            tutorialArrow.setVisible(true);
            AlphaAction arrowFadeOut = Actions.fadeOut(0.5f);
            ScaleToAction arrowScale1 = Actions.scaleTo(1.4f, 1.4f, 0.5f);
            MoveToAction arrowMove1 = null;
            // The arrow slides 50 units further in the direction it points: down for BOTTOM, up
            // for TOP, left for LEFT, right for RIGHT.
            if(arrowPos == ArrowPosEnum.BOTTOM) {
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX(), tutorialArrow.getPositionY() - GdxGame.HD_Y_RATIO * 50.f, 0.5f);
            } else if(arrowPos == ArrowPosEnum.TOP){
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX(), tutorialArrow.getPositionY() + GdxGame.HD_Y_RATIO * 50.f, 0.5f);
            } else if(arrowPos == ArrowPosEnum.LEFT){
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX() - GdxGame.HD_X_RATIO * 50.f, tutorialArrow.getPositionY(), 0.5f);
            } else if(arrowPos == ArrowPosEnum.RIGHT){
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX() + GdxGame.HD_X_RATIO * 50.f, tutorialArrow.getPositionY(), 0.5f);
            } else{
                tutorialArrow.setVisible(false);
            }

            // Removes the endless pulse loops from initTutorial before adding the exit actions,
            // which then run side by side.
            tutorialArrow.clearActions();
            if(tutorialArrow.isVisible()) {
                tutorialArrow.addAction(arrowFadeOut);
                tutorialArrow.addAction(arrowScale1);
                tutorialArrow.addAction(arrowMove1);
            }
            isTutorialOnScreen = false;
            // Fires after 0.5 seconds, matching the fades, so render keeps drawing the exit
            // animation until then.
            Timer.Task tS = new Timer.Task() {
                @Override
                public void run() {
                    visible = false;
                    if(tutorialCallBack != null){
                        tutorialCallBack.onTutorialClosed();
                        tutorialCallBack = null;
                    }
                }
            };
            tutorialTimerTasks.add(tS);
            Timer.schedule(tS, 0.5f);
        }
    }

    /**
     * Only a stored "yes" counts as used; an empty flag or a read that throws gives false.
     */
    public boolean isTutorialUsed(String flag){
        if(!flag.equals("")) {
            try {
                if (GdxGame.files.getOptionsAndProgress("tutorial", flag, "no").equals("yes")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Wraps a single actor name in a list; an empty name gives an empty list, so the background
     * blocks every click. The last argument is passed on as showOnPerksScreen.
     */
    public void initTutorial(final String text, final String flag, final int centerPosX, final int centerPosY, final int wrapWidth, final ArrowPosEnum arrowPos, final float arrowWeight, final String blockNameArg, final NextTutorialContainer mNextTutorialObject, final ArrayList<String> flagsToFinish, final boolean setTutorialFlag, final boolean showWhileGamePaused){
        ArrayList<String> ar = new ArrayList<>();
        if(!blockNameArg.equals("")) ar.add(blockNameArg);
        initTutorial(text, flag, centerPosX, centerPosY, wrapWidth, arrowPos, arrowWeight, ar, mNextTutorialObject, flagsToFinish, setTutorialFlag, showWhileGamePaused);
    }

    public void initTutorial(final String text, final String flag, int centerPosX, int centerPosY, final int wrapWidth, final ArrowPosEnum arrowPos, final float arrowWeight, final ArrayList<String> blockNameArgs, final NextTutorialContainer mNextTutorialObject, final ArrayList<String> flagsToFinish, final boolean setTutorialFlag, final boolean showOnPerksScreen) {

        // A hint already marked done is skipped, and its callback is dropped so it never fires.
        if(!flag.equals("")) {
            try {
                if (GdxGame.files.getOptionsAndProgress("tutorial", flag, "no").equals("yes")) {
                    tutorialCallBack = null;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cancels the pending hideQuestTextTimerTask from PerksMachine, if there is one.
        if (PerksMachine.hideQuestTextTimerTask != null) {
            PerksMachine.hideQuestTextTimerTask.cancel();
        }

        TutorialObjectClickBlocker.showOnPerksScreen = showOnPerksScreen;

        // Shows only when this blocker is idle, no TutorialObject hint is on screen, and the game
        // is not paused unless showOnPerksScreen is set.
        if (!visible && !TutorialObject.isTutorialOnScreen() && (!GameScreen.isGamePaused() || (TutorialObjectClickBlocker.showOnPerksScreen))) {

            backgroundTutorial.setTouchable(Touchable.enabled);

            // With names given, the background stops taking touches so input reaches the actors
            // below, and the names list is passed to BBClickListener.
            if(blockNameArgs.size() > 0) {
                BBClickListener.unblockedActorNames = blockNameArgs;
                backgroundTutorial.setTouchable(Touchable.disabled);
            }

            // The flag is saved when the hint is shown, not when it is closed. flagsToFinish is
            // cleared here, which changes the caller's list.
            if(setTutorialFlag) {
                GdxGame.files.setOptionsAndProgress("tutorial", flag, "yes");
                if(flagsToFinish != null && flagsToFinish.size() > 0) {
                    for (String s : flagsToFinish)
                        GdxGame.files.setOptionsAndProgress("tutorial", s, "yes");

                    flagsToFinish.clear();
                }
            }

            this.mNextTutorialObject = mNextTutorialObject;
            visible = true;
            this.text = text;
            this.centerPosX = centerPosX;
            this.centerPosY = centerPosY;
            this.wrapWidth = wrapWidth;
            this.arrowPos = arrowPos;
            this.arrowWeight= arrowWeight;

            // Covers the whole virtual screen so every touch lands on it.
            backgroundTutorial.setPositionXY(0.f, 0.f);
            backgroundTutorial.setVisible(true);
            backgroundTutorial.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
            backgroundTutorial.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);

            // The background is added to the stage root unless an actor named tutorial-back-old is
            // found there; the backdrop, text and arrow are drawn by render instead.
            if(GdxGame.beetleStage.getRoot().findActor("tutorial-back-old") == null)
                GdxGame.beetleStage.getRoot().addActor(backgroundTutorial);

            // The wrap width is scaled by the X ratio, so 400 becomes 400 * HD_X_RATIO.
            tutorialText.setTextCenteredOnPosition(this.text, this.centerPosX, this.centerPosY, (int) (this.wrapWidth * GdxGame.HD_X_RATIO), false);

            tutorialText.clearActions();
            // Starts transparent and fades in over 0.5 seconds; the backdrop follows this alpha in
            // render.
            tutorialText.setColor(1, 0.97f, 0.8f, 0.f);
            tutorialText.addAction(Actions.fadeIn(0.5f));

            tutorialArrow.folderName = "inventory";
            tutorialArrow.setSkin();
            // A centred origin makes the scale pulse grow from the middle, and the scale reset
            // undoes the 1.4 left by a previous closeTutorial.
            tutorialArrow.setOriginX(tutorialArrow.getWidth()/2.f);
            tutorialArrow.setOriginY(tutorialArrow.getHeight()/2.f);
            tutorialArrow.setScaleX(1.f);
            tutorialArrow.setScaleY(1.f);
            tutorialArrow.getColor().a = 0.f;
            tutorialArrow.setVisible(true);
            tutorialArrow.clearActions();

            AlphaAction arrowFadeIn = Actions.fadeIn(0.5f);
            // The pulse alternates scale 0.95 and 1.05 every 0.5 seconds and bobs 5 units along
            // the arrow's axis.
            ScaleToAction arrowScale1 = Actions.scaleTo(0.95f, 0.95f, 0.5f);
            ScaleToAction arrowScale2 = Actions.scaleTo(1.05f, 1.05f, 0.5f);
            MoveToAction arrowMove1 = null;
            MoveToAction arrowMove2 = null;

            // Example: text X 100, width 200, weight 0.25 and arrow width 40 give arrow X = 100 +
            // 50 - 20 = 130; Y sits below the text by its height, half the arrow width and 40 more
            // units.
            if(this.arrowPos == ArrowPosEnum.BOTTOM) {
                tutorialArrow.setPositionX(tutorialText.getTextCachePositionX() + tutorialText.getTextBounds().width * arrowWeight - tutorialArrow.getWidth() / 2.f);
                tutorialArrow.setPositionYLiterally(tutorialText.getTextCachePositionY() - tutorialText.getTextBounds().height - tutorialArrow.getWidth()/2.f - 40.f * GdxGame.HD_Y_RATIO);
                tutorialArrow.setRotation(90.f);
                // The move targets come from the position just set, so the arrow bobs 5 units
                // either side of it.
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX(), tutorialArrow.getPositionY() - 5.f * GdxGame.HD_Y_RATIO, 0.5f);
                arrowMove2 = Actions.moveTo(tutorialArrow.getPositionX(), tutorialArrow.getPositionY() + 5.f * GdxGame.HD_Y_RATIO, 0.5f);
            } else if(this.arrowPos == ArrowPosEnum.TOP){
                tutorialArrow.setPositionXLiterally(tutorialText.getTextCachePositionX() + tutorialText.getTextBounds().width * arrowWeight - tutorialArrow.getWidth() / 2.f);
                tutorialArrow.setPositionYLiterally(tutorialText.getTextCachePositionY() + 40.f * GdxGame.HD_Y_RATIO);
                tutorialArrow.setRotation(-90.f);
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX(), tutorialArrow.getPositionY() - 5.f * GdxGame.HD_Y_RATIO, 0.5f);
                arrowMove2 = Actions.moveTo(tutorialArrow.getPositionX(), tutorialArrow.getPositionY() + 5.f * GdxGame.HD_Y_RATIO, 0.5f);
            } else if(this.arrowPos == ArrowPosEnum.LEFT){
                // The arrow's right edge sits 30 units left of the text, and its middle is placed
                // arrowWeight of the text height down from the text's cache Y.
                tutorialArrow.setPositionXLiterally(tutorialText.getTextCachePositionX() - tutorialArrow.getWidth() - 30.f * GdxGame.HD_X_RATIO);
                tutorialArrow.setPositionYLiterally(tutorialText.getTextCachePositionY() - tutorialText.getTextBounds().height * arrowWeight - tutorialArrow.getHeight() / 2.f);
                tutorialArrow.setRotation(0.f);
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX() - 5.f * GdxGame.HD_X_RATIO, tutorialArrow.getPositionY(), 0.5f);
                arrowMove2 = Actions.moveTo(tutorialArrow.getPositionX() + 5.f * GdxGame.HD_X_RATIO, tutorialArrow.getPositionY(), 0.5f);
            } else if(this.arrowPos == ArrowPosEnum.RIGHT){
                tutorialArrow.setPositionXLiterally(tutorialText.getTextCachePositionX() + tutorialText.getTextBounds().width + 30.f * GdxGame.HD_X_RATIO);
                tutorialArrow.setPositionYLiterally(tutorialText.getTextCachePositionY() - tutorialText.getTextBounds().height * arrowWeight - tutorialArrow.getHeight() / 2.f);
                tutorialArrow.setRotation(180.f);
                arrowMove1 = Actions.moveTo(tutorialArrow.getPositionX() - 5.f * GdxGame.HD_X_RATIO, tutorialArrow.getPositionY(), 0.5f);
                arrowMove2 = Actions.moveTo(tutorialArrow.getPositionX() + 5.f * GdxGame.HD_X_RATIO, tutorialArrow.getPositionY(), 0.5f);
            } else{
                tutorialArrow.setVisible(false);
            }

            if(tutorialArrow.isVisible()) {
                arrowScale1.setInterpolation(Interpolation.sine);
                arrowScale2.setInterpolation(Interpolation.sine);
                arrowMove1.setInterpolation(Interpolation.sine);
                arrowMove2.setInterpolation(Interpolation.sine);

                tutorialArrow.addAction(arrowFadeIn);
                // Both loops run endlessly beside the fade-in until clearActions or closeTutorial
                // removes them.
                tutorialArrow.addAction(Actions.forever(Actions.sequence(arrowScale1, arrowScale2)));
                tutorialArrow.addAction(Actions.forever(Actions.sequence(arrowMove1, arrowMove2)));
            }

            // The backdrop is the text bounds plus 5 units left and right, 5 above and 15 below,
            // and backSideWidth or backSideHeight on every side.
            tutorialBack.setPositionXYLiterally(tutorialText.getTextCachePositionX() - 5.f * GdxGame.HD_X_RATIO - backSideWidth, tutorialText.getTextCachePositionY() - tutorialText.getTextBounds().height - 15.f * GdxGame.HD_Y_RATIO - backSideHeight);
            tutorialBack.setWidthLiterally(tutorialText.getTextBounds().width + 10.f * GdxGame.HD_X_RATIO + backSideWidth * 2);
            tutorialBack.setHeightLiterally(tutorialText.getTextBounds().height + 20.f * GdxGame.HD_Y_RATIO + backSideHeight * 2);
            tutorialBack.folderName = "inventory";
            tutorialBack.setSkin();

            // Set last, only after the whole hint has been laid out.
            isTutorialOnScreen = true;
        } else {
            // A refused hint drops its callback, so onTutorialClosed is never called for it.
            tutorialCallBack = null;
        }
    }

    /**
     * Draws nothing until ImageCache.getManager().update() returns true. It calls begin and end on
     * the stage batch itself, so it must not run while that batch is already drawing.
     */
    public void render() {
        if (visible && ImageCache.getManager().update()) {

            // The backdrop's alpha is 95% of the text's alpha, so it fades in and out with the
            // text.
            tutorialBack.getColor().a = 0.95f * tutorialText.getColor().a;

            GdxGame.beetleStage.getSpriteBatch().begin();

            tutorialBack.draw(GdxGame.beetleStage.getSpriteBatch(), 1.f);
            // act is called here with the frame delta so the fade, pulse and exit actions move
            // forward.
            tutorialText.act(Gdx.graphics.getDeltaTime());
            tutorialText.draw(GdxGame.beetleStage.getSpriteBatch(), 1.f);

            tutorialArrow.act(Gdx.graphics.getDeltaTime());
            tutorialArrow.draw(GdxGame.beetleStage.getSpriteBatch(), 1.f);

            GdxGame.beetleStage.getSpriteBatch().end();
        }
    }
}
