package com.callaro.bordeaux;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Serves a feed on loopback through FeedServer and points the app's feed setting at it. */
final class TestFeed {

    static final String HEADER = "Nom;Date passage;Heure début;Heure fin;Fermeture";

    private static Path file;
    private static HttpServer server;

    /** Serves these lines, each feed row being title;dd/MM/yyyy;HH:mm;HH:mm;detail. */
    static void serve(String... lines) throws IOException {
        if (server == null) {
            file = Files.createTempFile("feed", ".csv");
            server = FeedServer.start(0, file);
        }
        Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
        System.setProperty("bordeaux.feed", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Points the feed setting at a loopback port where nothing listens. */
    static void down() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("bordeaux.feed", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /** The day that many days from today, as dd/MM/yyyy. */
    static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    /**
     * Runs the main looper, its clock going on with the wall clock, until the condition holds, as
     * the feed is read on another thread.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
