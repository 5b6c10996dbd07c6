/*
 * Drives the local game GUI from the server's view of a network game. startGame builds the local
 * player list from a GameInfo and moves the state machine into play. Later server messages then
 * arrive as nextPlayerTurn, diceThrown and playerPlayed, and stopGame ends the game. Each method
 * that changes state first takes the StateKeeper's event generation section, then reads the
 * current state and notifies one event. Once a local step is finished, the server is told through
 * gameClient.sendGameActionDoneMessage.
 */
package barricade.network.client;

import barricade.Barricade;
import barricade.StateMachine;
import barricade.core.AIPlayerResult;
import barricade.init.Initializer;
import barricade.network.common.GameInfo;
import barricade.network.common.PlayerInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import tools.gui.mvc.StateKeeper;

/**
 * represents a running (or about to be running) network game
 */
public class NetworkGameManager {
    /**
     * Supplies this client's id, used to tell local from remote human players, and sends the
     * action-done acknowledgements.
     */
    private GameClient gameClient = null;
    private StateKeeper stateKeeper = null;
    /**
     * Becomes true only when startGame completes; an exception part way through leaves it false.
     */
    private boolean started = false;
    /**
     * Atomic so that only one of several stopGame calls, even from different threads, does the
     * shutdown work; it is never reset here, so an instance stops only once.
     */
    private AtomicBoolean shuttingDown = new AtomicBoolean(false);

    public NetworkGameManager(GameClient gameClient,
        StateKeeper stateKeeper) {
        this.gameClient = gameClient;
        this.stateKeeper = stateKeeper;
    }

