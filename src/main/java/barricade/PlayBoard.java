package barricade;

import barricade.core.AIPlayerResult;
import barricade.core.Board;
import barricade.core.Cell;
import barricade.core.CellCoordinates;
import barricade.core.Game;
import barricade.core.HoleCell;
import barricade.core.Pawn;
import barricade.core.PlayCell;
import barricade.core.Player;
import barricade.core.PlayerPawn;
import barricade.core.StonePawn;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import tools.Misc;
import tools.ai.AICoord;
import tools.gui.AutoCloseMessageDialog;
import tools.gui.MyCursorChanger;
import tools.gui.MyImageCropper;
import tools.gui.MyImageOverlayer;
import tools.gui.mvc.EventProvider;
import tools.gui.mvc.StateKeeper;

/**
 * The board component the game is played on.
 */
public class PlayBoard extends JComponent implements EventProvider {

  // Father menu bar
  private MenuBar menuBar = null;

  // The state keeper we work in relation with
  private StateKeeper stateKeeper = null;

  // Echo mouse clicks
  private MouseAdapter mouseClickListener = null;

  // Echo mouse motions
  private MouseMotionAdapter mouseMotionListener = null;

  // Initial position blinker: shows the initial position of the pawn
  // that is played
  private InitialPositionBlinker initialPositionBlinker = null;

  // Possible destinations blinker : all the possible destinations of the
  // current player are
  // shown on the board
  private PossibleDestinationsBlinker possibleDestinationsBlinker = null;

  // Current image of the hand of the player (closed if it holds a pawn or
  // opened if it does not)
  private Image currentHandImage = null;

  // Current position of the hand of the player
  private int xHand = -1, yHand = -1;

  // Timer that starts tasks that repaint the board (used for blinkers)
  private Timer blinkerScheduler = new Timer(true);

  // Task started by the blinkerScheduler
  private BlinkerSchedulerTask blinkerSchedulerTask = null;

  // Constructor

  public PlayBoard(MenuBar menuBar) {
    this.menuBar = menuBar;
  }

  // Properties

  public StateKeeper getStateKeeper() {
    return stateKeeper;
  }

  /**
   * Must be set before any click or automatic player change, both of which use it without a null
   * check.
   */
  public void setStateKeeper(StateKeeper stateKeeper) {
    this.stateKeeper = stateKeeper;
  }

  // From EventProvider interface

  // Every new state cleans up the board; the interactive action state (3)
  // prepares the human player's turn (hand image, blinkers, mouse
  // listeners) or handles the case where that player cannot play
  public void updateWithNewState(int newState) {

    // Clean up the board
    stopMouseListeners();
    // Every event first resets the board: listeners removed, hand hidden, default cursor, and both
    // blinkers and their repaint task stopped. Only state 3 with a current player of type 0 sets
    // anything up again.
    currentHandImage = null;
    xHand = -1;
    yHand = -1;
    setCursor(Cursor.getDefaultCursor());
    stopInitialPositionBlinker();
    stopPossibleDestinationsBlinker();
    repaint();

    // Progress in states
    if (!Barricade.networkGame) { // Local game
      switch (newState) {

      // Progress in states
      case StateMachine.STATE_ACTION:

        // Analyze possibilities (useful for target
        // highlight) for a human player
        if (Barricade.game.getCurrentPlayer().getType() == 0) {

          // Set the initial handy pawn
          if (Barricade.startParameters.isFromSavedGame()) { // From
            // saved
            // game

            // Restore the handy pawn and possibilities
            Pawn handyPawn = Barricade.startParameters
                .getHandyPawn();
            if (handyPawn != null) {
              Barricade.game.setHandyPawn(handyPawn);
              Barricade.game
                  .setHandyPlayerPawnLastCoordinates(Barricade.startParameters
                      .getHandyPlayerPawnLastCoordinates());
              Barricade.game
                  .setHandyStonePawnLastCoordinates(Barricade.startParameters
                      .getHandyStonePawnLastCoordinates());
              // Called with true only when a held pawn is restored; every other branch passes
              // false.
              Barricade.game
                  .updateCurrentPlayerPossibilities(true);
              // Uses the last coordinates set just above and throws if they are unknown, so those
              // setters must run first.
              startInitialPositionBlinker();
              if (handyPawn instanceof PlayerPawn
                  && Barricade.moveHelpOption) {
                startPossibleDestinationsBlinker();
              }
            } else { // No Handy pawn at start
              Barricade.game.setHandyPawn(null);
              Barricade.game
                  .setHandyPlayerPawnLastCoordinates(null);
              Barricade.game
                  .setHandyStonePawnLastCoordinates(null);
              Barricade.game
                  .updateCurrentPlayerPossibilities(false);
            }
            // Cleared so the saved handy pawn is restored only on the first interactive state
            // after loading. Later turns take the new game branch.
            Barricade.startParameters.setFromSavedGame(false);
          } else { // From new game
            Barricade.game.setHandyPawn(null);
            Barricade.game.setHandyPlayerPawnLastCoordinates(null);
            Barricade.game.setHandyStonePawnLastCoordinates(null);
            Barricade.game.updateCurrentPlayerPossibilities(false);
          }

          // Check if the human player can play
          if (Barricade.game.currentPlayerCanPlay()) {
            // The cursor is hidden because the hand image, drawn at the mouse position in
            // paintComponent, takes its place.
            setCursor(MyCursorChanger.getTransparentCursor());
            // Display hand holding player's pawn
            Pawn handyPawn = Barricade.game.getHandyPawn();
            if (handyPawn != null) {
              currentHandImage = MyImageOverlayer
                  .createOverlayedImage(
                      handyPawn.getImage(),
                      Barricade.coloredClosedHandImages[Barricade.game
                          .getPlayerTurn()],
                      MyImageOverlayer.CENTERED,
                      MyImageOverlayer.CENTERED);
            } else { // No pawn currently held
              currentHandImage = Barricade.coloredOpenedHandImages[Barricade.game
                  .getPlayerTurn()];
            }
            startMouseListeners();
          } // end if
          else { // Show info dialog and switch to next player
            int lastDiceResult = Barricade.game.getDice()
                .getLastResult();
            int currentPlayerId = Barricade.game
                .getPlayerTurn();
            String playerName = Barricade.game.getPlayer(
                currentPlayerId).getName();

            // Start a special thread that will display the
            // message dialog and switch to next player
            Thread changeThread = new PlayBoardAutoPlayerChanger(
                this, playerName, lastDiceResult);
            changeThread.setName("Auto player changer");
            changeThread.start();
          }

        } // end if human player
        break;

      } // end switch

    } // end if not network game
    else { // Network game

      switch (newState) {

      // Progress in states
      case StateMachine.STATE_ACTION:

        if (Barricade.game.getCurrentPlayer().getType() == 0) {

          // Compute possibilities
          Barricade.game.setHandyPawn(null);
          Barricade.game.setHandyPlayerPawnLastCoordinates(null);
          Barricade.game.setHandyStonePawnLastCoordinates(null);
          Barricade.game.updateCurrentPlayerPossibilities(false);

          // Check if the human player can play
          if (Barricade.game.currentPlayerCanPlay()) {

            setCursor(MyCursorChanger.getTransparentCursor());

            // Display hand holding player's pawn
            currentHandImage = Barricade.coloredOpenedHandImages[Barricade.game
                .getPlayerTurn()];

            // Reset moves so that only the moves the player makes
            // will be recorded
            Barricade.game.resetHistory();

            Barricade.logger.finest("Waiting for local player to play to send that back to game server");
            // In a network test no mouse listeners are added, and a bot plays for the human
            // player.
            if (!Barricade.networkTest)
              startMouseListeners();
            else
              Barricade.logger.finest("NetworkTest, will use a bot player instead of the human player");

          } // end if

          else { // cannot play - display info dialog + send message to server
            int lastDiceResult = Barricade.game.getDice()
                .getLastResult();
            int currentPlayerId = Barricade.game
                .getPlayerTurn();
            String playerName = Barricade.game.getPlayer(
                currentPlayerId).getName();

            // play beep
            Toolkit.getDefaultToolkit().beep();

            // display info
            String msg = MessageFormat.format(Barricade.messages
                .getString("info_dialog_cannot_play"),
                new Object[] { playerName, Integer.valueOf(lastDiceResult) });
            // Unlike the local case, the dialog is shown and the server notified from this
            // callback itself. The dialog closes itself after 2000 ms.
            new AutoCloseMessageDialog(Barricade.barricade, Barricade.AUTO_CLOSE_BOXES_DISPLAY_TIME,
                msg, null, false);

            // send answer
            try {
              Barricade.gameClient.sendGameActionDoneMessage();
            } catch (Exception e) {
              Barricade.logger
                  .finest("Error sending game action done to server : "
                      + Misc.throwableToString(e)
                      + " \n-> disconnecting from server");
              Barricade.gameServerFrame
                  .serverConnectionLost(Barricade.messages
                      .getString("game_server_frame_msg_server_com_lost"));
            } // end try-catch
          }
        }
        break;
      }
    } // end if
  }

