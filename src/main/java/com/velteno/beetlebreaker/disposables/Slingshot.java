/*
 * Runs the slingshot as one set of static state shared by every caller. init builds the bomb place
 * actor and four rope pieces, and initDirrectionArrow adds the aim arrow. A drag then runs through
 * bombTouchDown, bombTouchDragged and bombTouchUp, which pull the bomb within a radius, preview
 * the trajectory and either cancel, snap back or launch. think runs each frame: it fits the ropes
 * to the bomb, fires the preview beetle, and switches the launched beetle from ANIM_TO_FLY to
 * INFLY once mLaunchTimer runs out. resetStaticFields must run before the first drag, and both
 * init methods before any touch or frame.
 */
package com.velteno.beetlebreaker.disposables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Disposable;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.gameobjects.BombPlaceObject;
import com.velteno.beetlebreaker.gameobjects.DirrectionArrow;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.Stretch;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.managers.AchievementsManager;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.Random;

public class Slingshot implements Disposable {

	/**
	 * Randomizer.
	 */
	private static Random           mGenerator;
	/**
	 * Left static rope.
	 */
	private static Stretch          mRopeL;
	/**
	 * Right static rope.
	 */
	private static Stretch          mRopeR;
	/**
	 * Reference to powudu bomb place.
	 */
	public  static BombPlaceObject  mBombPlace;
	/**
	 * Back of left rope.
	 */
	private static GameObject       mRopeBackL;
	/**
	 * Back of right rope.
	 */
	private static GameObject       mRopeBackR;
	/**
	 * Direction arrow reference.
	 */
	public  static DirrectionArrow  mArrow;
    /**
     * Rest position of the bomb place, captured in bombTouchDown; bombTouchUp raises mDragY by 30
     * * HD_Y_RATIO for the shot, and the next touch down reads it back from the bomb so the raise
     * does not add up.
     */
    public 	static float            mDragX, mDragY;
	/**
	 * mSimulationXYVector holds the bomb position at the last preview reset;
	 * mSimulationCheckVector is the offset from it, checked against 5 units.
	 */
	public static Vector2 mSimulationXYVector, mSimulationCheckVector;
    private static float            mDropX, mDropY;
    private static boolean          mIsDragging;
    /**
     * Seconds left before think puts the active beetle in flight, set from the launch speed in
     * bombTouchUp and counted down by delta.
     */
    private static float            mLaunchTimer;
	/**
	 * Pull from the bomb center to the rest center, recomputed on each drag event and zeroed after
	 * a release.
	 */
	private static Vector2 slingshotPower;
	private static boolean          mShopLaserEnabled;
	/**
	 * bombTouchUp and think assign a new instance, so a reference taken earlier will not see later
	 * values.
	 */
	public static Vector2 speedVector;
	/**
	 * Touch events set this false; think sets it true each time isDraggingTimer runs out, so it
	 * stays true only while the finger holds still.
	 */
	private static boolean draggingStopped = false;
	private static float isDraggingTimer = 0;
	/**
	 * R is the pull radius (133); A and B are the bomb position clamped to that circle.
	 */
	private static float A, B, R;
	/**
	 * x1, y1 are the touch point as the bomb's lower-left corner in virtual units; x2, y2 are the
	 * rest position.
	 */
	private static float x1, y1, x2, y2;
	private static String currRopeSound;

	/**
	 * Also allocates the vectors that bombTouchDown and bombTouchDragged write into, so it must
	 * run before the first touch.
	 */
	public static void resetStaticFields() {
		draggingStopped = false;
		isDraggingTimer = 0;
		mGenerator = new Random();
		mRopeL = null;
		mRopeR = null;
		mBombPlace = null;
		mRopeBackL = null;
		mRopeBackR = null;
		mArrow = null;
		mDragX = 0;
		mDragY = 0;
		mSimulationXYVector = new Vector2(0,0);
		mSimulationCheckVector = new Vector2(0,0);
		mDropX = 0;
		mDropY = 0;
		mIsDragging = false;
		mLaunchTimer = 0;
		slingshotPower = new Vector2(0,0);
		mShopLaserEnabled = false;
		angle = 0;
		x1 = 0;
		y1 = 0;
		x2 = 0;
		y2 = 0;
		A = 0;
		B = 0;
		R = 0;
		X1 = 0;
		Y1 = 0;
		time = 0;
		currRopeSound = "";
		speedVector = new Vector2();
	}

