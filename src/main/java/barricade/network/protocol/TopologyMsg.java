/*
 * Converts the server's client and game lists to and from one byte array. The first byte is the
 * message type, then a client count, the client records, a game count and the game records.
 * Strings and counts are UTF-8 text, each followed by a '\0'; states, flags and small numbers are
 * single raw bytes. getBytes writes fields in exactly the order the byte[] constructor reads them,
 * so a field added, removed or reordered in one must be changed the same way in the other. The
 * list constructor builds a message to send, the byte[] constructor rebuilds one that was
 * received, and both fill the same two lists.
 */
package barricade.network.protocol;

import barricade.network.common.ClientInfo;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

/**
 * Message containing the topology of the server: all the connected clients and all the games.<br>
 */
public class TopologyMsg extends NetworkGameMsg {

    /**
     * the clients information that is sent to the client
     */
    private List<ClientInfo> clients = new ArrayList<ClientInfo>();
    
    /**
     * the games informations that will be sent to the client
     */
    private List<GameInfo> games = new ArrayList<GameInfo>();
    
    
    /**
     * Constructs a TopologyMsg and keep a copy of the list of clients' informations.
     * @param clientsList a not null list of clients
     * @param gamesList a not null list of games 
     */
    public TopologyMsg(List<ClientInfo> clientsList, List<GameInfo> gamesList) {
        if(clientsList == null) {
            throw new IllegalStateException("Clients info list cannot be null");
        }
        // addAll copies the element references into this message's own list, so later changes to
        // the caller's list do not change the message, while the ClientInfo objects themselves are
        // shared.
        clients.addAll(clientsList);
        if(gamesList == null) {
            throw new IllegalStateException("Games info list cannot be null");
        }
        games.addAll(gamesList);
    }
    

