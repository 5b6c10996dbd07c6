/*
 * Lets the user start a game server inside this program and records it as the program's own
 * server. The constructor presets the player name from Barricade.networkPlayerName and builds the
 * form with addField and layOut; OK runs createServer, which checks the name, then the port, then
 * starts the server. The static helpers (layOut, addField, checkPlayerName, checkPort, error,
 * orNull) are shared with GameServerConnectDialog, which builds its form the same way.
 */
package barricade.network.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.net.BindException;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import barricade.Barricade;
import barricade.init.Initializer;
import barricade.network.server.GameServer;
import tools.gui.LimitedTextField;

/**
 * Creates a local game server. On success it sets Barricade.gameServer, localServer and networkPlayerName, and closes;
 * the caller then connects to it. The constructor does not show the dialog.
 */
public class CreateServerDialog extends JDialog {

	/** The port proposed. */
	public static final int DEFAULT_PORT = 1976;

	final JTextField playerName = new LimitedTextField(16, Initializer.PLAYER_NAME_MAX_SIZE);
	/**
	 * Holds DEFAULT_PORT as text; it is parsed only when OK is pressed, by checkPort.
	 */
	final JTextField port = new JTextField(String.valueOf(DEFAULT_PORT), 6);
	final JTextField serverName = new JTextField(16);
	final JTextField welcomeMessage = new JTextField(24);
	/**
	 * Both passwords are optional: createServer turns an empty one into null through orNull.
	 */
	final JPasswordField accessPassword = new JPasswordField(12);
	final JPasswordField adminPassword = new JPasswordField(12);

	public CreateServerDialog(Frame owner, boolean modal) {
		super(owner, Barricade.messages.getString("create_server_dialog_title"), modal);
		// Closing the window without pressing OK leaves every Barricade global unchanged, since
		// only a successful createServer sets them.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (Barricade.networkPlayerName != null) {
			playerName.setText(Barricade.networkPlayerName);
		}
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 4));
		fields.setBorder(new EmptyBorder(8, 8, 8, 8));
		addField(fields, "create_server_dialog_player_name", playerName);
		addField(fields, "create_server_dialog_port", port);
		addField(fields, "create_server_dialog_server_name", serverName);
		addField(fields, "create_server_dialog_welcome_message", welcomeMessage);
		addField(fields, "create_server_dialog_access_password", accessPassword);
		addField(fields, "create_server_dialog_admin_password", adminPassword);
		JButton ok = new JButton(Barricade.messages.getString("create_server_dialog_create"));
		ok.addActionListener(e -> createServer());
		// Called after every field has been added, because layOut packs the dialog to the size of
		// its current content.
		layOut(this, owner, fields, ok);
	}

	/**
	 * Puts the fields above the OK and cancel buttons, OK being the default button, and packs the dialog over its owner.
	 */
	static void layOut(JDialog dialog, Frame owner, JPanel fields, JButton ok) {
		// Cancel only disposes the dialog; nothing is started or saved.
		JButton cancel = new JButton(Barricade.messages.getString("create_server_dialog_cancel"));
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().add(fields, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter pressed in any field triggers OK.
		dialog.getRootPane().setDefaultButton(ok);
		// Packed before being placed, so it is centred over the owner with its final size.
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
	}

	static void addField(JPanel panel, String key, JTextField field) {
		// Label and field fill the two cells of one row of the caller's two-column GridLayout.
		panel.add(new JLabel(Barricade.messages.getString(key)));
		panel.add(field);
	}

	/**
	 * @return the name typed, or null after telling the user what is wrong with it
	 */
	static String checkPlayerName(JDialog dialog, String name) {
		// The name is kept trimmed: " Ann " becomes "Ann", and a name of spaces only becomes empty
		// and is refused.
		name = name.trim();
		String error = null;
		if (name.length() == 0) {
			error = Barricade.messages.getString("error_dialog_empty_name");
		} else if (!Initializer.isProhibitedCharactersFree(name, Initializer.PROHIBITED_PLAYER_NAME_CHARACTERS)) {
			error = MessageFormat.format(Barricade.messages.getString("error_dialog_prohibited_player_name_characters"), name,
					new String(Initializer.PROHIBITED_PLAYER_NAME_CHARACTERS));
		}
		if (error != null) {
			error(dialog, error);
			return null;
		}
		return name;
	}

	/**
	 * @return the port typed, or -1 after telling the user it is not one
	 */
	static int checkPort(JDialog dialog, String text) {
		try {
			int value = Integer.parseInt(text.trim());
			// Accepts 1 to 65535 only: " 1976 " gives 1976, while "0", "65536" and "abc" all fall
			// through to the error below.
			if (value > 0 && value < 65536) {
				return value;
			}
		} catch (NumberFormatException e) {
		}
		// The message quotes the text as typed, before trimming.
		error(dialog, MessageFormat.format(Barricade.messages.getString("create_server_dialog_bad_port"), text));
		return -1;
	}

	static void error(JDialog dialog, String message) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(dialog, message, Barricade.messages.getString("error_dialog_title"), JOptionPane.ERROR_MESSAGE);
	}

	static String orNull(String text) {
		// Only the empty string becomes null; server name and welcome message are trimmed first,
		// passwords are not.
		return text.length() == 0 ? null : text;
	}

	/** Starts the server; a busy port or any other failure is reported and the dialog stays open. */
	void createServer() {
		String name = checkPlayerName(this, playerName.getText());
		// The port is checked only once the name passed, so one click shows at most one error box.
		int portNumber = name == null ? -1 : checkPort(this, port.getText());
		if (portNumber < 0) {
			return;
		}
		// The empty optional texts are passed as null.
		GameServer server = new GameServer(Barricade.logger, false, true, true, true, portNumber, Barricade.PROGRAM_VERSION, Barricade.isRegistered,
				orNull(new String(accessPassword.getPassword())), orNull(new String(adminPassword.getPassword())), orNull(serverName.getText().trim()),
				orNull(welcomeMessage.getText().trim()), null, null, 0, 0);
		try {
			server.start();
		} catch (BindException be) {
			error(this, MessageFormat.format(Barricade.messages.getString("create_server_dialog_port_already_in_use_or_forbidden"),
					String.valueOf(portNumber)));
			// Returning keeps the dialog open so the user can change the port and retry.
			return;
		} catch (Exception e) {
			error(this, MessageFormat.format(Barricade.messages.getString("create_server_dialog_error_cannot_start_server"), e.getMessage()));
			return;
		}
		// The globals are set only after the server started, so a failed start never leaves a
		// half-registered server.
		Barricade.networkPlayerName = name;
		Barricade.gameServer = server;
		Barricade.localServer = true;
		// Saves the settings, among them the player name just accepted.
		Initializer.updatePropertyFile();
		dispose();
	}
}
