/*
 * Handles one accepted loopback connection. It reads the first bytes of an HTTP GET request and
 * extracts the request target. When the query carries an app id under key i, it builds a VIEW
 * intent for the hybrid app, posts the launch to the main thread and replies with a small PNG
 * image. Along the way it times the configuration reads, the source-package lookup by client port
 * and the top-activity lookup. It stores each cost in a field that jumpToHybrid copies into the
 * intent. Requests without an app id get no response, and the socket is closed on every path.
 */
package com.vivo.hybrid.main.urlserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.vcard.stetho.common.LogUtil;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.main.dispatch.DeeplinkInfo;
import com.vivo.hybrid.main.dispatch.EntryBuilder;
import com.vivo.hybrid.main.entry.builder.URLEntryBuilder;
import com.vivo.hybrid.main.entry.builder.UrlSchemeEntryBuilder;
import com.vivo.hybrid.qgame.floor.FloorManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import vivo.util.VivoLog;

class SocketHandleThread extends Thread {
    /**
     * This counter is static and shared by all handlers. It counts every request with a non-empty
     * GET target, whether or not that request carries an app id, and each launch intent gets the
     * current total.
     */
    private static volatile AtomicLong requestCounter = new AtomicLong(0);
    private Context context;
    private final Socket socket;
    /**
     * This is the elapsed-realtime stamp taken by the accept loop, and costTotal in the intent is
     * measured from it.
     */
    private long acceptTime = -1;
    /**
     * Each cost stays -1 when its step did not run, for example socketCost when hybridSocketEnable
     * is false.
     */
    private long configCost = -1;
    private long socketCost = -1;
    private long focusCost = -1;
    private long parseCost = -1;
    /**
     * These are the milliseconds readAvailable may still spend waiting for the first bytes. It is
     * lowered in 5 ms steps, and what remains is sent as waitingSocketTime.
     */
    private int socketWaitBudget = 100;
    private int bytesRead = 0;
    /**
     * It is written on this handler thread in jumpToHybrid and read on the main thread in
     * launchTask, which is why it is volatile.
     */
    private volatile UrlRequestManager.DeepLinkRequest currentTask = null;

    public SocketHandleThread(Context context, Socket socket, long time) {
        this.context = context;
        this.socket = socket;
        this.acceptTime = time;
    }

