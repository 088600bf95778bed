package org.brivirel.vcard.cache.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brivirel.vcard.cache.AdClickRules;
import org.brivirel.vcard.cache.CacheMissingException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install's first step: a card package's signer is checked, remembered, and the archive unpacked. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCheckerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /** The first signer is stored; the same signer passes again, another is refused with 205. */
    @Test
    public void keepsTheFirstSignerAndRefusesAnother() throws Exception {
        File signature = new File(tmp.getRoot(), "signature/com.x_vivo_card_h");
        File first = signedPackage("a.rpk", "one");
        SignatureChecker.check(context, first, signature);
        assertTrue(signature.length() > 0);
        SignatureChecker.check(context, signedPackage("b.rpk", "one"), signature);
        try {
            SignatureChecker.check(context, signedPackage("c.rpk", "two"), signature);
            fail("a package of another signer was accepted");
        } catch (CacheMissingException e) {
            assertEquals(205, e.getErrorCode());
        }
        File out = tmp.newFolder("out");
        AdClickRules.open(first).extractTo(out);
        assertTrue(new File(out, "card/index.js").isFile());
    }

    /** An unsigned package is refused with 201 and leaves no signature behind. */
    @Test
    public void refusesAnUnsignedPackage() throws Exception {
        File signature = new File(tmp.getRoot(), "sig");
        try {
            SignatureChecker.check(context, unsignedPackage("u.rpk"), signature);
            fail("an unsigned package was accepted");
        } catch (CacheMissingException e) {
            assertEquals(201, e.getErrorCode());
        }
        assertFalse(signature.exists());
    }

    private File unsignedPackage(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"package\":\"com.x\",\"versionCode\":1}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("card/index.js"));
            zip.write("var a = 1;\n".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private File signedPackage(String name, String signer) throws Exception {
        File file = unsignedPackage(name);
        File keystore = new File(tmp.getRoot(), signer + ".jks");
        if (!keystore.exists()) {
            run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret",
                    "-keypass", "secret", "-alias", signer, "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=" + signer, "-validity", "30");
        }
        run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "secret", file.getPath(), signer);
        return file;
    }

    private static void run(String tool, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/" + tool;
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(tool + " failed", 0, process.waitFor());
    }
}
