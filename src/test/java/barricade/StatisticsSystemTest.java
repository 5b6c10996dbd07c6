/*
 * Sends one run report to a local WebsiteServer serving a temporary folder and checks that the
 * posted form shows up in the file the server writes.
 */
package barricade;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.website.WebsiteServer;

public class StatisticsSystemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aRunReportReachesTheSiteWithItsFields() throws Exception {
		// The port the server actually uses is read back with getPort to build the report URL.
		WebsiteServer website = new WebsiteServer(0, folder.getRoot());
		website.start();
		try {
			StatisticsSystem.sendRunStatistics("http://127.0.0.1:" + website.getPort() + "/stats/run_stats_handler.php", Locale.FRANCE, "2.0.0",
					false, "Jean Dupont", null);
			File posted = new File(folder.getRoot(), WebsiteServer.POSTED_FILE_NAME);
			// Polls up to 100 times at 50 ms, about five seconds, until the posted file has
			// content.
			for (int i = 0; i < 100 && posted.length() == 0; i++) {
				Thread.sleep(50);
			}
			String report = Files.readString(posted.toPath());
			// The space in the name is form-encoded as + and the null mail gives an empty mail=
			// field.
			assertTrue(report, report.contains("/stats/run_stats_handler.php locale=fr_FR&version=2.0.0&registered=false&name=Jean+Dupont&mail=\n"));
		} finally {
			website.stop();
		}
	}
}
