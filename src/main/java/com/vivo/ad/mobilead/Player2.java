/*
 * Playback contract: callers add listeners, set a media source, prepare, start or pause through
 * setPlayWhenReady, seek, and read position and duration. Listeners receive state, error,
 * timeline, track, loading, parameter and ready callbacks. Messages bundle a target, a type and a
 * payload for delivery through sendMessages or blockingSend.
 */
package com.vivo.ad.mobilead;

public interface Player2 {

  interface EventListener2 {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    void onError(PlayerException error);
    void onTimelineChanged(PlayerTimeline timeline, Object manifest);
    void onTracksChanged(TrackGroups trackGroups, TrackSelections trackSelections);
    void onLoadingChanged(boolean isLoading);
    void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    void onReady();
  }

  interface MessageTarget {
    void handleMessage(int messageType, Object message) throws PlayerException;
  }

  /**
   * Immutable after construction; it holds the target together with the two arguments that
   * MessageTarget.handleMessage takes.
   */
  final class PlayerMessage {
    public final MessageTarget target;
    public final int messageType;
    public final Object payload;

    public PlayerMessage(MessageTarget target, int messageType, Object payload) {
      this.target = target;
      this.messageType = messageType;
      this.payload = payload;
    }
  }

  void addListener(EventListener2 listener);
  void setMediaSource(MediaSource source);
  void prepare();
  void setPlayWhenReady(boolean playWhenReady);
  void sendMessages(PlayerMessage... messages);
  void blockingSend(PlayerMessage... messages);
  void seekTo(long positionMs);
  long getCurrentPosition();
  long getDuration();
}
