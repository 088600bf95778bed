/*
 * Holds what one playback knows about its media: title, resolved play URL, license and
 * provisioning URIs, optional MPD data, a container format guessed from the URL, video size and a
 * media info string. applyParams fills most fields from PlayerParams when playback starts, while
 * video size, media info, container format and original URL can be set later as playback reports
 * them. getMimeType and getBitrate derive their values from containerFormat and the media info
 * string.
 */
package com.vivo.playersdk.player.base;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaInfo;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.i;
import com.vivo.mediabase.LogEx;
import com.vivo.playersdk.model.PlayerParams;

public class PlayerMediaInfo {

    /**
     * Set only when params use MPD content; otherwise it keeps its previous value.
     */
    private int formatIndex;

    private String title;
    private String playUrl;
    private String containerFormat = "unknown";

    private String provisionUri;
    private String licenseUri;
    private String mpdContent;

    private int videoHeight = 0;
    private int videoWidth = 0;

    private DashManifest dashManifest;
    private String mediaInfo;

    /**
     * Falls back to the raw play URL, not the proxy URL, when the given title is empty, so an
     * untitled source is labelled by its address.
     */
    private void resolveTitle(PlayerParams params) {
        if (params == null) {
            return;
        }

        title = params.getTitle();

        if (!TextUtils.isEmpty(title)) {
            return;
        }

        title = params.getPlayUrl();
    }

    /**
     * Fields are updated in place without calling reset, so MPD fields, formatIndex and
     * containerFormat keep earlier values when the new params do not set them.
     */
    public void applyParams(PlayerParams params) {
        if (params == null) {
            return;
        }

        resolveTitle(params);

        // The proxy URL replaces the play URL only when proxy cache is on and the proxy URL is
        // non-empty.
        if (params.useProxyCache() && !TextUtils.isEmpty(params.getProxyUrl())) {
            playUrl = params.getProxyUrl();
        } else {
            playUrl = params.getPlayUrl();
        }

        this.licenseUri = params.getLicenseUri();
        this.cacheKey = params.getCacheKey();
        this.provisionUri = params.getProvisionUri();

        if (params.isUseMpdContent()) {
            this.mpdContent = params.getMpdContent();
            this.dashManifest = params.getDashManifest();
            this.formatIndex = params.getFormatIndex();
        }

        // The format is inferred from the original play URL, not the proxy URL chosen above, so a
        // proxy address does not hide the stream type.
        inferContainerFormat(params.getPlayUrl());
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
        LogEx.d("MediaBaseInfo", " mediaInfo = " + mediaInfo);
    }

    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getProvisionUri() {
        return provisionUri;
    }

    public String getMpdContent() {
        return mpdContent;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Clears per-source fields but leaves MPD data, the manifest, formatIndex, cache key and
     * original URL untouched.
     */
    public void reset() {
        containerFormat = "unknown";
        playUrl = null;
        provisionUri = null;
        licenseUri = null;
        title = null;

        videoHeight = 0;
        videoWidth = 0;
        mediaInfo = null;
    }

    public String getLicenseUri() {
        return licenseUri;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public DashManifest getDashManifest() {
        return dashManifest;
    }

    public void setContainerFormat(String format) {
        this.containerFormat = format;
    }

    public String getContainerFormat() {
        if (TextUtils.isEmpty(containerFormat)) {
            return "unknown";
        }
        return containerFormat;
    }

    private void inferContainerFormat(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        Uri uri = Uri.parse(playUrl);
        // No MIME type is passed, so the stream type comes from the URI alone.
        int streamType = Util.inferContentTypeForUriAndMimeType(uri, null);
        if (streamType == C.CONTENT_TYPE_DASH) {
            containerFormat = "dash";
        } else if (streamType == C.CONTENT_TYPE_SS) {
            containerFormat = "ss";
        } else if (streamType == C.CONTENT_TYPE_HLS) {
            containerFormat = "hls";
        } else {
            // Falls back to the text after the last dot of the last path segment, so "video.mp4"
            // gives "mp4". A last segment with no dot keeps the previous value.
            String lastSegment = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastSegment)) {
                int index = lastSegment.lastIndexOf(".");
                if (index != -1) {
                    containerFormat = lastSegment.substring(index + 1);
                }
            }
        }
    }

    public void updateVideoSize(i videoSize) {
        videoWidth = videoSize.width;
        videoHeight = videoSize.height;
    }

    /**
     * Parses the stored string on every call; returns 0 while no media info has been set.
     */
    public long getBitrate() {
        if (TextUtils.isEmpty(mediaInfo)) {
            return 0;
        }
        MediaInfo info = MediaInfo.paresMediaInfo(mediaInfo);
        return info.getAveBitrate();
    }

    private String originalUrl;
    private String cacheKey;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * The MIME type of an adaptive stream's manifest, from the container format; null lets the
     * player tell it from the content.
     */
    public String getMimeType() {
        switch (containerFormat) {
            case "dash":
                return MimeTypes.APPLICATION_MPD;
            case "hls":
                return MimeTypes.APPLICATION_M3U8;
            case "ss":
                return MimeTypes.APPLICATION_SS;
            default:
                return null;
        }
    }
}
