package tools.download;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * A class which is a launcher for a downloaded file.
 * This will download a file and execute it, using a JVM
 * when the file is a jar file.
 *
 * When run as a standalone application, its settings are read from
 * the download-launcher.* system properties.
 *
 * To run it in some other application:
 * <pre>
 *    DownloadLauncher downLoader = new DownloadLauncher(downLoadURL, appName, progressWindow, debug, logger, messages, iconImage);
 *    downLoader.dowloadAndExecuteFile();
 * </pre>
 */
public class DownloadLauncher {

    // Command line argument property names
    public static final String P_DOWNLOAD_LAUNCHER_PREFIX = "download-launcher";
    public static final String P_LAUNCHED_FILE_URL = P_DOWNLOAD_LAUNCHER_PREFIX + ".launched.fileUrl";
    public static final String P_LAUNCHED_APP = P_DOWNLOAD_LAUNCHER_PREFIX + ".launched.app";
    public static final String P_PROGRESS_WINDOW = P_DOWNLOAD_LAUNCHER_PREFIX + ".launched.progressWindow";
    private final String P_DEBUG = P_DOWNLOAD_LAUNCHER_PREFIX + ".debug";

    private boolean debug = false;
    private String launchedFileUrl = null;
    private boolean displayProgressWindow = true;
    Image iconImage = null;
    private String launchedApp = null;

    private boolean standAlone = true;
    private Logger logger = null;
    private ResourceBundle messages = null;

    private volatile boolean cancel = false;

    private DownloadLauncher() {
    }
    /**
     * Used by other applications that use this tool
     * so that standAlone mode is false. So, use logger instead
     * of System.out/System.err
     *
     */
    public DownloadLauncher(String launchedFileUrl, String launchedApp, boolean displayProgressWindow, boolean debug, Logger logger, ResourceBundle messages, Image iconImage) {
        this.launchedFileUrl = launchedFileUrl;
        this.launchedApp = launchedApp;
        this.displayProgressWindow = displayProgressWindow;
        this.debug = debug;
        this.logger = logger;
        this.messages = messages;
        this.iconImage = iconImage;
        this.standAlone = false;
    }

    private void WARNING(String msg) {
        if (standAlone) {
            System.err.println("Warning: " + msg);
        } else {
            logger.warning("Warning: " + msg);
        }
    }

    private void ERROR(String msg) {
        if (standAlone) {
            System.err.println("Error: " + msg);
        } else {
            logger.severe("Error: " + msg);
        }
    }

    private void DEBUG(String msg) {
        if (standAlone) {
            if (debug) {
                System.err.println("Debug: " + msg);
            }
        } else {
            logger.finest("Debug: " + msg);
        }
    }

    private void SYSTEM_EXIT(int exitCode) {
        System.exit(exitCode);
    }

    /*
     * Properties can either be:
     * 1/ set as command line arguments when called in a standalone way and
     *    read using System.getProperty()
     * 2/ passed to the constructor in case of reusing DownloadLauncher in another application
     *
     */
    private void loadProperties() {

        // debug
        debug = Boolean.valueOf(System.getProperty(P_DEBUG, "false"));

        // displayProgressWindow
        displayProgressWindow = Boolean.valueOf(System.getProperty(P_PROGRESS_WINDOW, "true"));

        launchedFileUrl = System.getProperty(P_LAUNCHED_FILE_URL); // no default value
        if (launchedFileUrl == null) {
            ERROR("Need property " + P_LAUNCHED_FILE_URL + " to be defined");
            SYSTEM_EXIT(1);
        }

        launchedApp = System.getProperty(P_LAUNCHED_APP); // name of the application : no default value
        if (launchedApp == null) {
            ERROR("Need property " + P_LAUNCHED_APP + " to be defined");
            SYSTEM_EXIT(1);
        }

        DEBUG("loadProperties: using properties: " +
                P_DEBUG + "=" + debug + "," +
                P_LAUNCHED_FILE_URL + "=" + launchedFileUrl + "," +
                P_LAUNCHED_APP + "=" + launchedApp + "," +
                P_PROGRESS_WINDOW + "=" + displayProgressWindow);
    }

