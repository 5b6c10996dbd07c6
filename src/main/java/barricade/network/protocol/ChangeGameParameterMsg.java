package barricade.network.protocol;

import barricade.network.common.PlayerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;

/**
 * Message notifying that a parameter of a game has changed: a player has been enabled/disabled or chosen,
 * the type or team of a player, the starting player, the number of teams, the team game status,
 * the random first player status, or spectating the game.<br>
 */
public class ChangeGameParameterMsg extends NetworkGameMsg {

    /**
     * sub type of the message
     */
    private byte subType = -1;
    
    /**
     * the version of the changed game
     */
    private int gameVersion = -1;
    
    /**
     * The type of message "enable/disable a player"
     */
    public static final byte MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS = 101;
    
    /**
     * The type of message "change the type of a player"
     */
    public static final byte MSG_TYPE_SET_PLAYER_TYPE = 102;
    
    /**
     * The type of message "choose a player"
     */
    public static final byte MSG_TYPE_CHOOSE_PLAYER = 103;
    
    /**
     * The type of message "choose the starting player"
     */
    public static final byte MSG_TYPE_SET_STARTING_PLAYER = 104;
    
    /**
     * The type of message about choosing the team number of a player
     */
    public static final byte MSG_TYPE_SET_PLAYER_TEAM_NUMBER = 105;
    
    /**
     * The type of message "change the random first player status" 
     */
    public static final byte MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS = 106;
    
    /**
     * The type of message "change the team game status" 
     */
    public static final byte MSG_TYPE_CHANGE_TEAM_GAME_STATUS = 107;
    
    /**
     * The type of message "number of teams chosen for the game"
     */
    public static final byte MSG_TYPE_SET_NUMBER_OF_TEAMS = 108;
    
    /**
     * The type of message "spectate a game"
     */
    public static final byte MSG_TYPE_SPECTATE_GAME = 109;
    
    
    /**
     * the changed player for the given game. (the one being enabled/disabled or the one who starts) 
     */
    private byte playerIndex = -1;
    
    /**
     * Set only for MSG_TYPE_SET_PLAYER_TYPE; every other sub type leaves it at -1, which
     * getPlayerType then returns.
     */
    private byte playerType = -1;
    
    /**
     * Set only for MSG_TYPE_SET_NUMBER_OF_TEAMS; otherwise it stays -1.
     */
    private byte numberOfTeams = -1;
    
    /**
     * Set only for MSG_TYPE_SET_PLAYER_TEAM_NUMBER; otherwise it stays -1.
     */
    private byte playerTeamNumber = -1;
    
    /**
     * Creates a message for a sub type that carries no further data
     * (random first player status, team game status or spectate).
     */
    public ChangeGameParameterMsg(int gameVersion, byte gameParameterChangeSubType) {
        // Accepts only the three sub types that carry no payload; any other value throws
        // IllegalArgumentException, so no message is built with a sub type whose data is missing.
        this.gameVersion = gameVersion;
        switch(gameParameterChangeSubType) {
            case MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS:
            case MSG_TYPE_CHANGE_TEAM_GAME_STATUS:
            case MSG_TYPE_SPECTATE_GAME:
                subType = gameParameterChangeSubType;
                break;
            default:
                throw new IllegalArgumentException("Should not have such sub type here : " + gameParameterChangeSubType);
        }
    }
    
    /**
     * Creates a new ChangeGameParameterMsg from the given parameters.<br>
     * it may be:
     * <ul>
     * <li>setNumberOfTeams => byte is the number of teams</li>
     * <li>disable/enable/choose/start => byte is the index of the player to enable/disable, to choose or to choose as the first player</li>
     * </ul>
     * @param gameVersion the version of the changed game
     * @param gameParameterChangeSubType the sub type of the change game parameter event depending on the request the client received
     * @param uniqueObjectData byte corresponding to one of the above defined values
     */
    public ChangeGameParameterMsg(int gameVersion, byte gameParameterChangeSubType, byte uniqueObjectData) {
        this.gameVersion = gameVersion;
        switch(gameParameterChangeSubType) {
            case MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS: 
            case MSG_TYPE_SET_STARTING_PLAYER:
            case MSG_TYPE_CHOOSE_PLAYER:
                playerIndex = uniqueObjectData;
                break;
            case MSG_TYPE_SET_NUMBER_OF_TEAMS:
                numberOfTeams = uniqueObjectData;
                break;
            default:
                throw new IllegalArgumentException("Should not have such sub type here : " + gameParameterChangeSubType); 
        }
        subType = gameParameterChangeSubType;
    }
    
    
    /**
     * Creates a new ChangeGameParameterMsg from the given parameters.<br> i.e. setPlayerType, setPlayerTeam
     * @param gameVersion the version of the changed game
     * @param gameParameterChangeSubType the sub type of the change game parameter event depending on the request the client received
     * @param changedPlayerIndex the index of the changed player
     * @param typeOrTeam byte type of player or player team number
     */
    public ChangeGameParameterMsg(int gameVersion, byte gameParameterChangeSubType, byte changedPlayerIndex, byte typeOrTeam) {
        this.gameVersion = gameVersion;
        // Both sub types carry a player index plus one more byte; the sub type decides which field
        // receives typeOrTeam, and the other stays -1.
        switch(gameParameterChangeSubType) {
            case MSG_TYPE_SET_PLAYER_TYPE: 
                playerType = typeOrTeam;
                break;
            case MSG_TYPE_SET_PLAYER_TEAM_NUMBER: 
                playerTeamNumber = typeOrTeam;
                break;
            default:
                throw new IllegalArgumentException("Should not have such sub type here : " + gameParameterChangeSubType); 
        }
        playerIndex = changedPlayerIndex;
        subType = gameParameterChangeSubType;
    }
    
