package com.velteno.beetlebreaker.entities;

/**
 * Achievement table. Each row holds one property, each column one achievement: row 0 = target quantity; 1 =
 * identifier; 2 = name; 3 = description; 4 and 5 = further numeric values; 6 = Google Play Games achievement id.
 */
public class Achievements {

    /**
     * Achievement data, indexed by row, then by achievement.
     */
    public static final String[][] ACHIEVEMENTS = {

    { "72", "50000", "1", "5", "100", "10", "72", "100000", "1", "20", "200", "100", "72", "200000", "1", "40", "400",
            "100", "216", "300000", "1", "60", "800", "1000" }, { "wood-hater", "bronze-breaker", "fireman", "eraser",
            "launcher", "journalist", "jelly-hater", "silver-breaker", "exploder", "mad-eraser", "mad-launcher",
            "restarter", "stone-hater", "golden-breaker", "detonator", "idealist", "rocket-launcher", "kamikadze",
            "golden-hater", "diamond-breaker", "destroyer", "crazy-idealist", "slingshot-lord", "bounce" },
    { "Wood Hater", "Bronze Breaker", "Fireman", "Eraser", "Launcher", "Journalist", "Jelly Hater", "Silver Breaker",
            "Exploder", "Mad Eraser", "Mad Launcher", "Restarter", "Crock Hater", "Golden Breaker", "Detonator",
            "Idealist", "Rocket Launcher", "Kamikadze", "Golden Hater", "Diamond Breaker", "Destroyer",
            "Crazy Idealist", "Lord of the Slingshot", "Bounce" },
    { "Collect all stars on the first stage (Woodenville)", "Get 50,000 points", "Make 10x combo explosion",
            "Complete 5 levels with 100%", "Launch 100 Beetles", "Post 10 posts on Facebook",
            "Collect all stars on the second stage (Jellyville)", "Get 100,000 points", "Make 15x combo explosion",
            "Complete 20 levels with 100%", "Launch 200 Beetles", "Restart any level 100 times",
            "Collect all stars on the third stage (Crockville)", "Get 200,000 points", "Make 20x combo explosion",
            "Complete 40 levels with 100%", "Launch 400 Beetles", "Destroy 100 beetles by dropping them on obstacles",
            "Collect all stars on first 3 stages", "Get 300000 points", "Make 25x combo explosion",
            "Complete 60 levels with 100%", "Launch 800 Beetles", "Bounce off bubbles 1,000 times" }, { "250", "0",
            "0", "150", "150", "100", "250", "0", "0", "250", "250", "100", "0", "0", "0", "0", "250", "100", "0", "0",
            "0", "0", "300", "100" }, { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "3", "0", "0", "7",
            "0", "0", "7", "0", "0", "8", "0", "0" }, {
            "CgkIuIiR5eIHEAIQAQ", "CgkIuIiR5eIHEAIQAg", "CgkIuIiR5eIHEAIQAw", "CgkIuIiR5eIHEAIQBA", "CgkIuIiR5eIHEAIQBQ",
            "CgkIuIiR5eIHEAIQBg", "CgkIuIiR5eIHEAIQBw", "CgkIuIiR5eIHEAIQCA", "CgkIuIiR5eIHEAIQCQ", "CgkIuIiR5eIHEAIQCg",
            "CgkIuIiR5eIHEAIQCw", "CgkIuIiR5eIHEAIQDA", "CgkIuIiR5eIHEAIQDQ", "CgkIuIiR5eIHEAIQDg", "CgkIuIiR5eIHEAIQDw",
            "CgkIuIiR5eIHEAIQEA", "CgkIuIiR5eIHEAIQEQ", "CgkIuIiR5eIHEAIQEg", "CgkIuIiR5eIHEAIQEw", "CgkIuIiR5eIHEAIQFA",
            "CgkIuIiR5eIHEAIQFQ", "CgkIuIiR5eIHEAIQFg", "CgkIuIiR5eIHEAIQFw", "CgkIuIiR5eIHEAIQGA" } };
}
