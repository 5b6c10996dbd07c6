/*
 * Describes a skin resource file, with no data beyond the shared resource fields.
 */
package barricade.init;

import java.io.File;

public class SkinFile extends ResourceFile {
    public SkinFile(String defaultName, String localizedName, File path,
        long checksum) {
        super(defaultName, localizedName, path, checksum);
    }
}
