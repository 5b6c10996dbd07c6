package barricade.network.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;

public class LobbyTest {

	private static final byte H = PlayerInfo.HUMAN_PLAYER, B = PlayerInfo.BOT_PLAYER;

	/** A game of three slots: who holds each (null: a robot), the enabled slots, its starting player and teams. */
	private static GameInfo game(String[] holders, boolean[] enabled, int starting, int teams, int... teamOf) {
		PlayerInfo[] players = new PlayerInfo[holders.length];
		for (int i = 0; i < holders.length; i++) {
			String id = holders[i] == null ? "" : holders[i];
			players[i] = new PlayerInfo(id, id, holders[i] == null ? B : H, (byte) (teamOf.length > 0 ? teamOf[i] : -1));
		}
		return new GameInfo("g", 1, "a", "a", "game", (byte) 0, enabled, players, new HashMap<String, String>(), 1L, starting < 0, starting,
				teams > 0, teams, true, false);
	}

	@Test
	public void startRulesMirrorTheStartDialog() {
		boolean[] all = { true, true, true };
		assertEquals("error_dialog_need_2_players", GameServerFrame.checkGame(game(new String[] { "a", "b", null }, new boolean[] { true, false, false }, -1, 0)));
		assertEquals("game_server_frame_error_free_slots", GameServerFrame.checkGame(game(new String[] { "a", "", null }, all, -1, 0)));
		assertEquals("error_dialog_choose_who_starts", GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, new boolean[] { true, false, true }, 1, 0)));
		assertNull(GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, new boolean[] { true, false, true }, 2, 0)));
		assertEquals("error_dialog_bad_team_numbers", GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, all, -1, 2, 0, 0, 0)));
		assertNull(GameServerFrame.checkGame(game(new String[] { "a", null, "b" }, all, -1, 2, 0, 1, 0)));
	}
}
