package barricade.network.protocol;

import java.util.zip.DataFormatException;

/**
 * Server to client: a board file the client lacks, sent before a game on it starts.<br>
 * Layout: 5, checksum (text), length (text), the file's bytes.
 */
public class BoardFileMsg extends NetworkGameMsg {

    private final long checksum;
    private final byte[] content;

    public BoardFileMsg(long checksum, byte[] content) {
        this.checksum = checksum;
        this.content = content;
    }

    public BoardFileMsg(byte[] msg) throws DataFormatException {
        Reader r = new Reader(msg, BOARD_FILE_MSG);
        checksum = r.number();
        content = r.bytes(r.number());
    }

    @Override
    public byte[] getBytes() {
        return new Writer(BOARD_FILE_MSG).text(Long.toString(checksum)).text(Integer.toString(content.length)).bytes(content).toByteArray();
    }

    public long getChecksum() {
        return checksum;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "BoardFileMsg content:\n\tchecksum: " + checksum + "\n\tlength: " + content.length;
    }
}
