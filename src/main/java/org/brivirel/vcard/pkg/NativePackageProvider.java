package org.brivirel.vcard.pkg;

/**
 * The card runtime's native package provider, registered as "nativePackageProvider" in the
 * SharedObjectStore. No card feature asks it for anything yet, so it has no members.
 */
public class NativePackageProvider {
}
