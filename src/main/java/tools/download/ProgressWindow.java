package tools.download;

import javax.swing.JFrame;

/**
 * The window that shows a download's progress.
 */
public class ProgressWindow extends JFrame {

	public ProgressWindow(DownloadLauncher launcher, String title, int min, int max) {
		throw new UnsupportedOperationException();
	}

	public void setCurrentUrlPrefixLabel(String text) {
		throw new UnsupportedOperationException();
	}

	public void setRemainingTimePrefixLabel(String text) {
		throw new UnsupportedOperationException();
	}

	public void setElapsedTimePrefixLabel(String text) {
		throw new UnsupportedOperationException();
	}

	public void setHourStr(String text) {
		throw new UnsupportedOperationException();
	}

	public void setMinuteStr(String text) {
		throw new UnsupportedOperationException();
	}

	public void setSecondStr(String text) {
		throw new UnsupportedOperationException();
	}

	public void setSizePrefixLabel(String text) {
		throw new UnsupportedOperationException();
	}

	public void setSizeSeparator(String text) {
		throw new UnsupportedOperationException();
	}

	public void setSizeUnitText(String text) {
		throw new UnsupportedOperationException();
	}

	public void setAverageRatePrefixLabel(String text) {
		throw new UnsupportedOperationException();
	}

	public void setRatePrefixLabel(String text) {
		throw new UnsupportedOperationException();
	}

	public void setRateUnitText(String text) {
		throw new UnsupportedOperationException();
	}

	public void setStatusLabel(String text) {
		throw new UnsupportedOperationException();
	}

	public void updateURL(String url) {
		throw new UnsupportedOperationException();
	}

	public void setTotalSize(float megabytes) {
		throw new UnsupportedOperationException();
	}

	public void updateElapsedTime(long millis) {
		throw new UnsupportedOperationException();
	}

	public void updateTotalPercentage(int percent) {
		throw new UnsupportedOperationException();
	}

	public void updateRate(float kbPerSecond) {
		throw new UnsupportedOperationException();
	}

	public void updateSize(float megabytes) {
		throw new UnsupportedOperationException();
	}

	public void updateRemainingTime(long millis) {
		throw new UnsupportedOperationException();
	}

	public void updateAverageRate(float kbPerSecond) {
		throw new UnsupportedOperationException();
	}
}
