package barricade.network.common;

/**
 * encapsulates the state of a client connected to the server
 */
public class ClientInfo {
    /** The client is in the lobby, in no game. */
    public final static byte IN_LOBBY = 0;
    /** The client takes part in a game (player slot or spectator). */
    public final static byte IN_GAME = 1;

    private String clientId;
    private String fullyQualifiedHostName;
    private String userName;
    private byte state;
    private boolean admin;
    private String locale;
    private boolean registered;
    private String programVersion;

    /**
     * @param clientId the id the server gave the client
     * @param host the client's fully qualified host name
     * @param userName the network player name
     * @param state IN_LOBBY or IN_GAME
     * @param isAdmin server admin
     * @param locale the client's country code
     * @param isRegistered the client's copy is registered
     * @param programVersion the client's program version
     */
    public ClientInfo(String clientId, String host, String userName, byte state, boolean isAdmin, String locale,
            boolean isRegistered, String programVersion) {
        this.clientId = clientId;
        this.fullyQualifiedHostName = host;
        this.userName = userName;
        this.state = state;
        this.admin = isAdmin;
        this.locale = locale;
        this.registered = isRegistered;
        this.programVersion = programVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public String getFullyQualifiedHostName() {
        return fullyQualifiedHostName;
    }

    public String getUserName() {
        return userName;
    }

    public byte getState() {
        return state;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getProgramVersion() {
        return programVersion;
    }

    public String toString() {
        return "ClientInfo content: " + "\n\tclientId: " + clientId +
        "\n\thost: " + fullyQualifiedHostName + "\n\tuserName: " + userName +
        "\n\tstate: " + state + "\n\tadmin: " + admin + "\n\tlocale: " + locale +
        "\n\tregistered: " + registered + "\n\tprogramVersion: " + programVersion;
    }
}
