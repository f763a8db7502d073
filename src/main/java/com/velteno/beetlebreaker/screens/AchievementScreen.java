/*
 * Shows the achievements list as a scrollable scene2d screen. The constructor builds the shared
 * static rootGroup with 24 rows of named actors, taken from GdxGame.getAchTable() and the stored
 * progress. It also adds up, down, achievements and leaderboard buttons and adds the group to the
 * shared stage. The up and down buttons call moveBundleUp and moveBundleDown, which look rows up
 * by name, move them in 125-pixel steps and switch their visibility by the row rectangle's Y.
 * render draws only once the asset manager has finished loading, and on key code 4 or left Control
 * it leaves through the loading screen. dispose removes the group and unloads the "achiev" assets.
 */
package com.velteno.beetlebreaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.buttons.HdCompatibleButton;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.gameobjects.AchievementBackground;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.gameobjects.PopupBackground;
import com.velteno.beetlebreaker.helpers.ImageCache;

public class AchievementScreen implements Screen {
	public static int mBtnClickedId;
	
	public static PopupBackground backgroundComplete;
	/**
	 * Vertical spacing between rows, and the distance one scroll pass moves each actor.
	 */
	private final int step = 125;
	/**
	 * Visibility bounds for scrolling. After an up pass a row is hidden when its rectangle Y is
	 * below 100, and shown when Y is below 600. After a down pass it is hidden when Y is above
	 * 500, and shown when Y is above 0. Outside those ranges the visibility is left as it was.
	 */
	private static final float	minHeighUp = 100f;
	private static final float minHeighDown = 0f;
	private static final int maxHeighUp = 600;
	private static final float maxHeighDown = 500f;
	
	private final SpriteBatch spriteBatch;
	private final GdxGame game;
	private final GestureDetector processorAchiv;
	private int colPoints;
	private int colStars;
	
	public static Group rootGroup;
	
	/**
	 * Stays true until the first frame where key code 4 is not held. This keeps a key still held
	 * from the previous screen from closing this one at once.
	 */
	private Boolean firsEnterFrame = true;
    
	private HdCompatibleButton up;
	private HdCompatibleButton down;
	private HdCompatibleButton googleAchievements;
	private HdCompatibleButton leaderboardBtn;
	
	
	
	/** Reset static fields to default values */
	public static void resetStaticFields() {
		rootGroup 		= null;
		backgroundComplete 		= null;
		mBtnClickedId 	= 0;
	}
	
