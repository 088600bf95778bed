package org.brivirel.vcard.cache;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProgressInputStreamTest {

    /** A stream read to its end hands on the source's bytes and reports how many were read. */
    @Test
    public void readsTheSourceAndReportsItsProgress() throws IOException {
        final List<Long> reports = new ArrayList<>();
        ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[5000]),
                totalBytes -> reports.add(totalBytes));
        byte[] buffer = new byte[1000];
        int total = 0;
        for (int n; (n = in.read(buffer, 0, buffer.length)) > 0; ) {
            total += n;
        }
        in.close();

        assertEquals(5000, total);
        assertEquals(List.of(5000L, 5000L), reports);
    }
}
