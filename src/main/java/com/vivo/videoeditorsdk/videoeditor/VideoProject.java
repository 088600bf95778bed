/*
 * Holds an editing timeline: an ordered list of clips guarded by locking on that list, a list of
 * overlays, background-music fields, the aspect mode, playback settings and a lazily created
 * filter manager. Clips are appended with addClip and read back as snapshots from getClips.
 * Copying builds a new project that reuses the same Clip objects in its own list and the same
 * overlays list object, while every other field starts at its default.
 */
package com.vivo.videoeditorsdk.videoeditor;

import com.vivo.videoeditorsdk.clip.AudioClip;
import com.vivo.videoeditorsdk.clip.Clip;
import com.vivo.videoeditorsdk.clip.OverlayBase;
import com.vivo.videoeditorsdk.timeline.TimelineEffectManager;
import com.vivo.videoeditorsdk.render2.TextureGroup;
import com.vivo.videoeditorsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 视频项目类，包含如背景音乐, 时间轴列表顺序 ,画面比例等信息
 */
public class VideoProject {
    /**
     * Guarded by synchronized (clips), the same monitor that Vector's own methods use, so each
     * block in this class sees the list unchanged while it runs.
     */
    List<Clip> clips = new Vector<Clip>();

    /**
     * 项目叠加层列表
     */
    List<OverlayBase> overlays = new ArrayList<OverlayBase>();

    ProjectListener projectListener;
    TextureGroup backgroundMusic;

    /**
     * 背景音乐路径
     */
    String backgroundMusicPath;
    AudioClip audioEffect;


    String projectName;


    private TimelineEffectManager filterSettings;

    /**
     * 背景音乐开始时间
     */
    int bgMusicStart = -1;

    /**
     * 背景音乐时长
     */
    int bgMusicDuration = -1;
    int overlayIndex = 0;

    /**
     * 项目画面宽高比
     */
    public enum AspectMode {
        Default, Custom, None
    }

    interface ProjectListener {
    }

    AspectMode aspectMode = AspectMode.Default;
    private String logTag = "VideoProject";

    private boolean repeat = true;


    private int state = 0;

    float playbackSpeed = 1.0f;
    float volume = 1.0f;


    /**
     * 创建视频项目
     */
    public VideoProject() {
        Logger.warn(logTag, "VideoProject constructor hashcode " + hashCode());
    }

    /**
     * 拷贝构造函数
     *
     * @param videoProject 被拷贝的VideoProject
     */
    public VideoProject(VideoProject videoProject) {
        Logger.warn(logTag, "VideoProject clone constructor hashcode " + hashCode());


        // Goes through getClips, so the source list is read as a snapshot under its lock, and each
        // clip is appended with addClip; the clips themselves are shared, not copied.
        for (Clip clip : videoProject.getClips()) {
            addClip(clip);
        }

        this.setProjectName(videoProject.projectName);


        // Takes the source's overlays list by reference, so adding or removing overlays in either
        // project changes both.
        this.overlays = videoProject.getOverlays();

    }
    /**
     * Returns copyProject instead of calling super.clone, so no Cloneable check happens and the
     * declared exception is never thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyProject();
    }
    /**
     * 设置项目名称
     *
     * @param projectName 项目名称
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * 添加视频片段到视频项目
     *
     * @param clip
     * @return 处理结果状态码
     */
    public int addClip(Clip clip) {
        // Appends at the end of the timeline under the list lock; the result is always 0.
        synchronized (clips) {
            clips.add(clip);

            Logger.warn(logTag, "addClip " + clip.getName() + " duration " + clip.getDuration());
        }
        return 0;
    }

    /**
     * Returns a new ArrayList filled under the lock, so callers can iterate or modify it without
     * affecting the project or holding the lock.
     */
    public List<Clip> getClips() {
        synchronized (clips) {
            List<Clip> ret = new ArrayList<>();
            for (Clip clip : this.clips) {
                ret.add(clip);
            }

            return ret;
        }
    }

    public int getClipCount() {
        synchronized (clips) {
            return clips.size();
        }
    }

    public TextureGroup getBackgroundMusic() {
        return backgroundMusic;
    }

    /**
     * Creates the manager on first call, locking on the project itself so that concurrent first
     * calls share one instance.
     */
    public TimelineEffectManager getFilterSettings() {
        synchronized (this) {
            if (filterSettings == null) {
                filterSettings = new TimelineEffectManager();
            }
            return filterSettings;
        }
    }


    public void setProjectListener(ProjectListener listener) {
        this.projectListener = listener;
    }

    public AspectMode getAspectMode() {
        return this.aspectMode;
    }

    public String getBackgroundMusicPath() {
        return this.backgroundMusicPath;
    }

    public int getBgMusicStart() {
        return this.bgMusicStart;
    }

    public boolean isRepeat() {
        return this.repeat;
    }

    public int getState() {
        return this.state;
    }

    public AudioClip getAudioEffect() {
        return this.audioEffect;
    }

    public float getPlaybackSpeed() {
        return this.playbackSpeed;
    }

    public List<OverlayBase> getOverlays() {
        return this.overlays;
    }

    /**
     * 拷贝视频项目
     *
     * @return 被拷贝的视频项目对象
     */
    public VideoProject copyProject() {
        Logger.info(logTag, "clone project");
        return new VideoProject(this);
    }

    /**
     * 打印VideoProject内部数据的接口
     */
    public void printProjectInfo() {

        Logger.warn(logTag, "PrintProjectInfo start");


        // Logs the clips while holding the clips lock and the overlays while holding the overlays
        // list's monitor, one lock at a time.
        synchronized (clips) {
            Logger.warn(logTag, "PrintProjectInfo mainlayer clip count: " + clips.size());
            for (int i = 0; i < clips.size(); i++) {
                Clip clip = clips.get(i);
                Logger.warn(logTag, "PrintProjectInfo clip " + i + ": " + clip.toString());
            }
        }
        // Background-music start and duration are logged as -1 unless set, and nothing in this
        // class assigns them.
        Logger.warn(logTag, "PrintProjectInfo background music path " + backgroundMusicPath + " start " + bgMusicStart + " duration " + bgMusicDuration + " isRepeat " + repeat);


        synchronized (overlays) {
            Logger.warn(logTag, "PrintProjectInfo Overlay item count " + overlays.size());
            for (int i = 0; i < overlays.size(); i++) {
                OverlayBase item = overlays.get(i);
                Logger.warn(logTag, "PrintProjectInfo overlayitem " + i + ": " + item.toString());
            }
        }


        Logger.warn(logTag, "PrintProjectInfo end");
    }


}
