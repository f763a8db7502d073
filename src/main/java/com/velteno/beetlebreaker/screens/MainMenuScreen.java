package com.velteno.beetlebreaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.constants.Texts;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.managers.AchievementsManager;

/**
 * The main menu: play, shop and achievements, the sound and music switches (shown by the
 * settings button or the MENU key), Google Play sign-in with cloud save and load, and Facebook
 * sharing. Its art comes from the "menu" atlas; the loading screen skins its objects before it is
 * shown. Offers are shown while it is on screen.
 */
public class MainMenuScreen implements Screen {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. The L makes the whole product a long.
	 */
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	public static Group rootGroup;

	private final GdxGame game;
	private final SpriteBatch spriteBatch;
	private final GameObject soundBtn;
	private final GameObject musicBtn;
	private final GameObject facebookBtn;
	private final GameObject facebookLogoutBtn;
	private final GameObject facebookBonus;
	private boolean firsEnterFrame = true;

	public static void resetStaticFields() {
		rootGroup = null;
	}

	/** Runs on the loading screen's worker thread, so it only builds actors. */
	public MainMenuScreen(final GdxGame game) {
		this.game = game;
		spriteBatch = GdxGame.beetleStage.getSpriteBatch();

		// Must exist before any menuObject call, since each one adds itself to this group.
		rootGroup = new Group();
		rootGroup.setName("menuGroup");

		GameObject background = menuObject("menu-back", 0, 0);
		background.setTouchable(Touchable.disabled);
		menuObject("logo", 40, 560).setTouchable(Touchable.disabled);

		menuObject("play-btn", 165, 330).addListener(new MenuListener() {
			@Override
			void onClick() {
				// A new game opens the first stem's three levels, as a finished level opens the next.
				StageScreen.unlockStageAndGrowLeafsToLevel(3);
				game.loadingScreen.setNextScreen("stage");
				game.loadingScreen.setPrevScreenName("menu");
				changeScreen();
			}
		});
		menuObject("shop-btn", 60, 200).addListener(new MenuListener() {
			@Override
			void onClick() {
				game.loadingScreen.setNextScreen("shop");
				game.loadingScreen.setPrevScreenName("menu");
				changeScreen();
			}
		});
		menuObject("achiev-btn", 300, 200).addListener(new MenuListener() {
			@Override
			void onClick() {
				game.loadingScreen.setNextScreen("achiev");
				game.loadingScreen.setPrevScreenName("menu");
				changeScreen();
			}
		});

		menuObject("settings-btn", 20, 20).addListener(new MenuListener() {
			@Override
			void onClick() {
				onMenuClick();
			}
		});
		// Starts on the stored setting: "sound", or "sound-off" for any other stored value.
		soundBtn = menuObject(skinFor("sound"), 20, 100);
		soundBtn.setName("sound-btn");
		// Hidden until the settings button or MENU shows it. Sound and music start hidden
		// together, so toggling keeps them in step.
		soundBtn.setVisible(false);
		soundBtn.addListener(new MenuListener() {
			@Override
			void onClick() {
				// The option is stored first; the player only hears the value it now holds.
				boolean on = toggleOption("sound", soundBtn);
				AudioPlayer.setSoundOn(on);
			}
		});
		musicBtn = menuObject(skinFor("music"), 20, 180);
		musicBtn.setName("music-btn");
		musicBtn.setVisible(false);
		musicBtn.addListener(new MenuListener() {
			@Override
			void onClick() {
				boolean on = toggleOption("music", musicBtn);
				AudioPlayer.setMusicOn(on);
				if (on) {
					AudioPlayer.playMusic("night_theme10");
				} else {
					AudioPlayer.pauseAllMusic();
				}
			}
		});

		menuObject("google-btn", 110, 20).addListener(new MenuListener() {
			@Override
			void onClick() {
				GdxGame.Login();
			}
		});
		menuObject("cloud-save-btn", 190, 20).addListener(new MenuListener() {
			@Override
			void onClick() {
				confirm(Texts.SAVE_TO_CLOUD, new Runnable() {
					public void run() {
						game.saveToCloud();
					}
				});
			}
		});
		menuObject("cloud-load-btn", 270, 20).addListener(new MenuListener() {
			@Override
			void onClick() {
				confirm(Texts.LOAD_FROM_CLOUD, new Runnable() {
					public void run() {
						game.loadFromCloud();
					}
				});
			}
		});

		facebookBtn = menuObject("facebook-btn", 390, 20);
		facebookBtn.addListener(new MenuListener() {
			@Override
			void onClick() {
				confirm(Texts.CONNECT_TO_FACEBOOK_IN_MAIN_MENU, new Runnable() {
					public void run() {
						game.startFacebook(null, 1);
					}
				});
			}
		});
		facebookBonus = menuObject("facebook-bonus", 430, 70);
		facebookBonus.setTouchable(Touchable.disabled);
		facebookLogoutBtn = menuObject("facebook-logout-btn", 390, 100);
		facebookLogoutBtn.addListener(new MenuListener() {
			@Override
			void onClick() {
				confirm(Texts.LOGOUT_FROM_FACEBOOK_IN_MAIN_MENU, new Runnable() {
					public void run() {
						game.startFacebook(null, 3);
					}
				});
			}
		});

		// Untouchable until show(), so the menu takes no taps while it is built or off screen.
		rootGroup.setTouchable(Touchable.disabled);
		// Placed below root2. render draws the two in the same order, so root2 stays above the
		// menu.
		GdxGame.beetleStage.getRoot().addActorBefore(GdxGame.beetleStage.getRoot2(), rootGroup);
	}

