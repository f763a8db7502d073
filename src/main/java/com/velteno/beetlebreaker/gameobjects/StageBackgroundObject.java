/*
 * Lets the player page between four stage screens laid side by side by dragging the background.
 * The camera, the four indicator dots and the star counter are kept in step with the page. All
 * shared state is held in static fields of GdxGame (newPosition, lastPosition, stageNumber,
 * isStageDragged, isStageMoving) and StageScreen, so this object and the screen read and write the
 * same values. A drag snaps newPosition to a page centre, where page n is centred at (n - 0.5)
 * times VIRTUAL_GAME_WIDTH. Release then tweens the camera there, and a timer task fired after the
 * 0.1 s tween records the page and clears isStageMoving.
 */
package com.velteno.beetlebreaker.gameobjects;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.screens.StageScreen;

/**
 * Implements GestureListener so it can also be given to a GestureDetector; of those callbacks only
 * fling has any effect.
 */
public class StageBackgroundObject extends GameObject implements GestureDetector.GestureListener {
    /**
     * Horizontal offsets of the four dots from newPosition, refilled by switchDots; they stay 0
     * until switchDots first sees a page from 1 to 4.
     */
    private int dot1position;
    private int dot2position;
    private int dot3position;
    private int dot4position;

    public BBClickListener clickListener = new BBClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Returns false only when no tween is running and the actor is hidden; returning true
            // makes scene2d send the following touchDragged and touchUp here. A visible press also
            // resets isStageDragged, so a tap without a drag does not trigger the snap in touchUp.
            if (!GdxGame.isStageMoving) {
                if (!isVisible())
                    return false;
                else
                    GdxGame.isStageDragged =false;
                    return true;
            }else
                return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            // Set even while a tween runs; touchUp then just clears it without moving anything.
            GdxGame.isStageDragged =true;
            if (!GdxGame.isStageMoving) {
                GdxGame.isStageDragged = true;
                // The drag coordinates are not read: the position restarts from lastPosition, the
                // centre where the last move ended.
                GdxGame.newPosition = GdxGame.lastPosition;




            // Clamps between the centre of page 1 (W/2) and the centre of page 4 (3.5W).
            if (GdxGame.newPosition < GdxGame.VIRTUAL_GAME_WIDTH / 2)
                GdxGame.newPosition = GdxGame.VIRTUAL_GAME_WIDTH / 2f;
            if (GdxGame.newPosition > GdxGame.VIRTUAL_GAME_WIDTH * 3 + GdxGame.VIRTUAL_GAME_WIDTH / 2)
                GdxGame.newPosition = GdxGame.VIRTUAL_GAME_WIDTH * 3 + GdxGame.VIRTUAL_GAME_WIDTH / 2f;
            // Offsets are chosen from the page stored before this drag, because stageNumber is
            // only updated further down.
            switchDots(GdxGame.stageNumber);
            GdxGame.camera.position.set(GdxGame.newPosition, GdxGame.VIRTUAL_GAME_HEIGHT / 2, 0);
            StageScreen.dot1.setPositionXY(GdxGame.newPosition + dot1position, 100);
            StageScreen.dot2.setPositionXY(GdxGame.newPosition + dot2position, 100);
            StageScreen.dot3.setPositionXY(GdxGame.newPosition + dot3position, 100);
            StageScreen.dot4.setPositionXY(GdxGame.newPosition + dot4position, 100);

            // Label and icon shift right as the count gains digits, measured from the camera's
            // left edge (newPosition - W/2): offsets 25/50 for one digit, 29/58 for two, 36/72 for
            // three or more.
            int a = GdxGame.collectedStars;

            if (a < 10) {
                StageScreen.starsCountTxt.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 25);
                StageScreen.starsCountImg.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 50);
            } else if (a < 100) {
                StageScreen.starsCountTxt.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 29);
                StageScreen.starsCountImg.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 58);
            } else {
                StageScreen.starsCountTxt.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 36);
                StageScreen.starsCountImg.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 72);
            }

                // Snaps to a page centre. Example with a width of 480: newPosition 720 gives b =
                // 1.5, which falls in (1, 2], so newPosition stays 720 and stageNumber becomes 2.
                // The clamp above keeps b between 0.5 and 3.5, so one branch always matches.
                float b = getStageNumber();
                if (b >= 0 && b <= 1) {
                    GdxGame.newPosition = GdxGame.VIRTUAL_GAME_WIDTH / 2;
                    GdxGame.stageNumber = 1;
                } else if (b > 1 && b <= 2) {
                    GdxGame.newPosition = GdxGame.VIRTUAL_GAME_WIDTH + GdxGame.VIRTUAL_GAME_WIDTH / 2;
                    GdxGame.stageNumber = 2;
                } else if (b > 2 && b <= 3) {
                    GdxGame.newPosition = GdxGame.VIRTUAL_GAME_WIDTH * 2 + GdxGame.VIRTUAL_GAME_WIDTH / 2;
                    GdxGame.stageNumber = 3;
                } else if (b > 3 && b <= 4) {
                    GdxGame.newPosition = GdxGame.VIRTUAL_GAME_WIDTH * 3 + GdxGame.VIRTUAL_GAME_WIDTH / 2;
                    GdxGame.stageNumber = 4;
                }
            }
            }
        // A position measured in page widths, not a page index: the centre of page n gives n -
        // 0.5, e.g. 2.5 for page 3.
        public float getStageNumber(){
            return GdxGame.newPosition /GdxGame.VIRTUAL_GAME_WIDTH;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            // Only a release that follows a drag moves the camera; the flag is cleared first, so a
            // repeated touchUp does nothing.
            if (GdxGame.isStageDragged) {
                GdxGame.isStageDragged = false;
                if (!GdxGame.isStageMoving)
                {
                // While isStageMoving is true, touchDragged, fling and another touchUp are blocked
                // until the timer task below clears it.
                GdxGame.lastPosition = GdxGame.newPosition;
                GdxGame.isStageMoving = true;
                float animationLength = 0.1f;
                // Tweens the camera to the chosen centre at half the game height over
                // animationLength seconds, driven by the shared tweenManager.
                Tween.to(GdxGame.camera, 3, animationLength).target(GdxGame.newPosition, GdxGame.VIRTUAL_GAME_HEIGHT / 2).start(GdxGame.tweenManager);
                int a = GdxGame.collectedStars;

                // Same digit-count offsets as in touchDragged, now animated over the same 0.1 s,
                // with the label at y 780 and the icon at y 754.
                if (a < 10) {
                    StageScreen.starsCountTxt.addAction(Actions.moveTo(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 25, 780, animationLength));
                    StageScreen.starsCountImg.addAction(Actions.moveTo(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 50, 754, animationLength));
                } else if (a < 100) {
                    StageScreen.starsCountTxt.addAction(Actions.moveTo(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 29, 780, animationLength));
                    StageScreen.starsCountImg.addAction(Actions.moveTo(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 58, 754, animationLength));
                } else {
                    StageScreen.starsCountTxt.addAction(Actions.moveTo(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 36, 780, animationLength));
                    StageScreen.starsCountImg.addAction(Actions.moveTo(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 72, 754, animationLength));
                }
                // Scheduled for when the tween time has passed; commits the final page.
                Timer.Task tS = new Timer.Task() {
                    @Override
                    public void run() {

                        // Rounding maps each page centre to its page number: 0.5, 1.5, 2.5 and 3.5
                        // round to 1, 2, 3 and 4, since Math.round rounds halves up. Any other
                        // value leaves lastPosition and stageNumber unchanged.
                        float a  = Math.round(getStageNumber());
                        if(a==1){
                            GdxGame.lastPosition = GdxGame.VIRTUAL_GAME_WIDTH/2f;
                            GdxGame.stageNumber = 1;

                        } else if (a==2){
                            GdxGame.lastPosition = GdxGame.VIRTUAL_GAME_WIDTH + GdxGame.VIRTUAL_GAME_WIDTH/2f;
                            GdxGame.stageNumber = 2;
                        }else if(a ==3){
                            GdxGame.lastPosition = GdxGame.VIRTUAL_GAME_WIDTH * 2 + GdxGame.VIRTUAL_GAME_WIDTH/2f;
                            GdxGame.stageNumber = 3;
                        }else if(a ==4){
                            GdxGame.lastPosition = GdxGame.VIRTUAL_GAME_WIDTH * 3 + GdxGame.VIRTUAL_GAME_WIDTH/2f;
                            GdxGame.stageNumber = 4;
                        }
                        // Places the dots and the counter for the committed page directly, without
                        // animation.
                        switchDots(GdxGame.stageNumber);
                        StageScreen.dot1.setPositionXY(GdxGame.newPosition + dot1position, 100);
                        StageScreen.dot2.setPositionXY(GdxGame.newPosition + dot2position, 100);
                        StageScreen.dot3.setPositionXY(GdxGame.newPosition + dot3position,100);
                        StageScreen.dot4.setPositionXY(GdxGame.newPosition + dot4position, 100);
                        int stars = GdxGame.collectedStars;
                        if(stars<10) {
                            StageScreen.starsCountTxt.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 25);
                            StageScreen.starsCountImg.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 50);
                        }else if(stars<100){
                            StageScreen.starsCountTxt.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 29);
                            StageScreen.starsCountImg.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 58);
                        }else {
                            StageScreen.starsCountTxt.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 36);
                            StageScreen.starsCountImg.setX(GdxGame.newPosition - GdxGame.VIRTUAL_GAME_WIDTH / 2 + 72);
                        }
                        // Cleared last, so no new drag or fling is accepted before stageNumber and
                        // lastPosition are set.
                        GdxGame.isStageMoving = false;
                    }
                };
                Timer.schedule(tS, animationLength);
            }

                }
            }

    };

    public StageBackgroundObject(String skinName, String regionName, boolean enabledBlending) {
        super(skinName, regionName, enabledBlending);
        // Makes the actor hit-testable so touches can reach its listeners.
        this.setTouchable(Touchable.enabled);

    }

    public ClickListener getClickListener() {
        return this.clickListener;
    }

    public void setClickListener(BBClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Reads GdxGame.stageNumber and spreads the dots over offsets 75 to 150; any other page number
     * keeps the previous offsets.
     */
    private void switchDots(int stageNumber) {
        switch (GdxGame.stageNumber) {
            case 1:
                dot1position = 100;
                dot2position = 125;
                dot3position = 75;
                dot4position = 150;
                break;
            case 2:
                dot1position = 75;
                dot2position = 125;
                dot3position = 100;
                dot4position = 150;
                break;
            case 3:
                dot1position = 100;
                dot2position = 75;
                dot3position = 125;
                dot4position = 150;
                break;
            case 4:
                dot4position = 75;
                dot2position = 125;
                dot3position = 150;
                dot1position = 100;
                break;
        }

    }
    /**
     * Gesture callbacks return false, so the event is not consumed and stays available to other
     * input processors.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {


        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {

        // Negative velocityX targets the next page centre and positive the previous one; a left
        // fling on page 4 or a right fling on page 1 matches no branch. Example: on page 2 a left
        // fling sets 2.5W. Only newPosition is written; camera, stageNumber and lastPosition are
        // untouched.
        if(!GdxGame.isStageMoving) {
            int a = GdxGame.VIRTUAL_GAME_WIDTH;
            if (velocityX < 0 && GdxGame.stageNumber == 1) {
                GdxGame.newPosition = (a + a / 2f);
            }else if (velocityX < 0 && GdxGame.stageNumber == 2) {
                GdxGame.newPosition = ((2 * a) + a / 2f);
            }else if(velocityX < 0 && GdxGame.stageNumber == 3) {
                GdxGame.newPosition = ((3 * a) + a / 2f);
            }else if(velocityX > 0 && GdxGame.stageNumber == 4) {
                GdxGame.newPosition = ((2 * a) + a / 2f);
            }else if(velocityX > 0 && GdxGame.stageNumber == 3) {
                GdxGame.newPosition = (a + a / 2f);}
            else if(velocityX > 0 && GdxGame.stageNumber == 2) {
                GdxGame.newPosition = (a / 2f);
            }
        }

        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }
}
