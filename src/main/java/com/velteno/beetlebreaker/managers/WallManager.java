/*
 * Keeps the collision walls of a level: four boundary bands around the virtual play area, plus
 * barricades that stand still, rotate, or move back and forth on looping paths. Each entry is a
 * WallObject, and a barricade entry owns a BarricadeObject actor. That actor is put into
 * GameScreen.rootGroup just before backgroundComplete and carries a hidden ice child, which the
 * freeze methods fade in and out. During play, think advances every wall, and
 * recalcBeetleRotatedPoints must run before the intersection queries, which read the points it
 * stores. clearAllWalls takes actors off the stage and empties the list, and initMainWalls calls
 * it before adding the boundaries.
 */
package com.velteno.beetlebreaker.managers;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.WallObject;
import com.velteno.beetlebreaker.gameobjects.BarricadeObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;

public class WallManager
{
    /**
     * Walls in the order they were added; initMainWalls puts the four boundary walls first, and
     * clearAllWalls removes entries from the front.
     */
    private final ArrayList<WallObject> wallList = new ArrayList<WallObject>();

    /**
     * Thickness of each boundary band, set to 50 in the constructor.
     */
    private final float mainWallsSize;
    /**
     * The four beetle sample points, replaced on each recalcBeetleRotatedPoints call; the
     * intersection tests read only points 2 and 3.
     */
    public Vector2 rotatedPoint0;
    public Vector2 rotatedPoint1;
    public Vector2 rotatedPoint2;
    public Vector2 rotatedPoint3;
    /**
     * Scratch result shared by the three intersection methods; each call overwrites it, so it
     * holds only the latest test.
     */
    private WallObject.IntersectPos wIntersectPos;

    /**
     * Relies on the list starting with the four walls from initMainWalls, so any fifth entry means
     * a barricade was added.
     */
    public boolean isHasAdditionalWalls()
    {
        return wallList.size() > 4;
    }

    public boolean isHasMovableWalls()
    {
        // The loop stops at the first match, so res is only ever 0 or 1.
        int res = 0;
        for (int i = 0; i < wallList.size(); i++)
        {
            int wType = wallList.get(i).getWallType();
            // moving barricades (100-102) and the rotating barricade (3)
            if (wType == 100 ||
                  wType == 101 ||
                  wType == 102 ||
                  wType == 3)
            {
                res++;
                break;
            }
        }

        return (res > 0);
    }

    public void restart()
    {
        for (WallObject w : wallList)
        {
            w.restart();
        }
    }

    public WallManager()
    {
        mainWallsSize = 50 ;

        rotatedPoint0 = new Vector2(0, 0);
        rotatedPoint1 = new Vector2(0, 0);
        rotatedPoint2 = new Vector2(0, 0);
        rotatedPoint3 = new Vector2(0, 0);
    }

    /**
     * Only type 3 gets a barricade actor; any other type still adds a bare WallObject to the list
     * with that type set.
     */
    public void addRotationWall(int type, int rotationOffset, int rotationSpeed, float x, float y)
    {
        WallObject w = new WallObject(false);
        wallList.add(w);

        w.setWallType(type);

        if (type == 3)
        {
            BarricadeObject wall = new BarricadeObject("-wall", "barricade-part3", false);
            wall.folderName = "main";
            wall.loadSkinOnDraw = true;

            // The origin sits at the middle of the bottom edge (173 / 2 = 86.5, y 0), so the
            // barricade turns about that point rather than its centre.
            wall.setWidth(173);
            wall.setHeight(92);
            wall.setOriginX(86.5f);
            wall.setOriginY(0);

            // rotationOffset counts quarter turns, e.g. 1 gives 90 degrees; the same value is
            // stored as startRotationAngle two steps below.
            wall.setRotation(rotationOffset * 90);

            wall.setPositionX(x);
            wall.setPositionY(y);

            wall.setOnCreateFilter(true);
            w.setBarricadeObject(wall);
            w.startRotationAngle = rotationOffset * 90;
            w.setRotationSpeed(rotationSpeed);

            // Runs only after the barricade is attached and positioned.
            w.setPositionFromGameObject();

            // addActorBefore places the barricade just ahead of backgroundComplete in rootGroup's
            // child order.
            GameScreen.rootGroup.addActorBefore(GameScreen.backgroundComplete, wall);


            GameObject barricadeIce =  new GameObject("barricadeIce", false, true);
            // The ice overlay starts fully transparent until enableFreezeEffect fades it in.
            barricadeIce.setColor(1, 1, 1, 0);
            barricadeIce.skinName = "ice-circle";

            barricadeIce.setPositionXY(-7, -6);
            barricadeIce.folderName = "main";
            barricadeIce.setOriginX(65);
            barricadeIce.setOriginY(10);
            barricadeIce.mDrawParticlesFirst = false;

            wall.addActor(barricadeIce);
        }

    }


