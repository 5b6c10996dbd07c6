/*
 * Describes a hosted game: its id, creator, name, state, board checksum, rules flags, the players
 * by seat and the spectators. Seats are described by two parallel arrays: enabledPlayer says
 * whether a seat is in use, and players holds who is in it. The query methods decide from these
 * arrays which seats are free, joined or playing, and which client holds a given seat. A human
 * seat counts as free when it is enabled and its client id is empty.
 */
package barricade.network.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Représente les informations sur un jeu
 * c’est-à-dire les joueurs, le créateur, l’identifiant du jeu, les spectateurs, etc.
 */
public class GameInfo {
    private String gameId = null;
    private String creatorId = null;
    private String creatorUserName = null;
    private String name = null;
    private byte state = -1;
    /**
     * Same length as enabledPlayer. The seat queries read an entry only after finding its seat
     * enabled, so disabled seats may hold null; every enabled seat must hold a PlayerInfo whose
     * client id and name are non-null.
     */
    private PlayerInfo[] players = null;
    private boolean[] enabledPlayer = null;

    // couple clientId-clientUserName
    private Map<String, String> spectators = new HashMap<String, String>();
    private long boardChecksum = 0;
    private boolean randomFirstPlayer = true;
    private int startingPlayerIndex = -1;
    private boolean teamGame = false;
    private int numberOfTeams = -1;
    private boolean moveHelpAllowed = true;
    private boolean accessPasswordNeeded = false;
    private int version = -1;

    /**
     * The arrays and the map are stored as given, not copied, so later changes made through them
     * by the caller or by the getters show up in this object.
     */
    public GameInfo(String gameId, int version, String creatorId,
        String creatorUserName, String name, byte state,
        boolean[] enabledPlayer, PlayerInfo[] players,
        Map<String, String> spectators, long boardChecksum,
        boolean randomFirstPlayer, int startingPlayerIndex, boolean teamGame,
        int numberOfTeams, boolean moveHelpAllowed, boolean accessPasswordNeeded) {
        this.gameId = gameId;
        this.version = version;
        this.creatorId = creatorId;
        this.creatorUserName = creatorUserName;
        this.name = name;
        this.state = state;
        this.enabledPlayer = enabledPlayer;
        this.players = players;
        this.spectators = spectators;
        this.boardChecksum = boardChecksum;
        this.randomFirstPlayer = randomFirstPlayer;
        this.startingPlayerIndex = startingPlayerIndex;
        this.teamGame = teamGame;
        this.numberOfTeams = numberOfTeams;
        this.moveHelpAllowed = moveHelpAllowed;
        this.accessPasswordNeeded = accessPasswordNeeded;
    }

    /**
     * two GameInfo are considered as equal if they have the same gameId
     */
    public boolean equals(Object o) {
        if ((o instanceof GameInfo) == false) {
            return false;
        } else {
            return ((GameInfo) o).getGameId().equals(this.gameId);
        }
    }

    public String getGameId() {
        return this.gameId;
    }

    public String getCreatorId() {
        return this.creatorId;
    }

    public String getCreatorUserName() {
        return this.creatorUserName;
    }

    public PlayerInfo[] getPlayers() {
        return this.players;
    }

    public PlayerInfo getPlayer(int index) {
        return this.players[index];
    }

    public Map<String, String> getSpectators() {
        return this.spectators;
    }

    public long getBoardChecksum() {
        return boardChecksum;
    }

    /**
     * True when some enabled human seat still has an empty client id.
     */
    public boolean hasFreeHumanSlot() {
        for (int i = 0; i < enabledPlayer.length; i++) {
            if ((enabledPlayer[i] == true) &&
                (players[i].getType() == PlayerInfo.HUMAN_PLAYER) &&
                (players[i].getClientId().length() == 0)) {
                return true;
            }
        }

        return false;
    }

    public boolean isMoveHelpAllowed() {
        return moveHelpAllowed;
    }

    public boolean isAccessPasswordNeeded() {
        return accessPasswordNeeded;
    }

