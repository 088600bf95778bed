/*
 * Callback a buffer read invokes each time it finds nothing to read, with 0 and the running count
 * of bytes consumed.
 */
package com.vivo.popcorn.io.buffer;

/**
 * 缓冲区没有数据可读时，回报已消费的字节数
 */
public interface ProgressListener {

     void onProgress(int dLen, int consumed);
}
