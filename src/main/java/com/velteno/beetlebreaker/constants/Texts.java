/*
 * Static, read-only text constants for every player-facing message: tutorials, quest goals, perk
 * and shop descriptions, notifications, cloud-save and Facebook results, and confirmation dialogs.
 * Most are whole sentences, but several come in numbered pairs or end with a space or a bare "X"
 * so that a number can be joined into them. One is a format pattern with placeholders. Because
 * each field is public, static and final, with a literal or constant-expression value, the
 * compiler can inline the text into classes that read it. Callers may then need recompiling after
 * an edit.
 */
package com.velteno.beetlebreaker.constants;

/**
 * Declares only static constants, so its members are read as Texts.NAME and never through an
 * instance.
 */
public class Texts {
	/**
	 * The six perk tutorial messages are numbered in the order the text reads as a conversation.
	 * Message 4 refers to messages 2 and 3, so renumbering or removing one breaks the flow of the
	 * dialogue.
	 */
	public static final String TUTORIAL_PERK_MESSAGE_1 = "Every time you start a level you can activate perks to get super powers";
	public static final String TUTORIAL_PERK_MESSAGE_2 = "There are 2 categories of power-ups. They are perks...";
	public static final String TUTORIAL_PERK_MESSAGE_3 = "And beetle upgrades";
	public static final String TUTORIAL_PERK_MESSAGE_4 = "Now activate explosion power perk by tapping on it and pressing green button. We gave you some coins for this. This perk will allow you to complete levels much faster!";
	public static final String TUTORIAL_PERK_MESSAGE_5 = "Please note that each perk/upgrade cost some coins to activate it";
	public static final String TUTORIAL_PERK_MESSAGE_6 = "Now it is time to start a level, press the Play button and see your active perks on the right";
	
	/**
	 * The numbered tutorial messages skip 5, 6, 11 and 13, and 17 has a lettered variant, 17a. The
	 * suffix is just part of the name, so each constant is looked up individually rather than
	 * built from a counter.
	 */
	public static final String TUTORIAL_MESSAGE_1  = "Drag & release";
	/**
	 * The 90% threshold is written into this text, and again in the quest and wheel messages
	 * below. Nothing here links it to a computed value, so every copy must be edited by hand if
	 * the completion rule changes.
	 */
	public static final String TUTORIAL_MESSAGE_2  = "Destroy at least 90% to complete level";
	public static final String TUTORIAL_MESSAGE_3  = "Beetles rebound from the walls";
	public static final String TUTORIAL_MESSAGE_4  = "Use weak spots to destroy bubble";
	
	public static final String TUTORIAL_FOR_BARRICADES  = "Try to avoid indestructible obstacles";
	
	public static final String TUTORIAL_MESSAGE_7  = "Tap to split Twins";
	public static final String TUTORIAL_MESSAGE_8  = "Tap to split Bomber";
	public static final String TUTORIAL_MESSAGE_9  = "Create chains to make bigger explosions";
	public static final String TUTORIAL_MESSAGE_10 = "Detonate mines with any beetle";
	public static final String TUTORIAL_MESSAGE_12 = "Tap screen to deploy mines. Last tap will explode the beetle";
	
	public static final String TUTORIAL_MESSAGE_14 = "Armor protects an object";
	public static final String TUTORIAL_MESSAGE_15 = "Blaster flies over the object. Tap to explode";
	public static final String TUTORIAL_MESSAGE_16 = "Object has some protected sides. Use Blaster and Breaker to reach them";
	public static final String TUTORIAL_MESSAGE_17 = "Breaker flies over the object and explodes multiple times";	
	/**
	 * The tip says the explosion perk does not change Breaker's power. SHOP_TEXT_BREAKER repeats
	 * this, so both texts need updating together.
	 */
	public static final String TUTORIAL_MESSAGE_17a = "Tip: explosion perk will not change Breaker's explosion power";
	public static final String TUTORIAL_MESSAGE_18 = "There are no bubble weak spots here, just try to explode a beetle or egg near the bubble";
	
	public static final String TUTORIAL_MESSAGE_STAGE = "Collect stars to unlock new stage";
	public static final String TUTORIAL_MESSAGE_STAGE_LEVEL = "Tap a leaf to select a level";
	
