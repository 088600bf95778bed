/*
 * Sorts a bridge method name into a category: 0 for a route method, 1 for a console method and -1
 * for anything else.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

public class BridgeMethodNames {

    public static final class MethodTypes {
        public static final String[] consoleMethods = {"log", "debug", "info", "warn", "error", "time", "timeEnd"};
        public static final String[] routeMethods = {"back", "push", "replace", "clear"};

        /**
         * Route names are checked first; the two lists share no name. A null name throws
         * NullPointerException at equals.
         */
        public static int getMethodType(String name) {
            for (String method : routeMethods) {
                if (name.equals(method)) {
                    return 0;
                }
            }
            for (String method : consoleMethods) {
                if (name.equals(method)) {
                    return 1;
                }
            }
            return -1;
        }
    }
}
