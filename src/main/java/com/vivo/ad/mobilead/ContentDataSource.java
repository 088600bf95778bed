/*
 * Streams bytes from an Android content URI through the asset file descriptor the ContentResolver
 * opens, honouring a DataSpec's position and length. open positions the stream and works out how
 * many bytes remain, read hands out at most that many and counts them down, and close releases the
 * stream and descriptor. An optional TransferListener hears start after a successful open, each
 * positive read count, and end on close only if open had succeeded. open must come before read,
 * since read uses the stream open creates.
 */
package com.vivo.ad.mobilead;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ContentDataSource implements DataSource2 {
    private final ContentResolver contentResolver;
    private AssetFileDescriptor assetFileDescriptor;
    private InputStream inputStream;
    private  Uri uri;
    private final TransferListener<? super ContentDataSource> listener;
    private boolean opened;
    /**
     * -1 means the length is unknown, so reads run until the stream itself ends; 0 means the range
     * is used up.
     */
    private long bytesRemaining;

    public ContentDataSource(Context context, TransferListener<? super ContentDataSource> listener) {
        this.contentResolver = context.getContentResolver();
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws ContentDataSourceException {
        try {
            this.uri = dataSpec.uri;
            this.assetFileDescriptor = this.contentResolver.openAssetFileDescriptor(this.uri, "r");
            if(this.assetFileDescriptor == null) {
                throw new FileNotFoundException("Could not open file descriptor for: " + this.uri);
            } else {
                this.inputStream = new FileInputStream(this.assetFileDescriptor.getFileDescriptor());
                long assetStartOffset = this.assetFileDescriptor.getStartOffset();
                // The descriptor may cover a slice that begins at getStartOffset, so the skip
                // covers that offset plus the requested position and then takes the offset back
                // off; e.g. start offset 100 and position 50 ask to skip 150, a full skip yields
                // 50 and matches the position, and a short skip throws EOFException.
                long skipped = this.inputStream.skip(assetStartOffset + dataSpec.position) - assetStartOffset;
                if(skipped != dataSpec.position) {
                    throw new EOFException();
                } else {
                    if(dataSpec.length != -1L) {
                        this.bytesRemaining = dataSpec.length;
                    } else {
                        long assetLength = this.assetFileDescriptor.getLength();
                        // With no explicit length the rest of the asset is used: a 1000-byte asset
                        // opened at position 50 leaves 950. An unknown asset length falls back to
                        // available(), where 0 is treated as unknown rather than empty.
                        this.bytesRemaining = assetLength == -1L ? -1L : assetLength - skipped;
                        if(this.bytesRemaining == -1L) {
                            this.bytesRemaining = (long)this.inputStream.available();
                            if(this.bytesRemaining == 0L) {
                                this.bytesRemaining = -1L;
                            }
                        }
                    }

                    // Set only after every check has passed, so close reports transfer end only
                    // for an open that succeeded.
                    this.opened = true;
                    if(this.listener != null) {
                        this.listener.onTransferStart(this, dataSpec);
                    }

                    return this.bytesRemaining;
                }
            }
        } catch (IOException e) {
            throw new ContentDataSourceException(e);
        }
    }

    @Override
    public void close() throws ContentDataSourceException {
        this.uri = null;

        try {
            if(this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException e) {
            throw new ContentDataSourceException(e);
        } finally {
            this.inputStream = null;

            try {
                if(this.assetFileDescriptor != null) {
                    this.assetFileDescriptor.close();
                }
            } catch (IOException e) {
                throw new ContentDataSourceException(e);
            } finally {
                this.assetFileDescriptor = null;
                if(this.opened) {
                    this.opened = false;
                    if(this.listener != null) {
                        this.listener.onTransferEnd(this);
                    }
                }

            }

        }

    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws ContentDataSourceException {
        int bytesRead;
        if(readLength == 0) {
            bytesRead = 0;
            return bytesRead;
        } else if(this.bytesRemaining == 0L) {
            bytesRead = -1;
            return bytesRead;
        } else {
            try {
                int ex;
                // The request is clamped to the known remainder; e.g. with 10 bytes left and
                // readLength 4096, at most 10 bytes are read.
                if(this.bytesRemaining != -1L) {
                    ex = (int)Math.min(this.bytesRemaining, (long)readLength);
                } else {
                    ex = readLength;
                }

                bytesRead = this.inputStream.read(buffer, offset, ex);
            } catch (IOException e) {
                throw new ContentDataSourceException(e);
            }

            if(bytesRead == -1) {
                // Reaching the end while a known count is still outstanding means the source was
                // shorter than promised, so it is an error; with an unknown length it is the
                // normal end.
                if(this.bytesRemaining != -1L) {
                    throw new ContentDataSourceException(new EOFException());
                } else {
                    return -1;
                }
            } else {
                if(this.bytesRemaining != -1L) {
                    this.bytesRemaining -= (long)bytesRead;
                }

                if(this.listener != null) {
                    this.listener.onBytesTransferred(this, bytesRead);
                }

                return bytesRead;
            }
        }
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    public static class ContentDataSourceException extends IOException {
        public ContentDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
