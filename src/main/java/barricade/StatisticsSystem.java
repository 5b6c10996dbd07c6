package barricade;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Sends the run statistics: one report per run, posted as a form
 * (locale, version, registered, name, mail) to the statistics URL.
 */
public class StatisticsSystem {

	private StatisticsSystem() {
	}

	/**
	 * Posts the report of this run on a background thread; failures are only logged.
	 */
	public static void sendRunStatistics(String url, Locale locale, String programVersion, boolean isRegistered, String userName, String userMail) {
		String form = "locale=" + encode(String.valueOf(locale)) + "&version=" + encode(programVersion) + "&registered=" + isRegistered
				+ "&name=" + encode(userName) + "&mail=" + encode(userMail);
		Thread thread = new Thread(() -> post(url, form), "RunStatistics");
		thread.setDaemon(true);
		thread.start();
	}

	private static void post(String url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(UpdateSystem.TIMEOUT);
			connection.setReadTimeout(UpdateSystem.TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			connection.disconnect();
			log("Run statistics sent, answer " + code);
		} catch (Exception e) {
			log("Run statistics not sent: " + e);
		}
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static void log(String message) {
		if (Barricade.logger != null) {
			Barricade.logger.finest(message);
		}
	}
}