  // From JComponent

  public void paintComponent(Graphics g) {
    // Nothing is drawn until a game exists.
    if (Barricade.game == null) {
      return;
    }

    // Draw the board
    Board board = Barricade.game.getBoard();
    int xSize = board.getXSize();
    int ySize = board.getYSize();
    int xPixelSize = board.getXPixelSize();
    int yPixelSize = board.getYPixelSize();
    int totalPixelHeight = ySize * yPixelSize;
    Image boardImage = board.getImage();
    g.drawImage(boardImage, 0, 0, this);

    // Draw the cells
    for (int x = 0; x < xSize; x++) {

      for (int y = 0; y < ySize; y++) {

        int xCoord = xPixelSize * x;
        // Rows are drawn upward from the bottom edge. Example: ySize 11 and yPixelSize 40 give a
        // height of 440, so row 0 is drawn at y 400 and row 10 at y 0. computeCellCoordinates
        // inverts exactly this mapping.
        int yCoord = totalPixelHeight - yPixelSize
            * (y + 1);

        Cell cell = board.getCell(x, y);
        if (cell instanceof HoleCell) {
          // Draw cell background
          g.drawImage(((HoleCell) cell).getImage(), xCoord,
              yCoord, this);

          // Draw sub cell images (not for freed cells)
          if (cell instanceof PlayCell) {
            PlayCell pCell = (PlayCell) cell;
            if (pCell.isStoneCell()) {
              g.drawImage(pCell.getStoneCellImage(), xCoord,
                  yCoord, this);
            }
            if (pCell.isOutCell()) {
              g.drawImage(pCell.getOutCellImage(), xCoord,
                  yCoord, this);
            }
            if (pCell.isGoalCell()) {
              g.drawImage(pCell.getGoalCellImage(), xCoord,
                  yCoord, this);
            }
          } // end if
        } // end if

        // Draw the cell blocker
        if (cell instanceof HoleCell) {
          HoleCell holeCell = (HoleCell) cell;
          if (holeCell.isOccupied()) {
            Pawn pawn = holeCell.getPawn();
            g.drawImage(pawn.getImage(), xCoord, yCoord, this);
          }
        }

      } // end for y
    } // end for x

    // Draw initial position blinker
    if (initialPositionBlinker != null) {
      try {
        // The field is read again for the call and may have been cleared by another thread in
        // between. The NullPointerException is ignored and the frame is drawn without this
        // blinker.
        initialPositionBlinker.paint(g);
      } catch (NullPointerException e) {
      }
    }

    // Draw current possible destinations blinker
    if (possibleDestinationsBlinker != null) {
      try {
        possibleDestinationsBlinker.paint(g);
      } catch (NullPointerException e) {
      }
    }

    // Draw current hand
    if (xHand != -1 && yHand != -1 && currentHandImage != null) {
      // The hand is drawn only while the mouse is over the board, since mouseExited sets both
      // coordinates to -1. The image is centred on the mouse: a 32 by 32 image with the mouse at
      // (100, 80) is drawn at (84, 64). getWidth and getHeight return -1 while the size is not yet
      // known.
      int xImg = xHand
          - currentHandImage.getWidth(this) / 2;
      int yImg = yHand
          - currentHandImage.getHeight(this) / 2;

      g.drawImage(currentHandImage, xImg, yImg, this);
    }
  }

