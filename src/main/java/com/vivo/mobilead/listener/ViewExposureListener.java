package com.vivo.mobilead.listener;

import android.view.View;

public interface ViewExposureListener {

    void onExposure(View v);
}
