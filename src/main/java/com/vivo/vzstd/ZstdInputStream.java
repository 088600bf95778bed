/*
 * Reads compressed chunks from the wrapped stream and decodes each one through a native zstd
 * stream into an output stream. The native handle is freed on close.
 */
package com.vivo.vzstd;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZstdInputStream extends FilterInputStream {
    public ZstdInputStream(InputStream in) throws ZstdException {
        super(in);
        streamHandle = ZstdExtUtils.createDStream();
    }

    @Override
    public int read(byte[] input) throws IOException {
        return super.read(input);
    }

    public int decodeToStream(byte[] input, byte[] output, OutputStream os) throws IOException, ZstdException {
        // Makes one read per call. The return value is the count of compressed bytes read, not
        // decoded bytes, and -1 means the source is exhausted.
        int len = read(input);
        if (len == -1)
            return len;

        int input_offset = 0;
        long failure_count = 0;
        while (true) {
            int computeLen = ZstdExtUtils.decodeInplace(streamHandle, input, input_offset, len, output, 0, output.length);
            // Stops once the input is consumed and no output remains, or after more than maxLoops
            // passes that produced no output.
            if (input_offset == len && computeLen == 0 || failure_count > maxLoops) {
                return len;
            }
            if (computeLen == 0)
                failure_count++;

            input_offset = ZstdExtUtils.getInplaceInputOffset(streamHandle);

            // Written after input_offset has advanced. A pass with zero length writes nothing but
            // still counts toward failure_count.
            os.write(output, 0, computeLen);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (streamHandle != 0) {
                long handle = streamHandle;
                // Zeroing the handle before freeing it makes a second close skip the native free.
                streamHandle = 0;
                ZstdExtUtils.freeDStream(handle);
            }
        } catch (ZstdException e) {
            Log.e("V-AppStore.ZstdInput", "close error", e);
        }
        super.close();
    }

    private long streamHandle;
    private long maxLoops = 1000;
}
