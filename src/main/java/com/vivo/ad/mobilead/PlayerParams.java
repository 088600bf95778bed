package com.vivo.ad.mobilead;

/**
 * What a reward player was given to show and what it reports when it ends: the image, the video
 * and third source, and the fields of its completion report.
 */
public class PlayerParams {
    public String imageUrl;
    public String videoUrl;
    public String extra3;
    public int reportState;
    public String reportAdId;
    public String reportPosId;
    public String reportSource;
    public String reportExtra1;
}
