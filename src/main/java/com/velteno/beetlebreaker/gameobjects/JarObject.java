/*
 * Draws a jar-shaped progress meter from a percentage passed to setProgress, with a jam fill, a
 * top ellipse, a mustache and three stars that follow that value. It also uses thresholds in that
 * value to update quest progress and GameScreen's level-end flags. setSkin must run before
 * setProgress or drawing, because it looks up the atlas regions and records the jam region's
 * original V bounds, which setProgress uses to crop the fill. The percentage, star flags, V bounds
 * and percent label are static, so all instances share them and they persist until
 * resetStaticFields clears them. draw creates the label lazily and draws the jar only while every
 * region is loaded.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.entities.QuestObject;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.text.DecimalFormat;

public class JarObject extends GameObject {
    /**
     * Set only by checkBadProgressCondition and never cleared here, so once true it stays true for
     * this instance.
     */
    private boolean badProgress = false;
    /**
     * The pattern "##" prints the integer percent with no fraction or grouping, e.g. 7 as "7" and
     * 100 as "100".
     */
    private final DecimalFormat df;
    /**
     * Set by setProgress at 90% and above; the mustache is drawn only while this is true.
     */
    private boolean showMus = false;
    /**
     * Horizontal scale of the top ellipse; it equals progress/100 above 70% and 1 otherwise.
     */
    private float jamScaleX = 1.0f;
    /**
     * Vertical scale of the top ellipse; it is zero below 15% and above 90%, so the ellipse
     * disappears there.
     */
    private float jamScaleY = 1.0f;
    private static TextGameObject percentTxt; // leave it here, because it can be used at level start
    
    // stars
    private static boolean showStar1,showStar2,showStar3; // leave it here, because it can be used at level start
    private static boolean collectedStar1,collectedStar2,collectedStar3; // leave it here, because it can be used at level start
    /**
     * Floored progress from the last setProgress call, read by the bad-progress, star and victory
     * checks.
     */
    private static int percents;
    
    // stars assets
    private TextureRegion star1Region,star2Region,star3Region;
    private Vector2 star1XY, star2XY, star3XY;
    private Vector2 star1WH, star2WH, star3WH;
    
    // those variables are used for progress bar calculations
    private static float jamV1,jamV2;
    
    // jar assets
    private TextureRegion prog_jamRegion, prog_ellipseRegion,prog_coverRegion,prog_musRegion;
    private Vector2 prog_jamXY, prog_ellipseXY,prog_coverXY,prog_musXY;
    private Vector2 prog_jamWH, prog_ellipseWH,prog_coverWH,prog_musWH;
    
    // jar asset names
    private final String prog_jam_name;
    private final String prog_ellipse_name;
    private final String prog_cover_name;
    private final String prog_mus_name;
    
    // stars name
    private final String star1_name;
    private final String star2_name;
    private final String star3_name;
    
    /**
     * The asset names are only stored here; setSkin looks them up in the atlas later.
     */
    public JarObject(String name, String prog_back,String prog_jam, String prog_ellipse,String prog_cover,String prog_mus,String star1,String star2,String star3) {
        super(name,prog_back, false);
        df = new DecimalFormat("##");
        skinName = "";
        
        prog_jam_name = prog_jam;
        prog_ellipse_name = prog_ellipse;
        prog_cover_name = prog_cover;
        prog_mus_name = prog_mus;
        
        star1_name = star1;
        star2_name = star2;
        star3_name = star3;
        
        // jar mustache animation
        final RotateToAction musRotate1_1 = Actions.rotateTo(-10, 0.05f);
        musRotate1_1.setInterpolation(Interpolation.sine);
        final RotateToAction musRotate1_2 = Actions.rotateTo(-10, 0.05f);
        musRotate1_2.setInterpolation(Interpolation.sine);
        final RotateToAction musRotate1_3 = Actions.rotateTo(-10, 0.05f);
        musRotate1_3.setInterpolation(Interpolation.sine);
        final RotateToAction musRotate2_1 = Actions.rotateTo(10, 0.05f);
        musRotate2_1.setInterpolation(Interpolation.sine);
        final RotateToAction musRotate2_2 = Actions.rotateTo(10, 0.05f);
        musRotate2_2.setInterpolation(Interpolation.sine);
        final RotateToAction musRotate2_3 = Actions.rotateTo(10, 0.05f);
        musRotate2_3.setInterpolation(Interpolation.sine);
        final RotateToAction musRotate3 = Actions.rotateTo(0, 0.05f);
        musRotate3.setInterpolation(Interpolation.sine);
        // Each rotation takes 0.05 s: -10, +10 three times, then back to 0, followed by a 5 s
        // pause, so one cycle is 0.35 s of wiggle plus 5 s of rest, repeated forever.
        addAction(Actions.forever(Actions.sequence(musRotate1_1, musRotate2_1, musRotate1_2, musRotate2_2, musRotate1_3, musRotate2_3, musRotate3, Actions.delay(5.0f) )));
    }
    
    /**
     * Statics outlive instances, so this must run between levels; zeroing jamV1 and jamV2 lets the
     * next setSkin capture fresh V bounds from the atlas region.
     */
    public static void resetStaticFields(){
        percentTxt = null;
        
        showStar1 = false;
        showStar2 = false;
        showStar3 = false;
        
        collectedStar1 = false;
        collectedStar2 = false;
        collectedStar3 = false;
        
        percents = 0;
        
        jamV1 = 0.0f;
        jamV2 = 0.0f;
    }
    
    /**
     * Only drops the label; the next draw call recreates it through initTxtObjects.
     */
    public void resetTxtFields(){
        percentTxt = null;
    }
    
    /**
     * Updates the percentage TextGameObject position due to the number of digits
     * in the percentage value
     * @param percent The value to change in percentText
     */
    private void setPercentText(int percent) {
    	
        // Does nothing until initTxtObjects has created the label.
        if (percentTxt != null) {
        	
            // Moves x left as the number gets wider: 0 to 9 at 55, 10 to 98 at 50, and 99 or more
            // at 43.
            if (percent < 10) {
                percentTxt.setPositionXY(55, 43);
            } 
            else if (percent < 99) {
                percentTxt.setPositionXY(50, 43);
            } 
            else {
                percentTxt.setPositionXY(43, 43);
            }
            
            percentTxt.setText( new StringBuilder( String.valueOf(df.format(percent) ) ).append( "%" ).toString());
            
        }
        
    }
    
    /**
     * Compares the floored percents, so a raw value of 75.9 counts as 75 and sets the flag.
     */
    public void checkBadProgressCondition(){
    	
        if (percents <= 75) {
            badProgress = true;
        }
        
    }
    
    public boolean getBadProgress(){
    	
        return badProgress;
        
    }
    
    public int getProgress(){
    	
        return percents;
        
    }
    
    /**
     * @return 1 if the progress has reached 95 percent, otherwise 0
     */
    public int isProgressStarOwned() {
        // Compares the floored percents against 95, so a raw 94.99 becomes 94 and yields 0.
        int pp = 0;
       
            if (getProgress() >= 95) {
                pp = 1;
            }
        return pp;
    }
    
    public int isVictoryProgress(){
    	
        return getProgress() >= 95 ? 1 : 0;
    }
    
    public void initTxtObjects() {
    	
        percentTxt = new TextGameObject("jar-percent-txt", false, 30);
        setPercentText(0);
        
    }
    
    /**
     * Returns 1 when any of the three collected flags is set and 0 when none is, so the result is
     * never above 1.
     */
    public static int getStars(){
        int starsCount = 0;
        
        if ( collectedStar1)
            starsCount = 1;
        
        if ( collectedStar2)
        	starsCount = 1;
        
        if ( collectedStar3)
        	starsCount = 1;
        
        return starsCount;
    }
    
    public void collectStar1(boolean s){
        collectedStar1 = s;
    }
    
    public void collectStar2(boolean s){
        collectedStar2 = s;
    }
    

    public void collectStar3(boolean s){
        collectedStar3 = s;
    }
    
    public void showStar1(boolean s){
        showStar1 = s;
    }
    
    public void showStar2(boolean s){
        showStar2 = s;
    }
    
    public void showStar3(boolean s){
        showStar3 = s;
    }
    
    /**
     * Clears both the visible and collected flags of all three stars; percents and the V bounds
     * are left unchanged.
     */
    public void resetCollectedStars(){
    	
        showStar1(false);
        showStar2(false);
        showStar3(false);
        
        collectStar1(false);
        collectStar2(false);
        collectStar3(false);
    }

    /**
     * Needs setSkin to have loaded the jam region, which is cropped below, and a non-null
     * GameScreen.objectToDestroy; star 3 turns on as soon as any quest is completed and is not
     * turned off here.
     */
    public void setProgress(float pixelsLabelValue) {
    	
        if ( GdxGame.mQuestHelper.getCompletedQuestsCount () > 0 ) {
            showStar3( true );
        }
        
        // Values just under 100 snap to 100 so the level-end branch fires, e.g. 99.8 becomes 100.
        if ( pixelsLabelValue > 99.75f )
        	pixelsLabelValue = 100.0f;
        
        // Runs on every call at or above 90%, passing the current beetle count each time.
        if ( pixelsLabelValue >= 90.0f ) {
            GdxGame.mQuestHelper.beetlesLeft( true, GameScreen.bManager.getBeetlesCount() );
            GdxGame.mQuestHelper.tryToCompleteQuest( QuestObject.QuestType.SAVE_BEETLES );
        }
        
        if ( pixelsLabelValue <= 95.0f || pixelsLabelValue >= 100.0f) {
            // disable highlight if it's <=95% or >=100%
            GameScreen.objectToDestroy.clearHighLight();
		}
        
        // Example: 30% gives 0.25 + 30/75 = 0.65, and 60% gives 0.25 + 0.8 = 1.05.
        if ( pixelsLabelValue < 15.0f || pixelsLabelValue > 90.0f )
            jamScaleY = 0.0f;
        else
            jamScaleY = 0.25f + pixelsLabelValue/75.0f;
	        
        // This reduces to progress/100, e.g. 80% gives 1 - 20/100 = 0.8.
        if (pixelsLabelValue > 70.0f){
            jamScaleX = 1.0f-(100.0f-pixelsLabelValue)/100.0f;
        }
        else{
            jamScaleX = 1.0f;
        }

        percents =(int)Math.floor(pixelsLabelValue);
        setPercentText(percents);
        
        // Capped at 90 because at 90 the jam region reaches its full original height.
        float labelVal = pixelsLabelValue;
        if ( labelVal > 90.0f )
        	labelVal = 90.0f;
        
        // V moves from jamV2 at 0 to jamV1 at 90, so the visible slice grows; with jamV1 0.2 and
        // jamV2 0.6, a value of 45 gives V = 0.6 - 0.4/90*45 = 0.4, half the region.
        prog_jamRegion.setV(jamV2 - (jamV2-jamV1)/90.0f*labelVal); //90 is jar maximum value
        // TextureRegion.setV recomputes the region height, so the draw size must be read again
        // after it.
        prog_jamWH = new Vector2(prog_jamRegion.getRegionWidth(),prog_jamRegion.getRegionHeight()); // refresh size after the V coordinate change
        if ( pixelsLabelValue < 90.0f)
            showMus = false;
        if ( pixelsLabelValue >= 90.0f)
            showMus = true;

        if ( pixelsLabelValue >= 95.0f)
            showStar2( true );
        
        if ( pixelsLabelValue >= 100.0f){
            
            // A negative reload timer is clamped to zero; a positive one keeps running.
            if ( GameScreen.reloadTimer <= 0.0f ) {
                GameScreen.reloadTimer = 0.0f;
            }
            
            GameScreen.isLevelEnd=true;
            GameScreen.isEarlyCompletion = true;
            GameScreen.showCompleteTimer += 0.0f;
        }
        
    }
    
    /**
     * After this, draw skips the jar until setSkin runs again; the percent label is not affected.
     */
    @Override
    public void clearSkin(){
        
        prog_jamRegion = null;
        prog_coverRegion = null;
        prog_musRegion = null;
        
        star1Region = null;
        star2Region = null;
        star3Region = null;
        
        prog_ellipseRegion = null;

    }

    public static float getJarJamV1(){
        return jamV1;
    }
    public static float getJarJamV2(){
        return jamV2;
    }
    
    @Override
    public void setSkin() {
    	
        // AssetManager.get throws GdxRuntimeException if the atlas is not loaded; the early return
        // can leave some regions newly assigned and others unchanged.
        try{
        	// jar asset - jam, ellipse, cover_music, star_1_2_3
            prog_jamRegion = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class).findRegion(prog_jam_name);
            prog_ellipseRegion = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class).findRegion(prog_ellipse_name);
            prog_coverRegion = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class).findRegion(prog_cover_name);
            prog_musRegion = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class).findRegion(prog_mus_name);
            
            star1Region = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class).findRegion(star1_name);
            star2Region = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class).findRegion(star2_name);
            star3Region = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class).findRegion(star3_name);
            
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in JarObject");
            return;
        }
        
        // findRegion returns null for a name not in the atlas, so all seven regions must be found
        // before positions and sizes are built.
        if (prog_jamRegion != null && prog_ellipseRegion != null && prog_coverRegion != null && prog_musRegion != null
        	&& star1Region != null  && star2Region != null  && star3Region != null) {
            // The bounds are captured only while both are zero, because after the first setV the
            // region no longer holds its original V; resetStaticFields makes a new capture
            // possible.
            if(jamV1 ==0.0f&&jamV2 ==0.0f) {
                jamV1 = prog_jamRegion.getV();
                jamV2 = prog_jamRegion.getV2();
            }
            
            // Reapplies the crop for the stored percents so that a reskinned jar shows the same
            // fill.
            prog_jamRegion.setV(jamV2 - (jamV2-jamV1)/90.0f*percents);
            
            // Offsets are relative to the actor position and scaled by the HD ratios, while the
            // sizes below use the regions' pixel dimensions.
            prog_jamXY = new Vector2(GdxGame.HD_X_RATIO*39,  GdxGame.HD_Y_RATIO*25);
            prog_ellipseXY = new Vector2(GdxGame.HD_X_RATIO*40, GdxGame.HD_Y_RATIO*14);
            prog_coverXY = new Vector2(0, GdxGame.HD_Y_RATIO*0.0f);
            prog_musXY = new Vector2(GdxGame.HD_X_RATIO*30, GdxGame.HD_Y_RATIO*50);
            
            star1XY = new Vector2(GdxGame.HD_X_RATIO*(75-41), GdxGame.HD_Y_RATIO*(256-134));
            star2XY = new Vector2( GdxGame.HD_X_RATIO*(146-88), GdxGame.HD_Y_RATIO*(248-128));
            star3XY = new Vector2(GdxGame.HD_X_RATIO*(206-124) , GdxGame.HD_Y_RATIO*(238-127));
            
            prog_jamWH = new Vector2(prog_jamRegion.getRegionWidth(),prog_jamRegion.getRegionHeight());
            prog_coverWH = new Vector2(prog_coverRegion.getRegionWidth(), prog_coverRegion.getRegionHeight());
            prog_musWH = new Vector2(prog_musRegion.getRegionWidth(), prog_musRegion.getRegionHeight());
           
            star1WH = new Vector2(star1Region.getRegionWidth(), star1Region.getRegionHeight());
            star2WH = new Vector2(star2Region.getRegionWidth(), star2Region.getRegionHeight());
            star3WH = new Vector2(star3Region.getRegionWidth(), star3Region.getRegionHeight());
            
            prog_ellipseWH = new Vector2(prog_ellipseRegion.getRegionWidth(), prog_ellipseRegion.getRegionHeight());

        } else {
            Gdx.app.log("Skin not found!!! ", "in JarObject");
        }

    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {
        // Tints every part with the actor colour, with its alpha multiplied by the parent alpha.
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        
        batch.draw(prog_jamRegion,  getX() + prog_jamXY.x , getY() + prog_jamXY.y, getOriginX(), getOriginY(),prog_jamWH.x,prog_jamWH.y, getScaleX(),getScaleY(), 0f);
        
        // Sets the ellipse y to the jam top minus the ellipse height, raised by half the height
        // lost to jamScaleY so the shrunken ellipse stays centred, plus 4 scaled pixels.
        batch.draw(prog_ellipseRegion,  getX() + prog_ellipseXY.x , getY() + prog_jamXY.y + prog_jamWH.y - prog_ellipseWH.y + ( 1.0f - jamScaleY ) * prog_ellipseWH.y / 2.0f + GdxGame.HD_Y_RATIO*4, 31f, GdxGame.HD_Y_RATIO*0.0f,
                   prog_ellipseWH.x, prog_ellipseWH.y, jamScaleX,jamScaleY, 0f);
        
        batch.draw(prog_coverRegion,  getX() + prog_coverXY.x , getY() + prog_coverXY.y, getOriginX(), getOriginY(),prog_coverWH.x,prog_coverWH.y, getScaleX(),getScaleY(), 0f);
        
        // Only the mustache uses the actor rotation, which the constructor's action loop animates;
        // every other part is drawn at 0 degrees.
        if(showMus)
            batch.draw(prog_musRegion,  getX() + prog_musXY.x , getY() + prog_musXY.y, GdxGame.HD_X_RATIO*41, GdxGame.HD_Y_RATIO*22,prog_musWH.x,prog_musWH.y, getScaleX(),getScaleY(), getRotation());
        
        if(showStar1)
            batch.draw(star1Region,  getX() + star1XY.x , getY() + star1XY.y, getOriginX(), getOriginY(),star1WH.x,star1WH.y, getScaleX(),getScaleY(), 0f);
        if(showStar2)
            batch.draw(star2Region,  getX() + star2XY.x , getY() + star2XY.y, getOriginX(), getOriginY(),star2WH.x,star2WH.y, getScaleX(),getScaleY(), 0f);
        if(showStar3)
            batch.draw(star3Region,  getX() + star3XY.x , getY() + star3XY.y, getOriginX(), getOriginY(),star3WH.x,star3WH.y, getScaleX(),getScaleY(), 0f);
        
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (isVisible()) {
        	
            // All seven regions are checked because drawSkin dereferences each of them and their
            // size vectors.
            if (prog_jamRegion != null && prog_coverRegion != null && prog_musRegion != null 
            	&& star1Region != null && star2Region != null && star3Region != null && prog_ellipseRegion != null) {
            	
                drawSkin(batch, parentAlpha);
            }
            
            // On the frame the label is created it is not drawn; it first appears on the next
            // draw.
            if(percentTxt==null){
                initTxtObjects();
            } else{
                percentTxt.draw(batch, parentAlpha);
            }
            
        }
    }

}