  // From Jcomponent

  public Dimension getPreferredSize() {
    Game game = Barricade.game;
    if (game != null) {
      int totalWidth = game.getBoard().getTotalWidth();
      int totalHeight = game.getBoard().getTotalHeight();
      return new Dimension(totalWidth, totalHeight);
    } else {
      return new Dimension(0, 0);
    }
  }

  // From Jcomponent

  public Dimension getMinimumSize() {
    // Minimum and maximum equal the preferred size, so layouts keep the board at exactly its pixel
    // size, or 0 by 0 before a game exists.
    return getPreferredSize();
  }

  // From Jcomponent

  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  // Clean mouse listeners
  public void stopMouseListeners() {
    // Discard current listeners if any
    if (mouseClickListener != null) {
      // Does nothing when no listener is set, so it can be called repeatedly.
      removeMouseListener(mouseClickListener);
      mouseClickListener = null;
    }
    if (mouseMotionListener != null) {
      removeMouseMotionListener(mouseMotionListener);
      mouseMotionListener = null;
    }
  }

  // Start mouse listeners
  private void startMouseListeners() {
    // Start mouse clicks listener
    mouseClickListener = new MyMouseAdapter();
    // Adds new listeners without removing old ones. Callers call stopMouseListeners first, or each
    // click would be handled twice.
    addMouseListener(mouseClickListener);

    // Start mouse motion listener
    mouseMotionListener = new MyMouseMotionAdapter();
    addMouseMotionListener(mouseMotionListener);
  }

  /**
   * Perform the click from the player on this PlayBoard.
   * 
   * @param click
   *          the input mouse event that triggerd the click
   * @param clickPosition
   *          directly provides cell coordinates, used when click == null
   * 
   * @return when click is null and a pawn is held after the action, the
   *         image of the hand holding that pawn, null otherwise
   */

