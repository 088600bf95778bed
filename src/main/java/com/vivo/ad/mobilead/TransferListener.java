package com.vivo.ad.mobilead;

/**
 * Told of the progress of each transfer a data source makes.
 */
public interface TransferListener<S> {

    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
