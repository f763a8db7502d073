/*
 * Drives the whole game in Robolectric on a 480 by 800 mdpi portrait screen, one job per test.
 * Each test starts at the main menu through startAtMainMenu, taps and drags at fixed coordinates,
 * runs frames, and asserts on the game's static state, its stored progress and the analytics hits.
 * The coin and diamond totals carry over between tests, so several tests measure changes from
 * values read during the test.
 */
package com.velteno.beetlebreaker;

import static com.velteno.beetlebreaker.GameTesting.game;
import static com.velteno.beetlebreaker.GameTesting.launch;
import static com.velteno.beetlebreaker.GameTesting.openStageScreen;
import static com.velteno.beetlebreaker.GameTesting.playLevelOneToItsEnd;
import static com.velteno.beetlebreaker.GameTesting.showing;
import static com.velteno.beetlebreaker.GameTesting.startAtMainMenu;
import static com.velteno.beetlebreaker.GameTesting.tap;
import static com.velteno.beetlebreaker.GameTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.velteno.beetlebreaker.android.rowgplay.shop.util.IabHelper;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.managers.AchievementsManager;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.velteno.beetlebreaker.screens.MainMenuScreen;
import com.velteno.beetlebreaker.screens.StageScreen;
import com.velteno.liboffers.utils.DeviceUtils;

