/*
 * Collects the state of one ad request: its id, status and timing, the ad configs requested and
 * cached, per-position and per-type maps, pass-through extras and per-position policies. Every
 * collection starts empty and is public, so callers can fill them directly. putExtra and putPolicy
 * add guarded entries, and isAvailable reads status.
 */
package com.vivo.mobilead.model;

import android.text.TextUtils;

import com.vivo.ad.model.AdSourceConfig;
import com.vivo.ad.model.AdTestConfig;
import com.vivo.ad.model.AdTextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdRequestData {
    /**
     * Boxed Long constant of 3000 offered to callers as the default timeout.
     */
    public static final Long DEFAULT_TIMEOUT = 3000L;
    //广告请求ID
    public String adId;
    //广告过期时间
    public long expireTime;
    //广告请求状态
    public int status;
    //广告请求列表
    public List<AdTestConfig> adItems = new ArrayList<>();
    //广告缓存列表
    public List<AdTestConfig> cacheAdItems = new ArrayList<>();
    //广告缓存的key列表
    public List<String> adKeys = new ArrayList<>();
    //广告类型与广告列表信息的映射表
    public HashMap<String, List<AdSourceConfig>> adsByPosition = new HashMap<>();
    public HashMap<String, List<AdSourceConfig>> cachedAdsByPosition = new HashMap<>();
    //广告类型与过期时间的映射表
    public HashMap<Integer, Long> expiresByType = new HashMap<>();
    //广告类型与展示信息的映射表
    public HashMap<Integer, HashMap<String, AdTextStyle>> adsByType = new HashMap<>();
    //广告额外透传字段列表
    public HashMap<String, String> extraParams = new HashMap<>();
    //最大请求广告数
    public int maxLoadCount = 1;
    //已经加载的广告个数
    public int loadedCount = 0;
    /**
     * Starts at 300, and no method in this class changes it.
     */
    public int retryInterval = 300;
    //广告策略
    public HashMap<String, AdPolicy> adPolicies = new HashMap<>();
    //广告类型
    public int adType;
    //广告请求开始时间
    public long startTime;

    /**
     * 广告额外透传字段添加方法
     */
    public void putExtra(String key, String value) {
        // A null or empty key or value is dropped silently, and a repeated key replaces the
        // earlier value.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            return;
        }

        this.extraParams.put(key, value);
    }

    /**
     * 广告策略添加方法
     */
    public void putPolicy(AdPolicy policy) {
        if (policy == null) {
            return;
        }

        // Policies are keyed by posId, so a second policy for the same position replaces the
        // first, and a null posId is stored under the null key that HashMap permits.
        this.adPolicies.put(policy.posId, policy);
    }

    /**
     * 广告请求状态检查方法
     */
    public boolean isAvailable() {
        // Only status 1 counts as available, so the default 0 reports false.
        return status == 1;
    }

    /**
     * 广告策略维护类
     */
    public static class AdPolicy {
        //广告位ID
        public String posId;
        //String型广告策略
        public HashMap<String, String> stringParams = new HashMap<>();
        //Int型广告策略
        public HashMap<String, Integer> intParams = new HashMap<>();

        public void putStringParam(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return;
            }

            // Unlike putIntParam, an empty value is skipped here.
            if (TextUtils.isEmpty(value)) {
                return;
            }

            stringParams.put(key, value);
        }

        public void putIntParam(String key, Integer value) {
            if (TextUtils.isEmpty(key)) {
                return;
            }

            // A null value is stored, so intParams.get can return null for a key that is present.
            intParams.put(key, value);
        }
    }
}