	/**
	 * The two halves are built to surround a count. The first ends with a space and the second
	 * begins with one, so "Destroy a " + 5 + " mine chain" gives "Destroy a 5 mine chain".
	 */
	public static final String BOMB_CHAIN_QUEST1  = "Destroy a "; 
	public static final String BOMB_CHAIN_QUEST2  = " mine chain";
	
	/**
	 * The count goes between the halves, as with the other quest pairs. With 3, the result is
	 * "Complete level by exploding only 3 beetles".
	 */
	public static final String COMPLETE_IN_N_EXPL_QUEST1  = "Complete level by exploding only ";
	public static final String COMPLETE_IN_N_EXPL_QUEST2  = " beetles";
	
	/**
	 * The count goes between the halves. With 2, the result is "Achieve 90% of destruction with 2
	 * beetles remaining".
	 */
	public static final String SAVE_BEETLE_QUEST1  = "Achieve 90% of destruction with ";
	public static final String SAVE_BEETLE_QUEST2  = " beetles remaining";
	
	/**
	 * A complete sentence with no count, unlike the neighbouring quest fragments.
	 */
	public static final String COMPLETE_WITHOUT_PERKS  = "Achieve 90% of destruction without using any perks or beetle upgrades";
	
	
	public static final String COLLECT_BONUSES_QUEST1  = "Collect ";
	public static final String COLLECT_BONUSES_QUEST2  = " beetle bonuses";
	/**
	 * Singular counterpart of QUEST2. The caller must choose between them by count: 1 gives
	 * "Collect 1 beetle bonus", while 4 with QUEST2 gives "Collect 4 beetle bonuses".
	 */
	public static final String COLLECT_BONUSES_QUEST3 = " beetle bonus";
	
	/**
	 * QUEST1 ends with a space and QUEST2 starts with one. With 3 between them, the result is
	 * "Make every beetle rebound from walls 3 times".
	 */
	public static final String BEETLE_WALL_RICOCHET_QUEST1  = "Make every beetle rebound from walls ";
	public static final String BEETLE_WALL_RICOCHET_QUEST2  = " times";
	
	/**
	 * Explains the gem-paid wheel to a player who finished a level short of the threshold.
	 */
	public static final String BEETLE_WHEEL_TUTORIAL = "You didn't quite do enough destruction to finish the level. You can use gems to spin wheel to get more beetles and finish it off, or pass and try again?";
	
	public static final String NOTIF_TEXT_REWARD = "So pumped to see you come back! Let us rewarded you with a little something";
	public static final String NOTIFICATION_MESSAGE_24_TEXT = "Ooh-la-la! Play Beetle Breaker now and get a free surprise bonus!";
	public static final String NOTIFICATION_MESSAGE_72_TEXT = "Whee! Some more free goodies in Beetle Breaker just for you!";
	public static final String NOTIFICATION_MESSAGE_168_TEXT = "Just feeling generous today! See what's up for grabs";
	
	/**
	 * These constants, and TRY_NOW and OPEN_APP, are declared as CharSequence rather than String.
	 * Code reading them sees only CharSequence methods unless it calls toString() or casts, and
	 * they cannot be passed where a String parameter is required.
	 */
	public static final CharSequence SAVING_TO_CLOUD_COMPLETED_SUCCESSFULLY = "Saved!";
	public static final CharSequence SAVING_TO_CLOUD_FAILD = "Saving failed, please, sign in Google Play Services from menu screen";
	public static final CharSequence COULD_NOT_CONNECT_TO_GET_FRESH_DATA = "Could not connect to get latest save data. Please try again. ";
	public static final CharSequence LOADING_FROM_CLOUD_COMPLETED_SUCCESSFULLY = "Loading completed successfully";
	public static final CharSequence LOADING_FROM_CLOUD_FAILED = "Loading failed, please, sign in Google Play Services from menu screen";
	public static final CharSequence SIGN_IN = "Please, sign in Google Play Services from menu screen";
	
	/**
	 * TRY_NOW and OPEN_APP are also typed CharSequence, so the same restriction applies to them.
	 */
	public static final CharSequence TRY_NOW = "Try now!";
	public static final CharSequence OPEN_APP = "Open App and get free bonus!";
	
	/**
	 * Each perk has a NAME and DESCRIPTION pair. The seed names shown to players differ from the
	 * constant names, as MOUSTACHE here shows, so search by constant rather than by displayed
	 * text.
	 */
	public static final String PERK_COMMON_MOUSTACHE_NAME = "Explosion seed";
	public static final String PERK_COMMON_MOUSTACHE_DESCRIPTION = "Seriously increase explosion power of all beetles and eggs";
	
