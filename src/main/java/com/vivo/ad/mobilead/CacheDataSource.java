/*
 * Serves one byte range at a time, reading cached spans from files and filling gaps from the
 * upstream source, optionally copying upstream bytes into a cache sink. open records the request
 * and picks the first source, read drains it and moves on to the next span when it ends, and close
 * reports counted bytes and releases resources. readPosition, bytesRemaining, currentSource and
 * currentLock are shared by these calls. Any IOException marks the cache as ignored for later
 * opens when flag 2 is set. Constructor flag bits are 1 to block waiting for a span, 2 to skip the
 * cache after an error, and 4 to skip it for unbounded requests.
 */
package com.vivo.ad.mobilead;

import android.net.Uri;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class CacheDataSource implements DataSource2 {
   private final Cache2 cache;
   private final DataSource2 cacheReadSource;
   private final DataSource2 cacheWriteSink;
   private final boolean blockOnCache;
   private final boolean ignoreOnErrorEnabled;
   private final boolean ignoreUnboundedEnabled;
   private final CacheReadListener listener;
   private final DataSource2 upstreamSource;
   private DataSource2 currentSource;
   private boolean currentIsUnbounded;
   private String cacheKey;
   private Uri requestUri;
   private long readPosition;
   /**
    * -1 means the remaining length is unknown; reads then continue until a source reports end of
    * data.
    */
   private long bytesRemaining;
   private long bytesWrittenToCache;
   /**
    * Span held while upstream bytes are being written to the cache; closeCurrentSource releases
    * it.
    */
   private CacheSpan currentLock;
   private boolean cacheIgnored;
   private boolean ignoreCacheOnError;
   private int requestFlags;

   public CacheDataSource(Cache2 cache, DataSource2 upstream, DataSource2 cacheRead, DataSink cacheWrite, int flags, CacheReadListener listener) {
      this.cache = cache;
      this.cacheReadSource = cacheRead;
      this.blockOnCache = (flags & 1) != 0;
      this.ignoreOnErrorEnabled = (flags & 2) != 0;
      this.ignoreUnboundedEnabled = (flags & 4) != 0;
      this.upstreamSource = upstream;
      // Without a write sink there is no tee, so uncached gaps are read upstream and the span is
      // released at once.
      if (cacheWrite != null) {
         this.cacheWriteSink = new TeeDataSource(upstream, cacheWrite);
      } else {
         this.cacheWriteSink = null;
      }

      this.listener = listener;
   }

   @Override
   public Uri getUri() {
      // While reading upstream, the upstream's own URI is reported; for cache file reads the
      // request URI is returned instead.
      return this.currentSource == this.upstreamSource ? this.currentSource.getUri() : this.requestUri;
   }

   @Override
   public long open(DataSpec dataSpec) throws IOException {
      try {
         this.requestUri = dataSpec.uri;
         this.requestFlags = dataSpec.flags;
         this.cacheKey = CacheUtil.generateKey(dataSpec);
         this.readPosition = dataSpec.position;
         // && binds tighter than ||, so the cache is skipped either after an earlier error with
         // flag 2, or for an unbounded request with flag 4.
         this.ignoreCacheOnError = this.ignoreOnErrorEnabled && this.cacheIgnored || dataSpec.length == -1L && this.ignoreUnboundedEnabled;
         if (dataSpec.length == -1L && !this.ignoreCacheOnError) {
            // For an unbounded request the cache's stored content length fills in the size.
            // Example: stored length 1000 at position 400 leaves 600; at position 1000 it leaves
            // 0, which throws reason 0, the same reason openNextSource treats as end of data.
            this.bytesRemaining = this.cache.getContentLength(this.cacheKey);
            if (this.bytesRemaining != -1L) {
               this.bytesRemaining -= dataSpec.position;
               if (this.bytesRemaining <= 0L) {
                  throw new DataSourceException(0);
               }
            }
         } else {
            this.bytesRemaining = dataSpec.length;
         }

         // openNextSource can replace bytesRemaining when an unbounded source reports its length,
         // so the returned value may be known even for a -1 request.
         this.openNextSource(true);
         return this.bytesRemaining;
      } catch (IOException e) {
         this.handleException(e);
         throw e;
      }
   }

   @Override
   public int read(byte[] buffer, int offset, int readLength) throws IOException {
      if (readLength == 0) {
         return 0;
      } else if (this.bytesRemaining == 0L) {
         return -1;
      } else {
         try {
            int bytesRead = this.currentSource.read(buffer, offset, readLength);
            if (bytesRead >= 0) {
               // Only bytes served from cacheReadSource are tallied; close hands the total to the
               // listener.
               if (this.currentSource == this.cacheReadSource) {
                  this.bytesWrittenToCache += bytesRead;
               }

               this.readPosition += bytesRead;
               if (this.bytesRemaining != -1L) {
                  this.bytesRemaining -= bytesRead;
               }
            } else {
               // End of an unbounded source means readPosition is now the full length, so it is
               // stored as the content length when teeing into the cache.
               if (this.currentIsUnbounded) {
                  this.commitCachedBytes(this.readPosition);
                  this.bytesRemaining = 0L;
               }

               this.closeCurrentSource();
               // When more data is expected or the length is unknown, the next span is opened and
               // the read retried. Example: span 0–99 cached, request 0–199; the file ends after
               // 100 bytes, leaving 100, so reading resumes at position 100. A false from
               // openNextSource returns the -1.
               if ((this.bytesRemaining > 0L || this.bytesRemaining == -1L) && this.openNextSource(false)) {
                  return this.read(buffer, offset, readLength);
               }
            }

            return bytesRead;
         } catch (IOException e) {
            this.handleException(e);
            throw e;
         }
      }
   }

   @Override
   public void close() throws IOException {
      this.requestUri = null;
      // Bytes are reported before the source is closed, so the count survives a failing close.
      this.notifyBytesRead();

      try {
         this.closeCurrentSource();
      } catch (IOException e) {
         this.handleException(e);
         throw e;
      }
   }

   private boolean openNextSource(boolean initialOpen) throws IOException {
      CacheSpan nextSpan;
      if (this.ignoreCacheOnError) {
         nextSpan = null;
      } else if (this.blockOnCache) {
         try {
            nextSpan = this.cache.startReadWrite(this.cacheKey, this.readPosition);
         } catch (InterruptedException e) {
            // Interruption while waiting for a span is rethrown as an IOException subtype so
            // callers handle one exception type.
            throw new InterruptedIOException();
         }
      } else {
         nextSpan = this.cache.startReadWriteNonBlocking(this.cacheKey, this.readPosition);
      }

      DataSpec dataSpec;
      if (nextSpan == null) {
         this.currentSource = this.upstreamSource;
         // No span: the whole remaining range goes upstream.
         dataSpec = new DataSpec(this.requestUri, this.readPosition, this.bytesRemaining, this.cacheKey, this.requestFlags);
      } else if (nextSpan.isCached) {
         Uri fileUri = Uri.fromFile(nextSpan.file);
         // Offset inside the span file. Example: span at 1000 with length 500 and readPosition
         // 1200 gives file offset 200 and length 300, then capped by bytesRemaining.
         long filePosition = this.readPosition - nextSpan.position;
         long length = nextSpan.length - filePosition;
         if (this.bytesRemaining != -1L) {
            length = Math.min(length, this.bytesRemaining);
         }

         dataSpec = new DataSpec(fileUri, this.readPosition, filePosition, length, this.cacheKey, this.requestFlags);
         this.currentSource = this.cacheReadSource;
      } else {
         long length;
         // An uncached gap is read upstream, limited to the gap's length unless the gap is
         // open-ended.
         if (nextSpan.isOpenEnded()) {
            length = this.bytesRemaining;
         } else {
            length = nextSpan.length;
            if (this.bytesRemaining != -1L) {
               length = Math.min(length, this.bytesRemaining);
            }
         }

         dataSpec = new DataSpec(this.requestUri, this.readPosition, length, this.cacheKey, this.requestFlags);
         if (this.cacheWriteSink != null) {
            this.currentSource = this.cacheWriteSink;
            this.currentLock = nextSpan;
         } else {
            this.currentSource = this.upstreamSource;
            // The span cannot be filled without a sink, so it is given back immediately rather
            // than held.
            this.cache.releaseSpan(nextSpan);
         }
      }

      this.currentIsUnbounded = dataSpec.length == -1L;
      long resolvedLength = 0L;
      boolean opened = true;

      try {
         resolvedLength = this.currentSource.open(dataSpec);
      } catch (IOException openError) {
         // On a follow-up unbounded request, a position-out-of-range error means the data has ended.
         boolean outOfRange = false;
         // Only follow-up opens of unbounded requests may swallow the error; the cause chain is
         // searched for a reason-0 DataSourceException.
         if (!initialOpen && this.currentIsUnbounded) {
            for (Throwable error = openError; error != null; error = error.getCause()) {
               if (error instanceof DataSourceException && ((DataSourceException)error).reason == 0) {
                  outOfRange = true;
                  break;
               }
            }
         }

         if (!outOfRange) {
            throw openError;
         }

         opened = false;
      }

      // An unbounded request whose source knows its length adopts that length, and position plus
      // length is recorded in the cache when teeing.
      if (this.currentIsUnbounded && resolvedLength != -1L) {
         this.bytesRemaining = resolvedLength;
         this.commitCachedBytes(dataSpec.position + this.bytesRemaining);
      }

      // False only when the end-of-data error was swallowed, which tells read to stop.
      return opened;
   }

   private void commitCachedBytes(long position) throws IOException {
      // Only the tee writes into the cache, so only then does the content length get stored.
      if (this.currentSource == this.cacheWriteSink) {
         this.cache.setContentLength(this.cacheKey, position);
      }
   }

   private void closeCurrentSource() throws IOException {
      if (this.currentSource != null) {
         try {
            this.currentSource.close();
            this.currentSource = null;
            this.currentIsUnbounded = false;
         } finally {
            if (this.currentLock != null) {
               this.cache.releaseSpan(this.currentLock);
               this.currentLock = null;
            }

         }
      }
   }

   private void notifyBytesRead() {
      if (this.listener != null && this.bytesWrittenToCache > 0L) {
         this.listener.onBytesRead(this.cache.getCacheSpace(), this.bytesWrittenToCache);
         // Reset so each byte is reported once.
         this.bytesWrittenToCache = 0L;
      }
   }

   private void handleException(IOException exception) {
      // Failures while reading cache files or raised by the cache set cacheIgnored; it takes
      // effect only on the next open and only with flag 2.
      if (this.currentSource == this.cacheReadSource || exception instanceof Cache2.CacheException2) {
         this.cacheIgnored = true;
      }

   }

   public interface CacheReadListener {
      void onBytesRead(long cacheSize, long bytesRead);
   }
}
