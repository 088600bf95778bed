/*
 * Declares the lifecycle of a scan stage: create, resume, stop and destroy it, attach or detach
 * fragments, take activity results, show loading and report completion.
 */
package com.veldavan.face.ui.scan;

import android.app.Activity;
import android.content.Intent;

import com.veldavan.face.api.IDTFragment;

public interface ToygerStage {

    void onCreateStage();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void attachFragment(IDTFragment fragment, Activity activity);

    void onDestroyStage();

    void detachFragment(IDTFragment fragment, Activity activity);

    void onResumeStage();

    void onStopStage();

    void showLoading();

    boolean isFinished();

}
