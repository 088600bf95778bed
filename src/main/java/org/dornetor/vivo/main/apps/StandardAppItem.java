/*
 * Plain AppItem subtype with no extra state, built only through its package-private create
 * factory.
 */
package org.dornetor.vivo.main.apps;

public class StandardAppItem extends AppItem {
    private StandardAppItem(String packageName, String signature) {
        super(packageName, signature);
    }

    static StandardAppItem create(String packageName, String packageSignature) {
        return new StandardAppItem(packageName, packageSignature);
    }
}
