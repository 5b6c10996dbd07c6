package barricade;

import barricade.init.Initializer;
import barricade.network.client.GameClient;
import barricade.network.protocol.ConnectAnswerMsg;
import barricade.network.gui.GameServerFrame;

import java.awt.Toolkit;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import tools.gui.InputDialog;

public class NetworkGame {

	/**
	 * Connects to a game server and, if the connection was successful, creates a Game Server Frame to play with network clients and displays it,
	 * otherwise an error dialog is displayed.
	 *  
	 * @param parentFrame The parent dialog handed to the game client
	 * @param networkPlayerName The name of the player like it should be displayed across the network
	 * @param gameServerName The game server name or IP address
	 * @param gameServerPort The game server port
	 * @param networkPlayerPassword The password required to connect to the server (if null, the user is asked for it when needed)
	 * @param adminPassword The admin password handed to the server by the password provider (may be null)
	 * @return true if the connection to the game server was successful, otherwise false.
	 */
	public static boolean connectToServer(JDialog parentFrame, String networkPlayerName, String gameServerName, int gameServerPort, String networkPlayerPassword,
			String adminPassword) {

		// Only one server connection may exist at a time; this is checked before anything is
		// built, so a second call fails without touching the current client.
		if (Barricade.connectedToServer) {
			throw new IllegalStateException("We should not be already connected to any Game Server at this point !");
		}
		
		// Only the country part of the default locale is sent to the server, not the language.
		String locale = Locale.getDefault().getCountry();
		
		GameClient gClient = new GameClient(Barricade.logger, parentFrame, Barricade.PROGRAM_VERSION, Barricade.isRegistered, locale, Barricade.userName, Barricade.userMail, networkPlayerName);		
		// The frame is built before connecting but is only stored and shown when the server
		// accepts the client (codes 0 and 3); otherwise it is dropped.
		GameServerFrame gServerFrame = new GameServerFrame(gClient);
		// A null access password makes the provider ask the user, and only when the client
		// requests it.
		GraphicalPasswordProvider passwordProvider = new GraphicalPasswordProvider(networkPlayerPassword, adminPassword);
		
		int returnCode;
		try {			
			String defaultNetworkBoardsDir = Initializer.userAppDataDir + File.separator + "boards";			
			// Any exception from connect ends with an error dialog and false, and leaves every
			// Barricade field unchanged.
			returnCode = gClient.connect(gameServerName, gameServerPort, passwordProvider, Barricade.boardFiles.keySet(), defaultNetworkBoardsDir);
		} catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(
					Barricade.barricade,
					MessageFormat.format(Barricade.messages.getString("network_connection_error"), gameServerName, e.getMessage()),
					Barricade.messages.getString("error_dialog_title"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Codes 0 and 3 continue to the setup below, codes 1, 2, 4, 5 and 6 return false, and any
		// other code is treated as a programming error.
		switch (returnCode) {
		case ConnectAnswerMsg.ACCEPTED: // Connection ok
			// Ok, we have succesfully connected
			String accessGrantedMessage = gClient.getAccessGrantedMessage();
			if (accessGrantedMessage != null) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(
					Barricade.barricade,
					accessGrantedMessage,
					Barricade.messages.getString("info_dialog_title"),
					JOptionPane.INFORMATION_MESSAGE);
			}
			break;
		case ConnectAnswerMsg.BAD_ACCESS_PASSWORD: // Bad access password
			String accessNotGrantedMessage = gClient.getAccessNotGrantedMessage();
			if (accessNotGrantedMessage == null) {
				Barricade.logger.finest("Server refused connection because of wrong access password");
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(
						Barricade.barricade,
						Barricade.messages.getString("network_connection_error_bad_access_password"),
						Barricade.messages.getString("error_dialog_title"),
						JOptionPane.ERROR_MESSAGE);
			} else {
				Barricade.logger.finest("Server refused connection because of : " + accessNotGrantedMessage);
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(
						Barricade.barricade,
						accessNotGrantedMessage,
						Barricade.messages.getString("error_dialog_title"),
						JOptionPane.ERROR_MESSAGE);
			}
			return false;
		case ConnectAnswerMsg.DUPLICATE_PLAYER_NAME: // Duplicate player name
			Barricade.logger.finest("Server refused connection because of duplicate player name");
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(
				Barricade.barricade,
				Barricade.messages.getString("network_connection_error_duplicate_player_name"),
				Barricade.messages.getString("error_dialog_title"),
				JOptionPane.ERROR_MESSAGE);			
			return false;
		// The server accepted the client, but as unregistered, so the error dialog is only a
		// warning and the connection setup still runs.
		case ConnectAnswerMsg.ACCEPTED_AS_UNREGISTERED: // Duplicate registered name: connected as unregistered
			Barricade.logger.finest("Server accepted connection but as uneregistered because of duplicate registered name");
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(
				Barricade.barricade,
				Barricade.messages.getString("network_connection_error_duplicate_registered_name"),
				Barricade.messages.getString("error_dialog_title"),
				JOptionPane.ERROR_MESSAGE);
			break;
		case ConnectAnswerMsg.BAD_ADMIN_PASSWORD: // Bad admin password
			Barricade.logger.finest("Server refused administrator level because of wrong admin password");
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(
					Barricade.barricade,
					Barricade.messages.getString("network_connection_error_bad_admin_password"),
					Barricade.messages.getString("error_dialog_title"),
					JOptionPane.ERROR_MESSAGE);			
			return false;
		case ConnectAnswerMsg.BANNED: // Banned from server
			Barricade.logger.finest("Server refused connection because client is banned from the server");
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(
					Barricade.barricade,
					Barricade.messages.getString("network_connection_error_banned_from_server"),
					Barricade.messages.getString("error_dialog_title"),
					JOptionPane.ERROR_MESSAGE);				
			return false;
		case ConnectAnswerMsg.TOO_MANY_CLIENTS: // Too much clients
			Barricade.logger.finest("Server refused connection because of too much clients");
			Toolkit.getDefaultToolkit().beep();			
			JOptionPane.showMessageDialog(
					Barricade.barricade,
					Barricade.messages.getString("network_connection_error_too_much_clients"),
					Barricade.messages.getString("error_dialog_title"),
					JOptionPane.ERROR_MESSAGE);				
			return false;
		default:
			throw new IllegalStateException("Unknown connection result code: " + returnCode);
		}

		// Global connection state is published only here, after a successful code. Setting
		// connectedToServer makes a later call fail the check at the top.
		Barricade.gameServerFrame = gServerFrame;
		Barricade.gameClient = gClient;
		Barricade.connectedToServer = true;
		Barricade.networkPlayerName = networkPlayerName;
		Barricade.barricade.updateTitle();
		
		Initializer.updatePropertyFile();
		
		gServerFrame.updateLocale();
		
		// Display welcome message if provided:
		gServerFrame.displayWelcomeMessage(Barricade.gameClient.getWelcomeMessage());
		
		// Display game server frame:
		gServerFrame.updateMainMenuState();
		gServerFrame.setVisible(true);
		gServerFrame.requestFocus();
		gServerFrame.toFront();

		
		// Play server connect info sound:
		Barricade.soundManager.playSound(Barricade.NET_SERVER_CONNECT_SOUND);
					
	    // Notify the state keeper to allow all type of GUI elements that could rely on client states to be properly refreshed:
		Barricade.barricade.stateKeeper.takeEventGenerationSection();
		Barricade.barricade.stateKeeper.notifyNewEvent(StateMachine.EVENT_REFRESH);
		
		return true;
	}
	
	
	// Game Client password provider implementation (asks the user graphically for the access password if none was given):
    private static class GraphicalPasswordProvider implements GameClient.PasswordProvider {
    	
    	private String accessPassword = null;
    	private String adminPassword = null;
    	
    	public GraphicalPasswordProvider(String accessPassword, String adminPassword) {
    		this.accessPassword = accessPassword;
    		this.adminPassword = adminPassword;
    	}
    	
    	/**
    	 * While no password was given, every call opens a new dialog; the answer is not kept.
    	 */
    	@Override
        public String getAccessPassword() {
        	if (accessPassword != null) {
        		return accessPassword;
        	} else {
          		// Ask the user graphically:
        		return InputDialog.askForString(
            		Barricade.barricade,
           		   	Barricade.messages.getString("network_input_message_password_title"), 
        			Barricade.messages.getString("network_input_message_access_password"),
        			"");
        	}
        }
    	
		@Override
		public String getAdminPassword() {
			return adminPassword;
		}
		
    }


}
