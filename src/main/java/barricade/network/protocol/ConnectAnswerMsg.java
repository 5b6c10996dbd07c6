package barricade.network.protocol;

import java.util.zip.DataFormatException;

/**
 * Server to client, the answer to a ConnectRequestMsg. On any code but ACCEPTED and ACCEPTED_AS_UNREGISTERED the server
 * closes the connection after it.<br>
 * Layout: 2, code (byte), clientId, admin (byte), protocolVersion (text), [welcomeMessage], [accessGrantedMessage],
 * [accessNotGrantedMessage] (a [text] is a byte 1 and the text, or a byte 0 for null).
 */
public class ConnectAnswerMsg extends NetworkGameMsg {

    public static final byte ACCEPTED = 0;
    public static final byte BAD_ACCESS_PASSWORD = 1;
    public static final byte DUPLICATE_PLAYER_NAME = 2;
    public static final byte ACCEPTED_AS_UNREGISTERED = 3;
    public static final byte BAD_ADMIN_PASSWORD = 4;
    public static final byte BANNED = 5;
    public static final byte TOO_MANY_CLIENTS = 6;
    /** The server needs the access password: the client connects again with it. */
    public static final byte ACCESS_PASSWORD_NEEDED = 7;

    private final byte code;
    private final String clientId;
    private final boolean admin;
    private final short protocolVersion;
    private final String welcomeMessage;
    private final String accessGrantedMessage;
    private final String accessNotGrantedMessage;

    /**
     * @param clientId "" when refused
     */
    public ConnectAnswerMsg(byte code, String clientId, boolean admin, short protocolVersion, String welcomeMessage, String accessGrantedMessage,
            String accessNotGrantedMessage) {
        this.code = code;
        this.clientId = clientId;
        this.admin = admin;
        this.protocolVersion = protocolVersion;
        this.welcomeMessage = welcomeMessage;
        this.accessGrantedMessage = accessGrantedMessage;
        this.accessNotGrantedMessage = accessNotGrantedMessage;
    }

    public ConnectAnswerMsg(byte[] msg) throws DataFormatException {
        Reader r = new Reader(msg, CONNECT_ANSWER_MSG);
        code = r.b();
        clientId = r.text();
        admin = r.bool();
        protocolVersion = (short) r.number();
        welcomeMessage = r.nullableText();
        accessGrantedMessage = r.nullableText();
        accessNotGrantedMessage = r.nullableText();
    }

    @Override
    public byte[] getBytes() {
        return new Writer(CONNECT_ANSWER_MSG).b(code).text(clientId).bool(admin).text(Short.toString(protocolVersion)).nullableText(welcomeMessage)
                .nullableText(accessGrantedMessage).nullableText(accessNotGrantedMessage).toByteArray();
    }

    public byte getCode() {
        return code;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public String getAccessGrantedMessage() {
        return accessGrantedMessage;
    }

    public String getAccessNotGrantedMessage() {
        return accessNotGrantedMessage;
    }

    @Override
    public String toString() {
        return "ConnectAnswerMsg content:\n\tcode: " + code + "\n\tclientId: " + clientId + "\n\tadmin: " + admin + "\n\tprotocolVersion: "
                + protocolVersion + "\n\twelcomeMessage: " + welcomeMessage + "\n\taccessGrantedMessage: " + accessGrantedMessage
                + "\n\taccessNotGrantedMessage: " + accessNotGrantedMessage;
    }
}