    /**
     * With type -1, rotations 0 to 3 add a boundary band and return at once; a type -1 call with
     * any other rotation falls through and adds a bare WallObject. Types 0, 1 and 2 add a placed
     * barricade, and any other type adds a WallObject with no barricade.
     */
    public void addWall(int type, int rotation, float x, float y)
    {
        if (type == -1) // external wall
        {
            switch (rotation)
            {
                case 0: // bottom wall
                {
                    // A band 50 thick below the play area, spanning its full width.
                    WallObject w = new WallObject(
                          0,
                          -mainWallsSize,
                          GdxGame.VIRTUAL_GAME_WIDTH,
                          mainWallsSize, true);
                    w.setWallType(type);
                    wallList.add(w);

                    return;
                }
                case 1: // left wall
                {
                    WallObject w = new WallObject(
                          -mainWallsSize,
                          0,
                          mainWallsSize,
                          GdxGame.VIRTUAL_GAME_HEIGHT, true);
                    w.setWallType(type);
                    wallList.add(w);

                    return;
                }
                case 2:  // top wall
                {
                    WallObject w = new WallObject(
                          0,
                          GdxGame.VIRTUAL_GAME_HEIGHT,
                          GdxGame.VIRTUAL_GAME_WIDTH,
                          mainWallsSize, true);
                    w.setWallType(type);
                    // Only the top boundary is flagged as the upper main wall.
                    w.setUpperMainWall(true);
                    wallList.add(w);

                    return;
                }
                case 3:   // right wall
                {
                    WallObject w = new WallObject(
                          GdxGame.VIRTUAL_GAME_WIDTH,
                          0,
                          mainWallsSize,
                          GdxGame.VIRTUAL_GAME_HEIGHT, true);
                    w.setWallType(type);
                    wallList.add(w);

                    return;
                }
            }
        }

        // The entry is added before the type checks, so every non-boundary call grows the list,
        // even when no barricade is made.
        WallObject w = new WallObject(false);
        wallList.add(w);

        w.setWallType(type);

        if (type == 0)
        {
            BarricadeObject wall = new BarricadeObject("-wall", "barricade-part", false);
            wall.folderName = "main";
            wall.loadSkinOnDraw = true;

            wall.setWidth(113);
            wall.setHeight(54);
            wall.setOriginX(56.5f);
            // Origin (56.5, 27) is the centre of the 113 x 54 piece, so rotation * 90 turns it in
            // place; types 1 and 2 likewise use half their width and height.
            wall.setOriginY(27);

            wall.setRotation(rotation * 90);

            wall.setPositionX(x);
            wall.setPositionY(y);

            wall.setOnCreateFilter(true);
            w.setBarricadeObject(wall);

            GameScreen.rootGroup.addActorBefore(GameScreen.backgroundComplete, wall);


            GameObject barricadeIce =  new GameObject("barricadeIce", false, true);
            barricadeIce.setColor(1, 1, 1, 0);

            barricadeIce.skinName = "ice-rectangle";
            barricadeIce.setPositionXY(-2, -3);
            barricadeIce.folderName = "main";
            barricadeIce.setOriginX(65);
            barricadeIce.setOriginY(10);
            barricadeIce.mDrawParticlesFirst = false;

            wall.addActor(barricadeIce);

            // Called after the barricade and its ice child are in place.
            w.setPositionFromGameObject();
        }

        if (type == 1)
        {
            BarricadeObject wall = new BarricadeObject("-wall", "barricade-part1", false);
            wall.folderName = "main";
            wall.loadSkinOnDraw = true;

            wall.setWidth(109);
            wall.setHeight(108);
            wall.setOriginX(54.5f);
            wall.setOriginY(54);

            wall.setRotation(rotation * 90);
            wall.setPositionX(x);
            wall.setPositionY(y);

            wall.setOnCreateFilter(true);
            w.setBarricadeObject(wall);

            GameScreen.rootGroup.addActorBefore(GameScreen.backgroundComplete, wall);

            GameObject barricadeIce =  new GameObject("barricadeIce", false, true);
            barricadeIce.setColor(1, 1, 1, 0);
            barricadeIce.skinName = "ice-square";

            barricadeIce.setPositionXY(-5, -8);
            barricadeIce.folderName = "main";
            barricadeIce.setOriginX(65);
            barricadeIce.setOriginY(10);
            barricadeIce.mDrawParticlesFirst = false;

            wall.addActor(barricadeIce);

            w.setPositionFromGameObject();
        }

        if (type == 2)
        {
            BarricadeObject wall = new BarricadeObject("-wall", "barricade-part2", false);
            wall.folderName = "main";
            wall.loadSkinOnDraw = true;

            wall.setWidth(138);
            wall.setHeight(111);
            wall.setOriginX(69);
            wall.setOriginY(55.5f);

            wall.setRotation(rotation * 90);
            wall.setPositionX(x);
            wall.setPositionY(y);

            wall.setOnCreateFilter(true);
            w.setBarricadeObject(wall);

            GameScreen.rootGroup.addActorBefore(GameScreen.backgroundComplete, wall);

            GameObject barricadeIce =  new GameObject("barricadeIce", false, true);
            barricadeIce.setColor(1, 1, 1, 0);
            barricadeIce.skinName = "ice-triangle";

            barricadeIce.setPositionXY(-7, -6);
            barricadeIce.folderName = "main";
            barricadeIce.setOriginX(65);
            barricadeIce.setOriginY(10);
            barricadeIce.mDrawParticlesFirst = false;

            wall.addActor(barricadeIce);

            w.setPositionFromGameObject();
        }
    }


