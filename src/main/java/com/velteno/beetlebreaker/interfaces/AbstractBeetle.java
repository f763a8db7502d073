/*
 * Moves a beetle projectile from the slingshot, through flight, to its explosion.
 * abstractTouchDown puts a sleeping beetle on the slingshot as ACTIVE. While the beetle is ACTIVE
 * or ANIM_TO_FLY, fly, called once per frame, keeps it pinned to the slingshot. While it is INFLY,
 * fly advances a ballistic arc built from x0, y0, V0 and t, and on a bubble or wall bounce it
 * rotates V0 and restarts the arc from the current position. Hitting objectToDestroy, spikes, the
 * inside of the bubble or the static isNeedExplode flag can end in explode, which may burst the
 * bubble, schedules the blast animation and carves the target's pixmap on a new thread. Every
 * transition goes through setState, which calls onStateChanged; static fields shared by all
 * beetles are cleared with resetStaticFields.
 */
package com.velteno.beetlebreaker.interfaces;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.utils.Timer;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.bbengine.TutorialObjectClickBlocker;
import com.velteno.beetlebreaker.bbengine.WallObject;
import com.velteno.beetlebreaker.beetles.KarateBeetle;
import com.velteno.beetlebreaker.disposables.PixmapHelper;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.managers.AchievementsManager;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the per-beetle flight state; most behaviour that differs between beetles is keyed on the
 * integer type read in init rather than on subclass overrides.
 */