    @Override
    public void run() {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            VivoLog.i("ServerSocketHandleThread", "start read data from client");
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // Reads at most 8192 bytes in a single pass, so bytes that arrive after the stream
            // goes quiet are not read.
            len = readAvailable(in, buffer);
            String requestUrl = parseRequestUrl(buffer, len);
            if (!TextUtils.isEmpty(requestUrl)) {
                requestCounter.incrementAndGet();
                long t = SystemClock.elapsedRealtime();
                boolean socketEnable = ConfigManager2.getInstance(context).getBoolean("hybridSocketEnable", true);
                boolean focusEnable = ConfigManager2.getInstance(context).getBoolean("hybridFocusEnable", true);
                configCost = SystemClock.elapsedRealtime() - t;

                ResultInfo originInfo = null;
                ResultInfo packagesInfo = null;
                if (socketEnable) {
                    t = SystemClock.elapsedRealtime();
                    // The client port, as hex text, is the key for finding the packages that own
                    // the connection. When it cannot be read, code 1 is recorded in place of a
                    // lookup.
                    String portHex = UrlSourceInfo.getPortHex(socket);
                    if (TextUtils.isEmpty(portHex)) {
                        packagesInfo = ResultInfo.create(1, "get client port wrong");
                    } else {
                        Pair<ResultInfo, ResultInfo> pair = UrlSourceInfo.findPackagesForPort(context, portHex);
                        originInfo = pair.first;
                        packagesInfo = pair.second;
                    }
                    socketCost = SystemClock.elapsedRealtime() - t;
                }

                ResultInfo focusInfo = null;
                if (focusEnable) {
                    t = SystemClock.elapsedRealtime();
                    focusInfo = UrlSourceInfo.getTopActivity();
                    focusCost = SystemClock.elapsedRealtime() - t;
                }

                t = SystemClock.elapsedRealtime();
                HybridParams hybridParams = parseHybridData(requestUrl);
                byte[] bufferCopy = null;
                if (hybridParams != null) {
                    // Only the bytes actually read are copied, so the intent extra carries exactly
                    // len bytes of the raw request.
                    bufferCopy = Arrays.copyOf(buffer, len);
                    parseCost = SystemClock.elapsedRealtime() - t;

                    jumpToHybrid(hybridParams, bufferCopy, packagesInfo, originInfo, focusInfo);

                    // The reply goes out once the launch has been posted, not after it has run.
                    sendOkResponse(out);
                }
            } else {
                VivoLog.i("ServerSocketHandleThread", "url data is empty");
            }

            // Input and output are shut down in separate try blocks, so a failure in one still
            // lets the other run; the finally block closes everything either way.
            try {
                socket.shutdownInput();
            } catch (IOException e3) {
                VivoLog.e("ServerSocketHandleThread", "shut down socket input io exception.", e3);
            }

            try {
                socket.shutdownOutput();
            } catch (IOException e4) {
                VivoLog.e("ServerSocketHandleThread", "shut down socket optput io exception.", e4);
            }
        } catch (Exception e2) {
            VivoLog.e("ServerSocketHandleThread", "IO Exception", e2);
            UrlServerReporter.reportException(101, e2);
        } finally {
            InterceptManager.closeQuietly(in);
            InterceptManager.closeQuietly(out);
            InterceptManager.closeQuietly(socket);
        }
    }

    // Answers the client with a 1x1 PNG image.
    private void sendOkResponse(OutputStream out) {
        if (out != null) {
            try {
                StringBuilder responseHead = new StringBuilder();
                responseHead.append("HTTP/1.1 200 OK").append("\r\n");
                responseHead.append("Date: ").append((new Date()).toLocaleString()).append("\r\n");
                responseHead.append("Content-Type: image/*").append("\r\n");
                responseHead.append("\r\n");
                // No Content-Length header is written, so the client sees the body end when the
                // output is shut down.
                out.write(responseHead.toString().getBytes("UTF-8"));
                Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_alarm);
                // Crops one pixel at (1,1) from a bundled drawable, which must be at least 2x2. If
                // it is smaller, createBitmap throws after the header has been written, and the
                // exception is only logged.
                Bitmap bitmap = Bitmap.createBitmap(src, 1, 1, 1, 1);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                out.write(os.toByteArray());
                out.flush();
            } catch (Exception e) {
                VivoLog.e("ServerSocketHandleThread", "send OK fail.", e);
            }
        }
    }

    private void jumpToHybrid(HybridParams hybridParams, byte[] buffer, ResultInfo packagesInfo, ResultInfo originInfo, ResultInfo focusInfo) {
        try {
            StringBuilder url = new StringBuilder("https://hybrid.example/app/");
            url.append(hybridParams.appId);
            url.append("?__SRC__={packageName:com.vivo.hybrid,type:web_intercept}");
            if (!TextUtils.isEmpty(hybridParams.path)) {
                // The path goes into the path parameter unencoded.
                url.append("&path=" + hybridParams.path);
            } else {
                url.append("&path=/");
            }
            if (!TextUtils.isEmpty(hybridParams.query)) {
                // The query follows an encoded '?' (%3F), so it stays inside the path value. For
                // example, path /page and query a=1 give &path=/page%3Fa=1.
                url.append(URLEncoder.encode("?", "UTF-8") + hybridParams.query);
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.vivo.hybrid");
            intent.setData(Uri.parse(url.toString()));
            intent.putExtra("urlOriginalData", buffer);
            intent.putExtra("urlVersion", 2);
            // If hybridSocketEnable was false in run, socketCost is -1 and both infos are null.
            // putExtraSafe writes the infos as the text "null".
            if (ConfigManager2.getInstance(context).getBoolean("hybridSocketEnable", true)) {
                putExtraSafe(intent, "urlSourcePackage", packagesInfo);
                putExtraSafe(intent, "urlSourceOrigin", originInfo);
                putExtraSafe(intent, "serverIpPort", DomainIpUtils.serverIp + ":" + DomainIpUtils.serverPort);
                if (socket != null) {
                    putExtraSafe(intent, "clientIpPort", socket.getInetAddress() + ":" + socket.getPort());
                }
                intent.putExtra("costSocket", socketCost);
            }
            if (ConfigManager2.getInstance(context).getBoolean("hybridFocusEnable", true)) {
                putExtraSafe(intent, "focusedInfo", focusInfo);
                intent.putExtra("costFocus", focusCost);
            }

            intent.putExtra("costConfig", configCost);
            intent.putExtra("costParse", parseCost);
            intent.putExtra("counter", requestCounter.get());
            intent.putExtra("startTime", InterceptManager.startElapsedTime);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            long t = SystemClock.elapsedRealtime();
            intent.putExtra("launchTime", t);
            // costTotal runs from accept to just before the post. An accept at 1000 and a post at
            // 1040 give 40.
            intent.putExtra("costTotal", t - acceptTime);
            // The value is sent as text. 100 means the data was already there, and 0 means the
            // whole wait budget was used.
            intent.putExtra("waitingSocketTime", String.valueOf(socketWaitBudget));

            DeeplinkInfo deeplinkInfo = DeeplinkInfo.fromIntent(intent);
            // currentTask is set before the post, so launchTask can check whether its router
            // session is already running.
            currentTask = UrlRequestManager.DeepLinkRequest.fromDeepLink(deeplinkInfo);
            // The launch runs on the main looper, and this thread goes on to send the response
            // without waiting.
            new Handler(context.getMainLooper()).post(() -> {
                launchTask(intent, deeplinkInfo);
            });
        } catch (Exception e) {
            UrlServerReporter.reportException(102, e);
            VivoLog.e("ServerSocketHandleThread", "jumpHybrid exception: ", e);
        }
    }

    private void launchTask(Intent intent, DeeplinkInfo deeplinkInfo) {
        // When UrlRequestManager already holds this task's routerSession, nothing is started
        // again.
        if (currentTask != null && UrlRequestManager.getInstance().hasSession(currentTask.routerSession)) {
            LogUtil.i("ServerSocketHandleThread", currentTask.routerSession + " already started.");
            return;
        }

        // The game floor manager gets the next chance, and if it consumes the intent nothing else
        // is started.
        if (FloorManager.getInstance().isConsumed(intent)) {
            LogUtil.i("ServerSocketHandleThread", "url-q consumed by game floor manager.");
            return;
        }

        // Paths that carry a URL scheme use the scheme entry builder, and all other paths use the
        // plain URL builder.
        EntryBuilder entryBuilder = DeeplinkInfo.hasUrlScheme(deeplinkInfo.getPath())
                ? new UrlSchemeEntryBuilder(context, intent, deeplinkInfo, "com.vivo.hybrid", true, currentTask)
                : new URLEntryBuilder(context, intent, deeplinkInfo, "com.vivo.hybrid", currentTask);
        UrlRequestManager.getInstance().startUrlService(entryBuilder.build());
    }

    private void putExtraSafe(Intent intent, String name, Object value) {
        if (intent == null) {
            return;
        }
        try {
            // String.valueOf turns a null value into the text "null", and any exception from
            // putExtra is ignored.
            intent.putExtra(name, String.valueOf(value));
        } catch (Exception e) {
        }
    }

    // Waits in 5 ms steps while the budget lasts, then drains the available bytes into buffer.
    private int readAvailable(InputStream in, byte[] buffer) {
        while (true) {
            int len = 0;
            int read = 0;
            try {
                // Sleeps only while nothing is available and budget remains. With the 100 ms
                // budget that means at most 20 sleeps before reading.
                if (in.available() == 0 && socketWaitBudget > 0) {
                    int step = 5;
                    socketWaitBudget -= step;
                    Thread.sleep(step);
                    continue;
                }
                byte[] tmp = new byte[4096];
                // Reads through a 4096-byte temporary array and caps each read at the space left,
                // so read never exceeds buffer.length. The loop stops as soon as available()
                // reports 0.
                while (in.available() > 0 && read < buffer.length) {
                    len = in.read(tmp, 0, Math.min(tmp.length, buffer.length - read));
                    if (len > 0) {
                        System.arraycopy(tmp, 0, buffer, read, len);
                        read += len;
                    }
                }
            } catch (Exception ex) {
                // On an exception, the bytes copied so far are still returned.
                VivoLog.d("ServerSocketHandleThread", "error " + ex.getMessage());
            }
            bytesRead = read;
            if (bytesRead > buffer.length) {
                VivoLog.d("ServerSocketHandleThread", "len > total buffer, len = " +
                        buffer.length + " total buffer =" + buffer.length);
            }
            return read;
        }
    }

    /**
     * Expects text that starts with "GET" and returns the part after the first four characters, up
     * to the next space. For example, "GET /x?i=1 HTTP/1.1" gives "/x?i=1". Text with no later
     * space returns the whole rest, and len 0 gives empty text, which fails the check and returns
     * null.
     */
    private String parseRequestUrl(byte[] buffer, int len) throws UnsupportedEncodingException {
        if (len < 0) {
            return null;
        }
        String text = new String(buffer, 0, len, "UTF-8");
        if (!text.startsWith("GET") || text.length() <= 4) {
            return null;
        }
        text = text.substring(4);
        int end = text.indexOf(' ');
        if (end > 0) {
            text = text.substring(0, end);
        }
        VivoLog.i("ServerSocketHandleThread", "url len = " + text.length());
        return text;
    }

    private HybridParams parseHybridData(String urlText) {
        if (urlText == null || urlText.isEmpty()) {
            return null;
        }
        try {
            UrlStruct urlStruct = UrlStruct.parse(urlText);
            if (urlStruct == null || urlStruct.params == null) {
                VivoLog.e("ServerSocketHandleThread", "Null of params.");
                return null;
            }
            // The app id i is required, and a missing or empty value returns null, so no launch
            // and no response happen.
            String appId = urlStruct.params.get("i");
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            HybridParams params = new HybridParams();
            params.appId = appId;
            // p becomes the path and a becomes the query, and either may be null.
            params.path = urlStruct.params.get("p");
            params.query = urlStruct.params.get("a");
            return params;
        } catch (Exception e) {
            VivoLog.e("ServerSocketHandleThread", "getHybridData exception: ", e);
            UrlServerReporter.reportException(103, e);
            return null;
        }
    }

    private static class HybridParams {
        private String appId;
        private String path;
        private String query;
    }
}