    /**
     * Creates a NetworkGameMsg object from the byte array msg given in parameter.
     * @param msg the byte array from which the message contained has to be created
     * @throws DataFormatException if the byte[] msg is not a valid TopologyMsg
     */
    public TopologyMsg(byte[] msg) throws DataFormatException {
        // This read is outside the try block, so an empty array fails here with
        // ArrayIndexOutOfBoundsException rather than DataFormatException.
        if(msg[0] != TOPOLOGY_MSG) {
            throw new DataFormatException("Not a valid topology msg: received : "+ msg[0] +
                    " but was expecting : "+ TOPOLOGY_MSG);
        }
        try {
            int nbClients = -1;
            int index = 1;
            // The client count is decimal text: for "3\0" the length is 1, the count is 3 and
            // index moves from 1 to 3. Text that is not a number throws NumberFormatException,
            // which the catch clauses below do not turn into DataFormatException.
            int length = getStringLength(msg, index);
            String aux = new String(msg, index, length, "UTF-8"); 
            nbClients = new Integer(aux).intValue();
            index += length + 1; 
            // The index check ends the loop if the array runs out between two records, even when
            // the count is not yet used up.
            while(nbClients > 0 && index < msg.length) {
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String clientId = aux;
                index += length + 1; 
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String host = aux;
                index += length + 1;
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String userName = aux;
                index += length + 1;
                byte state = msg[index++];
                // Only the byte value 1 reads as true; any other value reads as false, which
                // matches the 1/0 that getBytes writes.
                boolean isAdmin = (msg[index++] == 1);
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String locale = aux;
                index += length + 1;
                boolean isRegistered = (msg[index++] == 1);
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String programVersion = aux;
                index += length + 1;
                // Per client the wire order is id, host, user name, state byte, admin byte,
                // locale, registered byte, program version, the same order getBytes uses.
                clients.add(new ClientInfo(clientId, host, userName, state, isAdmin, locale, isRegistered, programVersion)); 
                --nbClients;
            }
            // getting games
            int nbGames = -1;
            length = getStringLength(msg, index);
            aux = new String(msg, index, length, "UTF-8"); 
            nbGames = new Integer(aux).intValue();
            index += length + 1; 
            while(nbGames > 0 && index < msg.length) {
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String gameId = aux;
                index += length + 1;
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                int version = Integer.valueOf(aux).intValue();
                index += length + 1; 
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String creatorId = aux;
                index += length + 1;
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String creatorUserName = aux;
                index += length + 1;
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                String gameName = aux;
                index += length + 1; 
                byte state = msg[index++];
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                // The checksum travels as decimal text from Long.toString, so any long value,
                // including negatives, survives the round trip.
                long boardChecksum = new Long(aux).longValue();
                index += length + 1;
                boolean isRandomFirstPlayer = (msg[index++] == 1);
                byte startingPlayer = msg[index++];
                // team game and move help allowed
                boolean isTeamGame = (msg[index++] == 1);
                byte numberOfTeams = msg[index++];
                boolean moveHelpAllowed = (msg[index++] == 1);
                boolean accessPasswordNeeded = (msg[index++] == 1);
                // enabled players
                byte nbEnabledPlayer = msg[index++];
                // The count is a signed byte, so wire values 0x80 to 0xFF arrive negative and are
                // rejected; a game can carry at most 127 seats.
                if(nbEnabledPlayer < 0) {
                    throw new DataFormatException("Not a valid topology msg: invalid number of enabled players : " + nbEnabledPlayer);
                }
                boolean[] enabledPlayer = new boolean[nbEnabledPlayer];
                for(int m = 0; m < enabledPlayer.length; m++) {
                    enabledPlayer[m] = (msg[index++] == 1);
                }
                // players
                int nbPlayers = msg[index++];
                // A byte widened to int, checked so that the players fit into the seat array
                // below. A negative count passes this check, but the loop then reads no players.
                if(nbPlayers > nbEnabledPlayer) {
                    throw new DataFormatException("Not a valid topology msg: invalid number of players : " + nbPlayers);
                }
                // Players are stored from slot 0 in wire order and the remaining slots stay null,
                // so seat positions are not carried: seats [P0, null, P2] are written as 2 players
                // and read back as [P0, P2, null].
                PlayerInfo[] thePlayers = new PlayerInfo[nbEnabledPlayer];
                int k = 0;
                while(nbPlayers > 0 && index < msg.length) {
                    length = getStringLength(msg, index);
                    aux = new String(msg, index, length, "UTF-8");
                    String pClientId = aux;
                    index += length + 1;
                    length = getStringLength(msg, index);
                    aux = new String(msg, index, length, "UTF-8");
                    String pUserName = aux;
                    index += length + 1;
                    byte type = msg[index++];
                    byte teamNumber = msg[index++];
                    thePlayers[k] = new PlayerInfo(pClientId, pUserName, type, teamNumber);
                    --nbPlayers;
                    ++k;
                }
                // spectators
                length = getStringLength(msg, index);
                aux = new String(msg, index, length, "UTF-8");
                // The spectator count is decimal text, so unlike the player count it is not
                // limited to one byte.
                int nbSpectators = new Integer(aux).intValue();
                index += length + 1;
                // Maps spectator client id to name; if an id repeats, the last name wins and the
                // map holds fewer entries than the count.
                Map theSpectators = new HashMap();
                String tempId, tempName;
                while(nbSpectators > 0 && index < msg.length) {
                    length = getStringLength(msg, index);
                    aux = new String(msg, index, length, "UTF-8");
                    tempId = aux; 
                    index += length + 1; 
                    length = getStringLength(msg, index);
                    aux = new String(msg, index, length, "UTF-8");
                    tempName = aux;
                    index += length + 1;
                    theSpectators.put(tempId, tempName);
                    --nbSpectators;
                }
                // The arguments follow the GameInfo constructor's order, which differs from the
                // wire order read above.
                games.add(new GameInfo(gameId, version, creatorId, creatorUserName, gameName, state, enabledPlayer, thePlayers, theSpectators, 
                        boardChecksum, isRandomFirstPlayer, startingPlayer, isTeamGame, numberOfTeams, moveHelpAllowed, accessPasswordNeeded)); 
                --nbGames;
            }
        } catch(UnsupportedEncodingException e) {
            throw new DataFormatException("UTF-8 is not supported by this jvm.");
        } catch(IndexOutOfBoundsException e) {
            throw new DataFormatException("Not a valid topology msg: truncated message.");
        }
    }
    

