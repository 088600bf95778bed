package com.vivo.videoeditorsdk.videoeditor;

/**
 * Results of the editor's operations; getValue() is the code reported to listeners (0 = none).
 */
public enum ErrorCode {
    NONE(0),
    UNKNOWN(-1),
    INVALID_STATE(-2),
    HW_NOT_ENOUGH_MEMORY(-3),
    CODEC_INIT(-4),
    CODEC_DECODE(-5),
    UNSUPPORT_VIDEO_CODEC(-6),
    UNSUPPORT_AUDIO_CODEC(-7),
    UNSUPPORT_VIDEIO_PROFILE(-8),
    UNSUPPORT_AUDIO_PROFILE(-9),
    FILEWRITER_CREATE_FAIL(-10),
    EXPORT_WRITER_START_FAIL(-11),
    EXPORT_VIDEO_ENC_FAIL(-12),
    EXPORT_NOT_ENOUGHT_DISK_SPACE(-13);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
