/*
 * Validates card install requests, groups them by package, and sends only the first request for
 * each package to the install host stored in the shared object store under
 * "card_provider_install_host". Requests for a package that is already installing join that
 * package's queue instead of starting another install. The host reports back through
 * notifyInstallResult. Most failures are retried once with the same item, and code 1001 is never
 * retried. When an install ends, its queue is removed and every queued listener is told the result
 * on a background thread. Each finished or rejected request is also reported to card statistics.
 */
package org.brivirel.card.support;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.ThreadUtils;
import org.brivirel.vcard.common.utils.UriUtils2;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.runtime.ActionHandler;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.SharedObjectStore;
import org.brivirel.vcard.stat.CardStatistics;

class CardInstaller implements CardInstallerProxy.InstallerCallback {
	private static final String TAG = "CardHostInstaller";

	// package -> pending install requests
	private final ConcurrentSkipListMap<String, CopyOnWriteArrayList<InstallItem>> pendingRequests = new ConcurrentSkipListMap<>();

	private Context context;

	protected CardInstaller() {
		// The context is used only for the network check on web URIs.
		this.context = ApplicationDelegate.getInstance().getContext();
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void install(String pkg, int versionCode, int hostVersion, String uri, InstallListener listener) {
		// Any exception from doInstall, including a host request failure rethrown there, reaches
		// the listener as 997 and is not reported to statistics.
		try {
			doInstall(pkg, versionCode, hostVersion, uri, false, listener);
		} catch (Exception e) {
			CardLogger.error(TAG, "install failed", e);
			if (listener != null) {
				listener.onInstallResult(pkg, 997);
			}
		}
	}

	public void doInstall(String pkg, final int versionCode, final int hostVersion, String uriString, boolean isBackground, InstallListener listener) {
		final InstallItem item = new InstallItem(pkg, uriString, versionCode, hostVersion, isBackground, listener);
		HapEngine engine = HapEngine.getInstance(PackageUtils2.getLastSegment(pkg), PackageUtils2.stripCardSuffix(pkg), PackageUtils2.getPathPart(pkg));
		CardInfo cardInfo = engine.getCardInfo();
		if (cardInfo != null) {
			// isUpdate is set only when a local card exists and the request is newer, so a fresh
			// install is reported as type "0".
			item.isUpdate = versionCode > cardInfo.getVersionCode();

			int localCardVersionCode = cardInfo.getVersionCode();
			// Version checks run before the package and URI checks. Example: with local version 5,
			// a request for 4 gives the listener 0 and statistics 1006, and a request for 5 gives
			// the listener 0 and statistics 1007. Only 6 or higher continues.
			if (versionCode < localCardVersionCode) {
				CardLogger.info(TAG, "Install failed, not allow downgrade.localVersion = " + localCardVersionCode + ", request versionCode = " + versionCode);
				if (listener != null) {
					listener.onInstallResult(pkg, 0);
				}
				reportInstallResult(item, 1006);
				return;
			} else if (versionCode == localCardVersionCode) {
				CardLogger.info(TAG, "The local version is equal with request, local version =" + cardInfo.getVersionCode());
				if (listener != null) {
					listener.onInstallResult(pkg, 0);
				}
				reportInstallResult(item, 1007);
				return;
			}
		}

		if (!PackageUtils2.isValidCardId(pkg)) {
			CardLogger.info(TAG, "Install failed,pkg invalid, pkg = " + pkg);
			if (listener != null) {
				listener.onInstallResult(pkg, 1005);
			}
			reportInstallResult(item, 1005);
			return;
		}

		if (TextUtils.isEmpty(uriString)) {
			CardLogger.info(TAG, "Install failed,uri invalid, uri = " + uriString);
			if (listener != null) {
				listener.onInstallResult(pkg, 1004);
			}
			reportInstallResult(item, 1004);
			return;
		}

		// A web URI must end with ".rpk" and needs an available network. If the network check
		// itself throws, the error is logged and the install goes ahead.
		if (UriUtils2.isWebUri(uriString)) {
			if (!uriString.endsWith(".rpk")) {
				CardLogger.info(TAG, "Install failed,uri invalid, uri = " + uriString);
				if (listener != null) {
					listener.onInstallResult(pkg, 1004);
				}
				reportInstallResult(item, 1004);
				return;
			}
			try {
				boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(context);
				if (!isNetworkConnected) {
					CardLogger.info(TAG, "Install failed,network unavailable.");
					if (listener != null) {
						listener.onInstallResult(pkg, 300);
					}
					reportInstallResult(item, 300);
					return;
				}
			} catch (Exception e) {
				CardLogger.error(TAG, "Check network condition failed. ", e);
			}
		} else {
			Uri uri = Uri.parse(uriString);
			// A non-web URI passes if it is a content URI, a file URI or a plain file path.
			if (!UriUtils2.isContentUri(uri) && !UriUtils2.isFileUri(uri) && !UriUtils2.isFilePath(uriString)) {
				CardLogger.info(TAG, "Install failed, uri invalid, uri = " + uriString);
				if (listener != null) {
					listener.onInstallResult(pkg, 1004);
				}
				reportInstallResult(item, 1004);
				return;
			}
		}

		// The lock makes the lookup and insert one step, so two concurrent requests for a package
		// cannot both reach the host.
		synchronized (pendingRequests) {
			CopyOnWriteArrayList<InstallItem> queue = pendingRequests.get(pkg);
			if (queue == null) {
				queue = new CopyOnWriteArrayList<>();
				queue.add(item);
				pendingRequests.put(pkg, queue);
				CardLogger.debug(TAG, "Request install, card = " + item.toString());
				try {
					ActionHandler handler = (ActionHandler) SharedObjectStore.getInstance().get("card_provider_install_host");
					handler.requestInstall(item);
				} catch (RuntimeException e) {
					// The two-argument remove drops the entry only while it still maps to this
					// queue. A later request can then start fresh, and the rethrown exception
					// becomes 997 in install.
					pendingRequests.remove(pkg, queue);
					throw e;
				}
			} else {
				CardLogger.debug(TAG, "Request install, card is installing, card = " + item.toString());
				queue.add(item);
			}
		}
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void notifyInstallResult(final InstallItem item, final int resultCode) {
		if (item == null) {
			CardLogger.info(TAG, "notifyInstallResult, item is null");
			return;
		}

		CardLogger.debug(TAG, "notifyInstallResult,pkg = " + item.packageName + ", resultCode = " + resultCode);

		// Retry at most 1 time for card installation
		if (resultCode == 0 || item.retryCount >= 1 || resultCode == 1001) {

			List<InstallItem> itemList;
			synchronized (pendingRequests) {
				// Removing under the lock means a request that arrives after this point starts a
				// new install instead of joining a finished queue.
				itemList = pendingRequests.remove(item.packageName);
			}
			if (itemList != null) {
				for (final InstallItem rw : itemList) {
					if (rw != null) {
						if (rw.listener != null) {
							ThreadUtils.runAsync(new Runnable() {
								@Override
								public void run() {
									CardLogger.info(TAG, "notify install result for card = " + item.packageName + ", resultCode = " + resultCode);
									// Every listener receives the reporting item's package name,
									// which is also the key of the whole queue.
									rw.listener.onInstallResult(item.packageName, resultCode);
								}
							});
						}
						// Each queued request is reported with its own version, host version and
						// URL, but all share the one result code.
						reportInstallResult(rw, resultCode);
					}
				}
			}
			return;
		}

		// The retry resends the same item and leaves the queue in place, so requests added
		// meanwhile still get the final result.
		item.retryCount++;

		CardLogger.debug(TAG, "install failed,pkg = " + item.packageName + ", retry = " + item.retryCount);
		ActionHandler handler = (ActionHandler) SharedObjectStore.getInstance().get("card_provider_install_host");
		handler.requestInstall(item);
	}

	@Override
	public void clearCard(String packageName) {
		ActionHandler handler = (ActionHandler) SharedObjectStore.getInstance().get("card_provider_install_host");
		// Clearing goes to both the install host and the hybrid installer.
		handler.clear(packageName);
		CardHybridInstaller.getInstance().clearCard(packageName);
	}

	private void reportInstallResult(InstallItem item, int resultCode) {
		Map<String, String> params = new HashMap<>();
		// The statistics keys are built from parts of the package name. Type is "1" for an update
		// and "0" otherwise.
		params.put("card_host", PackageUtils2.getLastSegment(PackageUtils2.getPackagePart(item.packageName)));
		params.put("host_version", String.valueOf(item.hostVersion));
		params.put("card_path", PackageUtils2.getPathPart(item.packageName));
		params.put("card_version", String.valueOf(item.versionCode));
		params.put("result_code", String.valueOf(resultCode));
		params.put("app_package", PackageUtils2.stripCardSuffix(item.packageName));
		params.put("type", item.isUpdate ? "1" : "0");
		params.put("card_url", item.downloadUrl);
		CardStatistics.getInstance().reportCardInstall(params);
	}
}
