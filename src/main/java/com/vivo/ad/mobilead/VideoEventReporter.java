/*
 * Turns video playback events into JsBridgeEnvelope CALLBACK messages sent through a
 * VideoEventCallback. Each state event sends a PlayProgress with a play state and a position,
 * addressed by sessionId, and is dropped while callback or sessionId is null. Progress events also
 * record the latest position, which later pause, resume, error and completion messages reuse, and
 * they fire a one-time threshold message addressed by videoUrl. setVideo arms that threshold and
 * setSessionId picks who receives the state messages.
 */
package com.vivo.ad.mobilead;

import com.vivo.mobilead.model.JsBridgeEnvelope;

public class VideoEventReporter implements VideoListener {
    private final VideoEventCallback callback;
    /**
     * Stays -1 until the first progress event, so a pause, resume, error or completion reported
     * before any progress carries -1.
     */
    private long currentPosition = -1;
    private long trackingThreshold;
    private String videoUrl;
    private String sessionId;
    private boolean thresholdReached;


    public VideoEventReporter(VideoEventCallback callback) {
        this.callback = callback;
    }

    /**
     * Re-arms the threshold message for a new video; the last recorded position is kept, not
     * reset.
     */
    public void setVideo(String videoUrl,long threshold){
        this.thresholdReached = false;
        this.trackingThreshold = threshold;
        this.videoUrl = videoUrl;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void onVideoStart() {
        // Start and loading always report position 0 rather than the last recorded one.
        if (null != callback && null != sessionId) {
            callback.sendMessage( new JsBridgeEnvelope()
                    .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                    .setResult(new JsBridgeEnvelope.CallbackResult(
                            JsBridgeEnvelope.ResultCode.Success,
                            new JsBridgeEnvelope.PlayProgress(
                                    JsBridgeEnvelope.PlayState.Play,
                                    0L
                            ).toJson()
                    ))
                    .setCallbackId(sessionId)
            );
        }
    }

    @Override
    public void onVideoLoading() {
        if (null != callback && null != sessionId) {
            callback.sendMessage( new JsBridgeEnvelope()
                    .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                    .setResult(new JsBridgeEnvelope.CallbackResult(
                            JsBridgeEnvelope.ResultCode.Success,
                            new JsBridgeEnvelope.PlayProgress(
                                    JsBridgeEnvelope.PlayState.Loading,
                                    0L
                            ).toJson()
                    ))
                    .setCallbackId(sessionId)
            );
        }
    }

    @Override
    public void onVideoError(int what, int extra, String err) {
        // Errors are still wrapped with ResultCode.Success; the failure shows only in the Error
        // play state, and what, extra and err are not sent.
        if (null != callback && null != sessionId) {
            callback.sendMessage( new JsBridgeEnvelope()
                    .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                    .setResult(new JsBridgeEnvelope.CallbackResult(
                            JsBridgeEnvelope.ResultCode.Success,
                            new JsBridgeEnvelope.PlayProgress(
                                    JsBridgeEnvelope.PlayState.Error,
                                    currentPosition
                            ).toJson()
                    ))
                    .setCallbackId(sessionId)
            );
        }
    }

    @Override
    public void onVideoPause() {
        // Pause and resume reuse the position from the last progress event rather than one passed
        // in.
        if (null != callback && null != sessionId) {
            callback.sendMessage( new JsBridgeEnvelope()
                    .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                    .setResult(new JsBridgeEnvelope.CallbackResult(
                            JsBridgeEnvelope.ResultCode.Success,
                            new JsBridgeEnvelope.PlayProgress(
                                    JsBridgeEnvelope.PlayState.Pause,
                                    currentPosition
                            ).toJson()
                    ))
                    .setCallbackId(sessionId)
            );
        }
    }

    @Override
    public void onVideoResume() {
        if (null != callback && null != sessionId) {
            callback.sendMessage( new JsBridgeEnvelope()
                    .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                    .setResult(new JsBridgeEnvelope.CallbackResult(
                            JsBridgeEnvelope.ResultCode.Success,
                            new JsBridgeEnvelope.PlayProgress(
                                    JsBridgeEnvelope.PlayState.Play,
                                    currentPosition
                            ).toJson()
                    ))
                    .setCallbackId(sessionId)
            );
        }
    }

    @Override
    public void onVideoCompletion() {
        if (null != callback && null != sessionId) {
            callback.sendMessage( new JsBridgeEnvelope()
                    .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                    .setResult(new JsBridgeEnvelope.CallbackResult(
                            JsBridgeEnvelope.ResultCode.Success,
                            new JsBridgeEnvelope.PlayProgress(
                                    JsBridgeEnvelope.PlayState.Complete,
                                    currentPosition
                            ).toJson()
                    ))
                    .setCallbackId(sessionId)
            );
        }
    }

    @Override
    public void onVideoBuffering(int percent) {
    }

    @Override
    public void onVideoProgress(long pos, long length) {
        // Recorded before the null checks, so positions are tracked even while no session is set.
        currentPosition = pos;
        if (null != callback && null != sessionId) {
            callback.sendMessage( new JsBridgeEnvelope()
                    .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                    .setResult(new JsBridgeEnvelope.CallbackResult(
                            JsBridgeEnvelope.ResultCode.Success,
                            new JsBridgeEnvelope.PlayProgress(
                                    JsBridgeEnvelope.PlayState.Play,
                                    pos
                            ).toJson()
                    ))
                    .setCallbackId(sessionId)
            );
        }
        // Fires at most once per setVideo: with threshold 5000, progress at 4900 sends nothing,
        // 5100 sends the message, and 6000 does not repeat it. A threshold of 0 or below, or a
        // null videoUrl, turns it off.
        if (!thresholdReached && null != videoUrl && trackingThreshold > 0 && pos >= trackingThreshold) {
            thresholdReached = true;
            // Unlike the state messages, this one needs no sessionId; its id is videoUrl and its
            // result carries a null payload.
            if (null != callback) {
                callback.sendMessage(
                        new JsBridgeEnvelope()
                        .setResult(new JsBridgeEnvelope.CallbackResult(JsBridgeEnvelope.ResultCode.Success, null))
                        .setCallbackId(videoUrl)
                        .setType(JsBridgeEnvelope.MessageType.CALLBACK)
                );
            }
        }
    }

}
