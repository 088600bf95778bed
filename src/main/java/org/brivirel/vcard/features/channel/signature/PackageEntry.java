/*
 * Holds one key and value string pair; both fields are public, mutable and set by the constructor.
 */
package org.brivirel.vcard.features.channel.signature;

public class PackageEntry {
    public String key;
    public String value;

    public PackageEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
