/*
 * Keeps an armor outline as polygon points given relative to its box, converts them once to global
 * coordinates, tests points against them and draws them as lines. Callers size the array with
 * setPolySize, fill it with addPolygonPoint, set position and height, then call
 * recalcArmorCoordsToGlobal; before that, isBeetlePointInside has no points to test. draw rotates
 * copies of the points with GameScreen.objectToDestroy and leaves the stored points unrotated.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.screens.GameScreen;

public class ArmorObject {

    private int posX, posY;
    private int width, height;
    /**
     * Flat x,y pairs: 1-based point k sits in slots 2k-2 and 2k-1.
     */
    private float[] polygon;
    private final Array<Vector2> polygonInList = new Array<Vector2>();
    private final int type;
    /**
     * Stops a second call from offsetting the points again.
     */
    private boolean convertPolygonToGlobalCoordinates = false;
    private ShapeRenderer shapeRenderer;


    public ArmorObject (int type, int posX, int posY) {
        this.type = type;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Replaces any earlier array, so points must be added after this call.
     */
    public void setPolySize (int size) {
        polygon = new float[size * 2];
    }

    // point indices start at 1
    public void addPolygonPoint (int pointIndex, float coordX, float coordY) {
        // Index 1 writes slots 0 and 1, while index 0 would write slot -2 and throw.
        polygon[pointIndex * 2 - 2] = coordX;
        polygon[pointIndex * 2 - 1] = coordY;
    }

    public int getType () {
        return type;
    }

    public void setPosX (int posX) {
        this.posX = posX;
    }

    public void setPosY (int posY) {
        this.posY = posY;
    }

    public int getPosX () {
        return posX;
    }

    public int getPosY () {
        return posY;
    }

    public int getWidth () {
        return width;
    }

    public void setWidth (int width) {
        this.width = width;
    }

    public int getHeight () {
        return height;
    }

    public void setHeight (int height) {
        this.height = height;
    }

    /**
     * With posY 100, height 50 and a local y of 10, the global y is 100 + 50 - 10 = 140; position
     * changes after this don't move the converted points.
     */
    public void recalcArmorCoordsToGlobal () {
        if (!convertPolygonToGlobalCoordinates) {
            for (int getPoint = 0; getPoint < polygon.length; getPoint += 2) {
                polygon[getPoint] = posX + polygon[getPoint];
                polygon[getPoint + 1] = posY + height - polygon[getPoint + 1];
                polygonInList.add(new Vector2(polygon[getPoint], polygon[getPoint + 1]));
            }
            convertPolygonToGlobalCoordinates = true;
        } else return;
    }

    public boolean isBeetlePointInside (Vector2 point) {
        return (Intersector.isPointInPolygon(polygonInList, point));
    }

    /**
     * Rotates counterclockwise by degrees around (orX, orY): (2, 1) around (1, 1) by 90 shifts to
     * (1, 0), turns to (0, 1) and comes back as about (1, 2).
     */
    public Vector2 getRotatedPoint(float setX, float setY, float orX, float orY, float rotation) {
        float s = MathUtils.sinDeg(rotation);
        float c = MathUtils.cosDeg(rotation);
        float setXshifted = setX - orX;
        float setYshifted = setY - orY;
        float xnew = c * setXshifted - s * setYshifted;
        float ynew = s * setXshifted + c * setYshifted;
        xnew += orX;
        ynew += orY;
        return (new Vector2(xnew, ynew));
    }

    public void draw () {
        // The sprite batch is ended for the shape pass and restarted afterwards, so the caller
        // must be inside that batch's begin and end.
        GdxGame.beetleStage.getSpriteBatch().end();
        if (shapeRenderer == null) shapeRenderer = new ShapeRenderer();
        shapeRenderer.setProjectionMatrix(GdxGame.camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);


        // Any other type keeps the renderer's last color.
        if (type == 0) shapeRenderer.setColor(1f, 1f, 0f, 1f); //yellow
        if (type == 1) shapeRenderer.setColor(0f, 1f, 1f, 1f); //cyan
        if (type == 2 || type == -1) shapeRenderer.setColor(1f, 1f, 1f, 1f);//white


        Vector2 pointA = new Vector2();
        Vector2 pointB = new Vector2();

        for (int getPoint = 0; getPoint < polygon.length; getPoint += 2) {
            // Pairs the last point with the first to close the outline.
            if (getPoint == polygon.length - 2) {
                pointA.x = polygon[getPoint];
                pointA.y = polygon[getPoint + 1];
                pointB.x = polygon[0];
                pointB.y = polygon[1];
            } else {
                pointA.x = polygon[getPoint];
                pointA.y = polygon[getPoint + 1];
                pointB.x = polygon[getPoint + 2];
                pointB.y = polygon[getPoint + 3];
            }
            // Both ends turn about objectToDestroy's position plus origin, so the outline follows
            // that object on screen.
            pointA = getRotatedPoint(pointA.x, pointA.y, GameScreen.objectToDestroy.getPositionX() + GameScreen.objectToDestroy.getOriginX(), GameScreen.objectToDestroy.getPositionY() + GameScreen.objectToDestroy.getOriginY(), GameScreen.objectToDestroy.getRotation());
            pointB = getRotatedPoint(pointB.x, pointB.y, GameScreen.objectToDestroy.getPositionX() + GameScreen.objectToDestroy.getOriginX(), GameScreen.objectToDestroy.getPositionY() + GameScreen.objectToDestroy.getOriginY(), GameScreen.objectToDestroy.getRotation());
            shapeRenderer.line(pointA.x, pointA.y, pointB.x, pointB.y);
        }
        shapeRenderer.end();
        GdxGame.beetleStage.getSpriteBatch().begin();

    }

}
