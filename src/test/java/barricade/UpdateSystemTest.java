/*
 * Checks UpdateSystem.getNewerVersion against a currentVersion.xml served by a local WebsiteServer
 * from a temporary folder. Before each test the server starts and checkUrl points at that file.
 * publish rewrites the file, so one test can check several published versions in turn.
 */
package barricade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.website.WebsiteServer;

public class UpdateSystemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebsiteServer website;
	private String checkUrl;

	@Before
	public void startWebsite() throws Exception {
		website = new WebsiteServer(0, folder.getRoot());
		website.start();
		checkUrl = "http://127.0.0.1:" + website.getPort() + "/update/currentVersion.xml";
	}

	@After
	public void stopWebsite() {
		website.stop();
	}

	private void publish(String version) throws Exception {
		// Written under the served root, at the path that checkUrl asks for.
		File file = new File(folder.getRoot(), "update/currentVersion.xml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "<?xml version=\"1.0\"?><currentVersion><version>" + version + "</version></currentVersion>");
	}

	@Test
	public void onlyANewerVersionIsOffered() throws Exception {
		publish("2.0.1<!-- note --> ");
		// The XML comment and the trailing space inside the element are not part of the returned
		// version.
		assertEquals("2.0.1", UpdateSystem.getNewerVersion(checkUrl));
		publish("10.0");
		// A version with a higher first part is offered as well.
		assertEquals("10.0", UpdateSystem.getNewerVersion(checkUrl));
		publish(Barricade.PROGRAM_VERSION);
		// The running version itself, and then an older one, both give null.
		assertNull(UpdateSystem.getNewerVersion(checkUrl));
		publish("1.6.0");
		assertNull(UpdateSystem.getNewerVersion(checkUrl));
	}

	@Test
	public void aMissingOrBadVersionFileIsAnError() throws Exception {
		// On the first pass nothing has been published, so the file is missing; the second pass
		// publishes a version that is not a number.
		for (String version : new String[] { null, "two" }) {
			if (version != null) {
				publish(version);
			}
			try {
				UpdateSystem.getNewerVersion(checkUrl);
				fail("no error for " + version);
			} catch (Exception e) {
				// expected: reported when the user asked
			}
		}
	}
}
