package org.brivirel.card.support.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.utils.CardServiceLoader;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.service.PlatformInstallService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> results = new CopyOnWriteArrayList<>();
    private static File keystore;

    /** A card package before signing: its manifest and one card (CardClientTest installs it too). */
    public static File unsignedCardPackage(File dir) throws Exception {
        File unsigned = new File(dir, "card.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"package\":\"com.example.card\",\"name\":\"Example\",\"versionName\":\"1.0\","
                    + "\"versionCode\":1,\"minPlatformVersion\":1000,"
                    + "\"router\":{\"cards\":{\"card1\":{\"path\":\"/card1\"}}}}")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("card1/index.js"));
            zip.write("createCard({});".getBytes(StandardCharsets.UTF_8));
        }
        return unsigned;
    }

    /** A card package as a developer ships it: the rpk signed with the developer's key. */
    public static File signedCardPackage(File dir, File unsigned) throws Exception {
        // One developer key for the whole run: the platform keeps a card app's first signature.
        if (keystore == null) {
            keystore = new File(Files.createTempDirectory("dev").toFile(), "dev.p12");
            keystore.getParentFile().deleteOnExit();
            keystore.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                    "-storepass", "password", "-alias", "dev", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=Card Developer", "-validity", "365").redirectErrorStream(true).start();
            assertEquals(true, keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "password".toCharArray());
        }
        KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) store.getEntry("dev",
                new KeyStore.PasswordProtection("password".toCharArray()));
        File rpk = new File(dir, "com.example.card.rpk");
        try (ZipFile zip = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(rpk)) {
            new JarSigner.Builder(key).build().sign(zip, out);
        }
        return rpk;
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * J52: a host has the platform's card engine install a card package (the engine binds the
     * platform's install service, which checks the package's signature and unpacks it) and then
     * create its card. A package that is not signed is refused (201); the signed one installs and
     * its card's manifest is read back. No card script engine runs here, so the card is never
     * drawn and its host is told it failed (4) once the engine's wait is over.
     */
    @Test
    public void hostInstallsASignedCardPackageAndItsCardFailsWithoutAScriptEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder installService = Robolectric.buildService(PlatformInstallService.class).create().get()
                .onBind(new Intent());
        Intent installIntent = new Intent("com.vivo.hybrid.action.card.INSTALL")
                .setPackage("com.vivo.hybrid").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(installIntent,
                new ComponentName(app, PlatformInstallService.class), installService);

        CardService engine = CardServiceLoader.load(app);
        engine.setHostAppId("host1");
        engine.setHostVersion(3);
        engine.init(app, "com.vivo.hybrid");
        File unsigned = unsignedCardPackage(folder.getRoot());
        engine.install("com.example.card:/card1", 1, Uri.fromFile(unsigned).toString(),
                (pkg, resultCode) -> results.add(pkg + " " + resultCode));
        waitFor(1);
        assertEquals("[com.example.card_vivo_card_host1:/card1 201]", results.toString());
        assertEquals(null, HapEngine.getInstance("host1", "com.example.card", "/card1").getCardInfo());

        results.clear();
        engine.install("com.example.card:/card1", 1, Uri.fromFile(signedCardPackage(folder.getRoot(), unsigned)).toString(),
                (pkg, resultCode) -> results.add(pkg + " " + resultCode));
        waitFor(1);
        assertEquals("[com.example.card_vivo_card_host1:/card1 0]", results.toString());

        CardInfo cardInfo = HapEngine.getInstance("host1", "com.example.card", "/card1").getCardInfo();
        assertNotNull(cardInfo);
        assertEquals("card1", cardInfo.getName());
        assertEquals(1, cardInfo.getVersionCode());

        engine.createCard("{\"rpkName\":\"com.example.card\",\"rpkCardPath\":\"/card1\"}", "", "",
                new VirtualCardListener() {
                    @Override
                    public void onCreated(Card card) {
                        results.add("created");
                    }

                    @Override
                    public boolean onUpdate() {
                        return false;
                    }

                    @Override
                    public void onFailed(int code) {
                        results.add("failed " + code);
                    }

                    @Override
                    public void onReloadStart() {
                    }

                    @Override
                    public void onReloadEnd() {
                    }
                });
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        assertEquals("failed 4", results.get(1));
        engine.destroy();
    }
}
