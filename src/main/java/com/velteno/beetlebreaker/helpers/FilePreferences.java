/*
 * Keeps two ini files under the app's data folder: game.data, read and written through
 * getOptionsAndProgress and setOptionsAndProgress, and scenario.data, which is only read through
 * getScenario. Section names, keys and values are stored as Crypto.encrypt output, with the true
 * flag for game data and false for scenario data. Each file is mirrored into a map of section to
 * key to value that holds those encrypted strings. getInstance always returns the one holder
 * instance and sets the package name that paths are built from. Writes change only the in-memory
 * ini until saveGame or setGameFileMap stores it.
 */
package com.velteno.beetlebreaker.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

public class FilePreferences {

    /**
     * Static and replaced on every getInstance call; each path reads it at the moment the path is
     * built.
     */
    private static String packageName;

    private Ini iniGameFile;
    private Ini iniScenarioFile;
    
    private File scenarioFile;
    private File gameFile;

    /**
     * Section to key to value, all in the encrypted form found in the ini files.
     */
    private final Map<String, HashMap<String, String>> gameFileMap = new HashMap<>();
    private final Map<String, HashMap<String, String>> scenarioFileMap = new HashMap<>();

    /**
     * The holder class loads on first access, so the JVM creates the instance lazily and once; the
     * argument only replaces the package name.
     */
    public static FilePreferences getInstance(String packageName) {
        FilePreferences.packageName = packageName;
        return FilePreferencesHolder.HOLDER_INSTANCE;
    }

    public static class FilePreferencesHolder {

        public static final FilePreferences HOLDER_INSTANCE = new FilePreferences();
    }

    /**
     * A missing section makes the lookup call get on a null map and land in the catch. Both that
     * case and a missing key write the default into the ini and map, so a later saveGame persists
     * it.
     */
    public synchronized String getOptionsAndProgress(String category, String key, String defaultValue) {
        String value = null;

        try {
            // Section and key are encrypted before the lookup because the map holds encrypted
            // names.
            String encryptedCategory = Crypto.encrypt(category, true);
            HashMap<String, String> hashMapSubCategory = gameFileMap.get(encryptedCategory);
            String encryptedKey = Crypto.encrypt(key, true);
            value = hashMapSubCategory.get(encryptedKey);

            if (value == null) {
                setOptionsAndProgress(category, key, defaultValue);
                value = defaultValue;

            } else {
                value = Crypto.decrypt(value, true);
            }

        } catch (Exception e) {
            setOptionsAndProgress(category, key, defaultValue);
            value = defaultValue;
        }

        return value;
    }

