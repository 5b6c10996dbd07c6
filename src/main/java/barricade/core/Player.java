package barricade.core;

import java.awt.Color;

/**
 * A player slot of the board. Name null and type -1 when the slot does not play.
 */
public class Player {

	private final Color color;
	final PlayerPawn[] pawns;
	String name = null;
	// 0 local human, 1 robot, 2 remote human, -1 not playing
	int type = -1;
	// 0-based team, -1 none
	int teamNumber = -1;

	Player(int index, int nPawns, Skin skin) {
		color = skin == null ? null : skin.getPlayerColor(index);
		pawns = new PlayerPawn[nPawns];
		for (int i = 0; i < nPawns; i++) {
			pawns[i] = new PlayerPawn(index, skin);
		}
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}

	public int getTeamNumber() {
		return teamNumber;
	}

	public PlayerPawn getPlayerPawn(int index) {
		return pawns[index];
	}
}