	/**
	 * Move ropes according to x and y.
	 *
	 * @param dX X units.
	 * @param dY Y units.
	 */
	public static void moveRope(float dX, float dY) {
		// Each piece keeps its own base offset; with dX and dY zero the back pieces return to the
		// positions init gives them.
		mRopeL.setPositionXY(70 + dX, 220 + dY);
		mRopeR.setPositionXY(415 + dX, 218 + dY);
		mRopeBackL.setPositionXY(46 + dX, 208 + dY);
		mRopeBackR.setPositionXY(390 + dX, 206 + dY);
	}

	public static void moveRopeL(float dX, float dY) {
		mRopeL.setPositionXY(70 + dX, 220 + dY);
		mRopeBackL.setPositionXY(46 + dX, 208 + dY);
	}

	public static void moveRopeR(float dX, float dY) {
		mRopeR.setPositionXY(415 + dX, 218 + dY);
		mRopeBackR.setPositionXY(390 + dX, 206 + dY);
	}

	/**
	 * Get random int.
	 *
	 * @param max Max value.
	 * @return Value between 0 and max.
	 */
	public static int getRandomInt(int max) {
		// nextInt(max + 1) makes max inclusive: getRandomInt(1) gives 0 or 1, so the rope sound is
		// "rope0" or "rope1". A max below 0 makes nextInt throw.
		return mGenerator.nextInt(max + 1);
	}

	public static float getBombX() {
		return mBombPlace.getPositionX();
	}

	public static float getBombY() {
		return mBombPlace.getPositionY();
	}

	public static float getWidth() {
		return mBombPlace.getWidth();
	}

	public static float getHeight() {
		return mBombPlace.getHeight();
	}

	public static float getBombAngle() {
		return mBombPlace.getRotation();
	}

	/**
	 * Uses the rest position from the last touch down, not the bomb's current position as
	 * getBombCenterX does.
	 */
	public static float getBombCenterDragX() {
		return mDragX + getWidth() / 2;
	}

	public static float getBombCenterDragY() {
		return mDragY + getHeight() / 2;
	}

	public static float getBombCenterX() {
		return mBombPlace.getCenter().x;
	}

	public static float getBombCenterY() {
		return mBombPlace.getCenter().y;
	}


	/**
	 * These return the last values bombTouchDragged computed, or zero after a reset.
	 */
	public static float getX1() {
		return x1;
	}

	public static float getY1() {
		return y1;
	}

	public static float getX2() {
		return x2;
	}

	public static float getY2() {
		return y2;
	}

	/**
	 * Init slingshot.
	 * @param gs2 : GameScreen
	 */
	public static void init(GameScreen gs2) {
		// A 120 by 120 actor with its origin at the middle, so rotation pivots on its center;
		// (180, 120) is the same rest point bombTouchDown snaps back to.
		mBombPlace = new BombPlaceObject("bombPlace", "slingshot-back", false);
		mBombPlace.setWidth(120);
		mBombPlace.setHeight(120);
		mBombPlace.setOriginX(60);
		mBombPlace.setOriginY(60);
		mBombPlace.folderName = "main";
		mBombPlace.setPositionXY(180, 120);
		mBombPlace.setTouchable(Touchable.enabled);
		mBombPlace.addListener(mBombPlace.getClickListener());
		mBombPlace.setOnCreateFilter(true);

		// Each rope is given the bomb center through setWidth and setHeight; think does the same
		// every frame so the ropes follow the bomb.
		mRopeL = new Stretch("ropeL", "rope");
		GameScreen.addToRootGroup(mRopeL);
		mRopeL.setWidth(mBombPlace.getCenter().x);
		mRopeL.setHeight(mBombPlace.getCenter().y);
		mRopeR = new Stretch("ropeR", "rope");
		GameScreen.addToRootGroup(mRopeR);
		mRopeR.setWidth(mBombPlace.getCenter().x);
		mRopeR.setHeight(mBombPlace.getCenter().y);

		mRopeBackL = new GameObject("ropeBackL", "rope1", false);
		mRopeBackL.setPositionXY(46, 208);
		mRopeBackL.folderName = "main";
		mRopeBackL.setOnCreateFilter(true);
		mRopeBackL.setRotation(mRopeL.getRotation());
		mRopeBackL.setOriginX(25);
		mRopeBackL.setOriginY(12);
		GameScreen.addToRootGroup(mRopeBackL);

		mRopeBackR = new GameObject("rope_back2", "rope1", false);
		mRopeBackR.setPositionXY(390, 206);
		mRopeBackR.folderName = "main";
		mRopeBackR.setOnCreateFilter(true);
		mRopeBackR.setRotation(mRopeR.getRotation() + 180);
		mRopeBackR.setOriginX(25);
		mRopeBackR.setOriginY(12);
		GameScreen.addToRootGroup(mRopeBackR);


		// Added after the ropes so scene2d draws the bomb over them.
		GameScreen.addToRootGroup(mBombPlace);
	}