    /**
     * A disabled seat is printed with the "[disabled]" tag and a null player as "null". When there
     * are no seats or no spectators, a separator line is added so that each block is still closed.
     */
    public String toString() {
        String s = "";

        s += "GameInfo content: ";
        s += "\n\tstate: " + GameHandlerStateMachine.stateToString(state);
        s += "\n\tgameId: " + gameId;
        s += "\n\tversion: " + version;
        s += "\n\tcreatorId: " + creatorId;
        s += "\n\tcreatorUserName: " + creatorUserName;
        s += "\n\tboardChecksum: " + boardChecksum;
        s += "\n\trandomFirstPlayer: " + randomFirstPlayer;
        s += "\n\tstartingPlayerIndex: " + startingPlayerIndex;
        s += "\n\tteamGame: " + teamGame;
        s += "\n\tnumberOfTeams: " + numberOfTeams;
        s += "\n\tmoveHelpAllowed: " + moveHelpAllowed;
        s += "\n\taccessPasswordNeeded: " + accessPasswordNeeded;

        String playersS = "";
        int i = 0;

        for (PlayerInfo player : players) {
            if (enabledPlayer[i] == true) {
                playersS += "[enabled] : ";
            } else {
                playersS += "[disabled] : ";
            }

            playersS += ((player == null) ? ("null") : (player.toString())) +
                "\n--------\n";

            i++;
        }

        s += "\n--------";
        s += "\nPLAYERS:";
        s += "\n--------\n";
        s += playersS +
            ((playersS.equals("") == true) ? ("--------\n") : (""));

        String spectatorsS = "";
        Set<String> spectatorsKeys = this.spectators.keySet();
        Iterator<String> spectatorsKeysIt = spectatorsKeys.iterator();

        while (spectatorsKeysIt.hasNext()) {
            String spectatorKey = spectatorsKeysIt.next();
            String spectatorName = this.spectators.get(spectatorKey);

            spectatorsS += "Spectator: \n\tclientId: " + spectatorKey +
                "\n\tname: " + spectatorName + "\n-----------\n";
        }

        s += "\n-----------";
        s += "\nSPECTATORS:";
        s += "\n-----------\n";
        s += spectatorsS +
            ((spectatorsS.equals("") == true) ? ("-----------\n") : (""));

        return s;
    }

    public byte getState() {
        return state;
    }

    public boolean isTeamGame() {
        return this.teamGame;
    }

    public int getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public boolean[] getEnabledPlayer() {
        return this.enabledPlayer;
    }

    public boolean isGameInitializing() {
        return (this.state == GameHandlerStateMachine.INITIALIZING);
    }

    /**
     * Any state other than INITIALIZING counts as in progress, including states after play has
     * started.
     */
    public boolean isGameInProgress() {
        return (this.state != GameHandlerStateMachine.INITIALIZING);
    }

    public boolean isPlayerEnabled(int playerIndex) {
        return this.enabledPlayer[playerIndex];
    }

    public int getNPlayers() {
        return this.enabledPlayer.length;
    }

    /**
     * An enabled bot seat always plays. An enabled human seat plays only when its name is
     * non-empty; the client id is not checked here.
     */
    public boolean isPlayingPlayer(int playerIndex) {
        PlayerInfo playerInfo = players[playerIndex];

        return ((enabledPlayer[playerIndex] == true) &&
            (playerInfo.getType() == PlayerInfo.HUMAN_PLAYER) &&
            (playerInfo.getName().length() > 0)) ||
        ((enabledPlayer[playerIndex] == true) &&
            (playerInfo.getType() == PlayerInfo.BOT_PLAYER));
    }

    public boolean isHumanPlayingPlayer(int playerIndex) {
        PlayerInfo playerInfo = players[playerIndex];

        return ((this.enabledPlayer[playerIndex] == true) &&
        (playerInfo.getType() == PlayerInfo.HUMAN_PLAYER) &&
        (playerInfo.getName().length() > 0));
    }

    public boolean isBotPlayingPlayer(int playerIndex) {
        PlayerInfo playerInfo = players[playerIndex];

        return ((this.enabledPlayer[playerIndex] == true) &&
        (playerInfo.getType() == PlayerInfo.BOT_PLAYER));
    }

