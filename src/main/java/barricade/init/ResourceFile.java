/*
 * Holds the common identity of a loadable resource (default name, localized name, file path,
 * checksum) and gives static helpers that work on maps of resources keyed by checksum. Resources
 * order themselves by localized name without regard to case, which alphabeticalSort uses to
 * produce a display order.
 */
package barricade.init;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * contains informations about a resource file like a board or a skin
 */
public abstract class ResourceFile implements Comparable {
    private String defaultName = null;
    private String localizedName = null;
    private File path = null;
    /**
     * -1 remains the checksum when the no-argument constructor is used.
     */
    private long checksum = -1;

    public ResourceFile() {
    }

    protected ResourceFile(String defaultName, String localizedName, File path,
        long checksum) {
        this.defaultName = defaultName;
        this.localizedName = localizedName;
        this.path = path;
        this.checksum = checksum;
    }

    public String toString() {
        return "(" + this.defaultName + " - " + this.localizedName + " - " +
        this.path + " - " + this.checksum + ")\n";
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public File getPath() {
        return path;
    }

    public long getChecksum() {
        return checksum;
    }

    /**
     * Scans the map's values in iteration order and stops at the first entry whose default name
     * equals the given one; an empty map gives false. Every entry must have a non-null default
     * name, since equals is called on it.
     */
    public static boolean containsDefaultName(
        HashMap<Long, ResourceFile> resourceFilesMap, String defaultName) {
        boolean found = false;
        ResourceFile mapResourceFile;

        for (Iterator<ResourceFile> resourceFilesIt = resourceFilesMap.values()
                                                                      .iterator();
            found == false && resourceFilesIt.hasNext();) {
            mapResourceFile = resourceFilesIt.next();

            if (mapResourceFile.getDefaultName().equals(defaultName) == true) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Same early-stopping scan as containsDefaultName, but compares localized names with
     * case-sensitive equals, so "Forest" does not match "forest" here even though sorting ignores
     * case.
     */
    public static boolean containsLocalizedName(
        HashMap<Long, ResourceFile> resourceFilesMap, String localizedName) {
        boolean found = false;
        ResourceFile mapResourceFile;

        for (Iterator<ResourceFile> resourceFilesIt = resourceFilesMap.values()
                                                                      .iterator();
            found == false && resourceFilesIt.hasNext();) {
            mapResourceFile = resourceFilesIt.next();

            if (mapResourceFile.getLocalizedName().equals(localizedName) == true) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Copies the values into a new list and sorts that list, leaving the map unchanged; an empty
     * map gives an empty list.
     */
    public static List<ResourceFile> alphabeticalSort(
        HashMap<Long, ResourceFile> resourceFilesMap) {
        List<ResourceFile> resourceFiles = new ArrayList<ResourceFile>();

        for (ResourceFile rf : resourceFilesMap.values()) {
            resourceFiles.add(rf);
        }

        Collections.sort(resourceFiles);

        return resourceFiles;
    }

    /**
     * Case-insensitive comparison of localized names, so "alpine" sorts before "Beach"; o must be
     * a ResourceFile, otherwise the cast throws ClassCastException.
     */
    public int compareTo(Object o) {
        return localizedName.compareToIgnoreCase(((ResourceFile) o).getLocalizedName());
    }


}