import device.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The player's jobs, from the program's start: the menu, a level, the stage screen, the perks
 * machine, the beetle wheel, the shop and the achievements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class GameJobsTest {

	private GameHost host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void theGameStartsAtTheMainMenuAndShowsOffers() throws Exception {
		host = startAtMainMenu();

		assertSame(GdxGame.beetleStage.getRoot(), MainMenuScreen.rootGroup.getParent());
		// The offers come from the offers server, or from the library's cache once a session got them.
		Tracker tracker = GoogleAnalytics.getInstance(host.activity).getTracker("UA-0000000-1");
		// Waits, with 600 as the limit, until the tracker has recorded a hit whose text contains
		// an offer's display path.
		until(host, "an offer on display", () -> tracker.getHits().toString().contains("offer/display/"), 600);

		// A tap on the corner bubble releases its offer; a second, before the bubble floats off,
		// activates it. A web page offer asks first.
		float corner = 64 * DeviceUtils.contentScaleFactor(host.activity);
		// With a scale factor of 1, corner is 64 and both taps land at (416, 64).
		host.tap(480 - corner, corner);
		assertTrue(tracker.getHits().toString().contains("offer/release/"));
		host.tap(480 - corner, corner);
		// Either a started activity or a confirmation dialog ends the wait; which one comes
		// depends on the offer's type in the feed.
		until(host, "the offer's page or its dialog", () -> shadowOf(host.activity).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null, 60);
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The dialog hands its click on through the main looper, which the next frame runs.
			host.frame();
		}
		assertTrue(tracker.getHits().toString().contains("offer/activate/"));
		assertTrue(shadowOf(host.activity).getNextStartedActivity().getDataString().matches("(market|amzn|http)://.*"));
	}

	@Test
	public void aLevelIsPlayedToItsEnd() throws Exception {
		host = startAtMainMenu();
		playLevelOneToItsEnd(host);

		// A missing entry reads as the default passed in. Level 1 must hold a value of at least 1
		// and points above zero, and level 2 must now hold "0" rather than the "-1" default.
		assertTrue(Integer.parseInt(GdxGame.files.getOptionsAndProgress("levels", "level1", "0")) >= 1);
		assertTrue(Integer.parseInt(GdxGame.files.getOptionsAndProgress("points", "level1", "0")) > 0);
		assertEquals("0", GdxGame.files.getOptionsAndProgress("levels", "level2", "-1"));
	}

	@Test
	public void sixtyStarsOpenTheSecondStage() throws Exception {
		host = startAtMainMenu();
		// Twenty levels at "3" each make the sixty of the test's name.
		openStageScreenWithLevelsFinished(20);

		assertFalse(StageScreen.lock2Back.isVisible());
		assertTrue(StageScreen.lock3Back.isVisible());
		// Opening the stage screen wrote level 25, which the tap below opens as the first level of
		// stage 2.
		assertEquals("0", GdxGame.files.getOptionsAndProgress("levels", "level25", "-1"));

		// The leaves opened now grow on the next visit.
		host.key(KeyEvent.KEYCODE_BACK);
		showing(host, "the main menu", () -> game(host).mainMenuScreen, 300);
		openStageScreen(host);
		// The leftward drag from x 400 to x 100 moves to the next stage's page, and 60 frames let
		// it settle before the tap.
		host.drag(400, 400, 100, 400);
		host.frames(60);
		// Level slots on a page sit at y 230, with x 85, 235 and 385 for the first three, as the
		// other tests' taps on levels 2 and 3 show.
		tap(host, 85, 230);
		showing(host, "level 25", () -> game(host).gameScreen, 300);
		assertEquals(25, GameScreen.levelNumb);
		assertEquals(2, GdxGame.stageNumber);
	}

	/** A new game with the levels before the given one finished, the stage screen shown. */
	private void openStageScreenWithLevelsFinished(int finished) {
		// For finished 20, levels 1 to 20 get "3" and 1000 points, and level 21 gets "0" as the
		// next level open.
		for (int level = 1; level <= finished; level++) {
			GdxGame.files.setOptionsAndProgress("levels", "level" + level, "3");
			GdxGame.files.setOptionsAndProgress("points", "level" + level, "1000");
		}
		GdxGame.files.setOptionsAndProgress("levels", "level" + (finished + 1), "0");
		openStageScreen(host);
	}

	@Test
	public void aPerkIsBoughtBeforeALevelThroughTheFirstVisitTutorials() throws Exception {
		host = startAtMainMenu();
		openStageScreenWithLevelsFinished(2);
		tap(host, 385, 230);
		showing(host, "level 3", () -> game(host).gameScreen, 300);
		int coins = GdxGame.getOwnedCoins();

		// Three tutorials close on a tap anywhere; the fourth leaves only the first perk open.
		for (int tutorial = 1; tutorial <= 3; tutorial++) {
			host.frames(90);
			tap(host, 240, 400);
		}
		host.frames(90);
		// Only the actor named common-perk-0 takes touches now, so the tutorial has locked the
		// rest.
		assertEquals("[common-perk-0]", BBClickListener.unblockedActorNames.toString());
		tap(host, 80, 495);
		host.frames(30);
		tap(host, 348, 400);
		assertTrue(PerksManager.isCommonPerkActive(PerksManager.CommonPerk.MOUSTACHE));
		// The moustache perk costs 250 coins, measured against the total read on entering the
		// level.
		assertEquals(coins - 250, GdxGame.getOwnedCoins());

		// The next tutorial points at Play, which closes the machine and the tutorial.
		host.frames(60);
		tap(host, 240, 400);
		host.frames(60);
		// After the next tutorial only playBtn is unblocked, so the tap at (230, 155) must hit
		// Play.
		assertEquals("[playBtn]", BBClickListener.unblockedActorNames.toString());
		tap(host, 230, 155);
		host.frames(60);
		launch(host, 0);
		until(host, "the beetle's destruction", () -> GameScreen.jar.getProgress() > 0, 600);
	}

	@Test
	public void aFreeSpinOfTheWheelGivesAPrizeThatTheUseButtonTakes() throws Exception {
		host = startAtMainMenu();
		openStageScreenWithLevelsFinished(1);
		tap(host, 235, 230);
		showing(host, "level 2", () -> game(host).gameScreen, 300);
		// Short pulls fall short: the level ends far below 90 % and the wheel opens.
		for (int beetle = 0; beetle < 5; beetle++) {
			launch(host, 0, 40);
		}
		until(host, "the wheel", () -> game(host).gameScreen.mBeetleWheelObject.isActive(), 1200);
		host.frames(60);
		tap(host, 240, 400);
		host.frames(60);
		// Coins and diamonds are read after the wheel opens, so the spin's prize is the only
		// change measured.
		int coins = GdxGame.getOwnedCoins();
		int diamonds = GdxGame.getOwnedDiamonds();

		tap(host, 185, 120);
		host.frames(150);
		// The free spin pays either 25 coins or one diamond, so either total may have moved.
		assertTrue(GdxGame.getOwnedCoins() == coins + 25 || GdxGame.getOwnedDiamonds() == diamonds + 1);
		Actor prize = null;
		// The loop keeps the last touchable child of the wheel group; if none is touchable, prize
		// stays null and the next line throws.
		for (Actor element : ((Group) GdxGame.beetleStage.getRoot().findActor("wheel")).getChildren()) {
			if (element.getTouchable() == Touchable.enabled) {
				prize = element;
			}
		}
		Vector2 centre = prize.localToStageCoordinates(new Vector2(prize.getWidth() / 2, prize.getHeight() / 2));
		tap(host, centre.x, centre.y);
		host.frames(30);
		tap(host, 228, 400);
		assertFalse(game(host).gameScreen.mBeetleWheelObject.isActive());
		assertTrue(GameScreen.bManager.getBeetlesCount() > 0);
	}

	@Test
	public void theShopDeliversOnlyPaidDiamondsAndExchangesThemForCoins() throws Exception {
		host = startAtMainMenu();
		tap(host, 120, 245);
		showing(host, "the shop", () -> game(host).shopScreen, 300);
		// The purchase database lives as long as the process: the test empties its diamonds.
		GdxGame.addDiamonds(-GdxGame.getOwnedDiamonds());
		int coins = GdxGame.getOwnedCoins();
		int diamonds = 0;

		// With no diamonds, the exchange at (115, 300) must leave coins unchanged, and the unpaid
		// purchase at (70, 560) must deliver nothing.
		tap(host, 115, 300);
		assertEquals(coins, GdxGame.getOwnedCoins());
		tap(host, 70, 560);
		host.frames(30);
		assertEquals(diamonds, GdxGame.getOwnedDiamonds());

		IabHelper.payNextPurchase();
		tap(host, 70, 560);
		host.frames(30);
		assertEquals(diamonds + Constants.shopDiamonds[0], GdxGame.getOwnedDiamonds());

		tap(host, 115, 300);
		assertEquals(coins + Constants.shopCoins[0], GdxGame.getOwnedCoins());
		// The exchange adds shopCoins[0] coins and takes shopDiamondsCount[0] diamonds from the
		// ones just bought.
		assertEquals(diamonds + Constants.shopDiamonds[0] - Constants.shopDiamondsCount[0], GdxGame.getOwnedDiamonds());
	}

	@Test
	public void anAchievementPaysOnceAndShowsOnTheAchievementsScreen() throws Exception {
		host = startAtMainMenu();
		int coins = GdxGame.getOwnedCoins();
		for (int launches = 0; launches < 3; launches++) {
			// Three increments of 50 bring launcher to 150, and the coins rise by 150 in all.
			AchievementsManager.getInstance().incAchieveOnValue("launcher", 50);
		}
		assertEquals(coins + 150, GdxGame.getOwnedCoins());

		tap(host, 360, 245);
		showing(host, "the achievements", () -> game(host).achievmentScreen, 300);
		// The launcher achievement shows in slot 4 at 150%, while slot 0 keeps its close skin.
		assertEquals("launcher", ((GameObject) GdxGame.beetleStage.getRoot().findActor("achivIcon4")).skinName);
		assertEquals("150%", ((AnimatedTextGameObject) GdxGame.beetleStage.getRoot().findActor("achivPersent4")).text);
		assertEquals("close", ((GameObject) GdxGame.beetleStage.getRoot().findActor("achivIcon0")).skinName);
	}
}
