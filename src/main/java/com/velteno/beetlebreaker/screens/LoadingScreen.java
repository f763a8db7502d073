/*
 * Shows an animated loading scene (backdrop, swaying light, dust particles, a loading label and
 * three blinking dots) while assets and the target screen are prepared off the render thread.
 * show() picks a branch from the next and previous screen names, queues ImageCache loads and
 * unloads, and starts loadingThread with that branch's setup work. Each frame render() polls the
 * asset manager, and once it reports done and loadingThread has finished it starts imageInitThread
 * to skin the target screen's root group. When that second thread has also finished, render()
 * hands over to game.changeScreen. The next and previous screen names must be set before show(),
 * since show() calls equals on both.
 */
package com.velteno.beetlebreaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.entities.Day;
import com.velteno.beetlebreaker.gameobjects.BackgroundObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.helpers.ImageCache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LoadingScreen implements Screen {

    /**
     * Static flag that this class only ever resets to false, in resetStaticFields.
     */
    public static boolean isLoadingScreenAssetsLoaded = false;

    /**
     * Static, so it is replaced by each new instance; it is the group render() acts on and draws.
     */
    public static Group rootGroup;

    /**
     * Frame delta capped at 1/60 s before it is passed to the actions.
     */
    private float deltaNormalized = 0f;

    private final GdxGame game;

    /**
     * Compared in show() and render() against "menu", "game", "stage", "shop" and "achiev".
     */
    private String nexScreenName;
    private String prevScreenName;
    /**
     * Static, so a level set through setNextScreen on one instance is seen by every instance and
     * by the worker threads started in show().
     */
    private static int level;

    private final SpriteBatch spriteBatch;
    private final GameObject loading_dot1;
    private final GameObject loading_dot2;
    private final GameObject loading_dot3;
    private final GameObject loading_txt;
    private final GameObject loadingBackground;

    /**
     * Worker started by show() on every visit; render() treats its completion as the signal that
     * screen setup is done.
     */
    private Thread loadingThread;
    /**
     * Stays null until render() starts the skin pass, and that null is how render() tells the two
     * waiting phases apart.
     */
    private Thread imageInitThread;

    /**
     * Returns the static state to its initial values so a fresh LoadingScreen starts with level 0
     * and no group.
     */
    public static void resetStaticFields() {
        level = 0;
        rootGroup = null;

        isLoadingScreenAssetsLoaded = false;
    }

    /**
     * Builds the whole loading scene into a new rootGroup and attaches it to the shared stage
     * root; the image objects use the "loading" folder and load their skin on draw.
     */
    public LoadingScreen(GdxGame game) {

        this.game = game;
        // Uses the stage's own batch rather than allocating another one.
        spriteBatch = GdxGame.beetleStage.getSpriteBatch();

        rootGroup = new Group();
        rootGroup.setName("loadingGroup");

        // background

        loadingBackground = new GameObject("loading-screen", false, true);
        loadingBackground.setPositionXY(0, 0);
        loadingBackground.folderName = "loading";
        loadingBackground.loadSkinOnDraw = true;
        rootGroup.addActor(loadingBackground);

        // lights

        GameObject backLight = new GameObject("light",false, true);
        backLight.setPositionXY(10, 130);
        backLight.folderName = "loading";
        backLight.loadSkinOnDraw = true;
        // The pivot sits at the horizontal centre (236 of 471 wide) and at the top edge (689 of
        // 689 high), so the rotation swings the light like a pendulum.
        backLight.setOriginX(236);
        backLight.setOriginY(689);
        backLight.setWidth(471);
        backLight.setHeight(689);
        backLight.setOnCreateFilter(true);

        // backlight rotation

        RotateToAction backLight_rotate1 = Actions.rotateTo(3, 3);
        // Rotates to +3 and then to -3 degrees, 3 s each with sine easing, repeated forever, which
        // gives a 6 s swing.
        RotateToAction backLight_rotate2 = Actions.rotateTo(-3, 3);
        backLight_rotate1.setInterpolation(Interpolation.sine);
        backLight_rotate2.setInterpolation(Interpolation.sine);
        backLight.addAction(Actions.forever(Actions.sequence(backLight_rotate1, backLight_rotate2)));

        rootGroup.addActor(backLight);

        // particle

        GameObject particle_dust = new GameObject("particle_dust",false);

        particle_dust.skinName = "";

        particle_dust.setOriginX(240);
        particle_dust.setOriginY(650);
        particle_dust.createParticle("p3", true);
        rootGroup.addActor(particle_dust);

        // loading text

        loading_txt = new GameObject("loading-txt",false, true);
        loading_txt.setPositionXY(138, 330);
        loading_txt.folderName = "loading";
        loading_txt.loadSkinOnDraw = true;
        rootGroup.addActor(loading_txt);

        // loading dots

        loading_dot1 = new GameObject("loading-dot",false,true);
        loading_dot1.setPositionXY(298, 340);
        loading_dot1.folderName = "loading";
        loading_dot1.loadSkinOnDraw = true;
        // Dots start fully transparent, so they become visible only through the fade actions
        // below.
        loading_dot1.getColor().a = 0f;
        rootGroup.addActor(loading_dot1);

        loading_dot2 = new GameObject("loading-dot",false,true);
        // Dots are 32 px apart: x = 298, 330 and 362.
        loading_dot2.setPositionXY(298 + 32, 340);
        loading_dot2.folderName = "loading";
        loading_dot2.loadSkinOnDraw = true;
        loading_dot2.getColor().a = 0f;
        rootGroup.addActor(loading_dot2);

        loading_dot3 = new GameObject("loading-dot",false,true);
        loading_dot3.setPositionXY(298 + 32*2, 340);
        loading_dot3.folderName = "loading";
        loading_dot3.loadSkinOnDraw = true;
        loading_dot3.getColor().a = 0f;
        rootGroup.addActor(loading_dot3);

        GdxGame.beetleStage.getRoot().addActor(rootGroup);

        // loading dots animation

        AlphaAction loading_fadeIn1 = Actions.fadeIn(0.075f);
        AlphaAction loading_fadeIn2 = Actions.fadeIn(0.075f);
        AlphaAction loading_fadeIn3 = Actions.fadeIn(0.075f);
        AlphaAction loading_fadeOut1 = Actions.fadeOut(0.075f);
        AlphaAction loading_fadeOut2 = Actions.fadeOut(0.075f);
        AlphaAction loading_fadeOut3 = Actions.fadeOut(0.075f);

        // All three cycles last 1.7 s (for example 0.25 + 0.075 + 1.25 + 0.075 + 0.05), so the
        // dots stay in step: they appear at 0.25, 0.5 and 0.75 s, and the third fades first.
        loading_dot1.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.25f, loading_fadeIn1),
                Actions.delay(1.25f, loading_fadeOut1),
                Actions.delay(0.05f)
        )));

        loading_dot2.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.5f, loading_fadeIn2),
                Actions.delay(0.75f, loading_fadeOut2),
                Actions.delay(0.3f)
        )));

        loading_dot3.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.75f, loading_fadeIn3),
                Actions.delay(0.25f, loading_fadeOut3),
                Actions.delay(0.55f)
        )));
    }


    public String getNextScreen() {
        return nexScreenName;
    }

    public void setNextScreen(String screenName) {

        this.nexScreenName = screenName;

    }

    /**
     * Writes the static level, so the value outlives this instance.
     */
    public void setNextScreen(String screenName, int level) {

        this.nexScreenName = screenName;
        LoadingScreen.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getPrevScreenName() {
        return prevScreenName;
    }

    public void setPrevScreenName(String prevScreenName) {
        this.prevScreenName = prevScreenName;
    }



    @Override
    public void render(float delta) {

        // Both threads must exist and be finished, and AssetManager.update() must report every
        // queued asset loaded, before the screen switch happens.
        if (ImageCache.getManager().update() && loadingThread != null && !loadingThread.isAlive()
                && imageInitThread != null && !imageInitThread.isAlive()) {

            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            loadingThread = null;
            imageInitThread = null;
            // The thread fields are cleared first so no stale thread carries over into a later
            // visit.
            game.changeScreen(nexScreenName);

        } else if (ImageCache.getManager().update() && imageInitThread == null && loadingThread != null && !loadingThread.isAlive()) {

            // Maps each screen name to that screen's static root group; any other name starts no
            // skin pass.
            if(nexScreenName.equals("game")) {
                setSkins(GameScreen.rootGroup);
            } else if(nexScreenName.equals("menu")) {
                setSkins(MainMenuScreen.rootGroup);
            }else if(nexScreenName.equals("stage")) {
                setSkins(StageScreen.rootGroup);
            }else if(nexScreenName.equals("shop")) {
                setSkins(ShopScreen.rootGroup);
            }else if(nexScreenName.equals("achiev")){
                setSkins(AchievementScreen.rootGroup);
            }
        }


        // Example: a 0.05 s hitch is cut to about 0.0167 s, so the animations advance by at most
        // one 60 fps frame and never jump.
        deltaNormalized = delta;
        if (deltaNormalized > (1/60f)) {
            deltaNormalized = (1/60f);
        }
        rootGroup.act(deltaNormalized);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The viewport is shifted right by START_X and keeps the fixed game size.
        Gdx.gl.glViewport(GdxGame.START_X, 0, GdxGame.SCREEN_WIDTH, GdxGame.SCREEN_HEIGHT);
        GdxGame.camera.update();
        spriteBatch.setProjectionMatrix(GdxGame.camera.combined);

        spriteBatch.begin();
        // A parent alpha of 1 leaves each actor's own alpha, such as the dots' fades, unchanged.
        rootGroup.draw(spriteBatch, 1);
        spriteBatch.end();
    }

    /**
     * Starts a background thread that assigns skins to every GameObject under the given group that
     * has a skin name but no region yet, recursing into children. Nested groups are walked on the
     * same thread, so render() waits until the whole tree has been processed.
     */
    private void setSkins(final Actor actor) {

        // The cast assumes the screen's root actor is a Group.
        final Group gg = (Group) actor;

        imageInitThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // On the stage screen, createStems runs first on the same thread, so the skin walk
                // starts only after it returns.
                if(nexScreenName.equals("stage")){
                    game.stageScreen.createStems();
                }

                applySkins(gg);
            }
        }, "set skins");
        imageInitThread.start();

    }

    /**
     * Walks the tree depth-first and skins only objects that have a skin name but no region yet. A
     * child that is not a GameObject throws ClassCastException, which is swallowed, so that child
     * and its subtree are skipped. A failing setSkin likewise does not stop its siblings.
     */
    private void applySkins(Actor actor) {
        Group gg = (Group) actor;
        for (int i = 0; i < gg.getChildren().size; i++) {
            try {
                GameObject go = ((GameObject) gg.getChildren().get(i));
                if (go.skinName != null && go.skinRegion == null) {
                    go.setSkin();
                }
                if (go.getChildren().size != 0) {
                    applySkins(go);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Mirrors applySkins but calls clearSkin on every GameObject, skipped non-GameObject children
     * included.
     */
    private void clearSkins(Actor actor) {

        Group gg = (Group) actor;

        for (int i = 0; i < gg.getChildren().size; i++) {
            try {

                GameObject go = ((GameObject) gg.getChildren().get(i));
                go.clearSkin();

                if(go.getChildren().size != 0) {

                    clearSkins(go);
                }

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {

        // Resetting both fields keeps render() from acting on threads left over from the previous
        // visit.
        loadingThread = null;
        imageInitThread = null;

        // Centres the camera on the virtual game area.
        GdxGame.camera.position.set(GdxGame.VIRTUAL_GAME_WIDTH / 2, GdxGame.VIRTUAL_GAME_HEIGHT / 2, 0f);

        // First entry to the menu after the logo: queues the menu, inventory and achievement
        // atlases and builds all screens on the worker thread.
        if (nexScreenName.equals("menu") && prevScreenName.equals("logo")) {

            ImageCache.load("menu");
            ImageCache.load("inventory");
            ImageCache.load("achievments");

            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    game.initScreens();
                }
            }, "loading TutorialScreen");

            loadingThread.start();

        } else if (nexScreenName.equals("game") && prevScreenName.equals("game")) {

            // Replaying from the game screen closes the previous timed "level_played" event and
            // opens a new one carrying the level number.
            game.flurryAgentEndTimedEvent("level_played");

            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("level_number", String.valueOf(level));
            GameScreen.game.flurryAgentLogEvent("level_played", params1, true);

            // Background atlases are swapped on this thread before the worker starts the level.
            changeBackgrounds();

            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    game.gameScreen.initBonusBeetles(level);
                    game.gameScreen.initBeetles(level);
                    game.gameScreen.startLevel(level);
                    GameScreen.objectToDestroy.pixmapHelper.initExplosionMasks();
                    GdxGame.files.saveGame();

                }
            }, "init beetles and bonuses and start level");

            loadingThread.start();

        } else if (nexScreenName.equals("game") && (!prevScreenName.equals("shop") && !prevScreenName.equals("achiev"))) {


            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("level_number", String.valueOf(level));
            GameScreen.game.flurryAgentLogEvent("level_played", params2, true);

            Group g = (Group) GdxGame.beetleStage.getRoot().findActor("tutorialGroup");
            GdxGame.beetleStage.getRoot().removeActor(g);
            // Minute modulo 2 gives 0 or 1 (minute 37 gives 1), and changeBackgrounds compares it
            // with the morning period.
            GdxGame.dayMinutes = Calendar.getInstance().get(Calendar.MINUTE) % 2;
            ImageCache.unload("menu");
            ImageCache.load("main");

            changeBackgrounds();

            // Groups are looked up here, and the worker then strips their skins.
            final Group mg = (Group) GdxGame.beetleStage.getRoot().findActor("menuGroup");
            final Group sg = (Group) GdxGame.beetleStage.getRoot().findActor("stageGroup");

            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    clearSkins(mg);
                    // Button children have their up and down drawables nulled as well; children
                    // that are not Buttons throw and are skipped.
                    for (int i = 0; i < mg.getChildren().size; i++) {
                        try {
                            Button b = (Button) mg.getChildren().get(i);
                            b.getStyle().down = null;
                            b.getStyle().up = null;
                        } catch (Exception e) {

                        }
                    }
                    clearSkins(sg);
                    for (int i = 0; i < sg.getChildren().size; i++) {
                        try {
                            Button b = (Button) sg.getChildren().get(i);
                            b.getStyle().down = null;
                            b.getStyle().up = null;
                        } catch (Exception e) {

                        }
                    }

                    game.gameScreen.initBonusBeetles(level);
                    game.gameScreen.initBeetles(level);
                    game.gameScreen.startLevel(level);

                    GameScreen.objectToDestroy.pixmapHelper.initExplosionMasks();
                }
            }, "clear skins");

            loadingThread.start();

        } else if (nexScreenName.equals("stage") && prevScreenName.equals("game")) {

            game.flurryAgentEndTimedEvent("level_played");

            ImageCache.load("menu");
            ImageCache.unload("main");
            ImageCache.unload("background1");
            ImageCache.unload("background2");
            ImageCache.unload("background3");
            ImageCache.unload("background4");
            ImageCache.unload("background5");
            ImageCache.unload("background6");


            final Group gg = (Group) GdxGame.beetleStage.getRoot().findActor("gameGroup");
            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    clearSkins(gg);
                    for (int i = 0; i < gg.getChildren().size; i++) {
                        try {
                            Button b = (Button) gg.getChildren().get(i);
                            b.getStyle().down = null;
                            b.getStyle().up = null;
                        } catch (Exception e) {

                        }
                    }
                }
            }, "clear skins");

            loadingThread.start();

        }else if(nexScreenName.equals("shop")){

            // The shop atlas is queued while ShopScreen is constructed on the worker thread.
            ImageCache.load("shop");
            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    game.shopScreen = new ShopScreen(game);
                }
            }, "loading ShopScreen");

            loadingThread.start();
        } else if(nexScreenName.equals("achiev")){

            // No atlas is queued here; only AchievementScreen construction runs on the worker
            // thread.
            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    game.achievmentScreen = new AchievementScreen(game);
                }
            }, "loading AchievmentScreen");

            loadingThread.start();
        }


        // empty thread, just for loadingThread.isAlive work
        if(loadingThread == null){

            // Reached when no branch matched (for example "game" coming back from shop or
            // achievements). The four background skin names are reset exactly as changeBackgrounds
            // resets them.
            game.gameScreen.background_day.skinName = "";
            game.gameScreen.background_night.skinName = "";
            game.gameScreen.day_light.skinName = "";
            game.gameScreen.night_light.skinName = "";

            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }, "start empty thread");
            loadingThread.start();
        }

    }

    /**
     * Resets the four background skin names, then for stage 1, 2 or 3 unloads the other stages'
     * backgrounds and loads one of the current stage's pair plus a winter image. Example: stage 2
     * with dayMinutes equal to the morning period loads background4 and background-winter-day and
     * unloads background-winter-night. Any other stage number changes only the skin names.
     */
    private void changeBackgrounds(){

        game.gameScreen.background_day.skinName = "";
        game.gameScreen.background_night.skinName = "";
        game.gameScreen.day_light.skinName = "";
        game.gameScreen.night_light.skinName = "";

        if(GdxGame.stageNumber == 1) {
            ImageCache.unload("background3");
            ImageCache.unload("background4");
            ImageCache.unload("background5");
            ImageCache.unload("background6");

            if (GdxGame.dayMinutes == Day.MORNING.getPeriod()){

                ImageCache.load("background2");
                ImageCache.load("background-winter-day");
                ImageCache.unload("background-winter-night");
            }else{

                ImageCache.load("background1");
                ImageCache.load("background-winter-night");
                ImageCache.unload("background-winter-day");

            }
        }else if(GdxGame.stageNumber == 2) {
            ImageCache.unload("background1");
            ImageCache.unload("background2");
            ImageCache.unload("background5");
            ImageCache.unload("background6");

            if (GdxGame.dayMinutes == Day.MORNING.getPeriod()){

                ImageCache.load("background4");
                ImageCache.load("background-winter-day");
                ImageCache.unload("background-winter-night");
            }else{

                ImageCache.load("background3");
                ImageCache.load("background-winter-night");
                ImageCache.unload("background-winter-day");
            }

        }else if(GdxGame.stageNumber == 3) {
            ImageCache.unload("background1");
            ImageCache.unload("background2");
            ImageCache.unload("background3");
            ImageCache.unload("background4");

            if (GdxGame.dayMinutes == Day.MORNING.getPeriod()){

                ImageCache.load("background6");
                ImageCache.load("background-winter-day");
                ImageCache.unload("background-winter-night");
            }else{

                ImageCache.load("background5");
                ImageCache.load("background-winter-night");
                ImageCache.unload("background-winter-day");

            }
        }

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
        // Saves the game whenever the app pauses during loading.
        GdxGame.files.saveGame();
    }

    @Override
    public void resume() {

        // Restores game state through initGame when the app resumes.
        GdxGame.files.initGame();
    }

    @Override
    public void dispose() {

    }
}
