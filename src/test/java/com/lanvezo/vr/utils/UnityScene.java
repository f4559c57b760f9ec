package com.lanvezo.vr.utils;

import android.app.Activity;

import backend.BackendServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** For the tests: the plug-in classes started as the Unity scene starts them, and local servers. */
public final class UnityScene {

    /** Global keeps the process's first context: the last test's application is dropped first. */
    public static Activity start() throws Exception {
        Field context = Global.class.getDeclaredField("CONTEXT");
        context.setAccessible(true);
        context.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.setContext(activity, 0, Constants.START_BY_USER, 1);
        return activity;
    }

    /** The backend replacement on a free port, with the JVM proxy setting pointing at it. */
    public static BackendServer backend() throws Exception {
        ServerSocket free = new ServerSocket(0);
        BackendServer server = new BackendServer(free.getLocalPort());
        free.close();
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void stop(BackendServer server) {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A file server giving body at every path; returns its base URL. */
    public static String serve(final byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Polls until the condition holds or 10 s pass. */
    public static boolean waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            Thread.sleep(50);
        }
        return cond.call();
    }
}
