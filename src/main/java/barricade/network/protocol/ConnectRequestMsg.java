package barricade.network.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Client to server, first message of a connection: who the client is and what it has.<br>
 * Layout: 1, programVersion, protocolVersion (text), registered (byte), country, [userName], [userMail], playerName,
 * number of board checksums (text), the checksums (texts), [accessPassword], [adminPassword].
 * A [text] is a byte 1 followed by the text, or a byte 0 for null.
 */
public class ConnectRequestMsg extends NetworkGameMsg {

    private final String programVersion;
    private final short protocolVersion;
    private final boolean registered;
    private final String country;
    private final String userName;
    private final String userMail;
    private final String playerName;
    private final List<Long> boardChecksums;
    private final String accessPassword;
    private final String adminPassword;

    /**
     * @param userName the licence holder's name, or null
     * @param userMail the licence holder's mail, or null
     * @param playerName the network player name
     * @param accessPassword null when the server did not ask for it
     * @param adminPassword null for none
     */
    public ConnectRequestMsg(String programVersion, short protocolVersion, boolean registered, String country, String userName, String userMail,
            String playerName, List<Long> boardChecksums, String accessPassword, String adminPassword) {
        this.programVersion = programVersion;
        this.protocolVersion = protocolVersion;
        this.registered = registered;
        this.country = country;
        this.userName = userName;
        this.userMail = userMail;
        this.playerName = playerName;
        this.boardChecksums = new ArrayList<Long>(boardChecksums);
        this.accessPassword = accessPassword;
        this.adminPassword = adminPassword;
    }

    public ConnectRequestMsg(byte[] msg) throws DataFormatException {
        Reader r = new Reader(msg, CONNECT_REQUEST_MSG);
        programVersion = r.text();
        protocolVersion = (short) r.number();
        registered = r.bool();
        country = r.text();
        userName = r.nullableText();
        userMail = r.nullableText();
        playerName = r.text();
        boardChecksums = new ArrayList<Long>();
        for (long n = r.number(); n > 0; n--) {
            boardChecksums.add(r.number());
        }
        accessPassword = r.nullableText();
        adminPassword = r.nullableText();
    }

    @Override
    public byte[] getBytes() {
        Writer w = new Writer(CONNECT_REQUEST_MSG).text(programVersion).text(Short.toString(protocolVersion)).bool(registered).text(country)
                .nullableText(userName).nullableText(userMail).text(playerName).text(Integer.toString(boardChecksums.size()));
        for (Long checksum : boardChecksums) {
            w.text(checksum.toString());
        }
        return w.nullableText(accessPassword).nullableText(adminPassword).toByteArray();
    }

    public String getProgramVersion() {
        return programVersion;
    }

    public short getProtocolVersion() {
        return protocolVersion;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getCountry() {
        return country;
    }

    public String getUserName() {
        return userName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public List<Long> getBoardChecksums() {
        return boardChecksums;
    }

    public String getAccessPassword() {
        return accessPassword;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    @Override
    public String toString() {
        // The passwords are not printed.
        return "ConnectRequestMsg content:\n\tprogramVersion: " + programVersion + "\n\tprotocolVersion: " + protocolVersion + "\n\tregistered: "
                + registered + "\n\tcountry: " + country + "\n\tuserName: " + userName + "\n\tplayerName: " + playerName + "\n\tboards: "
                + boardChecksums + "\n\taccessPassword given: " + (accessPassword != null);
    }
}
