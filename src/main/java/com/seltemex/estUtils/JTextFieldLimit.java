/*
 * Caps a text field's length with a document whose insertString rejects any insertion that would
 * exceed the limit.
 */
package com.seltemex.estUtils;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes at most limit characters.
 */
public class JTextFieldLimit extends JTextField
{
	public JTextFieldLimit(final int limit)
	{
		setDocument(new PlainDocument()
		{
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
			{
				// An overflowing paste is dropped whole, not cut short.
				if (str != null && getLength() + str.length() <= limit) { super.insertString(offs, str, a); }
			}
		});
	}
}