    /**
     * Fades each barricade's ice child to full opacity over 0.5 s and starts its particle effect.
     * Walls without a barricade, or whose barricade has no child named "barricadeIce", are
     * skipped.
     */
    public void enableFreezeEffect()
    {
        for (WallObject w : wallList)
        {
            if (w.getBarricadeObject() != null)
            {
                AlphaAction iceAlpha1 = Actions.alpha(1, 0.5f);
                // findActor searches the barricade's children by name, so this depends on the ice
                // child having been added under the name "barricadeIce".
                GameObject gO = (GameObject)w.getBarricadeObject().findActor("barricadeIce");
                if (gO != null)
                {
                    gO.createParticle("iceBarricade", true);
                    gO.addAction(iceAlpha1);
                }
            }
        }
    }


    /**
     * Mirrors enableFreezeEffect: it clears the ice particles and fades the overlay back to
     * transparent over 0.5 s.
     */
    public void disableFreezeEffect()
    {
        for (WallObject w : wallList)
        {
            if (w.getBarricadeObject() != null)
            {
                AlphaAction iceAlpha1 = Actions.alpha(0, 0.5f);
                GameObject gO = (GameObject)w.getBarricadeObject().findActor("barricadeIce");
                if (gO != null)
                {
                    gO.clearParticles();
                    gO.addAction(iceAlpha1);
                }
            }
        }
    }

