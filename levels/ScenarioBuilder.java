import com.velteno.beetlebreaker.helpers.Crypto;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Builds data/scenario/scenario.data from the plain level source levels/scenario.ini: every section
 * name, key and value (an empty one too) is encrypted with the game's own Crypto under its static
 * key, which is how FilePreferences.getScenario looks them up. README gives the command.
 */
public class ScenarioBuilder {

	/**
	 * args[0] is the plain source and args[1] the output file, which is overwritten. Lines are
	 * read as UTF-8 and written as UTF-8.
	 */
	public static void main(String[] args) throws Exception {
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(args[1]), StandardCharsets.UTF_8))) {
			for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					// The first and last characters are dropped, so a section must be "[name]" on
					// one line, with only spaces after the bracket.
					out.println("[" + Crypto.encrypt(line.substring(1, line.length() - 1), false) + "]");
				} else {
					int eq = line.indexOf('=');
					// Only the first '=' splits the line, so a value may contain '='. A line with
					// no '=' makes substring throw, which stops the build.
					out.println(Crypto.encrypt(line.substring(0, eq).trim(), false) + " = "
							+ Crypto.encrypt(line.substring(eq + 1).trim(), false));
				}
			}
		}
	}
}
