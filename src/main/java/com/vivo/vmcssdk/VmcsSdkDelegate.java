/*
 * Initializes the SDK once per process and reports the outcome through an OperationCallback. init
 * validates the Application and the process on the caller's thread, marks the static status as
 * initializing, stores the Application and posts register to the SdkWorker handler. register then
 * sends a registration request, an alive notification, both or neither. Each branch sets status to
 * 3 or 4 in its final step and calls the callback. The static status, application and
 * aliveNotified values are shared by all callers, and getContext returns null until init has
 * stored an Application.
 */
package com.vivo.vmcssdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vmcssdk.request.AliveRequest;
import com.vivo.vmcssdk.request.RequestManager;
import com.vivo.vmcssdk.util.ConfigCache;
import com.vivo.vmcssdk.util.DeviceInfo;
import com.vivo.vmcssdk.util.SdkLog;
import com.vivo.vmcssdk.util.SdkPreferences;
import com.vivo.vmcssdk.util.StringUtils2;
import com.vivo.vmcssdk.random.RandomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: VMCSSDK delegate class
 */
public class VmcsSdkDelegate {

	// 1: initializing, 2: not initialized, 3: initialized, 4: failed
	private static final AtomicInteger status = new AtomicInteger(2);
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed object.
	 */
	private static volatile VmcsSdkDelegate instance;
	private static Application application;
	/**
	 * Once an alive notification succeeds, this stays true for the process, so later register runs
	 * skip the notify request and report success at once.
	 */
	private static final AtomicBoolean aliveNotified = new AtomicBoolean(false);

	private VmcsSdkDelegate() {}

	public static VmcsSdkDelegate getInstance() {
		if (instance == null) {
			synchronized (VmcsSdkDelegate.class) {
				if (instance == null) {
					instance = new VmcsSdkDelegate();
				}
			}
		}
		return instance;
	}

	public Context getContext() {
		return getApplication() == null ? null : getApplication().getBaseContext();
	}

	private Application getApplication() {
		return application;
	}

	public void init(Application application, int appId, String cpSign, OperationCallback callback) {
		if (application == null) {
			status.set(4);
			String failMsg = SdkPreferences.getMessage(10001, "");
			SdkLog.warn("VMCSSDKDelegate", failMsg);
			if (callback != null) {
				callback.onCallback(10001, failMsg);
			}
			return;
		}
		// The lock turns the initialized, process and in-progress checks and the switch to status
		// 1 into one step. A second concurrent init therefore gets code 1 instead of posting a
		// second register. An already-initialized SDK answers 3 before the process is checked.
		synchronized (VmcsSdkDelegate.class) {
			if (status.get() == 3) {
				String successMsg = SdkPreferences.getMessage(3, "");
				SdkLog.warn("VMCSSDKDelegate", successMsg);
				if (callback != null) {
					callback.onCallback(3, successMsg);
				}
				return;
			}
			String className = application.getPackageName();
			// Only the process whose name equals the package name may initialize; a process named,
			// say, "pkg:remote" gets 10002.
			boolean isSuccess = className.equals(DeviceInfo.getProcessName());
			if (!isSuccess) {
				String failMsg = SdkPreferences.getMessage(10002, "");
				SdkLog.warn("VMCSSDKDelegate", failMsg);
				if (callback != null) {
					callback.onCallback(10002, failMsg);
				}
				return;
			}
			if (status.get() == 1) {
				String failMsg = SdkPreferences.getMessage(1, "");
				if (callback != null) {
					callback.onCallback(1, failMsg);
				}
				return;
			}
			status.set(1);
			VmcsSdkDelegate.application = application;
			// The application is stored before posting, so getContext is non-null when register
			// runs on the worker.
			SdkWorker.getInstance().handler.post(() -> register(appId, cpSign, callback));
		}
	}