	public AchievementScreen(GdxGame inGame) {
    	this.spriteBatch = GdxGame.beetleStage.getSpriteBatch();
       
        this.game 		= inGame;
        
        rootGroup = new Group();
        rootGroup.setName("achievGroup");
        
    	AchievementBackground list = new AchievementBackground("list", false, true, this);
    	list.setPositionXY(0,0);
    	list.folderName = "achievments";
    	list.loadSkinOnDraw = true;
    	list.setTouchable(Touchable.enabled);
    	
    	// Removing the stage and adding it again after the gesture detector puts the detector
    	// ahead of the stage in the multiplexer, so the list gets gestures first. hide removes the
    	// detector again.
    	game.getInputMultiplexer().removeProcessor(GdxGame.beetleStage);
    	processorAchiv =new GestureDetector(list); 
    	game.getInputMultiplexer().addProcessor(processorAchiv);
    	game.getInputMultiplexer().addProcessor(GdxGame.beetleStage);
        Gdx.input.setInputProcessor(game.getInputMultiplexer());
    	rootGroup.addActor(list);
    	

    	
    	GameObject achievemnts = new GameObject("achievemnts", false, true);
    	achievemnts.setPositionXY(0,620);
    	achievemnts.folderName = "achievments";
    	achievemnts.loadSkinOnDraw = true;
    	rootGroup.addActor(achievemnts);
    	
    	GameObject score = new GameObject("score", false, true);
    	score.setPositionXY(110,630);
    	score.folderName = "achievments";
    	score.loadSkinOnDraw = true;
    	rootGroup.addActor(score);

    	// подсчет количества очков
		colPoints = 0;
		// Adds up the stored points of levels 1 to 72, with a missing entry counted as 0. A value
		// that is not a number is printed and skipped, so one bad entry does not stop the total.
		for (int i=1; i<=72; ++i)
		{
			try
			{
				int levelColPointsInt = Integer.parseInt(GdxGame.files.getOptionsAndProgress("points", "level"+String.valueOf(i), "0"));
				colPoints = colPoints + levelColPointsInt;
			}
			catch (NumberFormatException e) { e.printStackTrace(); } 
			catch (Exception e) { e.printStackTrace(); }
		}
		
    	colStars = 0;
		// Stars default to -1 when a level has no entry, and only values of 0 or more are added.
		// Unplayed levels therefore add nothing.
		for (int i=1; i<=72; ++i)
		{
			try
			{
				int levelStarsInt = Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels", "level"+String.valueOf(i), "-1"));
				if(levelStarsInt >= 0){
					colStars = colStars + levelStarsInt;
				}
			}
			catch (NumberFormatException e) { e.printStackTrace(); } 
			catch (Exception e) { e.printStackTrace(); }
			
		}
		
		AnimatedTextGameObject points = new AnimatedTextGameObject("points", false, "popup", 20);
        points.setTextCenteredOnPosition(String.valueOf(colPoints), 300, 665, false); 
		rootGroup.addActor(points);
        
        if (up == null) {
        	up = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/achievments/pack", TextureAtlas.class).findRegion("up"));
        	
        	up.setPositionXY(30,640);
        } else {
        	up.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/achievments/pack", TextureAtlas.class).findRegion("up"));
        }
        
        up.addListener(new BBClickListener() {
        	@Override
            public void clicked(InputEvent event, float x, float y) {
                AudioPlayer.playSound("tap3");
                moveBundleUp();
            }      
        });
    	
    	GameObject achivObjectArray[] = new GameObject[24];
    	GameObject achivIconObjectArray[] = new GameObject[24];
    	AnimatedTextGameObject achivPersent[] = new AnimatedTextGameObject[24];
    	GameObject achivRewardIconObjectArray[] = new GameObject[24];
    	AnimatedTextGameObject achivRewardTitle[] = new AnimatedTextGameObject[24];
    	AnimatedTextGameObject achivDesc[] = new AnimatedTextGameObject[24];
    	AnimatedTextGameObject achivTitle[] = new AnimatedTextGameObject[24];
    	
        // Builds row i from column i of the achievement table. Table row 0 is read as the target
        // count, row 1 as the key and icon skin, row 2 as the title, row 3 as the description, and
        // rows 4 and 5 as the coin and diamond rewards. Actors are named with the index appended,
        // because the scroll methods find them by that name.
        for(int i = 0; i < 24; i ++){
        	achivObjectArray[i] = new GameObject("rectangle" + i, "rectangle", true);
        	// Rows start at Y = 500 and go down 125 each, so row 4's rectangle is at 0. Only
        	// actors with Y of at least 125 start visible, which with the rectangles means rows 0
        	// to 3.
        	achivObjectArray[i].setPositionXY(10,500-(i*step));
        	achivObjectArray[i].folderName = "achievments";
        	achivObjectArray[i].loadSkinOnDraw = true;
        	// пока базовое значение видимости 
        	if(achivObjectArray[i].getY() < 125)
            	achivObjectArray[i].setVisible(false);
            else
            	achivObjectArray[i].setVisible(true);
        	rootGroup.addActor(achivObjectArray[i]);
        	
        	achivIconObjectArray[i] = new GameObject("achivIcon" + i, GdxGame.getAchTable()[1][i], true);
        	achivIconObjectArray[i].setPositionXY(30,525-(i*step));
        	achivIconObjectArray[i].folderName = "achievments";
        	achivIconObjectArray[i].loadSkinOnDraw = true;
        	// пока базовое значение видимости 
        	if(achivIconObjectArray[i].getY() < 125)
            	achivIconObjectArray[i].setVisible(false);
            else
            	achivIconObjectArray[i].setVisible(true);  
        	
        	try {
            	// A missing "isAchieved" entry counts as "no", so an achievement with no saved
            	// state shows the gray "close" skin.
            	if(GdxGame.files.getOptionsAndProgress("isAchieved", GdxGame.getAchTable()[1][i], "no").equals("no")){
                	achivIconObjectArray[i].skinName = "close";
                	achivIconObjectArray[i].setSkin();
                	achivIconObjectArray[i].loadSkinOnDraw = true;
                	achivIconObjectArray[i].setColor(Color.GRAY);
            	}

			} catch (Exception e) { e.printStackTrace(); }
        
        	rootGroup.addActor(achivIconObjectArray[i]);
        
        	// The reward icon and reward text are children of the row icon, so their positions are
        	// relative to it and they scroll with it without being moved by hand.
        	achivRewardIconObjectArray[i] = new GameObject("achivRewardIcon" + i, "", true);
        	achivRewardIconObjectArray[i].setPositionXY(365,40);
        	achivRewardIconObjectArray[i].folderName = "achievments";
        
        	// The coin reward is checked first, so when both rewards are non-zero only the coin
        	// icon and amount appear. When both are "0" the icon keeps its empty skin name and no
        	// reward text is set.
        	if(!GdxGame.getAchTable()[4][i].equals("0")){
        		achivRewardIconObjectArray[i].skinName = "coin-for-view";
        		achivRewardIconObjectArray[i].setPositionXY(375,40);
        	} else if(!GdxGame.getAchTable()[5][i].equals("0")) {
        		achivRewardIconObjectArray[i].skinName = "diamond-for-view";
        		achivRewardIconObjectArray[i].setPositionXY(365,35);
        	}
        
        	achivRewardIconObjectArray[i].setSkin();
        
        	achivIconObjectArray[i].addActor(achivRewardIconObjectArray[i]);
        
        	achivPersent[i] = new AnimatedTextGameObject("achivPersent" + i, false, "popup_shadow", 20);
        
        	int achPersentInInt = calcAchPersent(i);
			String achPersent = String.valueOf(achPersentInInt);
			achivPersent[i].setTextCenteredOnPositionWithWrap((achPersent) + "%", 55, 575-(i*step), false, true, 250); 
        
			// пока базовое значение видимости 
			if(achivPersent[i].getY() < 125)
				achivPersent[i].setVisible(false);
			else
				achivPersent[i].setVisible(true);
        
			// если выполнена ачивка
			if(achPersentInInt >= 100){
				achivPersent[i].setVisible(false);
			}
        
			rootGroup.addActor(achivPersent[i]);        
	    
			achivRewardTitle[i] = new AnimatedTextGameObject("achivRewardTitle" + i, false, "tutorial", 30);
       
			if(!GdxGame.getAchTable()[4][i].equals("0")){
				achivRewardTitle[i].setTextCenteredOnPosition(GdxGame.getAchTable()[4][i], 330, 65, 480, false);
			} else if(!GdxGame.getAchTable()[5][i].equals("0"))
				achivRewardTitle[i].setTextCenteredOnPosition(GdxGame.getAchTable()[5][i], 330, 65, 480, false);
		
			achivIconObjectArray[i].addActor(achivRewardTitle[i]);
		
			achivTitle[i] = new AnimatedTextGameObject("achivTitle" + i, false, "popup_shadow", 20);
			achivTitle[i].setTextCenteredOnPositionWithWrap(GdxGame.getAchTable()[2][i], 120, 600-(i*step), false, true, 250);
		
			// пока базовое значение видимости
			if(achivTitle[i].getY() < 125)
				achivTitle[i].setVisible(false);
			else
				achivTitle[i].setVisible(true);
			
			rootGroup.addActor(achivTitle[i]);
		
			achivDesc[i] = new AnimatedTextGameObject("achivDesc" + i, false, "popup_shadow", 20);
			achivDesc[i].setTextCenteredOnPositionWithWrap(GdxGame.getAchTable()[3][i], 120, 560-(i*step), false, true, 300);
		
			// пока базовое значение видимости
			if(achivDesc[i].getY() < 125)
				achivDesc[i].setVisible(false);
			else
				achivDesc[i].setVisible(true);
			
			rootGroup.addActor(achivDesc[i]);
		}
		
        if (down == null) {
        	down = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/achievments/pack", TextureAtlas.class).findRegion("down"));
        	
        	down.setPositionXY(30,80);
        } else {
        	down.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/achievments/pack", TextureAtlas.class).findRegion("down"));
        }
        
        down.addListener(new BBClickListener() {
        	@Override
            public void clicked(InputEvent event, float x, float y) {
                AudioPlayer.playSound("tap3");
               	moveBundleDown();
            }
        });
        
        rootGroup.addActor(up);
        rootGroup.addActor(down);
        
        // кнопка достижений Google
        if (googleAchievements == null) {
        	googleAchievements = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/achievments/pack", TextureAtlas.class).findRegion("board-btn"));
        	
        	// The listener loads the achievements data from the game, separate from the local list
        	// built here.
        	googleAchievements.setPositionXY(400,60);
        } else {
        	googleAchievements.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/achievments/pack", TextureAtlas.class).findRegion("board-btn"));
        }
        
        googleAchievements.addListener(new BBClickListener() {
        	@Override
            public void clicked(InputEvent event, float x, float y) {
                AudioPlayer.playSound("tap3");
                GdxGame.loadAchievementsData();
            }
        });
        rootGroup.addActor(googleAchievements);
        
        if (leaderboardBtn == null) {
            leaderboardBtn = new HdCompatibleButton(ImageCache.getManager().get("data/atlas/achievments/pack", TextureAtlas.class).findRegion("leaderboard"));
            
            leaderboardBtn.setPositionXY(300, 60);
            // Both totals are saved before the leaderboards open, so the boards get the values
            // counted when the screen was built. This listener is attached only when a new button
            // is created.
            leaderboardBtn.addListener(new BBClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioPlayer.playSound("tap3");
                    
                    // save points and stars scores
                    game.savePointsScore(colPoints);
                    game.saveStarsScore(colStars);
                    
                    // open leaderboard
                    game.getAllLeaderboards();
                }
            });
            } else {
            	leaderboardBtn.getStyle().up = new TextureRegionDrawable(ImageCache.getManager().get("data/atlas/menu/pack", TextureAtlas.class).findRegion("leaderboard"));
            }
            rootGroup.addActor(leaderboardBtn);
        
        
        // решотка 
     	GameObject grace = new GameObject("grace", false, true);
        grace.setPositionXY(0,0);
        grace.folderName = "achievments";
        grace.loadSkinOnDraw = true;
        rootGroup.addActor(grace);
        
        // Touch stays off until show enables it, so input cannot reach the group before the screen
        // is shown.
        rootGroup.setTouchable(Touchable.disabled);
        GdxGame.beetleStage.getRoot().addActor(rootGroup);
    }
    


	
	// Подсчет процента завершения ачивки
	public int calcAchPersent(int i){
		// Integer division rounds the percentage down, for example 3 of 7 gives 300 / 7 = 42. A
		// stored count above the target gives more than 100, which still counts as complete. A
		// value that is not a number is not caught here.
		int achCount = Integer.valueOf(GdxGame.files.getOptionsAndProgress("achievements", GdxGame.getAchTable()[1][i], "0"));
		int achDest = Integer.valueOf(GdxGame.getAchTable()[0][i]);
		int achPersentInInt = achCount * 100 / achDest;
			
		return achPersentInInt;
	}

	@Override
	public void render(float delta) {
		
		 Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		 Gdx.gl.glViewport(GdxGame.START_X, 0, GdxGame.SCREEN_WIDTH, GdxGame.SCREEN_HEIGHT);
	   
		 
		 // Actors load their skins when drawn, so nothing is drawn or updated until the asset
		 // manager reports all queued assets loaded.
		 if(ImageCache.getManager().update()) {
			 GdxGame.camera.update();
		        
		     spriteBatch.setProjectionMatrix(GdxGame.camera.combined);
		     spriteBatch.begin();
		     rootGroup.draw(spriteBatch, 1.0f);
		     spriteBatch.end();
		     rootGroup.act(delta);
		     
		     // Leaving goes back to the game when the achievements were opened from a game, and
		     // otherwise to the menu, always through the loading screen. dispose runs before
		     // changeScreen so the group is off the stage before the next screen starts.
		     if(!firsEnterFrame && Gdx.input.isKeyPressed(4)) {
		    	AudioPlayer.playSound("tap2");
		    	 
		    	// если выходит на игровой уровень(с паузы)
		 		if(game.loadingScreen.getPrevScreenName().equals("game"))
		 		{
		 			game.loadingScreen.setNextScreen("game");
		 			game.loadingScreen.setPrevScreenName("achiev");
		 		} else {
		 			game.loadingScreen.setNextScreen("menu");
		 			game.loadingScreen.setPrevScreenName("achiev");
		 		}
		        dispose();
		        game.changeScreen("loading");
		     }
		     
		     // Left Control leaves the same way as key code 4, which gives a desktop shortcut for
		     // the same exit.
		     if(!firsEnterFrame && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
		    	 AudioPlayer.playSound("tap2");
		    	// если выходит на игровой уровень(с паузы)
			 	 if(game.loadingScreen.getPrevScreenName().equals("game"))
			 	 {
			 		game.loadingScreen.setNextScreen("game");
			 		game.loadingScreen.setPrevScreenName("achiev");
			 	 } else {
		 	 		game.loadingScreen.setNextScreen("menu");
		 	 		game.loadingScreen.setPrevScreenName("achiev");
			 	 }
			     dispose();
			     game.changeScreen("loading");
		     }
		     
		 	// Only key code 4 is checked here, so holding left Control does not delay the
		 	// first-frame guard.
		 	if(firsEnterFrame && !Gdx.input.isKeyPressed(4))
		 		firsEnterFrame = false;
        }
	}

	
	@Override
	public void resize(int x, int y) {

	}

	
	@Override
	public void show() {
		// Resets the first-frame guard and enables touch each time the screen becomes current,
		// undoing what hide did.
		GdxGame.beetleStage.unfocusAll();
	    firsEnterFrame = true;
	    rootGroup.setTouchable(Touchable.enabled);
	}

	
	@Override
	public void hide() {
		// Takes the gesture detector out of the multiplexer so the list no longer gets gestures
		// while hidden. The stage itself stays registered.
		game.getInputMultiplexer().removeProcessor(processorAchiv);
		rootGroup.setTouchable(Touchable.disabled);
	}
	
	
	@Override
	public void pause() {
		// Saves progress when the app is paused, because it may not come back.
		GdxGame.files.saveGame();
	}
	
	
	@Override
	public void resume() {
		// Points Texture back at the shared asset manager so managed textures can reload through
		// it when the app resumes.
		Texture.setAssetManager(ImageCache.getManager());
		GdxGame.beetleStage.unfocusAll();
	}
	
	
	@Override
	public void dispose() {
		// Clears the children, detaches the group from the shared stage, and unloads this screen's
		// assets. The static rootGroup field still refers to the emptied group.
		rootGroup.clear();
		GdxGame.beetleStage.getRoot().removeActor(rootGroup);
		GdxGame.beetleStage.unfocusAll();
		 
		ImageCache.unload("achiev");
	}
	
	
	/**
	 * Moves actor down by step, because Y grows upward. It then sets visibility from the row
	 * rectangle's Y, which has already moved by the time the other actors in the row are handled.
	 * The cast serves only to skip a null actor.
	 */
	public void moveActorUp(Actor recActor, Actor actor, boolean isTextActor){
		if(recActor != null) {
			GameObject go =  null;
			
			if(isTextActor)
				go = (AnimatedTextGameObject)actor;
			else
				go = (GameObject)actor;
			
			if(go != null)
			{
				smoothMoveUp(step, actor);
				if(recActor.getY() < minHeighUp)
					// объекты которых не видно
					actor.setVisible(false);
				else if(recActor.getY() < maxHeighUp)
		            // объекты которые можно увидеть
		            actor.setVisible(true);
			}
		}
	}
	
	
	private void smoothMoveUp(int step, Actor actor){
		actor.setPosition(actor.getX(), actor.getY()-step);
	}
	
	
	/**
	 * Mirror of moveActorUp: it raises actor by step and decides visibility from the rectangle's
	 * new Y against 500 and 0.
	 */
	public void moveActorDown(Actor recActor, Actor actor, boolean isTextActor){
		if(recActor != null) {
			GameObject go =  null;
			
			if(isTextActor)
				go = (AnimatedTextGameObject)actor;
			else
				go = (GameObject)actor;
			
			if(go != null)
			{
				smoothMoveDown(step, actor);
				if(recActor.getY() > maxHeighDown)
					// объекты которых не видно
					actor.setVisible(false);
				else if(recActor.getY() > minHeighDown)
		            // объекты которые можно увидеть
		            actor.setVisible(true);
			}
		}
	}	
	
	
	public void smoothMoveDown(int step, Actor actor){
		actor.setPosition(actor.getX(), actor.getY()+step);
	}
	
	
	// перемещение списка ачивок вниз
	public void moveBundleDown(){
		// One press makes four passes, moving the list 500 pixels up the screen. The last
		// rectangle starts at 500 - 23*125 = -2375, and the list stops once it is above 50. After
		// the fifth press, four passes take it from -375 to 125, and the sixth press returns
		// before moving anything. The check sees the same Y for all of a pass until row 23 moves,
		// so rows are never left out of line.
		for(int k = 0; k < 4; ++k) {
			for(int i = 0; i < 24; ++i) {
				// last rectangle pos
				Actor recActor24 = rootGroup.findActor("rectangle23");
				
				// rectangle
				Actor recActor = rootGroup.findActor("rectangle" + i);
				if((GameObject)recActor24 != null)
				{
					// если поднялся ниже позиции 50, значит поднять выше не возможно!
					if(recActor24.getY() > 50f)
					{
						return;
					}
				}
		
				moveActorDown(recActor, recActor, false);
			
				// achivIcon 
				Actor achivIconActor = rootGroup.findActor("achivIcon" + i);
			
				moveActorDown(recActor, achivIconActor, false);
			
				// achivPersent
				Actor achivPersent = rootGroup.findActor("achivPersent" + i);
			
				moveActorDown(recActor, achivPersent, true);
			
				// The move may have shown the percentage again, so a completed achievement is
				// hidden once more.
				if(calcAchPersent(i) >= 100 && achivPersent != null){
					achivPersent.setVisible(false);
				}
			
				// achivTitle
				Actor achivTitle = rootGroup.findActor("achivTitle" + i);
			
				moveActorDown(recActor, achivTitle, true);
			
				// achivDesc
				Actor achivDesc = rootGroup.findActor("achivDesc" + i);
    	
				moveActorDown(recActor, achivDesc, true);
			}
		}
	}
	
	
	// перемещение списка ачивок вверх
	public void moveBundleUp(){
		// Each pass first checks that rectangle0 is at 550 or more, and returns otherwise. It
		// starts at 500, so this does nothing until the list has been moved the other way. After
		// one down press it is at 1000, and the next up press brings it through 875, 750 and 625
		// back to 500.
		for(int k = 0; k < 4; ++k){
			for(int i = 0; i < 24; ++i){
				// rectangle
				Actor recActor = rootGroup.findActor("rectangle" + i);
				if(i==0){
					// если поднялся выше позиции 550, значит поднять выше не возможно!
					if((GameObject)recActor != null)
					{
						if(recActor.getY() < 550f)
						{
							return;
						}
					}
				}
			
				moveActorUp(recActor, recActor, false);
			
				// achivIcon 
				Actor achivIconActor = rootGroup.findActor("achivIcon" + i);
			
				moveActorUp(recActor, achivIconActor, false);
			
				// achivPersent
				Actor achivPersent = rootGroup.findActor("achivPersent" + i);
			
				moveActorUp(recActor, achivPersent, true);
			
				// Hides the percentage again for a finished achievement after moveActorUp may have
				// shown it.
				if(calcAchPersent(i) >= 100 && achivPersent != null){
					achivPersent.setVisible(false);
				}
			
				// achivTitle
				Actor achivTitle = rootGroup.findActor("achivTitle" + i);
			
				moveActorUp(recActor, achivTitle, true);
			
				// achivDesc
				Actor achivDesc = rootGroup.findActor("achivDesc" + i);
    	
				moveActorUp(recActor, achivDesc, true);
			}
		}
	}
}
