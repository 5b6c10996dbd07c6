/*
 * Holds the occupant of one seat: client id, display name, human or bot type and team number.
 * Static helpers search arrays of these by client id or name, skipping null entries.
 */
package barricade.network.common;

/**
 * encapsulates the state of a player
 */
public class PlayerInfo {
    public final static byte HUMAN_PLAYER = 0;
    public final static byte BOT_PLAYER = 1;
    private String name = null;
    private String clientId = null;
    /**
     * A PlayerInfo built with the no-argument constructor is a bot with no team (-1) and null id
     * and name.
     */
    private byte type = BOT_PLAYER;
    private byte teamNumber = -1;

    public PlayerInfo() {
    }

    public PlayerInfo(String clientId, String name, byte type, byte teamNumber) {
        this.clientId = clientId;
        this.name = name;
        this.type = type;
        this.teamNumber = teamNumber;
    }

    public String getName() {
        return name;
    }

    public byte getType() {
        return type;
    }

    public String toString() {
        return "PlayerInfo content: " + "\n\tclientId: " + clientId +
        "\n\tname: " + name + "\n\ttype: " + typeToString(type) +
        "\n\tteamNumber: " + teamNumber;
    }

    /**
     * find the index of the specified clientId
     */
    public static int findClientIdIndex(PlayerInfo[] playersInfo, String clientId) {
        for (int i = 0; i < playersInfo.length; i++) {
            PlayerInfo playerInfo = playersInfo[i];

            if ((playerInfo != null) &&
                (playerInfo.getClientId().equals(clientId) == true)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * find the index of the specified name
     */
    public static int findNameIndex(PlayerInfo[] playersInfo, String name) {
        for (int i = 0; i < playersInfo.length; i++) {
            PlayerInfo playerInfo = playersInfo[i];

            if ((playerInfo != null) &&
                (playerInfo.getName().equals(name) == true)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Any value other than the two constants is described as unknown instead of throwing, so
     * toString works for any byte.
     */
    public static String typeToString(byte type) {
        switch (type) {
        case HUMAN_PLAYER:
            return "HUMAN_PLAYER";

        case BOT_PLAYER:
            return "BOT_PLAYER";

        default:
            return "Unknown type : " + type;
        }
    }

    public byte getTeamNumber() {
        return this.teamNumber;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setTeamNumber(byte teamNumber) {
        this.teamNumber = teamNumber;
    }
}