  public Image performClickOnBoard(MouseEvent click,
      CellCoordinates clickPosition) {
    // Filled only for a bot action (click null) that leaves a pawn held, and it is the return
    // value. A mouse click updates the field currentHandImage instead, so the drawn hand changes
    // only for human input.
    Image botHandImage = null;

    // Stop the blinkers
    stopInitialPositionBlinker();
    stopPossibleDestinationsBlinker();

    CellCoordinates cellXY = null;
    if (click != null) {
      double x = click.getPoint().getX();
      double y = click.getPoint().getY();

      // Compute click coordinates
      cellXY = computeCellCoordinates(x, y);

    } else {
      cellXY = clickPosition;
    }

    // Perform the action upon the board
    int actionFeedback = Barricade.game.performActionOnCell(cellXY);

    // Play matching sounds
    playMatchingSounds(actionFeedback);

    // Update displayed content of the board
    repaint();

    // Compute hand ready for use
    Pawn handyPawn = Barricade.game.getHandyPawn();
    if (handyPawn != null) {
      Image handImage = MyImageOverlayer.createOverlayedImage(
          handyPawn.getImage(),
          Barricade.coloredClosedHandImages[Barricade.game
              .getPlayerTurn()],
          MyImageOverlayer.CENTERED, MyImageOverlayer.CENTERED);
      if (click != null) {
        this.currentHandImage = handImage;
      } else {
        botHandImage = handImage;
      }
      startInitialPositionBlinker();
      if (handyPawn instanceof PlayerPawn && Barricade.moveHelpOption) {
        startPossibleDestinationsBlinker();
      }
    } else if (click != null) {
      // A human click with no pawn held shows the open hand. A bot action leaves the field as it
      // is.
      this.currentHandImage = Barricade.coloredOpenedHandImages[Barricade.game
          .getPlayerTurn()];
    }

    // If not in network game mode
    // will either change state to player won or finished turn
    if (!Barricade.networkGame) {

      // No bot event generation by default
      BotPanel.botExecutorMustGenerateEvent = false;

      // Do something specific depending on performed action feedback
      if ((actionFeedback & Game.WON_INFO_FLAG) != 0) {

        // current player has won !
        stateKeeper.takeEventGenerationSection();
        // A win goes on only while still in the interactive action state 3. Otherwise the section
        // is released and the caller gets the hand image unchanged.
        if (stateKeeper.getCurrentState() != StateMachine.STATE_ACTION) {
          Barricade.logger
              .finest("performClickOnBoard: aborting changing player while in state "
                  + stateKeeper.getCurrentState());
          stateKeeper.releaseEventGenerationSection();
          return botHandImage;
        }

        // stop bot executor if any
        BotPanel.botExecutorMustStop = true;

        // stop running musics
        menuBar.stopMusics();

        // One-second pause on the calling thread before the dialog. For a mouse click this is the
        // event dispatch thread, so the board is not repainted during it.
        try { // Sleep a little
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        // Display "congratulations" dialog and propose to restart
        // same game
        if (!TestWindow.testSessionInProgress) {
          // Both dialogs are modal and block here one after the other. The restart runs on its own
          // thread, so newGame is not called from inside this action. Event 24 is notified right
          // after that thread starts, without waiting for it.
          displayWonDialog(false);
          if (proposeToRestartSameGame()) {
            Thread restarter = new Thread() {
              public void run() {
                Barricade.menuBar.newGame(true); // restart the same game
              }
            };
            restarter.setName("Game restarter");
            restarter.start();
          }
        } else {
          Barricade.testWindow.startNewTestGame(false);
        }

        // Notify new event
        stateKeeper
            .notifyNewEvent(StateMachine.EVENT_PLAYER_WON);

      } else if (((actionFeedback & Game.STONE_PAWN_PLACED_INFO_FLAG) != 0 && (actionFeedback & Game.PLAYER_PAWN_TAKEN_INFO_FLAG) == 0)
          || ((actionFeedback & Game.PLAYER_PAWN_PLACED_INFO_FLAG) != 0 && (actionFeedback & Game.STONE_PAWN_TAKEN_INFO_FLAG) == 0 && (actionFeedback & Game.PLAYER_PAWN_RETURNED_INFO_FLAG) == 0)) {

        // The handy pawn has been dropped
        // Switch to the next player
        if (click != null) {
          // Reached only when the action dropped the held pawn. That is either a stone placed with
          // no player pawn taken in the same action, or a player pawn placed with no stone taken
          // and no return. Any other feedback leaves the turn with the current player.
          stateKeeper.takeEventGenerationSection();
          // The state is rechecked inside the event generation section because another thread may
          // have moved it on since the click. The section is released here only on this abort
          // path; otherwise notifyNewEvent is called while it is still held.
          if (stateKeeper.getCurrentState() != StateMachine.STATE_ACTION) {
            Barricade.logger
                .finest("performClickOnBoard: aborting changing player while in state "
                    + stateKeeper.getCurrentState());
            stateKeeper.releaseEventGenerationSection();
            return botHandImage;
          }

          Barricade.game.nextPlayerTurn();
          stateKeeper
              .notifyNewEvent(StateMachine.EVENT_NEXT_PLAYER);
        } else { // let the bot executor generate the event
          // A bot action does not advance the turn here. This flag, reset to false at the start of
          // every local action, tells the bot executor to generate the next-player event itself.
          BotPanel.botExecutorMustGenerateEvent = true;
        }
      }
    }

    // In network game mode
    // will send a player played message once the human player has played
    else { // network game
      if (click != null) { // human player action

        // Check for player won action feedback
        boolean playerHasPlayed = false;
        // A win counts as the player's move and is reported to the server like any other.
        if ((actionFeedback & Game.WON_INFO_FLAG) != 0) {

          // stop running musics
          menuBar.stopMusics();

          try { // Sleep a little
            Thread.sleep(1000);
          } catch (InterruptedException e) {
          }

          displayWonDialog(true);
          playerHasPlayed = true;

        } else if (((actionFeedback & Game.STONE_PAWN_PLACED_INFO_FLAG) != 0 && (actionFeedback & Game.PLAYER_PAWN_TAKEN_INFO_FLAG) == 0)
            || ((actionFeedback & Game.PLAYER_PAWN_PLACED_INFO_FLAG) != 0
                && (actionFeedback & Game.STONE_PAWN_TAKEN_INFO_FLAG) == 0
                && (actionFeedback & Game.PLAYER_PAWN_RETURNED_INFO_FLAG) == 0)) {
          playerHasPlayed = true;
        }

        // After a human move in a network game, the board is cleared the same way as in
        // updateWithNewState. No further click is taken before the server answers.
        if (playerHasPlayed) {
          // Stop all mouse listeners
          stopMouseListeners();
          this.currentHandImage = null;
          xHand = -1;
          yHand = -1;
          setCursor(Cursor
              .getDefaultCursor());
          stopInitialPositionBlinker();
          stopPossibleDestinationsBlinker();
          repaint();

          // Enable replay mode from setup
          Barricade.barricade.enableNetworkReplayMode();

          // Compute player pawn and stone actions played by the
          // player
          CellCoordinates playerPawnOrigCell = Barricade.game
              .getHistoryPlayerPawnOrigCell();
          CellCoordinates playerPawnDestCell = Barricade.game
              .getHistoryPlayerPawnDestCell();
          CellCoordinates stonePawnDestCell = Barricade.game
              .getHistoryStonePawnDestCell();
          // The history was reset when the turn started, so it holds only this turn's moves. A
          // completed move always has a player pawn origin and destination.
          if (!(playerPawnOrigCell != null && playerPawnDestCell != null)) {
            throw new IllegalStateException(
                "This should not happen: null player pawn (orig/dest) coordinates: orig="
                    + playerPawnOrigCell
                    + " , dest="
                    + playerPawnDestCell);
          }

          // Build an AIPlayerResult for the player move(s)
          AIPlayerResult originalMessage = null;
          // A stone destination exists only if a stone was moved this turn. The message then
          // carries three coordinates instead of two.
          if (stonePawnDestCell != null) { // Build an AIPlayerResult
            // with 3 coordinates
            originalMessage = new AIPlayerResult(
                playerPawnOrigCell, playerPawnDestCell,
                stonePawnDestCell);
          } else { // Build an AIPlayerResult
            // with 2 coordinates
            originalMessage = new AIPlayerResult(
                playerPawnOrigCell, playerPawnDestCell);
          }

          // send original message to server
          try {
            // Any failure to send is treated as a lost server connection.
            Barricade.gameClient
                .sendPlayerPlayedMessage(originalMessage);
          } catch (Exception e) {
            Barricade.logger
                .finest("Error sending game action done to server : "
                    + Misc.throwableToString(e)
                    + " \n-> disconnecting from server");
            Barricade.gameServerFrame
                .serverConnectionLost(
                    Barricade.messages
                        .getString("game_server_frame_msg_server_com_lost"));
          }
        }
      } // end if human player action
      else { // Bot player action

        // Special case : player won a bot player action
        if ((actionFeedback & Game.WON_INFO_FLAG) != 0) {

          // stop bot executor if any
          BotPanel.botExecutorMustStop = true;

          // stop running musics
          menuBar.stopMusics();

          try { // Sleep a little
            Thread.sleep(1000);
          } catch (InterruptedException e) {
          }

          // display dialog
          if (!Barricade.networkTest) {
            // In a network test the game over notice closes itself after 2000 ms instead of
            // waiting for the user.
            displayWonDialog(true);
          } else {
            new AutoCloseMessageDialog(Barricade.barricade,
                Barricade.AUTO_CLOSE_BOXES_DISPLAY_TIME, "Network test game over !", null, true);
          } // end if-else
        } // end if
      } // end if-else human player action

    } // end if-else network game

    // Return image
    // only set when click is null and a pawn is held
    return botHandImage;
  }

  // Displays a won dialog (can block for human player)
  private void displayWonDialog(boolean inNewThread) {
    int currentPlayerId = Barricade.game.getPlayerTurn();
    Player currentPlayer = null;

    currentPlayer = Barricade.game.getPlayer(currentPlayerId);
    String playerName = null;
    if (Barricade.game.isTeamGame()) {
      int teamNumber = currentPlayer.getTeamNumber();
      // Display +1 (as team numbering starts with 1 for users)
      teamNumber++;
      playerName = Barricade.messages.getString("won_dialog_team") + " " + teamNumber;
    } else {
      playerName = currentPlayer.getName();
    }

    // Show a won dialog (blocking call unless in a new thread)

    if (inNewThread) {
      // In a new thread the caller does not wait for the dialog; otherwise showMessageDialog
      // blocks until it is dismissed.
      WonDialogDisplayer dialogWindow = new WonDialogDisplayer(
          this, playerName);
      dialogWindow.setName("Won dialog displayer");
      dialogWindow.start();
    } else {
      JOptionPane.showMessageDialog(this, MessageFormat.format(
          Barricade.messages.getString("won_dialog_message"),
          new Object[] { playerName }), Barricade.messages
          .getString("won_dialog_title"),
          JOptionPane.INFORMATION_MESSAGE);
    }

  }

  // Proposes to restart a same game and returns the answer(can block)
  private boolean proposeToRestartSameGame() {
    int answer = JOptionPane.showConfirmDialog(
        Barricade.barricade, Barricade.messages
            .getString("confirm_dialog_restart"),
        Barricade.messages.getString("confirm_dialog_title"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    // Closing the dialog counts as no.
    return answer == JOptionPane.YES_OPTION;
  }

  // Play matching sounds depending on action feedback
  private void playMatchingSounds(int actionFeedback) {
    if (!Barricade.soundEffectsOption) {
      return;
    }

    // Only one sound plays per action, chosen in this order: win, wrong move, pawn sent back home,
    // pawn actions, stone placed.
    if ((actionFeedback & Game.WON_INFO_FLAG) == Game.WON_INFO_FLAG) {
      Barricade.soundManager.playSound(Barricade.WON_SOUND);
    } else if (((actionFeedback & Game.WRONG_PAWN_PLACED_INFO_FLAG) == Game.WRONG_PAWN_PLACED_INFO_FLAG)
        || ((actionFeedback & Game.WRONG_PAWN_TAKEN_INFO_FLAG) == Game.WRONG_PAWN_TAKEN_INFO_FLAG)) {

      Barricade.soundManager.playSound(Barricade.ERROR_SOUND);
    } else if ((actionFeedback & Game.PLAYER_PAWN_BACK_HOME_INFO_FLAG) == Game.PLAYER_PAWN_BACK_HOME_INFO_FLAG) {
      Barricade.soundManager.playSound(Barricade.PLAYER_PAWN_BACK_HOME_SOUND);
    } else if (((actionFeedback & Game.STONE_PAWN_TAKEN_INFO_FLAG) == Game.STONE_PAWN_TAKEN_INFO_FLAG)
        || ((actionFeedback & Game.PLAYER_PAWN_TAKEN_INFO_FLAG) == Game.PLAYER_PAWN_TAKEN_INFO_FLAG)
        || ((actionFeedback & Game.PLAYER_PAWN_PLACED_INFO_FLAG) == Game.PLAYER_PAWN_PLACED_INFO_FLAG)
        || ((actionFeedback & Game.PLAYER_PAWN_RETURNED_INFO_FLAG) == Game.PLAYER_PAWN_RETURNED_INFO_FLAG)) {

      Barricade.soundManager.playSound(Barricade.PAWN_ACTION_SOUND);
    } else if ((actionFeedback & Game.STONE_PAWN_PLACED_INFO_FLAG) == Game.STONE_PAWN_PLACED_INFO_FLAG) {
      Barricade.soundManager.playSound(Barricade.STONE_PAWN_PLACED_SOUND);
    }
  }

  // Compute the click cell coordinates
  CellCoordinates computeCellCoordinates(double clickX, double clickY) {
    // Find the cell clicked by the player
    Board board = Barricade.game.getBoard();
    int xPixelSize = board.getXPixelSize();
    int yPixelSize = board.getYPixelSize();
    int ySize = board.getYSize();

    // Pixels map to cells with rows counted from the bottom, so row 0 is the lowest band of
    // pixels, as drawn in paintComponent. Example: with xPixelSize 40, yPixelSize 40 and ySize 11,
    // a click at (85, 5) gives column 85/40 = 2 and row 11 - 1 - 5/40 = 10, the top row. Both are
    // integer divisions after truncating the double to int.
    return new CellCoordinates((int) clickX / xPixelSize,
        ySize - 1 - ((int) clickY) / yPixelSize);
  }

  // Start showing the blinker for the initial position of the handy pawn.
  // Fails if the handy pawn's last coordinates are not known.
  private void startInitialPositionBlinker() {
    CellCoordinates initPos = Barricade.game
        .getHandyPawnLastCoordinates();
    if (initPos != null) {
      int x = initPos.getXPosition();
      int y = initPos.getYPosition();

      Image[] images = computeInitPositionBlinkerImages(this, x, y);
      Board board = Barricade.game.getBoard();
      int xPixel = board.xCellToXPixel(x);
      int yPixel = board.yCellToYPixel(y);
      // 500 ms per image, so the two-image cycle lasts one second.
      final int flashDelay = 500;
      initialPositionBlinker = new InitialPositionBlinker(this,
          xPixel, yPixel, images, flashDelay);

      // Start the blinker scheduler if needed
      startBlinkerScheduler();
    } else {
      throw new IllegalStateException(
          "Cannot retrieve handy pawn coordinates.");
    }
  }

  // Stop showing the blinker for the initial position
  private void stopInitialPositionBlinker() {
    // Cleared before stopBlinkerScheduler so that it can see whether the other blinker still needs
    // the task.
    initialPositionBlinker = null;

    // Stop the blinker schedulerr if needed
    stopBlinkerScheduler();
  }

  // Start showing the blinker for the current possible destinations,
  // based on the current game status.
  public void startPossibleDestinationsBlinker() {

    // Retrieve the pawn which will really be played for all possible
    // player destinations
    Pawn handyPawn = Barricade.game.getHandyPawn();
    if (handyPawn == null) {
      throw new IllegalStateException(
          "Cannot retrieve handy pawn.");
    }

    // Retrieve all the possible destinations of the handy pawn
    Vector allPossibilities = Barricade.game
        .getCurrentPlayerPossibilities().get(handyPawn);
    // Each possibility is a path of AICoord, and only its last element, the destination, is shown.
    int[] xDest = new int[allPossibilities.size()];
    int[] yDest = new int[allPossibilities.size()];
    Enumeration allPossibilitiesElements = allPossibilities
        .elements();
    int index = 0;
    while (allPossibilitiesElements.hasMoreElements()) {
      Vector nextPossibility = (Vector) allPossibilitiesElements
          .nextElement();
      AICoord coord = (AICoord) nextPossibility
          .elementAt(nextPossibility.size() - 1);
      xDest[index] = coord.getX();
      yDest[index] = coord.getY();
      index++;
    }

    // For each possible destination, prepare the needed images
    BlinkerInfo[] blinkersInfo = computePossibleDestinationBlinkerImages(
        this, xDest, yDest);

    // Create the blinker with all initial parameters
    int flashDelay = Barricade.game.getIndicatorTime();
    possibleDestinationsBlinker = new PossibleDestinationsBlinker(
        this, blinkersInfo, flashDelay);

    // Start the blinker scheduler if needed
    startBlinkerScheduler();

  }

  // Start the blinker scheduler if not already done
  private void startBlinkerScheduler() {
    // One repaint task, every 100 ms, serves both blinkers and is created only if none is running.
    // The timer runs as a daemon thread, so it does not keep the application alive.
    if (blinkerSchedulerTask == null) {
      // Start the scheduler with a fixed rate
      blinkerSchedulerTask = new BlinkerSchedulerTask();

      int delay = 100;
      blinkerScheduler.scheduleAtFixedRate(blinkerSchedulerTask,
          delay, delay);
    }
  }

  // Stop the blinker scheduler if all blinkers are done
  private void stopBlinkerScheduler() {
    // The task is cancelled only once both blinker fields are null, so each stop method clears its
    // field before calling this. purge drops cancelled tasks from the timer's queue.
    if (blinkerSchedulerTask != null
        && initialPositionBlinker == null
        && possibleDestinationsBlinker == null) {
      blinkerSchedulerTask.cancel();
      blinkerSchedulerTask = null;
      // Allow gc to remove canceled tasks
      blinkerScheduler.purge();
    }
  }

  // Stop showing the blinker for the current possible destinations
  public void stopPossibleDestinationsBlinker() {
    possibleDestinationsBlinker = null;

    // Stop the blinker schedulerr if needed
    stopBlinkerScheduler();
  }

  // Compute the BlinkerInfo structure containing the needed images for
  // the animation of all possible destinations blinker
  private BlinkerInfo[] computePossibleDestinationBlinkerImages(
      JComponent comp, int[] xDest, int[] yDest) {
    BlinkerInfo[] blinkersInfo = new BlinkerInfo[xDest.length];

    for (int i = 0; i < xDest.length; i++) {
      Board board = Barricade.game.getBoard();
      int xPixel = board.xCellToXPixel(xDest[i]);
      int yPixel = board.yCellToYPixel(yDest[i]);

      // create the cell image
      Image cellImage = createCellImage(comp, xDest[i], yDest[i]);

      // create overlay of cell and blocking pawn if any
      PlayCell cell = (PlayCell) board.getCell(xDest[i], yDest[i]);
      Image pawnImage = null;
      // Destinations are cast to PlayCell. An occupied destination shows its pawn under the
      // indicator, so the layers are cell, then pawn, then indicator.
      if (cell.isOccupied()) {
        pawnImage = MyImageOverlayer
            .createOverlayedImage(cellImage,
                cell.getPawn().getImage(),
                MyImageOverlayer.CENTERED,
                MyImageOverlayer.CENTERED);
      } else {
        pawnImage = cellImage;
      }

      // Create all indicator images
      Image[] indicatorIn = Barricade.game.getIndicatorImages();
      Image[] indicatorImages = new Image[indicatorIn.length];
      for (int k = 0; k < indicatorIn.length; k++) {
        indicatorImages[k] = MyImageOverlayer
            .createOverlayedImage(pawnImage, indicatorIn[k],
                MyImageOverlayer.CENTERED,
                MyImageOverlayer.CENTERED);
      }

      // Create the BlinkerInfo
      blinkersInfo[i] = new BlinkerInfo(xPixel, yPixel,
          indicatorImages);

    } // end for i

    return blinkersInfo;
  }

  // Create a normal cell image, taken from the board
  private Image createCellImage(Component comp, int xLoc, int yLoc) {
    Image cellImage = null;
    Board board = Barricade.game.getBoard();
    int xPixel = board.xCellToXPixel(xLoc);
    int yPixel = board.yCellToYPixel(yLoc);
    // Extract the cell image from the board image
    Image boardImage = board.getImage();
    if (boardImage == null) {
      throw new IllegalStateException(
          "Cannot retrieve board image");
    }
    // The cell is rebuilt from a crop of the board image plus the same layers paintComponent draws
    // (hole, stone, out, goal), without any pawn. It throws above if the board image is missing.
    Image cellCroppedImage = MyImageCropper.createCroppedImage(
        comp, boardImage, xPixel, yPixel, board.getXPixelSize(),
        board.getYPixelSize());
    // Create the cell image (background + eventual stone/out/goal
    // overlay)
    // by overlaying on the cropped original image
    HoleCell hCell = (HoleCell) board.getCell(xLoc, yLoc);
    cellImage = MyImageOverlayer
        .createOverlayedImage(cellCroppedImage, hCell.getImage(),
            MyImageOverlayer.CENTERED,
            MyImageOverlayer.CENTERED);
    if (hCell instanceof PlayCell) {
      PlayCell pCell = (PlayCell) hCell;
      if (pCell.isStoneCell()) {
        cellImage = MyImageOverlayer.createOverlayedImage(
            cellImage, pCell.getStoneCellImage(),
            MyImageOverlayer.CENTERED, MyImageOverlayer.CENTERED);
      }
      if (pCell.isOutCell()) {
        cellImage = MyImageOverlayer.createOverlayedImage(
            cellImage, pCell.getOutCellImage(),
            MyImageOverlayer.CENTERED, MyImageOverlayer.CENTERED);
      }
      if (pCell.isGoalCell()) {
        cellImage = MyImageOverlayer.createOverlayedImage(
            cellImage, pCell.getGoalCellImage(),
            MyImageOverlayer.CENTERED, MyImageOverlayer.CENTERED);
      }
    }

    return cellImage;
  }

  // Compute the image array used by the initial position blinker
  // Returns the images in an array.
  // The first image corresponds to the cell, the second
  // the image of the handy pawn occuping the cell
  private Image[] computeInitPositionBlinkerImages(JComponent comp,
      int xLoc, int yLoc) {
    Image cellImage = null;
    Image pawnOverlayImage = null;

    // Create the main image (the cell)
    cellImage = createCellImage(comp, xLoc, yLoc);

    // Create the image containing cell + handy pawn
    Pawn handyPawn = Barricade.game.getHandyPawn();
    if (handyPawn == null) {
      throw new IllegalStateException(
          "Cannot retrieve handy pawn.");
    }
    // For a held stone, the second image shows the pawn now on the stone's last cell, so that cell
    // must be occupied. For a player pawn it shows the held pawn itself.
    if (handyPawn instanceof StonePawn) {
      // Overlay the cell and the blocking pawn
      Board board = Barricade.game.getBoard();
      pawnOverlayImage = MyImageOverlayer
          .createOverlayedImage(cellImage,
              ((HoleCell) board.getCell(xLoc, yLoc)).getPawn()
                  .getImage(),
              MyImageOverlayer.CENTERED,
              MyImageOverlayer.CENTERED);
    } else {
      // The cell image is overlayed by the handy pawn
      Image pawnImage = handyPawn.getImage();
      if (pawnImage == null) {
        throw new IllegalStateException(
            "Cannot retrieve handy pawn image");
      }
      pawnOverlayImage = MyImageOverlayer
          .createOverlayedImage(cellImage, pawnImage,
              MyImageOverlayer.CENTERED,
              MyImageOverlayer.CENTERED);
    }

    // Create a 2-cells image
    Image[] images = new Image[2];
    // Index 0 is the bare cell and index 1 the cell with a pawn; the blinker alternates between
    // them.
    images[0] = cellImage;
    images[1] = pawnOverlayImage;

    return images;
  }

  // Internal classes

  // Class used to show a blinker at the given location with the given
  // images
  private class BlinkerInfo {
    public Image[] images = null;
    public int xPosition = -1, yPosition = -1;

    public BlinkerInfo(int xPosition, int yPosition, Image[] images) {
      // Both positions must be non-negative and every image non-null. At least two images are
      // needed for anything to blink.
      if (xPosition < 0 || yPosition < 0 || images == null) {
        throw new IllegalArgumentException(
            "At least one initial parameter is incorrect.");
      }
      if (images.length < 2) {
        throw new IllegalArgumentException(
            "Need at least 2 images.");
      }
      for (int i = 0; i < images.length; i++) {
        if (images[i] == null) {
          throw new IllegalArgumentException("Image at index "
              + i + " is null");
        }
      }
      this.xPosition = xPosition;
      this.yPosition = yPosition;
      this.images = images;
    }

  }

  // Class that encapsulates the blinking of the possible destinations
  // images
  private class PossibleDestinationsBlinker {
    private JComponent comp = null;
    BlinkerInfo[] blinkersInfo = null;
    int nImages = -1;
    private long delay = -1;
    private long initTime = -1;
    private int elapsedPeriods = -1;
    private int indexOfLastDisplayedImage = -1;

    public PossibleDestinationsBlinker(JComponent comp,
        BlinkerInfo[] blinkersInfo, int delay) {
      this.comp = comp;
      // At least one destination is required; startPossibleDestinationsBlinker throws through here
      // when the held pawn has no possibility.
      if (blinkersInfo == null || blinkersInfo.length == 0) {
        throw new IllegalArgumentException(
            "Should have one BlinkerInfo.");
      }
      // The image count comes from the first entry only, so every entry must hold at least as many
      // images. Entries built here all come from the same indicator image array, so the counts
      // match.
      this.nImages = blinkersInfo[0].images.length;
      this.blinkersInfo = blinkersInfo;
      this.delay = delay;
    }

    public void paint(Graphics g) {

      // Calculate the index depending on time elapsed since the
      // start of the blinker
      if (initTime == -1) {
        initTime = System.currentTimeMillis();
        elapsedPeriods = 0;
        indexOfLastDisplayedImage = 0;
      } else {
        // The frame index is the elapsed time divided by the delay, wrapped by the image count.
        // Example: with delay 500 and 2 images, 1300 ms elapsed gives 2, so image 0. The clock
        // starts at the first paint, not at construction.
        elapsedPeriods = (int) ((System.currentTimeMillis() - initTime) / delay);
      }
      int index = elapsedPeriods % nImages;

      // Display matching image at every current possible
      // destination location
      for (int i = 0; i < blinkersInfo.length; i++) {
        BlinkerInfo info = blinkersInfo[i];
        g.drawImage(info.images[index], info.xPosition,
            info.yPosition, comp);
      }

      indexOfLastDisplayedImage = index;
    }
  }

  // Class that encapsulates the blinking of the initial position image
  private class InitialPositionBlinker {
    private JComponent comp = null;
    private Image[] images = null;
    private int xPosition = -1, yPosition = -1;
    private long delay = -1;
    private int elapsedPeriods = -1;
    private long initTime = -1;
    private int indexOfLastDisplayedImage = -1;

    public InitialPositionBlinker(JComponent comp, int xPosition,
        int yPosition, Image[] images, int delay) {
      this.comp = comp;
      this.xPosition = xPosition;
      this.yPosition = yPosition;
      this.images = images;
      this.delay = delay;
    }

    public void paint(Graphics g) {

      // Calculate the index depending on time elapsed since the
      // start of the blinker
      if (initTime == -1) {
        initTime = System.currentTimeMillis();
        elapsedPeriods = 0;
        indexOfLastDisplayedImage = 0;
      } else {
        // Same timing as the destinations blinker. With the 500 ms delay given at creation and two
        // images, the bare cell and the cell with its pawn alternate every half second.
        elapsedPeriods = (int) ((System.currentTimeMillis() - initTime) / delay);
      }
      int index = elapsedPeriods % images.length;

      // Display matching image at initial position location
      g.drawImage(images[index], xPosition, yPosition, comp);

      indexOfLastDisplayedImage = index;
    }
  }

  // Create a timer task that refeshes the board
  // Used to animate blinkers
  private class BlinkerSchedulerTask extends TimerTask {
    /**
     * Runs on the timer thread. repaint only queues a request, and painting happens on the event
     * dispatch thread.
     */
    public void run() {
      // Update displayed content of the board
      repaint();
    }
  }

  // Execute next player play when current one has no possibility of
  // playing
  private class PlayBoardAutoPlayerChanger extends Thread {

    private String playerName = null;

    private int diceValue = -1;

    private Component fatherComponent = null;

    public PlayBoardAutoPlayerChanger(Component fatherComponent,
        String playerName, int diceValue) {
      this.playerName = playerName;
      this.diceValue = diceValue;
      this.fatherComponent = fatherComponent;
    }

    public void run() {
      // play beep
      Toolkit.getDefaultToolkit().beep();

      // display info
      String msg = MessageFormat.format(Barricade.messages
          .getString("info_dialog_cannot_play"),
          new Object[] { playerName, Integer.valueOf(diceValue) });
      new AutoCloseMessageDialog(Barricade.barricade, Barricade.AUTO_CLOSE_BOXES_DISPLAY_TIME,
          msg, null, false);

      // The state is rechecked after the 2000 ms dialog. If it left state 3 meanwhile, the turn is
      // not advanced and the section is released.
      stateKeeper.takeEventGenerationSection();
      if (stateKeeper.getCurrentState() != StateMachine.STATE_ACTION) {
        Barricade.logger
            .finest("PlayBoardAutoPlayerChanger: aborting changing player while in state "
                + stateKeeper.getCurrentState());
        stateKeeper.releaseEventGenerationSection();
        return;
      }
      Barricade.game.nextPlayerTurn();
      stateKeeper
          .notifyNewEvent(StateMachine.EVENT_NEXT_PLAYER);

    }
  }

  // Display the won dialog in a separate thread (non blocking) - for
  // network mode
  private static class WonDialogDisplayer extends Thread {

    private Component comp = null;
    private String winner = null;

    public WonDialogDisplayer(Component comp, String winner) {
      super();
      this.comp = comp;
      this.winner = winner;
    }

    public void run() {
      JOptionPane.showMessageDialog(comp, MessageFormat.format(
          Barricade.messages.getString("won_dialog_message"),
          new Object[] { winner }), Barricade.messages
          .getString("won_dialog_title"),
          JOptionPane.INFORMATION_MESSAGE);
    }

  }

  // Echo mouse motions on the board and move the current hand
  private class MyMouseMotionAdapter extends MouseMotionAdapter {
    public void mouseMoved(MouseEvent mouseEvent) {
      // Compute new position
      xHand = mouseEvent.getX();
      yHand = mouseEvent.getY();

      // Update displayed content of the board
      repaint();
    }
  }

  // Track mouse clicks and mouse exits on the board
  private class MyMouseAdapter extends MouseAdapter {

    /**
     * Swing sends mouseClicked only when press and release happen at the same point.
     */
    public void mouseClicked(MouseEvent click) {
      // Click
      performClickOnBoard(click, null);

    }

    public void mouseExited(MouseEvent mouseEvent) {
      // Hides the hand when the mouse leaves, since paintComponent skips it while a coordinate is
      // -1.
      xHand = -1;
      yHand = -1;

      // Update displayed content of the board
      repaint();
    }
  }

}
