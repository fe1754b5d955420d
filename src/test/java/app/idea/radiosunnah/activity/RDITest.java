/*
 * Drives the RDI activity under Robolectric. Its stream runs through files in a cache folder under
 * TestSupport.externalStorage(): the download appends incoming bytes to streaming.dat, a player
 * starts only once enough has arrived, and stream0.dat holds a copy of the data. REC saves only
 * the bytes that arrive after it is pressed, and stop must hang up the connection, delete the
 * cache files and release every player. The download runs on its own thread while players and
 * buffer checks run on the paused main looper. chunk() therefore waits until a batch is both
 * written and has queued its check before the test moves looper time on.
 */
package app.idea.radiosunnah.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.idea.radiosunnah.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RDITest {

    private List<MediaPlayer> players;
    private File external;

    @Before
    public void setUp() {
        external = TestSupport.externalStorage();
        players = TestSupport.streamPlayers();
    }

    @Test
    public void listsTwentySevenStations() {
        RDI activity = Robolectric.buildActivity(RDI.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_radio);
        // RDI lists 27 stations, three fewer than RDI2. The last one sits at index 26.
        assertEquals(27, list.getAdapter().getCount());
        View last = list.getAdapter().getView(26, null, list);
        assertEquals("RADIO MUSLIM JAKARTA", ((TextView) last.findViewById(R.id.titleradio)).getText().toString());
    }

    @Test
    public void streamsFromTheCacheRecordsAndStops() throws Exception {
        try (TestSupport.StreamServer server = new TestSupport.StreamServer()) {
            RDI activity = Robolectric.buildActivity(RDI.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.list_radio);
            list.getAdapter().getView(0, null, list);
            // startRadio is called directly, with no row click, to stream from the local server.
            activity.startRadio(server.url(), "Radio Rodja");
            File cache = new File(external, "recradiodakwah/cache");

            server.send(TestSupport.bytes(200000, 1));
            // After 200000 bytes the file holds them all, yet no player exists, so 200000 is still
            // below the starting threshold.
            TestSupport.waitUntil(() -> new File(cache, "streaming.dat").length() == 200000);
            assertTrue(players.isEmpty());

            server.send(TestSupport.bytes(100000, 2));
            File streaming = new File(cache, "streaming.dat");
            // The extra 100000 bytes, making 300000 in all, are enough for a player to be created.
            TestSupport.waitUntil(() -> !players.isEmpty() && streaming.length() == 300000);
            // stream0.dat must by then hold at least 255000 bytes of the downloaded data.
            assertTrue(new File(cache, "stream0.dat").length() >= 255000);
            // REC comes only after the download has read this batch, so the recording holds none of it.
            chunk(server, streaming, 32768);
            TestSupport.waitUntil(() -> players.get(players.size() - 1).isPlaying());
            // This copy holds the players made so far, so the END check after stopping covers all
            // of them.
            List<MediaPlayer> streamPlayers = new ArrayList<MediaPlayer>(players);

            View rec = activity.findViewById(R.id.rec);
            rec.performClick();
            byte[] recorded = TestSupport.bytes(65536, 4);
            server.send(recorded);
            File folder = new File(external, "recradiodakwah/hasilrekaman");
            // Only the 65536 bytes sent after REC may end up in the single recording file.
            TestSupport.waitUntil(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() == recorded.length);
            rec.performClick();
            assertEquals("Location: " + folder, ShadowToast.getTextOfLatestToast());
            assertArrayEquals(recorded, Files.readAllBytes(folder.listFiles()[0].toPath()));

            activity.findViewById(R.id.playbottom).performClick();
            // Writing after the stop is what lets the server find that the client closed the
            // connection.
            server.send(TestSupport.bytes(1000, 5));
            assertTrue(server.listenerHungUp());
            // The cache files are deleted off the main thread, so the test waits for both to
            // disappear.
            TestSupport.waitUntil(() -> !new File(cache, "streaming.dat").exists() && !new File(cache, "stream0.dat").exists());
            for (MediaPlayer player : streamPlayers) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            }
            assertEquals("Stopped", TestSupport.barText(activity, R.id.titleradio));
            assertFalse(activity.findViewById(R.id.playbottom).isEnabled());
        }
    }

    @Test
    public void aSwapNearTheSnapshotsEndResumesWherePlaybackWas() throws Exception {
        // Every data source now reports 600000 ms with a 100 ms preparation delay, so playback can
        // run right up to the snapshot's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(600000, 100));
        try (TestSupport.StreamServer server = new TestSupport.StreamServer()) {
            RDI activity = Robolectric.buildActivity(RDI.class).setup().get();
            activity.startRadio(server.url(), "Radio Rodja");
            File streaming = new File(external, "recradiodakwah/cache/streaming.dat");
            chunk(server, streaming, 300000);
            // 200 ms is more than the 100 ms preparation delay, so the first player is already
            // playing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(last().isPlaying());

            // 599500 ms brings playback to 500 ms before the end of the 600000 ms snapshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599500));
            chunk(server, streaming, 1000);
            shadowOf(Looper.getMainLooper()).idle();
            chunk(server, streaming, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(last().isPlaying());
            // The player made for the new data must resume at the old position, at least 599500
            // ms, not at 0.
            assertTrue(last().getCurrentPosition() >= 599500);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // One more second passes the 600000 ms duration, so the player completes and stops.
            assertFalse(last().isPlaying());
            chunk(server, streaming, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The next swap resumes at 600000, which is also the duration, so the position cannot
            // move past it.
            assertEquals(600000, last().getCurrentPosition());
            // Stopping before the server closes ends the download thread inside the test.
            activity.findViewById(R.id.playbottom).performClick();
        }
    }

    private MediaPlayer last() {
        return players.get(players.size() - 1);
    }

    /** Sends a chunk and waits until the download has written it and queued its buffer check. */
    private static void chunk(TestSupport.StreamServer server, File streaming, int count) throws Exception {
        // The length is taken before sending, so the wait below looks for growth by exactly count
        // bytes.
        long length = streaming.length();
        server.send(TestSupport.bytes(count, 9));
        long end = System.currentTimeMillis() + 10000;
        // Robolectric's main looper runs posted work only when the test idles it. A looper that is
        // not idle therefore means the download has posted its buffer check, and the loop waits
        // for that as well as for the file to grow.
        while (streaming.length() < length + count || shadowOf(Looper.getMainLooper()).isIdle()) {
            // The 10 s limit makes a stuck download fail the test instead of hanging it.
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }
}