	/**
	 * Must run before any drag or touch up, since those show, hide and reset mArrow.
	 */
	public static void initDirrectionArrow(){
		mArrow = new DirrectionArrow("arrow");
		mArrow.setVisible(false);
		GameScreen.addToRootGroup(mArrow);
	}

	/**
	 * Handle slingshot dragging start.
	 * @param -touchX: X coordinate where slingshot grabbed for drag.
	 * @param -touchY: Y coordinate where slingshot grabbed for drag.
	 *
	 * @return <code>true</code> Dragging had happened and now proceeding.
	 * <code>false</code> Dragging completed(not) because there's no active
	 * beetle in selected slot.
	 */
	public static boolean bombTouchDown(float touchX, float touchY) {
		// At jar progress 100 or more this returns true without starting a drag, so the drag and
		// up handlers do nothing.
		if (GameScreen.jar.getProgress() < 100) {
			draggingStopped = false;
			if (GameScreen.bManager.getActiveBeetle() != null && GameScreen.bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ACTIVE) {

				currRopeSound = "rope" + getRandomInt(1);
				AudioPlayer.playSound(currRopeSound,0.25f);

				// Stops any return animation and snaps to rest so the pull is measured from a
				// fixed point.
				mBombPlace.clearActions();
				mBombPlace.setPositionXY(180, 120);

				mDragX = mBombPlace.getPositionX();
				mDragY = mBombPlace.getPositionY();

				mIsDragging = true;
				mSimulationXYVector.x = mBombPlace.getPositionX();
				mSimulationXYVector.y = mBombPlace.getPositionY();
				// Education state is on only for beetle type 7 on level 3 while tutorial "7" is
				// unused; it pins the drag to x 180.
				if (GdxGame.tutorialObjectClickBlocker.isTutorialUsed("7")==false && GameScreen.bManager.getActiveBeetle().getType() == 7 && GameScreen.levelNumb == 3){
					GameScreen.bManager.getActiveBeetle().setEducationState(true);
				} else{
					GameScreen.bManager.getActiveBeetle().setEducationState(false);
				}


				return true;
			}
			else {
				return false;
			}
		}
		else {
			return true;
		}
	}

	static private float X1, Y1, time;
	static private float angle;

