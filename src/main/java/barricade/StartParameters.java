package barricade;

import barricade.core.CellCoordinates;
import barricade.core.Pawn;

/**
 * The start settings of a game, from the start dialog or a saved game.
 */
public class StartParameters {

	private final int nPlayers;
	private final String[] playerNames;
	private final int[] playerTypes;
	private final int[] playerTeams;
	private int startingPlayer = -1;
	private int diceValue = 0;
	private boolean validated = false;
	private boolean fromSavedGame = false;
	private Pawn handyPawn = null;
	private CellCoordinates handyPlayerPawnLastCoordinates = null;
	private CellCoordinates handyStonePawnLastCoordinates = null;
	private CellCoordinates[] stonePawnsCoords = null;
	private CellCoordinates[][] playerPawnsCoords = null;

	/**
	 * @param nPlayers the number of player slots: names null, types and teams -1
	 */
	public StartParameters(int nPlayers) {
		this.nPlayers = nPlayers;
		playerNames = new String[nPlayers];
		playerTypes = new int[nPlayers];
		playerTeams = new int[nPlayers];
		java.util.Arrays.fill(playerTypes, -1);
		java.util.Arrays.fill(playerTeams, -1);
	}

	public int getNPlayers() {
		return nPlayers;
	}

	public void setPlayerName(int index, String name) {
		playerNames[index] = name;
	}

	public void setPlayerType(int index, int type) {
		playerTypes[index] = type;
	}

	public void setPlayerTeam(int index, int team) {
		playerTeams[index] = team;
	}

	public String getPlayerName(int index) {
		return playerNames[index];
	}

	public int getPlayerTeam(int index) {
		return playerTeams[index];
	}

	public String[] getPlayerNames() {
		return playerNames;
	}

	public int[] getPlayerTypes() {
		return playerTypes;
	}

	public int[] getPlayerTeams() {
		return playerTeams;
	}

	public void setStartingPlayer(int startingPlayer) {
		this.startingPlayer = startingPlayer;
	}

	/**
	 * @return the starting player, -1 for a random one
	 */
	public int getStartingPlayer() {
		return startingPlayer;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public boolean isValidated() {
		return validated;
	}

	/**
	 * @return 0 when the die is still to roll, else the restored roll
	 */
	public int getDiceValue() {
		return diceValue;
	}

	public void setDiceValue(int diceValue) {
		this.diceValue = diceValue;
	}

	public boolean isFromSavedGame() {
		return fromSavedGame;
	}

	public void setFromSavedGame(boolean fromSavedGame) {
		this.fromSavedGame = fromSavedGame;
	}

	public Pawn getHandyPawn() {
		return handyPawn;
	}

	public void setHandyPawn(Pawn handyPawn) {
		this.handyPawn = handyPawn;
	}

	public CellCoordinates getHandyPlayerPawnLastCoordinates() {
		return handyPlayerPawnLastCoordinates;
	}

	public void setHandyPlayerPawnLastCoordinates(CellCoordinates coordinates) {
		this.handyPlayerPawnLastCoordinates = coordinates;
	}

	public CellCoordinates getHandyStonePawnLastCoordinates() {
		return handyStonePawnLastCoordinates;
	}

	public void setHandyStonePawnLastCoordinates(CellCoordinates coordinates) {
		this.handyStonePawnLastCoordinates = coordinates;
	}

	/**
	 * @return each stone's cell, null for a stone held in hand
	 */
	public CellCoordinates[] getStonePawnsCoords() {
		return stonePawnsCoords;
	}

	public void setStonePawnsCoords(CellCoordinates[] stonePawnsCoords) {
		this.stonePawnsCoords = stonePawnsCoords;
	}

	/**
	 * @return [slot][pawn] each player pawn's cell, null for a pawn held in hand
	 */
	public CellCoordinates[][] getPlayerPawnsCoords() {
		return playerPawnsCoords;
	}

	public void setPlayerPawnsCoords(CellCoordinates[][] playerPawnsCoords) {
		this.playerPawnsCoords = playerPawnsCoords;
	}
}
