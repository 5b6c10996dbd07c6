/*
 * Asks for a string in a modal OK/Cancel prompt with a masked field. On the Swing thread the
 * prompt runs directly; from any other thread the caller waits through invokeAndWait until the
 * prompt is answered.
 */
package tools.gui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Modal prompts, usable from any thread.
 */
public class InputDialog {

	private InputDialog() {
	}

	/**
	 * Asks for a string, typed masked.
	 * @return the typed string, null when cancelled
	 */
	public static String askForString(final Component parent, final String title, final String message, final String initialValue) {
		// A one-element array lets the lambda hand its answer back, since a lambda can only use
		// effectively final locals.
		final String[] answer = new String[1];
		Runnable ask = () -> {
			JPasswordField field = new JPasswordField(initialValue, 20);
			int option = JOptionPane.showConfirmDialog(parent, new Object[] { message, field }, title, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			answer[0] = option == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
		};
		if (SwingUtilities.isEventDispatchThread()) {
			ask.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(ask);
			} catch (Exception e) {
				// An interrupted or failed invokeAndWait gives null, the same answer as Cancel.
				return null;
			}
		}
		return answer[0];
	}
}
