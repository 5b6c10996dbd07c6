/*
 * Describes a board resource file, adding a thumbnail image to the shared name, path and checksum
 * data; the thumbnail may be replaced after construction.
 */
package barricade.init;

import java.awt.Image;
import java.io.File;

public class BoardFile extends ResourceFile {
    private Image thumbnailImage = null;

    public BoardFile(String defaultName, String localizedName, File path,
        long checksum, Image thumbnailImage) {
        super(defaultName, localizedName, path, checksum);
        this.thumbnailImage = thumbnailImage;
    }

    public Image getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(Image thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }
}
