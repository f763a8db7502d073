/*
 * Shows logo screens while the first asset sets load, then hands control to the loading screen
 * with "menu" as the next screen. show creates both logo textures and queues assets. render pumps
 * the asset manager and starts drawing only once the stage2 atlas is loaded, timing the display
 * with showTimer. hide disposes both logo textures.
 */
package com.velteno.beetlebreaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Logger;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.helpers.ImageCache;

public class SplashScreen implements Screen {

	private final GdxGame game;

	private Texture logo;
	private Texture logo2;
	private SpriteBatch spriteBatch;
	/**
	 * Counts only frames drawn after the stage2 atlas is loaded, not time since show.
	 */
	private float showTimer = 0.0f;
	private boolean isTimerReseted = false;
	
	/**
	 * False until the first frame in which a logo is actually drawn.
	 */
	public boolean splashDrawn = false;

	public SplashScreen(GdxGame game) {
		this.game = game;
	}

	@Override
	public void show() {
		showTimer = 0.0f;
		this.isTimerReseted = false;
		
		logo = new Texture(Gdx.files.internal("data/logo_velteno.png"));
		logo2 = new Texture(Gdx.files.internal("data/logo_moc.png"));
		
		// Linear filtering is enabled only when the viewport height ratio is at least 1.5;
		// otherwise the textures keep their default filter.
		if (GdxGame.viewPortHeightRatio >= 1.5f) {
		    logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		    logo2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		spriteBatch = GdxGame.beetleStage.getSpriteBatch();

		// These loads are only queued here; the update() call in render loads them frame by frame.
		ImageCache.create();
		ImageCache.load("stage2");
		ImageCache.load("loading");
		ImageCache.load("particles");
		ImageCache.load("explEffect");
		ImageCache.loadSounds();
		
		this.splashDrawn = false;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glViewport(GdxGame.START_X, 0, GdxGame.SCREEN_WIDTH, GdxGame.SCREEN_HEIGHT);
		ImageCache.getManager().update();
		
		if (ImageCache.getManager().isLoaded("data/atlas/stage2/Stage2.png") && ImageCache.getManager().isLoaded("data/atlas/stage2/pack")) {
		    GdxGame.camera.update();
			spriteBatch.setProjectionMatrix(GdxGame.camera.combined);
			spriteBatch.begin();
			
			showTimer += delta;
			
			// After 2 timed seconds, the second logo replaces the first as soon as any one listed
			// loading or particle asset is loaded.
			if (showTimer > 2f && (ImageCache.getManager().isLoaded("data/atlas/loading/LoadingScreen1.jpg") || ImageCache.getManager().isLoaded("data/atlas/loading/LoadingScreen2.png") ||
					ImageCache.getManager().isLoaded("data/atlas/loading/pack") || ImageCache.getManager().isLoaded("data/atlas/particles/particles1.png") || 
					ImageCache.getManager().isLoaded("data/atlas/particles/pack")))
			{
				if(!isTimerReseted) {
					// The first time the second logo appears, the timer drops back to exactly 2.
					// The second logo then stays for about 2 more seconds before the >4 check
					// fires, whenever the assets became ready. Example: assets ready at 3.1 s,
					// second logo shown until about 5.1 s.
					showTimer = 2f;
					isTimerReseted = true;
				}
				spriteBatch.draw(logo2, 0, 0, GdxGame.VIRTUAL_GAME_WIDTH, GdxGame.VIRTUAL_GAME_HEIGHT);
			} else {
				spriteBatch.draw(logo, 0, 0, GdxGame.VIRTUAL_GAME_WIDTH, GdxGame.VIRTUAL_GAME_HEIGHT);
			}
			spriteBatch.end();
			
			// If none of those assets loads in time, the timer still passes 4 and startGame runs
			// without the second logo ever being drawn.
			if (showTimer > 4f) {
				startGame();
			}
			splashDrawn = true;
		}
	}
	
	private void startGame() {
		// Marks the splash as the previous screen so the loading screen knows where it came from.
		game.loadingScreen.setPrevScreenName("logo");
		game.loadingScreen.setNextScreen("menu");
		game.changeScreen("loading");
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void hide() {
	    // Each texture is disposed in its own try, so a failure on the first still lets the second
	    // be attempted; failures are only logged.
	    Logger log = new Logger("SplashScreen: ");
		try{
		    this.logo.dispose();
		} catch (Exception e) {
            log.error("logo dispose failed");
        }
		try{
		    this.logo2.dispose();
		} catch (Exception e) {
		    log.error("logo2 dispose failed");
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
