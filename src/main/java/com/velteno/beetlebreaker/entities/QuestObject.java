package com.velteno.beetlebreaker.entities;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.constants.Texts;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.screens.GameScreen;

/**
 * One optional goal of a level: a type, a number to reach and the progress towards it. Once shown,
 * its icon sits in the level's root group just above the walls and carries the "QuestDust"
 * particle; a tap on the icon shows or hides the quest's text, which QuestHelper draws over the
 * level.
 */
public class QuestObject {

	public enum QuestType {
		BOMB_CHAIN, SAVE_BEETLES, COLLECT_BONUSES, COMPLETE_IN_N_EXPLOSIONS, COMPLETE_WITHOUT_PERKS,
		BEETLE_WALL_RICOCHET_N_TIMES
	}

	private final QuestType type;
	private final int completeCondition;
	private int progress = 0;
	private boolean failed = false;
	private boolean completed = false;
	private boolean textVisible = false;

	private final Actor lastWall;
	private GameObject icon;
	private AnimatedTextGameObject questText;

	public QuestObject(QuestType type, int completeCondition, Actor lastWall) {
		this.type = type;
		this.completeCondition = completeCondition;
		this.lastWall = lastWall;
	}

	/** The icon and text are made when the quest is first shown, on the render thread. */
	private void createGameObjects() {
		// The icon's name and skin come from the quest type alone.
		icon = new GameObject("quest-" + type.name(), iconName(type), false);
		icon.folderName = "main";
		icon.loadSkinOnDraw = true;
		icon.setPositionXY(15, 655);
		// The icon starts fully transparent and stays invisible until its alpha is raised.
		icon.getColor().a = 0;
		icon.createParticle("QuestDust", true);
		icon.addListener(new BBClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioPlayer.playSound("tap3");
				toggleQuestText();
			}
		});
		// The icon goes right after the last wall, so it draws above the walls and below the
		// actors added after them.
		if (lastWall != null) {
			GameScreen.rootGroup.addActorAfter(lastWall, icon);
		} else {
			GameScreen.addToRootGroup(icon);
		}

		// The text is not added to any group; draw renders it by hand.
		questText = new AnimatedTextGameObject("quest-text-" + type.name(), false, "popup_shadow", 20);
		// alignLeft makes 75 the left edge of the text. Lines wrap at 330, and the coordinates are
		// scaled by the HD ratios.
		questText.setTextCenteredOnPositionWithWrap(text(type, completeCondition), 75, 690, false, true, 330);
	}

	private static String iconName(QuestType type) {
		switch (type) {
			case BOMB_CHAIN: return "chain-q";
			case SAVE_BEETLES: return "beetle-q";
			case COLLECT_BONUSES: return "bonus-q";
			case COMPLETE_IN_N_EXPLOSIONS: return "expl-q";
			case COMPLETE_WITHOUT_PERKS: return "launches-q";
			default: return "ricochet-q";
		}
	}

	private static String text(QuestType type, int n) {
		switch (type) {
			case BOMB_CHAIN: return Texts.BOMB_CHAIN_QUEST1 + n + Texts.BOMB_CHAIN_QUEST2;
			case SAVE_BEETLES: return Texts.SAVE_BEETLE_QUEST1 + n + Texts.SAVE_BEETLE_QUEST2;
			case COLLECT_BONUSES:
				return Texts.COLLECT_BONUSES_QUEST1 + n + (n == 1 ? Texts.COLLECT_BONUSES_QUEST3 : Texts.COLLECT_BONUSES_QUEST2);
			case COMPLETE_IN_N_EXPLOSIONS: return Texts.COMPLETE_IN_N_EXPL_QUEST1 + n + Texts.COMPLETE_IN_N_EXPL_QUEST2;
			case COMPLETE_WITHOUT_PERKS: return Texts.COMPLETE_WITHOUT_PERKS;
			default: return Texts.BEETLE_WALL_RICOCHET_QUEST1 + n + Texts.BEETLE_WALL_RICOCHET_QUEST2;
		}
	}

	public QuestType getType() {
		return type;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setFailed() {
		failed = true;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getCompleteCondition() {
		return completeCondition;
	}

	/** Completed once the progress has reached the condition, unless the quest has failed. */
	public void checkCompletion() {
		// Nothing here clears completed, so the quest stays completed until restartQuest even if
		// the progress changes later.
		if (!failed && progress >= completeCondition) {
			completed = true;
		}
	}

	/** For quests whose progress must stay within the condition, such as explosions used. */
	public void checkCompletionWithLess() {
		// For example, with condition 3, progress 0 through 3 completes the quest. Zero counts
		// too.
		if (!failed && progress <= completeCondition) {
			completed = true;
		}
	}

	/**
	 * Fails the quest when the progress has gone past the condition (overLimit), or when it has
	 * stayed short of it.
	 */
	public void checkFailed(boolean overLimit) {
		// With condition 3, overLimit fails the quest at 4 and above; otherwise it fails at 2 and
		// below.
		if (overLimit ? progress > completeCondition : progress < completeCondition) {
			failed = true;
		}
	}

	public void restartQuest() {
		progress = 0;
		failed = false;
		completed = false;
	}

	public boolean isTextVisible() {
		return textVisible;
	}

	public void toggleQuestText() {
		// Only the flag flips; draw reads it on the next frame.
		textVisible = !textVisible;
	}

	public GameObject getActorToDraw() {
		// The objects are built lazily, so the first call must come from the render thread.
		if (icon == null) {
			createGameObjects();
		}
		return icon;
	}

	public void removeGameObjects() {
		if (icon != null) {
			icon.clearParticles();
			icon.remove();
		}
	}

	/** Draws the text in the batch the level is drawing with. */
	public void draw(float delta) {
		// questText is null until the icon has been requested, so nothing is drawn before that.
		if (textVisible && questText != null) {
			questText.act(delta);
			// The stage's batch must already be between begin and end when this runs.
			questText.draw(GdxGame.beetleStage.getSpriteBatch(), 1);
		}
	}
}
