package com.velteno.beetlebreaker;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Screen;
import com.velteno.beetlebreaker.bbengine.TutorialObject;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

import device.GameHost;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Plays the game as a player does, from the program's start on the Robolectric host. */
public final class GameTesting {

	private GameTesting() {
	}

	/** A new install: no saved game, the age gate answered by a player of 30, the main menu shown. */
	public static GameHost startAtMainMenu() throws Exception {
		return startAtMainMenu(30);
	}

	/** A new install, the age gate answered by a player of that age, the main menu shown. */
	public static GameHost startAtMainMenu(int age) throws Exception {
		// Removes everything stored under data/data in the working directory, so the game starts
		// with no saved files, as on a new install.
		delete(new File("data/data"));
		GameHost host = new GameHost(System.out);
		host.answerAgeGate(age);
		// The main menu may take up to 900 frames to appear after the age gate.
		showing(host, "main menu", () -> game(host).mainMenuScreen, 900);
		// The saved game is held in memory for the whole process, as on a device: a new game here
		// also starts from an empty one there.
		GdxGame.files.setGameFileMap(new HashMap<String, HashMap<String, String>>());
		return host;
	}

	public static GdxGame game(GameHost host) {
		return (GdxGame) host.game();
	}

	/** Draws frames until the condition holds. */
	public static void until(GameHost host, String what, BooleanSupplier condition, int frames) {
		// The condition is checked before each frame, so one that already holds draws no frame;
		// frames is only an upper bound.
		for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
			host.frame();
		}
		// Checked once more because the last frame drawn may be the one that met the condition.
		if (!condition.getAsBoolean()) {
			fail("The game did not reach " + what + " in " + frames + " frames");
		}
	}

	/** Draws frames until the screen is shown and has loaded what it draws. */
	public static void showing(GameHost host, String what, java.util.function.Supplier<Screen> screen, int frames) {
		// Without the null check, a screen field not yet created would match a game that shows no
		// screen.
		until(host, what, () -> screen.get() != null && host.game().getScreen() == screen.get(), frames);
		// The 30 extra frames let the screen load what it draws before the test touches it.
		host.frames(30);
	}

	/** A touch at a point of the game's 480x800 stage, whose y axis points up. */
	public static void tap(GameHost host, float x, float y) {
		// The host counts y down from the top, so stage y 60 becomes 740 and stage y 390 becomes
		// 410.
		host.tap(x, 800 - y);
	}

	/** Waits for the tutorial's panel to slide in, then taps its OK button. */
	public static void closeTutorial(GameHost host) {
		until(host, "a tutorial", TutorialObject::isTutorialOnScreen, 300);
		// The panel is on screen before it has slid in; the 70 frames put the OK button under the
		// tap.
		host.frames(70);
		tap(host, 430, 340);
		until(host, "the tutorial closed", () -> !TutorialObject.isTutorialOnScreen(), 120);
		// The 150 frames let the panel slide out before the next tap.
		host.frames(150);
	}

	/** From the main menu, Play: the stage screen is shown and its tutorial closed. */
	public static void openStageScreen(GameHost host) {
		tap(host, 240, 390);
		showing(host, "the stage screen", () -> game(host).stageScreen, 300);
		closeTutorial(host);
	}

	/** From the main menu, plays level 1 to its end: Play, the first leaf, five launches. */
	public static void playLevelOneToItsEnd(GameHost host) {
		openStageScreen(host);
		tap(host, 85, 230);
		showing(host, "level 1", () -> game(host).gameScreen, 300);
		for (float aim : new float[] {0, -20, 20, -10, 10}) {
			launch(host, aim);
		}
		// Level 1's progress reads "0", stored or by default, until the level ends.
		until(host, "the level's end", () -> !"0".equals(GdxGame.files.getOptionsAndProgress("levels", "level1", "0")), 900);
	}

	/** Launches the beetle on the slingshot, pulling it straight down and dx to the side. */
	public static void launch(GameHost host, float dx) {
		launch(host, dx, 140);
	}

	/** Launches the beetle, pulling it dx to the side and dy down: a short pull falls short. */
	public static void launch(GameHost host, float dx, float dy) {
		until(host, "a beetle on the slingshot", () -> {
			// A tutorial can appear in the middle of play; closing it inside the wait lets the
			// wait go on.
			if (TutorialObject.isTutorialOnScreen()) {
				closeTutorial(host);
			}
			AbstractBeetle beetle = GameScreen.bManager.getActiveBeetle();
			return beetle != null && beetle.getState() == AbstractBeetle.BeetleState.ACTIVE && !GameScreen.isGamePaused();
		}, 600);
		// A pull downward means a larger y on the host, which counts y down from the top.
		host.drag(240, 620, 240 + dx, 620 + dy);
	}

	/**
	 * Children go first because File.delete removes only empty directories; listFiles gives null
	 * for a missing file or a plain file.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