	public static final String PERK_COMMON_BARRICADE_DISSAPEAR_NAME = "Mystic seed";
	public static final String PERK_COMMON_BARRICADE_DISSAPEAR_DESCRIPTION = "All obstacles will dissapear during the first 2 shots";
	
	public static final String PERK_COMMON_AMMUNITION_1_NAME = "Wealth seed";
	public static final String PERK_COMMON_AMMUNITION_1_DESCRIPTION = "Bomber and Miner will have 1 additional egg";
	
	public static final String PERK_COMMON_FLY_SIMULATION_NAME = "Fly simulation";
	public static final String PERK_COMMON_FLY_SIMULATION_DESCRIPTION = "Hold your finger while aiming to view your beetle's trajectory";
	
	public static final String PERK_COMMON_COINS_BONUS_NAME = "Coin seed";
	public static final String PERK_COMMON_COINS_BONUS_DESCRIPTION = "Your level reward will be increased";
	
	public static final String PERK_COMMON_DIAMONDS_BONUS_NAME = "Diamonds seed";
	public static final String PERK_COMMON_DIAMONDS_BONUS_DESCRIPTION = "Diamonds will appear more frequently";
	
	/**
	 * The upgrade entries follow the same NAME and DESCRIPTION pattern as the common perks. Their
	 * wording overlaps with the shop texts further down for the same beetle.
	 */
	public static final String PERK_BEETLE_UPGRADE_BLASTER_NAME = "Blaster seed";
	public static final String PERK_BEETLE_UPGRADE_BLASTER_DESCRIPTION = "Blaster will fly over obstacles";
	
	public static final String PERK_BEETLE_UPGRADE_BOMBER_NAME = "Bomber seed";
	public static final String PERK_BEETLE_UPGRADE_BOMBER_DESCRIPTION = "Bomber eggs will connect at a larger distance";
	
	public static final String PERK_BEETLE_UPGRADE_BOOMA_NAME = "Booma seed";
	public static final String PERK_BEETLE_UPGRADE_BOOMA_DESCRIPTION = "Booma will collect the star and all bonus beetles no matter where it explodes";
	
	public static final String PERK_BEETLE_UPGRADE_BREAKER_NAME = "Breaker seed";
	public static final String PERK_BEETLE_UPGRADE_BREAKER_DESCRIPTION = "Breaker will rebound from the upper wall";
	
	public static final String PERK_BEETLE_UPGRADE_MINER_NAME = "Miner seed";
	public static final String PERK_BEETLE_UPGRADE_MINER_DESCRIPTION = "Miner will receive one extra egg";
	
	public static final String PERK_BEETLE_UPGRADE_TWINS_NAME = "Twins seed";
	public static final String PERK_BEETLE_UPGRADE_TWINS_DESCRIPTION = "Every twin will explode like a full beetle even after they've split";
	
	public static final String COMING_SOON1 = "IRON MADNESS!";
	public static final String COMING_SOON2 = "";
	
	public static final String GAME_QUIT = "Do you really want to quit the game?";
	public static final String RESTART_MESSAGE = "Do you really want to restart this level?";
	
	public static final String NOT_ENOUGH_CURRENCY = "Not enough currency";
	public static final String IS_ENOUGH_CURRENCY = "Successful!";
	
	/**
	 * Each combo label ends in "X" with no number, so a multiplier can be appended: "Great X" + 5
	 * gives "Great X5". The digits in the constant names are not read by any code shown here.
	 */
	public static final String COMBO_X2 = "Combo X";
	public static final String COMBO_X5 = "Great X";
	public static final String COMBO_X7 = "Hot X";
	public static final String COMBO_X10 = "Excellent X";
	public static final String COMBO_X15 = "Unbelievable X";
	
	public static final String FREE_SPIN_RECHARGED = "Free spin button recharged";
	
	/**
	 * Ends with a colon and a space so that a time value can follow directly.
	 */
	public static final  String BEETLE_WHEEL_TIME = "Time: ";
	
	/**
	 * The 90% and 95% targets are fixed text. Which message to show is decided outside this class.
	 */
	public static final String BEETLE_WHEEL_BELOW_90 = "Use wheel to get 90%";
	public static final String BEETLE_WHEEL_ABOVE_90 = "Use wheel to get 95%";
	
