package barricade;

import java.awt.Frame;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows the help page of the current language. Created once, then raised.
 */
public class HelpFrame extends JFrame {

	private final JEditorPane pagePane = new JEditorPane();

	public HelpFrame(Frame owner, String title, URL helpUrl) {
		super(title);
		setIconImage(Barricade.iconImage);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pagePane.setEditable(false);
		add(new JScrollPane(pagePane));
		setSize(700, 550);
		setLocationRelativeTo(owner);
		showPage(helpUrl);
		setVisible(true);
	}

	/**
	 * Sets the title and shows the help page of the new language.
	 */
	public void updateLocale(String title, URL helpUrl) {
		setTitle(title);
		showPage(helpUrl);
	}

	/**
	 * Shows the frame again if it was closed, then raises it.
	 */
	public void toFront() {
		if (!isVisible()) {
			setVisible(true);
		}
		super.toFront();
	}

	private void showPage(URL url) {
		try {
			pagePane.setPage(url);
		} catch (Exception e) {
			Barricade.logger.finest("Cannot show help page " + url + ": " + e);
			pagePane.setContentType("text/plain");
			pagePane.setText(MessageFormat.format(Barricade.messages.getString("help_dialog_page_error"), url));
		}
	}
}
