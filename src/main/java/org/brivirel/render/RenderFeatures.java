package org.brivirel.render;

/**
 * The render runtime's features: offersServiceCards() whether its pages offer service cards. The render runtime of
 * this build runs no cards (the web view's PageView asks the server for them), so it offers none.
 */
public class RenderFeatures {

    public static boolean offersServiceCards() {
        return false;
    }
}
