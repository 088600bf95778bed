/*
 * Holds the four time values read from the privacy provider's JSON; fastjson maps each one to its
 * short key, and each defaults to 0.
 */
package com.vivo.hybrid.game.utils.privacy;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PrivacyTimes implements Serializable {
    @JSONField(name = "cpt")
    public long cptTime = 0;
    @JSONField(name = "cut")
    public long cutTime = 0;
    @JSONField(name = "npt")
    public long nptTime = 0;
    @JSONField(name = "nut")
    public long nutTime = 0;
}
