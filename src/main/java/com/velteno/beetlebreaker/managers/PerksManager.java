/*
 * Tracks which perks are active as static lists. Activating a perk appends to a list and notifies
 * the quest helper. Other code queries the lists by membership, and every common perk is forwarded
 * to the beetle manager as a reward bonus. resetStaticFields must run before any other method,
 * since the lists start out null.
 */
package com.velteno.beetlebreaker.managers;

import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;

public class PerksManager {

    public enum BeetleUpgradePerk {
        BOOMA,
        TWINS,
        BOMBER,
        MINER,
        BLASTER,
        BREAKER,
        NONE
    }

    public enum CommonPerk {
        FLY_SIMULATION,
        EXPLOSION_RADIUS,
        MOUSTACHE,
        BARRICADE_DISSAPEAR,
        FREEZE_AT_START,
        AMMUNITION_1,
        AMMUNITION_2,
        BUBLE_BURST,

        //rewards bonuses
        BOOMA_BONUS,
        TWINS_BONUS,
        BOMBER_BONUS,
        MINER_BONUS,
        BLASTER_BONUS,
        BREAKER_BONUS,
        COINS_BONUS,
        DIAMONDS_BONUS,
        NONE
    }

    /**
     * Lists rather than sets: activating the same perk twice stores it twice, but the membership
     * checks are unaffected.
     */
    private static ArrayList<BeetleUpgradePerk> mBeetleUpgradePerks;
    private static ArrayList<CommonPerk> mCommonPerks;

    public static void resetStaticFields () {
        mBeetleUpgradePerks = new ArrayList<BeetleUpgradePerk>();
        mCommonPerks = new ArrayList<CommonPerk>();
    }

    /**
     * Clears the existing lists in place, unlike resetStaticFields, which replaces them.
     */
    public static void resetPerks () {
        mBeetleUpgradePerks.clear();
        mCommonPerks.clear();
    }

    public static void activateBeetleUpgradePerk(BeetleUpgradePerk perk) {
        mBeetleUpgradePerks.add(perk);
        GdxGame.mQuestHelper.perkActivated();
    }

    public static void activateCommonPerk(CommonPerk perk) {
        mCommonPerks.add(perk);
        GdxGame.mQuestHelper.perkActivated();
    }

    /**
     * Forwards every active common perk, including non-bonus ones such as MOUSTACHE, to
     * GameScreen.bManager, once per list entry, so duplicates are forwarded again.
     */
    public static void tryActivateRewardPerks() {
        for (CommonPerk perk : mCommonPerks) {
            GameScreen.bManager.addPerkBonusBeetle(perk);
        }
    }

    public static boolean isAnyPerksActive() {
        return ((mBeetleUpgradePerks.size() > 0) || (mCommonPerks.size() > 0));
    }

    public static boolean isBeetleUpgradePerkActive(BeetleUpgradePerk perk) {
        return mBeetleUpgradePerks.contains(perk);
    }

    public static boolean isCommonPerkActive(CommonPerk perk) {
        return mCommonPerks.contains(perk);
    }
}
