package tools.gui;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A message dialog that closes itself after a given time.
 */
public class AutoCloseMessageDialog extends JDialog {

	/**
	 * Shows the message, which closes itself after displayTimeMillis.
	 * @param owner the owner frame, may be null
	 * @param displayTimeMillis how long the message stays
	 * @param message the message
	 * @param title the title, null for none
	 * @param doNotBlock false: the constructor returns once the dialog has closed; true: it returns at once
	 */
	public AutoCloseMessageDialog(Frame owner, int displayTimeMillis, String message, String title, boolean doNotBlock) {
		super(owner, title, !doNotBlock);
		add(new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[0]));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		Timer closer = new Timer(displayTimeMillis, e -> dispose());
		closer.setRepeats(false);
		closer.start();
		if (doNotBlock || SwingUtilities.isEventDispatchThread()) {
			setVisible(true);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> setVisible(true));
			} catch (Exception e) {
				dispose();
			}
		}
	}
}
