package barricade.core;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import tools.ai.AICoord;

/**
 * A game on a board: players, pawns, die, the rules and the AI.
 *
 * A move is played as actions on cells: take a pawn of the current player, drop it at the end of a
 * legal path (exactly the die's count of steps), and when it landed on a stone, set the stone down.
 * Dropping a held pawn back where it came from undoes the last pick-up.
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

	private final Board board;
	private final Skin skin;
	private final Player[] players;
	private final StonePawn[] stones;
	private final Dice dice = new Dice();
	private int playerTurn = 0;
	private boolean teamGame = false;

	// The pawn in hand, where the held player pawn (or the one that took the held stone) came from,
	// and where the held stone stood
	private Pawn handyPawn = null;
	private CellCoordinates handyPlayerPawnLastCoordinates = null;
	private CellCoordinates handyStonePawnLastCoordinates = null;
	private Hashtable<Pawn, Vector<Vector<AICoord>>> possibilities = new Hashtable<Pawn, Vector<Vector<AICoord>>>();
	// The net move of this turn
	private CellCoordinates historyPlayerPawnOrigCell = null;
	private CellCoordinates historyPlayerPawnDestCell = null;
	private CellCoordinates historyStonePawnDestCell = null;
	// The current player has finished its move (or won): no more action until the next turn
	private boolean moveDone = false;

	Game(Board board, Skin skin) {
		this.board = board;
		this.skin = skin;
		players = new Player[board.homeCells.length];
		for (int i = 0; i < players.length; i++) {
			players[i] = new Player(i, board.homeCells[i].length, skin);
		}
		stones = new StonePawn[board.stoneCells.length];
		for (int i = 0; i < stones.length; i++) {
			stones[i] = new StonePawn(skin);
		}
	}

	public Board getBoard() {
		return board;
	}

	public int getNPlayers() {
		return players.length;
	}

	public Player getPlayer(int index) {
		return players[index];
	}

	public Player getCurrentPlayer() {
		return players[playerTurn];
	}

	public int getPlayerTurn() {
		return playerTurn;
	}

	public void setPlayerTurn(int playerTurn) {
		resetTurn();
		this.playerTurn = playerTurn;
	}

	/**
	 * Passes to the next slot that plays. A pawn still in hand goes back first.
	 */
	public void nextPlayerTurn() {
		resetTurn();
		for (int i = 1; i <= players.length; i++) {
			int slot = (playerTurn + i) % players.length;
			if (players[slot].name != null && players[slot].type != -1) {
				playerTurn = slot;
				return;
			}
		}
	}

	private void resetTurn() {
		setHandyPawn(null);
		handyPlayerPawnLastCoordinates = null;
		handyStonePawnLastCoordinates = null;
		possibilities.clear();
		moveDone = false;
	}

	/**
	 * Sets up the participants; a layoutPawns call must follow. It is a team game iff some team is 0 or more.
	 */
	public void initialize(String[] names, int[] types, int[] teams, int startingPlayer, int diceValue) {
		if (names.length != players.length || types.length != players.length || teams.length != players.length) {
			throw new IllegalStateException("Player arrays should have " + players.length + " entries");
		}
		teamGame = false;
		for (int i = 0; i < players.length; i++) {
			players[i].name = names[i];
			players[i].type = types[i];
			players[i].teamNumber = teams[i];
			teamGame |= teams[i] >= 0;
		}
		playerTurn = startingPlayer;
		dice.setLastResult(diceValue);
		handyPawn = null;
		resetTurn();
		resetHistory();
	}

	/**
	 * Puts the stones on the stone cells and the player pawns on their home cells.
	 * @param allPlayers the pawns of every slot (board presentation), else only those of the playing slots
	 */
	public void layoutPawns(boolean allPlayers) {
		clearBoard();
		for (int i = 0; i < stones.length; i++) {
			put(stones[i], board.stoneCells[i]);
		}
		for (int slot = 0; slot < players.length; slot++) {
			if (allPlayers || players[slot].name != null) {
				for (int j = 0; j < players[slot].pawns.length; j++) {
					put(players[slot].pawns[j], board.homeCells[slot][j]);
				}
			}
		}
	}

	/**
	 * Restores a saved position.
	 * @param stonePawnsCoords each stone's cell, null for a stone held in hand
	 * @param playerPawnsCoords [slot][pawn] each player pawn's cell, null for a pawn held in hand
	 * @return the pawn held in hand, or null
	 */
	public Pawn layoutPawns(CellCoordinates[] stonePawnsCoords, CellCoordinates[][] playerPawnsCoords) {
		clearBoard();
		if (stonePawnsCoords.length != stones.length || playerPawnsCoords.length != players.length) {
			throw new IllegalStateException("Saved position does not fit the board");
		}
		Pawn held = null;
		for (int i = 0; i < stones.length; i++) {
			if (stonePawnsCoords[i] == null) {
				held = stones[i];
			} else {
				put(stones[i], freeHole(stonePawnsCoords[i]));
			}
		}
		for (int slot = 0; slot < players.length; slot++) {
			PlayerPawn[] pawns = players[slot].pawns;
			if (playerPawnsCoords[slot].length != pawns.length) {
				throw new IllegalStateException("Saved position does not fit the board");
			}
			for (int j = 0; j < pawns.length; j++) {
				if (playerPawnsCoords[slot][j] != null) {
					put(pawns[j], freeHole(playerPawnsCoords[slot][j]));
				} else if (slot == playerTurn && held == null) {
					held = pawns[j];
				}
			}
		}
		handyPawn = held;
		return held;
	}

	// Empties every cell and the hand
	private void clearBoard() {
		handyPawn = null;
		resetTurn();
		resetHistory();
		for (StonePawn stone : stones) {
			put(stone, null);
		}
		for (Player player : players) {
			for (PlayerPawn pawn : player.pawns) {
				put(pawn, null);
			}
		}
	}

	private HoleCell freeHole(CellCoordinates c) {
		HoleCell cell = board.getHoleCell(c);
		if (cell == null || cell.pawn != null) {
			throw new IllegalStateException("Cannot put a pawn on " + c);
		}
		return cell;
	}

	// Moves the pawn to the cell, or off the board when null
	private static void put(Pawn pawn, HoleCell cell) {
		if (pawn.cell != null) {
			pawn.cell.pawn = null;
		}
		pawn.cell = cell;
		if (cell != null) {
			cell.pawn = pawn;
		}
	}

	/**
	 * A click of the current player on a cell: take a pawn, drop the held one, or set a stone down.
	 * @return the OR of the flags of what happened, 0 when nothing did
	 */
	public int performActionOnCell(CellCoordinates coordinates) {
		HoleCell cell = board.getHoleCell(coordinates);
		if (cell == null || moveDone) {
			return 0;
		}
		if (handyPawn == null) {
			if (cell.pawn == null) {
				return 0;
			}
			updateCurrentPlayerPossibilities(false);
			if (!possibilities.containsKey(cell.pawn)) {
				return WRONG_PAWN_TAKEN_INFO_FLAG;
			}
			handyPawn = cell.pawn;
			put(handyPawn, null);
			handyPlayerPawnLastCoordinates = cell.coordinates;
			handyStonePawnLastCoordinates = null;
			historyPlayerPawnOrigCell = cell.coordinates;
			historyPlayerPawnDestCell = null;
			historyStonePawnDestCell = null;
			return PLAYER_PAWN_TAKEN_INFO_FLAG;
		}
		if (handyPawn instanceof PlayerPawn) {
			return placePlayerPawn(cell);
		}
		return placeStonePawn(cell);
	}

	private int placePlayerPawn(HoleCell cell) {
		if (cell.coordinates.equals(handyPlayerPawnLastCoordinates)) {
			put(handyPawn, cell);
			handyPawn = null;
			historyPlayerPawnOrigCell = null;
			return PLAYER_PAWN_PLACED_INFO_FLAG | PLAYER_PAWN_RETURNED_INFO_FLAG;
		}
		boolean legal = false;
		for (Vector<AICoord> path : paths((PlayerPawn) handyPawn, board.getHoleCell(handyPlayerPawnLastCoordinates))) {
			legal |= path.lastElement().getX() == cell.coordinates.getXPosition()
					&& path.lastElement().getY() == cell.coordinates.getYPosition();
		}
		if (!legal) {
			return WRONG_PAWN_PLACED_INFO_FLAG;
		}
		int flags = PLAYER_PAWN_PLACED_INFO_FLAG;
		Pawn target = cell.pawn;
		historyPlayerPawnDestCell = cell.coordinates;
		if (target instanceof StonePawn) {
			put(target, null);
			put(handyPawn, cell);
			handyPawn = target;
			handyStonePawnLastCoordinates = cell.coordinates;
			return flags | STONE_PAWN_TAKEN_INFO_FLAG;
		}
		if (target != null) {
			PlayerPawn sent = (PlayerPawn) target;
			for (HoleCell home : board.homeCells[sent.getPlayerIndex()]) {
				if (home.pawn == null) {
					put(sent, home);
					break;
				}
			}
			flags |= PLAYER_PAWN_BACK_HOME_INFO_FLAG;
		}
		put(handyPawn, cell);
		handyPawn = null;
		moveDone = true;
		return ((PlayCell) cell).isGoalCell() ? flags | WON_INFO_FLAG : flags;
	}

	private int placeStonePawn(HoleCell cell) {
		if (cell.coordinates.equals(handyStonePawnLastCoordinates)) {
			// Undo the capture: the stone back, the pawn that took it in hand again
			HoleCell origin = board.getHoleCell(handyPlayerPawnLastCoordinates);
			if (origin == null || origin.pawn != null) {
				return WRONG_PAWN_PLACED_INFO_FLAG;
			}
			Pawn pawn = cell.pawn;
			put(pawn, null);
			put(handyPawn, cell);
			handyPawn = pawn;
			handyStonePawnLastCoordinates = null;
			historyPlayerPawnDestCell = null;
			updateCurrentPlayerPossibilities(true);
			return STONE_PAWN_PLACED_INFO_FLAG | PLAYER_PAWN_TAKEN_INFO_FLAG;
		}
		if (!canHoldStone(cell)) {
			return WRONG_PAWN_PLACED_INFO_FLAG;
		}
		put(handyPawn, cell);
		handyPawn = null;
		historyStonePawnDestCell = cell.coordinates;
		moveDone = true;
		return STONE_PAWN_PLACED_INFO_FLAG;
	}

	// A stone may go on a free play cell that is neither the goal nor an out cell
	private static boolean canHoldStone(HoleCell cell) {
		return cell instanceof PlayCell && cell.pawn == null && !((PlayCell) cell).isGoalCell()
				&& !((PlayCell) cell).isOutCell();
	}

	public Pawn getHandyPawn() {
		return handyPawn;
	}

	/**
	 * Sets the pawn in hand. Clearing it while a pawn is held puts that pawn back: a player pawn on its
	 * origin, a stone where it stood (and the pawn that took it on its origin).
	 */
	public void setHandyPawn(Pawn pawn) {
		if (pawn == null && handyPawn != null) {
			HoleCell origin = board.getHoleCell(handyPlayerPawnLastCoordinates);
			HoleCell stoneCell = board.getHoleCell(handyStonePawnLastCoordinates);
			if (handyPawn instanceof StonePawn && stoneCell != null && origin != null && origin.pawn == null) {
				put(stoneCell.pawn, origin);
				put(handyPawn, stoneCell);
			} else if (handyPawn instanceof PlayerPawn && origin != null && origin.pawn == null) {
				put(handyPawn, origin);
			}
			resetHistory();
		}
		handyPawn = pawn;
	}

	public void setHandyPlayerPawnLastCoordinates(CellCoordinates coordinates) {
		handyPlayerPawnLastCoordinates = coordinates;
	}

	public void setHandyStonePawnLastCoordinates(CellCoordinates coordinates) {
		handyStonePawnLastCoordinates = coordinates;
	}

	public CellCoordinates getHandyPlayerPawnLastCoordinates() {
		return handyPlayerPawnLastCoordinates;
	}

	public CellCoordinates getHandyStonePawnLastCoordinates() {
		return handyStonePawnLastCoordinates;
	}

	/**
	 * @return where the held pawn came from: the stone's cell for a held stone, else the player pawn's origin
	 */
	public CellCoordinates getHandyPawnLastCoordinates() {
		return handyPawn instanceof StonePawn ? handyStonePawnLastCoordinates : handyPlayerPawnLastCoordinates;
	}

	/**
	 * Computes the current player's moves for the die's result.
	 * @param fromHandyPawn only those of the held player pawn, from its origin; else those of the pawns on the board
	 */
	public void updateCurrentPlayerPossibilities(boolean fromHandyPawn) {
		possibilities.clear();
		List<PlayerPawn> pawns = new ArrayList<PlayerPawn>();
		if (!fromHandyPawn) {
			pawns.addAll(java.util.Arrays.asList(players[playerTurn].pawns));
		} else if (handyPawn instanceof PlayerPawn) {
			pawns.add((PlayerPawn) handyPawn);
		}
		for (PlayerPawn pawn : pawns) {
			Vector<Vector<AICoord>> paths = paths(pawn, fromHandyPawn ? board.getHoleCell(handyPlayerPawnLastCoordinates) : pawn.cell);
			if (!paths.isEmpty()) {
				possibilities.put(pawn, paths);
			}
		}
	}

	/**
	 * @return per pawn that can move, one path per destination (a Vector of steps, the destination last)
	 */
	public Hashtable<Pawn, Vector<Vector<AICoord>>> getCurrentPlayerPossibilities() {
		return possibilities;
	}

	public boolean currentPlayerCanPlay() {
		if (handyPawn != null) {
			return true;
		}
		updateCurrentPlayerPossibilities(false);
		return !possibilities.isEmpty();
	}

	// The pawn's legal paths from the origin: exactly the die's count of steps, no cell twice, no stone
	// passed over, not ending on a pawn of the same side; leaving home, the out cell is the first step
	private Vector<Vector<AICoord>> paths(PlayerPawn pawn, HoleCell origin) {
		Map<HoleCell, Vector<AICoord>> found = new LinkedHashMap<HoleCell, Vector<AICoord>>();
		int steps = dice.getLastResult();
		if (origin != null && steps > 0 && !moveDone) {
			List<HoleCell> path = new ArrayList<HoleCell>();
			path.add(origin);
			if (!(origin instanceof PlayCell)) {
				path.add(board.outCells[origin.homeSlot]);
				steps--;
			}
			search(path, steps, pawn.getPlayerIndex(), found);
		}
		return new Vector<Vector<AICoord>>(found.values());
	}

	private void search(List<HoleCell> path, int remaining, int slot, Map<HoleCell, Vector<AICoord>> found) {
		HoleCell last = path.get(path.size() - 1);
		if (remaining == 0) {
			if (!found.containsKey(last) && (!(last.pawn instanceof PlayerPawn)
					|| !sameSide(((PlayerPawn) last.pawn).getPlayerIndex(), slot))) {
				Vector<AICoord> steps = new Vector<AICoord>();
				for (HoleCell c : path.subList(1, path.size())) {
					steps.add(new AICoord(c.coordinates.getXPosition(), c.coordinates.getYPosition()));
				}
				found.put(last, steps);
			}
		} else if (!(last.pawn instanceof StonePawn)) {
			for (PlayCell next : board.getNeighbours((PlayCell) last)) {
				if (!path.contains(next)) {
					path.add(next);
					search(path, remaining - 1, slot, found);
					path.remove(path.size() - 1);
				}
			}
		}
	}

	private boolean sameSide(int slot1, int slot2) {
		return slot1 == slot2 || (teamGame && players[slot1].teamNumber >= 0
				&& players[slot1].teamNumber == players[slot2].teamNumber);
	}

	public Dice getDice() {
		return dice;
	}

	public void resetHistory() {
		historyPlayerPawnOrigCell = null;
		historyPlayerPawnDestCell = null;
		historyStonePawnDestCell = null;
	}

	public CellCoordinates getHistoryPlayerPawnOrigCell() {
		return historyPlayerPawnOrigCell;
	}

	public CellCoordinates getHistoryPlayerPawnDestCell() {
		return historyPlayerPawnDestCell;
	}

	public CellCoordinates getHistoryStonePawnDestCell() {
		return historyStonePawnDestCell;
	}

	public boolean isTeamGame() {
		return teamGame;
	}

	public Image[] getIndicatorImages() {
		return skin == null ? null : skin.getIndicatorImages();
	}

	/**
	 * @return the delay of one indicator frame in ms: the skin's time (a full indication) shared by its frames
	 */
	public int getIndicatorTime() {
		return skin == null ? 0 : Math.max(1, skin.getIndicatorTime() / skin.getIndicatorImages().length);
	}

	/**
	 * @return each stone's cell, null for a stone held in hand (for saving)
	 */
	public CellCoordinates[] getStonePawnsCoords() {
		CellCoordinates[] result = new CellCoordinates[stones.length];
		for (int i = 0; i < stones.length; i++) {
			result[i] = stones[i].cell == null ? null : stones[i].cell.coordinates;
		}
		return result;
	}

	/**
	 * @return [slot][pawn] each player pawn's cell, null for a pawn held in hand (for saving)
	 */
	public CellCoordinates[][] getPlayerPawnsCoords() {
		CellCoordinates[][] result = new CellCoordinates[players.length][];
		for (int slot = 0; slot < players.length; slot++) {
			PlayerPawn[] pawns = players[slot].pawns;
			result[slot] = new CellCoordinates[pawns.length];
			for (int j = 0; j < pawns.length; j++) {
				result[slot][j] = pawns[j].cell == null ? null : pawns[j].cell.coordinates;
			}
		}
		return result;
	}

	/**
	 * The AI entry point: the current player's move for the die's last result.
	 * @param withRandomness pick at random among the best moves, else always the same one
	 * @return the move, a passing result when none is possible
	 */
	public AIPlayerResult computeAIPlayerResult(boolean withRandomness) {
		Random random = withRandomness ? dice.getRandom() : null;
		List<HoleCell[]> best = new ArrayList<HoleCell[]>();
		long bestScore = Long.MIN_VALUE;
		for (PlayerPawn pawn : players[playerTurn].pawns) {
			for (Vector<AICoord> path : paths(pawn, pawn.cell)) {
				HoleCell dest = board.getHoleCell(new CellCoordinates(path.lastElement().getX(), path.lastElement().getY()));
				long score = moveScore(pawn.cell, dest);
				if (score > bestScore) {
					best.clear();
					bestScore = score;
				}
				if (score == bestScore) {
					best.add(new HoleCell[] { pawn.cell, dest });
				}
			}
		}
		if (best.isEmpty()) {
			return new AIPlayerResult();
		}
		HoleCell[] move = best.get(random == null ? 0 : random.nextInt(best.size()));
		if (move[1].pawn instanceof StonePawn) {
			return new AIPlayerResult(move[0].coordinates, move[1].coordinates, stoneDestination(move[0], move[1], random));
		}
		return new AIPlayerResult(move[0].coordinates, move[1].coordinates);
	}

	// Reaching the goal first; then progress toward it, sending a pawn home (by its lost progress),
	// taking a stone, and nearness to the goal
	private long moveScore(HoleCell origin, HoleCell dest) {
		if (dest == board.goalCell) {
			return Long.MAX_VALUE;
		}
		int to = board.goalDistance(dest);
		long score = 4L * (board.goalDistance(origin) - to) - to;
		if (dest.pawn instanceof PlayerPawn) {
			score += 2L * (board.goalDistance(board.homeCells[((PlayerPawn) dest.pawn).getPlayerIndex()][0]) - to);
		} else if (dest.pawn instanceof StonePawn) {
			score += 3;
		}
		return score;
	}

	// Where to set down a stone taken by the move origin -> dest: on the shortest way of the opponent pawn
	// nearest to the goal, as close ahead of it as possible; else as near the goal as possible
	private CellCoordinates stoneDestination(HoleCell origin, HoleCell dest, Random random) {
		HoleCell leader = null;
		for (Player player : players) {
			for (PlayerPawn pawn : player.pawns) {
				if (pawn.cell != null && !sameSide(pawn.getPlayerIndex(), playerTurn)
						&& (leader == null || board.goalDistance(pawn.cell) < board.goalDistance(leader))) {
					leader = pawn.cell;
				}
			}
		}
		PlayCell start = leader == null ? board.goalCell
				: leader instanceof PlayCell ? (PlayCell) leader : board.outCells[leader.homeSlot];
		int[][] fromLeader = board.distancesFrom(start);
		List<CellCoordinates> best = new ArrayList<CellCoordinates>();
		int bestScore = Integer.MIN_VALUE;
		for (int x = 0; x < board.getXSize(); x++) {
			for (int y = 0; y < board.getYSize(); y++) {
				Cell cell = board.getCell(x, y);
				if (cell == dest || !(cell instanceof PlayCell) || ((PlayCell) cell).isGoalCell()
						|| ((PlayCell) cell).isOutCell() || (cell != origin && ((PlayCell) cell).pawn != null)) {
					continue;
				}
				int toGoal = board.goalDistance((PlayCell) cell);
				int score = fromLeader[x][y] + toGoal == board.goalDistance(start) ? 1000 - fromLeader[x][y] : -toGoal;
				if (score > bestScore) {
					best.clear();
					bestScore = score;
				}
				if (score == bestScore) {
					best.add(new CellCoordinates(x, y));
				}
			}
		}
		return best.get(random == null ? 0 : random.nextInt(best.size()));
	}
}
