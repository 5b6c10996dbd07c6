package barricade;

import java.util.Locale;

/**
 * Sends the run statistics.
 */
public class StatisticsSystem {

	private StatisticsSystem() {
	}

	public static void sendRunStatistics(String url, Locale locale, String programVersion, boolean isRegistered, String userName, String userMail) {
		throw new UnsupportedOperationException();
	}
}
