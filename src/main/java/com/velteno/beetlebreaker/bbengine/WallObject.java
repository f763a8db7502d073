/*
 * Gives a BarricadeObject a collision shape and tests it against one shared four-corner beetle
 * outline, BEETLEVERTS, using libGDX's separating-axis overlap test. wallType picks the shape: a
 * rectangle that is upright or a quarter turn, a triangle at 0, 90, 180 or any other angle, or,
 * for type 3, six arc pieces plus a spike polygon that turn with the barricade. setBarricadeObject
 * must come before think or any shape refresh, and resetStaticFields must come before
 * setBeetleVerts. think keeps the cached vertices in step with the barricade each frame, and a hit
 * leaves its push-out vector in mTV.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.velteno.beetlebreaker.gameobjects.BarricadeObject;
import com.velteno.beetlebreaker.screens.GameScreen;

public class WallObject {
    public final static ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Shared by every wall as four x,y pairs in the order given to setBeetleVerts. It stays null
     * until resetStaticFields runs, so calling setBeetleVerts or any intersection test before that
     * throws a NullPointerException.
     */
    public static float[] BEETLEVERTS;
    /**
     * The four corners dL, dR, uL and uR are rebuilt by the constructor and the dimension methods.
     * For triangles, uL and uR both hold the apex.
     */
    private final Vector2 dL = new Vector2(0, 0);
    private final Vector2 dR = new Vector2(0, 0);
    private final Vector2 uL = new Vector2(0, 0);
    private final Vector2 uR = new Vector2(0, 0);
    public IntersectPos activeIntersectPos = IntersectPos.NONE;
    private BarricadeObject mBarricadeObject;
    /**
     * restart moves the barricade back here only when both coordinates are at least -1000.
     */
    private final Vector2 startPosition = new Vector2(-1000, -1000);
    private final Vector2 pCenter = new Vector2(0, 0);
    /**
     * Offset of the barricade from prevBarricadeCoords, which is its position at the last shape
     * refresh. prevBarricadeCoords starts at (0,0), so the first refresh happens once the
     * barricade is more than 2 units from the origin.
     */
    private final Vector2 curBarricadeCoords = new Vector2(0, 0);
    private final Vector2 prevBarricadeCoords = new Vector2(0, 0);
    /**
     * Degrees turned since the arc polygons were last rotated. prevBarricadeAngle is the rotation
     * they currently match.
     */
    private float curBarricadeAngle = 0;
    private float prevBarricadeAngle = 0;
    private boolean isStatic = false;
    private boolean isUpperMainWall = false;
    /**
     * 0, 1, 100 and 101 are rectangles (-1 is also tested as one), 2 and 102 are triangles, and 3
     * is the rotating arc. Any other value never collides.
     */
    private int wallType = 0;
    public float triangleAngle = 0;

    /**
     * Degrees per second added to a type 3 barricade's rotation.
     */
    private float rotationSpeed = 0;
    public final Vector2 bubbleIntersectionVector = new Vector2(0, 0);
    /**
     * Overwritten by the overlap calls. After a hit it holds the normal and depth that push the
     * beetle out of this wall.
     */
    public Intersector.MinimumTranslationVector mTV = new Intersector.MinimumTranslationVector();
    /**
     * Scratch state for isCircleIntersects. The result, the deepest normal and the deepest depth
     * collect here across the six arc pieces.
     */
    private IntersectPos arcIntersectPos;
    private final Vector2 mtvSumm = new Vector2(0, 0);
    private float arcMaxDepth = 0;

    private final float[] triangleVerts = new float[6];
    private final float[] rectangleVerts = new float[8];

    /**
     * Arc pieces hold five or four points each. Neighbouring pieces share an edge, for example the
     * last two points of piece 1 are the first two of piece 2, so together they cover the curve
     * without gaps.
     */
    private final float[] circlePolygon1 = new float[10];
    private final float[] circlePolygon2 = new float[8];
    private final float[] circlePolygon3 = new float[8];
    private final float[] circlePolygon4 = new float[8];
    private final float[] circlePolygon5 = new float[8];
    private final float[] circlePolygon6 = new float[10];
    private final float[] spikesPolygon = new float[12];

    public float startRotationAngle = 0;

    private boolean isEnabled = true;

    /**
     * Corners of the barricade's rotated outline, used as a cheap first test before the arc
     * pieces.
     */
    private final float[] rotatedBarricadeBoundingBox = new float[8];
    private Vector2 rotatedBarricadeXY = new Vector2(0, 0);

    /**
     * Builds an upright box from its lower-left corner. For example x=10, y=20, width 30 and
     * height 5 give dL(10,20), uL(10,25), uR(40,25) and dR(40,20).
     */
    public WallObject(float x, float y, float width, float height, boolean isStatic) {
        this.isStatic = isStatic;
        dL.x = x;
        dL.y = y;

        uL.x = x;
        uL.y = y + height;

        uR.x = x + width;
        uR.y = y + height;

        dR.x = x + width;
        dR.y = y;

        setRectangleVerts(dL.x, dL.y, uL.x, uL.y, uR.x, uR.y, dR.x, dR.y);

        pCenter.x = width / 2 + x;
        pCenter.y = height / 2 + y;
    }

    /**
     * The corners stay at zero until setPositionFromGameObject copies them from the attached
     * barricade.
     */
    public WallObject(boolean isStatic) {
        this.isStatic = isStatic;
    }

    /**
     * Allocates a fresh eight-float array, dropping any outline set earlier.
     */
    public static void resetStaticFields(){
        BEETLEVERTS = new float[8];
    }

    public void setStartPosition(float x, float y) {
        startPosition.x = x;
        startPosition.y = y;
    }

    /**
     * Type 3 resets the rotation and rebuilds the unrotated arc. Setting prevBarricadeAngle to 0
     * makes the next think rotate the rebuilt polygons by the full current angle, so they match a
     * nonzero startRotationAngle again. This branch dereferences mBarricadeObject without a null
     * check. When the rotation already equals the start angle, the else branch runs instead.
     */
    public void restart() {
        if (wallType == 3 && mBarricadeObject.getRotation() != startRotationAngle) {
            mBarricadeObject.setRotation(startRotationAngle);
            prevBarricadeAngle = 0;
            setCircleDimensions();
        } else {
            if (mBarricadeObject !=null && mBarricadeObject.hasActiveActions() && startPosition.x >= -1000 && startPosition.y >= -1000) {
                mBarricadeObject.setPositionXY(startPosition.x, startPosition.y);
                mBarricadeObject.restartActions();
            }
        }
    }

    /**
     * Hides the wall from isIntersectsWallInPos and half-fades the sprite. With no barricade
     * attached, nothing changes.
     */
    public void disable() {
        if (mBarricadeObject != null) {
            isEnabled = false;
            mBarricadeObject.getColor().a = 0.5f;
        }
    }

    public void enable() {
        if (mBarricadeObject != null) {
            isEnabled = true;
            mBarricadeObject.getColor().a = 1f;
        }
    }

    /**
     * The overlap test needs a convex outline, so the four points must go around the beetle in
     * order.
     */
    public static void setBeetleVerts(float beetVL1, float beetVL2, float beetUL1, float beetUL2, float beetUR1, float beetUR2, float beetDR1, float beetDR2) {
        BEETLEVERTS[0] = beetVL1;
        BEETLEVERTS[1] = beetVL2;

        BEETLEVERTS[2] = beetUL1;
        BEETLEVERTS[3] = beetUL2;

        BEETLEVERTS[4] = beetUR1;
        BEETLEVERTS[5] = beetUR2;

        BEETLEVERTS[6] = beetDR1;
        BEETLEVERTS[7] = beetDR2;
    }

    /**
     * Holds three points. setTriangleDimensions passes them in the order dL, apex, dR.
     */
    public void setTriangleVerts(float trX1, float trY1, float trX2, float trY2, float trX3, float trY3) {
        triangleVerts[0] = trX1;
        triangleVerts[1] = trY1;

        triangleVerts[2] = trX2;
        triangleVerts[3] = trY2;

        triangleVerts[4] = trX3;
        triangleVerts[5] = trY3;
    }

    /**
     * Corners go around the perimeter as dL, uL, uR, dR, which the convex overlap test relies on.
     */
    public void setRectangleVerts(float rectDLX, float rectDLY, float rectULX, float rectULY, float rectURX, float rectURY, float rectDRX, float rectDRY) {
        rectangleVerts[0] = rectDLX;
        rectangleVerts[1] = rectDLY;
        rectangleVerts[2] = rectULX;
        rectangleVerts[3] = rectULY;
        rectangleVerts[4] = rectURX;
        rectangleVerts[5] = rectURY;
        rectangleVerts[6] = rectDRX;
        rectangleVerts[7] = rectDRY;
    }

    /**
     * Doubles its argument: 45 gives 90 degrees per second.
     */
    public void setRotationSpeed(float time) {
        rotationSpeed = 2 * time;
    }

    public void setWallType(int type) {
        this.wallType = type;
    }

    public int getWallType() {
        return wallType;
    }

    /**
     * SPIKES is only returned for the type 3 spike polygon. TRIANGLE marks any solid hit,
     * including rectangles and arc pieces.
     */
    public enum IntersectPos {
        SPIKES, TRIANGLE, NONE;
    }

    public boolean isUpperMainWall() {
        return isUpperMainWall;
    }

    public void setUpperMainWall(boolean isUpperMainWall) {
        this.isUpperMainWall = isUpperMainWall;
    }

    /**
     * Lays out the arc in the barricade's unrotated frame, with x offsets from its left edge and y
     * offsets measured down from its top edge. For example, the first point sits 88 below the top
     * at the left edge. This discards any rotation already applied, so prevBarricadeAngle has to
     * describe the new state afterwards.
     */
    public void setCircleDimensions() {
        circlePolygon1[0] = mBarricadeObject.getPositionX()+0;
        circlePolygon1[1] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 88f;

        circlePolygon1[2] = mBarricadeObject.getPositionX()+7f;
        circlePolygon1[3] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 53f;

        circlePolygon1[4] = mBarricadeObject.getPositionX()+29f;
        circlePolygon1[5] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 24f;

        circlePolygon1[6] = mBarricadeObject.getPositionX()+42f;
        circlePolygon1[7] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 68f;

        circlePolygon1[8] = mBarricadeObject.getPositionX()+40f;
        circlePolygon1[9] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 88f;

        circlePolygon2[0] = mBarricadeObject.getPositionX()+42f;
        circlePolygon2[1] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 68f;

        circlePolygon2[2] = mBarricadeObject.getPositionX()+29f;
        circlePolygon2[3] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 24f;

        circlePolygon2[4] = mBarricadeObject.getPositionX()+54f;
        circlePolygon2[5] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 7f;

        circlePolygon2[6] = mBarricadeObject.getPositionX()+70f;
        circlePolygon2[7] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 44f;

        circlePolygon3[0] = mBarricadeObject.getPositionX()+70f;
        circlePolygon3[1] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 44f;

        circlePolygon3[2] = mBarricadeObject.getPositionX()+54f;
        circlePolygon3[3] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 7f;

        circlePolygon3[4] = mBarricadeObject.getPositionX()+89f;
        circlePolygon3[5] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 2f;

        circlePolygon3[6] = mBarricadeObject.getPositionX()+89f;
        circlePolygon3[7] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 42f;

        circlePolygon4[0] = mBarricadeObject.getPositionX()+89f;
        circlePolygon4[1] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 42f;

        circlePolygon4[2] = mBarricadeObject.getPositionX()+89f;
        circlePolygon4[3] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 2f;

        circlePolygon4[4] = mBarricadeObject.getPositionX()+124f;
        circlePolygon4[5] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 11f;

        circlePolygon4[6] = mBarricadeObject.getPositionX()+107f;
        circlePolygon4[7] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 49f;

        circlePolygon5[0] = mBarricadeObject.getPositionX()+107f;
        circlePolygon5[1] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 49f;

        circlePolygon5[2] = mBarricadeObject.getPositionX()+124f;
        circlePolygon5[3] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 11f;

        circlePolygon5[4] = mBarricadeObject.getPositionX()+150f;
        circlePolygon5[5] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 29f;

        circlePolygon5[6] = mBarricadeObject.getPositionX()+121f;
        circlePolygon5[7] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 57f;

        circlePolygon6[0] = mBarricadeObject.getPositionX()+121f;
        circlePolygon6[1] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 57f;

        circlePolygon6[2] = mBarricadeObject.getPositionX()+150f;
        circlePolygon6[3] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 29f;

        circlePolygon6[4] = mBarricadeObject.getPositionX()+168f;
        circlePolygon6[5] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 59f;

        circlePolygon6[6] = mBarricadeObject.getPositionX()+169f;
        circlePolygon6[7] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 88f;

        circlePolygon6[8] = mBarricadeObject.getPositionX()+132f;
        circlePolygon6[9] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 88f;

        // Six points along the inner side of the arc, tested before the arc pieces so that spike
        // contact wins.
        spikesPolygon[0] = mBarricadeObject.getPositionX()+36f;
        spikesPolygon[1] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 81f;

        spikesPolygon[2] = mBarricadeObject.getPositionX()+42f;
        spikesPolygon[3] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 58f;

        spikesPolygon[4] = mBarricadeObject.getPositionX()+70f;
        spikesPolygon[5] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 39f;

        spikesPolygon[6] = mBarricadeObject.getPositionX()+103f;
        spikesPolygon[7] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 39f;

        spikesPolygon[8] = mBarricadeObject.getPositionX()+129f;
        spikesPolygon[9] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 59f;

        spikesPolygon[10] = mBarricadeObject.getPositionX()+134f;
        spikesPolygon[11] = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() - 80f;
    }

    /**
     * Types not listed here leave the cached shape untouched.
     */
    public void setPositionFromGameObject() {
        if (wallType == 0 || wallType == 1 || wallType == 100 || wallType == 101)
            setRectangleDimensions();

        if (wallType == 2 || wallType == 102)
            setTriangleDimensions();

        if (wallType == 3) {
            setCircleDimensions();
        }
    }

    /**
     * Rotations are compared exactly. Any value other than 0, 90 or 180 takes the last branch,
     * whose geometry is the 270-degree case. The 90 and 270 cases swap width and height about the
     * same centre. For example, at position (0,0) with width 100 and height 40, a rotation of 90
     * gives the apex (30,20) and a base from (70,-30) to (70,70). The last branch gives the base
     * from (30,-30) to (30,70) and the apex (70,20).
     */
    private void setTriangleDimensions() {
        if (mBarricadeObject.getRotation() == 0) {

            dL.x = mBarricadeObject.getPositionX();
            dL.y = mBarricadeObject.getPositionY();

            dR.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth();
            dR.y = mBarricadeObject.getPositionY();

            uL.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth() / 2;
            uL.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight();

            uR.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth() / 2;
            uR.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight();

        } else if (mBarricadeObject.getRotation() == 90) {
            dL.x = mBarricadeObject.getPositionX() + (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;
            dL.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() / 2;

            dR.x = mBarricadeObject.getPositionX() - (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2 + mBarricadeObject.getWidth();
            dR.y = mBarricadeObject.getPositionY() - (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;

            uL.x = dR.x;
            uL.y = dR.y + mBarricadeObject.getWidth();

            uR.x = dR.x;
            uR.y = dR.y + mBarricadeObject.getWidth();

        } else if (mBarricadeObject.getRotation() == 180) {
            dL.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth() / 2;
            dL.y = mBarricadeObject.getPositionY();

            dR.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth();
            dR.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight();

            uL.x = mBarricadeObject.getPositionX();
            uL.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight();

            uR.x = uL.x;
            uR.y = uL.y;

        } else {
            dL.x = mBarricadeObject.getPositionX() + (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;
            dL.y = mBarricadeObject.getPositionY() - (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;

            dR.x = mBarricadeObject.getPositionX() + (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2 + mBarricadeObject.getHeight();
            dR.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() / 2;

            uL.x = dL.x;
            uL.y = dL.y + mBarricadeObject.getWidth();

            uR.x = dL.x;
            uR.y = dL.y + mBarricadeObject.getWidth();
        }

        pCenter.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth() / 2;
        pCenter.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() / 2;

        setTriangleVerts(dL.x, dL.y, uL.x, uL.y, dR.x, dR.y);
    }

    /**
     * Only 90 versus 0/180 matters, because any rotation besides 0 and 180 swaps the sides about
     * the centre. For example, at (0,0), width 100 and height 40 become a box from (30,-30) to
     * (70,70), still centred on (50,20).
     */
    private void setRectangleDimensions() {
        if (mBarricadeObject.getRotation() == 0 || mBarricadeObject.getRotation() == 180) {

            dL.x = mBarricadeObject.getPositionX();
            dL.y = mBarricadeObject.getPositionY();

            uL.x = mBarricadeObject.getPositionX();
            uL.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight();

            uR.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth();
            uR.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight();

            dR.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth();
            dR.y = mBarricadeObject.getPositionY();

        } else {
            dL.x = mBarricadeObject.getPositionX() + (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;
            dL.y = mBarricadeObject.getPositionY() - (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;

            uL.x = mBarricadeObject.getPositionX() + (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;
            uL.y = mBarricadeObject.getPositionY() - (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2 + mBarricadeObject.getWidth();

            uR.x = mBarricadeObject.getPositionX() + (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2 + mBarricadeObject.getHeight();
            uR.y = mBarricadeObject.getPositionY() - (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2 + mBarricadeObject.getWidth();

            dR.x = mBarricadeObject.getPositionX() + (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2 + mBarricadeObject.getHeight();
            dR.y = mBarricadeObject.getPositionY() - (mBarricadeObject.getWidth() - mBarricadeObject.getHeight()) / 2;
        }

        pCenter.x = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth() / 2;
        pCenter.y = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight() / 2;

        setRectangleVerts(dL.x, dL.y, uL.x, uL.y, uR.x, uR.y, dR.x, dR.y);
    }

    /**
     * Rotates counterclockwise by degrees about the origin point and returns a new vector on each
     * call. For example, (1,0) turned 90 degrees about (0,0) gives newX = 1·0 − 0·1 = 0 and newY =
     * 0·0 + 1·1 = 1.
     */
    public Vector2 getRotatedPoint(float setX, float setY, float originX, float originY, float sourceAngle) {
        float sin = MathUtils.sinDeg(sourceAngle);
        float cos = MathUtils.cosDeg(sourceAngle);
        float newX = (setX - originX) * cos + originX - (setY - originY) * sin;
        float newY = (setY - originY) * cos + originY + (setX - originX) * sin;
        return new Vector2(newX, newY);
    }

    /**
     * Rotates every arc and spike point in place by curAngle about the barricade's position plus
     * its origin. Turns add up across calls, so curAngle must be the change since the last call,
     * not an absolute angle.
     */
    private void rotateArc(float curAngle) {
        Vector2 tmpVector = new Vector2();
        for (int i = 0; i < circlePolygon1.length; i += 2) {
            tmpVector.x = circlePolygon1[i];
            tmpVector.y = circlePolygon1[i + 1];
            // getRotatedPoint returns a fresh vector, so tmpVector points to a new object after
            // each step.
            tmpVector = getRotatedPoint(tmpVector.x, tmpVector.y, mBarricadeObject.getPositionX() + mBarricadeObject.getOriginX(), mBarricadeObject.getPositionY() + mBarricadeObject.getOriginY(), curAngle);

            circlePolygon1[i] = tmpVector.x;
            circlePolygon1[i + 1] = tmpVector.y;
        }

        for (int i = 0; i < circlePolygon2.length; i += 2) {
            tmpVector.x = circlePolygon2[i];
            tmpVector.y = circlePolygon2[i + 1];
            tmpVector = getRotatedPoint(tmpVector.x, tmpVector.y, mBarricadeObject.getPositionX() + mBarricadeObject.getOriginX(), mBarricadeObject.getPositionY() + mBarricadeObject.getOriginY(), curAngle);

            circlePolygon2[i] = tmpVector.x;
            circlePolygon2[i + 1] = tmpVector.y;
        }

        for (int i = 0; i < circlePolygon3.length; i += 2) {
            tmpVector.x = circlePolygon3[i];
            tmpVector.y = circlePolygon3[i + 1];
            tmpVector = getRotatedPoint(tmpVector.x, tmpVector.y, mBarricadeObject.getPositionX() + mBarricadeObject.getOriginX(), mBarricadeObject.getPositionY() + mBarricadeObject.getOriginY(), curAngle);

            circlePolygon3[i] = tmpVector.x;
            circlePolygon3[i + 1] = tmpVector.y;
        }

        for (int i = 0; i < circlePolygon4.length; i += 2) {
            tmpVector.x = circlePolygon4[i];
            tmpVector.y = circlePolygon4[i + 1];
            tmpVector = getRotatedPoint(tmpVector.x, tmpVector.y, mBarricadeObject.getPositionX() + mBarricadeObject.getOriginX(), mBarricadeObject.getPositionY() + mBarricadeObject.getOriginY(), curAngle);

            circlePolygon4[i] = tmpVector.x;
            circlePolygon4[i + 1] = tmpVector.y;
        }

        for (int i = 0; i < circlePolygon5.length; i += 2) {
            tmpVector.x = circlePolygon5[i];
            tmpVector.y = circlePolygon5[i + 1];
            tmpVector = getRotatedPoint(tmpVector.x, tmpVector.y, mBarricadeObject.getPositionX() + mBarricadeObject.getOriginX(), mBarricadeObject.getPositionY() + mBarricadeObject.getOriginY(), curAngle);

            circlePolygon5[i] = tmpVector.x;
            circlePolygon5[i + 1] = tmpVector.y;
        }

        for (int i = 0; i < circlePolygon6.length; i += 2) {
            tmpVector.x = circlePolygon6[i];
            tmpVector.y = circlePolygon6[i + 1];
            tmpVector = getRotatedPoint(tmpVector.x, tmpVector.y, mBarricadeObject.getPositionX() + mBarricadeObject.getOriginX(), mBarricadeObject.getPositionY() + mBarricadeObject.getOriginY(), curAngle);

            circlePolygon6[i] = tmpVector.x;
            circlePolygon6[i + 1] = tmpVector.y;
        }

        for (int i = 0; i < spikesPolygon.length; i += 2) {
            tmpVector.x = spikesPolygon[i];
            tmpVector.y = spikesPolygon[i + 1];
            tmpVector = getRotatedPoint(tmpVector.x, tmpVector.y, mBarricadeObject.getPositionX() + mBarricadeObject.getOriginX(), mBarricadeObject.getPositionY() + mBarricadeObject.getOriginY(), curAngle);

            spikesPolygon[i] = tmpVector.x;
            spikesPolygon[i + 1] = tmpVector.y;
        }
    }

    /**
     * The step length is read from Gdx.graphics rather than from deltaTime. Static walls and
     * frozen games skip all updates, so their shapes stay where they were last set.
     */
    public void think(float deltaTime) {
        if (!isStatic && !GameScreen.isGameFreezed()) {
            if (wallType == 3) {
                if (mBarricadeObject.getRotation()<360){
                    mBarricadeObject.setRotation(mBarricadeObject.getRotation() + rotationSpeed * Gdx.graphics.getDeltaTime());
                } else {
                    // After a wrap past 360, prevBarricadeAngle is moved down by the same 360 to
                    // keep the difference continuous. For example, a rotation of 360.5 plus a step
                    // of 1 becomes 1.5, and a prev of 358 becomes -2, so the difference is 3.5.
                    mBarricadeObject.setRotation(mBarricadeObject.getRotation() + rotationSpeed * Gdx.graphics.getDeltaTime() - 360);
                    prevBarricadeAngle -= 360;
                }

                curBarricadeAngle = Math.abs(mBarricadeObject.getRotation() - prevBarricadeAngle);
                // The arc is only re-rotated once it lags by 6 degrees or more. At 90 degrees per
                // second and 60 frames per second that is about every fourth frame, so contact can
                // be up to 6 degrees behind the sprite.
                if (curBarricadeAngle >= 6) {
                    rotateArc(curBarricadeAngle);
                    prevBarricadeAngle = mBarricadeObject.getRotation();
                }
            } else {

                // Between refreshes the shape can trail the sprite by up to 2 units.
                curBarricadeCoords.x = mBarricadeObject.getPositionX() - prevBarricadeCoords.x;
                curBarricadeCoords.y = mBarricadeObject.getPositionY() - prevBarricadeCoords.y;

                // collision shape is refreshed only after the barricade moved far enough
                if (curBarricadeCoords.len() > 2) {
                    setPositionFromGameObject();
                    prevBarricadeCoords.x = mBarricadeObject.getPositionX();
                    prevBarricadeCoords.y = mBarricadeObject.getPositionY();
                }
            }
        }
    }


    public void setBarricadeObject(BarricadeObject barricadeObject) {
        this.mBarricadeObject = barricadeObject;
    }

    public BarricadeObject getBarricadeObject() {
        return mBarricadeObject;
    }

    public float getX() {
        return dL.x;
    }

    public float getY() {
        return dL.y;
    }

    /**
     * Derived from the cached corners. For an upright rectangle this is its width and, in
     * getHeight, its height.
     */
    public float getWidth() {
        return dR.x - dL.x;
    }

    public float getHeight() {
        return uL.y - dL.y;
    }

    /**
     * In rough mode, the exact test runs only when the beetle's upper-left or lower-right point
     * lies inside the box from dL to uR. A beetle wider than a thin wall, with neither point
     * inside, is missed there but caught in accurate mode.
     */
    public IntersectPos isRectangleIntersects(Vector2 beetUL, Vector2 beetDR, boolean isAccurate) {
        if (!isAccurate) {
            if ((beetUL.x >= dL.x && beetUL.y >= dL.y && beetUL.x <= uR.x && beetUL.y <= uR.y) || (beetDR.x >= dL.x && beetDR.y >= dL.y && beetDR.x <= uR.x && beetDR.y <= uR.y)) {
                if (Intersector.overlapConvexPolygons(rectangleVerts, BEETLEVERTS, mTV)) {
                    return IntersectPos.TRIANGLE;
                }
            }
        } else {
            if (Intersector.overlapConvexPolygons(rectangleVerts, BEETLEVERTS, mTV)) {
                return IntersectPos.TRIANGLE;
            }
        }

        return IntersectPos.NONE;
    }

    public IntersectPos isTriangleIntersects(Vector2 beetUL, Vector2 beetDR, boolean isAccurate) {
        // These locals are the barricade's unrotated right and top edges, not corners. The rough
        // prefilter therefore uses the sprite box even when the triangle is turned.
        float dR = mBarricadeObject.getPositionX() + mBarricadeObject.getWidth();
        float uR = mBarricadeObject.getPositionY() + mBarricadeObject.getHeight();

        if (!isAccurate) {
            if ((beetUL.x >= mBarricadeObject.getPositionX() && beetUL.y >= mBarricadeObject.getPositionY() && beetUL.x <= dR && beetUL.y <= uR) || (beetDR.x >= mBarricadeObject.getPositionX() && beetDR.y >= mBarricadeObject.getPositionY() && beetDR.x <= dR && beetDR.y <= uR)) {
                if (Intersector.overlapConvexPolygons(triangleVerts, BEETLEVERTS, mTV)) {
                    return IntersectPos.TRIANGLE;
                }
            }
        } else {
            if (Intersector.overlapConvexPolygons(triangleVerts, BEETLEVERTS, mTV)) {
                return IntersectPos.TRIANGLE;
            }
        }

        return IntersectPos.NONE;
    }

    /**
     * Type 3 ignores the accuracy flag and both beetle points. It always tests against the
     * barricade's rotated outline first.
     */
    private IntersectPos isCircleIntersects(Vector2 beetUL, Vector2 beetDR) {
        rotatedBarricadeXY = mBarricadeObject.getRotatedPoint(mBarricadeObject.getPositionX(), mBarricadeObject.getPositionY());
        rotatedBarricadeBoundingBox[0] = rotatedBarricadeXY.x;
        rotatedBarricadeBoundingBox[1] = rotatedBarricadeXY.y;

        rotatedBarricadeXY = mBarricadeObject.getRotatedPoint(mBarricadeObject.getPositionX(), mBarricadeObject.getPositionY() + mBarricadeObject.getHeight());
        rotatedBarricadeBoundingBox[2] = rotatedBarricadeXY.x;
        rotatedBarricadeBoundingBox[3] = rotatedBarricadeXY.y;

        rotatedBarricadeXY = mBarricadeObject.getRotatedPoint(mBarricadeObject.getPositionX() + mBarricadeObject.getWidth(), mBarricadeObject.getPositionY() + mBarricadeObject.getHeight());
        rotatedBarricadeBoundingBox[4] = rotatedBarricadeXY.x;
        rotatedBarricadeBoundingBox[5] = rotatedBarricadeXY.y;

        rotatedBarricadeXY = mBarricadeObject.getRotatedPoint(mBarricadeObject.getPositionX() + mBarricadeObject.getWidth(), mBarricadeObject.getPositionY() );
        rotatedBarricadeBoundingBox[6] = rotatedBarricadeXY.x;
        rotatedBarricadeBoundingBox[7] = rotatedBarricadeXY.y;

        arcIntersectPos = IntersectPos.NONE;

        // Passing null leaves mTV alone, so the cheap outline test cannot disturb a push-out
        // vector.
        if (Intersector.overlapConvexPolygons(rotatedBarricadeBoundingBox, BEETLEVERTS, null)) {
            if (Intersector.overlapConvexPolygons(spikesPolygon, BEETLEVERTS, mTV)) {
                return IntersectPos.SPIKES;
            } else {
                // Every overlap call overwrites mTV, so the deepest piece's normal and depth are
                // saved here and written back at the end. For example, if pieces 2 and 3 overlap
                // with depths 4 and 1.5, mTV ends with piece 2's normal and a depth of 4.
                mtvSumm.x = 0;
                mtvSumm.y = 0;
                arcMaxDepth = 0;
                if (Intersector.overlapConvexPolygons(circlePolygon1, BEETLEVERTS, mTV)) {
                    if (mTV.depth > arcMaxDepth) {
                        arcMaxDepth = mTV.depth;
                        mtvSumm.x = mTV.normal.x;
                        mtvSumm.y = mTV.normal.y;
                    }
                    arcIntersectPos = IntersectPos.TRIANGLE;
                }
                if (Intersector.overlapConvexPolygons(circlePolygon2, BEETLEVERTS, mTV)) {
                    if (mTV.depth > arcMaxDepth) {
                        arcMaxDepth = mTV.depth;

                        mtvSumm.x = mTV.normal.x;
                        mtvSumm.y = mTV.normal.y;
                    }
                    arcIntersectPos = IntersectPos.TRIANGLE;

                }
                if (Intersector.overlapConvexPolygons(circlePolygon3, BEETLEVERTS, mTV)) {
                    if (mTV.depth > arcMaxDepth) {
                        arcMaxDepth = mTV.depth;

                        mtvSumm.x = mTV.normal.x;
                        mtvSumm.y = mTV.normal.y;
                    }
                    arcIntersectPos = IntersectPos.TRIANGLE;

                }
                if (Intersector.overlapConvexPolygons(circlePolygon4, BEETLEVERTS, mTV)) {
                    if (mTV.depth > arcMaxDepth) {
                        arcMaxDepth = mTV.depth;

                        mtvSumm.x = mTV.normal.x;
                        mtvSumm.y = mTV.normal.y;
                    }
                    arcIntersectPos = IntersectPos.TRIANGLE;

                }
                if (Intersector.overlapConvexPolygons(circlePolygon5, BEETLEVERTS, mTV)) {
                    if (mTV.depth > arcMaxDepth) {
                        arcMaxDepth = mTV.depth;

                        mtvSumm.x = mTV.normal.x;
                        mtvSumm.y = mTV.normal.y;
                    }
                    arcIntersectPos = IntersectPos.TRIANGLE;

                }
                if (Intersector.overlapConvexPolygons(circlePolygon6, BEETLEVERTS, mTV)) {
                    if (mTV.depth > arcMaxDepth) {
                        arcMaxDepth = mTV.depth;

                        mtvSumm.x = mTV.normal.x;
                        mtvSumm.y = mTV.normal.y;
                    }
                    arcIntersectPos = IntersectPos.TRIANGLE;

                }

                // This write runs even when no piece overlapped, which leaves mTV at a zero normal
                // and zero depth.
                mTV.normal.x = mtvSumm.x;
                mTV.normal.y = mtvSumm.y;
                mTV.depth = arcMaxDepth;
            }
        }

        return arcIntersectPos;
    }

    /**
     * A disabled wall and any wall type not listed here return NONE. The accuracy flag only
     * matters for rectangles and triangles.
     */
    public IntersectPos isIntersectsWallInPos(Vector2 beetUL, Vector2 beetDR, boolean isAccurate) {
        if (isEnabled) {
            //rectangle intersection
            if (wallType == -1 || wallType == 0 || wallType == 1 || wallType == 100 || wallType == 101) {
                return isRectangleIntersects(beetUL, beetDR, isAccurate);
            } else if (wallType == 2 || wallType == 102) {
                return isTriangleIntersects(beetUL, beetDR, isAccurate);
            } else if (wallType == 3) {
                return isCircleIntersects(beetUL, beetDR);
            }
        }

        return IntersectPos.NONE;
    }
}
