/*
 * Keeps a text field at no more than maxLength characters by a document filter that cuts any
 * inserted or replacing text down to the room left.
 */
package tools.gui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that never holds more than a given number of characters: longer text is truncated.
 */
public class LimitedTextField extends JTextField {

	public LimitedTextField(int columns, final int maxLength) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				// An insert is treated as a replace of zero characters, so one rule covers both
				// typing and pasting.
				replace(fb, offset, 0, text, attr);
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				// For example, with maxLength 10, a document of 8 characters and 3 of them being
				// replaced: room = 10 - (8 - 3) = 5, so inserting "abcdefg" keeps "abcde". A
				// negative room keeps nothing.
				int room = maxLength - (fb.getDocument().getLength() - length);
				if (text != null && text.length() > room) {
					text = text.substring(0, Math.max(0, room));
				}
				fb.replace(offset, length, text, attrs);
			}
		});
	}
}