    /**
     * Creates a NetworkGameMsg object from the byte array msg given in parameter.
     * @param msg the byte array from which the message contained has to be created
     * @throws DataFormatException if the byte[] msg is not a valid ChangeGameParameterMsg
     */
    public ChangeGameParameterMsg(byte[] msg) throws DataFormatException {
        // An empty array throws ArrayIndexOutOfBoundsException here, because the try that turns
        // short input into DataFormatException has not started yet.
        if(msg[0] != CHANGE_GAME_PARAMETER_MSG) {
            throw new DataFormatException("Not a valid change game parameter msg: received : "+ msg[0] +
                    " but was expecting : "+ CHANGE_GAME_PARAMETER_MSG);
        }
        // Reads must follow the exact order getBytes writes: header 20, sub type, game version as
        // decimal UTF-8 text ended by '\0', then the sub type's own bytes. Version 42 with
        // MSG_TYPE_CHOOSE_PLAYER and player 3 is 20, 103, '4', '2', 0, 3.
        try {
            int index = 1;
            subType = msg[index++];
            int length = getStringLength(msg, index);
            String aux = new String(msg, index, length, "UTF-8");
            // Non-numeric version text throws NumberFormatException, which neither catch clause
            // below converts.
            gameVersion = Integer.valueOf(aux).intValue();
            // The + 1 steps over the '\0' that ends the version text.
            index += length + 1;
            switch(subType) {
                case MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS:
                case MSG_TYPE_SET_STARTING_PLAYER:
                case MSG_TYPE_CHOOSE_PLAYER:
                    playerIndex = msg[index++];
                    break; 
                case MSG_TYPE_SET_PLAYER_TYPE:
                    playerIndex = msg[index++];
                    playerType = msg[index++];
                    break;
                case MSG_TYPE_SET_NUMBER_OF_TEAMS:
                    numberOfTeams = msg[index++];
                    break;
                case MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS:
                case MSG_TYPE_CHANGE_TEAM_GAME_STATUS:
                case MSG_TYPE_SPECTATE_GAME:
                    // nothing else here !!!
                    break;
                case MSG_TYPE_SET_PLAYER_TEAM_NUMBER: 
                    playerIndex = msg[index++];
                    playerTeamNumber = msg[index++];
                    break;
                default:
                    throw new DataFormatException("Not a valid change game parameter msg: received sub type : "+ msg[0] +
                            " but was expecting : "+ 20);
            }
        } catch(UnsupportedEncodingException e) {
            throw new DataFormatException("UTF-8 is not supported by this jvm.");
        } catch(IndexOutOfBoundsException e) {
            // Reads past the end of the array and a String length beyond it both land here, so
            // short input surfaces as DataFormatException.
            throw new DataFormatException("Not a valid change game parameter msg: truncated message.");
        }
    }

