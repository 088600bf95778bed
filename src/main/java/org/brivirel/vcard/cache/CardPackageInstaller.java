/*
 * Installs one card package file into its card's resource directory and reports exactly one result
 * code to the InstallListener, 0 meaning success. The steps run in order: confirm the package file
 * exists, check its signature, and check it again against the installed copy if there is one. It
 * then unzips into a uniquely named temp directory and checks the embedded manifest's version and
 * package. Finally it replaces the resource directory with the extracted card folder and makes
 * sure a manifest.json is inside. Each failure reports its own code and returns early, and the
 * finally block deletes both temp directories however the method exits.
 */
package org.brivirel.vcard.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.cache.signature.SignatureChecker;
import org.brivirel.vcard.common.utils.UriFileUtils;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.j.a.a.PackageUtils2;

// 快应用卡片安装包
public class CardPackageInstaller extends PackageInstaller2 {

    private Context appContext;
    private File packageFile;
    private InstallListener installListener;
    /**
     * Requested version; Integer.MAX_VALUE accepts whatever version the manifest declares.
     */
    private int versionCode;

    public CardPackageInstaller(
            Context context,
            String pkg,
            int versionCode,
            File packageFile,
            InstallListener installListener) {
        super(context, pkg);
        this.versionCode = versionCode;
        this.packageFile = packageFile;
        this.appContext = context;
        this.installListener = installListener;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void install(File sourceFile, File signatureFile) {
        CardLogger.info("CardPackageInstaller",
                "install card : fullPackage = " + packageName + ", versionCode = " + versionCode);
        if (!packageFile.exists()) {
            CardLogger.info("CardPackageInstaller", "install failed : Package file does not exist");
            // Code 100 is also what a FileNotFoundException during extraction reports below.
            installListener.onInstallResult(packageName, 100);
            return;
        }
        // The cast throws ClassCastException if the manager returns a store of another type for
        // this name.
        CardCache cardCache = (CardCache) CacheManager2.getInstance(appContext).getCache(packageName);
        // Captured before the signature check, which may leave a signature file behind.
        boolean didSignatureExist = signatureFile != null && signatureFile.exists();
        try {
            // check signature
            SignatureChecker.check(appContext, packageFile, signatureFile);
            File cacheFile = cardCache.getCacheFile();
            if (cacheFile != null && cacheFile.exists()) {
                // 如果当前需要安装的卡片已经有安装的版本, 则本地进行一次验签验证
                PackageUtils2.verifySignature(appContext, packageName, signatureFile);
            }
        } catch (CacheMissingException e) {
            CardLogger.info("CardPackageInstaller", "Install failed,", e);
            // delete invalid signature file
            if (!didSignatureExist && signatureFile != null && signatureFile.exists()) {
                signatureFile.delete();
            }
            installListener.onInstallResult(packageName, e.getErrorCode());
            return;
        }
        // Nanosecond time plus a random int gives each attempt its own directory, e.g.
        // "com.x.card" followed by both numbers, so concurrent installs of one card do not share
        // temp space.
        String tempPack =
                cardCache.getPackageDotName() + System.nanoTime() + new SecureRandom().nextInt();
        File tempFile1 = getFirstTempFile(appContext, tempPack);
        File tempFile2 = getSecondTempFile(appContext, tempPack);
        // Cleared first so leftovers from an earlier attempt cannot mix into this extraction.
        UriFileUtils.deleteRecursively(tempFile1);
        UriFileUtils.deleteRecursively(tempFile2);
        try {
            try {
                // Extraction failures map to codes: file missing gives 100, any other IOException
                // gives 102.
                AdClickRules.open(packageFile).extractTo(tempFile1);
            } catch (FileNotFoundException e) {
                CardLogger.info("CardPackageInstaller", "Install failed,Package file does not exist", e);
                installListener.onInstallResult(packageName, 100);
                return;
            } catch (IOException e) {
                CardLogger.info("CardPackageInstaller", "Install failed,Package file unzip failed", e);
                installListener.onInstallResult(packageName, 102);
                return;
            }
            // The archive must contain a folder named by the full package's path part; if it is
            // absent the result is 203.
            File extractResource = new File(tempFile1, cardCache.getResourceName());

            if (!extractResource.exists()) {
                CardLogger.info(
                        "CardPackageInstaller",
                        "Install failed,Cannot find card resource:" + cardCache.getResourceName());
                installListener.onInstallResult(packageName, 203);
                return;
            }
            File manifestFile = new File(tempFile1, "manifest.json");
            // A read failure is only logged; installation continues, and the manifest check at the
            // end decides the outcome.
            try {
                String content = UriFileUtils.readFileContent(manifestFile);
                AppInfoParser info = PackageUtils2.parseAppInfo(content);
                if (info != null) {
                    // For example, requested 5 and manifest 6 reports 114, while a request of
                    // Integer.MAX_VALUE passes any version. If parsing returns null, both checks
                    // are skipped.
                    if (info.getVersionCode() != versionCode && versionCode != Integer.MAX_VALUE) {
                        CardLogger.warn("CardPackageInstaller",
                                "request version code:"
                                        + versionCode
                                        + ",realy versionCode = "
                                        + info.getVersionCode());
                        installListener.onInstallResult(packageName, 114);
                        return;
                    }

                    // The manifest package must equal the requested name without its card suffix,
                    // otherwise 110 is reported.
                    if (!TextUtils.equals(info.getPackage(), PackageUtils2.stripCardSuffix(packageName))) {
                        CardLogger.warn("CardPackageInstaller",
                                "request package = "
                                        + PackageUtils2.stripCardSuffix(packageName)
                                        + ", realy package = "
                                        + info.getPackage());
                        installListener.onInstallResult(packageName, 110);
                        return;
                    }
                }
            } catch (IOException e) {
                CardLogger.info("CardPackageInstaller", "Read manifest.json failed", e);
            }

            // This local variable shadows the field and holds the card's resource directory, the
            // rename target.
            File packageFile = cardCache.getResourceDir();
            if (!packageFile.exists()) {
                packageFile.mkdirs();
            } else {
                UriFileUtils.deleteRecursively(packageFile);
            }

            // The extracted folder is moved rather than copied. If that fails, the target is
            // deleted so no partial directory remains, and 200 is reported.
            boolean result = extractResource.renameTo(packageFile);
            if (!result) {
                CardLogger.info(
                        "CardPackageInstaller",
                        "Resource dir move failed,"
                                + extractResource
                                + " renameTo "
                                + packageFile
                                + " result:"
                                + result);
                UriFileUtils.deleteRecursively(packageFile);
                installListener.onInstallResult(packageName, 200);
                return;
            }
            // The card folder may lack its own manifest; the top-level one is then copied in, with
            // 115 reported if the copy fails and 103 if there is nothing to copy.
            File newManifest = new File(cardCache.getResourceDir(), "manifest.json");
            if (!newManifest.exists()) {
                CardLogger.info("CardPackageInstaller", "copy manifest.json to card dir.");
                if (manifestFile.exists()) {
                    if (!UriFileUtils.copyFile(manifestFile, newManifest)) {
                        CardLogger.info("CardPackageInstaller", "copy manifest failed.");
                        installListener.onInstallResult(packageName, 115);
                        return;
                    } else {
                        // Setting the time a second ahead makes the file newer than a loadedTime
                        // taken before this install, so CardCache rereads the manifest.
                        newManifest.setLastModified(System.currentTimeMillis() + 1000);
                    }
                } else {
                    CardLogger.info("CardPackageInstaller", "the manifest not exist.");
                    installListener.onInstallResult(packageName, 103);
                    return;
                }
            }
            CardLogger.info("CardPackageInstaller", "Install card ok,pkg = " + packageName);
            installListener.onInstallResult(packageName, 0);
        } catch (CacheMissingException e) {
            CardLogger.info("CardPackageInstaller", "Install failed!", e);
            installListener.onInstallResult(packageName, e.getErrorCode());
        } finally {
            // Runs on every exit path, including the early returns, so temp trees never outlive
            // the call.
            UriFileUtils.deleteRecursively(tempFile1);
            UriFileUtils.deleteRecursively(tempFile2);
        }
    }
}
