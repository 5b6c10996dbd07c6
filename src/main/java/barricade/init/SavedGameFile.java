package barricade.init;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

/**
 * A saved game slot: the file userAppDataDir/saves/game&lt;slot&gt;.properties (format in
 * Initializer.saveGame), with the board and skin ids and the date the dialog shows.
 */
public class SavedGameFile {

    private final int slot;
    private final File file;
    private Date date = null;
    private long boardChecksum = -1;
    private long skinChecksum = -1;

    /**
     * The saved game of a slot, empty until saved to.
     * @param slot the slot index
     */
    public SavedGameFile(int slot) {
        this.slot = slot;
        this.file = new File(Initializer.userAppDataDir + File.separator + Initializer.SAVED_GAMES_DIR_NAME, "game" + slot + ".properties");
        if (file.exists()) {
            // An unreadable file still shows as used (its date is the file's), with unknown ids.
            date = new Date(file.lastModified());
            Properties properties = load();
            if (properties != null) {
                try {
                    date = new Date(Long.parseLong(properties.getProperty("date")));
                    boardChecksum = Long.parseLong(properties.getProperty("board"));
                    skinChecksum = Long.parseLong(properties.getProperty("skin"));
                } catch (RuntimeException e) {
                    // Keeps what could be read
                }
            }
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * @return when the game was saved, null for an empty slot
     */
    public Date getDate() {
        return date;
    }

    public long getBoardChecksum() {
        return boardChecksum;
    }

    public long getSkinChecksum() {
        return skinChecksum;
    }

    /**
     * @return the slot's content, null when absent or unreadable
     */
    Properties load() {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
            return properties;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    void store(Properties properties) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Barricade saved game");
        }
        date = new Date(Long.parseLong(properties.getProperty("date")));
        boardChecksum = Long.parseLong(properties.getProperty("board"));
        skinChecksum = Long.parseLong(properties.getProperty("skin"));
    }

    public String toString() {
        return "(slot " + slot + " - " + file + " - " + date + " - board " + boardChecksum + " - skin " + skinChecksum + ")";
    }
}
