package org.brivirel.vcard.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file a card's script runtime reads: of the card runtime, or of a card package.
 */
public abstract class AppSource {

    public abstract InputStream open() throws IOException;
}
