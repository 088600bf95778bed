package org.brivirel.vcard.render;

/**
 * A page a card asked for could not be opened.
 */
public class ResultCallback extends Exception {

    public ResultCallback(String message) {
        super(message);
    }
}