    /**
     * Download a file to a temporary file, and return the local File object.
     *
     * @param location URL to download
     */
    private File downloadFile(URL location) {

        File tempFile = null;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        ProgressWindow progressWindow = null;

        int maxRead = 1024 * 5;
        byte[] buffer = new byte[maxRead];

        String filePathName = location.getPath();
        int index = filePathName.lastIndexOf("/");
        String fileName = filePathName.substring(index);
        fileName = fileName + "." + System.currentTimeMillis();

        try {

            URLConnection connection = location.openConnection();
            connection.connect();

            int fileSize = connection.getContentLength();

            inStream = connection.getInputStream();
            launchedFileUrl = connection.getURL().toString(); // after redirections: the file that is run

            tempFile = File.createTempFile(fileName, null);
            DEBUG("downloadFile: Copying " + location + " to " + tempFile + " ...");
            DEBUG("downloadFile: Size of file to download: " + fileSize + " bytes ...");
            outStream = new FileOutputStream(tempFile);

            if (displayProgressWindow) {
                // Initialize progress window
                String progressWindowTitle = messages.getString("download_launcher_downloadOf") + " " + launchedApp;
                progressWindow = new ProgressWindow(this, progressWindowTitle, 0, 100);
                if (iconImage != null) {
                    progressWindow.setIconImage(iconImage);
                }

                progressWindow.setCurrentUrlPrefixLabel(messages.getString("download_launcher_currentFilePrefixLabel"));
                progressWindow.setRemainingTimePrefixLabel(messages.getString("download_launcher_remainingTimePrefixLabel"));
                progressWindow.setElapsedTimePrefixLabel(messages.getString("download_launcher_elapsedTimePrefixLabel"));
                progressWindow.setHourStr(messages.getString("download_launcher_hourStr"));
                progressWindow.setMinuteStr(messages.getString("download_launcher_minuteStr"));
                progressWindow.setSecondStr(messages.getString("download_launcher_secondStr"));
                progressWindow.setSizePrefixLabel(messages.getString("download_launcher_sizePrefixLabel"));
                progressWindow.setSizeSeparator(messages.getString("download_launcher_sizeSeparator"));
                progressWindow.setSizeUnitText(messages.getString("download_launcher_sizeUnit"));
                progressWindow.setAverageRatePrefixLabel(messages.getString("download_launcher_averageRatePrefixLabel"));
                progressWindow.setRatePrefixLabel(messages.getString("download_launcher_ratePrefixLabel"));
                progressWindow.setRateUnitText(messages.getString("download_launcher_rateUnit"));
                progressWindow.setStatusLabel(messages.getString("download_launcher_statusLabel"));

                progressWindow.updateURL(location.toString());
                progressWindow.setTotalSize(((float) fileSize / (1024 * 1024)));
                progressWindow.updateElapsedTime(0L);

                progressWindow.setVisible(true);
                progressWindow.toFront();
            }

            int numRead = 0;
            int totalRead = 0;
            int percentage = 0;
            int usedPercentage = percentage;
            int percentageStep = 5;
            long usedTime = System.currentTimeMillis();
            long beginTime = usedTime;
            long currentTime;
            long referenceInterval = 1000L;
            int referenceRead = 0;
            while ((numRead = inStream.read(buffer, 0, maxRead)) != -1) {

                if (cancel) {
                    // just cancelled, clean up and return
                    break;
                }

                //writes to the file you are creating
                outStream.write(buffer, 0, numRead);

                totalRead += numRead;

                if (fileSize > 0) {
                    percentage = (int) (100L * totalRead / fileSize);

                    if (displayProgressWindow) {
                        progressWindow.updateTotalPercentage(percentage);
                    }

                    currentTime = System.currentTimeMillis();
                    long interval = currentTime - usedTime;
                    referenceRead += numRead;
                    long remaining;
                    if (interval > referenceInterval) {
                        // update rate
                        DEBUG("downloadFile: " + numRead + " bytes read in " + interval + " milliseconds");
                        float rate = (float) referenceRead / 1024 / ((float) interval / 1000);
                        DEBUG("downloadFile: using rate: " + rate);
                        if (displayProgressWindow) {
                            progressWindow.updateRate(rate);
                        }
                        // update size
                        float currentSize = (float) totalRead / (1024 * 1024);

                        if (displayProgressWindow) {
                            progressWindow.updateSize(currentSize);
                        }
                        // update remaining time
                        remaining = (long) ((fileSize - totalRead) / ((float) totalRead / (currentTime - beginTime)));

                        if (displayProgressWindow) {
                            progressWindow.updateRemainingTime(remaining);
                            progressWindow.updateElapsedTime(currentTime - beginTime);
                        }
                        // update average rate
                        float averageRate = (float) totalRead / 1024 / ((float) (currentTime - beginTime) / 1000);
                        if (displayProgressWindow) {
                            progressWindow.updateAverageRate(averageRate);
                        }
                        referenceRead = 0;
                        usedTime = currentTime;
                    }

                    int mod = (percentage / percentageStep) * percentageStep;
                    if (usedPercentage < mod / percentageStep) {
                        String dots = " ...";
                        if (mod == 100) {
                            dots = "";
                        }
                        DEBUG("downloadFile: downloaded " + mod + "%" + dots);
                        usedPercentage = mod / percentageStep;
                    }
                }
            }
            if (!cancel && fileSize > 0 && totalRead < fileSize) {
                throw new IOException("connection closed after " + totalRead + " of " + fileSize + " bytes");
            }
            //Close the streams
            outStream.close();
            inStream.close();

            if (displayProgressWindow) {
                progressWindow.setVisible(false);
                progressWindow.dispose();
            }

        } catch (IOException e) {
            WARNING("Could not copy file to download from " + location + " to " + tempFile + " : " + e.getMessage());
            // A partial file is neither kept nor run
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e2) {
                WARNING("Could not close download streams: " + e2.getMessage());
            }
            if (progressWindow != null) {
                progressWindow.dispose();
            }
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        }
        DEBUG("downloadFile: created local file: " + tempFile);
        return tempFile;
    }

    /**
     * Loads internationalized messages. If not possible load the English resources
     *
     *
     */
    private void initMessages() {
        try {
            messages = ResourceBundle.getBundle("tools.download.strings", Locale.getDefault());
        } catch (MissingResourceException e2) {
            messages = ResourceBundle.getBundle("tools.download.strings", Locale.ENGLISH);
        }
    }

    /**
     * Run a jar ; use java of the running JRE, then java in PATH ...
     *
     *
     */
    private void runJar(File jarFile, String... cmdLineArgs) {

        String[] args = new String[3 + cmdLineArgs.length];

        // 1/ try using java in the JRE that is running this application
        String java = System.getProperty("java.home");
        args[0] = java + File.separator + "bin" + File.separator + "java";

        args[1] = "-jar";
        args[2] = jarFile.getAbsolutePath();
        
        for (int i = 3; i < args.length; i++) {
            args[i] = cmdLineArgs[i - 3];
        }

        DEBUG("runJar: gonna call: " + arrayToString(args));

        try {
            new ProcessBuilder(args).start();
        } catch (IOException e) {
            ERROR("Cannot execute command: " + arrayToString(args));

            // 2/ try "java" in PATH
            args[0] = "java";
            DEBUG("runJar: gonna call: " + arrayToString(args));
            try {
                new ProcessBuilder(args).start();
            } catch (IOException e2) {
                ERROR("Cannot execute command: " + arrayToString(args));
            }
        }
    }

    /**
     * Run an executable
     *
     * @param executableFile
     *
     *
     */
    private void runExecutable(File executableFile, String... cmdLineArgs) {
        String[] args = null;
        try {

            args = new String[1 + cmdLineArgs.length];
            args[0] = executableFile.getCanonicalPath();
            executableFile.setExecutable(true); // a downloaded file has no execute right

            for (int i = 1; i < args.length; i++) {
                args[i] = cmdLineArgs[i - 1];
            }

            DEBUG("runExecutable: gonna call: " + arrayToString(args));

            new ProcessBuilder(args).start();
        } catch (IOException e) {
            ERROR("Cannot execute command: " + arrayToString(args));
        }
    }

    private static String arrayToString(String[] array) {
        StringBuffer str = new StringBuffer();
        for (String item : array) {
            str.append(item);
            str.append(" ");
        }
        return str.toString();
    }

    /**
     * Download URL and try to execute it.
     *
     * @param cmdLineArgs
     *
     */
    public void dowloadAndExecuteFile(String... cmdLineArgs) {

        URL location = null;
        try {
            location = new URL(launchedFileUrl);
        } catch (MalformedURLException e) {
            ERROR("Could not create URL from " + launchedFileUrl);
            if (!standAlone) {
                // just return ...
                return;
            }
            SYSTEM_EXIT(1);
        }

        File copiedFile = downloadFile(location);

        if (copiedFile == null) {
            ERROR("Null copied file");
            if (!standAlone) {
                // just return ...
                return;
            }
            SYSTEM_EXIT(1);
        }

        // then execute URL

        boolean isJarFile = false;
        String urlFileName = launchedFileUrl; // set by downloadFile to the URL reached after redirections
        if (urlFileName == null) {
            ERROR("Could not get file name from URL");
            if (!standAlone) {
                // just return ...
                return;
            }
            SYSTEM_EXIT(1);
        }
        urlFileName = urlFileName.split("[?#]")[0]; // the extension is that of the path

        int indexOfExtension = urlFileName.lastIndexOf('.');
        if (indexOfExtension == -1 || indexOfExtension == urlFileName.length()) {
            // do nothing, will consider that it is not a jar
        } else {
            String extension = urlFileName.substring(indexOfExtension + 1);
            if (extension.equalsIgnoreCase("jar")) {
                isJarFile = true;
                DEBUG("Detected that downloaded file is a jar file");
            }
        }

        if (cancel) {
            return;
        }

        if (isJarFile) {
            runJar(copiedFile, cmdLineArgs);
        } else {
            runExecutable(copiedFile, cmdLineArgs);
        }
    }

    public void cancel() {
        if (!cancel) {
            cancel = true;
        }
    }

    public static void main(String[] args) {

        DownloadLauncher downLoader = new DownloadLauncher();
        downLoader.loadProperties();
        downLoader.initMessages();

        downLoader.DEBUG("Using java.home: " + System.getProperty("java.home"));

        downLoader.dowloadAndExecuteFile(args);

        downLoader.SYSTEM_EXIT(0);
    }
}
