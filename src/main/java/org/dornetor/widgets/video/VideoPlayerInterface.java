package org.dornetor.widgets.video;

import android.net.Uri;
import android.view.TextureView;

import java.util.Map;

/**
 * Contract for players handed out by VideoPlayerManager. seekTo takes milliseconds. getDuration
 * may return -1 when the length is unknown, as ExoVideoPlayer does for non-static streams.
 * getState returns an int code.
 */
public interface VideoPlayerInterface {

    /**
     * 设置Textureview
     */
    void setTextureView(TextureView textureView);

    /**
     * 设置视频播放监听
     * @param listener 播放监听事件
     */
    void setListener(PlayerListener listener);

    /**
     * 获取已经播放的播放位置
     */
    long getCurrentPosition();

    /**
     * 设置播放位置
     */
    void seekTo(long msec);

    /**
     * 获取播放时长
     */
    long getDuration();

    /**
     * 获取缓冲进度百分比
     */
    int getBufferedPercent();

    /**
     * 是否循环播放
     */
    void setLooping(boolean isLoop);

    /**
     * 设置是否自动开始播放
     */
    void setAutoPlay(boolean autoPlay);

    /**
     * 预加载
     */
    void prepare();

    /**
     * 设置播放状态
     */
    void setPlayWhenReady(boolean b);

    /**
     * 开始播放
     */
    void start();

    /**
     * 设置是否静音
     */
    void setMuted(boolean mute);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止
     */
    void stop();

    /**
     * 释放播放器
     */
    void release();

    /**
     * 判断播放的状态
     */
    int getState();

    /**
     * 判断播放器是否已经准备完成
     * @return bool
     */
    boolean isPrepared();

    /**
     * 判断播放器是否正在播放
     * @return bool
     */
    boolean isPlaying();

    /**
     * 设置播放URL
     * @param uri 播放uri, 本地路径，网络路径
     */
    void setDataSource(Uri uri);

    /**
     * 设置播放URL
     * @param uri 播放uri, 本地路径， 网络路径
     * @param headers headers, 网络请求时发送指定的header
     */
    void setDataSource(Uri uri, Map<String, String> headers);

    /**
     * 获取播放uri
     * @return 播放uri
     */
    Uri getUri();

    /**
     * 获取视频宽度
     * @return 视频宽度
     */
    int getVideoWidth();

    /**
     *  获取视频高度
     *  @return 视频高度
     */
    int getVideoHeight();

    /**
     *  获取播放的角度
     *  @return 角度
     */
    int getVideoRotation();

    /**
     * Callbacks for a player's owner. Every callback except onAudioFocusChange passes the player
     * it came from, so one listener can serve several players.
     */
    interface PlayerListener {

        /**
         * 视频状态变化回调
         */
        void onPlayerStateChanged(VideoPlayerInterface player, int state);

        /**
         * 视频宽高变化回调
         */
        void onVideoSizeChanged(VideoPlayerInterface player, int width, int height);

        /**
         * 视频播放错误回调
         */
        boolean onError(VideoPlayerInterface player, int what, int extra);

        /**
         * 加载缓存变化回调
         */
        void onLoadingChanged(VideoPlayerInterface player, boolean isLoading);


        /**
         * 音频焦点变化回调
         */
        void onAudioFocusChange(int focusChange);
    }
}
