/*
 * Each test starts the game's Android activity through GameHost, drives it with lifecycle calls on
 * host.controller, taps and drawn frames, then checks the static game state, Robolectric's shadows
 * of the alarm and notification services and of started activities, and log tags. State that
 * outlives a test, such as the purchase database, is read as a baseline first, and the change from
 * it is asserted. Robolectric only records the activities the game starts, so a test builds each
 * one from the next started intent.
 */
package com.velteno.beetlebreaker.android.rowgplay;

import static com.velteno.beetlebreaker.GameTesting.game;
import static com.velteno.beetlebreaker.GameTesting.playLevelOneToItsEnd;
import static com.velteno.beetlebreaker.GameTesting.showing;
import static com.velteno.beetlebreaker.GameTesting.startAtMainMenu;
import static com.velteno.beetlebreaker.GameTesting.tap;
import static com.velteno.beetlebreaker.GameTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.easy.facebook.android.apicall.GraphApi;
import com.flurry.android.FlurryAgent;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.android.rowgplay.shop.ShopAndroidHandler;
import com.velteno.beetlebreaker.managers.AchievementsManager;
import com.velteno.beetlebreaker.screens.GameScreen;
import com.velteno.libterms.TermsDialogActivity;

import device.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

/**
 * The Android shell as the activity joins it: the purse, the reminders and their bonus, the
 * Facebook post, Google Play games, the ads, the in-app browser and the age gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class ShellTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private GameHost host;

	@After
	public void stop() {
		// Stopping finishes the activity, takes it through pause, stop and destroy, and shuts down
		// its offers server, so none of them reaches the next test.
		if (host != null) {
			host.stop();
		}
	}

	/**
	 * Needs a running host: the current one is stopped before the next starts, so only one
	 * activity and one offers server are live. A null intent starts the activity as GameHost's
	 * default does.
	 */
	private GameHost restart(Intent launch) throws Exception {
		host.stop();
		host = new GameHost(System.out, launch);
		return host;
	}

	/** The purchase database lives as long as the process, as on a device: these tests begin from what it holds. */
	private void bonusNotTaken() {
		// A post time of "0" lets the reminders and the bonus behave as for a player who never
		// took it, whatever an earlier test left; the pause and resume then run the activity's
		// lifecycle handlers with that value.
		ShopAndroidHandler.setPostTime("notification", "0");
		host.controller.pause().resume();
	}

	@Test
	public void thePurchaseDatabaseKeepsCoinsDiamondsAndBeetlesAcrossARestart() throws Exception {
		host = new GameHost(System.out);
		// The launcher starting a copy over the running task: the copy finishes and leaves the shop to the running game.
		ActivityController<BeetleBattleAndroidActivity> copy = Robolectric.buildActivity(BeetleBattleAndroidActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Not being task root marks the copy as started over a running task, and it finishes
		// within create.
		shadowOf(copy.get()).setIsTaskRoot(false);
		copy.create();
		assertTrue(copy.get().isFinishing());
		copy.destroy();
		// The copy's create and destroy leave the shop bound to the running activity.
		assertSame(host.activity, ShopAndroidHandler.mContext);
		GdxGame.addCoins(100);
		GdxGame.addDiamonds(30);
		int coins = GdxGame.getOwnedCoins();
		int diamonds = GdxGame.getOwnedDiamonds();
		int karate = game(host).getKarateBeetleOwnedItems();
		assertTrue(game(host).buyBeetles("karate_beetle", 2, 0));

		// The checks run against a newly created activity, so they show what the first one left
		// stored.
		restart(null);
		assertEquals(coins, GdxGame.getOwnedCoins());
		// Each karate beetle costs 12 diamonds: with 40 before the purchase, 40 - 2 * 12 = 16
		// remain.
		assertEquals(diamonds - 2 * 12, GdxGame.getOwnedDiamonds());
		assertEquals(karate + 2, game(host).getKarateBeetleOwnedItems());
	}

	@Test
	public void beetlesNeedEnoughDiamondsAndTooFewOpenTheBank() throws Exception {
		host = startAtMainMenu();
		int diamonds = GdxGame.getOwnedDiamonds();
		int karate = game(host).getKarateBeetleOwnedItems();
		// One beetle more than the balance covers: with 30 diamonds, 30 / 12 + 1 = 3 beetles would
		// cost 36. The refusal changes neither diamonds nor beetles, and it brings up the shop
		// screen.
		assertFalse(game(host).buyBeetles("karate_beetle", diamonds / 12 + 1, 0));
		assertEquals(diamonds, GdxGame.getOwnedDiamonds());
		assertEquals(karate, game(host).getKarateBeetleOwnedItems());
		showing(host, "the shop", () -> game(host).shopScreen, 300);
	}

	@Test
	public void remindersAreSetOnPauseAndClearedOnResumeAndTheirNotificationOpensTheGame() throws Exception {
		host = new GameHost(System.out);
		bonusNotTaken();
		// bonusNotTaken's resume cleared the reminders its own pause set, so these three come from
		// this pause; they are set only while the bonus is untaken, as the next test shows.
		host.controller.pause();
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(3, alarms.size());
		Intent dayReminder = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals(TimeAlarm24.class.getName(), dayReminder.getComponent().getClassName());

		// The receiver is run directly instead of waiting for the alarm, and it posts the
		// notification checked next.
		new TimeAlarm24().onReceive(context, dayReminder);
		List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(BeetleBattleAndroidActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("notification", open.getStringExtra("AppRestored"));
		assertEquals("24", open.getStringExtra("Time"));

		host.controller.resume();
		assertEquals(Collections.emptyList(), shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
	}

	@Test
	public void theNotificationBonusIsGrantedOnce() throws Exception {
		host = new GameHost(System.out);
		bonusNotTaken();
		int coins = GdxGame.getOwnedCoins();
		Intent notification = new Intent(context, BeetleBattleAndroidActivity.class)
				.putExtra("AppRestored", "notification").putExtra("Time", "24");
		restart(new Intent(notification));
		assertEquals(coins + 300, GdxGame.getOwnedCoins());

		// Each launch gets its own copy of the intent. Neither delivering it to the running
		// activity nor launching with it again pays twice: the total stays 300 above the baseline.
		host.controller.newIntent(new Intent(notification));
		restart(new Intent(notification));
		assertEquals(coins + 300, GdxGame.getOwnedCoins());
		// With the bonus taken, leaving the game sets no more reminders.
		host.controller.pause();
		assertEquals(Collections.emptyList(), shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
		// Resumed again before stop(), whose host.stop begins with a pause.
		host.controller.resume();
	}

	@Test
	public void aFacebookPostFromTheMainMenuIsPostedAndPaysItsBonus() throws Exception {
		host = startAtMainMenu();
		int coins = GdxGame.getOwnedCoins();
		int posts = GraphApi.getPosts().size();
		confirmMenuButton(430);

		// The post activity that the menu button started is built and run here; frames then bring
		// its result back to the game.
		Robolectric.buildActivity(FacebookActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup();
		until(host, "the post's bonus", () -> GdxGame.getOwnedCoins() == coins + 150, 300);
		assertEquals(posts + 1, GraphApi.getPosts().size());
		assertTrue(GdxGame.postingPrizeMsg);
	}

	/** A main menu button that asks first, such as the cloud save, tapped and confirmed. */
	private void confirmMenuButton(float x) {
		// y 60 is near the stage's bottom edge, where these menu buttons sit. The 30 frames let
		// the confirmation dialog appear before its button at (360, 352) is tapped, and 10 more
		// let the choice act.
		tap(host, x, 60);
		host.frames(30);
		tap(host, 360, 352);
		host.frames(10);
	}

	@Test
	public void aCloudSaveAfterGooglePlaySignInLoadsBackIntoTheGame() throws Exception {
		host = startAtMainMenu();
		GdxGame.files.setOptionsAndProgress("levels", "level1", "3");
		int coins = GdxGame.getOwnedCoins();
		// Google Play sign-in, then the cloud save.
		tap(host, 150, 60);
		// The button at x 230 stores level 1 as "3" together with the current coins.
		confirmMenuButton(230);

		GdxGame.files.setOptionsAndProgress("levels", "level1", "0");
		GdxGame.addCoins(100);
		// The button at x 310 loads the save back, undoing the reset and the 100 coins; the "-1"
		// default would expose a lost key.
		confirmMenuButton(310);
		assertEquals("3", GdxGame.files.getOptionsAndProgress("levels", "level1", "-1"));
		assertEquals(coins, GdxGame.getOwnedCoins());
	}

	@Test
	public void theAchievementsSyncAfterSignInSendsWhatTheServiceHasNot() throws Exception {
		host = startAtMainMenu();
		// Local progress the service has not received: 50 on the launcher achievement.
		AchievementsManager.getInstance().incAchieveOnValue("launcher", 50);
		// Google Play sign-in; the achievements screen's Google button syncs, twice.
		tap(host, 150, 60);
		tap(host, 360, 245);
		showing(host, "the achievements", () -> game(host).achievmentScreen, 300);
		// The same state is synced twice: the first sync sends the 50 and the second has nothing
		// to send, so exactly one such log line appears.
		tap(host, 440, 100);
		host.frames(10);
		tap(host, 440, 100);
		host.frames(10);
		assertEquals(1, Collections.frequency(ShadowLog.getLogsForTag("Achievement").stream().map(log -> log.msg).toList(), "launcher += 50"));
	}

	/** Level 1 of a new game played to its end by a player of that age, then Next: the ads shown. */
	private int adsAfterALevel(int age) throws Exception {
		host = startAtMainMenu(age);
		playLevelOneToItsEnd(host);
		host.frames(120);
		// A tap skips the end screen's animation, the next takes Next.
		tap(host, 196, 160);
		tap(host, 196, 160);
		// Level 2 being current shows that Next was taken before the ads are counted.
		until(host, "level 2", () -> GameScreen.levelNumb == 2, 120);
		// Entries under the interstitial log tag are counted as the ads shown.
		return ShadowLog.getLogsForTag("BurstlyInterstitial").size();
	}

	@Test
	public void anInterstitialFollowsALevelForAnAdult() throws Exception {
		// Age 30 answers as an adult: one interstitial after level 1.
		assertEquals(1, adsAfterALevel(30));
	}

	@Test
	public void noInterstitialFollowsALevelForAChild() throws Exception {
		// Age 10 answers as a child: none after the same level.
		assertEquals(0, adsAfterALevel(10));
	}

	@Test
	public void theInAppBrowserOpensTheGivenAddress() throws Exception {
		host = new GameHost(System.out);
		host.answerAgeGate(30);
		game(host).startBrowser("http://news.example/beetles");

		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
		// The browser's WebView must load exactly the address handed to startBrowser.
		assertEquals("http://news.example/beetles", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void anUnderAgePlayerGetsNoAnalyticsAndAnAnswerIsKeptForTheNextStart() throws Exception {
		host = new GameHost(System.out);
		int sessions = Collections.frequency(FlurryAgent.getEvents(), "session start");
		host.answerAgeGate(10);
		assertFalse(GdxGame.isNotKid());
		assertEquals(sessions, Collections.frequency(FlurryAgent.getEvents(), "session start"));

		restart(null);
		// peek leaves the queue alone. Nothing started means the new activity asks no gate, so the
		// earlier answer is kept.
		assertNull(shadowOf(host.activity).peekNextStartedActivity());
		assertFalse(GdxGame.isNotKid());
	}

	@Test
	public void anAdultPlayerStartsAnalyticsOnceTheGateIsAnswered() throws Exception {
		host = new GameHost(System.out);
		int sessions = Collections.frequency(FlurryAgent.getEvents(), "session start");
		// Peeked, not taken, so the gate's intent is still queued when answerAgeGate looks for it.
		TermsDialogActivity gate = Robolectric.buildActivity(TermsDialogActivity.class,
				shadowOf(host.activity).peekNextStartedActivity()).setup().get();
		// Back, pressed and released, and a touch at (-20, -20) outside the dialog must not
		// dismiss it.
		gate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		long now = SystemClock.uptimeMillis();
		gate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -20, -20, 0));
		gate.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, -20, -20, 0));
		assertFalse(gate.isFinishing());
		// No answer is stored in the terms preferences, and no analytics session has begun.
		assertTrue(context.getSharedPreferences("velteno_terms", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(sessions, Collections.frequency(FlurryAgent.getEvents(), "session start"));

		host.answerAgeGate(30);
		assertTrue(GdxGame.isNotKid());
		assertTrue(Collections.frequency(FlurryAgent.getEvents(), "session start") > sessions);
	}
}
