package org.brivirel.vcard.bridge;

/**
 * The card runtime's application provider, registered as "ApplicationProvider" in the
 * SharedObjectStore. No card feature asks it for anything yet, so it has no members.
 */
public class ApplicationProvider {
}