    /**
     * Returns the message as a byte array.
     */
    @Override
    public byte[] getBytes() throws UnsupportedEncodingException {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            bOut.write(CHANGE_GAME_PARAMETER_MSG); // first parameter is header
            // write(int) keeps only the low 8 bits, so a byte such as -1 goes out as 0xFF and is
            // read back as -1 by the byte[] constructor.
            bOut.write(subType);
            bOut.write(String.valueOf(gameVersion).getBytes("UTF-8"));
            bOut.write('\0');
            switch(subType) {
                case MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS:
                case MSG_TYPE_SET_STARTING_PLAYER:
                case MSG_TYPE_CHOOSE_PLAYER:
                    bOut.write(playerIndex);
                    break;
                case MSG_TYPE_SET_PLAYER_TYPE:
                    bOut.write(playerIndex);
                    bOut.write(playerType);
                    break;
                case MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS:
                case MSG_TYPE_CHANGE_TEAM_GAME_STATUS:
                case MSG_TYPE_SPECTATE_GAME:
                    // nothing else here
                    break;
                case MSG_TYPE_SET_NUMBER_OF_TEAMS:
                    bOut.write(numberOfTeams);
                    break;
                case MSG_TYPE_SET_PLAYER_TEAM_NUMBER: 
                    bOut.write(playerIndex);
                    bOut.write(playerTeamNumber);
                    break;
                default:
                    // Every constructor either stores one of the listed sub types or throws, so
                    // objects built by this class never reach this branch.
                    throw new UnsupportedEncodingException("Should not have such sub type here : " + subType); 
            }
            return bOut.toByteArray();
        } catch (IOException e) {
            // The signature allows only UnsupportedEncodingException, so any IOException from the
            // stream is rewrapped as one.
            throw new UnsupportedEncodingException("IOException: "+ e.getMessage());
        }
    }

    /**
     * the string description of the change game parameter message.<br>
     */
    @Override
    public String toString() {
        String result = "ChangeGameParameterMsg content:";
        result += "\n\tgameVersion: " + gameVersion;
        // subTypeToString throws IllegalArgumentException for an unknown value, so toString can
        // throw as well.
        result += "\nsubType: " + subTypeToString(subType);
        switch(subType) {
            case MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS:
            case MSG_TYPE_SET_STARTING_PLAYER:
            case MSG_TYPE_CHOOSE_PLAYER:
                result += "\nplayerIndex: " + playerIndex; 
                break;
            case MSG_TYPE_SET_PLAYER_TYPE:
                result += "\nplayerIndex: " + playerIndex;
                result += "\nplayerType: " + PlayerInfo.typeToString(playerType);
                break;
            case MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS:
            case MSG_TYPE_CHANGE_TEAM_GAME_STATUS:
            case MSG_TYPE_SPECTATE_GAME:
                // nothing to do
                break;
            case MSG_TYPE_SET_NUMBER_OF_TEAMS:
                result += "\nnumberOfTeams: " + numberOfTeams; 
                break;
            case MSG_TYPE_SET_PLAYER_TEAM_NUMBER: 
                result += "\nplayerIndex: " + playerIndex;
                result += "\nplayerTeamNumber: " + playerTeamNumber;
                break;
            default:
                throw new IllegalArgumentException("Should not have such sub type here : " + subType); 
        }
        
        return result;
    }
    
    
    
    
    /**
     * @return the index of the player that has been enabled/disabled, or the index of the player who starts
     */
    public byte getPlayerIndex() {
        return playerIndex;
    }

    
    /**
     * @return the type of the player that has changed
     */
    public byte getPlayerType() {
        return playerType;
    }

    
    /**
     *  @return the number of teams for the Game
     */
    public byte getNumberOfTeams() {
        return numberOfTeams;
    }

    
    /**
     *  @return the team number of a player
     */
    public byte getPlayerTeamNumber() {
        return playerTeamNumber;
    }

    
    /**
     * String description of a game parameter sub type.
     * @param subType the sub type of a game changing parameter event
     * @return the String description of a game parameter sub type.
     */
    private String subTypeToString(byte subType) {
        switch(subType) {
            case MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS: return "MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS";
            case MSG_TYPE_SET_PLAYER_TYPE: return "MSG_TYPE_SET_PLAYER_TYPE";
            case MSG_TYPE_CHOOSE_PLAYER: return "MSG_TYPE_CHOOSE_PLAYER";
            case MSG_TYPE_SET_STARTING_PLAYER: return "MSG_TYPE_SET_STARTING_PLAYER";
            case MSG_TYPE_SET_PLAYER_TEAM_NUMBER: return "MSG_TYPE_SET_PLAYER_TEAM_NUMBER";
            case MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS: return "MSG_TYPE_CHANGE_RANDOM_FIRST_PLAYER_STATUS"; 
            case MSG_TYPE_CHANGE_TEAM_GAME_STATUS: return "MSG_TYPE_CHANGE_TEAM_GAME_STATUS";
            case MSG_TYPE_SET_NUMBER_OF_TEAMS: return "MSG_TYPE_SET_NUMBER_OF_TEAMS";
            case MSG_TYPE_SPECTATE_GAME: return "MSG_TYPE_SPECTATE";
            default: throw new IllegalArgumentException("Should not have such sub type here : " + subType);
        }
    }
    
    
    /**
     * @return the sub type of the change game parameter event.
     */
    public byte getSubType() {
        return subType;
    }
    
    /**
     * 
     * @return the version of the changed game
     */
    public int getGameVersion() {
        return gameVersion;
    }
    
    
}
