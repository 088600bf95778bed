package com.vivo.ad.mobilead;

public interface BackPressListener {

    void onBackPressed();
}
