package com.vivo.popcorn.cache.share;

import static org.junit.Assert.assertEquals;

import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.cache.CacheFetcher;
import com.vivo.popcorn.cache.CacheReader;
import com.vivo.popcorn.cache.Files;
import com.vivo.popcorn.io.buffer.BufferStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A share reader hands on the resource's bytes in order, whether a read is served by the cache
 * file or by the running fetch's buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBytesReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileReadAfterBufferReadContinuesAtPosition() throws Exception {
        File data = new File(folder.getRoot(), "clip");
        byte[] bytes = new byte[300];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(bytes);
        }
        Files files = new Files(data, "com.example.player");
        ReflectionHelpers.callInstanceMethod(files, "addCached",
                ClassParameter.from(Segment.class, new Segment(0, 299)));
        CacheReader reader = files.openShare(0, 299);
        byte[] b = new byte[100];
        try {
            assertEquals(100, reader.read(b));

            // a fetch of 100..199 has filled the reader's buffer
            BufferStream buffer = ReflectionHelpers.getField(reader, "buffer");
            buffer.write(bytes, 100, 100);
            CacheFetcher fetcher = files.newFetcher();
            fetcher.init(new Segment(100, 199), buffer);
            ReflectionHelpers.setField(reader, "fetcher", fetcher);
            assertEquals(100, reader.read(b));
            assertEquals((byte) 100, b[0]);

            assertEquals(100, reader.read(b));
            assertEquals((byte) 200, b[0]);
            assertEquals(300, reader.getPosition());
        } finally {
            reader.close();
        }
    }
}
