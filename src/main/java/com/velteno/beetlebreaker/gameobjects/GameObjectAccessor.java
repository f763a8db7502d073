/*
 * Acts as a Universal Tween Engine accessor that reads and writes a GameObject's x, y, or both.
 * When both coordinates are tweened, it also turns the target to face along its movement.
 * getValues returns how many slots it filled, or -1 for an unknown tween type.
 */
package com.velteno.beetlebreaker.gameobjects;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Vector2;

public class GameObjectAccessor extends GameObject implements TweenAccessor<GameObject>
{
	/**
	 * Tween type ids passed by the tween engine; 3 drives both coordinates.
	 */
	public static final int POSITION_XY = 3;
	public static final int POSITION_X = 1;
	public static final int POSITION_Y = 2;

	public GameObjectAccessor() {}
	
	public GameObjectAccessor(String name, String skinName, boolean addToRoot)
	{
		super(name, skinName, addToRoot);
	}

	@Override
	public int getValues(final GameObject target, final int tweenType, final float[] returnValues)
	{
		int result  = 1;
		
		switch (tweenType)
		{
			case POSITION_X: returnValues[0] = target.getPositionX(); break;
			// The Y-only type reads and writes slot 0.
			case POSITION_Y: returnValues[0] = target.getPositionY();break;
			case POSITION_XY: 
				returnValues[0] = target.getPositionX();
				returnValues[1] = target.getPositionY();
				// Two slots tell the engine to interpolate x and y together.
				result = 2; 
				break;
			default: result = -1; assert(false); break;
		}
		
		return result;
	}

	/**
	 * Reused between calls to avoid allocating a vector on every tween step.
	 */
	private final Vector2 rotationVector = new Vector2(0, 0);
	/**
	 * Degrees added to the movement angle, for skins whose art does not face along angle 0.
	 */
	public float rotationAngleOffset = 0;
	
	@Override
	public void setValues(final GameObject target, final int tweenType, final float[] newValues)
	{		
		switch(tweenType)
		{
		// Single-axis writes go through the HD-ratio setters, while getValues reads the raw stored
		// coordinate.
		case POSITION_X:  target.setPositionX(newValues[0]); break;
		case POSITION_Y: target.setPositionY(newValues[0]); break;
		case POSITION_XY: 
			// Old minus new points back along the path, so a step to the right gives 180 degrees
			// before the offset. Vector2.angle returns degrees from 0 to 360.
			rotationVector.x = target.getPositionX() - newValues[0];
			rotationVector.y = target.getPositionY() - newValues[1];			
			target.setRotation(rotationVector.angle() + rotationAngleOffset);
			// Written raw, matching the unscaled values getValues reads.
			target.setPositionXLiterally(newValues[0]);
			target.setPositionYLiterally(newValues[1]);
			break;
			default: assert(false); break;
		}
	}
}