    /**
     * Types 100, 101 and 102 build the same three barricade shapes as addWall types 0, 1 and 2.
     * Any other type leaves wall null, so a WallObject with no barricade is still added and the
     * ice object is never attached.
     */
    public void addWall2Actions(int type, int rotation, float time1, int x1, int y1, float time2,
                                int x2, int y2)
    {
        BarricadeObject wall = null;
        // The ice object is made up front so each type branch can set its skin and offset before
        // it is attached below.
        GameObject barricadeIce = new GameObject("barricadeIce", false, true);

        WallObject w = new WallObject(false);
        w.setWallType(type);

        if (w != null)
        {
            wallList.add(w);

            if (type == 100)
            {
                wall = new BarricadeObject("-wall", "barricade-part", false);
                wall.folderName = "main";
                wall.loadSkinOnDraw = true;

                wall.setWidth(113);
                wall.setHeight(54);
                wall.setOriginX(56.5f);
                wall.setOriginY(27);

                barricadeIce.skinName = "ice-rectangle";
                barricadeIce.setPositionXY(-2, -3);

                barricadeIce.setOriginX(65);
                barricadeIce.setOriginY(10);
            }
            if (type == 101)
            {
                wall = new BarricadeObject("-wall", "barricade-part1", false);
                wall.folderName = "main";
                wall.loadSkinOnDraw = true;

                wall.setWidth(109);
                wall.setHeight(108);
                wall.setOriginX(54.5f);
                wall.setOriginY(54);

                barricadeIce.skinName = "ice-square";
                barricadeIce.setPositionXY(-5, -8);

                barricadeIce.setOriginX(65);
                barricadeIce.setOriginY(10);
            }
            if (type == 102)
            {
                wall = new BarricadeObject("-wall", "barricade-part2", false);
                wall.folderName = "main";
                wall.loadSkinOnDraw = true;

                wall.setWidth(138);
                wall.setHeight(111);
                wall.setOriginX(69);
                wall.setOriginY(55.5f);

                barricadeIce.skinName = "ice-triangle";
                barricadeIce.setPositionXY(-7, -6);

                barricadeIce.setOriginX(65);
                barricadeIce.setOriginY(10);
            }

            if (wall != null)
            {
                wall.setRotation(rotation * 90);

                wall.setPositionX(x1);
                wall.setPositionY(y1);

                wall.setOnCreateFilter(true);
                w.setBarricadeObject(wall);

                GameScreen.rootGroup.addActorBefore(GameScreen.backgroundComplete, wall);


                // move1 returns to the start point and move2 goes to the second point.
                MoveToAction move1 = Actions.moveTo(x1, y1, time1);
                MoveToAction move2 = Actions.moveTo(x2, y2, time2);

                move1.setInterpolation(Interpolation.sine);
                move2.setInterpolation(Interpolation.sine);

                // The loop runs move2 then move1, because the wall already sits at (x1, y1). With
                // time2 = 3 and time1 = 2, it eases out to (x2, y2) in 3 s and back in 2 s, a 5 s
                // cycle repeated forever.
                wall.addAction(Actions.forever(Actions.sequence(move2, move1)));

                barricadeIce.setColor(1, 1, 1, 0);
                barricadeIce.folderName = "main";
                barricadeIce.mDrawParticlesFirst = false;

                wall.addActor(barricadeIce);

                // The start point recorded on the WallObject is (x1, y1), where the cycle begins.
                w.setStartPosition(x1, y1);
            }
        }
    }

