package com.velteno.beetlebreaker.cameras;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * Orthographic camera that also gives the projection for a layer scrolling at a fraction of the
 * camera's x movement. The last parallax matrix is kept, so it is only rebuilt when the camera or
 * the factor has changed.
 */
public class ParallaxCamera extends OrthographicCamera {

	private final Matrix4 parallaxView = new Matrix4();
	private final Matrix4 parallaxCombined = new Matrix4();
	private final Vector3 tmp = new Vector3();
	private final Vector3 tmp2 = new Vector3();

	/**
	 * NaN never equals any value, so recalculateParallax is true until the first matrix has been
	 * built.
	 */
	private float lastFactor = Float.NaN;
	private float lastX = Float.NaN;
	private float lastY = Float.NaN;
	private float lastZoom = Float.NaN;

	public ParallaxCamera() {
		super();
	}

	public ParallaxCamera(float viewportWidth, float viewportHeight) {
		super(viewportWidth, viewportHeight);
	}

	public Matrix4 calculateParallaxMatrix(float parallaxX) {
		// This refreshes projection from the present position and zoom before it is copied.
		update();
		tmp.set(position);
		// Only x is scaled. For example, factor 0.5 with the camera at x=800 looks from x=400, so
		// the layer moves half as far. y is left as it is.
		tmp.x *= parallaxX;
		parallaxView.setToLookAt(tmp, tmp2.set(tmp).add(direction), up);
		parallaxCombined.set(projection);
		Matrix4.mul(parallaxCombined.val, parallaxView.val);
		lastFactor = parallaxX;
		lastX = position.x;
		lastY = position.y;
		lastZoom = zoom;
		// The same Matrix4 is returned every time and overwritten by the next call, so copy it if
		// it must be kept.
		return parallaxCombined;
	}

	/**
	 * True when the matrix last built by calculateParallaxMatrix does not fit this factor and the
	 * camera's present position and zoom.
	 */
	public boolean recalculateParallax(float parallaxX) {
		// The floats are compared exactly, so any change in position or zoom, however small,
		// counts.
		return parallaxX != lastFactor || position.x != lastX || position.y != lastY || zoom != lastZoom;
	}
}
