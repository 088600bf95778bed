package com.vivo.ad.mobilead;

/**
 * What PendingTaskManager keeps for an ad until the app store tells that its app is installed:
 * the app (its package name, as the manager takes it from the ad's title), what to do then (1
 * open the app, 2 offer to jump to it, 3 confirm an id page), the ad's deep link and action URLs,
 * and the popup's countdown in seconds.
 */
class PendingTask {
    String title;
    int type;
    String deepLinkUrl;
    String actionUrl;
    int countdownTime;
}
