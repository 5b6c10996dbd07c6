package barricade;

import barricade.init.Initializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import tools.gui.WindowPosition;

/**
 * Invites an unregistered user to register or buy a licence, once more local games than the free number have been
 * started. Also holds the link helpers the other dialogs share.
 */
public class RegisterInvitationDialog extends JDialog {

	/** true when the user chose to go on playing. */
	private boolean accepted = false;

	private RegisterInvitationDialog(Frame owner, int gameNumber) {
		super(owner, Barricade.messages.getString("register_invitation_dialog_title"), true);
		setIconImage(Barricade.iconImage);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JEditorPane text = createLinkedTextPane();
		setHtml(text, MessageFormat.format(Barricade.messages.getString("register_invitation_dialog_msg"), gameNumber,
				Barricade.MAX_LOCAL_GAME_NUMBER), 420);
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(text, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(createButton("register_invitation_dialog_register",
				e -> openUrl(this, Initializer.getLocalizedUrl(Barricade.PROGRAM_REGISTER_BASE_URL))));
		buttons.add(createButton("register_invitation_dialog_buy",
				e -> openUrl(this, Initializer.getLocalizedUrl(Barricade.PROGRAM_BUY_A_LICENSE_BASE_URL))));
		buttons.add(createButton("register_invitation_dialog_continue", e -> {
			accepted = true;
			dispose();
		}));
		buttons.add(createButton("register_invitation_dialog_cancel", e -> dispose()));
		add(buttons, BorderLayout.SOUTH);

		pack();
		WindowPosition.centerPositionOnMotherFrame(this, owner);
		setVisible(true);
	}

	/**
	 * Counts the local games of an unregistered copy and, past Barricade.MAX_LOCAL_GAME_NUMBER, invites to register.
	 * Takes no event generation section.
	 * @param localGame true for a local game (network games are counted by the network part)
	 * @return true to start the game, false when the user declined
	 */
	public static boolean displayRegisterInvitationIfNeeded(boolean localGame) {
		if (Barricade.isRegistered || !localGame) {
			return true;
		}
		int gameNumber = Barricade.localGameNumber + 1;
		if (gameNumber > Barricade.MAX_LOCAL_GAME_NUMBER && !new RegisterInvitationDialog(Barricade.barricade, gameNumber - 1).accepted) {
			return false;
		}
		Barricade.localGameNumber = gameNumber;
		Initializer.updatePropertyFile();
		return true;
	}

	private JButton createButton(String key, ActionListener listener) {
		JButton button = new JButton(Barricade.messages.getString(key));
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Opens a web address in the user's browser, or shows it when no browser can be started.
	 */
	static void openUrl(Component parent, String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			Barricade.logger.finest("Could not open " + url + " in a browser: " + e);
		}
		JTextField address = new JTextField(url, url.length());
		address.setEditable(false);
		JOptionPane.showMessageDialog(parent, new Object[] { Barricade.messages.getString("link_dialog_open_msg"), address },
				Barricade.messages.getString("info_dialog_title"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @return a read-only HTML text whose links open in the browser
	 */
	static JEditorPane createLinkedTextPane() {
		JEditorPane pane = new JEditorPane("text/html", "");
		pane.setEditable(false);
		// No caret: links are followed with the mouse
		pane.setFocusable(false);
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				openUrl(pane, e.getURL() != null ? e.getURL().toString() : e.getDescription());
			}
		});
		return pane;
	}

	/**
	 * Sets an HTML body text, laid out at the given width.
	 */
	static void setHtml(JEditorPane pane, String body, int width) {
		pane.setText("<html><body style=\"font-family: sans-serif\">" + body + "</body></html>");
		pane.setPreferredSize(null);
		pane.setSize(width, Short.MAX_VALUE);
		pane.setPreferredSize(new Dimension(width, pane.getPreferredSize().height));
	}
}
