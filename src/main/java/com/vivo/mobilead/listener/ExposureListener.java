package com.vivo.mobilead.listener;

import android.view.View;

public interface ExposureListener {

    void onExposure(View v);
}
