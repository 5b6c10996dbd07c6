package barricade.core;

/**
 * A pawn of a player.
 */
public class PlayerPawn extends Pawn {

	private final int playerIndex;

	PlayerPawn(int playerIndex, Skin skin) {
		super(skin == null ? null : skin.getPlayerPawnImage(playerIndex));
		this.playerIndex = playerIndex;
	}

	/**
	 * @return the slot of the player owning this pawn
	 */
	public int getPlayerIndex() {
		return playerIndex;
	}
}
