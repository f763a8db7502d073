/*
 * Holds the current level's quests, builds them from a scenario text, passes game events to the
 * quests they concern, and draws them. initLevelQuests clears the list, reads pairs of quest-type
 * word and integer condition, and ties every quest to the last "-wall" actor on the stage. Each
 * event method updates only quests of one type that are neither failed nor completed, then checks
 * them for completion or failure. tryToCompleteQuest and tryToCompleteQuests run the checks on
 * demand. The activeQuests list is shared by the query methods, showQuestsText and draw, and its
 * order decides which quest each of them picks.
 */
package com.velteno.beetlebreaker.helpers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.entities.QuestObject;
import com.velteno.beetlebreaker.entities.QuestObject.QuestType;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;

public class QuestHelper {

	public QuestHelper(GdxGame pGame) {
		game = pGame;
	}
	
	/**
	 * Must run after the level's actors are in GameScreen.rootGroup, because the wall lookup scans
	 * its children. Tokens come in pairs, so "bomb_chain 5 save_beetle 10" yields two quests. If
	 * loading the scenario throws, the stack trace is printed and quests stays null.
	 */
	public void initLevelQuests(int pLevelNumb) {
        // Removes the previous level's quest game objects before the new quests are added.
        clearAllQuests();
        String quests = null;
        try {
            quests = GdxGame.files.getScenario("quests", "level" + pLevelNumb);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
        CustomScanner s = new CustomScanner(quests);
        s.useDelimiter(" ");
        Actor lastWall = null;
        // The loop keeps overwriting lastWall, so it ends as the last matching child in child
        // order, or null when no child matches.
        for (Actor a : GameScreen.rootGroup.getChildren())
            if (a != null && a.getName() != null && a.getName().endsWith("-wall"))
                lastWall = a;
        while (s.hasNext()) {
            // An unknown type word is consumed with its number and then ignored by addQuest.
            addQuest(s.next(), s.nextInt(), lastWall);
        }
    }
	
	/**
	 * Quests of type COMPLETE_IN_N_EXPLOSIONS use checkCompletionWithLess and all others use
	 * checkCompletion. tryToCompleteQuest makes the same split, so a change to one should be
	 * mirrored in the other.
	 */
	public void tryToCompleteQuests() {
    	for (QuestObject qObj : activeQuests) {
    		if (!qObj.isFailed() && !qObj.isCompleted()) {
	    		if (qObj.getType() != QuestType.COMPLETE_IN_N_EXPLOSIONS) {
	    			qObj.checkCompletion();
	    		} else {
	    			qObj.checkCompletionWithLess();	
	    		}
    		}
    	}
    }
    	
    public void tryToCompleteQuest(QuestType pQuestType) {
    	for (QuestObject qObj : activeQuests) {
    		if (!qObj.isFailed() && !qObj.isCompleted() && (pQuestType == qObj.getType())) {
	    		if (qObj.getType() != QuestType.COMPLETE_IN_N_EXPLOSIONS) {
	    			qObj.checkCompletion();
	    		} else {
	    			qObj.checkCompletionWithLess();	
	    		}
    		}
    	}
    }   
	
    public int getCompletedQuestsCount() {
    	int n = 0;
    	for (QuestObject qObj : activeQuests) {
    		if (qObj.isCompleted()) {
    			n++;
    		}
    	}
    	return n;
    }
    
    /**
     * Returns 1 as soon as one completed quest is found, and 0 otherwise, including for an empty
     * list.
     */
    public int isAnyQuestCompleted() {
    	int n = 0;
    	for (QuestObject qObj : activeQuests) {
    		if (qObj.isCompleted()) {
    			n = 1;
    			break;
    		}
    	}
    	return n;
    }
    
    /**
     * Returns the type of the first completed quest in list order, or null when none is completed.
     */
    public QuestType getCompletedQuestType() {
    	for (QuestObject qObj : activeQuests) {
    		if (qObj.isCompleted()) {
    			return qObj.getType();
    		}
    	}
    	return null;
    }
    
    /**
     * A failed but not completed quest still counts here. Returns null when every quest is
     * completed or the list is empty.
     */
    public QuestType getActiveQuestType() {
    	for (QuestObject qObj : activeQuests) {
    		if (!qObj.isCompleted()) {
    			return qObj.getType();
    		}
    	}
    	return null;
    }
    
    /**
     * toggleQuestText flips visibility, so it is called only for quests whose text is shown, which
     * leaves every quest text hidden.
     */
    public void hideQuestsText() {
    	for (QuestObject qObj : activeQuests) {
    		if (qObj.isTextVisible())
    			qObj.toggleQuestText();
    	}
    }
    
    /**
     * Animates only the first quest's icon, so at least one quest must be loaded. The alpha guard
     * lets the animation start only while the icon is fully transparent, so further calls do
     * nothing once it has faded in.
     */
    public void showQuestsText() { // show only first quest text!
    	final GameObject qIco = activeQuests.get(0).getActorToDraw();
		if (!(qIco.getColor().a > 0)) {
			qIco.setScaleX(7);
			qIco.setScaleY(7);
			qIco.setRotation(-180);
			
			AlphaAction questFadeIn1 = Actions.fadeIn(0.25f);
			// The move target is taken before the next two lines offset the icon. The icon
			// therefore starts 250 units right and 400 units down, then slides back to where it
			// was.
			MoveToAction questMoveTo = Actions.moveTo(qIco.getX(), qIco.getY(), 0.5f);
			qIco.setPositionX(qIco.getX() + 250);
			qIco.setPositionY(qIco.getY() - 400);
			qIco.mDrawParticlesFirst = true;
			// The icon shrinks from 7 to 0.7 on entry. After the text appears it pulses to 0.8 and
			// back to 0.7, 0.1 s each way.
			ScaleToAction questScale1 = Actions.scaleTo(0.7f, 0.7f, 0.5f);
			ScaleToAction questScale2 = Actions.scaleTo(0.8f, 0.8f, 0.1f);
			ScaleToAction questScale3 = Actions.scaleTo(0.7f, 0.7f, 0.1f);
			final RotateToAction questRotate1 = Actions.rotateTo(0, 0.5f);
	
			// Runs once the entry animation ends. It starts the QuestDust particles, shows the
			// first quest's text and makes the icon touchable.
			Runnable showText = new Runnable() {
				@Override
				public void run() {
					qIco.particleStack.get("QuestDust").start();
					activeQuests.get(0).toggleQuestText();
					qIco.setTouchable(Touchable.enabled);
				}
			};
			// Timeline: a 1 s delay, then 0.5 s of fading, moving, shrinking and rotating from
			// -180 to 0 degrees together, then the text, then a 0.2 s pulse.
			qIco.addAction(Actions.sequence(
					Actions.delay(1f),
					Actions.parallel(questFadeIn1, questMoveTo, questScale1, questRotate1), 
					Actions.run(showText), 
					questScale2, 
					questScale3)
					);
		}
    }
    
    /**
     * Each quest's game objects are removed before the quest leaves the list.
     */
    public void clearAllQuests() {
        while (activeQuests.size() > 0) {
            activeQuests.get(0).removeGameObjects();
            activeQuests.remove(0);
        }
    }
    
    /**
     * Progress is set to the chain length rather than added to it, so each chain is judged on its
     * own size.
     */
    public void chainExploded(int pChainCount) {
    	for (QuestObject qObj : activeQuests) {
    		if (!qObj.isFailed() && !qObj.isCompleted() && qObj.getType() == QuestType.BOMB_CHAIN) {
    			qObj.setProgress(pChainCount);
                qObj.checkCompletion();
    		}
    	}
    }
    
    /**
     * Completion is checked only when the level has ended and the jar progress is at least 100.
     * Failure is checked on every call: with a condition of 5 and 3 beetles left, the quest is set
     * failed.
     */
    public void beetlesLeft(boolean isLevelEnded, int pBeetlesLeft) {
    	for (QuestObject qObj : activeQuests) {
    		if (!qObj.isFailed() && !qObj.isCompleted() && qObj.getType() == QuestType.SAVE_BEETLES) {
                qObj.setProgress(pBeetlesLeft);
                if (isLevelEnded && GameScreen.jar.getProgress() >= 100) {
                	qObj.checkCompletion();
                }
                if (qObj.getProgress() < qObj.getCompleteCondition()) {
                	qObj.setFailed();
                }
    		}
    	}
    }
    
    /**
     * The width is added, then the sum is truncated to int: progress 3 plus 1.6 gives 4.
     */
    public void beetleExploded(float pBeetleExplosionWidgth) {
	    for (QuestObject qObj : activeQuests) {
			if (!qObj.isFailed() && !qObj.isCompleted() && qObj.getType() == QuestType.COMPLETE_IN_N_EXPLOSIONS) {
				qObj.setProgress((int) (qObj.getProgress() + pBeetleExplosionWidgth));
                qObj.checkFailed(true);
			}
	    }
    }
    
    /**
     * Stores the latest ricochet count. It is judged later by checkRicochetQuest through
     * checkFailed(false).
     */
    public void beetleRicocheted(int bRicochetTimes) {
	    for (QuestObject qObj : activeQuests) {
			if (!qObj.isFailed() && !qObj.isCompleted() && qObj.getType() == QuestType.BEETLE_WALL_RICOCHET_N_TIMES) {
				qObj.setProgress(bRicochetTimes);
			}
	    }
    }
    
    public void checkRicochetQuest() {
	    for (QuestObject qObj : activeQuests) {
			if (!qObj.isFailed() && !qObj.isCompleted() && qObj.getType() == QuestType.BEETLE_WALL_RICOCHET_N_TIMES) {
                qObj.checkFailed(false);
			}
	    }
	}
    
    /**
     * Fails the quest once collecting every remaining bonus can no longer reach the condition. For
     * example, progress 2 with 1 bonus left and condition 4 gives 3 < 4, so it fails.
     */
    public void bonusesLeft(int pBonusesLeft) {
    	for (QuestObject qObj : activeQuests) {
    		if (!qObj.isCompleted() && qObj.getType() == QuestType.COLLECT_BONUSES) {
                if (qObj.getProgress() + pBonusesLeft < qObj.getCompleteCondition()) {
                	qObj.setFailed();
                }
    		}
    	} 
    }
    
    public void bonusCollected() {
    	for (QuestObject qObj : activeQuests) {
    		if (!qObj.isFailed() && !qObj.isCompleted() && qObj.getType() == QuestType.COLLECT_BONUSES) {
                qObj.setProgress(qObj.getProgress() + 1);
                qObj.checkCompletion();
    		}
    	}
    }
    
    /**
     * Maps scenario type words to QuestType. Every quest receives the same wall actor.
     */
    private void addQuest(String pQuestType, int pQuestCondition, Actor lastWall) {
    	if (pQuestType.equals("bomb_chain")) {
    		activeQuests.add(new QuestObject(QuestType.BOMB_CHAIN, pQuestCondition, lastWall));
        } else if (pQuestType.equals("save_beetle")) {
        	activeQuests.add(new QuestObject(QuestType.SAVE_BEETLES, pQuestCondition, lastWall));
        } else if (pQuestType.equals("collect_bonuses")) {
        	activeQuests.add(new QuestObject(QuestType.COLLECT_BONUSES, pQuestCondition, lastWall));
        } else if (pQuestType.equals("complete_in_n_explosions")) {
        	activeQuests.add(new QuestObject(QuestType.COMPLETE_IN_N_EXPLOSIONS, pQuestCondition, lastWall));
        } else if (pQuestType.equals("complete_without_perks")) {
        	activeQuests.add(new QuestObject(QuestType.COMPLETE_WITHOUT_PERKS, pQuestCondition, lastWall));
        } else if (pQuestType.equals("complete_in_n_launches")) {
            activeQuests.add(new QuestObject(QuestType.COMPLETE_WITHOUT_PERKS, pQuestCondition, lastWall));
        } else if (pQuestType.equals("beetle_wall_ricochet")) {
            activeQuests.add(new QuestObject(QuestType.BEETLE_WALL_RICOCHET_N_TIMES, pQuestCondition, lastWall));
        }
    }
    
	/**
	 * Marks every perk-free quest failed, whatever its current status.
	 */
	public void perkActivated() {
    	for (QuestObject qObj : activeQuests) {
    		if (qObj.getType() == QuestType.COMPLETE_WITHOUT_PERKS) {
    			qObj.setFailed();
            };
    	}
    }
    
    public void setLevelQuestsToFail() {
    	for (QuestObject qObj : activeQuests) {
    		qObj.restartQuest();
			qObj.setFailed();
    	}
    }
    
    /**
     * Reapplies the perk failure after the reset, so a perk that is still active keeps perk-free
     * quests failed.
     */
    public void restartLevelQuests() {
    	for (QuestObject qObj : activeQuests) {
    		qObj.restartQuest();
    	}

        if (PerksManager.isAnyPerksActive()) {
            perkActivated();
        }
    }
    
    public void draw(float pDelta) {
    	for (QuestObject qObj : activeQuests) {
    		qObj.draw(pDelta);
    	}
    }
    
    ArrayList<QuestObject> activeQuests = new ArrayList<QuestObject>();
    GdxGame game;
}
