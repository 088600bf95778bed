/*
 * Runs a TCP server bound to the loopback address on its own thread and hands each accepted socket
 * to a SocketHandleThread on a shared pool. The accept loop waits up to five seconds on each
 * handler's Future before it accepts the next client, so clients are served one after another.
 * When a handler times out or fails, the loop closes that socket and cancels the task. stopListen
 * sets the stop flag and then closes the server socket, which makes a blocked accept throw so the
 * loop can exit.
 */
package com.vivo.hybrid.main.urlserver;

import android.content.Context;
import android.os.SystemClock;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import vivo.util.VivoLog;

class LocalSocketServer extends Thread {
    private static String TAG = "SocketServerThread";
    private static final ThreadPoolExecutor handlerPool;

    static {
        // With an unbounded LinkedBlockingQueue the pool stays at its two core threads, and
        // further tasks wait in the queue.
        handlerPool = new ThreadPoolExecutor(2, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    private Context context;
    private ServerSocket serverSocket;
    private AtomicBoolean stopped = new AtomicBoolean(false);

    public LocalSocketServer(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        listen();
    }

    public void stopListen() {
        VivoLog.e(TAG, "stopListen");
        // The flag is set before the socket is closed, so the accept failure this causes is seen
        // as a stop and is not reported.
        stopped.set(true);
        InterceptManager.closeQuietly(serverSocket);
    }

    private void listen() {
        try {
            serverSocket = new ServerSocket(DomainIpUtils.serverPort, 3, InetAddress.getByName("127.0.0.1"));
            VivoLog.i(TAG, "server started, listen on port: " + DomainIpUtils.serverPort);
            while (!stopped.get()) {
                try {
                    Socket socket = serverSocket.accept();
                    VivoLog.i(TAG, "accept client:" + socket);

                    Future future = handlerPool.submit(new SocketHandleThread(context, socket, SystemClock.elapsedRealtime()));
                    try {
                        // This call blocks the accept loop for up to five seconds per client.
                        future.get(5, TimeUnit.SECONDS);
                    } catch (InterruptedException | ExecutionException | TimeoutException te) {
                        VivoLog.e(TAG, "interrupt thread.");
                        InterceptManager.closeQuietly(socket);
                        future.cancel(true);
                    }
                } catch (Exception ee) {
                    // After stopListen, accept fails because the socket was closed, and that
                    // expected failure is only logged.
                    if (!stopped.get()) {
                        UrlServerReporter.reportException(202, ee);
                    }
                    VivoLog.e(TAG, "IO Exception of accept socket.", ee);
                }
            }
        } catch (Exception e) {
            UrlServerReporter.reportException(201, e);
            VivoLog.e(TAG, "IO Exception of ServerSocket.", e);
        } finally {
            InterceptManager.closeQuietly(serverSocket);
        }
    }

    public boolean isRunning() {
        // Returns false before listen has created the socket, after it is closed, and when binding
        // failed.
        return serverSocket != null && !serverSocket.isClosed() && serverSocket.isBound();
    }
}
