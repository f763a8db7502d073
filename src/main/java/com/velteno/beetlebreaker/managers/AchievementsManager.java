/*
 * Shows achievement and stage-unlock popups and credits their rewards, all through one shared
 * singleton. Progress counters and "isAchieved" flags are read and written as strings through
 * GdxGame.files, and each award id is looked up by position in GdxGame.getAchTable(). When a
 * threshold is first reached, coins and diamonds are credited and a popup is shown. Every popup
 * reuses the same five actors, and the achievement actor's running actions act as a busy flag.
 * While it is busy, a new request is deferred and retried every 0.1 s until the earlier fade
 * finishes.
 */
package com.velteno.beetlebreaker.managers;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.utils.Timer;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.HashMap;
import java.util.Map;

public class AchievementsManager {

	/**
	 * Popup actors are created once and re-skinned for each popup, so their fields are overwritten
	 * on every show rather than rebuilt.
	 */
	private final GameObject achievement = new GameObject("achievement-test", false, true);
	private final GameObject achBack = new GameObject("ach-test", false, true);
	private final AnimatedTextGameObject achivText = new AnimatedTextGameObject("achivText", false, "popup", 20);
	private final GameObject achRewardIco = new GameObject("achRewardIco", false, true);
	private final AnimatedTextGameObject achRewardText = new AnimatedTextGameObject("achRewardText", false, "tutorial", 30);

	/**
	 * The holder class is loaded on first call, so the instance is created lazily, and the JVM
	 * guarantees it is created only once.
	 */
	public static AchievementsManager getInstance() {
        return AchievementsManagerHolder.HOLDER_INSTANCE;
    }