public abstract class AbstractBeetle extends GameObject implements Beetle,
		TutorialEvents {
	/**
	 * Changed only through setState so that onStateChanged always runs; it is null until the first
	 * setState, so getState returns null before then.
	 */
	protected BeetleState activeState;
	/**
	 * While true, fly may pause a type 7 beetle for its tutorial; tryPauseBeetle clears it, so the
	 * pause fires once until the flag is set again.
	 */
	protected boolean educationState = true;

	/**
	 * Index into the KarateBeetle name list used when shooting an egg; a forced explosion resets
	 * it to 0.
	 */
	public int mineCount = 0;
	/**
	 * When false, touching objectToDestroy does not arm the beetle, and explode tests whether the
	 * blast centre lies inside the target's armour polygons.
	 */
	public boolean explodeOnTouch = true;

	/**
	 * x0, y0 are the start of the current arc and t the seconds since it began; counter limits
	 * bubble reactions to one per 0.125 s.
	 */
	private float x0, y0, t, gravityOverTime, counter;
	/**
	 * Launch velocity; fly dereferences it while INFLY, so it must be set before that state, and
	 * bounces rotate and scale it in place.
	 */
	private Vector2 V0;
	private boolean ifFlyDown;
	private float intersectX;
	private float intersectY;
	/**
	 * explodeCounter is bumped by each non-mine explosion; isNeedExplode makes the next flying
	 * beetle's fly force an explosion and clear the flag.
	 */
	public static float explodeCounter;
	public static boolean isNeedExplode;
	/**
	 * onStateChanged and explode call methods on this, so it must be assigned before a beetle
	 * becomes ACTIVE, INFLY or explodes.
	 */
	public static GameScreen gameScreen = null;

	/**
	 * Must run before a new game so no flag, counter or screen reference leaks between games; it
	 * also replaces the shared trail effect.
	 */
	public static void resetStaticFields() {
		explodeCounter = 0;
		isNeedExplode = false;
		gameScreen = null;
		beetleTrailEffect = new ParticleEffect();
	}

	/**
	 * Previous frame position; a value of zero means none yet, and fly then takes the rotation
	 * from V0 instead of the frame displacement.
	 */
	private float prevX = 0, prevY = 0;
	private WallObject mWallIntersectionObject;
	/**
	 * Walls the beetle currently overlaps, refilled by the wall manager and pruned every flight
	 * frame.
	 */
	private final ArrayList<WallObject> wallIntersectionObjectList = new ArrayList<WallObject>();
	/**
	 * Chooses the larger blast radius, animation and circle type in explode.
	 */
	private boolean inRage = false;
	/**
	 * Point of the last karate egg shot; a new egg fires only more than 90 px away, and wall
	 * contact resets it to zero.
	 */
	private float lastExplosionX = 0, lastExplosionY = 0;
	/**
	 * Counts bounces down from 10, so 10 - pongCounter is the ricochet count reported to the quest
	 * helper, e.g. 7 left means 3 ricochets.
	 */
	private int pongCounter = 10;

	private static ParticleEffect beetleTrailEffect;

	/**
	 * Reused vectors so fly does not allocate them every frame; lastExplosionPos is static and so
	 * shared by all beetles.
	 */
	private final Vector2 rotationVector = new Vector2(0, 0);
	private final Vector2 bubbleRadiusVector = new Vector2(0, 0);
	private Vector2 rotatedCenterPoint = new Vector2(0, 0);
	private Vector2 rotatedPointForArmorCenter = new Vector2(0, 0);
	private final Vector2 karateBeetleExplosionDistance = new Vector2(0, 0);
	private final Vector2 vectorPoint = new Vector2(0, 0);
	private static final Vector2 lastExplosionPos = new Vector2(0, 0);

	/**
	 * Distance from the rotated centre point to the bubble centre, refreshed each flight frame.
	 */
	private double distance;
	/**
	 * Rotation captured each frame while the beetle sits on the slingshot.
	 */
	private float newAngle;

	public void setLastExplosionX(float lastExplosionX) {
		this.lastExplosionX = lastExplosionX;
	}

	public void setLastExplosionY(float lastExplosionY) {
		this.lastExplosionY = lastExplosionY;
	}

	public void setPongCounter(int pongCounter) {
		this.pongCounter = pongCounter;
	}

	public int getPongCounter() {
		return pongCounter;
	}

	public void resetPongCounter() {
		pongCounter = 10;
	}

	/**
	 * Speed factor 1 - t/9 applied on a triangle bounce, e.g. after 0.9 s of flight it is 0.9 and
	 * V0 is scaled by 0.8 * 0.9 = 0.72.
	 */
	private float powerDecreese;

	protected Integer type;
	/**
	 * skinAngleDraw eases toward the actual rotation during flight; skinAngleDelta is the
	 * remaining difference.
	 */
	protected float skinAngleDelta = 0, skinAngleDraw = 0;
	private int turnsVisibleBegin, turnsVisibleEnd;

	public int getTurnsVisibleBegin() {
		return turnsVisibleBegin;
	}

	public int getTurnsVisibleEnd() {
		return turnsVisibleEnd;
	}

	private boolean isBonusBeetle;
	public boolean isFadeOut;

	/**
	 * While true, fly stops advancing the arc and the flight-direction rotation, freezing the
	 * beetle in place.
	 */
	private boolean isBeetlePausedForTutorial = false;

	public AbstractBeetle(String name, String skinName) {
		super(name, skinName, false);
	}

	@Override
	public void setSkin() {
		super.setSkin();
	}

	public static ParticleEffect getBeetleTrailEffect() {
		return beetleTrailEffect;
	}

	public Vector2 getRotatedCenterPoint() {
		return rotatedCenterPoint;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Vector2 getRotationVector() {
		return rotationVector;
	}

	public boolean isBonusBeetle() {
		return isBonusBeetle;
	}

	public void setBonusBeetle(boolean isBonusBeetle) {
		this.isBonusBeetle = isBonusBeetle;
	}



	/**
	 * Succeeds only for a SLEEP beetle when no beetle is active or the active one is neither INFLY
	 * nor ANIM_TO_FLY; the old active beetle goes back to SLEEP and this one is snapped onto the
	 * slingshot. Returns true when it took the slingshot.
	 */
	public boolean abstractTouchDown() {
		if (getState() == BeetleState.SLEEP) {

			if (GameScreen.bManager.getActiveBeetle() == null
					|| ((GameScreen.bManager.getActiveBeetle().getState() != BeetleState.INFLY && GameScreen.bManager
							.getActiveBeetle().getState() != BeetleState.ANIM_TO_FLY))) {
				if (GameScreen.bManager.getActiveBeetle() != null)
					GameScreen.bManager.getActiveBeetle().setState(BeetleState.SLEEP);
				// ACTIVE makes onStateChanged register this beetle as the manager's active beetle
				// for types below 100.
				setState(BeetleState.ACTIVE);
				setPositionXYLiterally(Slingshot.getBombCenterX() - getWidth()
						/ 2, Slingshot.getBombCenterY() - getHeight() / 2);
				setRotation(Slingshot.getBombAngle());
				Slingshot.animateArmed();
				return true;
			}

		}
		return false;
	}



	public float getT() {
		return t;
	}

	/**
	 * t, V0, x0 and y0 together define the arc, so callers restart a flight by setting all four.
	 */
	public void setT(float t1) {
		t = t1;
	}

	public Vector2 getV0() {
		return V0;
	}

	public void setV0(Vector2 vector2) {
		V0 = vector2;
	}

	public void setX0(float x0) {
		this.x0 = x0;
	}

	public void setY0(float y0) {
		this.y0 = y0;
	}

	@Override
	public void setX(float x) {
		super.setX(x);
	}

	@Override
	public void setY(float y) {
		super.setY(y);
	}

	@Override
	public float getY() {
		return super.getY();
	}

	@Override
	public float getX() {
		return super.getX();
	}

	/**
	 * Sets ARMED, then converts the beetle centre into the target's local coordinates, flipping y
	 * against the target height as explode expects. The wall achievement counts only when
	 * dieFromWall is true and this is not the simulation beetle.
	 */
	public void makeAccidentalExplosion(boolean dieFromWall) {
		if (dieFromWall && !this.equals(BeetleManager.getSimulationBeetle()))
			AchievementsManager.getInstance().incAchieveOnValue(
					GdxGame.getAchTable()[1][17], 1);

		setState(BeetleState.ARMED);

		Vector2 localPoint = GameScreen.objectToDestroy.parentToLocalCoordinates(new Vector2(
				getCenter().x, getCenter().y));
		explode(localPoint.x, GameScreen.objectToDestroy.getHeight() - localPoint.y);
	}

	/**
	 * Called after a triangle bounce with V0.x before and after the rotation and the vertical step
	 * of this frame. Only when the horizontal direction keeps its sign, e.g. -3 then -1, can the
	 * bounce kill the beetle; -3 then 2 does nothing.
	 */
	public void tryMakeAccidentalExplosion(float _oldX, float _newX, float _dY) {
		if (_dY >  0 
			&& (_oldX < 0 && _newX < 0 || _oldX >= 0 && _newX >= 0) ) {
			// When moving up, only a type 5 beetle without the BREAKER perk reacts, and only to
			// walls of type -1.
			if (this.getType() != 5 || PerksManager.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.BREAKER)) 
				return;
			for (WallObject wO : wallIntersectionObjectList) {
				if (wO.getWallType() == -1) {
					this.makeAccidentalExplosion(true);
				}
			}
			return;
		}

		// When moving down, walls of type -1, 0, 1, 100 or 101 trigger the explosion.
		if (_dY < 0) {
			if (_oldX < 0 && _newX < 0 || _oldX >= 0 && _newX >= 0) {

				for (WallObject wO : wallIntersectionObjectList) {
					if (wO.getWallType() == -1) {
						this.makeAccidentalExplosion(true);
					} else if (wO.getWallType() == 0 || wO.getWallType() == 1
							|| wO.getWallType() == 100 || wO.getWallType() == 101) {
						this.makeAccidentalExplosion(true);
					}
				}

			}
		}

	}

	/**
	 * In flight the drawn angle chases the rotation at 20 times the frame delta each frame, taking
	 * the shorter way round; outside flight it snaps to the rotation.
	 */
	@Override
	protected void drawSkin(SpriteBatch batch, float parentAlpha) {

		if (getState() == BeetleState.INFLY) {

			skinAngleDelta = getRotation() - skinAngleDraw;

			if (skinAngleDelta > 0) {
				while (skinAngleDelta > 360) {
					skinAngleDelta = skinAngleDelta - 360;
				}
			} else {
				while (skinAngleDelta < -360) {
					skinAngleDelta = skinAngleDelta + 360;
				}
			}

			// E.g. rotation 350 and drawn 10 gives delta 340, so the else branch turns it into -20
			// and the angle steps back about 6.7 degrees at 60 fps.
			if (Math.abs(skinAngleDelta) < 180) {// if angle is in the 1st range

				skinAngleDraw += skinAngleDelta * Gdx.graphics.getDeltaTime()
						* 20;

			} else {// if angle is in the 2nd range

				if (skinAngleDelta < 0) {
					skinAngleDelta += 360;
				} else {
					skinAngleDelta -= 360;
				}

				skinAngleDraw += skinAngleDelta * Gdx.graphics.getDeltaTime()
						* 20;
			}

			if (skinAngleDraw > 0) {

				while (skinAngleDraw > 360) {

					skinAngleDraw -= 360;
				}
			} else {
				while (skinAngleDraw < 360) {
					skinAngleDraw += 360;
				}
			}

		} else {
			skinAngleDraw = getRotation();
		}
	}

	/**
	 * Lets fly resume the arc after a tutorial pause.
	 */
	public void unpauseBeetle() {
		isBeetlePausedForTutorial = false;
	}

	/**
	 * For a paused type 7 beetle, forwards a tap at the screen centre to beetleStage once the
	 * tutorial closes.
	 */
	@Override
	public void onTutorialClosed() {
		if (isBeetlePausedForTutorial && type == 7) {
			GdxGame.beetleStage.touchDown(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0, 0);
		}
	}

	/**
	 * Once a type 7 beetle climbs above y 500 it is clamped to 500, frozen, and the tutorial is
	 * shown with this beetle as the callback.
	 */
	private void tryPauseBeetle() {
		if (type == 7 && getY() > 500) {
			setEducationState(false);
			setY(500);
			isBeetlePausedForTutorial = true;
			GdxGame.tutorialObjectClickBlocker.setCallBack(this);
			GdxGame.tutorialObjectClickBlocker.initTutorial("Tap to split Twins", "7", 240, 370, 400,
					TutorialObjectClickBlocker.ArrowPosEnum.TOP, 0.5f, "", null, null, true, false);
		}
	}

  @Override
    public void fly() {
        // Returning here also stops t, so the arc resumes exactly where it stopped.
        if (GameScreen.isGamePaused() ) {
            return;
	}
	        // The origin is set once the width is known, so rotation pivots around the sprite
	        // centre.
	        if (getOriginX() == 0 && getWidth() != 0) {
			setOriginX(getWidth() / 2);
			setOriginY(getHeight() / 2);
		}

		if (getState() == BeetleState.INFLY) {
			// Midpoint of the top edge, rotated with the sprite; bubble, karate and armour checks
			// all use this point.
			rotatedCenterPoint = getRotatedPoint(getPositionX() + getWidth()
					* 0.5f, getPositionY() + getHeight());

			// A beetle faded almost to full transparency goes back to SLEEP.
			if (getColor().a < 0.05f) {
				setState(BeetleState.SLEEP);
			}

			bubbleRadiusVector.x = GameScreen.bubble.getCenterPositionX()
					- rotatedCenterPoint.x;
			bubbleRadiusVector.y = GameScreen.bubble.getCenterPositionY()
					- rotatedCenterPoint.y;

			distance = bubbleRadiusVector.len();

			// Bubble reactions need counter at or below zero, and each one sets it to 0.125 s, so
			// a beetle still inside the bubble does not bounce again on the next frame.
			counter -= getDeltaTime();

			if (distance > GameScreen.bubble.getRadius())
			{
				intersectX = 0;
				intersectY = 0;
			} else {
				if (counter <= 0 && GameScreen.bubble.getColor().a >= 0.99f) {

					// a beetle deep inside the intact bubble explodes
					if (!GameScreen.bubble.isDestroyed()
							&& GameScreen.bubble.getRadius() - distance > 15
									* GdxGame.HD_X_RATIO) {
						makeAccidentalExplosion(false);
						return;
					}

					counter = 0.125f;

					intersectX = rotatedCenterPoint.x;
					intersectY = rotatedCenterPoint.y;

					// A point inside any vulnerability rectangle centred at its XY, or an active
					// BUBLE_BURST perk, bursts the bubble unless the beetle is a mine. The bounce
					// is decided on the last index; with vulnurCount 0 neither happens.
					for (int j = 0; j < GameScreen.vulnurCount; j++) {
						if (intersectX >= GameScreen.bubble
								.getVulnerabilityXY(j).x
								- GameScreen.bubble.getVulnerabilityWidth(j)
								/ 2
								&& intersectX <= GameScreen.bubble
										.getVulnerabilityXY(j).x
										+ GameScreen.bubble
												.getVulnerabilityWidth(j)
										/ 2
								&& intersectY >= GameScreen.bubble
										.getVulnerabilityXY(j).y
										- GameScreen.bubble
												.getVulnerabilityHeight(j)
										/ 2
								&& intersectY <= GameScreen.bubble
										.getVulnerabilityXY(j).y
										+ GameScreen.bubble
												.getVulnerabilityHeight(j)
										/ 2
								|| PerksManager
										.isCommonPerkActive(PerksManager.CommonPerk.BUBLE_BURST)) {

							if (getType() < 100) {
								GameScreen.bubble.playBurstingAnimation();
							}
						} else if (j == GameScreen.vulnurCount - 1
								&& !GameScreen.bubble.isDestroyed()) {
							AchievementsManager.getInstance().incAchieveOnValue(
									GdxGame.getAchTable()[1][23], 1);

							GameScreen.bubble.playConcussionAnimation(V0.cpy());
							// With sin 90 = 1 and cos 90 = 0 this turns the radius vector by 90
							// degrees, giving a point along the bubble tangent at the contact
							// point.
							int xn = (int) (-(MathUtils.sinDeg(90)) * (GameScreen.bubble
									.getCenterPositionY() - intersectY)
									+ MathUtils.cosDeg(90)
									* (GameScreen.bubble.getCenterPositionX() - intersectX) + intersectX);
							int yn = (int) (MathUtils.cosDeg(90)
									* (GameScreen.bubble.getCenterPositionY() - intersectY)
									+ MathUtils.sinDeg(90)
									* (GameScreen.bubble.getCenterPositionX() - intersectX) + intersectY);

							// Angle in 0 to 180 degrees between the tangent and the +x axis,
							// mirrored to 360 minus it when the beetle is right of the bubble
							// centre.
							float tangentAngle = (float) Math.toDegrees(Math
									.acos((new Vector2(xn - intersectX, yn
											- intersectY)).nor()
											.dot((new Vector2(480, 0)).nor())));

							if (super.getX() >= GameScreen.bubble
									.getCenterPositionX()) {
								tangentAngle = 360 - tangentAngle;
							}

							// Reflects V0 across the tangent: rotate into the tangent frame, flip
							// y, rotate back. With tangent 0, (3, -4) becomes (3, 4); then speed
							// rises by 10%.
							V0.rotate(-1 * tangentAngle);
							V0.y = V0.y * (-1);
							V0.rotate(tangentAngle);

							V0.mul(1.1f);

							// The arc restarts from the bounce point with the new velocity.
							x0 = getPositionX();
							y0 = getPositionY();
							t = 0;

							// Types 10 and 11 fade out once their bounces run out; other types
							// report the new ricochet count.
							if (getType() == 10 || getType() == 11) {
								pongCounter--;
								if (pongCounter <= 0) {

									setState(BeetleState.FADING);
								}
							} else {
								pongCounter--;
								GdxGame.mQuestHelper.beetleRicocheted(10 - pongCounter);
							}

						}
					}
				}
			}

			// objectToDestroy.localPoint is read right after checkCollision, with y flipped
			// against the target height.
			if (explodeOnTouch
					&& GameScreen.objectToDestroy.checkCollision(
							getCenter().x, getCenter().y,
							getWidth(), getHeight())) {

				setState(BeetleState.ARMED);

				float centerX = GameScreen.objectToDestroy.localPoint.x;
				float centerY = GameScreen.objectToDestroy.getHeight()
						- GameScreen.objectToDestroy.localPoint.y;

				// Types 10 and 11 do not explode on contact; they plant and ask the manager to
				// check connections.
				if (getType() == 10 || getType() == 11) {
					AudioPlayer.playSound("bomb_plant");
					clearParticle("p4");

					if (getType() == 10) {
						if (getState() != BeetleState.FADING)
							GameScreen.bManager.checkConnections(this, this.getName(),
									this.getType());
					}
					if (getType() == 11) {
						if (getState() != BeetleState.FADING)
							GameScreen.bManager.checkConnections(this, this.getName(),
									this.getType());
					}
				} else {
					explode(centerX, centerY);
				}
			} else 
                                if (!isNeedExplode) {
				karateBeetleExplosionDistance.x = rotatedCenterPoint.x
						- lastExplosionX;
				karateBeetleExplosionDistance.y = rotatedCenterPoint.y
						- lastExplosionY;

				// A type 5 beetle shoots the egg named by mineCount while its rotated centre
				// overlaps the target, at least 90 px from the previous shot.
				if (getType() == 5
						&& karateBeetleExplosionDistance.len() > 90
						&& GameScreen.objectToDestroy.checkCollision(
								rotatedCenterPoint.x, rotatedCenterPoint.y,
								getWidth(), getHeight())) {

					GameScreen.bManager.shotKarateEgg(
							((KarateBeetle) this).getNames().get(mineCount),
							getRotation(), rotatedCenterPoint);

					lastExplosionX = rotatedCenterPoint.x;
					lastExplosionY = rotatedCenterPoint.y;

				}

				// Rotate along the flight direction
				rotationVector.x = super.getX() - prevX;
				rotationVector.y = super.getY() - prevY;

				if (prevX != 0 && prevY != 0 && !isBeetlePausedForTutorial) {
					// The angle is offset by 90 degrees; with no previous position the launch
					// velocity direction is used.
					setRotation(rotationVector.angle() - 90);
				} else if (!isBeetlePausedForTutorial) {
					setRotation(V0.angle() - 90);
				}

				// ifFlyDown turns on when the beetle starts falling with an upward V0 and off when
				// it rises with a downward V0.
				if (prevY - super.getY() > 0 && !ifFlyDown && V0.y > 0) {
					ifFlyDown = true;
				}

				if (prevY - super.getY() < 0 && ifFlyDown && V0.y < 0) {
					ifFlyDown = false;
				}

				prevX = super.getX();
				prevY = super.getY();

				// now it's just used by twins
				if(getEducationState()) {
					tryPauseBeetle();
				}

				if (!isBeetlePausedForTutorial) {

					// x = x0 + 2|V0|cos(a)t and y = y0 + 2|V0|sin(a)t - 49t². E.g. V0 (0, 100) at
					// t = 0.5 gives y0 + 100 - 12.25 = y0 + 87.75.
					t += getDeltaTime();
					gravityOverTime = 98 * t * t / 2;

					super.setX(x0 + V0.len() * 2
							* MathUtils.cosDeg(V0.angle())
							* t);
					super.setY(y0 + V0.len() * 2
							* MathUtils.sinDeg(V0.angle()) * t
							- gravityOverTime);

				} else {
					ifFlyDown = false;
				}
				// Rotated points are refreshed before the wall test. The loop advances the index
				// only when a wall is kept, so a removal does not skip the next entry.
				GameScreen.wManager.recalcBeetleRotatedPoints(this);
				mWallIntersectionObject = GameScreen.wManager
						.checkWallIntersection(this, wallIntersectionObjectList);
				int index = 0;
				while (index < wallIntersectionObjectList.size()) {
					WallObject wO = wallIntersectionObjectList.get(index);
					if (!GameScreen.wManager.checkSpecialWallIntersection(this, wO))
						wallIntersectionObjectList.remove(wO);
					else
						++index;
				}
				// A type 4 beetle with the BLASTER perk ignores walls of type 0 or above and skips
				// the rest of this frame.
				if (mWallIntersectionObject != null
						&& getType() == 4
						&& PerksManager
								.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.BLASTER)
						&& mWallIntersectionObject.getWallType() >= 0)
					return;
				if (mWallIntersectionObject != null)
					GameScreen.wManager.fillIntersectionList(this,
							wallIntersectionObjectList);

				// Any wall contact resets the egg spacing, so the 90 px distance is measured from
				// the origin again.
				if (mWallIntersectionObject != null
						&& mWallIntersectionObject.activeIntersectPos != WallObject.IntersectPos.NONE) {
					lastExplosionX = 0;
					lastExplosionY = 0;
				}

				if (mWallIntersectionObject != null
						&& mWallIntersectionObject.activeIntersectPos == WallObject.IntersectPos.SPIKES) {
					makeAccidentalExplosion(true);
					return;
				}
				if (mWallIntersectionObject != null
						&& mWallIntersectionObject.activeIntersectPos == WallObject.IntersectPos.TRIANGLE) {
					AudioPlayer.playSound("hit");
					// The longer the arc has lasted, the weaker the rebound.
					powerDecreese = (1) - (t / 9);

					Vector2 mm = new Vector2();
					for (WallObject wOO : wallIntersectionObjectList) {
						if (mm.len() == 0) {

							mm.x = wOO.mTV.normal.x;
							mm.y = wOO.mTV.normal.y;

						} else {
							mm = mm.mul(wOO.mTV.normal.x, wOO.mTV.normal.y);
						}
					}
					Vector2 V0Nor = V0.cpy().nor();
					// signed angle between the wall normal and the velocity
					float ang = (float) Math.atan2(mm.x * V0Nor.y - mm.y
							* V0Nor.x, mm.x * V0Nor.x + mm.y * V0Nor.y);

					// to degrees
					ang = ang * 57.295776f;
					float _oldX = V0.x, _newX;
					// ang is brought into 0 to 360 and V0 is turned by 180 - 2·ang, wrapped into 0
					// to 360, e.g. ang 30 turns V0 by 120 degrees.
					while (ang < 0)
						ang += 360;
					float _m = 180 - 2 * ang;
					while (_m > 360)
						_m -= 360;
					while (_m < 0)
						_m += 360;
					V0.rotate(_m);
					_newX = V0.x;
					tryMakeAccidentalExplosion(_oldX, _newX, super.getY() - prevY);
					V0.mul(0.8f * powerDecreese);

					x0 = getPositionX();
					y0 = getPositionY();

					t = 0;

					if (getType() == 10 || getType() == 11) {
						pongCounter--;
						if (pongCounter <= 0) {

							setState(BeetleState.FADING);
						}
					} else {
						pongCounter--;
						GdxGame.mQuestHelper.beetleRicocheted(10 - pongCounter);
					}

				}
			}else{
                                // The static flag is cleared first so only one beetle handles the
                                // forced explosion.
                                isNeedExplode = false;
				setState(BeetleState.ARMED);
				mineCount = 0;
				//filling vector to find center point of the beetle
				vectorPoint.set(getCenter().x, getCenter().y);
				//position in local coordinates of the target
				Vector2 localPoint = GameScreen.objectToDestroy.parentToLocalCoordinates(vectorPoint);
				explode(localPoint.x, GameScreen.objectToDestroy.getHeight()
						- localPoint.y);

				if (getType() == 10 || getType() == 11) {
                                    AudioPlayer.playSound("bomb_plant");
                                    clearParticle("p4");
                                    
                                    if (getType() == 10) {												
                                        GameScreen.bManager.checkConnections(this, this.getName(), this.getType());
                                    }    
                                    if (getType() == 11) {
                                        GameScreen.bManager.checkConnections(this, this.getName(), this.getType());
                                    }
				}
			}
		} else if (getState() == BeetleState.ACTIVE
				|| getState() == BeetleState.ANIM_TO_FLY) {
			setPositionXYLiterally(Slingshot.getBombCenterX() - getWidth() / 2,
					Slingshot.getBombCenterY() - getHeight() / 2);

			rotatedCenterPoint = getRotatedPoint(getPositionX() + getWidth() * 0.5f,getPositionY() + getHeight());

			// Only an ACTIVE beetle follows the slingshot angle; during ANIM_TO_FLY the rotation
			// is left as it is.
			if (getState() != BeetleState.ANIM_TO_FLY && getState() != BeetleState.INFLY)
				setRotation(Slingshot.getBombAngle());


			prevX = prevY = 0;
			newAngle = getRotation();

		}
	}

	/**
	 * Caps the step at 1/24 s so a long frame does not jump the beetle, e.g. a 0.1 s frame
	 * advances by 0.0416666 s.
	 */
	private float getDeltaTime() {
		if (Gdx.graphics.getDeltaTime() > 0.0416666f) {
			return 0.0416666f;
		}
		return Gdx.graphics.getDeltaTime();
	}

	@Override
	public BeetleState getState() {
		return activeState;
	}

	public boolean getEducationState() {
		return educationState;
	}

	public void setEducationState(boolean newState) {
		educationState = newState;
	}

	@Override
	public void setState(BeetleState newState) {
		// Exploding the active beetle frees the slingshot, raises a negative reload timer to 0,
		// and shows destroyed pixels as a percentage of pixelsToDestroy on the jar.
		if (newState == BeetleState.EXPLODE
				&& GameScreen.bManager.getActiveBeetle() == this) {
			GameScreen.bManager.setActiveBeetle(null);
			if (GameScreen.reloadTimer <= 0)
				GameScreen.reloadTimer = 0;

			GameScreen.bManager.pixelsLabelValue = PixmapHelper.pixelsDestroyed;
			GameScreen.bManager.pixelsLabelValue = (GameScreen.bManager.pixelsLabelValue / GameScreen.objectToDestroy.pixelsToDestroy) * 100;
			GameScreen.jar.setProgress(GameScreen.bManager.pixelsLabelValue);

		}
		activeState = newState;

		onStateChanged(activeState);
	}

	@Override
	public void onStateChanged(BeetleState newState) {

		// Types of 100 and above never become the active beetle and do not toggle the beetle
		// buttons.
		if (newState == BeetleState.ACTIVE && getType() < 100) {
			GameScreen.bManager.setActiveBeetle(this);
			gameScreen.enableBeetleButtons();
		}
		// Type 8 entering flight neither reports ricochets nor disables the buttons.
		if (newState == BeetleState.INFLY && getType() < 100 && getType() != 8) {
			GdxGame.mQuestHelper.beetleRicocheted(10 - pongCounter);
			gameScreen.disableBeetleButtons();
		}

		// FADING runs a 0.25 s fade and a timer switches to EXPLODE when it ends.
		if (newState == BeetleState.FADING) {
			AlphaAction fadeOut = Actions.fadeOut(0.25f);
			this.addAction(fadeOut);

			Timer.Task task = new Timer.Task() {

				@Override
				public void run() {
					setState(BeetleState.EXPLODE);
				}

			};
			Timer.schedule(task, 0.25f);
		}

	}

	public Integer getType() {
		return type;
	}

	/**
	 * A missing type key leaves type null, and the getType comparisons would then throw
	 * NullPointerException when unboxing.
	 */
	@Override
	public void init(HashMap<String, Integer> params) {
		type = params.get("type");
	}

	public static Vector2 getLastExplPos() {
		return lastExplosionPos;
	}

	/**
	 * Mines only go back to SLEEP. Other types burst an opaque bubble within a reach beyond its
	 * radius: 480 for type 6, 99 in rage, 71 otherwise, less for type 8 without TWINS. E.g. radius
	 * 200 and centre 260 away bursts at 271.
	 */
	@Override
	public void explode(final float centerX, final float centerY) {
		if (getType() >= 100) { // mines
			setState(BeetleState.SLEEP);
		} else {
			if (getType() == 9) // penguin freeze
				GameScreen.enableGameFreeze();

			Vector2 v1 = new Vector2(this.getCenter().x
					- GameScreen.bubble.getCenterPositionX(),
					this.getCenter().y
							- GameScreen.bubble.getCenterPositionY());

			if (getType() == 6) { // mega bomb
				if (v1.len() <= GameScreen.bubble.getRadius() + 480
						&& GameScreen.bubble.getColor().a >= 0.99f) {
					GameScreen.bubble.playBurstingAnimation();
				}
			} else if (isInRage()) {

				if (getType() == 8 && !PerksManager.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.TWINS)) {
					if (v1.len() <= GameScreen.bubble.getRadius() + 99 - 50
							&& GameScreen.bubble.getColor().a >= 0.99f) {
						GameScreen.bubble.playBurstingAnimation();
					}
				} else {
					if (v1.len() <= GameScreen.bubble.getRadius() + 99
							&& GameScreen.bubble.getColor().a >= 0.99f) {
						GameScreen.bubble.playBurstingAnimation();
					}
				}
			} else {
				if (getType() == 8
						&& !PerksManager
								.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.TWINS)) {
					if (v1.len() <= GameScreen.bubble.getRadius() + 72 - 36
							&& GameScreen.bubble.getColor().a >= 0.99f) {
						GameScreen.bubble.playBurstingAnimation();
					}
				} else {
					if (v1.len() <= GameScreen.bubble.getRadius() + 72 - 1
							&& GameScreen.bubble.getColor().a >= 0.99f) {
						GameScreen.bubble.playBurstingAnimation();
					}
				}
			}
			explodeCounter++;

			final float bombX = getCenter().x;
			final float bombY = getCenter().y;
			lastExplosionPos.x = bombX;
			lastExplosionPos.y = bombY;

			// The arc is cleared so a later flight must set it anew.
			setX0(0);
			setY0(0);
			setT(0);

			final float cenX = centerX;
			final float cenY = centerY;
			final boolean thisBeetleInRage = isInRage();
			GameScreen.mOffsetX = 0;
			GameScreen.mOffsetY = 0;
			// EXPLODING is set first; the branches below move on to EXPLODE, which clears the
			// active beetle.
			setState(BeetleState.EXPLODING);
			clearParticle("p4");

			// checking if point is inside boundary
			boolean explosionInsideArmor = false;
			// The blast centre is rotated by the negative target rotation around the target's
			// origin so it can be tested against the target's unrotated polygons.
			if (!explodeOnTouch || getType() == 10) {

				rotatedCenterPoint = getRotatedPoint(getPositionX() + getWidth()
						* 0.5f, getPositionY()
						+ getHeight());
				float x = rotatedCenterPoint.x;
				float y = rotatedCenterPoint.y;

				float sumX = GameScreen.objectToDestroy.getX()
						+ GameScreen.objectToDestroy.getOriginX();
				float sumY = GameScreen.objectToDestroy.getY()
						+ GameScreen.objectToDestroy.getOriginY();

				rotatedPointForArmorCenter = getRotatedPoint(x, y, sumX, sumY,
						(-1 * GameScreen.objectToDestroy.getRotation()));

				if (GameScreen.objectToDestroy
						.checkPointCollisionWithPolygons(rotatedPointForArmorCenter))
					explosionInsideArmor = true;
			}

			// Final copy so the breakCircle runnable can capture the value.
			final boolean explosionInsideArmorFINAL = explosionInsideArmor;

			// Types below 10 reload in 0.5 s; the animation size follows the same choice as the
			// bubble reach: 512 for type 6, 350 or 300 in rage, 300 or 250 otherwise.
			if (getType() < 10) {
				GameScreen.reloadTimer = 0.5f;

				setState(BeetleState.EXPLODE);
				if (getType() == 6) { // mega bomb
					gameScreen.scheduleExplosionAnimation(bombX - 512 / 2, bombY
							- 512 / 2, 512, 512, 512 / 2, 300, 0);
				} else if (thisBeetleInRage) {
					if (getType() == 8
							&& !PerksManager
									.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.TWINS)) {
						gameScreen.scheduleExplosionAnimation(bombX - 300 / 2,
								bombY - 300 / 2, 300, 300, 300 / 2, 175,
								GdxGame.stageNumber);
					} else {
						gameScreen.scheduleExplosionAnimation(bombX - 350 / 2,
								bombY - 350 / 2, 350, 350, 350 / 2, 200,
								GdxGame.stageNumber);
					}
				} else {
					if (getType() == 8
							&& !PerksManager
									.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.TWINS)) {
						gameScreen.scheduleExplosionAnimation(bombX - 250 / 2,
								bombY - 250 / 2, 250, 250, 250 / 2, 150,
								GdxGame.stageNumber);
					} else {
						gameScreen.scheduleExplosionAnimation(bombX - 300 / 2,
								bombY - 300 / 2, 300, 300, 300 / 2, 175,
								GdxGame.stageNumber);
					}
				}

				// Carving runs on a new thread named breakCircle, using the target-local centre
				// and a circle type picked by the same rules as the animation.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (getType() == 6) // mega-bomb
							GameScreen.objectToDestroy.pixmapHelper.breakCircle(
									(int) cenX, (int) cenY,
									explosionInsideArmorFINAL,
									PixmapHelper.CIRCLE_TYPE.MEGA);
						else if (thisBeetleInRage) {
							if (getType() == 8
									&& !PerksManager
											.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.TWINS)) {
								GameScreen.objectToDestroy.pixmapHelper.breakCircle(
										(int) cenX,
										(int) cenY,
										explosionInsideArmorFINAL,
										PixmapHelper.CIRCLE_TYPE.TWIN_BIG);
							} else {
								GameScreen.objectToDestroy.pixmapHelper.breakCircle(
										(int) cenX,
										(int) cenY,
										explosionInsideArmorFINAL,
										PixmapHelper.CIRCLE_TYPE.BIG);
							}
						} else {
							if (getType() == 8
									&& !PerksManager
											.isBeetleUpgradePerkActive(PerksManager.BeetleUpgradePerk.TWINS)) {
								GameScreen.objectToDestroy.pixmapHelper.breakCircle(
										(int) cenX,
										(int) cenY,
										explosionInsideArmorFINAL,
										PixmapHelper.CIRCLE_TYPE.TWIN_REGULAR);
							} else {
								GameScreen.objectToDestroy.pixmapHelper.breakCircle(
										(int) cenX,
										(int) cenY,
										explosionInsideArmorFINAL,
										PixmapHelper.CIRCLE_TYPE.REGULAR);
							}
						}
					}

				}, "breakCircle").start();

				AudioPlayer.playSound("explode1");
				GdxGame.mQuestHelper.beetleExploded(1f);
				// Type 8 explosions do not count toward the ricochet quest.
				if (getType() != 8)
					GdxGame.mQuestHelper.checkRicochetQuest();
				// Chain explosions are computed from the bomb centre in stage coordinates, not the
				// target-local centre.
				GameScreen.bManager.calcChainExplosion(bombX, bombY,
						getName(), getType());
			} else {

				// Types 10 to 99 use one 350 px animation, with BIG or REGULAR carving picked by
				// rage alone.
				setState(BeetleState.EXPLODE);
				gameScreen.scheduleExplosionAnimation(bombX - 350 / 2, bombY - 350 / 2, 350, 350,
						350 / 2, 200, GdxGame.stageNumber);

				new Thread(new Runnable() {
					@Override
					public void run() {
						if (thisBeetleInRage)
							GameScreen.objectToDestroy.pixmapHelper.breakCircle((int) cenX,
									(int) cenY, explosionInsideArmorFINAL,
									PixmapHelper.CIRCLE_TYPE.BIG);
						else
							GameScreen.objectToDestroy.pixmapHelper.breakCircle((int) cenX,
									(int) cenY, explosionInsideArmorFINAL,
									PixmapHelper.CIRCLE_TYPE.REGULAR);
					}

				}, "breakCircle").start();

				GameScreen.bManager.calcChainExplosion(bombX, bombY,
						getName(), getType());

				AudioPlayer.playSound("explode2");
			}
			GameScreen.pointsTimer = 1;
		}
	}

	public float getNewAngle() {
		return newAngle;
	}

	public float getY0() {
		return y0;
	}

	public float getX0() {
		return x0;
	}

	public float getIntersectX() {
		return intersectX;
	}

	public void setIntersectX(float intersectX) {
		this.intersectX = intersectX;
	}

	public float getIntersectY() {
		return intersectY;
	}

	public void setIntersectY(float intersectY) {
		this.intersectY = intersectY;
	}

	public boolean isInRage() {
		return inRage;
	}

	public void setInRage(boolean inRage) {
		this.inRage = inRage;
	}

	public boolean isIfFlyDown() {
		return ifFlyDown;
	}

	public void setIfFlyDown(boolean ifFlyDown) {
		this.ifFlyDown = ifFlyDown;
	}

	/**
	 * fly acts only on INFLY, ACTIVE and ANIM_TO_FLY; in every other state it does nothing.
	 */
	public enum BeetleState {
		SLEEP,
		ACTIVE,
		ANIM_TO_FLY,
		INFLY,
		BREAKING,
		ARMED,
		EXPLODING,
		EXPLODE,
		HIDDEN,
		FADING
	}
}
