package app.idea.radiosunnah.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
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
            activity.startRadio(server.url(), "Radio Rodja");
            File cache = new File(external, "recradiodakwah/cache");

            server.send(TestSupport.bytes(200000, 1));
            TestSupport.waitUntil(() -> new File(cache, "streaming.dat").length() == 200000);
            assertTrue(players.isEmpty());

            server.send(TestSupport.bytes(100000, 2));
            TestSupport.waitUntil(() -> !players.isEmpty());
            assertTrue(new File(cache, "stream0.dat").length() >= 255000);
            server.send(TestSupport.bytes(32768, 3));
            TestSupport.waitUntil(() -> players.get(players.size() - 1).isPlaying());
            MediaPlayer playing = players.get(players.size() - 1);

            View rec = activity.findViewById(R.id.rec);
            rec.performClick();
            byte[] recorded = TestSupport.bytes(65536, 4);
            server.send(recorded);
            File folder = new File(external, "recradiodakwah/hasilrekaman");
            TestSupport.waitUntil(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() == recorded.length);
            rec.performClick();
            assertEquals("Location: " + folder, ShadowToast.getTextOfLatestToast());
            assertArrayEquals(recorded, Files.readAllBytes(folder.listFiles()[0].toPath()));

            activity.findViewById(R.id.playbottom).performClick();
            server.send(TestSupport.bytes(1000, 5));
            assertTrue(server.listenerHungUp());
            TestSupport.waitUntil(() -> !new File(cache, "streaming.dat").exists() && !new File(cache, "stream0.dat").exists());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
            assertEquals("Stopped", TestSupport.barText(activity, R.id.titleradio));
            assertFalse(activity.findViewById(R.id.playbottom).isEnabled());
        }
    }
}
