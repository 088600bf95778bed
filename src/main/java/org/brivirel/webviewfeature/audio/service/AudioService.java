package org.brivirel.webviewfeature.audio.service;

import android.app.Service;

/**
 * The service that plays an app's audio in the background; the media notification provider
 * builds its notification with this service as the context.
 */
public abstract class AudioService extends Service {
}
