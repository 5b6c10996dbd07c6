package barricade;

/**
 * Update check and import of an earlier version's licence and saved games.
 */
public class UpdateSystem {

	private UpdateSystem() {
	}

	public static void checkForProgramNewVersionAvailabilityBackground(boolean userRequested) {
		throw new UnsupportedOperationException();
	}

	public static void detectAndFetchOlderProgramVersionLicense(boolean verbose) {
		throw new UnsupportedOperationException();
	}

	public static void detectAndFetchOlderProgramVersionSavedGames() {
		throw new UnsupportedOperationException();
	}

	public static void visitBlockedFeaturesURL() {
		throw new UnsupportedOperationException();
	}
}