    /**
     * Counts enabled bot seats and enabled human seats with a non-empty client id. This test uses
     * the client id while isPlayingPlayer uses the name, so the two agree only when the client id
     * and the name are set together.
     */
    public int getNPlayingPlayers() {
        int result = 0;

        for (int i = 0; i < this.enabledPlayer.length; i++) {
            PlayerInfo playerInfo = players[i];

            if ((this.enabledPlayer[i] == true) &&
                ((playerInfo.getType() == (PlayerInfo.BOT_PLAYER)) ||
                    ((playerInfo.getType() == PlayerInfo.HUMAN_PLAYER) &&
                    (playerInfo.getClientId().length() > 0)))) {
                result++;
            }
        }

        return result;
    }

    /**
     * Same human test as getNPlayingPlayers, based on a non-empty client id; bots are not counted.
     */
    public int getNHumanPlayingPlayers() {
        int result = 0;

        for (int i = 0; i < this.enabledPlayer.length; i++) {
            PlayerInfo playerInfo = players[i];

            if ((this.enabledPlayer[i] == true) &&
                (playerInfo.getType() == PlayerInfo.HUMAN_PLAYER) &&
                (playerInfo.getClientId().length() > 0)) {
                result++;
            }
        }

        return result;
    }

    public int getNEnabledPlayers() {
        int result = 0;

        for (int i = 0; i < this.enabledPlayer.length; i++) {
            if (this.enabledPlayer[i] == true) {
                result++;
            }
        }

        return result;
    }

    public boolean isRandomFirstPlayer() {
        return this.randomFirstPlayer;
    }

    public int getStartingPlayerIndex() {
        return this.startingPlayerIndex;
    }

    /**
     * True when the client holds an enabled human seat or is in the spectator map.
     */
    public boolean isPartOfGame(String clientId) {
        return isApplier(clientId) || isSpectator(clientId);
    }

    public boolean isSpectator(String clientId) {
        return this.spectators.containsKey(clientId);
    }

    /**
     * An applier is a client holding an enabled human seat; a bot seat never matches, even if it
     * has the same client id.
     */
    public boolean isApplier(String clientId) {
        for (int i = 0; i < enabledPlayer.length; i++) {
            if ((enabledPlayer[i] == true) &&
                (players[i].getType() == PlayerInfo.HUMAN_PLAYER) &&
                (players[i].getClientId().equals(clientId) == true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the lowest matching seat index, or -1 when the client holds no enabled human seat.
     */
    public int findApplierSlot(String applierClientId) {
        for (int i = 0; i < enabledPlayer.length; i++) {
            if ((enabledPlayer[i] == true) &&
                (players[i].getType() == PlayerInfo.HUMAN_PLAYER) &&
                (players[i].getClientId().equals(applierClientId) == true)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * returns the array index corresponding to the specified client id
     */
    public int getPlayerIndex(String clientId) {
        for (int i = 0; i < enabledPlayer.length; i++) {
            if ((enabledPlayer[i] == true) &&
                (players[i].getType() == PlayerInfo.HUMAN_PLAYER) &&
                (players[i].getClientId().equals(clientId) == true)) {
                return i;
            }
        }

        return -1;
    }

    public int getNumberOfTeams() {
        return this.numberOfTeams;
    }

    /**
     * returns the maximum number of teams that can be choosen
     */
    public int computeMaxPossibleNumberOfTeams() {
        int nEnabledPlayers = this.getNEnabledPlayers();

        if (nEnabledPlayers < 3) {
            throw new IllegalStateException("This should not happen");
        }

        return nEnabledPlayers - 1;
    }

    /**
     * Same free-seat test as hasFreeHumanSlot, but returns the lowest such seat index, or -1.
     */
    public int getFirstFreeHumanSlot() {
        for (int i = 0; i < enabledPlayer.length; i++) {
            if ((enabledPlayer[i] == true) &&
                (players[i].getType() == PlayerInfo.HUMAN_PLAYER) &&
                (players[i].getClientId().length() == 0)) {
                return i;
            }
        }

        return -1;
    }
}
