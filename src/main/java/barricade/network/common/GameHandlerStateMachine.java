package barricade.network.common;

/**
 * The states of a game on the server (GameInfo.getState()).<br>
 * Only INITIALIZING (0) is a game not in progress.
 */
public class GameHandlerStateMachine {

    /** Players join and set up the game. */
    public static final byte INITIALIZING = 0;
    /** The game was started; waiting for every participant to acknowledge it. */
    public static final byte STARTING = 1;
    /** The die was thrown; waiting for every participant to acknowledge it. */
    public static final byte DICE = 2;
    /** Waiting for the current player's move. */
    public static final byte PLAYING = 3;
    /** The move is replayed; waiting for every participant to acknowledge it. */
    public static final byte REPLAYING = 4;
    /** The game is over. */
    public static final byte FINISHED = 5;

    private static final String[] NAMES = { "INITIALIZING", "STARTING", "DICE", "PLAYING", "REPLAYING", "FINISHED" };

    private GameHandlerStateMachine() {
    }

    /**
     * @param state a game state
     * @return its readable name, UNKNOWN(n) for any other value
     */
    public static String stateToString(byte state) {
        return state >= 0 && state < NAMES.length ? NAMES[state] : "UNKNOWN(" + state + ")";
    }
}
