package com.vivo.ad.mobilead;

import java.io.IOException;

/**
 * A data source read that failed; reason 0 means the position is out of the source's range.
 */
public class DataSourceException extends IOException {

    public final int reason;

    public DataSourceException(int reason) {
        this.reason = reason;
    }
}