	public static final String TO_UNLOCK = "TO UNLOCK";
	
	public static final String FACEBOOK_YOU_NOT_LOGGED = "You are not logged in Facebook";
	public static final String FACEBOOK_SUCCESSFULY_OUT = "Logout Success!";
	public static final String FACEBOOK_FAILED_IN = "Login Failed!";
	public static final String FACEBOOK_SUCCESSFULY_IN = "Successfully posted to Facebook";

	public static final String SCORED_GAME_MESSAGE = "Yay! I scored %d points on level %d, stage %d!";
	public static final String ADVERTISING_GAME_MESSAGE = "Playing Beetle Breaker today. Totally awesome and fun! Nice way to chill too!";
	
	public static final String LOGOUT_FROM_FACEBOOK_IN_MAIN_MENU = "Do you really want to logout from Facebook?";
	
	public static final String CONNECT_TO_FACEBOOK_IN_MAIN_MENU = "Connect to Facebook to tell your friends about Beetle Breaker? You can change sharing options from the settings menu";
	
	public static final String CONNECT_TO_FACEBOOK_IN_GAME = "Connect to Facebook to share your progress and scores? You can change sharing options from the settings menu";
		
	/**
	 * LOAD_FROM_CLOUD and SAVE_TO_CLOUD are confirmation prompts that warn in opposite directions.
	 * Loading overwrites local data, while saving overwrites cloud data, so they must not be
	 * swapped.
	 */
	public static final String LOAD_FROM_CLOUD = "Load data from cloud storage? All local saved data will be overwritten by cloud data.";
	
	public static final String SAVE_TO_CLOUD = "Save data to cloud storage? All previously saved cloud data will be overwritten.";
	
	public static final String SOCIAL_TEXT_FB_REWARD = "Thank you for telling your friends about us. Here's a reward!";
	
	public static final String SHOP_TEXT_PURCHASE_DELIVERED = "Your order is successfully delivered";
	
	/**
	 * Shop entries pair a description with a display name. The MEGA, FREEZE and FAN constants map
	 * to the displayed names Killer, Frosty and Bomber.
	 */
	public static final String SHOP_TEXT_REGULAR = "Booma explodes when it hits the target";
	public static final String SHOP_TEXT_NAME_REGULAR = "Booma";
	
	public static final String SHOP_TEXT_MEGA = "Killer flies like a Blaster but has super explosion power! Yes, like a real BANG!";
	public static final String SHOP_TEXT_NAME_MEGA = "Killer";
	
	public static final String SHOP_TEXT_TWINS = "Tap when you want Twins to split";
	public static final String SHOP_TEXT_NAME_TWINS = "Twins";
	
	public static final String SHOP_TEXT_FREEZE = "Tap and Frosty will freeze everything for 60 seconds. Hurry up while time is standing still";
	public static final String SHOP_TEXT_NAME_FREEZE = "Frosty";
	
	public static final String SHOP_TEXT_FAN = "Tap to have Bomber split and create a mine chain";
	public static final String SHOP_TEXT_NAME_FAN = "Bomber";
	
	/**
	 * The first literal ends with a space so the concatenated sentences do not run together.
	 * Joining two literals with + is still a compile-time constant.
	 */
	public static final String SHOP_TEXT_BREAKER = "Breaker does not stop for nothing and destroys everything on its way. "
			+ "Its explosion power not affected by Explosion seed";
	public static final String SHOP_TEXT_NAME_BREAKER = "Breaker";
	
	/**
	 * The tap count here, 3 taps for 2 mines, should stay consistent with TUTORIAL_MESSAGE_12 and
	 * PERK_BEETLE_UPGRADE_MINER_DESCRIPTION.
	 */
	public static final String SHOP_TEXT_MINER = "Tap 3 times to have Miner deploy 2 mines and explode on 3rd tap";
	public static final String SHOP_TEXT_NAME_MINER = "Miner";
	
	public static final String SHOP_TEXT_BOX = "Lots of beetles to complete this level";
	public static final String SHOP_TEXT_NAME_BOX = "Surprise box";
	
	public static final String SHOP_TEXT_BLASTER = "Blaster will explode when you tap it";
	public static final String SHOP_TEXT_NAME_BLASTER = "Blaster";
}