    /**
     * Same as addWall2Actions, with a third point in the loop. Unlike that method, the steps after
     * the type branches run even when wall is still null.
     */
    public void addWall3Actions(int type, int rotation, float time1, int x1, int y1, float time2,
                                int x2, int y2, float time3, int x3, int y3)
    {
        BarricadeObject wall = null;
        GameObject barricadeIce = new GameObject("barricadeIce", false, true);

        WallObject w = new WallObject(false);
        w.setWallType(type);

        if (w != null)
        {
            wallList.add(w);

            if (type == 100)
            {
                wall = new BarricadeObject("-wall", "barricade-part", false);

                wall.setWidth(113);
                wall.setHeight(54);
                wall.setOriginX(56.5f);
                wall.setOriginY(27);

                barricadeIce.skinName = "ice-rectangle";
                barricadeIce.setPositionXY(-2, -3);

                barricadeIce.setOriginX(65);
                barricadeIce.setOriginY(10);
            }
            if (type == 101)
            {
                wall = new BarricadeObject("-wall", "barricade-part1", false);

                wall.setWidth(109);
                wall.setHeight(108);
                wall.setOriginX(54.5f);
                wall.setOriginY(54);

                barricadeIce.skinName = "ice-square";
                barricadeIce.setPositionXY(-5, -8);

                barricadeIce.setOriginX(65);
                barricadeIce.setOriginY(10);
            }
            if (type == 102)
            {
                wall = new BarricadeObject("-wall", "barricade-part2", false);

                wall.setWidth(138);
                wall.setHeight(111);
                wall.setOriginX(69);
                wall.setOriginY(55.5f);

                barricadeIce.skinName = "ice-triangle";
                barricadeIce.setPositionXY(-7, -6);

                barricadeIce.setOriginX(65);
                barricadeIce.setOriginY(10);
            }

            wall.folderName = "main";
            wall.loadSkinOnDraw = true;

            wall.setRotation(rotation * 90);

            wall.setPositionX(x1);
            wall.setPositionY(y1);

            wall.setOnCreateFilter(true);
            w.setBarricadeObject(wall);

            GameScreen.rootGroup.addActorBefore(GameScreen.backgroundComplete, wall);


            MoveToAction move1 = Actions.moveTo(x1, y1, time1);
            MoveToAction move2 = Actions.moveTo(x2, y2, time2);
            MoveToAction move3 = Actions.moveTo(x3, y3, time3);

            move1.setInterpolation(Interpolation.sine);
            move2.setInterpolation(Interpolation.sine);
            move3.setInterpolation(Interpolation.sine);

            // The cycle is (x1, y1) to (x2, y2) over time2, then to (x3, y3) over time3, then back
            // to (x1, y1) over time1, repeated forever.
            wall.addAction(Actions.forever(Actions.sequence(move2, move3, move1)));

            barricadeIce.setColor(1, 1, 1, 0);
            barricadeIce.folderName = "main";
            barricadeIce.mDrawParticlesFirst = false;

            wall.addActor(barricadeIce);

            w.setStartPosition(x1, y1);
        }
    }

    public void clearAllWalls()
    {
        // Each barricade actor is removed from rootGroup before its entry is dropped, so no
        // barricade stays on screen. Its ice child goes with it, since the child belongs to that
        // actor.
        while (wallList.size() > 0)
        {
            if (wallList.get(0).getBarricadeObject() != null)
            {
                GameScreen.rootGroup.removeActor(wallList.get(0).getBarricadeObject());
            }

            wallList.remove(0);
        }
    }

    public void disableWalls()
    {
        for (WallObject w : wallList)
        {
            w.disable();
        }
    }

    public void enableWalls()
    {
        for (WallObject w : wallList)
        {
            w.enable();
        }
    }

    /**
     * Rebuilds the list from scratch: it clears all walls, then adds the bottom, left, top and
     * right boundaries in that order. x and y are ignored for boundaries.
     */
    public void initMainWalls()
    {
        clearAllWalls();

        addWall(-1, 0, 0, 0);
        addWall(-1, 1, 0, 0);
        addWall(-1, 2, 0, 0);
        addWall(-1, 3, 0, 0);
    }

