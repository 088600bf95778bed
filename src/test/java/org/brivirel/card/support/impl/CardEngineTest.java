package org.brivirel.card.support.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.quickjs.JSArray;
import com.quickjs.JSContext;
import com.quickjs.JSObject;

import jdk.security.jarsigner.JarSigner;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.utils.CardServiceLoader;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.render.jsruntime.JsEnvManager;
import org.brivirel.vcard.render.jsruntime.multiprocess.CardV8Service;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.service.PlatformInstallService;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CardEngineTest.ShadowFifoPipe.class, CardEngineTest.ScriptEngineCalls.class,
        CardEngineTest.QuickJsEngineCalls.class}, instrumentedPackages = {"com.eclipsesource.v8", "com.quickjs"})
public class CardEngineTest {

    /**
     * The script engine's calls of a card's app and page (J2V8's, a stand-in here), as the script
     * service makes them: createApplication(appId, ...) and createPage(pageId, appId, page script, ...).
     */
    @Implements(value = V8Object.class, isInAndroidSdk = false)
    public static class ScriptEngineCalls {
        static final List<String> calls = new CopyOnWriteArrayList<>();
        @RealObject
        private V8Object engine;

        @Implementation
        protected void executeVoidFunction(String name, V8Array args) {
            if (engine instanceof V8 && "createApplication".equals(name)) {
                calls.add(name + " " + args.get(0));
            } else if (engine instanceof V8 && "createPage".equals(name)) {
                calls.add(name + " " + args.get(1) + " " + args.get(2));
            }
            reflector(Engine.class, engine).executeVoidFunction(name, args);
        }

        @ForType(V8Object.class)
        interface Engine {
            @Direct
            void executeVoidFunction(String name, V8Array args);
        }
    }

    /** The same calls in QuickJS (a stand-in here), the engine of a host that asks for mode 1. */
    @Implements(value = JSObject.class, isInAndroidSdk = false)
    public static class QuickJsEngineCalls {
        @RealObject
        private JSObject engine;

        @Implementation
        protected void executeVoidFunction(String name, JSArray args) {
            if (engine instanceof JSContext && "createApplication".equals(name)) {
                ScriptEngineCalls.calls.add(name + " " + args.get(0));
            } else if (engine instanceof JSContext && "createPage".equals(name)) {
                ScriptEngineCalls.calls.add(name + " " + args.get(1) + " " + args.get(2));
            }
            reflector(Engine.class, engine).executeVoidFunction(name, args);
        }

        @ForType(JSObject.class)
        interface Engine {
            @Direct
            void executeVoidFunction(String name, JSArray args);
        }
    }

    /**
     * A pipe that is a pipe (a named one), as on a device: Robolectric's own is a file, which the
     * install service may read to its end before the host's copy has written the card into it.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowFifoPipe extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor[] createPipe() throws java.io.IOException {
            File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("pipes").toFile(),
                    UUID.randomUUID().toString());
            try {
                new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            // the write end first: opened read-write it does not wait for a reader
            ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
            return new ParcelFileDescriptor[] {ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY), write};
        }
    }
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> results = new CopyOnWriteArrayList<>();

    /** What a card's host hears of its card, kept in results. */
    private final VirtualCardListener hostHears = new VirtualCardListener() {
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
    };
    private static File keystore;

    /** A card package before signing: its manifest and one card (CardClientTest installs it too). */
    public static File unsignedCardPackage(File dir) throws Exception {
        return unsignedCardPackage(dir, "com.example.card", "card1");
    }

