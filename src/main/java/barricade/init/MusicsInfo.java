package barricade.init;

import java.util.Vector;

/**
 * Keeps music labels (in the current language) and music sound ids in two parallel lists, so
 * index i in one matches index i in the other, like LocalesInfo.
 */
public class MusicsInfo {
    private Vector<String> musicStrings = new Vector<String>();
    private Vector<String> musicKeys = new Vector<String>();

    public String[] getMusicStrings() {
        return musicStrings.toArray(new String[musicStrings.size()]);
    }

    public String[] getMusicKeys() {
        return musicKeys.toArray(new String[musicKeys.size()]);
    }

    /**
     * Both lists grow together here, which keeps their sizes and indexes aligned.
     */
    public void addMusic(String musicString, String musicKey) {
        musicStrings.add(musicString);
        musicKeys.add(musicKey);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (int index = 0; index < musicKeys.size(); index++) {
            sb.append(index + ": " + musicStrings.get(index) + " - " + musicKeys.get(index) + "\n");
        }

        return sb.toString();
    }
}
