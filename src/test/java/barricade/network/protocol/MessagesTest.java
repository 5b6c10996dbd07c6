/*
 * Checks that protocol messages survive a trip to bytes and back, and that malformed bytes are
 * refused. The topology test compares the bytes of a second encoding with the first, and reads
 * back fields whose sign or encoding could be lost. The parameter test compares the encoding byte
 * for byte; the refusal tests cut or leave out the version's end and expect DataFormatException.
 */
package barricade.network.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.junit.Test;

import barricade.network.common.ClientInfo;
import barricade.network.common.GameHandlerStateMachine;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;

public class MessagesTest {

	private static TopologyMsg topology() {
		// A human without a team, a robot in team 1 and an empty seat, given as null.
		PlayerInfo[] players = { new PlayerInfo("c1", "bob", PlayerInfo.HUMAN_PLAYER, (byte) -1), new PlayerInfo("", "", PlayerInfo.BOT_PLAYER, (byte) 1), null };
		Map<String, String> spectators = new HashMap<String, String>();
		// A non-ASCII spectator name checks that the text encoding survives.
		spectators.put("c2", "\u00e8ve");
		// A negative board checksum checks that the sign survives.
		GameInfo game = new GameInfo("g1", 3, "c1", "bob", "game", GameHandlerStateMachine.INITIALIZING, new boolean[] { true, false, true }, players, spectators, -5L, true, -1,
				false, -1, true, false);
		ClientInfo client = new ClientInfo("c1", "h.example", "bob", ClientInfo.IN_LOBBY, true, "FR", false, "2.0.0");
		return new TopologyMsg(Arrays.asList(client), Arrays.asList(game));
	}

	@Test
	public void topologyRoundTrip() throws Exception {
		NetworkGameMsg sent = topology();
		byte[] bytes = sent.getBytes();
		assertEquals(NetworkGameMsg.TOPOLOGY_MSG, bytes[0]);
		TopologyMsg received = new TopologyMsg(bytes);
		// Encoding the parsed message again gives the same bytes.
		assertArrayEquals(bytes, received.getBytes());
		assertEquals("bob", received.getClients().get(0).getUserName());
		assertEquals(-5L, received.getGames().get(0).getBoardChecksum());
		assertEquals("\u00e8ve", received.getGames().get(0).getSpectators().get("c2"));
		// an empty seat, as the parser leaves it
		assertNull(received.getGames().get(0).getPlayers()[2]);
	}

	@Test
	public void changeGameParameterRoundTrip() throws Exception {
		NetworkGameMsg sent = new ChangeGameParameterMsg(42, ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TEAM_NUMBER, (byte) 3, (byte) 1);
		byte[] bytes = sent.getBytes();
		// The version 42 is written as its decimal digits ended by a zero byte, followed by the
		// player index 3 and the team 1.
		assertArrayEquals(new byte[] { 20, 105, '4', '2', 0, 3, 1 }, bytes);
		ChangeGameParameterMsg received = new ChangeGameParameterMsg(bytes);
		assertEquals(42, received.getGameVersion());
		assertEquals(3, received.getPlayerIndex());
		assertEquals(1, received.getPlayerTeamNumber());
	}

	@Test(expected = DataFormatException.class)
	public void aTruncatedTopologyIsRefused() throws Exception {
		byte[] bytes = topology().getBytes();
		// The last byte is dropped.
		new TopologyMsg(Arrays.copyOf(bytes, bytes.length - 1));
	}

	@Test(expected = DataFormatException.class)
	public void anUnterminatedVersionIsRefused() throws Exception {
		// Version digits with no zero byte after them.
		new ChangeGameParameterMsg(new byte[] { 20, 109, '7' });
	}
}