    /**
     * The ini and the map are updated in separate try blocks, so a failure in the ini step, such
     * as no ini being loaded yet, still leaves the map updated. Nothing is written to disk here.
     */
    public synchronized void setOptionsAndProgress(String category, String key, String value) {

        try {
            iniGameFile.put(Crypto.encrypt(category, true), Crypto.encrypt(key, true), Crypto.encrypt(value, true));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {

            // A new section gets its own map; in an existing section the key is added or
            // overwritten.
            if (gameFileMap.get(Crypto.encrypt(category, true)) == null) {
                HashMap<String, String> map = new HashMap<>();
                map.put(Crypto.encrypt(key, true), Crypto.encrypt(value, true));
                gameFileMap.put(Crypto.encrypt(category, true), map);

            } else {
                gameFileMap.get(Crypto.encrypt(category, true)).put(Crypto.encrypt(key, true), Crypto.encrypt(value, true));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null whenever a step throws, for example when the section is missing, so callers
     * must handle null.
     */
    public synchronized String getScenario(String category, String key) {
        String value = null;
        try {
            category = Crypto.encrypt(category, false);
            HashMap<String, String> hashMapSubCategory = scenarioFileMap.get(category);
            key = Crypto.encrypt(key, false);
            value = hashMapSubCategory.get(key);
            value = Crypto.decrypt(value, false);
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Writes the in-memory game ini to game.data; changes made since the last store are lost
     * without this call.
     */
    public void saveGame() {
        try {
            iniGameFile.store();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Loads game.data and copies each section's raw strings into gameFileMap. A section with no
     * options never enters the map, and sections not in the file keep their existing entries.
     */
    private synchronized void initGameFile() {        
        gameFile = new File("data/data/" + getPackageName() + "/files/game.data");

        try {
            iniGameFile = new Ini(gameFile);
        } catch (InvalidFileFormatException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Set<String> keySet = iniGameFile.keySet();
        Iterator<String> keySetIterator = keySet.iterator();
        while (keySetIterator.hasNext()) {
            String key = keySetIterator.next();
            org.ini4j.Profile.Section s = iniGameFile.get(key);

            Set<String> options = s.keySet();
            HashMap<String, String> map = new HashMap<>();

            Iterator<String> iterator = options.iterator();
            while (iterator.hasNext()) {
                String keyOptions = iterator.next();

                try {
                    map.put(keyOptions, s.get(keyOptions));
                    gameFileMap.put(key, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Takes plain names and values, in the form getGameFileMap returns, and empties both the ini
     * and gameFileMap. It re-adds each entry through setOptionsAndProgress, which encrypts it
     * again, then stores the file.
     */
    private void initMapToIniFile(Map<String, HashMap<String, String>> gameFileMap) {
        // reset ini file
        iniGameFile.clear();
        // The parameter shadows the field, so the field is cleared through this.
        this.gameFileMap.clear();        
        
        // fill with the new data
        Set<Entry<String, HashMap<String, String>>> gameFileMapSet = gameFileMap.entrySet();
        for (Entry<String, HashMap<String, String>> categoryEntry : gameFileMapSet) {
            String category = categoryEntry.getKey();
            HashMap<String, String> value = categoryEntry.getValue();

            Set<Entry<String, String>> entrySet = value.entrySet();
            for (Entry<String, String> keyEntry : entrySet) {
                String key = keyEntry.getKey();
                String data = keyEntry.getValue();
                setOptionsAndProgress(category, key, data);
            }
        }
        
        try {
            iniGameFile.store();
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }

    /**
     * Same loading as initGameFile, but from scenario.data into scenarioFileMap.
     */
    private synchronized void initScenarioFile() {
        scenarioFile = new File("data/data/" + getPackageName() + "/files/scenario.data");

        try {
            iniScenarioFile = new Ini(scenarioFile);
        } catch (InvalidFileFormatException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Set<String> keySet = iniScenarioFile.keySet();
        Iterator<String> keySetIterator = keySet.iterator();
        while (keySetIterator.hasNext()) {
            String key = keySetIterator.next();
            Profile.Section s = iniScenarioFile.get(key);

            Set<String> options = s.keySet();
            HashMap<String, String> map = new HashMap<>();

            Iterator<String> iterator = options.iterator();
            while (iterator.hasNext()) {
                String keyOptions = iterator.next();

                try {
                    map.put(keyOptions, s.get(keyOptions));
                    scenarioFileMap.put(key, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void initGame() {
        initGameFile();
        initScenarioFile();
    }       
    
    /**
     * A missing scenario.data, or one with a different version, is replaced by a copy of the
     * bundled asset and left unloaded; only a matching version goes through initGame. Finally, an
     * empty game.data is created if none exists.
     */
    public void fast_init() {
        scenarioFile = new File("data/data/" + getPackageName() + "/files/scenario.data");
        if (!scenarioFile.exists()) {
            // scenario.data does not exist
            FileHandle localScenarioFile = Gdx.files.internal("data/scenario/scenario.data");
            FileHandle externalScenarioFile = new FileHandle(scenarioFile);
            localScenarioFile.copyTo(externalScenarioFile);
        } else {
            // scenario.data exists but check the version
            String savedVersion = null;
            
            try {
                Ini ini = new Ini(scenarioFile);
                // Compares the raw stored value, not a decrypted one. Any failure leaves
                // savedVersion null, which counts as a mismatch and triggers the copy.
                Profile.Section sectionScenario = ini.get(Crypto.encrypt("scenario", false));
                savedVersion = sectionScenario.get(Crypto.encrypt("version", false));
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            if (!"0.70".equals(savedVersion)) {
                // versions are not equal -> copy the entire scenario file
                FileHandle localScenarioFile = Gdx.files.internal("data/scenario/scenario.data");
                FileHandle externalScenarioFile = new FileHandle(scenarioFile);
                localScenarioFile.copyTo(externalScenarioFile);
            } else {
                // versions are equal -> init this file
                try {
                    initGame();
                    String version = getScenario("scenario", "version");
                    // Rechecked through getScenario, which decrypts; a null result throws here and
                    // is caught below, which keeps the loaded data.
                    if (!version.equals("0.70")) {
                        // versions are not equal -> delete and create a new scenario.data
                        scenarioFile.delete();
                        scenarioFileMap.clear();
                        try {
                            scenarioFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            iniScenarioFile = new Ini(scenarioFile);
                        } catch (InvalidFileFormatException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        gameFile = new File("data/data/" + getPackageName() + "/files/game.data");
        if (!gameFile.exists()) {
            // game.data does not exist
            try {
                gameFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Loads both files when scenario.data exists, otherwise only an existing game.data. An old
     * version leaves an empty scenario file and ini in place of the data.
     */
    public void init() {
        scenarioFile = new File("data/data/" + getPackageName() + "/files/scenario.data");

        if (!scenarioFile.exists()) {
            // scenario.data does not exist
            try {
                // A new empty file gets an empty ini, and scenarioFileMap keeps its contents.
                scenarioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                iniScenarioFile = new Ini(scenarioFile);
            } catch (InvalidFileFormatException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        } else {
            try {

                initGame();

                // A null version throws here and is caught below, so that case keeps the data that
                // was just loaded.
                String version = getScenario("scenario", "version");
                if (!version.equals("0.70")) {
                    // versions are not equal -> delete and create a new scenario.data
                    scenarioFile.delete();
                    scenarioFileMap.clear();
                    try {
                        scenarioFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        iniScenarioFile = new Ini(scenarioFile);
                    } catch (InvalidFileFormatException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        gameFile = new File("data/data/" + getPackageName() + "/files/game.data");

        // A new game.data gets an empty ini. An existing one is loaded only when initGame has not
        // already set iniGameFile, so it is not read twice.
        if (!gameFile.exists()) {
            // game.data does not exist
            try {
                gameFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                iniGameFile = new Ini(gameFile);
            } catch (InvalidFileFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (iniGameFile == null) {
            initGameFile();
        }

    }

    /**
     * Builds a fresh map by decrypting every section, key and value. An exception stops the copy
     * and returns whatever was converted up to that point.
     */
    public Map<String, HashMap<String, String>> getGameFileMap() {
        Map<String, HashMap<String, String>> res = new HashMap<>();
        try {
            Set<Entry<String, HashMap<String, String>>> gameFileMapSet = gameFileMap.entrySet();
            for (Entry<String, HashMap<String, String>> categoryEntry : gameFileMapSet) {
                String category = Crypto.decrypt(categoryEntry.getKey(), true);
                HashMap<String, String> value = categoryEntry.getValue();

                Set<Entry<String, String>> entrySet = value.entrySet();
                for (Entry<String, String> keyEntry : entrySet) {
                    String key = Crypto.decrypt(keyEntry.getKey(), true);
                    String data = Crypto.decrypt(keyEntry.getValue(), true);

                    if (res.get(category) == null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(key, data);
                        res.put(category, map);
                    } else {
                        res.get(category).put(key, data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Replaces all saved options and progress with the given plain-text map and writes game.data
     * immediately.
     */
    public void setGameFileMap(Map<String, HashMap<String, String>> gameFileMap) {
        initMapToIniFile(gameFileMap);
    }

    public static String getPackageName() {
        return packageName;
    }        
}
