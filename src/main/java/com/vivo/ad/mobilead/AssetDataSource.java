/*
 * Reads an app asset named by a DataSpec URI as a byte stream and reports start, byte counts and
 * end to an optional TransferListener. open resolves the asset path, skips to the requested
 * position and fixes how many bytes may be read. read serves bytes until that budget is spent, and
 * close releases the stream, reporting the end only if open succeeded. bytesRemaining holds the
 * budget, with -1 meaning the length is unknown.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource implements DataSource2 {
    private final AssetManager assets;
    private Uri dataUri;
    private InputStream inputStream;
    private final TransferListener<? super AssetDataSource> listener;
    private boolean opened;
    private long bytesRemaining;

    /**
     * Wraps every IOException raised while opening, reading or closing, so callers see a single
     * exception type.
     */
    public static final class AssetReadException extends IOException {
        public AssetReadException(IOException cause) {
            super(cause);
        }
    }

    public AssetDataSource(Context context, TransferListener<? super AssetDataSource> listener) {
        this.assets = context.getAssets();
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws AssetReadException {
        try {
            Uri uri = dataSpec.uri;
            this.dataUri = uri;
            String path = uri.getPath();
            // "/android_asset/" is 15 characters long, so "/android_asset/fonts/a.ttf" becomes
            // "fonts/a.ttf"; any other leading slash is dropped because AssetManager paths are
            // relative.
            if (path.startsWith("/android_asset/")) {
                path = path.substring(15);
            } else if (path.startsWith("/")) {
                path = path.substring(1);
            }
            InputStream open = this.assets.open(path, 1);
            this.inputStream = open;
            // A short skip means the position lies past the end of the asset, which is reported as
            // end of file.
            if (open.skip(dataSpec.position) < dataSpec.position) {
                throw new EOFException();
            }
            long j = dataSpec.length;
            if (j != -1) {
                this.bytesRemaining = j;
            } else {
                // When no length is requested, available() estimates the rest; Integer.MAX_VALUE
                // is treated as unknown and stored as -1.
                this.bytesRemaining = this.inputStream.available();
                if (this.bytesRemaining == 2147483647L) {
                    this.bytesRemaining = -1L;
                }
            }
        } catch (IOException e) {
            throw new AssetReadException(e);
        }
        // Set only after a successful open, so close reports onTransferEnd only for transfers that
        // actually started.
        this.opened = true;
        TransferListener<? super AssetDataSource> transferListener = this.listener;
        if (transferListener != null) {
            transferListener.onTransferStart(this, dataSpec);
        }
        return this.bytesRemaining;
    }

    @Override
    public void close() throws AssetReadException {
        this.dataUri = null;
        try {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
            } catch (IOException e) {
                throw new AssetReadException(e);
            }
        } finally {
            this.inputStream = null;
            if (this.opened) {
                this.opened = false;
                TransferListener<? super AssetDataSource> transferListener = this.listener;
                if (transferListener != null) {
                    transferListener.onTransferEnd(this);
                }
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws AssetReadException {
        // A zero-length request returns 0 before the budget is checked, so it never signals end of
        // stream.
        if (length == 0) {
            return 0;
        }
        long j = this.bytesRemaining;
        if (j == 0) {
            return -1;
        }
        int read;
        try {
            if (j != -1) {
                // Caps the request at the remaining budget; for example, with 100 bytes left and
                // 4096 asked, at most 100 are read.
                length = (int) Math.min(j, length);
            }
            read = this.inputStream.read(buffer, offset, length);
        } catch (IOException e) {
            throw new AssetReadException(e);
        }
        if (read != -1) {
            long remaining = this.bytesRemaining;
            if (remaining != -1) {
                this.bytesRemaining = remaining - read;
            }
            TransferListener<? super AssetDataSource> transferListener = this.listener;
            if (transferListener != null) {
                transferListener.onBytesTransferred(this, read);
            }
            return read;
        } else if (this.bytesRemaining == -1) {
            return -1;
        } else {
            throw new AssetReadException(new EOFException());
        }
    }

    @Override
    public Uri getUri() {
        return this.dataUri;
    }
}
