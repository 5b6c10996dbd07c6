package barricade.core;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

import tools.ai.AICoord;

/**
 * A game on a board: players, pawns, die, the rules and the AI.
 */
public class Game {

	/** The action won the game for the current player (or team). */
	public static final int WON_INFO_FLAG = 1;
	/** A player pawn was picked up. */
	public static final int PLAYER_PAWN_TAKEN_INFO_FLAG = 2;
	/** The held player pawn was put down. */
	public static final int PLAYER_PAWN_PLACED_INFO_FLAG = 4;
	/** The held player pawn was put back where it came from. */
	public static final int PLAYER_PAWN_RETURNED_INFO_FLAG = 8;
	/** A stone was picked up. */
	public static final int STONE_PAWN_TAKEN_INFO_FLAG = 16;
	/** The held stone was put down. */
	public static final int STONE_PAWN_PLACED_INFO_FLAG = 32;
	/** A player pawn was sent back home. */
	public static final int PLAYER_PAWN_BACK_HOME_INFO_FLAG = 64;
	/** Illegal pick-up. */
	public static final int WRONG_PAWN_TAKEN_INFO_FLAG = 128;
	/** Illegal drop. */
	public static final int WRONG_PAWN_PLACED_INFO_FLAG = 256;

	public Board getBoard() {
		throw new UnsupportedOperationException();
	}

	public int getNPlayers() {
		throw new UnsupportedOperationException();
	}

	public Player getPlayer(int index) {
		throw new UnsupportedOperationException();
	}

	public Player getCurrentPlayer() {
		throw new UnsupportedOperationException();
	}

	public int getPlayerTurn() {
		throw new UnsupportedOperationException();
	}

	public void setPlayerTurn(int playerTurn) {
		throw new UnsupportedOperationException();
	}

	public void nextPlayerTurn() {
		throw new UnsupportedOperationException();
	}

	public void initialize(String[] names, int[] types, int[] teams, int startingPlayer, int diceValue) {
		throw new UnsupportedOperationException();
	}

	public void layoutPawns(boolean allPlayers) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Restores a saved position.
	 * @param stonePawnsCoords each stone's cell, null for a stone held in hand
	 * @param playerPawnsCoords [slot][pawn] each player pawn's cell, null for a pawn held in hand
	 * @return the pawn held in hand, or null
	 */
	public Pawn layoutPawns(CellCoordinates[] stonePawnsCoords, CellCoordinates[][] playerPawnsCoords) {
		throw new UnsupportedOperationException();
	}

	public int performActionOnCell(CellCoordinates coordinates) {
		throw new UnsupportedOperationException();
	}

	public Pawn getHandyPawn() {
		throw new UnsupportedOperationException();
	}

	public void setHandyPawn(Pawn pawn) {
		throw new UnsupportedOperationException();
	}

	public void setHandyPlayerPawnLastCoordinates(CellCoordinates coordinates) {
		throw new UnsupportedOperationException();
	}

	public void setHandyStonePawnLastCoordinates(CellCoordinates coordinates) {
		throw new UnsupportedOperationException();
	}

	public CellCoordinates getHandyPlayerPawnLastCoordinates() {
		throw new UnsupportedOperationException();
	}

	public CellCoordinates getHandyStonePawnLastCoordinates() {
		throw new UnsupportedOperationException();
	}

	public CellCoordinates getHandyPawnLastCoordinates() {
		throw new UnsupportedOperationException();
	}

	public void updateCurrentPlayerPossibilities(boolean fromHandyPawn) {
		throw new UnsupportedOperationException();
	}

	public Hashtable<Pawn, Vector<Vector<AICoord>>> getCurrentPlayerPossibilities() {
		throw new UnsupportedOperationException();
	}

	public boolean currentPlayerCanPlay() {
		throw new UnsupportedOperationException();
	}

	public Dice getDice() {
		throw new UnsupportedOperationException();
	}

	public void resetHistory() {
		throw new UnsupportedOperationException();
	}

	public CellCoordinates getHistoryPlayerPawnOrigCell() {
		throw new UnsupportedOperationException();
	}

	public CellCoordinates getHistoryPlayerPawnDestCell() {
		throw new UnsupportedOperationException();
	}

	public CellCoordinates getHistoryStonePawnDestCell() {
		throw new UnsupportedOperationException();
	}

	public boolean isTeamGame() {
		throw new UnsupportedOperationException();
	}

	public Image[] getIndicatorImages() {
		throw new UnsupportedOperationException();
	}

	public int getIndicatorTime() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return each stone's cell, null for a stone held in hand (for saving)
	 */
	public CellCoordinates[] getStonePawnsCoords() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return [slot][pawn] each player pawn's cell, null for a pawn held in hand (for saving)
	 */
	public CellCoordinates[][] getPlayerPawnsCoords() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The AI entry point: the current player's move for the die's last result.
	 * @param withRandomness pick at random among the best moves, else always the same one
	 * @return the move, a passing result when none is possible
	 */
	public AIPlayerResult computeAIPlayerResult(boolean withRandomness) {
		throw new UnsupportedOperationException();
	}
}