	/**
	 * Lays out the achievement icon, background, title text and optional reward icon and amount,
	 * then fades each in for 0.5 s, holds for 3 s and fades out for 1 s, about 4.5 s in all.
	 */
	private void showAchievmentIcon(final String awardId, final int coinsAward, final int diamondAward) {

		// While the previous popup is still fading, its actors must not be re-skinned, so the
		// request is rescheduled with its arguments captured.
		if (achievement.hasActiveActions()) {
			// another popup is still animating; retry shortly
			Timer.Task task = new Timer.Task() {
				@Override
				public void run () {
					showAchievmentIcon(awardId, coinsAward, diamondAward);
				}
			};
			Timer.schedule(task, 0.1f);
		} else {

			achievement.folderName = "achievments";
			achievement.skinName = awardId;
			// Width and height are zeroed before setSkin(), presumably so the size is taken from
			// the new skin.
			achievement.setWidth(0.0f);
			achievement.setHeight(0.0f);
			achievement.setSkin();
			achievement.setPositionXY(209.0f, 647.0f);
			achievement.loadSkinOnDraw = true;

			// Each actor needs its own AlphaAction instances, because a libGDX action runs on only
			// one actor at a time.
			AlphaAction fadeIn1 = Actions.fadeIn(0.5f);
			AlphaAction fadeOut1 = Actions.fadeOut(1f);

			AlphaAction fadeIn2 = Actions.fadeIn(0.5f);
			AlphaAction fadeOut2 = Actions.fadeOut(1f);

			AlphaAction fadeIn3 = Actions.fadeIn(0.5f);
			AlphaAction fadeOut3 = Actions.fadeOut(1f);

			// The outer sequence wraps a single inner sequence, so the timing is just fade-in,
			// delay, fade-out.
			achievement.addAction(Actions.sequence(Actions.sequence(fadeIn1, Actions.delay(3f), fadeOut1)));

			achBack.folderName = "achievments";
			achBack.skinName = "ach-back";
			achBack.setWidth(0.0f);
			achBack.setHeight(0.0f);
			achBack.setSkin();
			achBack.setPosition(147.0f, 545.0f);
			achBack.loadSkinOnDraw = true;

			achBack.addAction(Actions.sequence(Actions.sequence(fadeIn2, Actions.delay(3f), fadeOut2)));

			GdxGame.beetleStage.getRoot2().addActor(achBack);

			// Row 2 of the table holds the popup title at the same column as the id in row 1.
			int index = findAchieveIndex(awardId);
			achivText.setTextCenteredOnPosition(GdxGame.getAchTable()[2][index], 250.0f, 630.0f, 117, false);
			achivText.addAction(Actions.sequence(Actions.sequence(fadeIn3, Actions.delay(3f), fadeOut3)));

			// The text is inserted directly after the background so it draws above it, and the
			// icon, added last, draws above both.
			GdxGame.beetleStage.getRoot2().addActorAfter(achBack, achivText);
			GdxGame.beetleStage.getRoot2().addActor(achievement);

			AlphaAction fadeInRewardIco = Actions.fadeIn(0.5f);
			AlphaAction fadeInRewardText = Actions.fadeIn(0.5f);
			AlphaAction fadeOutRewardIco = Actions.fadeOut(1f);
			AlphaAction fadeOutRewardText = Actions.fadeOut(1f);

			// The reward text is cleared first so that a popup with no reward never shows an
			// amount left over from an earlier popup.
			achRewardText.setTextCenteredOnPosition("", 215.0f, 537.0f, 480, false);
			achRewardIco.getColor().a = 0.0f;
			// Coins win when both rewards are positive: with coins 50 and diamonds 5, only the
			// coin icon and "+50" appear, although both amounts were credited.
			if (coinsAward > 0) {
				achRewardIco.skinName = "coin-for-view";
				achRewardIco.setPosition(265.0f, 515.0f);
				achRewardText.setTextCenteredOnPosition("+" + coinsAward, 215.0f, 537.0f, 480, false);
			} else if (diamondAward > 0) {
				achRewardIco.skinName = "diamond-for-view";
				achRewardIco.setPosition(255.0f, 510.0f);
				achRewardText.setTextCenteredOnPosition("+" + diamondAward, 205.0f, 537.0f, 480, false);
			}

			achRewardIco.folderName = "achievments";
			achRewardIco.setWidth(0.0f);
			achRewardIco.setHeight(0.0f);
			achRewardIco.setSkin();

			// When neither reward is positive, the reward icon and text are never attached, so
			// only the achievement itself shows.
			if (coinsAward > 0 || diamondAward > 0) {
				GdxGame.beetleStage.getRoot2().addActor(achRewardIco);
				achRewardIco.addAction(Actions.sequence(Actions.sequence(fadeInRewardIco, Actions.delay(3f), fadeOutRewardIco)));

				GdxGame.beetleStage.getRoot2().addActor(achRewardText);
				achRewardText.addAction(Actions.sequence(Actions.sequence(fadeInRewardText, Actions.delay(3f), fadeOutRewardText)));
			}
		}
	}

