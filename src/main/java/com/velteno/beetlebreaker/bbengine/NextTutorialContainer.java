/*
 * Describes one tutorial step: its text, a centered position and wrap width, arrow placement and
 * weight, block name arguments, flags, and a link to the next step, so steps can form a chain
 * through mNextTutorialObject. The two list fields keep the caller's list objects as given and are
 * the only non-final fields.
 */
package com.velteno.beetlebreaker.bbengine;

import java.util.ArrayList;

public class NextTutorialContainer {

    public final String text;
    public final String flag;
    public final int centerPosX;
    public final int centerPosY;
    public final int wrapWidth;
    public final TutorialObjectClickBlocker.ArrowPosEnum arrowPos;
    public final float arrowWeight;
    public final NextTutorialContainer mNextTutorialObject;
    public ArrayList<String> blockNameArgs;
    public ArrayList<String> flagsToFinish;
    public final boolean setTutorialFlag;
    public final boolean showOnPerksScreen;


    /**
     * Single-name form: it delegates with a new empty list, then adds the name unless it is empty,
     * so "" gives [] and "shop" gives ["shop"]; a null name throws from equals.
     */
    public NextTutorialContainer (String text, String flag, int centerPosX, int centerPosY, int wrapWidth,
                                  TutorialObjectClickBlocker.ArrowPosEnum arrowPos, float arrowWeight,
                                  String blockNameArg, NextTutorialContainer mNextTutorialObject,
                                  ArrayList<String> flagsToFinish, boolean setTutorialFlag, boolean showOnPerksScreen) {

        this(text, flag, centerPosX, centerPosY, wrapWidth, arrowPos, arrowWeight, new ArrayList<String>(), mNextTutorialObject, flagsToFinish, setTutorialFlag, showOnPerksScreen);
        if (!blockNameArg.equals(""))
            this.blockNameArgs.add(blockNameArg);

    }

    /**
     * Stores every argument by reference, with no copying and no null checks.
     */
    public NextTutorialContainer (String text, String flag, int centerPosX, int centerPosY, int wrapWidth,
                                  TutorialObjectClickBlocker.ArrowPosEnum arrowPos, float arrowWeight,
                                  ArrayList<String> blockNameArgs, NextTutorialContainer mNextTutorialObject,
                                  ArrayList<String> flagsToFinish, boolean setTutorialFlag, boolean showOnPerksScreen) {

        this.text = text;
        this.flag = flag;
        this.centerPosX = centerPosX;
        this.centerPosY = centerPosY;
        this.wrapWidth = wrapWidth;
        this.arrowPos = arrowPos;
        this.arrowWeight = arrowWeight;
        this.blockNameArgs = blockNameArgs;
        this.mNextTutorialObject = mNextTutorialObject;
        this.setTutorialFlag = setTutorialFlag;
        this.showOnPerksScreen = showOnPerksScreen;
        this.flagsToFinish = flagsToFinish;

    }

}
