package org.brivirel.vcard.j.a.a;

/**
 * PackageUtils2 under its short name, as the platform's service card grid calls it:
 * a(appId, package, path) is the card id "<package>_vivo_card_<appId>:<path>".
 */
public class a_2 {

    public static String a(String appId, String packageName, String path) {
        return PackageUtils2.buildCardId(appId, packageName, path);
    }
}
