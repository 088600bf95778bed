/*
 * Mutable record for one download, holding source url, target name and path, type, state, payload
 * and checksum. It can be copied and compared, and it can be started again through a stored
 * Runnable. Two tasks count as equal when they share a url, or else when name, path and type all
 * match.
 */
package com.vivo.hybrid.game.utils.download2;

import com.cocos.loopj.android.http.z;

public class DownloadTask implements Cloneable{
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so clone returns the same partial copy instead of Object.clone's
        // field-by-field one.
        return copy();
    }

    private String url;
    private String name;
    private String path;
    private int type;
    private byte[] data;
    private String extra;
    /**
     * Volatile so a state written on one thread is seen by other threads without locking.
     */
    private volatile int state = 0;
    private boolean resumable;
    private String md5;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isValid() {
        return !z.a(md5) && md5.endsWith("");
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public boolean isResumable() {
        return resumable;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) o;
            // 同一url视为同一任务，否则比较名称、路径和类型
            if (!z.a(url) && url.equals(task.url)) {
                return true;
            }
            // Fallback match when the urls don't decide it: name, path and type must all be equal.
            return !z.a(name) && !z.a(path) && name.equals(task.name) && path.equals(task.path) && type == task.type;
        }

        return false;
    }

    /**
     * The copy carries url, name, path, type, state, extra and data; md5, resumable and starter
     * stay at their defaults, and the data array is shared rather than duplicated.
     */
    public DownloadTask copy() {
        DownloadTask task = new DownloadTask();
        task.setUrl(url);
        task.setName(name);
        task.setPath(path);
        task.setType(type);
        task.setState(getState());
        task.setExtra(extra);
        task.setData(data);
        return task;
    }

    /**
     * transient keeps the starter out of Java serialization.
     */
    private transient Runnable starter;

    /** What execute() runs: the start of the task this record was made for. */
    public void setStarter(Runnable starter) {
        this.starter = starter;
    }

    /** Sends the task this record was made for (DownloadTaskBuilder.start()). */
    public void execute() {
        // With no starter set, execute does nothing.
        if (starter != null) {
            starter.run();
        }
    }
}
