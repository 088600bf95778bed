/*
 * One link in a singly linked chain of preload steps: count resources, starting at index offset of
 * the executor's list, each preloaded with size bytes. TaskExecutor reads count, offset, size and
 * next; duration and concurrentCount are only stored, set and printed here.
 */
package com.vivo.playengine.preload.v2;

public class TaskInfo {
    private int count;
    private long duration;
    private int offset;
    private long size;
    private int concurrentCount;
    /**
     * Null marks the last link; TaskExecutor stops when it reaches it.
     */
    private TaskInfo next;

    public TaskInfo(int count, long duration, int offset, long size, int concurrentCount) {
        this.count = count;
        this.duration = duration;
        this.offset = offset;
        this.size = size;
        this.concurrentCount = concurrentCount;
    }

    /**
     * Leaves duration and concurrentCount at 0 and next at null.
     */
    public TaskInfo(int count, int offset, long size) {
        this.count = count;
        this.offset = offset;
        this.size = size;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public int getCount() {
        return count;
    }

    public long getDuration() {
        return duration;
    }

    public TaskInfo getNext() {
        return next;
    }

    public int getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNext(TaskInfo next) {
        this.next = next;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Includes next, so printing a link nests the text of every following link.
        return "TaskInfo{" +
                "count=" + count +
                ", duration=" + duration +
                ", offset=" + offset +
                ", size=" + size +
                ", concurrentCount=" + concurrentCount +
                ", next=" + next +
                '}';
    }
}