	private GameObject menuObject(String skinName, float x, float y) {
		GameObject object = new GameObject(skinName, false, true);
		object.folderName = "menu";
		object.loadSkinOnDraw = true;
		object.setPositionXY(x, y);
		object.setTouchable(Touchable.enabled);
		rootGroup.addActor(object);
		return object;
	}

	private static String skinFor(String option) {
		// A missing option counts as "on".
		return GdxGame.files.getOptionsAndProgress("options", option, "on").equals("on") ? option : option + "-off";
	}

	/** Flips the stored option and the button's skin; returns whether the option is now on. */
	private boolean toggleOption(String option, GameObject button) {
		// A missing option reads as "on", so its first toggle stores "off".
		boolean on = !GdxGame.files.getOptionsAndProgress("options", option, "on").equals("on");
		GdxGame.files.setOptionsAndProgress("options", option, on ? "on" : "off");
		button.skinName = skinFor(option);
		button.clearSkin();
		return on;
	}

	private void changeScreen() {
		// Touches are shut off at once, so a second tap during the change cannot start another
		// one.
		rootGroup.setTouchable(Touchable.disabled);
		game.changeScreen("loading");
	}

	/** Asks with the game's yes/no box; yes runs the action, either answer closes the box. */
	private void confirm(String text, final Runnable onYes) {
		game.gameScreen.showYesNoBox(text, new BBClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioPlayer.playSound("tap3");
				// The box is hidden before the action runs, so the action may open a box of its
				// own.
				game.gameScreen.hideYesNoBox();
				onYes.run();
			}
		}, new BBClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioPlayer.playSound("tap3");
				game.gameScreen.hideYesNoBox();
			}
		});
	}

	/** A message with a single button that closes it. */
	private void inform(String text) {
		game.gameScreen.showYesNoBox(text, new BBClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioPlayer.playSound("tap3");
				game.gameScreen.hideYesNoBox();
			}
		});
	}

	/** Shows or hides the sound and music switches. */
	public void onMenuClick() {
		AudioPlayer.playSound("tap3");
		soundBtn.setVisible(!soundBtn.isVisible());
		musicBtn.setVisible(!musicBtn.isVisible());
	}

	/**
	 * A new share bonus is drawn once a day; its badge shows on the share button while the bonus
	 * of the day is on and nothing has been posted since it was drawn.
	 */
	private void updateDailyBonus() {
		long now = System.currentTimeMillis();
		// The stored generate time must be a whole millisecond count, or parseLong throws. With a
		// bonus drawn at time t, a new one is drawn once now ≥ t + 86,400,000.
		if (now - Long.parseLong(game.getBonusGenerateTime("facebook")) >= DAY_MILLIS) {
			game.generateNewDayBonus("facebook");
		}
		// Reads the generate time again, since the line above may have just renewed it.
		facebookBonus.setVisible(GdxGame.isNotKid() && game.getBonusId("facebook").equals("1")
				&& Long.parseLong(game.getPostTime("facebook")) < Long.parseLong(game.getBonusGenerateTime("facebook")));
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glViewport(GdxGame.START_X, 0, GdxGame.SCREEN_WIDTH, GdxGame.SCREEN_HEIGHT);

		// update() feeds queued assets a step per frame and is true only once the queue is empty.
		// Until then the frame is only cleared.
		if (ImageCache.getManager().update()) {
			// The prize flags are raised by the platform, also while this screen is showing.
			if (GdxGame.showPrizeMsg) {
				// Cleared before the message is shown, so one raise gives one message.
				GdxGame.showPrizeMsg = false;
				inform(Texts.NOTIF_TEXT_REWARD);
			}
			if (GdxGame.postingPrizeMsg) {
				GdxGame.postingPrizeMsg = false;
				AchievementsManager.getInstance().incAchieveOnValue(GdxGame.getAchTable()[1][5], 1);
				// Re-checked after a post so the badge can go.
				updateDailyBonus();
				inform(Texts.SOCIAL_TEXT_FB_REWARD);
			}

			GdxGame.camera.update();
			spriteBatch.setProjectionMatrix(GdxGame.camera.combined);
			spriteBatch.begin();
			rootGroup.draw(spriteBatch, 1);
			GdxGame.beetleStage.getRoot2().draw(spriteBatch, 1);
			spriteBatch.end();
			// Drawn first and acted after, in the same group order as the draw.
			rootGroup.act(delta);
			GdxGame.beetleStage.getRoot2().act(delta);

			// BACK closes an open box first, otherwise asks before quitting; it is read only after
			// the key has been seen released, so a press from the previous screen does not count.
			if (!firsEnterFrame && Gdx.input.isKeyPressed(Keys.BACK)) {
				// Back to true so a held key fires once; it must be released before the next press
				// counts.
				firsEnterFrame = true;
				AudioPlayer.playSound("tap2");
				// hideYesNoBox is false when no box was open; only then does BACK ask to quit.
				if (!game.gameScreen.hideYesNoBox()) {
					confirm(Texts.GAME_QUIT, new Runnable() {
						public void run() {
							Gdx.app.exit();
						}
					});
				}
			}
			if (firsEnterFrame && !Gdx.input.isKeyPressed(Keys.BACK)) {
				firsEnterFrame = false;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		GdxGame.beetleStage.unfocusAll();
		// A BACK still held from the previous screen is ignored until released.
		firsEnterFrame = true;
		rootGroup.setTouchable(Touchable.enabled);
		facebookBtn.setVisible(GdxGame.isNotKid());
		facebookLogoutBtn.setVisible(GdxGame.isNotKid());
		updateDailyBonus();
		// Stops whatever the last screen played before starting the menu theme.
		AudioPlayer.pauseAllMusic();
		AudioPlayer.playMusic("night_theme10");
		game.showOffers();
	}

	@Override
	public void hide() {
		game.hideOffers();
		// A box left open must not carry over to the next screen.
		game.gameScreen.hideYesNoBox();
		rootGroup.setTouchable(Touchable.disabled);
		GdxGame.beetleStage.unfocusAll();
	}

	@Override
	public void pause() {
		GdxGame.files.saveGame();
	}

	@Override
	public void resume() {
		GdxGame.files.initGame();
		// After resume, textures are managed by ImageCache's manager again.
		Texture.setAssetManager(ImageCache.getManager());
		GdxGame.beetleStage.unfocusAll();
	}

	@Override
	public void dispose() {
	}

	/** Plays the tap and a short press animation on the control, then runs the click. */
	private abstract static class MenuListener extends BBClickListener {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Restarts from normal size, so quick repeated taps do not stack scale actions.
			event.getListenerActor().clearActions();
			event.getListenerActor().setScale(1.0f);
			// 0.05 s up to 110% and 0.05 s back, 0.1 s in all.
			event.getListenerActor().addAction(Actions.sequence(
					Actions.scaleTo(1.1f, 1.1f, 0.05f), Actions.scaleTo(1.0f, 1.0f, 0.05f)));
			// Keeps BBClickListener's press tracking, which decides whether clicked follows.
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			AudioPlayer.playSound("tap3");
			onClick();
		}

		abstract void onClick();
	}
}
