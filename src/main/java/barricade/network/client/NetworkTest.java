package barricade.network.client;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import barricade.Barricade;
import barricade.StateMachine;
import barricade.core.AIPlayerResult;
import barricade.init.Initializer;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;
import barricade.network.protocol.ChangeGameParameterMsg;
import barricade.network.protocol.TopologyMsg;
import tools.gui.mvc.StateKeeper;

/**
 * The network test mode: a game admin and clients that play by themselves. The game admin creates a game on
 * Barricade.networkTestBoard, waits for Barricade.networkTestHumanPlayers humans and starts it; a client joins a free
 * human slot. The local human's moves are computed by the AI, replayed on the board and sent to the server.
 */
public class NetworkTest {

    /** The name of the test games. */
    static final String GAME_NAME = "networktest";

    /** Polling period, ms. */
    private static final long STEP = 200;

    /** How long a step of the test may wait for the others, ms. */
    private static final long TIMEOUT = 10 * 60 * 1000L;

    /** A test worker's body. */
    private interface Worker {
        void run(GameClient client) throws Exception;
    }

    private NetworkTest() {
    }

    /**
     * Starts the game admin worker and returns.
     */
    public static void startGameAdminManager() {
        start("NetworkTest game admin", NetworkTest::runGameAdmin);
    }

    /**
     * Starts the game client worker and returns.
     */
    public static void startGameClientManager() {
        start("NetworkTest game client", NetworkTest::runGameClient);
    }

    private static void start(String name, Worker worker) {
        final GameClient client = Barricade.gameClient;
        if (client == null) {
            Barricade.logger.warning(name + ": not connected to a game server, network test not started");
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                worker.run(client);
            } catch (Exception e) {
                Barricade.logger.warning(name + " stopped: " + e);
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Creates the test game, waits for its humans, closes its other slots and starts it, then plays. */
    static void runGameAdmin(GameClient client) throws Exception {
        String me = client.getClientId();
        await(() -> client.getTopology() != null);
        client.createGame(GAME_NAME, testBoard(), true, null);
        GameInfo game = awaitGame(client, g -> g.getCreatorId().equals(me));
        if (!game.isApplier(me)) {
            game = change(client, game, new ChangeGameParameterMsg(game.getVersion(), ChangeGameParameterMsg.MSG_TYPE_CHOOSE_PLAYER,
                    (byte) game.getFirstFreeHumanSlot()));
        }
        int humans = Math.max(1, Barricade.networkTestHumanPlayers);
        Barricade.logger.info("NetworkTest: waiting for " + humans + " human players");
        game = awaitGame(client, g -> g.getCreatorId().equals(me) && (g.getNHumanPlayingPlayers() >= humans || !g.hasFreeHumanSlot()));
        while (game.hasFreeHumanSlot()) {
            byte slot = (byte) game.getFirstFreeHumanSlot();
            game = change(client, game, game.getNEnabledPlayers() > 2
                    ? new ChangeGameParameterMsg(game.getVersion(), ChangeGameParameterMsg.MSG_TYPE_CHANGE_PLAYER_ENABLED_STATUS, slot)
                    : new ChangeGameParameterMsg(game.getVersion(), ChangeGameParameterMsg.MSG_TYPE_SET_PLAYER_TYPE, slot, PlayerInfo.BOT_PLAYER));
        }
        Barricade.logger.info("NetworkTest: starting the game");
        client.startGameRequest();
        playLocalHuman(client);
    }

    /** Joins a test game with a free human slot and takes one, then plays. */
    static void runGameClient(GameClient client) throws Exception {
        String me = client.getClientId();
        GameInfo game = awaitGame(client, g -> g.isGameInitializing() && g.hasFreeHumanSlot() && !g.isAccessPasswordNeeded());
        client.joinGame(game.getGameId(), null);
        String id = game.getGameId();
        game = awaitGame(client, g -> g.getGameId().equals(id) && g.isPartOfGame(me));
        if (!game.isApplier(me)) {
            change(client, game, new ChangeGameParameterMsg(game.getVersion(), ChangeGameParameterMsg.MSG_TYPE_CHOOSE_PLAYER,
                    (byte) game.getFirstFreeHumanSlot()));
        }
        playLocalHuman(client);
    }

    /**
     * Plays the local human's turns with the AI until the game is over: the move is replayed through the bot panel,
     * then sent. A player who cannot play is left to PlayBoard, which tells the server.
     */
    static void playLocalHuman(GameClient client) throws Exception {
        await(() -> Barricade.networkGame);
        StateKeeper keeper = Barricade.barricade.stateKeeper;
        while (Barricade.networkGame && Barricade.gameClient == client) {
            boolean myTurn;
            keeper.takeEventGenerationSection();
            try {
                myTurn = keeper.getCurrentState() == StateMachine.STATE_ACTION && Barricade.game.getCurrentPlayer().getType() == 0 && Barricade.game.currentPlayerCanPlay();
            } finally {
                keeper.releaseEventGenerationSection();
            }
            if (!myTurn) {
                Thread.sleep(STEP);
                continue;
            }
            AIPlayerResult result = Barricade.game.computeAIPlayerResult(true);
            if (!result.isPassing()) {
                Barricade.endOfBotMoves = false;
                Barricade.botPanel.startPlayingBotMoves(result);
                await(() -> Barricade.endOfBotMoves);
            }
            client.sendPlayerPlayedMessage(result);
            await(() -> keeper.getCurrentState() != StateMachine.STATE_ACTION || !Barricade.networkGame);
        }
        Barricade.logger.info("NetworkTest: game over");
    }

    /** The board asked for, else the default one when the client has it, else any the client may use. */
    private static long testBoard() {
        if (Barricade.networkTestBoard != -1) {
            return Barricade.networkTestBoard;
        }
        long board = Initializer.AUTHORIZED_BOARDS_CHECKSUMS_LOCAL[0];
        if (!Barricade.boardFiles.containsKey(board)) {
            for (long checksum : Barricade.boardFiles.keySet()) {
                if (Barricade.isRegistered || Initializer.isAuthorizedBoardChecksum(false, checksum)) {
                    return checksum;
                }
            }
        }
        return board;
    }

    /** Sends a parameter change and waits for the topology that carries it. */
    private static GameInfo change(GameClient client, GameInfo game, ChangeGameParameterMsg message) throws Exception {
        String id = game.getGameId();
        int version = game.getVersion();
        client.sendChangeGameParameterMessage(message);
        return awaitGame(client, g -> g.getGameId().equals(id) && g.getVersion() != version);
    }

    /** Waits for a game of the topology that matches. */
    private static GameInfo awaitGame(GameClient client, Predicate<GameInfo> test) throws Exception {
        GameInfo[] found = new GameInfo[1];
        await(() -> {
            TopologyMsg topology = client.getTopology();
            if (topology != null) {
                for (GameInfo game : topology.getGames()) {
                    if (test.test(game)) {
                        found[0] = game;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            if (!client().isConnected() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("network test: gave up waiting (disconnected or timed out)");
            }
            Thread.sleep(STEP);
        }
    }

    private static GameClient client() {
        GameClient client = Barricade.gameClient;
        if (client == null) {
            throw new IllegalStateException("network test: no longer connected");
        }
        return client;
    }
}
