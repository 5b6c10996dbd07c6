package barricade.network.protocol;

/**
 * Utility class to store possible versions of the networkClient/server protocol<br>
 * and to give information about the protocol currently used.<br>
 */
public class ProtocolVersion {
    
    /**
     * the first version of the network game protocol.<br>
     */
    public static final short NETWORK_GAME_PROTOCOL_V1 = 1; 

    /**
     * the protocol version currently used by the library<br>
     */
    private static short currentVersion = NETWORK_GAME_PROTOCOL_V1;
 
    /**
     * @return the current protocol version implemented in this version of the library.<br>
     */
    public static short getCurrentVersion() {
        return currentVersion;
    }
 
    /** 
     * @param otherCurrentVersion the current version of the other network game protocol instance<br>
     * @return the minimum of my current version and the version of the other networkGameProtocol<br>
     */ 
    public static short minWithCurrent(short otherCurrentVersion) {
        // Returns the lower of the two versions, e.g. other 2 with current 1 gives 1; equal
        // versions return the current one.
        return (otherCurrentVersion < currentVersion ? otherCurrentVersion : currentVersion);
    }
    
}
