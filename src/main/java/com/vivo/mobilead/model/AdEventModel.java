package com.vivo.mobilead.model;

/**
 * The ad server's request addresses and the event codes the SDK reports against the monitor
 * entries the server sends with each ad (an entry whose type equals an action's value is fired
 * for that action).
 *
 * The ad server is not part of this tree, and the code gives no address for it: each address is
 * the server that useTestServer names, empty until then. An empty address fails in the SDK's HTTP
 * layer as a network error, and the SDK answers "no ad" through its own error path.
 */
public class AdEventModel {

    private static String server = "";

    public static String AD_LIST_URL;
    public static String SPLASH_CONFIG_URL;
    public static String SHORT_PLAY_DETAIL_URL;
    public static String SHORT_PLAY_LIST_URL;
    public static String GENERIC_URL;
    public static String DEVICE_ID_URL;

    static {
        buildUrls();
    }

    private static void buildUrls() {
        AD_LIST_URL = server;
        SPLASH_CONFIG_URL = server;
        SHORT_PLAY_DETAIL_URL = server;
        SHORT_PLAY_LIST_URL = server;
        GENERIC_URL = server;
        DEVICE_ID_URL = server;
    }

    /**
     * Points every request at the given server (VivoAdManager.useTestServer hands it on).
     */
    public static void useTestServer(String url) {
        server = url == null ? "" : url;
        buildUrls();
    }

    public enum ActionType {
        SHOW(1), CLICK(2), STARTPLAY(3), PLAYEND(4), LOADED(5), VIDEO_DSP(6);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ClickType {
        CLICK(1), SHAKE(2), SLIDE(3);

        private final int value;

        ClickType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DramaState {
        EPISODE(1), UNLOCK_SUCCESS(2), ERROR(3), HID_DRAMA_GALLERY(4);

        private final int value;

        DramaState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
