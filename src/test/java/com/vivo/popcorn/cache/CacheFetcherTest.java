package com.vivo.popcorn.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.export.PlayerService;
import com.vivo.popcorn.export.proxycache.CacheSession;
import com.vivo.popcorn.export.proxycache.PreloadTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Both fetchers a cached resource hands out (block by block, and in one request) answer the
 * members their callers use under one name each: init binds the segment, getElapsedTime is 0
 * before any read, and release returns once the stopped fetch has ended, or at once when no fetch
 * ever started.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFetcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void returnsWithin(String what, ThrowingRunnable call) throws Exception {
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join(10000);
        assertFalse(what + " did not return", thread.isAlive());
        assertEquals(null, failure[0]);
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void fetchersOfFilesBindReportAndRelease() throws Exception {
        Files files = new Files(new File(folder.getRoot(), "clip"), "com.example.player");
        for (int type = 0; type <= 1; type++) {
            final CacheFetcher fetcher = files.newFetcher(type);
            Segment segment = new Segment(100, 199);
            fetcher.init(segment, null);
            assertSame(segment, fetcher.getRequestSegment());
            assertEquals(0, fetcher.getAvailable());
            assertEquals(0, fetcher.getElapsedTime());

            fetcher.startFetch();
            fetcher.stop();
            returnsWithin("release of fetcher type " + type, fetcher::release);
        }
    }

    /** A preload of a range already cached starts no fetch; the next preload frees that fetcher. */
    @Test
    public void preloadOfCachedRangeRunsAgain() throws Exception {
        PlayerService service = PlayerService.get("com.example.preload");
        service.settings().getCacheConfig().setCacheDir(new File(folder.getRoot(), "cache"));
        CacheSession session = (CacheSession) service.proxyCache().cache("clip");
        session.getFiles().addCached(new Segment(0, 99));
        PreloadTask preload = session.preload().setRange(new Segment(0, 49));
        preload.execute();
        returnsWithin("second preload", preload::execute);
        returnsWithin("releasing the preload", preload::releaseFetcher);
    }
}