    /** A card package with one card, whose page script names the card. */
    private static File unsignedCardPackage(File dir, String pkg, String card) throws Exception {
        File unsigned = new File(dir, pkg + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"package\":\"" + pkg + "\",\"name\":\"Example\",\"versionName\":\"1.0\","
                    + "\"versionCode\":1,\"minPlatformVersion\":1000,"
                    + "\"router\":{\"cards\":{\"" + card + "\":{\"path\":\"/" + card + "\"}}}}")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(card + "/index.js"));
            zip.write(("createCard({name: '" + card + "'});").getBytes(StandardCharsets.UTF_8));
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
        File rpk = new File(dir, unsigned.getName().replace(".zip", ".rpk"));
        try (ZipFile zip = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(rpk)) {
            new JarSigner.Builder(key).build().sign(zip, out);
        }
        return rpk;
    }

    @After
    public void unloadEngine() {
        CardServiceLoader.unload();
    }

    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A host has the platform's card engine install a card package (the engine binds the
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
                hostHears);
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        assertEquals("failed 4", results.get(1));
        engine.destroy();
    }

    /**
     * The card engine of a host (its context, id and script engine mode, as the card SDK hands
     * them on), with two card packages installed for it through the platform's install service:
     * com.example.weather's card /today and com.example.notes' card /memo.
     */
    private CardService engineWithInstalledCards(Context host, String hostId, boolean useProxyV8)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.hybrid.action.card.INSTALL").setPackage("com.vivo.hybrid")
                        .addCategory(Intent.CATEGORY_DEFAULT),
                new ComponentName(app, PlatformInstallService.class),
                Robolectric.buildService(PlatformInstallService.class).create().get().onBind(new Intent()));
        CardService engine = CardServiceLoader.load(app);
        engine.setHostAppId(hostId);
        engine.setHostVersion(3);
        engine.init(host, "com.vivo.hybrid");
        engine.useProxyV8(useProxyV8);
        engine.bindService();
        for (String card : new String[] {"com.example.weather:/today", "com.example.notes:/memo"}) {
            String[] name = card.split(":/");
            File rpk = signedCardPackage(folder.getRoot(), unsignedCardPackage(folder.getRoot(), name[0], name[1]));
            engine.install(card, 1, Uri.fromFile(rpk).toString(),
                    (pkg, resultCode) -> results.add(pkg + " " + resultCode));
            waitFor(1);
            assertEquals("[" + name[0] + "_vivo_card_" + hostId + ":/" + name[1] + " 0]", results.toString());
            results.clear();
        }
        return engine;
    }

    /**
     * Creates both cards and runs the main looper until the host hears of each (the engine's wait
     * is 20 s); checks that each card's app and page reached the script engine under one integer
     * app id, with no failure on the script service's thread, and returns what the host heard.
     */
    private String createCardsUntilAnswered(CardService engine) throws InterruptedException {
        ShadowLog.clear();
        ScriptEngineCalls.calls.clear();
        engine.createCard("{\"rpkName\":\"com.example.weather\",\"rpkCardPath\":\"/today\"}", "", "",
                hostHears);
        engine.createCard("{\"rpkName\":\"com.example.notes\",\"rpkCardPath\":\"/memo\"}", "", "",
                hostHears);
        for (int i = 0; i < 3000 && results.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
        engine.destroy();
        String calls = ScriptEngineCalls.calls.toString();
        for (String card : new String[] {"today", "memo"}) {
            Matcher page = Pattern.compile("createPage (\\d+) createCard\\(\\{name: '" + card + "'\\}\\);")
                    .matcher(calls);
            assertTrue(calls, page.find());
            assertTrue(calls, calls.contains("createApplication " + page.group(1)));
        }
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("handleMessage error:".equals(item.msg)
                    && (item.tag.equals("v8Process.V8ServiceThread") || item.tag.equals("QuickJSServiceImpl"))) {
                failures.add(item.throwable);
            }
        }
        assertEquals("[]", failures.toString());
        return results.toString();
    }

    /** A host app (its own package) with the platform's script service bound for it. */
    private static Context hostWithBoundScriptService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.hybrid", CardV8Service.class.getName()),
                Robolectric.buildService(CardV8Service.class).create().get().onBind(new Intent()));
        Context host = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.host";
            }
        };
        return host;
    }

    /**
     * A host app (its own package) creates two installed cards once the platform's script
     * service is bound. Each card's JS thread registers with the service before the card's page is
     * created (on the host's main thread), so its app and page go to the script engine, whose
     * stand-in runs no script: the cards are never drawn and the host hears 4 of each.
     */
    @Test
    public void hostAppsCardsReachTheScriptEngine() throws Exception {
        assertEquals("[failed 4, failed 4]",
                createCardsUntilAnswered(engineWithInstalledCards(hostWithBoundScriptService(), "host2", true)));
    }

    /** A host app that asks for QuickJS (mode 1): its cards' app and page reach that engine. */
    @Test
    public void hostAppsCardsReachQuickJs() throws Exception {
        CardService engine = engineWithInstalledCards(hostWithBoundScriptService(), "host3", true);
        try {
            engine.setJsEnvMode(JsEnvManager.MODE_QUICK_JS);
            assertEquals("[failed 4, failed 4]", createCardsUntilAnswered(engine));
        } finally {
            // the mode is the process's; the next test's host did not ask for it
            engine.setJsEnvMode(JsEnvManager.MODE_V8);
        }
    }

    /**
     * The platform's own cards, as its card manager creates them (the card SDK in the
     * platform's package, without the proxy script service): the script service runs in the
     * platform's process, the page script is read where the install put it, and each card's app
     * and page reach the script engine as a host's cards do.
     */
    @Test
    public void platformsOwnCardsReachTheScriptEngine() throws Exception {
        assertEquals("[failed 4, failed 4]",
                createCardsUntilAnswered(engineWithInstalledCards(RuntimeEnvironment.getApplication(), "platform", false)));
        List<String> unread = new CopyOnWriteArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ResourceReaderManager")) {
            if (item.msg.contains("HapScriptSource")) {
                unread.add(item.msg);
            }
        }
        assertEquals("[]", unread.toString());
    }
}