    /**
     * The board is loaded before the state check, so it is loaded even when the state then turns
     * out to be wrong and an exception is thrown.
     */
    public void startGame(GameInfo gameInfo, int playerTurn)
        throws Exception {
        Barricade.logger.finest("Starting new network game");

        // load board with given checksum
        long boardChecksum = gameInfo.getBoardChecksum();

        Barricade.logger.finest("Loading board for network game : " +
            boardChecksum);
        Barricade.menuBar.loadBoard(boardChecksum,
            Barricade.skinIdOption);

        this.stateKeeper.takeEventGenerationSection();

        int state = this.stateKeeper.getCurrentState();

        // A game may start only from a loaded board or a finished game; any other state throws
        // IllegalStateException.
        switch (state) {
        case StateMachine.STATE_LOADED:
        case StateMachine.STATE_WON:

            int nPlayers = gameInfo.getNPlayers();

            PlayerInfo[] playersInfo = gameInfo.getPlayers();

            // Arrays indexed by seat. Type codes: 0 is a human on this client, 2 is a human on
            // another client, 1 is a bot and -1 is an empty seat. Team is -1 for empty seats and
            // when the game is not a team game.
            String[] namePlayers = new String[nPlayers];
            int[] typePlayers = new int[nPlayers];
            int[] teamPlayers = new int[nPlayers];
            int botPlayerIndex = 0;

            for (int i = 0; i < nPlayers; i++) {
                if (gameInfo.isPlayingPlayer(i)) {
                    byte playerInfoType = playersInfo[i].getType();

                    if (playerInfoType == PlayerInfo.HUMAN_PLAYER) {
                        namePlayers[i] = playersInfo[i].getName();

                        // local human player or remote human player
                        if (playersInfo[i].getClientId()
                                              .equals(this.gameClient.getClientId()) == true) {
                            typePlayers[i] = 0;
                        } else {
                            typePlayers[i] = 2;
                        }
                    } else if (playerInfoType == PlayerInfo.BOT_PLAYER) {
                        // Bots are numbered in seat order among bots only; with bots in seats 1
                        // and 3, they are named with the localized robot label plus 1 and 2.
                        botPlayerIndex++;
                        namePlayers[i] = Barricade.messages.getString(
                                "start_dialog_robot") + " " + botPlayerIndex;
                        typePlayers[i] = 1;
                    } else {
                        throw new IllegalStateException(
                            "Unsupported player type : " + playerInfoType);
                    }

                    if (gameInfo.isTeamGame() == true) {
                        teamPlayers[i] = playersInfo[i].getTeamNumber();
                    } else {
                        teamPlayers[i] = -1;
                    }
                } else {
                    namePlayers[i] = null;
                    typePlayers[i] = -1;
                    teamPlayers[i] = -1;
                }
            }

            // playerTurn is passed through unchanged as the first player to move.
            Barricade.game.initialize(namePlayers, typePlayers, teamPlayers,
                playerTurn, 0);

            Barricade.game.layoutPawns(false);

            // the move help option depends if the 'moveHelp' option is true
            // in the game information
            if (gameInfo.isMoveHelpAllowed() == true) {
                Barricade.logger.finest(
                    "Starting network game with move help option is allowed");
                Barricade.networkGameMoveHelpAllowed = true;
            } else {
                Barricade.logger.finest(
                    "Starting network game with move help option is not allowed");
                Barricade.networkGameMoveHelpAllowed = false;
                Barricade.moveHelpOption = false;
            }

            // the automatic dice option is true
            Barricade.automaticDiceOption = true;

            // The game counter is incremented before updatePropertyFile runs, so the saved
            // properties include this game.
            Barricade.networkGameNumber++;

            Barricade.logger.finest(
                "New number of played network games : " +
                Barricade.networkGameNumber);

            Initializer.updatePropertyFile();

            // start the selected music if the music option is on
            String selectedMusicKey = Barricade.menuBar.getSelectedMusicKey();

            if (Barricade.musicOption == true) {
                Barricade.soundManager.loopSound(selectedMusicKey, 0);
            }

            // The local state machine enters play before the server is told the start is done, so
            // the server's next message finds the game already started.
            stateKeeper.notifyNewEvent(StateMachine.EVENT_GAME_STARTED);

            // notify network server network game has started
            this.gameClient.sendGameActionDoneMessage();

            Barricade.barricade.toFront();

            this.started = true;

            break;

        default:
            throw new IllegalStateException(
                "Unexpected state for starting a network game: " +
                StateMachine.stateToString(state));
        }
    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * In the dice state the dice-rolled event is sent and nextPlayerTurn is ignored. In the action
     * state the turn is handed to nextPlayerTurn before the next-player event. Any other state
     * throws.
     */
    public void nextPlayerTurn(int nextPlayerTurn)
        throws Exception {
        this.stateKeeper.takeEventGenerationSection();

        int state = this.stateKeeper.getCurrentState();
        int event = -1;

        switch (state) {
        case StateMachine.STATE_DICE:
            event = StateMachine.EVENT_DICE_ROLLED;

            break;

        case StateMachine.STATE_ACTION:
            Barricade.game.setPlayerTurn(nextPlayerTurn);

            event = StateMachine.EVENT_NEXT_PLAYER;

            break;

        default:
            throw new IllegalStateException(
                "Unexpected state during a network game: " +
                StateMachine.stateToString(state));
        }

        this.stateKeeper.notifyNewEvent(event);
    }

    /**
     * The acknowledgement is sent after engageDiceRollNetworkGame returns.
     */
    public void diceThrown(int diceNumber)
        throws Exception {
        // lance le dé aux conditions de la partie réseau
        Barricade.dicePanel.engageDiceRollNetworkGame(diceNumber);

        // prévenir le serveur que l’animation du dé est terminée
        this.gameClient.sendGameActionDoneMessage();
    }

    /**
     * Replays a remote human's or bot's result locally and blocks the calling thread until the
     * replay has ended, then acknowledges it to the server.
     */
    public void playerPlayed(AIPlayerResult aiPlayerResult)
        throws Exception {
        // jouer les coups du joueur
        Barricade.botPanel.setVisible(true);
        // Reset before the replay starts, so a true value left from an earlier replay cannot end
        // the wait below at once.
        Barricade.endOfBotMoves = false;

        if (aiPlayerResult.isPassing() == false) {
            Barricade.logger.finest(
                "Remote player or computer player has played, replaying moves locally");

            Barricade.botPanel.startPlayingBotMoves(aiPlayerResult);
        } else {
            Barricade.logger.finest(
                "Remote player or computer player passed his turn");
            Barricade.botPanel.startPassingBotMoves();
        }

        // Polls every 500 ms; the wait ends only when Barricade.endOfBotMoves becomes true, and an
        // interrupt ends it with InterruptedException before the acknowledgement is sent.
        while (Barricade.endOfBotMoves == false) {
            Barricade.logger.finest(
                "Waiting for end of network player (or bot) moves replay");
            Thread.sleep(500);
        }

        Barricade.logger.finest(
            "Network player (or bot) moves replay has ended");

        // prévenir le serveur que l’animation (et donc le coup) est terminé
        this.gameClient.sendGameActionDoneMessage();
    }

    /**
     * Only the first call does the work. On success, EVENT_PLAYER_WON moves the GUI to the won
     * state. Otherwise the pawns are laid out again and EVENT_BOARD_LOADED returns it to the
     * loaded state. Music is stopped in both cases.
     */
    public void stopGame(boolean success) {
        if (engageShutdown() == false) {
            Barricade.logger.finest("Stopping network game, putting main GUI in " +
                (success == true ? "WON" : "LOADED") + " state");

            this.stateKeeper.takeEventGenerationSection();

            Barricade.menuBar.stopMusics();

            int gameEvent = -1;

            if (success == true) {
                gameEvent = StateMachine.EVENT_PLAYER_WON;
            } else {
                Barricade.game.layoutPawns(true);

                gameEvent = StateMachine.EVENT_BOARD_LOADED;
            }

            this.stateKeeper.notifyNewEvent(gameEvent);
        } else {
            Barricade.logger.finest(
                "Not stopping network game, putting main GUI in " +
                (success == true ? "WON" : "LOADED") +
                "state, as stop already engaged");
        }
    }

    /**
     * returns the previous value of the shuttingDown boolean (and therefore
     * set the value to true)
     */
    private boolean engageShutdown() {
        Barricade.logger.finest(
            "Engaging network game manager shutdown");

        // getAndSet is atomic: among concurrent callers exactly one sees false, and that caller
        // alone carries out stopGame.
        boolean ret = this.shuttingDown.getAndSet(true);

        Barricade.logger.finest(
            "Previous network game manager shutdown value was : " + ret);

        return ret;
    }
}
