package barricade.network.protocol;

import java.util.Arrays;
import java.util.zip.DataFormatException;

/**
 * The lobby's messages, told apart by a sub type: game creation and membership, start request, chat, admin actions
 * and the server's notices.<br>
 * Layout: 3, sub type (byte), number of texts (text), the texts. The texts of each sub type:
 * <ul>
 * <li>CREATE_GAME (client): name, board checksum, move help allowed "1"/"0", game password ("" for none)</li>
 * <li>JOIN_GAME, SPECTATE_GAME (client): game id, game password ("" for none)</li>
 * <li>LEAVE_GAME, START_GAME (client): none</li>
 * <li>CHAT: client to server the text; server to every client the sender's id, its name and the text</li>
 * <li>KICK_CLIENT, BAN_CLIENT (client, server admin): the client id</li>
 * <li>NOTICE (server): a text key of the "network play" section and its argument ({0})</li>
 * <li>CLOSING (server): the text key of why the server closes the connection right after</li>
 * </ul>
 */
public class LobbyMsg extends NetworkGameMsg {

    public static final byte CREATE_GAME = 1;
    public static final byte JOIN_GAME = 2;
    public static final byte SPECTATE_GAME = 3;
    public static final byte LEAVE_GAME = 4;
    public static final byte START_GAME = 5;
    public static final byte CHAT = 6;
    public static final byte KICK_CLIENT = 7;
    public static final byte BAN_CLIENT = 8;
    public static final byte NOTICE = 9;
    public static final byte CLOSING = 10;

    private final byte subType;
    private final String[] texts;

    public LobbyMsg(byte subType, String... texts) {
        this.subType = subType;
        this.texts = texts.clone();
    }

    public LobbyMsg(byte[] msg) throws DataFormatException {
        Reader r = new Reader(msg, LOBBY_MSG);
        subType = r.b();
        long n = r.number();
        if (n < 0 || n > msg.length) {
            throw new DataFormatException("Not a valid lobby msg: " + n + " texts");
        }
        texts = new String[(int) n];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = r.text();
        }
    }

    @Override
    public byte[] getBytes() {
        Writer w = new Writer(LOBBY_MSG).b(subType).text(Integer.toString(texts.length));
        for (String text : texts) {
            w.text(text);
        }
        return w.toByteArray();
    }

    public byte getSubType() {
        return subType;
    }

    /**
     * @return the i-th text, "" when the message has fewer
     */
    public String getText(int i) {
        return i < texts.length ? texts[i] : "";
    }

    @Override
    public String toString() {
        // CHAT and the passwords of CREATE_GAME/JOIN_GAME are not printed.
        return "LobbyMsg content:\n\tsubType: " + subType + "\n\ttexts: "
                + (subType == NOTICE || subType == CLOSING || subType == KICK_CLIENT || subType == BAN_CLIENT ? Arrays.toString(texts) : texts.length);
    }
}
