package tools.download;

import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The download launcher as the update offer builds it, fetching from a one-response HTTP server on this machine.
 */
public class DownloadLauncherTest {

	private static final String SCRIPT = "#!/bin/sh\necho ran > \"$1\"\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aWholeDownloadIsRunWithItsArgumentsAndACutOneIsNot() throws Exception {
		File ran = new File(folder.getRoot(), "ran");
		launch("Content-Length: " + SCRIPT.length(), SCRIPT, ran);
		long end = System.currentTimeMillis() + 10000;
		while (!ran.exists()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the downloaded script did not run");
			}
			Thread.sleep(50);
		}
		ran.delete();

		// the connection closes before the announced length, or within a chunk
		launch("Content-Length: " + (SCRIPT.length() + 100), SCRIPT, ran);
		launch("Transfer-Encoding: chunked", Integer.toHexString(SCRIPT.length() + 100) + "\r\n" + SCRIPT, ran);
		Thread.sleep(1000);
		assertFalse(ran.exists());
	}

	/** Serves one response with that header and body, then closes; downloads it and runs it with the file as argument. */
	private static void launch(String header, String body, File argument) throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (ServerSocket s = server; Socket socket = s.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				while (!request.readLine().isEmpty()) {
					// the request's head
				}
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + header + "\r\n\r\n" + body).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/download/script.sh";
		new DownloadLauncher(url, "Script", false, false, Logger.getLogger("test"), null, null).dowloadAndExecuteFile(argument.getAbsolutePath());
		thread.join();
	}
}
