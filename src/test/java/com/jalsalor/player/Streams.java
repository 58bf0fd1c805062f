/*
 * Gives Robolectric tests a loopback HTTP server that answers every path with the same silent 30 s
 * WAV, records each request's headers, and can make responses wait on a latch until release().
 * Activities started through start() are kept so after() can pause, stop and destroy them before
 * stopping the server. waitFor polls a condition while advancing the main looper, so work posted
 * there runs while the test waits.
 */
package com.jalsalor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A test rule: a loopback HTTP server with a 30 s silent WAV, whose responses a test may hold
 * back, the activities a test starts (destroyed, so their players are released, after it), and a
 * wait that runs the main looper.
 */
class Streams extends ExternalResource {
    static final int SECONDS = 30;
    private HttpServer server;
    final List<Headers> requests = new CopyOnWriteArrayList<>();
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Starts already counted down, so responses go out at once; hold() swaps in a one-count latch,
     * and volatile lets handler threads see the swap.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Override
    protected void before() throws IOException {
        byte[] wav = wav();
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestHeaders());
            try {
                // Blocks only requests that read the latch after hold(); one that read the earlier
                // latch is answered at once.
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The length comes from the buffer: 44 header bytes plus 240000 data bytes gives
            // 240044.
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav);
            } catch (IOException ignored) {
                // the player closed the connection
            }
        });
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Holds the responses back until release(). */
    void hold() {
        gate = new CountDownLatch(1);
    }

    void release() {
        gate.countDown();
    }

    @Override
    protected void after() {
        // Releasing first lets any held handler thread finish before the server stops.
        release();
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }

    private static byte[] wav() {
        // 8-bit mono at 8000 Hz is 8000 bytes per second, so 30 s gives 240000 data bytes.
        int rate = 8000, size = rate * SECONDS;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts what follows its own 8 bytes (36 + data); then PCM format 1, one
        // channel, byte rate equal to sample rate, block align 1, 8 bits.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        for (int i = 0; i < size; i++) {
            // Unsigned 8-bit PCM is centred on 0x80, so every sample is silence.
            b.put((byte) 0x80);
        }
        return b.array();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs main-looper tasks due within 10 ms of fake time, while the real sleep gives
            // server threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
