/*
 * Each test builds QuestObjects of one type and condition, sets their progress by hand and reads
 * the completed and failed flags after the check methods.
 */
package com.velteno.beetlebreaker.entities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velteno.beetlebreaker.entities.QuestObject.QuestType;

import org.junit.Test;

public class QuestObjectTest {

	@Test
	public void completesOnlyOnceTheConditionIsReachedAndNeverAfterFailing() {
		// Bomb chain of 3: progress 2 is not enough, and progress 3 completes.
		QuestObject chain = new QuestObject(QuestType.BOMB_CHAIN, 3, null);
		chain.setProgress(2);
		chain.checkCompletion();
		assertFalse(chain.isCompleted());
		chain.setProgress(3);
		chain.checkCompletion();
		assertTrue(chain.isCompleted());

		// With condition 0 and no progress, only the failed flag blocks completion, and
		// restartQuest clears it.
		QuestObject noPerks = new QuestObject(QuestType.COMPLETE_WITHOUT_PERKS, 0, null);
		noPerks.setFailed();
		noPerks.checkCompletion();
		assertFalse(noPerks.isCompleted());
		noPerks.restartQuest();
		assertFalse(noPerks.isFailed());
		noPerks.checkCompletion();
		assertTrue(noPerks.isCompleted());
	}

	@Test
	public void explosionQuestsStayWithinTheConditionAndRicochetQuestsMustReachIt() {
		// Two explosions allowed: progress 2 neither fails nor blocks completion, and 3 fails.
		QuestObject explosions = new QuestObject(QuestType.COMPLETE_IN_N_EXPLOSIONS, 2, null);
		explosions.setProgress(2);
		explosions.checkFailed(true);
		assertFalse(explosions.isFailed());
		explosions.checkCompletionWithLess();
		assertTrue(explosions.isCompleted());
		explosions.setProgress(3);
		explosions.checkFailed(true);
		assertTrue(explosions.isFailed());

		// Two ricochets required: progress 2 passes, and 1 fails.
		QuestObject ricochet = new QuestObject(QuestType.BEETLE_WALL_RICOCHET_N_TIMES, 2, null);
		ricochet.setProgress(2);
		ricochet.checkFailed(false);
		assertFalse(ricochet.isFailed());
		ricochet.setProgress(1);
		ricochet.checkFailed(false);
		assertTrue(ricochet.isFailed());
	}
}
