package barricade.network.protocol;

import java.util.zip.DataFormatException;

import barricade.core.AIPlayerResult;
import barricade.core.CellCoordinates;

/**
 * The messages of a running game's lock step, told apart by a sub type.<br>
 * Layout: 4, sub type (byte), value (text), number of cells (byte: 0, 2 or 3), each cell's x and y (texts).
 * <ul>
 * <li>GAME_STARTED (server): value = the first player's slot; the game is the one of the last topology that the
 * client takes part in</li>
 * <li>DICE_THROWN (server): value = the die</li>
 * <li>NEXT_PLAYER_TURN (server): value = the slot whose turn it is</li>
 * <li>PLAYER_PLAYED (both ways): the cells of an AIPlayerResult, none for a pass</li>
 * <li>ACTION_DONE (client): the acknowledgement of the last step</li>
 * <li>STOP_GAME (server): value 1 when won, 0 when stopped</li>
 * </ul>
 */
public class GameMsg extends NetworkGameMsg {

    public static final byte GAME_STARTED = 1;
    public static final byte DICE_THROWN = 2;
    public static final byte NEXT_PLAYER_TURN = 3;
    public static final byte PLAYER_PLAYED = 4;
    public static final byte ACTION_DONE = 5;
    public static final byte STOP_GAME = 6;

    private final byte subType;
    private final int value;
    private final CellCoordinates[] cells;

    /**
     * A message without cells.
     */
    public GameMsg(byte subType, int value) {
        this.subType = subType;
        this.value = value;
        this.cells = new CellCoordinates[0];
    }

    /**
     * A PLAYER_PLAYED message.
     */
    public GameMsg(AIPlayerResult result) {
        this.subType = PLAYER_PLAYED;
        this.value = 0;
        if (result.isPassing()) {
            cells = new CellCoordinates[0];
        } else if (result.getStonePawnDestCell() == null) {
            cells = new CellCoordinates[] { result.getPlayerPawnOrigCell(), result.getPlayerPawnDestCell() };
        } else {
            cells = new CellCoordinates[] { result.getPlayerPawnOrigCell(), result.getPlayerPawnDestCell(), result.getStonePawnDestCell() };
        }
    }

    public GameMsg(byte[] msg) throws DataFormatException {
        Reader r = new Reader(msg, GAME_MSG);
        subType = r.b();
        value = (int) r.number();
        int n = r.b();
        if (n != 0 && n != 2 && n != 3) {
            throw new DataFormatException("Not a valid game msg: " + n + " cells");
        }
        cells = new CellCoordinates[n];
        for (int i = 0; i < n; i++) {
            cells[i] = new CellCoordinates((int) r.number(), (int) r.number());
        }
    }

    @Override
    public byte[] getBytes() {
        Writer w = new Writer(GAME_MSG).b(subType).text(Integer.toString(value)).b(cells.length);
        for (CellCoordinates cell : cells) {
            w.text(Integer.toString(cell.getXPosition())).text(Integer.toString(cell.getYPosition()));
        }
        return w.toByteArray();
    }

    public byte getSubType() {
        return subType;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the move of a PLAYER_PLAYED message (passing when it has no cells)
     */
    public AIPlayerResult getPlayerResult() {
        switch (cells.length) {
        case 2:
            return new AIPlayerResult(cells[0], cells[1]);
        case 3:
            return new AIPlayerResult(cells[0], cells[1], cells[2]);
        default:
            return new AIPlayerResult();
        }
    }

    @Override
    public String toString() {
        return "GameMsg content:\n\tsubType: " + subType + "\n\tvalue: " + value + (subType == PLAYER_PLAYED ? "\n\t" + getPlayerResult() : "");
    }
}
