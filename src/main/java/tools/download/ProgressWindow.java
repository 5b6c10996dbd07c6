/*
 * Shows a download's progress as a column of text lines, a progress bar and a Cancel button. Every
 * public setter hands its change to change, which runs it on the Swing thread and then rebuilds
 * all the label texts from the fields. The setters can therefore come in any order from any
 * thread, and each text shows the latest prefixes and numbers together. The Cancel button and the
 * window's close box both lead to cancel, which cancels the launcher and disposes of the window.
 */
package tools.download;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The window that shows a download's progress. Its Cancel button, or closing it, cancels the download.
 * The texts are set on the Swing thread, whatever thread calls.
 */
public class ProgressWindow extends JFrame {

    private final DownloadLauncher launcher;
    private final JProgressBar progressBar;
    private final JLabel urlLabel = new JLabel(), sizeLabel = new JLabel(), rateLabel = new JLabel(), averageRateLabel = new JLabel(),
            elapsedTimeLabel = new JLabel(), remainingTimeLabel = new JLabel(), statusLabel = new JLabel();

    // Written and read on the Swing thread only
    private String urlPrefix = "", remainingTimePrefix = "", elapsedTimePrefix = "", hourStr = "h", minuteStr = "min", secondStr = "s",
            sizePrefix = "", sizeSeparator = "/", sizeUnit = "", averageRatePrefix = "", ratePrefix = "", rateUnit = "", url = "";
    /**
     * A negative totalSize or remainingTime is shown as "?" until a real value arrives, which is
     * why they start at -1.
     */
    private float totalSize = -1, size = 0, rate = 0, averageRate = 0;
    private long elapsedTime = 0, remainingTime = -1;

    /**
     * min and max bound the progress bar, and updateTotalPercentage passes its value to the bar
     * unchanged, so it reads as a percentage only when the range is 0 to 100.
     */
    public ProgressWindow(DownloadLauncher launcher, String title, int min, int max) {
        super(title);
        this.launcher = launcher;
        progressBar = new JProgressBar(min, max);
        progressBar.setStringPainted(true);
        // Only the width is fixed at 480; the height stays the bar's own preferred height.
        progressBar.setPreferredSize(new Dimension(480, progressBar.getPreferredSize().height));
        // One column with as many rows as are added and a 4 px gap between them, so the order of
        // the add calls below is the top-to-bottom order of the lines.
        JPanel lines = new JPanel(new GridLayout(0, 1, 0, 4));
        lines.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        lines.add(statusLabel);
        lines.add(urlLabel);
        lines.add(progressBar);
        lines.add(sizeLabel);
        lines.add(rateLabel);
        lines.add(averageRateLabel);
        lines.add(elapsedTimeLabel);
        lines.add(remainingTimeLabel);
        // The button text comes from the look and feel's option pane text, so it follows the
        // platform's language.
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> cancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancelButton);
        add(lines, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // With DO_NOTHING_ON_CLOSE the close box does not hide the window by itself; the window
        // listener below sends it through cancel, so closing also cancels the download.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Runs on the Swing thread, from the button or from the close box, and asks the launcher to
     * cancel before the window goes away.
     */
    private void cancel() {
        launcher.cancel();
        dispose();
    }

    /** Runs a change then shows the texts again, on the Swing thread. */
    private void change(Runnable change) {
        // invokeLater runs queued changes one after another in the order they were posted. Every
        // run rewrites all the labels. For example, with size 1.5, totalSize 3 and sizeUnit "MB",
        // the size line reads "<sizePrefix> 1.50 / 3.00 MB".
        SwingUtilities.invokeLater(() -> {
            change.run();
            urlLabel.setText(urlPrefix + " " + url);
            sizeLabel.setText(sizePrefix + " " + megabytes(size) + " " + sizeSeparator + " " + (totalSize < 0 ? "?" : megabytes(totalSize)) + " " + sizeUnit);
            rateLabel.setText(ratePrefix + " " + String.format("%.1f", rate) + " " + rateUnit);
            averageRateLabel.setText(averageRatePrefix + " " + String.format("%.1f", averageRate) + " " + rateUnit);
            elapsedTimeLabel.setText(elapsedTimePrefix + " " + duration(elapsedTime));
            remainingTimeLabel.setText(remainingTimePrefix + " " + (remainingTime < 0 ? "?" : duration(remainingTime)));
        });
    }

    /**
     * Two decimals in the default locale, so the decimal separator may be a comma.
     */
    private static String megabytes(float value) {
        return String.format("%.2f", value);
    }

    /** A duration such as "1 h 5 min 3 s", in the texts given. */
    private String duration(long millis) {
        // For 3903000 ms: seconds 3903, hours 1, minutes 65 % 60 = 5, and 3903 % 60 = 3 gives "1 h
        // 5 min 3 s". Minutes are kept whenever hours are shown, so 3600000 gives "1 h 0 min 0 s",
        // while 45000 gives just "45 s".
        long seconds = millis / 1000, hours = seconds / 3600, minutes = seconds / 60 % 60;
        return (hours > 0 ? hours + " " + hourStr + " " : "") + (hours > 0 || minutes > 0 ? minutes + " " + minuteStr + " " : "")
                + seconds % 60 + " " + secondStr;
    }

    public void setCurrentUrlPrefixLabel(String text) {
        change(() -> urlPrefix = text);
    }

    public void setRemainingTimePrefixLabel(String text) {
        change(() -> remainingTimePrefix = text);
    }

    public void setElapsedTimePrefixLabel(String text) {
        change(() -> elapsedTimePrefix = text);
    }

    public void setHourStr(String text) {
        change(() -> hourStr = text);
    }

    public void setMinuteStr(String text) {
        change(() -> minuteStr = text);
    }

    public void setSecondStr(String text) {
        change(() -> secondStr = text);
    }

    public void setSizePrefixLabel(String text) {
        change(() -> sizePrefix = text);
    }

    public void setSizeSeparator(String text) {
        change(() -> sizeSeparator = text);
    }

    public void setSizeUnitText(String text) {
        change(() -> sizeUnit = text);
    }

    public void setAverageRatePrefixLabel(String text) {
        change(() -> averageRatePrefix = text);
    }

    public void setRatePrefixLabel(String text) {
        change(() -> ratePrefix = text);
    }

    public void setRateUnitText(String text) {
        change(() -> rateUnit = text);
    }

    /**
     * The status label is set inside the change itself; it is not part of the rebuilt texts.
     */
    public void setStatusLabel(String text) {
        change(() -> statusLabel.setText(text));
    }

    public void updateURL(String url) {
        change(() -> this.url = url);
    }

    /** @param megabytes the file's size, negative when unknown */
    public void setTotalSize(float megabytes) {
        change(() -> totalSize = megabytes);
    }

    public void updateElapsedTime(long millis) {
        change(() -> elapsedTime = millis);
    }

    /**
     * The bar's value is set inside the change, and the label texts are rebuilt afterwards as with
     * every other setter.
     */
    public void updateTotalPercentage(int percent) {
        change(() -> progressBar.setValue(percent));
    }

    public void updateRate(float kbPerSecond) {
        change(() -> rate = kbPerSecond);
    }

    public void updateSize(float megabytes) {
        change(() -> size = megabytes);
    }

    public void updateRemainingTime(long millis) {
        change(() -> remainingTime = millis);
    }

    public void updateAverageRate(float kbPerSecond) {
        change(() -> averageRate = kbPerSecond);
    }
}
