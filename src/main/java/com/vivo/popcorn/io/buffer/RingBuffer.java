/*
 * Fixed-size circular byte buffer shared by writing and reading threads under one ReentrantLock
 * and Condition. write blocks until the whole chunk fits; read blocks until at least one byte is
 * buffered, then takes as much as fits. Each signals the condition on exit to wake the other side.
 * readPos and writePos grow as bytes pass, are indexed modulo capacity, and differ by the buffered
 * count; close sets a flag and wakes every waiter.
 */
package com.vivo.popcorn.io.buffer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 创设一个缓存区，使用简单的循环缓冲区实现
 */
public class RingBuffer implements BufferStream {

    private ReentrantLock lock;
    private Condition condition;
    public int capacity;
    public int readPos;
    public int writePos;
    private byte[] buffer;
    /**
     * Total bytes handed out by both read forms since construction; the listener receives it.
     */
    public int consumed;
    private boolean closed;

    public RingBuffer(int capcity){
        lock = new ReentrantLock();
        condition = lock.newCondition();
        buffer = new byte[capcity];
        this.capacity = buffer.length;
        this.consumed = this.readPos = this.writePos =  0;
    }

    /**
     * The producer side: it copies length bytes from b at offset into the ring. It returns -1 for
     * a null or empty b or when closed.
     */
    @Override
    public int write(byte[] b, int offset, int length) {
        int i , j;
        if(b== null || b.length < 1 || isClosed()){
            return -1;
        }
        lock.lock();
        try {
            while (true) {
                // Example: capacity 8, writePos 5, readPos 2 leaves 8 - 3 - 1 = 4 free. A chunk
                // longer than capacity - 1 never fits, so such a write loops in 2 s rounds until
                // close or interrupt.
                int dLen = capacity - (writePos - readPos) - 1; // 预留一个字节，缓冲区不能完全写满
                if (dLen < length) {
                    if (isClosed()) {
                        return -1;
                    }
                    try {
                        // Waits at most 2 s per round so a close is noticed; an interrupt
                        // ends the write with -1.
                        condition.await(2000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException err) {
                        // Restores the interrupt flag that await cleared, so the caller can still
                        // see it.
                        Thread.currentThread().interrupt();
                        return -1;
                    }
                } else {
                    break;
                }
            }
            // Copies byte by byte; the modulo wraps the index past the array end, e.g. writePos 9
            // in a ring of 8 lands in slot 1.
            for (i = 0; i < length; i++) {
                j = writePos++;
                this.buffer[j % capacity] = b[offset + i];
            }
            return length;
        }finally {
            // Runs on every exit from the locked block, including the -1 returns, so waiting
            // readers recheck.
            condition.signalAll();
            if( lock.isHeldByCurrentThread() )
                lock.unlock();
        }
    }

    @Override
    public int read(byte[] buf,  ProgressListener listener) {
        int i=0 , j;
        int len;
        int dLen , errCount = 0;
        if( buf == null || buf.length < 1){
            return - 1;
        }
        lock.lock();
        try{
            while (true){
                dLen = writePos - readPos;
                if( dLen > 0 ){
                    break;
                }
                // Closed is checked only after the empty test, so bytes written before close are
                // still delivered.
                if( isClosed() ){
                    return -1;
                }
                // 挂起等待，直到有数据
                if (listener != null) {
                    listener.onProgress(0, this.consumed);
                }
                // With the buffer empty the two positions are equal, so moving both to writePos %
                // capacity keeps the next slot unchanged while bringing the counters back within
                // [0, capacity).
                writePos = readPos = writePos % capacity;
                errCount++;
                // The wait grows by 200 ms per empty round, 200, 400, …, reaching the 2000 ms cap
                // on the tenth round.
                len = errCount * 200;
                if( len > 2000){
                    len = 2000;
                }
                try{
                    condition.await(len, TimeUnit.MILLISECONDS);
                }catch (InterruptedException err){
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            // Takes what is buffered up to buf.length: with 10 bytes buffered and a 4-byte buf, 4
            // are returned and 6 remain.
            len = dLen;
            if( len > buf.length ){
                len = buf.length;
            }
            // 读完数据
            for(i = 0 ; i < len; i++){
                j = readPos++;
                buf[i] = this.buffer[j % capacity];
            }
            this.consumed += len;
            return len;
        }finally {
            condition.signalAll();
            if( lock.isHeldByCurrentThread() )
                lock.unlock();

        }

    }

    @Override
    public boolean isClosed() {
        // The lock is reentrant, so read and write can call this while already holding it.
        this.lock.lock();
        try {
            return this.closed;
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }
    }

    @Override
    public BufferStream duplicate() {
        // The new ring has the same capacity but none of this ring's data, positions or closed
        // state.
        return createEmpty();
    }

    public RingBuffer createEmpty(){
        return new RingBuffer(capacity);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return createEmpty();
    }

    @Override
    public void close() {
        // Checked without the lock, so a repeated close returns at once.
        if (this.closed) {
            return;
        }
        lock.lock();
        try{
            this.closed = true;
        }finally {
            // Wakes both blocked writers and blocked readers, so each sees the flag on its next
            // check.
            condition.signalAll();
            if( lock.isHeldByCurrentThread() )
                lock.unlock();
        }
    }

    @Override
    public int read(byte[] buf, int offset, int length, ProgressListener listener) {
        int i=0 , j;
        int len;
        int dLen , errCount = 0;
        if( buf == null || buf.length < 1){
            return - 1;
        }
        lock.lock();
        try{
            while (true){
                dLen = writePos - readPos;
                if( dLen > 0 ){
                    break;
                }
                if( isClosed() ){
                    return -1;
                }
                // 挂起等待，直到有数据
                listener.onProgress(0, this.consumed);
                writePos = readPos = writePos % capacity;
                errCount++;
                len = errCount * 200;
                if( len > 2000){
                    len = 2000;
                }
                try{
                    condition.await(len, TimeUnit.MILLISECONDS);
                }catch (InterruptedException err){
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            len = dLen;
            if( len > length ){
                len = length;
            }
            // length is reused as the end index: offset 3 with len 4 fills slots 3 to 6.
            length = offset + len;
            // 读完数据
            for(i = offset ; i < length; i++){
                j = readPos++;
                buf[i] = this.buffer[j % capacity];
            }
            this.consumed += len;
            return len;
        }finally {
            condition.signalAll();
            if( lock.isHeldByCurrentThread() )
                lock.unlock();
        }
    }
}
