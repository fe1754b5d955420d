/*
 * Gives the station screen tests shared Robolectric fixtures. One temporary folder serves as
 * external storage for the whole run; each call to externalStorage() empties it and registers it
 * with ShadowEnvironment again. streamPlayers() makes ShadowMediaPlayer report a ten-minute length
 * for any source and collects the players the app creates. waitUntil() polls a condition while
 * draining the main looper. StreamServer plays a radio station on loopback: a daemon thread
 * accepts one client, answers ICY 200 and writes whatever the test queues with send() until it is
 * closed.
 */
package app.idea.radiosunnah.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.idea.radiosunnah.R;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the screen tests share: one external storage folder, the bottom bar, waiting, and a loopback stream. */
final class TestSupport {

    /**
     * One folder for the whole run: HasilRekaman keeps the path it reads when its class loads.
     */
    private static final File EXTERNAL = createExternal();

    /**
     * Runs once, while TestSupport's static fields load; the checked IOException is rethrown
     * unchecked because a static initializer cannot throw it.
     */
    private static File createExternal() {
        try {
            return Files.createTempDirectory("external").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the external storage folder and points Environment at it. */
    static File externalStorage() {
        // Only the contents are deleted and the folder itself stays, so the path cached at class
        // load still points at an existing, empty folder.
        deleteBelow(EXTERNAL);
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        return EXTERNAL;
    }

    /**
     * The children of a folder are deleted before the folder itself, because File.delete does not
     * remove a folder that still has entries. listFiles gives null for a plain file, which ends
     * the recursion there.
     */
    private static void deleteBelow(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            deleteBelow(file);
            file.delete();
        }
    }

    /** Takes every data source for a ten-minute stream and collects each MediaPlayer made. */
    static List<MediaPlayer> streamPlayers() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // 600000 ms is ten minutes, and 0 is the preparation delay, so prepare completes without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(600000, 0));
        // Every MediaPlayer created after this call is appended to the returned list, which a test
        // reads once the screen has made its players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /**
     * The text of a view in a station screen's bottom bar, looked up inside the bar: the rows
     * use some of the same ids and, once laid out, come first in the window.
     */
    static String barText(Activity activity, int id) {
        // The parent of playbottom is the bar itself; searching from there returns the bar's own
        // view and not a row's view with the same id.
        View bar = (View) activity.findViewById(R.id.playbottom).getParent();
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted main-thread work runs before each check, so callbacks queued from background
            // threads get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only way out of the loop other than
                // the condition holding.
                fail("condition not met in time");
            }
            // Sleeping gives background threads such as the server time to progress; the condition
            // is checked about every 20 ms.
            Thread.sleep(20);
        }
    }

    /** A one-listener radio stream on 127.0.0.1: it answers ICY 200 and sends what it is given. */
    static final class StreamServer implements AutoCloseable {
        /**
         * Port 0 takes any free port, the backlog is 1 and the socket listens on loopback only.
         */
        private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        private final BlockingQueue<byte[]> batches = new LinkedBlockingQueue<byte[]>();
        /**
         * Written by the serve thread and read from the test thread in listenerHungUp and close,
         * hence volatile.
         */
        private volatile Socket client;
        /**
         * The first request line as the client sent it, for example "GET /live HTTP/1.0".
         */
        volatile String request;

        StreamServer() throws IOException {
            Thread thread = new Thread(this::serve);
            thread.setDaemon(true);
            thread.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getLocalPort() + "/live";
        }

        void send(byte[] bytes) {
            batches.add(bytes);
        }

        /** True once the listener has closed its connection, within two seconds. */
        boolean listenerHungUp() throws IOException {
            // The read blocks for up to two seconds. A value of -1 means the peer closed the
            // connection, any byte from the client gives false, and silence throws
            // SocketTimeoutException.
            client.setSoTimeout(2000);
            return client.getInputStream().read() == -1;
        }

        private void serve() {
            try {
                client = server.accept();
                // ISO-8859-1 maps each byte to exactly one char, so any request bytes decode
                // without error.
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                request = in.readLine();
                // Header lines are read and discarded up to the blank line that ends the request.
                while (!in.readLine().isEmpty()) {
                    // the request's headers
                }
                OutputStream out = client.getOutputStream();
                // A status line, one header and the blank line that ends the header block, the
                // form that IcyURLStreamHandler accepts.
                out.write("ICY 200 OK\r\nicy-name: test\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                while (true) {
                    // With no batch queued for 30 seconds, the thread returns and stops sending;
                    // the socket stays open until close().
                    byte[] bytes = batches.poll(30, TimeUnit.SECONDS);
                    if (bytes == null) {
                        return;
                    }
                    out.write(bytes);
                    // Flushed after each batch so the listener receives it without delay.
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the listener went away
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the server socket unblocks a pending accept; closing the client ends the
            // stream for the listener.
            server.close();
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Gives a repeatable pattern, with the seed telling batches apart. For example, count 3 and
     * seed 5 give 5, 36, 67; casting to byte keeps the low 8 bits, so i=9 with seed 0 gives 279,
     * which becomes 23.
     */
    static byte[] bytes(int count, int seed) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (i * 31 + seed);
        }
        return bytes;
    }

    private TestSupport() {
    }
}
