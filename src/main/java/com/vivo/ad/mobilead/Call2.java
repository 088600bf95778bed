package com.vivo.ad.mobilead;

/**
 * A data source reached over a connection; its Callback2 makes a new one per call.
 */
public interface Call2 extends DataSource2 {

    interface Callback2 {
        Call2 execute();
    }
}
