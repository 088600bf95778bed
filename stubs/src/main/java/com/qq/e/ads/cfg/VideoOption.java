// Stand-in for com.qq.e.ads.cfg.VideoOption of the GDT (Tencent) ad SDK, which no registry serves. Video options of a native ad.
package com.qq.e.ads.cfg;

public class VideoOption {

    private final int autoPlayPolicy;
    private final boolean autoPlayMuted;
    private final boolean enableUserControl;

    VideoOption(Builder b) {
        autoPlayPolicy = b.autoPlayPolicy;
        autoPlayMuted = b.autoPlayMuted;
        enableUserControl = b.enableUserControl;
    }

    public int getAutoPlayPolicy() { return autoPlayPolicy; }
    public boolean getAutoPlayMuted() { return autoPlayMuted; }
    public boolean isEnableUserControl() { return enableUserControl; }

    public static final class Builder {
        private int autoPlayPolicy;
        private boolean autoPlayMuted = true;
        private boolean enableUserControl;

        public Builder setAutoPlayPolicy(int policy) { autoPlayPolicy = policy; return this; }
        public Builder setAutoPlayMuted(boolean muted) { autoPlayMuted = muted; return this; }
        public Builder setEnableUserControl(boolean enable) { enableUserControl = enable; return this; }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
