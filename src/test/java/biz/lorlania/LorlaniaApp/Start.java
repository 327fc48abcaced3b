package biz.lorlania.LorlaniaApp;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The app's start here: MainActivity launched by Robolectric with the stand-ins, answering the page
 * calls in the file that -Dcalls names, one JSON message a line ("sync " before a sync call), each
 * reply printed. Not a test: mvn test -Dtest=Start -Dcalls=FILE
 */
public class Start extends AppRun {

	@Test
	public void answerPageCalls() throws Exception {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.startsWith("sync ")) {
				System.out.println(sync(line.substring(5)));
			} else if (!line.isEmpty()) {
				System.out.println(call(line));
			}
		}
	}
}