	/**
	 * Handle dragging.
	 * @param touchX
	 * @param touchY
	 */
	static public void bombTouchDragged(float touchX, float touchY) {
		if (mIsDragging) {
			draggingStopped = false;
			// Reads the pointer from Gdx.input, not the parameters; Y is flipped because screen Y
			// grows downward, and half the bomb size is taken off so the finger sits at the bomb
			// center.
			x1 = Gdx.input.getX() * GdxGame.VIRTUAL_GAME_WIDTH * GdxGame.HD_X_RATIO / Gdx.graphics.getWidth() - mBombPlace.getWidth() / 2;
			y1 = GdxGame.VIRTUAL_GAME_HEIGHT - Gdx.input.getY() * GdxGame.VIRTUAL_GAME_HEIGHT * GdxGame.HD_Y_RATIO /
					Gdx.graphics.getHeight() - mBombPlace.getHeight() / 2;
			x2 = mDragX;
			y2 = mDragY;
			R = 133;
			// Past R the bomb goes onto the circle of radius 133 around rest, on the line toward
			// the touch. Example: rest (180, 120), touch corner (0, 120): distance 180, A = 180 -
			// 133 = 47, B = 120.
			if (R < Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1,2))) {
				A = (float) (x2-R*(x2-x1)/Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1,2)));
				B = ((y2-y1)/(x2-x1))*(A-x1) + y1;
				// A straight vertical pull would divide by zero in the slope, so B is set to -13,
				// which is rest height 120 minus R.
				if (x2-x1 == 0){
					B = -13;
				}
				else if (A-B == 0) {
					B = 0;
					A = 0;
				}

				// In education state only Y follows the finger.
				if (GameScreen.bManager.getActiveBeetle().getEducationState()){
					mBombPlace.setPositionXYLiterally(180,B);
				}
				else{
					mBombPlace.setPositionXYLiterally(A,B);
				}
			}
			else {
				if (GameScreen.bManager.getActiveBeetle().getEducationState()){
					mBombPlace.setPositionXYLiterally(180,y1);
				}
				else{
					mBombPlace.setPositionXYLiterally(x1, y1);
				}
			}

			// The target is raised 30 * HD_Y_RATIO above rest; angle() is in degrees from the x
			// axis, so a straight-down pull gives 90 and a rotation of 0.
			slingshotPower.x = mDragX + mBombPlace.getWidth()/2 
					- (mBombPlace.getPositionX()+mBombPlace.getWidth()/2);
			slingshotPower.y = mDragY + mBombPlace.getHeight()/2 + 30f * GdxGame.HD_Y_RATIO
			 		- (mBombPlace.getPositionY()+mBombPlace.getHeight()/2);
			
			mBombPlace.setRotation(slingshotPower.angle()-90);

			mArrow.setVisible(true);
            // Pushing the bomb above the raised rest cancels the drag: no launch, and the bomb
            // eases back to rest.
            if(mBombPlace.getPositionY() > mDragY + 30f * GdxGame.HD_Y_RATIO ) {
                AudioPlayer.playSound("release_rope");
                AudioPlayer.stopSound(currRopeSound);


                mIsDragging = false;
                mDropX = mBombPlace.getPositionX();
                mDropY = mBombPlace.getPositionY();
                mArrow.setVisible(false);

                slingshotPower.x = mDragX - mDropX;
                slingshotPower.y = mDragY - mDropY;

                X1 = mDragX;
                Y1 = mDragY;

                time = 0f;
                if (slingshotPower.len() > 50) {
                    // Example: a length of 70 gives 0.2 s; a length of 40 gives 0.8 s.
                    time = slingshotPower.len() / 350;
                } else {
                    time = slingshotPower.len() / 50;
                }
                // rotateTo goes straight from the current angle to the target, so a tilt over 180
                // goes to 360 to turn the short way.
                if (mBombPlace.getRotation() > 180) {
                    angle = 360;
                } else angle = 0;
                MoveToAction move_slingshot1 = Actions.moveTo(X1, Y1 , time);
                move_slingshot1.setInterpolation(Interpolation.sineOut);
                mBombPlace.addAction(
                        Actions.parallel(
                                move_slingshot1,
                                Actions.rotateTo(angle, time)));

                slingshotPower.x = 0;
                slingshotPower.y = 0;

            }
            mSimulationCheckVector.x = mSimulationXYVector.x - mBombPlace.getPositionX();
            mSimulationCheckVector.y = mSimulationXYVector.y - mBombPlace.getPositionY();

            // The preview restarts only after the bomb has moved at least 5 units since the last
            // restart.
            if(mSimulationCheckVector.len()>=5f) {
                mArrow.resetSimulation();
                mSimulationXYVector.x = mBombPlace.getPositionX();
                mSimulationXYVector.y = mBombPlace.getPositionY();
            }

			// Runs on every drag event, even one that just cancelled.
			mArrow.calcTrajectory();
        }
    }

	public static void toggleShopLaser(boolean mode) {
		mShopLaserEnabled = mode;
	}
	
	public static boolean getShopLaserState() {
		return mShopLaserEnabled;
	}

	public static Vector2 getSlingshotPower() {
		return slingshotPower;
	}

	/**
	 * Handle dragging stop.
	 * @param touchX
	 * @param touchY
	 */
	static public void bombTouchUp(float touchX, float touchY) {
		if (mIsDragging) {
			draggingStopped = false;
			
			
			mArrow.resetSimulation();
			AudioPlayer.stopSound(currRopeSound);
			
			mIsDragging = false;
			mDropX = mBombPlace.getPositionX();
			mDropY = mBombPlace.getPositionY();
			if (GameScreen.bManager.getActiveBeetle().getEducationState()){
				mDropY = 0;
			}
			
			mArrow.setVisible(false);
			
			// Makes the launch start from the same raised point the drag used for aiming.
			mDragY += 30f * GdxGame.HD_Y_RATIO;

			// Y is taken as an absolute value so the launch always points up. Example with HD
			// ratios 1, rest (180, 150) after the raise, drop (100, 20): speed (80, 130), length
			// 152.6, timer 0.122 s, beetle v0 (120, 195), v_small (8, 13).
			speedVector = new Vector2(mDragX - mDropX, Math.abs(mDragY - mDropY));
			Vector2 v_small = new Vector2(speedVector.x / 10 * GdxGame.HD_X_RATIO, speedVector.y / 10 * GdxGame.HD_Y_RATIO);
			Vector2 v_for_beetle = new Vector2(speedVector);

			X1 = mDragX;
			Y1 = mDragY;

			mLaunchTimer = speedVector.len() / 1250f * GdxGame.HD_X_RATIO;

			v_for_beetle.mul(1.5f);

			// The beetle's v0 is set even when the pull turns out too short to launch.
			GameScreen.bManager.getActiveBeetle().setV0(v_for_beetle);

			// A pull under 15 * HD_Y_RATIO is a snap back with no launch; the target takes the 30
			// raise back off to reach the bomb's rest.
			if (speedVector.len() < 15 * GdxGame.HD_Y_RATIO) {
				AudioPlayer.playSound("release_rope");

				mIsDragging = false;
				mDropX = mBombPlace.getPositionX();
				mDropY = mBombPlace.getPositionY();
				mArrow.setVisible(false);

				slingshotPower.x = mDragX - mDropX;
				slingshotPower.y = mDragY - mDropY;

				var xx1 = mDragX;
				var yy1 = mDragY - 30f * GdxGame.HD_Y_RATIO;

				var time = 0f;
				if (slingshotPower.len() > 50) {
					time = slingshotPower.len() / 350;
				} else {
					time = slingshotPower.len() / 50;
				}

				MoveToAction move_slingshot1 = Actions.moveTo(xx1, yy1, time);
				move_slingshot1.setInterpolation(Interpolation.sineOut);
				mBombPlace.addAction(
						Actions.parallel(
								move_slingshot1,
								Actions.rotateTo(0, time)));
			} else {

				// A launch: plays one of "shoot0" to "shoot2", starts the recoil, marks the beetle
				// ANIM_TO_FLY for think, and stops the bomb from taking touches.
				AudioPlayer.playSound("shoot" + getRandomInt(2),0.35f);

				moveBombBackAnim(speedVector, v_small, X1, Y1);

				GameScreen.bManager.getActiveBeetle().setState(AbstractBeetle.BeetleState.ANIM_TO_FLY);

				slingshotPower.x = 0;
				slingshotPower.y = 0;

				mBombPlace.setTouchable(Touchable.disabled);

				// Each launch adds 1 to four achievements taken from row 1 of the table.
				AchievementsManager.getInstance().incAchieveOnValue(GdxGame.getAchTable()[1][4], 1);
				AchievementsManager.getInstance().incAchieveOnValue(GdxGame.getAchTable()[1][10],1);
				AchievementsManager.getInstance().incAchieveOnValue(GdxGame.getAchTable()[1][16],1);
				AchievementsManager.getInstance().incAchieveOnValue(GdxGame.getAchTable()[1][22],1);
		    }
		}
	}
	
	/**
	 * Resets the beetle's T, then recoils: past rest by v_small.x over mLaunchTimer, across to the
	 * other side and below, then back to rest, while the rotation returns to 0 over mLaunchTimer.
	 * With v_small (8, 13) each later step takes 0.153 s.
	 */
	private static void moveBombBackAnim(Vector2 v0, Vector2 v_small, float X1, float Y1) {
		
		GameScreen.bManager.getActiveBeetle().setT(0);
		
		MoveToAction move_slingshot1 = Actions.moveTo(v_small.x + X1, Y1, mLaunchTimer);
		move_slingshot1.setInterpolation(Interpolation.sine);

		MoveToAction move_slingshot2 = Actions.moveTo(X1 - v_small.x,
				Y1 - v_small.y - GdxGame.HD_Y_RATIO * 30, v_small.len() / 100);
		move_slingshot2.setInterpolation(Interpolation.sineOut);

		MoveToAction move_slingshot3 = Actions.moveTo(X1, Y1 - GdxGame.HD_Y_RATIO * 30, v_small.len() / 100);
		move_slingshot3.setInterpolation(Interpolation.sine);
		mBombPlace.addAction(
				Actions.parallel(
						Actions.sequence(
								move_slingshot1, move_slingshot2, move_slingshot3
						),
						Actions.rotateTo(0, mLaunchTimer)));
	}

	/**
	 * Dips the bomb 10 * HD_Y_RATIO below height 120 * HD_Y_RATIO and back, 0.3 s each way, and
	 * does nothing while the game is paused.
	 */
	public static void animateArmed() {
		MoveToAction move_slingshot1 = Actions.moveTo(mBombPlace.getPositionX(),
				GdxGame.HD_Y_RATIO * 120 - 10 * GdxGame.HD_Y_RATIO, 0.3f);
		move_slingshot1.setInterpolation(Interpolation.sineOut);

		MoveToAction move_slingshot2 = Actions.moveTo(mBombPlace.getPositionX(),
					GdxGame.HD_Y_RATIO * 120, 0.3f);
		move_slingshot2.setInterpolation(Interpolation.sineOut);
		
		if (!GameScreen.isGamePaused()) {
			mBombPlace.addAction(
					Actions.sequence(
							move_slingshot1,
							move_slingshot2
							));
		}
	}

	/**
	 * Per-frame update of the ropes, the fly simulation and the beetle launch.
	 * @param delta
	 */
	public static void think(float delta) {

		// Re-fits the ropes to the bomb center every frame so they track its animations as well as
		// drags.
		mRopeL.setWidth(mBombPlace.getCenter().x);
		mRopeL.setHeight(mBombPlace.getCenter().y - 3 * GdxGame.HD_X_RATIO);

		mRopeR.setWidth(mBombPlace.getCenter().x);
		mRopeR.setHeight(mBombPlace.getCenter().y - 4 * GdxGame.HD_Y_RATIO);

		mRopeBackL.setRotation(mRopeL.getRotation());

		mRopeBackR.setRotation(mRopeR.getRotation());

		// With the fly simulation perk, a held drag launches the preview beetle when none is in
		// flight, using the bombTouchUp speed formula on the current position.
		if(draggingStopped && PerksManager.isCommonPerkActive(PerksManager.CommonPerk.FLY_SIMULATION)&&mIsDragging){
			if(BeetleManager.getSimulationBeetle().getState()!=AbstractBeetle.BeetleState.INFLY) {
				speedVector = new Vector2(mDragX - mBombPlace.getPositionX(), Math.abs(mDragY - mBombPlace.getPositionY()));

				Vector2 v_small = new Vector2(speedVector.x / 10 * GdxGame.HD_X_RATIO, speedVector.y / 10 * GdxGame.HD_Y_RATIO);

				mArrow.launchSimulationBeetle(mDragX + v_small.x, mDragY + 30f * GdxGame.HD_Y_RATIO);
			}
		}
		// Counts with Gdx.graphics.getDeltaTime rather than delta, so draggingStopped turns true
		// about once a second.
		if (isDraggingTimer > 0) {
			isDraggingTimer = isDraggingTimer - Gdx.graphics.getDeltaTime();
		}
		else if (isDraggingTimer <= 0) {
			isDraggingTimer = 1;
			draggingStopped = true;
		}

		if (mLaunchTimer > 0) {
			mLaunchTimer -= delta;
		}
		// Once the recoil time runs out: aim the beetle along v0, put it in flight, swap in a
		// fresh trail effect and start it from the bomb center.
		if ((mLaunchTimer <= 0 && GameScreen.bManager.getActiveBeetle() != null) && 
				(GameScreen.bManager.getActiveBeetle().getState() == AbstractBeetle.BeetleState.ANIM_TO_FLY)) {
			GameScreen.bManager.getActiveBeetle().setRotation(GameScreen.bManager.getActiveBeetle().getV0().angle() - 90);
			GameScreen.bManager.getActiveBeetle().setState(AbstractBeetle.BeetleState.INFLY);
			GameScreen.bManager.getActiveBeetle().clearParticles();
			GameScreen.bManager.getActiveBeetle().setEffectsInheritPos(true);
			GameScreen.bManager.getActiveBeetle().particleStack.put("p4", 
					new ParticleEffect(AbstractBeetle.getBeetleTrailEffect()));
			
			GameScreen.bManager.getActiveBeetle().setX0(getBombCenterX() - GameScreen.bManager.getActiveBeetle().getWidth() / 2);
			GameScreen.bManager.getActiveBeetle().setY0(getBombCenterY() - GameScreen.bManager.getActiveBeetle().getHeight() / 2);

			AudioPlayer.PlayRandomLaunchBeetleSound(GameScreen.bManager.getActiveBeetle().getType());
		}

		
	}

	/**
	 * Instances hold nothing to free; all state lives in static fields.
	 */
	@Override
	public void dispose() {
	}
}