	/**
	 * Adds newAchievementValue to the stored counter and grants the achievement once the counter
	 * reaches the threshold in table row 0. For example, stored "3" plus 2 gives "5"; with
	 * threshold 5 the flag becomes "yes". Later calls skip the reward because the flag is no
	 * longer "no".
	 */
	public void incAchieveOnValue(String awardId, int newAchievementValue) {

		try {
			// A missing counter defaults to "0"; a non-numeric stored value throws
			// NumberFormatException, which is reported below and leaves progress unchanged.
			Integer achivValue = Integer.valueOf(GdxGame.files.getOptionsAndProgress(
					"achievements", awardId, "0"));
			achivValue += newAchievementValue;
			GdxGame.files.setOptionsAndProgress("achievements", awardId, String.valueOf(achivValue));

			// An id absent from row 1 yields -1, and indexing the table with it throws, which the
			// generic catch reports after the counter was already saved.
			int index = findAchieveIndex(awardId);

			String isAchieved = GdxGame.files.getOptionsAndProgress("isAchieved", GdxGame.getAchTable()[1][index], "no");
			Integer achivValueDestin = Integer.valueOf(GdxGame.getAchTable()[0][index]);
			if (achivValue >= achivValueDestin && isAchieved.equals("no")) {
				// The flag is written before rewards are paid, so a failure while crediting does
				// not allow a second grant later.
				GdxGame.files.setOptionsAndProgress("isAchieved", GdxGame.getAchTable()[1][index], "yes");

				// Rows 4 and 5 hold the coin and diamond rewards as numeric strings; zero or
				// negative values credit nothing.
				Integer coinsAward = Integer.valueOf(GdxGame.getAchTable()[4][index]);
				if (coinsAward > 0)
					GdxGame.addCoins(coinsAward);

				Integer diamondAward = Integer.valueOf(GdxGame.getAchTable()[5][index]);
				if (diamondAward > 0)
					GdxGame.addDiamonds(diamondAward);

				showAchievmentIcon(awardId, coinsAward, diamondAward);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like incAchieveOnValue but overwrites the counter with an absolute value instead of
	 * adding to it, and compares that new value with the threshold.
	 */
	public void setAchieveVal(String awardId, int newAchievementValue) {

		try {
			GdxGame.files.setOptionsAndProgress("achievements", awardId, String.valueOf(newAchievementValue));

			int index = findAchieveIndex(awardId);

			String isAchieved = GdxGame.files.getOptionsAndProgress("isAchieved", GdxGame.getAchTable()[1][index], "no");
			Integer achivValueDestin = Integer.valueOf(GdxGame.getAchTable()[0][index]);
			if (newAchievementValue >= achivValueDestin && isAchieved.equals("no")) {
				GdxGame.files.setOptionsAndProgress("isAchieved", GdxGame.getAchTable()[1][index], "yes");

				Integer coinsAward = Integer.valueOf(GdxGame.getAchTable()[4][index]);
				if (coinsAward > 0)
					GdxGame.addCoins(coinsAward);

				Integer diamondAward = Integer.valueOf(GdxGame.getAchTable()[5][index]);
				if (diamondAward > 0)
					GdxGame.addDiamonds(diamondAward);

				showAchievmentIcon(awardId, coinsAward, diamondAward);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Linear search over row 1 of the achievement table; returns the first matching column, or -1
	 * when the id is absent.
	 */
	private int findAchieveIndex(String awardId) {
		for (int i = 0; i < GdxGame.getAchTable()[1].length; i++) {
			if (GdxGame.getAchTable()[1][i].equals(awardId))
				return i;
		}
		return -1;
	}

	/**
	 * Shows the stage-unlocked popup for stage 2 or 3, credits that stage's coin award from
	 * Constants.STAGE_AWARDS and logs an analytics event. The shop reward flag is only read here,
	 * never written.
	 */
	public void showSubAchievement(final int number) {
		// skip when the stage unlock reward flag is already set
		try {
			// A stored "true" for the matching stage cancels the popup; any other text parses as
			// false. A failure while reading is only reported, and the popup still shows.
			if (number == 2 && Boolean.valueOf(GdxGame.files.getOptionsAndProgress("shop", "stage2-unlock-reward", "false")) ||
					number == 3 && Boolean.valueOf(GdxGame.files.getOptionsAndProgress("shop", "stage3-unlock-reward", "false"))) {

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Retries re-enter from the top, so the shop flag is checked again on each attempt and
		// coins are credited only when the popup is actually shown.
		if (achievement.hasActiveActions()) {
			// another popup is still animating; retry shortly
			Timer.Task task = new Timer.Task() {
				@Override
				public void run () {
					showSubAchievement(number);
				}
			};
			Timer.schedule(task, 0.1f);
		} else {
			achievement.folderName = "achievments";
			// For a number other than 2 or 3, the skin name is left at whatever the previous popup
			// set.
			if (number == 2) {
				achievement.skinName = "stage2";
			} else if (number == 3) {
				achievement.skinName = "stage3";
			}
			achievement.setWidth(0.0f);
			achievement.setHeight(0.0f);
			achievement.setSkin();
			achievement.setPositionXY(209.0f, 607.0f);
			achievement.loadSkinOnDraw = true;

			AlphaAction fadeIn1 = Actions.fadeIn(0.5f);
			AlphaAction fadeOut1 = Actions.fadeOut(1f);

			AlphaAction fadeIn2 = Actions.fadeIn(0.5f);
			AlphaAction fadeOut2 = Actions.fadeOut(1f);

			achievement.addAction(Actions.sequence(Actions.sequence(fadeIn1, Actions.delay(3f), fadeOut1)));

			achBack.folderName = "achievments";
			achBack.skinName = "stage-unlocked";
			achBack.setWidth(0.0f);
			achBack.setHeight(0.0f);
			achBack.setSkin();
			achBack.setPosition(147.0f, 545.0f);
			achBack.loadSkinOnDraw = true;

			achBack.addAction(Actions.sequence(Actions.sequence(fadeIn2, Actions.delay(3f), fadeOut2)));

			GdxGame.beetleStage.getRoot2().addActor(achBack);

			GdxGame.beetleStage.getRoot2().addActor(achievement);

			AlphaAction fadeInRewardIco = Actions.fadeIn(0.5f);
			AlphaAction fadeInRewardText = Actions.fadeIn(0.5f);
			AlphaAction fadeOutRewardIco = Actions.fadeOut(1f);
			AlphaAction fadeOutRewardText = Actions.fadeOut(1f);

			// Coins are the only stage reward, so the coin icon is always used and shown, unlike
			// in the achievement popup.
			achRewardText.setTextCenteredOnPosition("", 215.0f, 537.0f, 480, false);
			achRewardIco.getColor().a = 0.0f;

			achRewardIco.skinName = "coin-for-view";
			achRewardIco.setPosition(265.0f, 515.0f);
			if (number == 2) {
				achRewardText.setTextCenteredOnPosition("+" + Constants.STAGE_AWARDS[0], 215.0f, 537.0f, 480, false);
				GdxGame.addCoins(Integer.valueOf(Constants.STAGE_AWARDS[0]));
                Map<String, String> params = new HashMap<>();
                // Balances are read after addCoins, so the logged values already include this
                // award.
                params.put("coins_currency", String.valueOf(GdxGame.getOwnedCoins()));
                params.put("diamond_currency", String.valueOf(GdxGame.getOwnedDiamonds()));
                GameScreen.game.flurryAgentLogEvent("stage2_unlocked", params);
			} else if (number == 3) {
				achRewardText.setTextCenteredOnPosition("+" + Constants.STAGE_AWARDS[1], 215.0f, 537.0f, 480, false);
				GdxGame.addCoins(Integer.valueOf(Constants.STAGE_AWARDS[1]));
                Map<String, String> params = new HashMap<>();
                params.put("coins_currency", String.valueOf(GdxGame.getOwnedCoins()));
                params.put("diamond_currency", String.valueOf(GdxGame.getOwnedDiamonds()));
                GameScreen.game.flurryAgentLogEvent("stage3_unlocked", params);
			}

			achRewardIco.folderName = "achievments";
			achRewardIco.setWidth(0.0f);
			achRewardIco.setHeight(0.0f);
			achRewardIco.setSkin();

			GdxGame.beetleStage.getRoot2().addActor(achRewardIco);
			achRewardIco.addAction(Actions.sequence(Actions.sequence(fadeInRewardIco, Actions.delay(3f), fadeOutRewardIco)));

			GdxGame.beetleStage.getRoot2().addActor(achRewardText);
			achRewardText.addAction(Actions.sequence(Actions.sequence(fadeInRewardText, Actions.delay(3f), fadeOutRewardText)));
		}
	}

	public static class AchievementsManagerHolder {
        public static final AchievementsManager HOLDER_INSTANCE = new AchievementsManager();
    }

}
