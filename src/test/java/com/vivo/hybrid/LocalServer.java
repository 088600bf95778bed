package com.vivo.hybrid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The servers a test answers the code with. http: an HTTP server on localhost in the test's JVM,
 * each answer by its path, looked up as the request comes. https: the code's fixed https://*.example hosts, which
 * the test JVM maps to 127.0.0.1 (src/test/resources/hosts, pom argLine) and trusts
 * (test-trust.p12): a plain java child process (main) serves on 127.0.0.1:443, the file under
 * dir named by the request's path, with test-server.p12's certificate (SAN *.example).
 */
public final class LocalServer {

    private LocalServer() {
    }

    public static HttpServer http(final Map<String, byte[]> answers) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> answer(exchange, answers.get(exchange.getRequestURI().getPath())));
        server.start();
        return server;
    }

    /** An rpk holding its manifest (and a web app's app.js, when given), as a server serves it. */
    public static byte[] rpk(String manifest, String... appJs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.getBytes("UTF-8"));
            zip.closeEntry();
            for (String js : appJs) {
                zip.putNextEntry(new ZipEntry("app.js"));
                zip.write(js.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Serves dir on https port 443 until the process is destroyed; waits until it listens. */
    public static Process https(File dir) throws Exception {
        File keys = new File(LocalServer.class.getResource("/test-server.p12").toURI());
        File classes = keys.getParentFile();
        File java = new File(System.getProperty("java.home"), "bin/java");
        Process process = new ProcessBuilder(java.getPath(), "-cp", classes.getPath(), LocalServer.class.getName(),
                keys.getPath(), dir.getPath()).redirectErrorStream(true).start();
        // the child says "ready" once it listens (another test's server may hold the port a while)
        int c;
        while ((c = process.getInputStream().read()) != -1 && c != '\n') {
            // the first line is read
        }
        if (!process.isAlive()) {
            throw new IllegalStateException("https server did not start");
        }
        return process;
    }

    public static void main(String[] args) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        final File dir = new File(args[1]);
        HttpsServer server = null;
        for (int i = 0; server == null; i++) {
            try {
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
            } catch (java.net.BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            answer(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        });
        server.start();
        System.out.println("ready");
    }

    private static void answer(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
