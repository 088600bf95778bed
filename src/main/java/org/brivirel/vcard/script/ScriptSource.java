package org.brivirel.vcard.script;

import org.brivirel.vcard.source.AppSource;

/**
 * A script of a card package.
 */
public abstract class ScriptSource extends AppSource {
}
