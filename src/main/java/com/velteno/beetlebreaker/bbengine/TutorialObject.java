/*
 * Shows a one-time tutorial popup: a board holding text, an optional picture and an OK button
 * slides down on a rope from above the screen over a full-screen background, then slides back up
 * when closed. initTutorial checks and records a per-key "seen" flag in the options store, sets up
 * the actors and starts their move actions. render then advances and draws the board and rope with
 * the stage's sprite batch on each frame while visible. closeTutorial reverses the slide and can
 * chain the next tutorial through a timer task kept in a list for clearTimers, and a static flag
 * reports whether a tutorial is showing.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.PopupBackground;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;

public class TutorialObject
{
    /**
     * Shared by all instances: set when initTutorial starts the slide-in, cleared by both close
     * methods and by resetStaticFields.
     */
    private static boolean isTutorialOnScreen;
    public boolean visible = false;
    /**
     * Tasks scheduled by closeTutorial, kept so clearTimers can cancel any that have not run yet.
     */
    private final ArrayList<Task> tutorialTimerTasks = new ArrayList<>();
    /**
     * Start positions sit above the visible area and destinations are where board and rope rest; X
     * stays the same, so the motion is purely vertical.
     */
    private final float backXstart = 60;
    private final float backYstart = 1300;
    private final float backXdest = 60;
    private final float backYdest = 300;
    private final float ropeXstart = 235;
    private final float ropeYstart = 1700;
    private final float ropeXdest = 235;
    private final float ropeYdest = 700;
    private final PopupBackground backgroundTutorial;
    private final GameObject tutorialBack;
    private final AnimatedTextGameObject tutorialText;
    private final GameObject tutorialRope;
    private final GameObject tutorialImage;
    private final GameObject tutorialOk;
    private String text;
    private int wrapWidth;

    public TutorialObject()
    {
        backgroundTutorial = new PopupBackground("background-tutorial", false, true);
        backgroundTutorial.setTouchable(Touchable.enabled);
        backgroundTutorial.addListener(backgroundTutorial.getClickListener());
        backgroundTutorial.setVisible(false);
        tutorialBack = new GameObject("tutorial-back", "tutorial-back", false);
        tutorialText = new AnimatedTextGameObject("tutorialText", false, "tutorial_white_bold", 30);
        // Text, picture and OK button are children of the board, so they move with it.
        tutorialBack.addActor(tutorialText);
        tutorialRope = new GameObject("tutorial-back-rope", "tutorial-back-rope", false);
        tutorialRope.setOnCreateFilter(true);
        tutorialImage = new GameObject("tutorial1", "tutorial1", false);
        tutorialImage.setOnCreateFilter(true);
        tutorialBack.addActor(tutorialImage);
        tutorialOk = new GameObject("buy-btn", "buy-btn", false);
        tutorialBack.addActor(tutorialOk);

        clearTimers();
    }

    public static void resetStaticFields()
    {
        isTutorialOnScreen = false;
    }

    public static boolean isTutorialOnScreen()
    {
        return isTutorialOnScreen;
    }

    /**
     * Removes the tutorial at once with no animation: text alpha goes to 0 and board and rope snap
     * back to their start positions; pending timer tasks are left alone.
     */
    public void closeTutorialFast()
    {
        backgroundTutorial.setVisible(false);
        tutorialText.clearActions();
        tutorialText.getColor().a = 0;
        tutorialBack.clearActions();
        tutorialBack.setPosition(backXstart, backYstart);
        tutorialRope.clearActions();
        tutorialRope.setPosition(ropeXstart, ropeYstart);

        isTutorialOnScreen = false;
        visible = false;
    }

    public void clearTimers()
    {
        // A cancelled close task never clears visible and never chains the next tutorial.
        for (int i = 0; i < tutorialTimerTasks.size(); i++)
            tutorialTimerTasks.get(i).cancel();
        tutorialTimerTasks.clear();
    }

    /**
     * Acts only when the board has finished moving and the background is showing, so clicks during
     * the slide-in or a second click do nothing.
     */
    public void closeTutorial(final boolean scheduleNextTutorial)
    {
        if (!tutorialBack.hasActiveActions() && backgroundTutorial.isVisible())
        {
            backgroundTutorial.setVisible(false);
            tutorialText.clearActions();
            tutorialText.addAction(Actions.fadeOut(0));

            final MoveToAction ropeMoveOut = Actions.moveTo(ropeXdest, ropeYstart, 1f);
            final MoveToAction backMoveOut = Actions.moveTo(backXstart, backYstart, 1);
            tutorialRope.clearActions();
            tutorialRope.addAction(ropeMoveOut);
            tutorialBack.clearActions();
            tutorialBack.addAction(backMoveOut);

            // The flag clears immediately, but visible stays true until the task runs after 0.5 s,
            // so render stops drawing halfway through the 1 s slide-out.
            isTutorialOnScreen = false;
            Task closeTask = new Task()
            {
                @Override
                public void run()
                {
                    visible = false;
                    // When chaining, GameScreen is asked for the next tutorial using the current
                    // level, loading counter, jar progress and perks flag.
                    if (scheduleNextTutorial)
                        GameScreen.showTutorial(GameScreen.levelNumb, BeetleManager.getLoadingCounter(), GameScreen.jar.getProgress(), true, BBClickListener.isPerks);
                }
            };
            tutorialTimerTasks.add(closeTask);
            Timer.schedule(closeTask, 0.5f);
        }
    }

    /**
     * Returns true only for a non-empty key whose stored value is "yes"; an empty key, an unset
     * key (default "no") or a failed read all give false.
     */
    public boolean isTutorialUsed(String isTutorial)
    {
        if (!isTutorial.equals(""))
        {
            try
            {
                if (GdxGame.files.getOptionsAndProgress("tutorial", isTutorial, "no").equals("yes"))
                {
                    return true;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void initTutorial(String text, String isTutorial, final String tutorilPictureName)
    {
        // An already-seen key returns without showing anything; an empty key skips this check.
        if (!isTutorial.equals(""))
        {
            try
            {
                if (GdxGame.files.getOptionsAndProgress("tutorial", isTutorial, "no").equals("yes"))
                {
                    return;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // && binds tighter than ||, so BBClickListener.isPerks alone lets the tutorial show even
        // when one is already visible or the game is paused.
        if (!visible && !GameScreen.isGamePaused() && !TutorialObjectClickBlocker.isTutorialOnScreen() || BBClickListener.isPerks)
        {
            if (PerksMachine.hideQuestTextTimerTask != null)
                PerksMachine.hideQuestTextTimerTask.cancel();

            // The key is marked seen before display, so the tutorial counts as used even if it is
            // closed early.
            GdxGame.files.setOptionsAndProgress("tutorial", isTutorial, "yes");

            visible = true;
            this.text = text;
            wrapWidth = 250;

            backgroundTutorial.setPositionXY(0, 0);
            backgroundTutorial.setVisible(true);
            backgroundTutorial.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
            backgroundTutorial.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);

            // The background joins the stage root only the first time; later calls reuse it.
            if (backgroundTutorial.getParent() == null)
                GdxGame.beetleStage.getRoot().addActor(backgroundTutorial);
            tutorialText.setTextCenteredOnPosition(this.text, 175, 290, (int) (wrapWidth * GdxGame.HD_X_RATIO), false);
            // Shifts the text so its vertical middle sits at 360, e.g. height 80 gives y 320.
            tutorialText.setPositionXY(180, 360 - tutorialText.getTextBounds().height / 2);

            tutorialText.clearActions();
            tutorialText.setColor(0.31f, 0.12f, 0.04f, 0);
            // The text stays transparent for 1 s, matching the board's slide-in, then appears at
            // once.
            tutorialText.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeIn(0)));

            tutorialRope.folderName = "inventory";
            tutorialRope.setSkin();

            tutorialRope.setOriginX(tutorialRope.getWidth() / 2);
            tutorialRope.setOriginY(tutorialRope.getHeight() / 2);
            tutorialRope.setScaleX(1);
            tutorialRope.setScaleY(1);

            tutorialImage.setVisible(false);
            tutorialBack.folderName = "inventory";
            tutorialBack.setSkin();

            if (tutorilPictureName != null)
            {
                tutorialImage.setVisible(true);
                tutorialImage.folderName = "inventory";
                tutorialImage.skinName = tutorilPictureName;
                tutorialImage.setWidth(0);
                tutorialImage.setHeight(0);
                tutorialImage.setSkin();
                tutorialImage.setOriginX(tutorialImage.getWidth() / 2);
                tutorialImage.setOriginY(tutorialImage.getHeight() / 2);
                // Centres the picture horizontally on the board, e.g. board width 400 and picture
                // 200 give x 100.
                tutorialImage.setX((tutorialBack.getWidth() - tutorialImage.getWidth()) / 2);
                tutorialImage.setY(40);
                tutorialImage.loadSkinOnDraw = true;
            }

            tutorialOk.folderName = "inventory";
            tutorialOk.setSkin();
            // Places the OK button 90 units left of the board's right edge.
            tutorialOk.setX(tutorialBack.getWidth() - 90);

            // If isNeedOpenOtherTutorial is set, the click closes with chaining, also requests the
            // next tutorial directly, and then clears the flag; otherwise it closes without
            // chaining.
            tutorialOk.addListener(new BBClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    if (isNeedOpenOtherTutorial)
                    {
                        GdxGame.tutorialObject.closeTutorial(true);
                        GameScreen.showTutorial(GameScreen.levelNumb, BeetleManager.getLoadingCounter(), GameScreen.jar.getProgress(), true, isPerks);
                        isNeedOpenOtherTutorial = false;
                    }
                    else
                        GdxGame.tutorialObject.closeTutorial(false);
                }
            });

            // Destinations are scaled by the HD ratios, e.g. a ratio of 1.5 on both axes moves the
            // board to (90, 450); start positions are not scaled.
            MoveToAction moveBackIn = Actions.moveTo(backXdest * GdxGame.HD_X_RATIO, backYdest * GdxGame.HD_Y_RATIO, 1);
            tutorialBack.addAction(moveBackIn);

            MoveToAction moveRopeIn = Actions.moveTo(ropeXdest * GdxGame.HD_X_RATIO, ropeYdest * GdxGame.HD_Y_RATIO, 1);
            tutorialRope.addAction(moveRopeIn);
            isTutorialOnScreen = true;
        }
    }

    public void render()
    {
        // Draws only in frames where the ImageCache manager's update reports true; otherwise the
        // frame is skipped.
        if (visible && ImageCache.getManager().update())
        {
            tutorialBack.getColor().a = 1;
            GdxGame.beetleStage.getSpriteBatch().begin();

            // Board and rope are advanced here rather than by the stage, so their moves progress
            // only while render is called.
            tutorialBack.act(Gdx.graphics.getDeltaTime());
            tutorialBack.draw(GdxGame.beetleStage.getSpriteBatch(), 1);

            tutorialRope.act(Gdx.graphics.getDeltaTime());
            tutorialRope.draw(GdxGame.beetleStage.getSpriteBatch(), 1);

            GdxGame.beetleStage.getSpriteBatch().end();
        }
    }

    public boolean isinAct()
    {
        // True only while text, board and rope all have actions at the same time; the text's
        // sequence ends after its 1 s delay.
        return tutorialText.hasActiveActions() && tutorialBack.hasActiveActions() && tutorialRope.hasActiveActions();
    }

    public enum ArrowPosEnum
    {TOP, BOTTOM, LEFT, RIGHT}
}
