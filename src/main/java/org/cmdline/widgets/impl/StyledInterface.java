package org.cmdline.widgets.impl;

import javax.swing.text.DefaultStyledDocument;

/**
 * A command class that colours its own output in the console. The console passes each output
 * line of such a command to style, with start the offset where that line begins in doc.
 */
public interface StyledInterface {

    String getStyleName();

    boolean style(String text, DefaultStyledDocument doc, int start);
}
