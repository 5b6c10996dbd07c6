package barricade.network.protocol;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;

/**
 * Base of every network game message: a byte array whose first byte is the message type.<br>
 * Strings and numbers travel as UTF-8 text ended by '\0'.
 */
public abstract class NetworkGameMsg {

    /** Type byte of TopologyMsg. */
    public static final byte TOPOLOGY_MSG = 8;

    /** Type byte of ChangeGameParameterMsg. */
    public static final byte CHANGE_GAME_PARAMETER_MSG = 20;

    /** Type byte of ConnectRequestMsg. */
    public static final byte CONNECT_REQUEST_MSG = 1;

    /** Type byte of ConnectAnswerMsg. */
    public static final byte CONNECT_ANSWER_MSG = 2;

    /** Type byte of LobbyMsg. */
    public static final byte LOBBY_MSG = 3;

    /** Type byte of GameMsg. */
    public static final byte GAME_MSG = 4;

    /** Type byte of BoardFileMsg. */
    public static final byte BOARD_FILE_MSG = 5;

    /**
     * Decodes a received message by its type byte.
     * @param msg the message bytes, type byte first
     * @return the message
     * @throws DataFormatException for an unknown type or a malformed message
     */
    public static NetworkGameMsg decode(byte[] msg) throws DataFormatException {
        if (msg.length == 0) {
            throw new DataFormatException("Empty message");
        }
        switch (msg[0]) {
        case TOPOLOGY_MSG:
            return new TopologyMsg(msg);
        case CHANGE_GAME_PARAMETER_MSG:
            return new ChangeGameParameterMsg(msg);
        case CONNECT_REQUEST_MSG:
            return new ConnectRequestMsg(msg);
        case CONNECT_ANSWER_MSG:
            return new ConnectAnswerMsg(msg);
        case LOBBY_MSG:
            return new LobbyMsg(msg);
        case GAME_MSG:
            return new GameMsg(msg);
        case BOARD_FILE_MSG:
            return new BoardFileMsg(msg);
        default:
            throw new DataFormatException("Unknown message type : " + msg[0]);
        }
    }

    /**
     * Returns the number of bytes from index up to, not including, the next '\0'.
     * @param msg the message
     * @param index where the string starts
     * @return the string's length in bytes
     * @throws ArrayIndexOutOfBoundsException when no '\0' ends the string (a truncated message)
     */
    protected static int getStringLength(byte[] msg, int index) {
        int end = index;
        while (msg[end] != 0) {
            end++;
        }
        return end - index;
    }

    /**
     * @return the message as a byte array, type byte first
     * @throws UnsupportedEncodingException if UTF-8 is not supported
     */
    public abstract byte[] getBytes() throws UnsupportedEncodingException;

    /**
     * Writes a message: its type byte, then texts ('\0' ended UTF-8, a '\0' inside a text becomes a space), bytes and booleans.
     */
    protected static final class Writer {

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer(byte type) {
            out.write(type);
        }

        Writer text(String s) {
            out.writeBytes(s.replace('\0', ' ').getBytes(StandardCharsets.UTF_8));
            out.write(0);
            return this;
        }

        /** A boolean telling whether a text follows, then the text: null survives. */
        Writer nullableText(String s) {
            bool(s != null);
            return s == null ? this : text(s);
        }

        Writer b(int b) {
            out.write(b);
            return this;
        }

        Writer bool(boolean b) {
            out.write(b ? 1 : 0);
            return this;
        }

        Writer bytes(byte[] bytes) {
            out.writeBytes(bytes);
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    /**
     * Reads what a Writer wrote; a short or malformed message gives DataFormatException.
     */
    protected static final class Reader {

        private final byte[] msg;

        private int index = 1;

        Reader(byte[] msg, byte type) throws DataFormatException {
            if (msg.length == 0 || msg[0] != type) {
                throw new DataFormatException("Not a valid msg: expecting type " + type);
            }
            this.msg = msg;
        }

        String text() throws DataFormatException {
            try {
                int length = getStringLength(msg, index);
                String s = new String(msg, index, length, StandardCharsets.UTF_8);
                index += length + 1;
                return s;
            } catch (IndexOutOfBoundsException e) {
                throw new DataFormatException("Not a valid msg: truncated message.");
            }
        }

        String nullableText() throws DataFormatException {
            return bool() ? text() : null;
        }

        long number() throws DataFormatException {
            try {
                return Long.parseLong(text());
            } catch (NumberFormatException e) {
                throw new DataFormatException("Not a valid msg: " + e.getMessage());
            }
        }

        byte b() throws DataFormatException {
            if (index >= msg.length) {
                throw new DataFormatException("Not a valid msg: truncated message.");
            }
            return msg[index++];
        }

        boolean bool() throws DataFormatException {
            return b() == 1;
        }

        byte[] bytes(long length) throws DataFormatException {
            if (length < 0 || index + length > msg.length) {
                throw new DataFormatException("Not a valid msg: truncated message.");
            }
            byte[] bytes = java.util.Arrays.copyOfRange(msg, index, index + (int) length);
            index += (int) length;
            return bytes;
        }
    }
}
