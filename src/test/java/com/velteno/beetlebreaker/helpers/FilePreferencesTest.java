/*
 * The test writes the files that FilePreferences reads, then checks reading and writing through
 * it. scenario.data holds a section, key and value, each encrypted with the false flag, and
 * game.data starts empty. Saved progress lands in game.data encrypted with the true flag.
 */
package com.velteno.beetlebreaker.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.ini4j.Ini;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** FilePreferences keeps its files under data/data/package/files, relative to the working directory. */
public class FilePreferencesTest {

	private static final String PACKAGE = "test.filepreferences";
	private final File dir = new File("data/data/" + PACKAGE + "/files");

	@After
	public void deleteFiles() {
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}

	@Test
	public void gameDataIsStoredEncryptedAndScenarioDataIsReadDecrypted() throws Exception {
		dir.mkdirs();
		Ini scenario = new Ini();
		scenario.put(Crypto.encrypt("quests", false), Crypto.encrypt("level1", false), Crypto.encrypt("bomb_chain 3", false));
		scenario.store(new File(dir, "scenario.data"));
		new File(dir, "game.data").createNewFile();

		FilePreferences files = FilePreferences.getInstance(PACKAGE);
		files.initGame();

		assertEquals("bomb_chain 3", files.getScenario("quests", "level1"));
		// A key absent from the scenario gives null.
		assertNull(files.getScenario("quests", "level2"));

		// An option not in the game data returns the caller's default.
		assertEquals("on", files.getOptionsAndProgress("options", "sound", "on"));
		files.setOptionsAndProgress("levels", "level1", "3");
		files.saveGame();

		String stored = new String(Files.readAllBytes(new File(dir, "game.data").toPath()), StandardCharsets.UTF_8);
		// No section name is written as plain text.
		assertFalse(stored.contains("levels"));
		Ini game = new Ini(new File(dir, "game.data"));
		assertEquals(Crypto.encrypt("3", true), game.get(Crypto.encrypt("levels", true), Crypto.encrypt("level1", true)));

		// Reading game.data again restores the saved level, and the in-memory map holds it
		// decrypted.
		files.initGame();
		assertEquals("3", files.getOptionsAndProgress("levels", "level1", "-1"));
		assertEquals("off", files.getOptionsAndProgress("options", "music", "off"));
		assertEquals("3", files.getGameFileMap().get("levels").get("level1"));
	}
}