	private void register(int appId, String cpSign, OperationCallback callback) {
		ConfigCache configCache = ConfigCache.getInstance();
		Context applicationContext = getContext().getApplicationContext();
		// lazily open the SDK's shared preferences
		if (configCache.sharedPreferences == null) {
			// The second check under ConfigCache's lock stops two threads from each assigning a
			// preferences handle.
			synchronized (ConfigCache.class) {
				if (configCache.sharedPreferences == null && applicationContext != null) {
					configCache.sharedPreferences = applicationContext.getApplicationContext()
							.getSharedPreferences("VMCSSdkSP", Context.MODE_PRIVATE);
				}
			}
		}
		String serialNumber = DeviceInfo.getSerialNumber();
		int compatibility = DeviceInfo.getCompatibility();
		// Any bad input or device value fails with 1003 and status 4, for example appId 0, an
		// empty cpSign, no serial number or a compatibility of -1.
		if (appId <= 0 || TextUtils.isEmpty(cpSign) || TextUtils.isEmpty(serialNumber) || compatibility == -1) {
			status.set(4);
			if (callback != null) {
				callback.onCallback(1003, SdkPreferences.getMessage(1003, ""));
			}
			return;
		}
		String spAppIdStr = SdkPreferences.getAppIdKey();
		// For appId 42 and cpSign "abc" the key is "42_abc". It is compared with the stored key to
		// detect changed credentials.
		String requestAppId = StringUtils2.concat(appId, "_", cpSign);
		String pkgName = SdkPreferences.getPackageName();
		long pkgCode = DeviceInfo.getVersionCode(pkgName);
		boolean isBroadCast = SdkPreferences.isVersionChanged(pkgName, pkgCode);
		// Registration is sent when no key is stored, the key changed, no positive register time
		// is stored, or the package version changed. Otherwise only the alive step runs.
		if (TextUtils.isEmpty(spAppIdStr) || !spAppIdStr.equals(requestAppId) || SdkPreferences.getRegisterTime() <= 0 || isBroadCast) {
			SdkPreferences.setAppIdKey(requestAppId);
			// Resetting the time to 0 before sending keeps this branch selected on later inits
			// until a positive time is stored again.
			SdkPreferences.setRegisterTime(0L);
			AliveRequest aliveRequest = new AliveRequest(DeviceInfo.getAppId(), 6,
					-1, "", cpSign, String.valueOf(appId), serialNumber,
					compatibility, 0, pkgName, isBroadCast ? pkgCode : -1, (code, msg) -> {
						SdkLog.info("VMCSSDKDelegate", StringUtils2.concat("Search subscriber db resultCode:", code));
						if (code == 0) {
							Set<String> storedApps = SdkPreferences.getStoredAppIds();
							int size = storedApps.size();
							// This runs only before the first successful notification and when at
							// least one app id is stored; otherwise success is reported directly.
							if (!aliveNotified.get() && size > 0) {
								List<String> appIdList = new ArrayList<>(storedApps);
								// A stored id needs at least three "_"-separated parts. For
								// "42_abc_SN1" the publish id is 42, the previous cpSign is "abc"
								// and the previous serial is "SN1". diffFlag is 0 only when "SN1"
								// equals the current serial. A non-numeric first part makes
								// parseInt throw.
								String spAppId = appIdList.size() == 1 ? appIdList.get(0) : appIdList.get(RandomUtils.nextInt(appIdList.size() - 1));
								String publishAppIdStr = StringUtils2.substringBefore(spAppId, "_");
								List<String> appPublishIdList = StringUtils2.split(spAppId, "_");
								String preCpSign = appPublishIdList.get(1);
								String preSerialNumber = appPublishIdList.get(2);
								int diffFlag = preSerialNumber.equals(serialNumber) ? 0 : 1;
								AliveRequest notifyRequest = new AliveRequest(Integer.parseInt(publishAppIdStr), 8,
										5, preCpSign, "", preCpSign, preSerialNumber,
										-1, diffFlag, pkgName, isBroadCast ? pkgCode : -1, (notifyCode, notifyMsg) -> {
									SdkLog.info("VMCSSDKDelegate", StringUtils2.concat("Notify alive resultCode:", notifyCode));
									if (notifyCode == 0) {
										aliveNotified.set(true);
										status.set(3);
										if (callback != null) {
											// Success is reported as code 0 with the message
											// stored for code 3.
											callback.onCallback(0, SdkPreferences.getMessage(3, ""));
										}
									} else {
										status.set(4);
										if (callback != null) {
											callback.onCallback(notifyCode, SdkPreferences.getMessage(notifyCode, notifyMsg));
										}
									}
								});
								RequestManager.send(notifyRequest);
							} else {
								status.set(3);
								if (callback != null) {
									callback.onCallback(0, SdkPreferences.getMessage(3, ""));
								}
							}
						} else {
							status.set(4);
							if (callback != null) {
								String failMsg = SdkPreferences.getMessage(code, msg);
								callback.onCallback(code, failMsg);
							}
						}
					});
			RequestManager.send(aliveRequest);
		} else {
			// This is the same alive step as in the registration callback, run directly because no
			// registration is needed.
			Set<String> storedApps = SdkPreferences.getStoredAppIds();
			int size = storedApps.size();
			if (!aliveNotified.get() && size > 0) {
				List<String> appIdList = new ArrayList<>(storedApps);
				String spAppId = appIdList.size() == 1 ? appIdList.get(0) : appIdList.get(RandomUtils.nextInt(appIdList.size() - 1));
				String publishAppIdStr = StringUtils2.substringBefore(spAppId, "_");
				List<String> appPublishIdList = StringUtils2.split(spAppId, "_");
				String preCpSign = appPublishIdList.get(1);
				String preSerialNumber = appPublishIdList.get(2);
				int diffFlag = preSerialNumber.equals(serialNumber) ? 0 : 1;
				AliveRequest notifyRequest = new AliveRequest(Integer.parseInt(publishAppIdStr), 8,
						5, preCpSign, "", preCpSign, preSerialNumber,
						-1, diffFlag, pkgName, isBroadCast ? pkgCode : -1, (notifyCode, notifyMsg) -> {
					SdkLog.info("VMCSSDKDelegate", StringUtils2.concat("Notify alive resultCode:", notifyCode));
					if (notifyCode == 0) {
						aliveNotified.set(true);
						status.set(3);
						if (callback != null) {
							callback.onCallback(0, SdkPreferences.getMessage(3, ""));
						}
					} else {
						status.set(4);
						if (callback != null) {
							callback.onCallback(notifyCode, SdkPreferences.getMessage(notifyCode, notifyMsg));
						}
					}
				});
				RequestManager.send(notifyRequest);
			} else {
				status.set(3);
				if (callback != null) {
					callback.onCallback(0, SdkPreferences.getMessage(3, ""));
				}
			}
		}
	}
	/**
	 * Safe to read from any thread because status is atomic; it stays 2 until init changes it.
	 */
	public int getStatus() {
		return status.get();
	}
}