    /**
     * Samples the beetle at 20% and 80% of its width on its bottom edge (points 0 and 1) and its
     * top edge (points 2 and 3), each passed through the beetle's own rotation. For example, x =
     * 100 and width = 50 give sample x values of 110 and 140 before rotation.
     */
    public void recalcBeetleRotatedPoints(AbstractBeetle b)
    {
        rotatedPoint0 = b.getRotatedPoint(b.getPositionX() + b.getWidth() * 0.2f,
              b.getPositionY());

        rotatedPoint1 = b.getRotatedPoint(b.getPositionX() + b.getWidth() * 0.8f,
              b.getPositionY());

        rotatedPoint2 = b.getRotatedPoint(b.getPositionX() + b.getWidth() * 0.2f,
              b.getPositionY() + b.getHeight());

        rotatedPoint3 = b.getRotatedPoint(b.getPositionX() + b.getWidth() * 0.8f,
              b.getPositionY() + b.getHeight());

        // Points are passed in the order 0, 2, 3, 1, which walks around the quad (bottom-left,
        // top-left, top-right, bottom-right) instead of crossing it.
        WallObject.setBeetleVerts(rotatedPoint0.x, rotatedPoint0.y, rotatedPoint2.x, rotatedPoint2.y,
              rotatedPoint3.x, rotatedPoint3.y, rotatedPoint1.x,
              rotatedPoint1.y);
    }


    /**
     * Tests only the beetle's top-edge points against one wall. A hit of at least 15 * HD_X_RATIO
     * depth blows up the beetle and returns false; a shallower hit returns true, and no hit
     * returns false. For example, with a ratio of 1 a depth of 20 explodes and a depth of 10
     * returns true.
     */
    public boolean checkSpecialWallIntersection(AbstractBeetle b, WallObject wall)
    {
        boolean sI = false;

        wIntersectPos = wall.isIntersectsWallInPos(rotatedPoint2, rotatedPoint3,
              true);

        if (wIntersectPos != WallObject.IntersectPos.NONE)
        {
            // wall.mTV is read straight after the test above, so that test must run first.
            if (wall.mTV.depth >= 15 * GdxGame.HD_X_RATIO)
            {
                b.makeAccidentalExplosion(true);
            }
            else
            {
                sI = true;
            }
        }

        return sI;
    }

    // adds every wall the beetle currently intersects to the list
    public void fillIntersectionList(AbstractBeetle b, ArrayList<WallObject> list)
    {
        // Uses the same top-edge test as the other queries, and a wall already in the list is not
        // added again.
        for (WallObject w : wallList)
        {
            wIntersectPos = w.isIntersectsWallInPos(rotatedPoint2, rotatedPoint3, false);
            if (wIntersectPos != WallObject.IntersectPos.NONE)
            {
                if (!list.contains(w))
                {
                    list.add(w);
                }
            }
        }
    }

    /**
     * Returns the first wall in list order that the top edge hits and that is not yet in list, or
     * null if there is none. activeIntersectPos is updated only for walls visited before that
     * return, so later walls keep their last value.
     */
    public WallObject checkWallIntersection(AbstractBeetle b, ArrayList<WallObject> list)
    {
        for (WallObject w : wallList)
        {
            wIntersectPos = w.isIntersectsWallInPos(rotatedPoint2, rotatedPoint3, false);

            w.activeIntersectPos = wIntersectPos;

            if (wIntersectPos != WallObject.IntersectPos.NONE)
            {
                if (!list.contains(w) && !list.contains(w))
                {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Advances every wall by the frame time, including rotating and moving barricades.
     */
    public void think(float delta)
    {
        for (WallObject w : wallList)
        {
            w.think(delta);
        }
    }

}
