/*
 * Asks for a player name, a server address and port and the two optional passwords, then connects
 * through NetworkGame.connectToServer. Validation, error boxes and layout come from
 * CreateServerDialog's static helpers, so both dialogs apply the same name and port rules. The
 * address list is an editable combo box filled from Barricade.historicalServerAddresses and
 * updated on every attempt.
 */
package barricade.network.gui;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import barricade.Barricade;
import barricade.NetworkGame;
import barricade.init.Initializer;
import tools.gui.LimitedTextField;

/**
 * Connects to a game server, keeping the history of the addresses used. The constructor does not show the dialog; it
 * closes once connected and stays open after a failure.
 */
public class GameServerConnectDialog extends JDialog {

	private final JTextField playerName = new LimitedTextField(16, Initializer.PLAYER_NAME_MAX_SIZE);
	private final JComboBox<String> address = new JComboBox<String>();
	private final JTextField port = new JTextField(String.valueOf(CreateServerDialog.DEFAULT_PORT), 6);
	private final JPasswordField accessPassword = new JPasswordField(12);
	private final JPasswordField adminPassword = new JPasswordField(12);

	public GameServerConnectDialog(Frame owner, boolean modal) {
		super(owner, Barricade.messages.getString("game_server_connect_dialog_title"), modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (Barricade.networkPlayerName != null) {
			playerName.setText(Barricade.networkPlayerName);
		}
		// Editable so that a new address can be typed, not only one from the history.
		address.setEditable(true);
		if (Barricade.historicalServerAddresses != null) {
			for (String known : Barricade.historicalServerAddresses) {
				address.addItem(known);
			}
		}
		// Presets the last address used, or "localhost" when there is none.
		address.setSelectedItem(Barricade.lastServerAddress != null ? Barricade.lastServerAddress : "localhost");
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 4));
		fields.setBorder(new EmptyBorder(8, 8, 8, 8));
		CreateServerDialog.addField(fields, "create_server_dialog_player_name", playerName);
		fields.add(new JLabel(Barricade.messages.getString("game_server_connect_dialog_address")));
		fields.add(address);
		CreateServerDialog.addField(fields, "create_server_dialog_port", port);
		CreateServerDialog.addField(fields, "create_server_dialog_access_password", accessPassword);
		CreateServerDialog.addField(fields, "create_server_dialog_admin_password", adminPassword);
		JButton ok = new JButton(Barricade.messages.getString("game_server_connect_dialog_connect"));
		ok.addActionListener(e -> connect());
		CreateServerDialog.layOut(this, owner, fields, ok);
	}

	private void connect() {
		String name = CreateServerDialog.checkPlayerName(this, playerName.getText());
		int portNumber = name == null ? -1 : CreateServerDialog.checkPort(this, port.getText());
		// Reads the editor rather than the selected item, so an address typed without pressing
		// Enter is still used.
		Object typed = address.getEditor().getItem();
		String host = typed == null ? "" : typed.toString().trim();
		// An empty address returns without any message; a bad name or port was already reported by
		// the checks above.
		if (portNumber < 0 || host.length() == 0) {
			return;
		}
		// The address goes first in the history, once
		List<String> history = new ArrayList<String>();
		if (Barricade.historicalServerAddresses != null) {
			history.addAll(Barricade.historicalServerAddresses);
		}
		// Moves the address to the front without duplicating it: history [a, b, c] with host b
		// becomes [b, a, c]; entries past Initializer.MAX_HISTORICAL_SERVER_ADDRESSES are dropped
		// from the end.
		history.remove(host);
		history.add(0, host);
		while (history.size() > Initializer.MAX_HISTORICAL_SERVER_ADDRESSES) {
			history.remove(Initializer.MAX_HISTORICAL_SERVER_ADDRESSES);
		}
		Barricade.historicalServerAddresses = history;
		Barricade.lastServerAddress = host;
		// The history is saved before connecting, so the address is remembered even when the
		// connection fails.
		Initializer.updatePropertyFile();
		// Only a successful connection closes the dialog; on failure the fields stay filled for
		// another try.
		if (NetworkGame.connectToServer(this, name, host, portNumber, CreateServerDialog.orNull(new String(accessPassword.getPassword())),
				CreateServerDialog.orNull(new String(adminPassword.getPassword())))) {
			dispose();
		}
	}
}
