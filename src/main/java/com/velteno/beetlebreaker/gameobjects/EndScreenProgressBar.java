/*
 * Draws and animates an end-of-level result panel: a jar whose jam fill rises from 0 to the
 * achieved percentage over four seconds, a diamond and coin with their counts, up to three stars
 * with matching quest icons, and a mustache badge. The caller positions it with setPositionXY,
 * loads textures with setSkin, then calls playCompleteAnim, which stores the result, credits
 * coins, queues scene2d actions on the child objects and schedules libGDX Timer tasks for the
 * delayed star bursts; resetCompleteAnim undoes this before the next showing. Each frame, draw
 * advances the fill through setProgress, then acts and draws its child objects itself in a fixed
 * layer order with one shared deltaTime. A full-screen invisible button added to
 * GameScreen.rootGroup turns a tap into a flag that draw applies as one large time step,
 * cancelling pending Timer tasks and setting their end state directly.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.entities.QuestObject.QuestType;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.managers.PerksManager.CommonPerk;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EndScreenProgressBar extends GameObject {
	/**
	 * Atlas regions for the jar's three layers, drawn jam first, then the ellipse positioned at
	 * the top of the jam, then the cover; they are null until setSkin succeeds and again after
	 * clearSkin, and draw skips the bar while any is null.
	 */
	private TextureRegion prog_jamRegion;
	private TextureRegion prog_coverRegion;
	private TextureRegion prog_ellipseRegion;
	/**
	 * Offsets from the panel position, set in setSkin in HD-scaled units; prog_jamWH is rebuilt
	 * whenever setProgress changes the jam region's height.
	 */
	private Vector2 prog_jamXY;
	private Vector2 prog_coverXY;
	private Vector2 prog_ellipseXY;
	private Vector2 prog_jamWH;
	private Vector2 prog_coverWH;
	private Vector2 prog_ellipseWH;
	
	/**
	 * Scale factors applied only to the ellipse (times 1.3), recomputed by setProgress; a
	 * jamScaleY of 0 flattens the ellipse outside the 15 to 90 range.
	 */
	private float jamScaleX = 1;
	private float jamScaleY = 1;
	
	/**
	 * finalProgress is the target percentage passed to playCompleteAnim; currProgressToAnim is how
	 * far the fill has got, advanced by draw and reset to 0 by playCompleteAnim and
	 * resetCompleteAnim.
	 */
	private float finalProgress = 0;
	private float currProgressToAnim = 0;
	
	/**
	 * Seconds before the reward sequence begins; it matches the four-second fill, since draw adds
	 * finalProgress*deltaTime/4 per frame, so the mustache appears as the bar tops out and the
	 * star delays (plus 1.2, 1.7 and 2.2 s) follow it.
	 */
	private final float animationDelay = 4;
	
	/**
	 * Reward sprites animated in by playCompleteAnim; initObjects sets their alpha to 0 so nothing
	 * shows before the animation fades them in.
	 */
	private final GameObject diamond=new GameObject();
	private final GameObject coin=new GameObject();
	private AnimatedTextGameObject percentsTxt;
	private AnimatedTextGameObject diamondTxt;
	private AnimatedTextGameObject coinTxt;
	/**
	 * Invisible full-screen catcher for the skip tap; it is untouchable except between
	 * playCompleteAnim (for a result of at least 1) and either the end of the fill or the last
	 * quest task.
	 */
	private GameObject endScreenProgressBarFastAnimBtn;
	
	/**
	 * Screen positions of the coin and diamond counts, not relative to the panel; setPositionXY
	 * also derives the diamond and coin sprite positions from coinX and coinY, giving 40,245 and
	 * 360,275.
	 */
	private final float coinX = 390;
	private final float coinY = 250;
	private final float diamondX = 110;
	private final float diamondY = 250;
	/**
	 * Set by a tap on the skip catcher and consumed by the next draw call, so the skip is applied
	 * during rendering rather than inside the input handler.
	 */
	private boolean fastFinishAnim=false;
	
	/**
	 * Time step passed to every act call made from draw in one frame: normally the frame delta, 10
	 * on the frame that applies a skip.
	 */
	private float deltaTime=0;
	/**
	 * Copies of the playCompleteAnim arguments, kept so a skip can reproduce the end state of the
	 * Timer tasks it cancels; progressCompleted is truncated, so 94.7 becomes 94.
	 */
	private int progressCompleted=0;
	private int starsCount =0;
	private int questsCompleted =0;
	private int diamondsCount;
	private int coinsCount;
	/**
	 * Every Timer task scheduled by playCompleteAnim, so a skip or resetCompleteAnim can cancel
	 * those still pending; tasks that already ran stay listed until the list is cleared.
	 */
	private final ArrayList<Task> timerTasks=new ArrayList<>();
	
	
	/**
	 * Supplied by the caller and only positioned, skinned and animated here; star1 appears for any
	 * star earned, star2 for progress of at least 95 and star3 for a completed quest.
	 */
	private final GameObject completeStar1;
	private final GameObject completeStar2;
	private final GameObject completeStar3;
	
	/**
	 * Placeholder shapes drawn under each star slot while visible; the Timer tasks or a skip hide
	 * each one once its star is earned, and resetCompleteAnim shows them again.
	 */
	private final GameObject completeStarBack1;
	private final GameObject completeStarBack2;
	private final GameObject completeStarBack3;
	
	private final GameObject completeMustache;
	
	/**
	 * Quest status icons above the stars, created here; each gets its skinName in playCompleteAnim
	 * before setSkin, and draw skips an icon whose skinRegion is null.
	 */
	private final GameObject quest90Ico;
	private final GameObject questStarIco;
	private final GameObject questAdditionalIco;
		
	
	
	public EndScreenProgressBar (final String name, GameObject star1, GameObject star2, GameObject star3, GameObject starBack1, GameObject starBack2, GameObject starBack3, GameObject mustache, final GdxGame game, GameScreen gameScreen) {
		super(name, false, true);
		
		this.skinName = "";
		
		this.completeStar1 = star1;
		this.completeStar2 = star2;
		this.completeStar3 = star3;
		
		this.completeStarBack1 = starBack1;
		this.completeStarBack2 = starBack2;
		this.completeStarBack3 = starBack3;
		
		this.completeMustache = mustache;
		
		this.quest90Ico = new GameObject("quest90Ico");
		this.questStarIco = new GameObject("questStarIco");
		this.questAdditionalIco = new GameObject("questAdditionalIco");
		
		// Tap handler for quest90Ico, which is made touchable only in the 90 to 95 percent case
		// with at least one star and one completed quest; it closes the complete screen, restarts
		// the beetle wheel and logs an analytics event with the level result.
		BBClickListener revengeClickListener = new BBClickListener (){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				AudioPlayer.playSound("tap2");
				game.gameScreen.hideCompleteScreen();
				game.gameScreen.mBeetleWheelObject.startBeetleWheel(true);
				
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("level_number", String.valueOf(GameScreen.levelNumb));
				// stars_count adds the jar stars, the completed quest count and the progress star
				// value, all read from game state at tap time rather than from the fields stored
				// by playCompleteAnim.
				params.put("stars_count", String.valueOf(JarObject.getStars() + GdxGame.mQuestHelper.getCompletedQuestsCount() + GameScreen.jar.isProgressStarOwned()));
				params.put("completion_percentage", String.valueOf(GameScreen.jar.getProgress()));
				params.put("scores_value", String.valueOf(GameScreen.pointsForDestruction));
				params.put("beetles_left", String.valueOf(GameScreen.bManager.getBeetlesCount()));
				
				GameScreen.game.flurryAgentLogEvent("revenge_pressed", params);
				
				
				return true;
			}
		}; quest90Ico.addListener(revengeClickListener);
		
		
		
		// initObjects adds the skip catcher to GameScreen.rootGroup, so that group must exist
		// before this constructor runs.
		initObjects();
	}
	
	/**
	 * Stores the position scaled by the HD ratios, then places the stars, backs, quest icons and
	 * mustache at fixed offsets from the scaled position; resetCompleteAnim repeats the star and
	 * quest90Ico offsets, so the two places must change together.
	 */
	@Override
	public void setPositionXY(float x, float y) {
		setX(x * GdxGame.HD_X_RATIO);
		setY(y * GdxGame.HD_Y_RATIO);
		
		completeStar1.setPositionXY(getX()-6, getY()+152);
		completeStar2.setPositionXY(getX()+54, getY()+177);
		completeStar3.setPositionXY(getX()+128, getY()+152);
		
		// The diamond and coin use the coinX/coinY constants rather than the panel position, so
		// moving the panel leaves them in place.
		diamond.setPositionXY(coinX - 350, coinY - 5);
		coin.setPositionXY(coinX - 30, coinY + 25);
		
		completeStarBack1.setPositionXY(getX()-6, getY()+152);
		completeStarBack2.setPositionXY(getX()+54, getY()+177);
		completeStarBack3.setPositionXY(getX()+128, getY()+152);
		
		completeMustache.setPositionXY(getX()+50, getY()+70);
		// Quest icons sit above their stars, for example quest90Ico 6 left of and 75 above star2.
		questStarIco.setPositionXY(getX()-6-40, getY()+152+68);
		quest90Ico.setPositionXY(getX()+54-6, getY()+177+75);
		questAdditionalIco.setPositionXY(getX()+128+15, getY()+152+68);
	}
	
	/**
	 * Sets skins, folders, pivot origins and starting alpha for the child objects; alpha 0 keeps
	 * them hidden until actions fade them in, and the origins are the pivots for the scale and
	 * rotation effects.
	 */
	private void initObjects () {
		completeStar1.skinName = "small-star1";
		completeStar1.folderName = "main";
		completeStar1.loadSkinOnDraw = true;
		completeStar1.setOriginX(29);
		completeStar1.setOriginY(32);
		completeStar1.getColor().a = 0;
		
		completeStar2.skinName = "big-star";
		completeStar2.folderName = "main";
		completeStar2.loadSkinOnDraw = true;
		completeStar2.setOriginX(36);
		completeStar2.setOriginY(37);
		completeStar2.getColor().a = 0;
		
		completeStar3.skinName = "small-star2";
		completeStar3.folderName = "main";
		completeStar3.loadSkinOnDraw = true;
		completeStar3.setOriginX(29);
		completeStar3.setOriginY(32);
		completeStar3.getColor().a = 0;
		
		diamond.skinName = "diamond";
		diamond.folderName = "main";
		diamond.loadSkinOnDraw = true;
		diamond.setOriginX(60);
		diamond.setOriginY(55);
		diamond.getColor().a = 0;
		
		coin.skinName = "coin";
		coin.folderName = "main";
		coin.loadSkinOnDraw = true;
		coin.setOriginX(31);
		coin.setOriginY(31);
		coin.getColor().a = 0;
		
		completeStarBack1.skinName = "small-star1-back";
		completeStarBack1.folderName = "main";
		completeStarBack1.loadSkinOnDraw = true;
		
		completeStarBack2.skinName = "big-star-back";
		completeStarBack2.folderName = "main";
		completeStarBack2.loadSkinOnDraw = true;
		
		completeStarBack3.skinName = "small-star2-back";
		completeStarBack3.folderName = "main";
		completeStarBack3.loadSkinOnDraw = true;
		
		
		completeMustache.skinName = "prog-mus";
		completeMustache.folderName = "main";
		completeMustache.loadSkinOnDraw = true;
		completeMustache.setOriginX(41);
		completeMustache.setOriginY(22);
		// The mustache rests at scale 1.3; playCompleteAnim zeroes it and its pop animation
		// settles back on 1.3.
		completeMustache.setScaleX(1.3f);
		completeMustache.setScaleY(1.3f);
		completeMustache.getColor().a = 0;
		
		// Quest icons get no skinName here; playCompleteAnim picks one per result before calling
		// setSkin.
		quest90Ico.folderName = "main";
		quest90Ico.setOriginX(42);
		quest90Ico.setOriginY(42);
		quest90Ico.loadSkinOnDraw = true;
		
		
		questStarIco.folderName = "main";
		questStarIco.setOriginX(42);
		questStarIco.setOriginY(42);
		questStarIco.loadSkinOnDraw = true;
		
		questAdditionalIco.folderName = "main";
		questAdditionalIco.setOriginX(42);
		questAdditionalIco.setOriginY(42);
		questAdditionalIco.loadSkinOnDraw = true;
		
		
		
		// Off-white percent label; setProgress tests the red channel of this colour before each
		// pulse, and resetCompleteAnim restores it.
		percentsTxt = new AnimatedTextGameObject("percentsTxt", false, "tutorial", 30);
		percentsTxt.setColor(1.0f,0.97f,0.8f,1.0f);
		percentsTxt.setOrigin(percentsTxt.getPositionX(), percentsTxt.getPositionY());
		diamondTxt = new AnimatedTextGameObject("diamondTxt", false, 36);
		diamondTxt.setOrigin(diamondTxt.getPositionX(), diamondTxt.getPositionY());
		coinTxt = new AnimatedTextGameObject("coinTxt", false, 36);
		coinTxt.setOrigin(coinTxt.getPositionX(), coinTxt.getPositionY());
		
		diamondTxt.getColor().a = 1;
		coinTxt.getColor().a = 1;
		
		
		// Full-screen invisible button: a tap skips the progress animation
		BBClickListener endScreenProgressBarFastAnimBtnClickListener = new BBClickListener (){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				fastFinishAnim();
				return true;
			}
		};
		// The catcher has no skin and spans the virtual screen so any tap lands on it; it starts
		// untouchable and is added to the root group directly, unlike the children this panel
		// draws itself.
		endScreenProgressBarFastAnimBtn = new GameObject("endScreenProgressBarFastAnimBtn", false, true);
		endScreenProgressBarFastAnimBtn.skinName = "";
		endScreenProgressBarFastAnimBtn.setPositionXY(0, 0);
		endScreenProgressBarFastAnimBtn.setWidth(GdxGame.VIRTUAL_GAME_WIDTH);
		endScreenProgressBarFastAnimBtn.setHeight(GdxGame.VIRTUAL_GAME_HEIGHT);
		endScreenProgressBarFastAnimBtn.addListener(endScreenProgressBarFastAnimBtnClickListener);
		endScreenProgressBarFastAnimBtn.setTouchable(Touchable.disabled);
		GameScreen.rootGroup.addActor(endScreenProgressBarFastAnimBtn);
	}
	
	/**
	 * Maps a fill percentage (0 to 100) to the jam region height, the ellipse scale and the
	 * percent label. It uses prog_jamRegion directly, so setSkin must have loaded it before a
	 * nonzero fill runs.
	 */
	public void setProgress(float pixelsLabelValue) {
		// Below 15 or above 90 the ellipse is flattened to nothing; inside that range its height
		// grows linearly, so 45 gives 0.25 + 45/75 = 0.85 and 90 gives 1.45.
		if (pixelsLabelValue < 15 || pixelsLabelValue > 90){
			jamScaleY = 0;
		} else {
			jamScaleY = 0.25f + (pixelsLabelValue/75f);
		}
		
		// Above 70 the width equals the percentage over 100, so 80 gives 1 - 20/100 = 0.8; at 70
		// and below it stays 1.
		if (pixelsLabelValue > 70) jamScaleX = 1 - ((100-pixelsLabelValue) / 100);
		else jamScaleX = 1;
		
		// The jam level is capped at 90 and mapped linearly from getJarJamV2 at 0 to getJarJamV1
		// at 90, so 45 lands halfway; TextureRegion.setV moves the region's top texture edge and
		// recomputes its height, which is why prog_jamWH is rebuilt.
		float jamLevel = pixelsLabelValue;
		if (jamLevel>90)jamLevel=90;
		prog_jamRegion.setV((JarObject.getJarJamV2() - (JarObject.getJarJamV2() - JarObject.getJarJamV1()) / 90f * jamLevel));
		prog_jamWH = new Vector2 (prog_jamRegion.getRegionWidth(), prog_jamRegion.getRegionHeight());
		
		// The label is rounded, so 94.6 shows 95%, and three-digit values are centred one unit
		// further right.
		int percent = MathUtils.round(pixelsLabelValue);
		if (percent < 100) percentsTxt.setTextCenteredOnPosition(percent+"%", getPositionX() + 94, getPositionY() + 54, 100, false);
		else percentsTxt.setTextCenteredOnPosition(percent+"%", getPositionX() + 95, getPositionY() + 54, 100, false);
		// From 95 percent on, each call while the red channel is above 0.99 queues another 1.5x
		// pulse; with the colour from initObjects the test passes, so a pulse is queued on each
		// fill frame at or above 95.
		if (percent >= 95 && percentsTxt.getColor().r > 0.99f){
			ScaleToAction percentScale1 = Actions.scaleTo(1.5f, 1.5f, 0.15f);
			ScaleToAction percentScale2 = Actions.scaleTo(1f, 1f, 0.15f); 
			percentsTxt.addAction(Actions.sequence(percentScale1, percentScale2));
		}
		
	}
	
	/**
	 * Drops the panel's own regions so draw stops drawing the bar, and clears each child's skin,
	 * the quest icons included.
	 */
	@Override
	public void clearSkin () {
		prog_jamRegion = null;
		prog_coverRegion = null;
		prog_ellipseRegion = null;
		
		completeStar1.clearSkin();
		completeStar2.clearSkin();
		completeStar3.clearSkin();
		diamond.clearSkin();
		coin.clearSkin();
		
		completeStarBack1.clearSkin();
		completeStarBack2.clearSkin();
		completeStarBack3.clearSkin();
		
		quest90Ico.clearSkin();
		questStarIco.clearSkin();
		questAdditionalIco.clearSkin();
		
		completeMustache.clearSkin();
	}
	
	/**
	 * Loads the children's skins and the three bar regions from this object's atlas folder. The
	 * quest icons are not loaded here, since their skins depend on the result and are set in
	 * playCompleteAnim.
	 */
	@Override
	public void setSkin () {
		completeStar1.setSkin();
		completeStar2.setSkin();
		completeStar3.setSkin();
		diamond.setSkin();
		coin.setSkin();
		
		completeStarBack1.setSkin();
		completeStarBack2.setSkin();
		completeStarBack3.setSkin();
		
		completeMustache.setSkin();
		
		try {
			// The jam region is copied because setProgress changes its V, while findRegion returns
			// the atlas's own region; the other two are used as found.
			prog_jamRegion = new TextureRegion(ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("prog-jam"));
			prog_ellipseRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("prog-ellipse");
			prog_coverRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("prog-cover");
		} catch (GdxRuntimeException e) {
			e.printStackTrace();
			Gdx.app.log("Skin not found!!! ", "in EndScreenProgressBar");
			return;
		}
		
		if (prog_jamRegion != null && prog_ellipseRegion != null && prog_coverRegion != null) {
			// Starts the jam at the getJarJamV2 level, the same value setProgress gives for 0
			// percent.
			prog_jamRegion.setV(JarObject.getJarJamV2());
			
			// Layer offsets inside the jar, scaled by the HD ratios like the panel position.
			prog_jamXY = new Vector2(51 * GdxGame.HD_X_RATIO, 32 * GdxGame.HD_Y_RATIO);
			prog_ellipseXY = new Vector2(62 * GdxGame.HD_X_RATIO, 35 * GdxGame.HD_Y_RATIO);
			prog_coverXY = new Vector2(0, 0 * GdxGame.HD_Y_RATIO);
			
			prog_jamWH = new Vector2 (prog_jamRegion.getRegionWidth(), prog_jamRegion.getRegionHeight());
			prog_coverWH = new Vector2 (prog_coverRegion.getRegionWidth(), prog_coverRegion.getRegionHeight());
			prog_ellipseWH = new Vector2 (prog_ellipseRegion.getRegionWidth(), prog_ellipseRegion.getRegionHeight());
		} else {
			Gdx.app.log("Skin not found!!! ", "in EndScreenProgressBar");
		}
	}

		
	/**
	 * Draws the three layers in order so the cover lies over the jam and ellipse; all use this
	 * object's colour, position and rotation, and the ellipse is scaled by 1.3 times
	 * jamScaleX/jamScaleY around its own pivot instead of the panel scale.
	 */
	@Override
	protected void drawSkin(SpriteBatch batch, float parentAlpha) {
		batch.setColor(getColor());
		
		batch.draw(prog_jamRegion, getX() + prog_jamXY.x, getY() + prog_jamXY.y, getOriginX(), getOriginY(), prog_jamWH.x, prog_jamWH.y, getScaleX(), getScaleY(), getRotation());
		
		// The ellipse y follows the current jam height: jam height minus ellipse height, plus half
		// the height lost to jamScaleY and a 4-unit HD-scaled lift, all times 1.3, so it rides the
		// jam surface as setProgress grows the region.
		batch.draw(prog_ellipseRegion, getX() + prog_ellipseXY.x, getY() + prog_jamXY.y + ((prog_jamWH.y - prog_ellipseWH.y + prog_ellipseWH.y*(1-jamScaleY)/2f + 4*GdxGame.HD_Y_RATIO)*1.3f), 31, 0 * GdxGame.HD_Y_RATIO, prog_ellipseWH.x, prog_ellipseWH.y, 1.3f*jamScaleX, 1.3f*jamScaleY, getRotation());
		
		batch.draw(prog_coverRegion, getX() + prog_coverXY.x, getY()+ prog_coverXY.y, getOriginX(), getOriginY(), prog_coverWH.x, prog_coverWH.y, getScaleX(), getScaleY(), getRotation());
	}


	/**
	 * Runs the whole animation: it applies a pending skip, advances the fill, then acts and draws
	 * the children back to front with quest icons and labels on top. Nothing here runs while the
	 * panel is invisible.
	 */
	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		
		if(isVisible()){
			
			if (fastFinishAnim){
				// Applying the skip: stop the fill sound, disarm the catcher so later taps do
				// nothing, and cancel the Timer tasks whose effects are set directly below.
				AudioPlayer.stopSound("progressbar");
				fastFinishAnim=false;
				endScreenProgressBarFastAnimBtn.setTouchable(Touchable.disabled);
				// Large step so every running animation reaches its end at once
				deltaTime=10;
				for(int i=0; i<timerTasks.size(); i++){
					timerTasks.get(i).cancel();
				}
				timerTasks.clear();
				
				// The quest icon fade-ins normally come from the cancelled tasks, so for a result
				// of at least 90 their final alpha and scale are set here; the 90 to 95 branch
				// repeats the task's touchable bounce when a star and a quest were both earned.
				diamondTxt.getColor().a = 1;
				coinTxt.getColor().a = 1;
				
				if (finalProgress >=90){
					quest90Ico.getColor().a = 1;
					quest90Ico.setScale(1);
					
					if (finalProgress < 95){
						if (starsCount > 0 && questsCompleted >0){
							quest90Ico.setTouchable(Touchable.enabled);
							quest90Ico.addAction(Actions.sequence(
									Actions.delay(1),
									Actions.forever(Actions.sequence(
									Actions.moveBy(0, 20, 0.2f, Interpolation.sine),
									Actions.moveBy(0, -24, 0.2f, Interpolation.sine),
									Actions.moveBy(0, 14, 0.15f, Interpolation.sine),
									Actions.moveBy(0, -12, 0.15f, Interpolation.sine),
									Actions.moveBy(0, 9, 0.1f, Interpolation.sine),
									Actions.moveBy(0, -7, 0.1f, Interpolation.sine),
									Actions.delay(0.5f)))));
						}
					}
					
					questStarIco.getColor().a = 1;
					questStarIco.setScale(1);
					questAdditionalIco.getColor().a = 1;
					questAdditionalIco.setScale(1);
					
					
					// Hides the star backs the cancelled tasks would have hidden, using the same
					// earned conditions as playCompleteAnim.
					if (progressCompleted >= 95) completeStarBack2.setVisible(false);
					if (starsCount >0) completeStarBack1.setVisible(false);
					if (questsCompleted > 0) completeStarBack3.setVisible(false);
					
				}
				
				
			} else {
				// Normal frame: the real frame delta drives the fill and all child actions.
				deltaTime = Gdx.graphics.getDeltaTime();
			}
			
			// The < stops the fill once it has reached finalProgress, after the frame that reaches
			// it; a zero target never animates, so a 0% result leaves the bar empty.
			if (currProgressToAnim < finalProgress && finalProgress != 0){
				// The fill grows by a fixed share of the target per second, so it takes about 4
				// seconds at any target: for 80 at 60 fps each frame adds 80 * (1/60) / 4, about
				// 0.33. On a skip frame a deltaTime of 10 adds 2.5 times the target, which the
				// clamp cuts back to finalProgress.
				currProgressToAnim += finalProgress * deltaTime / 4f;
				if (currProgressToAnim >= finalProgress) currProgressToAnim = finalProgress;
				setProgress(currProgressToAnim);
				// Below 90 a last quest task exists only when a quest was completed, so the fill's
				// end disarms the catcher; at 90 and above one of the last quest tasks does it.
				if (finalProgress < 90 && currProgressToAnim >= finalProgress){
					endScreenProgressBarFastAnimBtn.setTouchable(Touchable.disabled);
				}
			}
			
			
			// The bar is drawn only when all three regions are loaded.
			if ( prog_jamRegion != null && prog_coverRegion != null && prog_ellipseRegion != null) {
				drawSkin(batch, parentAlpha);
			}
			
			// Layer order: mustache, visible star backs, diamond and coin, then particles, then
			// the stars, diamond and coin again over the particles.
			completeMustache.act(deltaTime);
			completeMustache.draw(batch, parentAlpha);
			
			// Backs are drawn with drawSkin only and are not advanced with act here.
			if (completeStarBack1.isVisible()) completeStarBack1.drawSkin(batch, parentAlpha);
			if (completeStarBack2.isVisible()) completeStarBack2.drawSkin(batch, parentAlpha);
			if (completeStarBack3.isVisible()) completeStarBack3.drawSkin(batch, parentAlpha);
			
			diamond.drawSkin(batch, parentAlpha);
			coin.drawSkin(batch, parentAlpha);
			
			completeStar1.drawParticles(batch, parentAlpha);
			completeStar2.drawParticles(batch, parentAlpha);
			completeStar3.drawParticles(batch, parentAlpha);
			diamond.drawParticles(batch, parentAlpha);
			coin.drawParticles(batch, parentAlpha);
			
			completeStar1.act(deltaTime);
			completeStar2.act(deltaTime);
			completeStar3.act(deltaTime);
			diamond.act(deltaTime);
			coin.act(deltaTime);
			
			completeStar1.drawSkin(batch, parentAlpha);
			completeStar2.drawSkin(batch, parentAlpha);
			completeStar3.drawSkin(batch, parentAlpha);
			diamond.drawSkin(batch, parentAlpha);
			coin.drawSkin(batch, parentAlpha);
			
			// Advances the panel's own actions with the same step as its children.
			act(deltaTime);
			
			// Each quest icon is drawn only once setSkin has given it a region.
			if (quest90Ico.skinRegion != null){
				quest90Ico.drawParticles(batch, parentAlpha);
				quest90Ico.act(deltaTime);
				quest90Ico.drawSkin(batch, parentAlpha);
			}
			
			if (questStarIco.skinRegion != null){
				questStarIco.drawParticles(batch, parentAlpha);
				questStarIco.act(deltaTime);
				questStarIco.drawSkin(batch, parentAlpha);
			}
			
			if (questAdditionalIco.skinRegion != null){
				questAdditionalIco.drawParticles(batch, parentAlpha);
				questAdditionalIco.act(deltaTime);
				questAdditionalIco.drawSkin(batch, parentAlpha);
			}
			
			// Labels come last so they sit over every sprite drawn here.
			percentsTxt.draw(batch, parentAlpha);
			percentsTxt.act(deltaTime);
			diamondTxt.draw(batch, parentAlpha);
			diamondTxt.act(deltaTime);
			coinTxt.draw(batch, parentAlpha);
			coinTxt.act(deltaTime);
		}
	}
	
	
	
	
	/**
	 * Starts the result sequence: it records the result for a skip, shows the counts, credits
	 * coins, drops the diamond and coin in at once, and schedules each earned star and quest icon
	 * at animationDelay plus an offset, with the mustache at animationDelay for results of at
	 * least 90. Call resetCompleteAnim before showing the panel again, since this method adds
	 * actions and tasks without clearing earlier ones.
	 */
	public void playCompleteAnim (final float progress, final int starsCount, final int completedQuests, GdxGame game, int diamondsCount, int coins){
		
		this.progressCompleted = (int) progress;
		this.starsCount = starsCount;
		this.questsCompleted = completedQuests;
		// The catcher is armed only for a result of at least 1; a 0 result never animates the
		// fill.
		if (progress >= 1) endScreenProgressBarFastAnimBtn.setTouchable(Touchable.enabled);
		
		
		this.diamondsCount = diamondsCount;
		this.coinsCount = coins;
		// Both labels show the counts as passed in; the coin bonus below changes only the amount
		// credited.
		diamondTxt.setTextCenteredOnPosition(String.valueOf(this.diamondsCount), diamondX, diamondY, 100, false);
		coinTxt.setTextCenteredOnPosition(String.valueOf(this.coinsCount), coinX, coinY, 150, false);
		
		
		
		setVisible(true);
		
		// Restarting from 0 lets draw animate the fill up to progress.
		finalProgress=progress;
		currProgressToAnim=0;
		
		AudioPlayer.playSound("progressbar", 0.1f);
		
		
		
		// Drop-in effect: the sprite starts ten times larger and turned 240 degrees, then over 0.3
		// s fades in, shrinks to 1 and turns back to 0 while moving to its place.
		diamond.setScaleX(10);
		diamond.setScaleY(10);
		diamond.setRotation(240);
		
		AlphaAction starFadeIn0 = Actions.fadeIn(0.3f);
		
		// The MoveTo targets read the diamond's position before it is moved above its slot just
		// below, so it flies back to where setPositionXY put it; swapping these steps would leave
		// the target at the raised position.
		MoveToAction starMoveTo10 = Actions.moveTo(diamond.getX() - 250, diamond.getX() + 250, 0);
		MoveToAction starMoveTo11 = Actions.moveTo(diamond.getX(), diamond.getY(), 0.3f);
		diamond.setPositionX(diamondX);
		diamond.setPositionY(diamondY+ 200);
		ScaleToAction starScale0 = Actions.scaleTo(1, 1, 0.3f);
		RotateToAction starRotate0 = Actions.rotateTo(0, 0.3f);
		
		RotateToAction starRotate10 = Actions.rotateTo(-5, 0.5f);
		RotateToAction starRotate11 = Actions.rotateTo(5, 0.5f);
		
		diamond.addAction(Actions.sequence(Actions.parallel(starFadeIn0, starMoveTo10, starMoveTo11, starScale0, starRotate0)));
		// A second, parallel action wobbles it between -5 and 5 degrees, half a second each way,
		// until resetCompleteAnim clears its actions.
		diamond.addAction(Actions.sequence(Actions.forever(Actions.sequence(starRotate10, starRotate11))));
		
		diamond.createParticle("magicVictory", true);
		
		
		// With the coin bonus perk active the credited amount is doubled, so 30 becomes 60.
		if(PerksManager.isCommonPerkActive(CommonPerk.COINS_BONUS)){
			coinsCount *= 2;
		}
		GdxGame.addCoins(coinsCount);
			
		
		
		coin.setScaleX(10);
		coin.setScaleY(10);
		coin.setRotation(240);
		
		AlphaAction starFadeIn02 = Actions.fadeIn(0.3f);
		
		// Same drop-in for the coin: targets are read first, then it starts 90 left of coinX and
		// 250 above coinY.
		MoveToAction starMoveTo102 = Actions.moveTo(coin.getX() - 250, coin.getX() + 250, 0);
		MoveToAction starMoveTo112 = Actions.moveTo(coin.getX(), coin.getY(), 0.3f);
		coin.setPositionX(coinX - 90f);
		coin.setPositionY(coinY+250);
		ScaleToAction starScale02 = Actions.scaleTo(1, 1, 0.3f);
		RotateToAction starRotate02 = Actions.rotateTo(0, 0.3f);
		
		RotateToAction starRotate102 = Actions.rotateTo(-5, 0.5f);
		RotateToAction starRotate112 = Actions.rotateTo(5, 0.5f);
		
		coin.addAction(Actions.sequence(Actions.parallel(starFadeIn02, starMoveTo102, starMoveTo112, starScale02, starRotate02)));
		coin.addAction(Actions.sequence(Actions.forever(Actions.sequence(starRotate102, starRotate112))));
		
		coin.createParticle("magicVictory", true);
		
		// A screen shake accompanies the diamond and coin landing.
		GameScreen.mShakeCounter =  5;
		GameScreen.explosionShake();
		
		// One second in, the count labels are made fully opaque; every task here acts only while
		// GameScreen reports the game paused, so a task firing outside a pause changes nothing.
		Task coinsTask = new Task() {
			
			@Override
			public void run() {
				if(GameScreen.isGamePaused()){
					diamondTxt.getColor().a = 1;
					coinTxt.getColor().a = 1;
				}
				
			}
		};		
		
		Timer.schedule(coinsTask, 1);
		timerTasks.add(coinsTask);
		
		// First star, for any star earned: it drops in from 250 left and 250 above at 5.2 s
		// (animationDelay + 1.2) and lands at 5.5 s, when the task below bursts its particles,
		// shakes the screen, pops questStarIco and hides back1.
		if(starsCount>0){
			completeStar1.setScaleX(10);
			completeStar1.setScaleY(10);
			completeStar1.setRotation(240);
			
			AlphaAction starFadeIn1 = Actions.fadeIn(0.3f);
			
			MoveToAction starMoveTo0 = Actions.moveTo(completeStar1.getX() - 250, completeStar1.getY() + 250, 0);
			MoveToAction starMoveTo = Actions.moveTo(completeStar1.getX(), completeStar1.getY(), 0.3f);
			completeStar1.setPositionX(completeStar1.getX()- 250);
			completeStar1.setPositionY(completeStar1.getY()+ 250);
			ScaleToAction starScale1 = Actions.scaleTo(1, 1, 0.3f);
			RotateToAction starRotate1 = Actions.rotateTo(0, 0.3f);
			
			RotateToAction starRotate2 = Actions.rotateTo(-5, 0.5f);
			RotateToAction starRotate3 = Actions.rotateTo(5, 0.5f);
			
			completeStar1.addAction(Actions.sequence(Actions.delay(animationDelay + 1.2f), Actions.parallel(starFadeIn1, starMoveTo0, starMoveTo, starScale1, starRotate1)));
			completeStar1.addAction(Actions.sequence(Actions.delay(animationDelay + 1.5f), Actions.forever(Actions.sequence(starRotate2, starRotate3))));
			completeStar1.createParticle("magicVictoryBoom", true);
			completeStar1.loadParticleData("magicVictoryBoom");
			completeStar1.createParticle("magicVictory", true);
			
			// questStarIco shows the earned state; the failed state below is used only when no
			// star was earned and progress reached 90.
			questStarIco.skinName = "star-q-status-c";
			questStarIco.setSkin();
			
			Task starTask = new Task(){
				@Override
				public void run() {
					if (GameScreen.isGamePaused()){
						completeStar1.particleStack.get("magicVictoryBoom").start();
						GameScreen.mShakeCounter =  5;
						GameScreen.explosionShake();
						
						// The icon fades in and scales up to 1.25 and back to 1; resetCompleteAnim
						// left it at scale 0, so it grows from nothing.
						AlphaAction quest90Fade1 = Actions.fadeIn(0.15f);
						ScaleToAction quest90Scale1 = Actions.scaleTo(1.25f, 1.25f, 0.25f);
						ScaleToAction quest90Scale2 = Actions.scaleTo(1, 1, 0.15f);
						questStarIco.addAction(quest90Fade1);
						questStarIco.addAction(Actions.sequence(quest90Scale1, quest90Scale2));
						
						completeStarBack1.setVisible(false);
					}
				}
			};
			Timer.schedule(starTask, animationDelay+1.5f);
			timerTasks.add(starTask);
		} else if (starsCount == 0 && progress >= 90){
			questStarIco.skinName = "star-q-status-f";
			questStarIco.setSkin();
			
			Task starTask = new Task(){
				@Override
				public void run() {
					if (GameScreen.isGamePaused()){
						AlphaAction quest90Fade1 = Actions.fadeIn(0.15f);
						ScaleToAction quest90Scale1 = Actions.scaleTo(1.25f, 1.25f, 0.25f);
						ScaleToAction quest90Scale2 = Actions.scaleTo(1, 1, 0.15f);
						questStarIco.addAction(quest90Fade1);
						questStarIco.addAction(Actions.sequence(quest90Scale1, quest90Scale2));
					}
				}
			};
			Timer.schedule(starTask, animationDelay+1.5f);
			timerTasks.add(starTask);
		}
		
		
		// Middle star for 95 percent and above: it drops straight down from 250 above at 5.7 s and
		// lands at 6.0 s, when its task bursts, shakes and pops quest90Ico.
		if(progress >= 95){
			completeStar2.setScaleX(10);
			completeStar2.setScaleY(10);
			
			AlphaAction starFadeIn1 = Actions.fadeIn(0.3f);
			
			MoveToAction starMoveTo0 = Actions.moveTo(completeStar2.getX(), completeStar2.getY() + 250, 0);
			MoveToAction starMoveTo = Actions.moveTo(completeStar2.getX(), completeStar2.getY(), 0.3f);
			ScaleToAction starScale1 = Actions.scaleTo(1, 1, 0.3f);
			RotateToAction starRotate2 = Actions.rotateTo(-5, 0.5f);
			RotateToAction starRotate3 = Actions.rotateTo(5, 0.5f);
			
			completeStar2.addAction(Actions.sequence(Actions.delay(animationDelay + 1.7f), Actions.parallel(starFadeIn1, starMoveTo0, starMoveTo, starScale1)));
			completeStar2.addAction(Actions.sequence(Actions.delay(animationDelay + 2.0f), Actions.forever(Actions.sequence(starRotate2, starRotate3))));
			completeStar2.createParticle("magicVictoryBoom", true);
			completeStar2.loadParticleData("magicVictoryBoom");
			completeStar2.createParticle("magicVictory", true);
			
			// The earned icon name carries the whole percentage, so 97.6 gives 97-q-status-c.
			quest90Ico.skinName = ((int)progress)+"-q-status-c";
			quest90Ico.setSkin();
			
			Task quest90Task = new Task() {
				@Override
				public void run() {
					if(GameScreen.isGamePaused()){
						completeStar2.particleStack.get("magicVictoryBoom").start();
						GameScreen.mShakeCounter =  5;
						GameScreen.explosionShake();
						
						AlphaAction questStarFade1 = Actions.fadeIn(0.15f);
						ScaleToAction questStarScale1 = Actions.scaleTo(1.25f, 1.25f, 0.25f);
						ScaleToAction questStarScale2 = Actions.scaleTo(1, 1, 0.15f);
						quest90Ico.addAction(questStarFade1);
						quest90Ico.addAction(Actions.sequence(questStarScale1, questStarScale2));
						
						completeStarBack2.setVisible(false);
					}
					
				}
			};

			Timer.schedule(quest90Task, animationDelay+2.0f);
			timerTasks.add(quest90Task);
			
		} else if (progress >= 90 && progress < 95) {
			// From 90 up to 95 the icon shows the missed state and, when a star and a quest were
			// both earned, becomes touchable and reaches the constructor's tap handler.
			quest90Ico.skinName = "95-q-status-f";
			quest90Ico.setSkin();
			
			Task quest90Task = new Task() {
				@Override
				public void run() {
					if(GameScreen.isGamePaused()){
						AlphaAction questStarFade1 = Actions.fadeIn(0.15f);
						ScaleToAction questStarScale1 = Actions.scaleTo(1.25f, 1.25f, 0.25f);
						ScaleToAction questStarScale2 = Actions.scaleTo(1, 1, 0.15f);
						quest90Ico.addAction(questStarFade1);
						quest90Ico.addAction(Actions.sequence(questStarScale1, questStarScale2));
						
						if (starsCount > 0 && completedQuests >0){
							quest90Ico.setTouchable(Touchable.enabled);
							// The bounce moves sum to zero (20 - 24 + 14 - 12 + 9 - 7), so each
							// 1.4 s loop returns the icon to its start; resetCompleteAnim also
							// restores its position.
							quest90Ico.addAction(Actions.sequence(
									Actions.delay(1),
									Actions.forever(Actions.sequence(
									Actions.moveBy(0, 20, 0.2f, Interpolation.sine),
									Actions.moveBy(0, -24, 0.2f, Interpolation.sine),
									Actions.moveBy(0, 14, 0.15f, Interpolation.sine),
									Actions.moveBy(0, -12, 0.15f, Interpolation.sine),
									Actions.moveBy(0, 9, 0.1f, Interpolation.sine),
									Actions.moveBy(0, -7, 0.1f, Interpolation.sine),
									Actions.delay(0.5f)))));
						}
					}
					
				}
			};

			Timer.schedule(quest90Task, animationDelay+2.0f);
			timerTasks.add(quest90Task);
		}
		
		
		// Third star for a completed quest, mirrored from the right with rotation -240 and landing
		// at 6.5 s; its task also disarms the catcher as the last delayed step.
		if (completedQuests>0){
			completeStar3.setScaleX(10);
			completeStar3.setScaleY(10);
			completeStar3.setRotation(-240);
			
			AlphaAction starFadeIn1 = Actions.fadeIn(0.3f);
			
			MoveToAction starMoveTo0 = Actions.moveTo(completeStar3.getX() + 250, completeStar3.getY() + 250, 0);
			MoveToAction starMoveTo = Actions.moveTo(completeStar3.getX(), completeStar3.getY(), 0.3f);
			completeStar3.setPositionX(completeStar3.getX()+ 250);
			completeStar3.setPositionY(completeStar3.getY()+ 250);
			ScaleToAction starScale1 = Actions.scaleTo(1, 1, 0.3f);
			RotateToAction starRotate1 = Actions.rotateTo(0, 0.3f);
			
			RotateToAction starRotate2 = Actions.rotateTo(-5, 0.5f);
			RotateToAction starRotate3 = Actions.rotateTo(5, 0.5f);
			
			completeStar3.addAction(Actions.sequence(Actions.delay(animationDelay + 2.2f), Actions.parallel(starFadeIn1, starMoveTo0, starMoveTo, starScale1, starRotate1)));
			completeStar3.addAction(Actions.sequence(Actions.delay(animationDelay + 2.5f), Actions.forever(Actions.sequence(starRotate2, starRotate3))));
			completeStar3.createParticle("magicVictoryBoom", true);
			completeStar3.loadParticleData("magicVictoryBoom");
			completeStar3.createParticle("magicVictory", true);
			
			
			// The completed quest's type picks the earned icon; any type not listed falls back to
			// the beetle icon.
			if(GdxGame.mQuestHelper.getCompletedQuestType() == QuestType.BOMB_CHAIN){
				questAdditionalIco.skinName = "chain-q-status-c";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getCompletedQuestType() == QuestType.COLLECT_BONUSES){
				questAdditionalIco.skinName = "bonus-q-status-c";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getCompletedQuestType() == QuestType.COMPLETE_IN_N_EXPLOSIONS){
				questAdditionalIco.skinName = "expl-q-status-c";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getCompletedQuestType() == QuestType.COMPLETE_WITHOUT_PERKS){
				questAdditionalIco.skinName = "launches-q-status-c";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getCompletedQuestType() == QuestType.BEETLE_WALL_RICOCHET_N_TIMES){
				questAdditionalIco.skinName = "ricochet-q-status-c";
				questAdditionalIco.setSkin();
			} else {
				questAdditionalIco.skinName = "beetle-q-status-c";
				questAdditionalIco.setSkin();
			}
			
			Task questAdditionalTask = new Task(){
				@Override
				public void run() {
					if (GameScreen.isGamePaused()){
						completeStar3.particleStack.get("magicVictoryBoom").start();
						GameScreen.mShakeCounter =  5;
						GameScreen.explosionShake();
				
						AlphaAction questAdditionalFade1 = Actions.fadeIn(0.15f);
						ScaleToAction questAdditionalScale1 = Actions.scaleTo(1.25f, 1.25f, 0.25f);
						ScaleToAction questAdditionalScale2 = Actions.scaleTo(1, 1, 0.15f);
						questAdditionalIco.addAction(questAdditionalFade1);
						questAdditionalIco.addAction(Actions.sequence(questAdditionalScale1, questAdditionalScale2));
						
						completeStarBack3.setVisible(false);
						endScreenProgressBarFastAnimBtn.setTouchable(Touchable.disabled);
					}
				}
			};
			Timer.schedule(questAdditionalTask, animationDelay+2.5f);
			timerTasks.add(questAdditionalTask);
			
		} else if (progress >= 90){
			// For a missed quest the active quest's type picks the failed icon; with no else
			// branch, an unlisted type keeps the icon's previous skinName and skin.
			if(GdxGame.mQuestHelper.getActiveQuestType() == QuestType.BOMB_CHAIN){
				questAdditionalIco.skinName = "chain-q-status-f";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getActiveQuestType() == QuestType.COLLECT_BONUSES){
				questAdditionalIco.skinName = "bonus-q-status-f";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getActiveQuestType() == QuestType.COMPLETE_IN_N_EXPLOSIONS){
				questAdditionalIco.skinName = "expl-q-status-f";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getActiveQuestType() == QuestType.COMPLETE_WITHOUT_PERKS){
				questAdditionalIco.skinName = "launches-q-status-f";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getActiveQuestType() == QuestType.BEETLE_WALL_RICOCHET_N_TIMES){
				questAdditionalIco.skinName = "ricochet-q-status-f";
				questAdditionalIco.setSkin();
			} else if(GdxGame.mQuestHelper.getActiveQuestType() == QuestType.SAVE_BEETLES){
				questAdditionalIco.skinName = "beetle-q-status-f";
				questAdditionalIco.setSkin();
			}
			
			Task questAdditionalTask = new Task(){
				@Override
				public void run() {
					if (GameScreen.isGamePaused()){
						AlphaAction questAdditionalFade1 = Actions.fadeIn(0.15f);
						ScaleToAction questAdditionalScale1 = Actions.scaleTo(1.25f, 1.25f, 0.25f);
						ScaleToAction questAdditionalScale2 = Actions.scaleTo(1, 1, 0.15f);
						questAdditionalIco.addAction(questAdditionalFade1);
						questAdditionalIco.addAction(Actions.sequence(questAdditionalScale1, questAdditionalScale2));
						
						endScreenProgressBarFastAnimBtn.setTouchable(Touchable.disabled);
					}
				}
			};
			Timer.schedule(questAdditionalTask, animationDelay+2.5f);
			timerTasks.add(questAdditionalTask);
			
		}
		
		
		// Mustache pop for results of 90 and above: from scale 0 it fades in and grows to 1.8 at 4
		// s, settles to 1.3 at 4.25 s, and from 4.5 s wiggles between -10 and 10 degrees for 0.7 s
		// in every 4.7 s.
		if (finalProgress >=90){
			completeMustache.setScaleX(0);
			completeMustache.setScaleY(0);
			
			ScaleToAction musScale1 = Actions.scaleTo(1.8f, 1.8f, 0.25f);
			ScaleToAction musScale2 = Actions.scaleTo(1.3f, 1.3f, 0.25f);
			RotateToAction musRotate1_1 = Actions.rotateTo(-10, 0.1f);
			musRotate1_1.setInterpolation(Interpolation.sine);
			RotateToAction musRotate1_2 = Actions.rotateTo(-10, 0.1f);
			musRotate1_2.setInterpolation(Interpolation.sine);
			RotateToAction musRotate1_3 = Actions.rotateTo(-10, 0.1f);
			musRotate1_3.setInterpolation(Interpolation.sine);
			
			RotateToAction musRotate2_1 = Actions.rotateTo(10, 0.1f);
			musRotate2_1.setInterpolation(Interpolation.sine);
			RotateToAction musRotate2_2 = Actions.rotateTo(10, 0.1f);
			musRotate2_2.setInterpolation(Interpolation.sine);
			RotateToAction musRotate2_3 = Actions.rotateTo(10, 0.1f);
			musRotate2_3.setInterpolation(Interpolation.sine);
			
			RotateToAction musRotate3 = Actions.rotateTo(0, 0.1f);
			musRotate3.setInterpolation(Interpolation.sine);
			
			
			AlphaAction musFadeIn1 = Actions.fadeIn(0.25f);
			
			
			
			// The three action chains run side by side, each with its own delay counted from the
			// same start, instead of as one sequence.
			completeMustache.addAction(Actions.sequence(
					Actions.delay(animationDelay),
					Actions.parallel(musFadeIn1, musScale1)));
			completeMustache.addAction(Actions.sequence(
					Actions.delay(animationDelay + 0.25f),
					musScale2));
			completeMustache.addAction(Actions.sequence(
					Actions.delay(animationDelay + 0.5f),
					Actions.forever(Actions.sequence(
							musRotate1_1,
							musRotate2_1,
							musRotate1_2,
							musRotate2_2,
							musRotate1_3,
							musRotate2_3,
							musRotate3,
							Actions.delay(animationDelay)
							))));
		}
		
	}
	
	/**
	 * Only raises the flag; draw performs the skip on its next frame.
	 */
	private void fastFinishAnim(){
		fastFinishAnim=true;
	}
	
	
	/**
	 * Returns the panel to its pre-animation state for the next showing: hidden, catcher disarmed,
	 * sound stopped, pending tasks cancelled, fill at 0, actions and particles cleared and sprites
	 * transparent.
	 */
	public void resetCompleteAnim(){
		completeStarBack1.setVisible(true);
		completeStarBack2.setVisible(true);
		completeStarBack3.setVisible(true);
		
		fastFinishAnim=false;
		endScreenProgressBarFastAnimBtn.setTouchable(Touchable.disabled);
		AudioPlayer.stopSound("progressbar");
		this.setVisible(false);
		for(int i=0; i<timerTasks.size(); i++){
			timerTasks.get(i).cancel();
		}
		timerTasks.clear();
		
		
		finalProgress=0;
		currProgressToAnim=0;
		
		
		completeStar1.clearActions();
		completeStar1.getColor().a = 0;
		completeStar1.clearParticle("magicVictory");
		completeStar2.clearActions();
		completeStar2.getColor().a = 0;
		completeStar2.clearParticle("magicVictory");
		completeStar3.clearActions();
		completeStar3.getColor().a = 0;
		completeStar3.clearParticle("magicVictory");
		
		// Stars go back to the setPositionXY offsets because the drop-in moved star1 and star3 250
		// units away.
		completeStar1.setPositionXY(getX() - 6, getY() + 152);
		completeStar2.setPositionXY(getX() + 54, getY() + 177);
		completeStar3.setPositionXY(getX() + 128, getY() + 152);
		
		
		diamond.clearActions();
		diamond.getColor().a = 0;
		diamond.clearParticle("magicVictory");
		
		coin.clearActions();
		coin.getColor().a = 0;
		coin.clearParticle("magicVictory");
		
		completeMustache.clearActions();
		completeMustache.setRotation(0);
		completeMustache.getColor().a = 0;
		
		
		// Zero scale and alpha let the icon tasks pop it in from nothing next time; the position
		// undoes any bounce offset.
		quest90Ico.clearActions();
		quest90Ico.getColor().a = 0;
		quest90Ico.setScaleX(0);
		quest90Ico.setScaleY(0);
		quest90Ico.setTouchable(Touchable.disabled);
		quest90Ico.setPositionXY(getX()+54-6, getY()+177+75);
		
		questStarIco.clearActions();
		questStarIco.getColor().a = 0;
		questStarIco.setScaleX(0);
		questStarIco.setScaleY(0);
		
		questAdditionalIco.clearActions();
		questAdditionalIco.getColor().a = 0;
		questAdditionalIco.setScaleX(0);
		questAdditionalIco.setScaleY(0);
		
		// The percent colour is restored so the red-channel test in setProgress passes again, and
		// the labels are blanked.
		percentsTxt.clearActions();
		percentsTxt.setColor(1.0f,0.97f,0.8f,1.0f);
		percentsTxt.setScale(1);
		percentsTxt.setTextCenteredOnPosition("", getPositionX() + 94, getPositionY() + 54, 100, false);
		
		diamondTxt.clearActions();
		diamondTxt.setScale(1);
		diamondTxt.setTextCenteredOnPosition("", diamondX, diamondY, 100, false);
		coinTxt.clearActions();
		coinTxt.setScale(1);
		coinTxt.setTextCenteredOnPosition("", coinX, coinY, 100, false);
		
	}

	
	

}
