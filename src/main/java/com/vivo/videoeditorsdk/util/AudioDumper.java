/*
 * Appends raw audio bytes to a new temporary .pcm file in a fixed external directory. The stream
 * is closed when the object is finalized.
 */
package com.vivo.videoeditorsdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDumper {
    public AudioDumper() {
        File file = new File("/sdcard/VideoEditor");
        try {
            this.file = File.createTempFile("audiodump", ".pcm", file);
            stream = new FileOutputStream(this.file, false);
            Logger.info(tag, "dump file " + this.file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (stream != null) {
            stream.close();
        }
        super.finalize();
    }

    public void write(byte[] buffer, int size) {
        // stop dumping once the file exceeds 30 MB
        if (file == null || file.length() > 30 * 1024 * 1024) {
            return;
        }
        try {
            if (stream != null) {
                stream.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(ByteBuffer buffer, int size) {
        // Bytes are read from index 0 of the backing array, ignoring the buffer's position; a
        // buffer with no accessible array throws.
        write(buffer.array(), size);
    }

    FileOutputStream stream = null;
    File file;

    String tag = "DataDump";
}
