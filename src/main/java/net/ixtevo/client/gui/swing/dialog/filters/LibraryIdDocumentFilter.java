/*
 * A document filter strips disallowed characters from every insert and replace, typed or pasted,
 * before the text reaches the field's document.
 */
package net.ixtevo.client.gui.swing.dialog.filters;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only letters, digits, space, '-' and '_' into a library ID, since the ID names the file the
 * library is saved in. Beeps on what it drops.
 */
public class LibraryIdDocumentFilter extends DocumentFilter {

    /**
     * The ID field.
     */
    protected JTextField field;

    /**
     * The field is used only for its toolkit, to beep.
     */
    public LibraryIdDocumentFilter(JTextField field) {
        this.field = field;
    }

    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
        fb.insertString(offset, filter(text), attrs);
    }

    /**
     * A plain removal, with null or empty text, passes through without a beep.
     */
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        fb.replace(offset, length, filter(text), attrs);
    }

    /**
     * @return the text without the characters an ID can't hold
     */
    protected String filter(String text) {
        if (text == null) {
            return null;
        }
        // For example, "my lib/2" is kept as "my lib2", with one beep.
        StringBuffer kept = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_') {
                kept.append(c);
            }
        }
        // One beep per edit, however many characters were dropped.
        if (kept.length() < text.length()) {
            field.getToolkit().beep();
        }
        return kept.toString();
    }
}