    /**
     * Returns the message as a byte array.
     */
    @Override
    public byte[] getBytes() throws UnsupportedEncodingException {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // write(int) keeps only the low 8 bits, so the header and each state or type byte
            // below are written as one byte.
            bOut.write(TOPOLOGY_MSG); // first parameter is header
            // Counts are written as decimal text ending in '\0', which the parser reads back with
            // getStringLength and Integer.
            bOut.write(Integer.toString(clients.size()).getBytes("UTF-8"));
            bOut.write('\0');
            Iterator iter = clients.iterator();
            while(iter.hasNext()) {
                ClientInfo info = (ClientInfo) iter.next(); 
                bOut.write(info.getClientId().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(info.getFullyQualifiedHostName().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(info.getUserName().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(info.getState());
                bOut.write((info.isAdmin() ? 1 : 0));
                bOut.write(info.getLocale().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write((info.isRegistered() ? 1 : 0));
                bOut.write(info.getProgramVersion().getBytes("UTF-8"));
                bOut.write('\0');
            }
            // games (good luck)
            bOut.write(Integer.toString(games.size()).getBytes("UTF-8"));
            bOut.write('\0');
            iter = games.iterator();
            while(iter.hasNext()) {
                GameInfo game = (GameInfo) iter.next();
                bOut.write(game.getGameId().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(String.valueOf(game.getVersion()).getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(game.getCreatorId().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(game.getCreatorUserName().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(game.getName().getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write(game.getState());
                bOut.write(Long.toString(game.getBoardChecksum()).getBytes("UTF-8"));
                bOut.write('\0');
                bOut.write((game.isRandomFirstPlayer() ? 1 : 0));
                // The index is cast to byte, so values outside -128..127 wrap and read back as a
                // different number.
                bOut.write((byte) game.getStartingPlayerIndex());
                bOut.write((game.isTeamGame() ? 1 : 0));
                bOut.write((byte) game.getNumberOfTeams());
                bOut.write((game.isMoveHelpAllowed() ? 1 : 0));
                bOut.write((game.isAccessPasswordNeeded() ? 1 : 0));
                boolean[] enabledPlayer = game.getEnabledPlayer();
                // The seat count is one byte; a length above 127 reads back negative and the
                // parser rejects it.
                bOut.write(enabledPlayer.length);
                for(int m = 0; m < enabledPlayer.length; m++) {
                   bOut.write((enabledPlayer[m] ? 1 : 0));
                }
                PlayerInfo[] thePlayers = game.getPlayers();
                // A null slot is an empty seat, as the parser leaves them: only the players are
                // counted and written.
                int nbPlayers = 0;
                for(int m = 0; m < thePlayers.length; m++) {
                    if(thePlayers[m] != null) {
                        nbPlayers++;
                    }
                }
                // Written as one byte; the parser requires it to be no larger than the seat count
                // written just above.
                bOut.write(nbPlayers);
                for(int m = 0; m < thePlayers.length; m++) {
                    PlayerInfo info = thePlayers[m];
                    if(info == null) {
                        continue;
                    }
                    bOut.write(info.getClientId().getBytes("UTF-8"));
                    bOut.write('\0');
                    bOut.write(info.getName().getBytes("UTF-8"));
                    bOut.write('\0');
                    bOut.write(info.getType());
                    bOut.write(info.getTeamNumber());
                }
                Map theSpectators =  game.getSpectators(); 
                bOut.write(Integer.toString(theSpectators.size()).getBytes("UTF-8"));
                bOut.write('\0');
                // Spectators go out in the map's iteration order; the parser puts them back into a
                // HashMap, so their order carries no meaning.
                Iterator it = theSpectators.keySet().iterator();
                String key;
                while(it.hasNext()) {
                    key = (String) it.next();
                    bOut.write(key.getBytes("UTF-8"));
                    bOut.write('\0');
                    bOut.write(((String) theSpectators.get(key)).getBytes("UTF-8"));
                    bOut.write('\0');
                }
            }
            return bOut.toByteArray();
        } catch (IOException e) {
            // Any IOException is rethrown as UnsupportedEncodingException, the only checked
            // exception getBytes declares.
            throw new UnsupportedEncodingException("IOException: "+ e.getMessage());
        }
    }
    

    /**
     * the string description of the topology message.<br>
     */
    @Override
    public String toString() {
        String result = "";
        result += "TopologyMsg content: ";
        String connectedClientsResult = "";
        Iterator iter = clients.iterator();
        while(iter.hasNext()) {
            ClientInfo client = (ClientInfo) iter.next();
            connectedClientsResult += client.toString() + "\n------------------\n"; 
        }
        result += "\n------------------";
        result += "\nCONNECTED CLIENTS:";
        result += "\n------------------\n";
        result += connectedClientsResult;
        // With no clients, an extra separator closes the empty section so the output keeps the
        // same shape as a filled one.
        if(connectedClientsResult.equals("")) {
            result += "------------------\n";
        }
        String gamesResult = "";
        iter = games.iterator();
        while(iter.hasNext()) {
            GameInfo game = (GameInfo) iter.next();
            gamesResult += game.toString() + "\n--------------\n"; 
        }
        result += "\n--------------";
        result += "\nCURRENT GAMES:";
        result += "\n--------------\n";
        result += gamesResult;
        // Same closing separator for an empty game list.
        if(gamesResult.equals("")) {
            result += "--------------\n";
        }
        return result;
    }

    
    /**
     * @return the clients are a list of ClientInfo
     */
    public List<ClientInfo> getClients() {
        // Returns the message's own list, not a copy, so a caller's changes alter what getBytes
        // will write.
        return clients;
    }

    
    /**
     * @return the games
     */
    public List<GameInfo> getGames() {
        // Also the internal list; games added after construction are included by a later getBytes
        // call.
        return games;
    }
    
}
