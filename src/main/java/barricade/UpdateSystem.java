package barricade;

import java.awt.Desktop;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import barricade.core.XmlUtils;
import barricade.init.Initializer;
import tools.download.DownloadLauncher;
import tools.file.FileUtils;

/**
 * Update check and import of an earlier version's licence and saved games.
 * The update check reads PROGRAM_NEW_VERSION_CHECK_URL, an XML file such as
 * <pre>
 *    &lt;currentVersion&gt;&lt;version&gt;2.1.0&lt;/version&gt;&lt;/currentVersion&gt;
 * </pre>
 */
public class UpdateSystem {

	/** Connect and read timeout of the update check, in milliseconds. */
	static final int TIMEOUT = 15000;

	private UpdateSystem() {
	}

	/**
	 * Checks on a background thread whether a newer version is available, and offers it.
	 * @param userRequested true when the user asked (then "up to date" and errors are shown too)
	 */
	public static void checkForProgramNewVersionAvailabilityBackground(final boolean userRequested) {
		Thread thread = new Thread(() -> checkForProgramNewVersionAvailability(userRequested), "UpdateCheck");
		thread.setDaemon(true);
		thread.start();
	}

	private static void checkForProgramNewVersionAvailability(boolean userRequested) {
		String newVersion;
		try {
			newVersion = getNewerVersion(Barricade.PROGRAM_NEW_VERSION_CHECK_URL);
		} catch (Exception e) {
			Barricade.logger.finest("Update check failed: " + e);
			if (userRequested) {
				showMessage(format("update_check_error_msg", e.toString()), "error_dialog_title", JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		Barricade.logger.finest("Update check: newer version available: " + newVersion);
		if (newVersion != null) {
			SwingUtilities.invokeLater(() -> offerNewVersion(newVersion));
		} else if (userRequested) {
			showMessage(format("update_up_to_date_msg", Barricade.PROGRAM_VERSION), "info_dialog_title", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * @param checkUrl the URL of the current version XML file
	 * @return the version it names when newer than PROGRAM_VERSION, else null
	 * @throws Exception when the file cannot be read or holds no valid version
	 */
	static String getNewerVersion(String checkUrl) throws Exception {
		URLConnection connection = new URL(checkUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		Document document;
		try (InputStream in = connection.getInputStream()) {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		String version = XmlUtils.checkAndGetStringFromTag(document.getDocumentElement(), "version");
		return compareVersions(version, Barricade.PROGRAM_VERSION) > 0 ? version : null;
	}

	/** Compares two major.minor.maintenance versions number by number (a missing number is 0). */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** Offers the download and the new features page of a newer version (on the Swing thread). */
	private static void offerNewVersion(String newVersion) {
		String[] options = { Barricade.messages.getString("update_download_button"),
				Barricade.messages.getString("update_new_features_button"), Barricade.messages.getString("update_later_button") };
		int choice = JOptionPane.showOptionDialog(Barricade.barricade,
				format("update_new_version_msg", newVersion, Barricade.PROGRAM_VERSION),
				Barricade.messages.getString("update_new_version_title"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		if (choice == 0) {
			// The download and its progress window must not run on the Swing thread
			String url = Initializer.getLocalizedUrl(Barricade.PROGRAM_DOWNLOAD_BASE_URL);
			Thread thread = new Thread(() -> new DownloadLauncher(url, Barricade.PROGRAM_NAME, true, Barricade.debug, Barricade.logger,
					Barricade.messages, Barricade.iconImage).dowloadAndExecuteFile(), "Download");
			thread.start();
		} else if (choice == 1) {
			browse(Initializer.getLocalizedUrl(Barricade.PROGRAM_NEW_FEATURES_BASE_URL));
		}
	}

	/**
	 * Opens the browser on the page of the features an unregistered copy lacks.
	 */
	public static void visitBlockedFeaturesURL() {
		browse(Initializer.getLocalizedUrl(Barricade.PROGRAM_BLOCKED_FEATURES_BASE_URL));
	}

	private static void browse(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			// No desktop or no browser: show the address instead
			Barricade.logger.warning("Cannot browse " + url + ": " + e);
			showMessage(format("update_browser_error_msg", url), "error_dialog_title", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies the licence file of the newest earlier version that has one into this version's folder,
	 * unless this version has one already, then checks the registration again.
	 * @param verbose true to tell the user the outcome
	 */
	public static void detectAndFetchOlderProgramVersionLicense(boolean verbose) {
		File target = new File(Initializer.userAppDataDir, Initializer.USER_KEY_FILE_NAME);
		String importedVersion = null;
		for (int i = 0; i < Barricade.PROGRAM_VERSIONS_HISTORIC.length && !target.exists(); i++) {
			String version = Barricade.PROGRAM_VERSIONS_HISTORIC[i];
			File olderFile = new File(Initializer.getUserAppDataDir(version), Initializer.USER_KEY_FILE_NAME);
			if (olderFile.isFile() && copy(olderFile, target)) {
				importedVersion = version;
			}
		}
		if (importedVersion != null) {
			Barricade.logger.finest("Imported the licence file of version " + importedVersion);
			Barricade.checkProductRegistration();
			if (Barricade.barricade != null) {
				SwingUtilities.invokeLater(() -> Barricade.barricade.updateTitle());
			}
		}
		if (verbose) {
			showMessage(importedVersion != null ? format("update_license_imported_msg", importedVersion)
					: Barricade.messages.getString("update_license_not_found_msg"), "info_dialog_title", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Copies the saved games of the newest earlier version that has some into this version's saved games
	 * folder, leaving the files already there untouched.
	 */
	public static void detectAndFetchOlderProgramVersionSavedGames() {
		File targetDir = new File(Initializer.userAppDataDir, Initializer.SAVED_GAMES_DIR_NAME);
		for (String version : Barricade.PROGRAM_VERSIONS_HISTORIC) {
			File[] files = new File(Initializer.getUserAppDataDir(version), Initializer.SAVED_GAMES_DIR_NAME).listFiles(File::isFile);
			if (files != null && files.length > 0) {
				for (File file : files) {
					File target = new File(targetDir, file.getName());
					if (!target.exists() && copy(file, target)) {
						Barricade.logger.finest("Imported saved game " + file);
					}
				}
				return;
			}
		}
	}

	private static boolean copy(File from, File to) {
		try {
			FileUtils.copyFile(from, to, false);
			return true;
		} catch (Exception e) {
			Barricade.logger.warning("Cannot copy " + from + " to " + to + ": " + e);
			return false;
		}
	}

	private static String format(String key, Object... arguments) {
		return MessageFormat.format(Barricade.messages.getString(key), arguments);
	}

	private static void showMessage(String text, String titleKey, int type) {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(Barricade.barricade, text,
				Barricade.messages.getString(titleKey), type));
	}
}
