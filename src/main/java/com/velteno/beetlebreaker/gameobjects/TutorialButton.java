/*
 * A tutorial arrow button that, when pressed, plays a tap sound and runs a short nudge animation.
 * It moves 15 units (scaled by HD_X_RATIO) outward and back while scaling to 1.05 and back, over
 * 0.3 s in total. The type string given at construction picks the side; "right" uses a negative x
 * scale, so its image is mirrored.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;

public class TutorialButton extends GameObject {
    public BBClickListener clickListener = new BBClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

            AudioPlayer.playSound("tap1");
            // Stops an animation still running, so repeated taps restart the nudge from the
            // current position instead of stacking.
            clearActions();
            // type must be non-null here, since equals is called on it.
            if (type.equals("right")){

                MoveToAction a = Actions.moveTo(365* GdxGame.HD_X_RATIO, GdxGame.HD_Y_RATIO*350, 0.15f);

                MoveToAction a3 = Actions.moveTo(350* GdxGame.HD_X_RATIO, GdxGame.HD_Y_RATIO*350, 0.15f);

                ScaleToAction b = Actions.scaleTo(-1.05f,1.05f,0.15f);
                ScaleToAction b3 = Actions.scaleTo(-1.0f,1.0f,0.15f);

                // seq moves out and back and seq2 scales up and down; running both in parallel
                // keeps each half at 0.15 s.
                SequenceAction seq = Actions.sequence(a,a3);
                SequenceAction seq2 = Actions.sequence(b,b3);
                ParallelAction al1 = Actions.parallel(seq,seq2);

                addAction(al1);

            }else if (type.equals("left")){

                MoveToAction a = Actions.moveTo(5* GdxGame.HD_X_RATIO, GdxGame.HD_Y_RATIO*350, 0.15f);

                MoveToAction a3 = Actions.moveTo(20* GdxGame.HD_X_RATIO, GdxGame.HD_Y_RATIO*350, 0.15f);

                ScaleToAction b = Actions.scaleTo(1.05f,1.05f,0.15f);
                ScaleToAction b3 = Actions.scaleTo(1.0f,1.0f,0.15f);

                SequenceAction seq = Actions.sequence(a,a3);
                SequenceAction seq2 = Actions.sequence(b,b3);
                ParallelAction al1 = Actions.parallel(seq,seq2);

                addAction(al1);

            }else {
                    // Any type other than right or left plays tap2 in addition to tap1 and does
                    // not animate.
                    AudioPlayer.playSound("tap2");
                }
            // Returning true claims the touch, so scene2d also delivers touchDragged and touchUp,
            // which are empty here.
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {

        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        }
    };
    private final String type;


    public TutorialButton(String skinName, boolean addToRoot, boolean enableBlending, String type){

        super(skinName, addToRoot, enableBlending);
        this.type = type;
}
    public ClickListener getClickListener() {
        return this.clickListener;
    }

    public void setClickListener(BBClickListener listener) {
        this.clickListener = listener;
    }
}
