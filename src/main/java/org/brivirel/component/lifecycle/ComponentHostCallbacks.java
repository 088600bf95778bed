package org.brivirel.component.lifecycle;

import android.content.res.Configuration;

/** A component told of its host activity's lifecycle. */
public interface ComponentHostCallbacks {
    void onActivityCreate();

    void onActivityStart();

    void onActivityResume();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();

    void onActivityPictureInPictureModeChanged(boolean inPictureInPictureMode, Configuration newConfig);

    void onUserLeaveHint();
}
