/*
 * Drives the RDI2 activity under Robolectric. It shows a 30-row station list; a row button starts
 * or stops a MediaPlayer stream, and a bottom bar mirrors the current station. An ongoing
 * notification follows the playback state, and REC copies the stream into a file in the recordings
 * folder on a background thread. Phone call states mute and restore the volume. Recording tests
 * point the activity at a local TestSupport.StreamServer through startRadio and wait with
 * TestSupport.waitUntil, because bytes arrive off the main looper. The menu items and the EXIT
 * extra decide which screen opens next and whether the activity finishes.
 */
package app.idea.radiosunnah.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.idea.radiosunnah.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RDI2Test {

    private List<MediaPlayer> players;
    private File external;

    @Before
    public void setUp() {
        external = TestSupport.externalStorage();
        // The tests read the last entry of this list as the current stream player and its size as
        // the number of players created.
        players = TestSupport.streamPlayers();
    }

    private RDI2 launch() {
        RDI2 activity = Robolectric.buildActivity(RDI2.class).setup().get();
        // Runs the work posted during setup before any test inspects it, including the first
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(RDI2 activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list_radio);
        return list.getAdapter().getView(position, null, list);
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private MediaPlayer streamPlayer() {
        return players.get(players.size() - 1);
    }

    @Test
    public void launchShowsThirtyStationsTitleAndNotification() {
        RDI2 activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.list_radio);
        assertEquals(30, list.getAdapter().getCount());
        // Having a child count above zero shows that rows were laid out, not just counted.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < 30; i++) {
            View row = row(activity, i);
            int logo = resId(((ImageView) row.findViewById(R.id.imgradio)).getDrawable());
            // A logo id that is not a drawable resource fails this check instead of passing
            // quietly. For id 0, getResourceTypeName throws.
            assertEquals("drawable", activity.getResources().getResourceTypeName(logo));
            String name = ((TextView) row.findViewById(R.id.titleradio)).getText().toString();
            // Every row title must already be upper case. A title that contains lower case fails
            // this comparison.
            assertEquals(name.toUpperCase(), name);
        }
        View first = row(activity, 0);
        assertEquals(R.drawable.rodja, resId(((ImageView) first.findViewById(R.id.imgradio)).getDrawable()));
        assertEquals("RADIO RODJA", ((TextView) first.findViewById(R.id.titleradio)).getText().toString());
        assertEquals("Menebar Cahaya Sunnah", ((TextView) first.findViewById(R.id.subtitleradio)).getText().toString());
        assertEquals("756 AM", ((TextView) first.findViewById(R.id.titlefrekuensi)).getText().toString());
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.windowtitletext);
        assertEquals("Radio Sunnah", title.getText().toString());
        assertEquals(1, notifications().size());
        // FLAG_ONGOING_EVENT is set even before anything plays, so the notification cannot be
        // swiped away.
        assertTrue((notifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void rowPlayStreamsTheStation() {
        RDI2 activity = launch();
        // Idling after the click lets the player prepare and start.
        row(activity, 0).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MediaPlayer player = streamPlayer();
        assertEquals(DataSource.toDataSource("http://live.radiorodja.com:80"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.rodja, resId(((ImageView) activity.findViewById(R.id.imgradiobottom)).getDrawable()));
        // The bar shows the station in mixed case, while the row shows it in upper case.
        assertEquals("Radio Rodja", TestSupport.barText(activity, R.id.titleradio));
        View active = row(activity, 0);
        assertEquals(R.drawable.background_radio_active, resId(active.getBackground()));
        assertEquals(R.drawable.stop_button, resId(((ImageButton) active.findViewById(R.id.play)).getDrawable()));
        // Starting a stream rewrites the existing notification's text to the station name.
        assertEquals("Radio Rodja", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // REC is enabled only while a stream is active. bottomStopReleasesThePlayerAndResetsTheBar
        // checks that it goes back to disabled.
        assertTrue(activity.findViewById(R.id.rec).isEnabled());
    }

    @Test
    public void bottomStopReleasesThePlayerAndResetsTheBar() {
        RDI2 activity = launch();
        row(activity, 1).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = streamPlayer();

        activity.findViewById(R.id.playbottom).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Stop releases the player, reaching END, rather than pausing it, so a later play needs a
        // new player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        ImageButton playbottom = (ImageButton) activity.findViewById(R.id.playbottom);
        assertEquals(R.drawable.button_play_disabled, resId(playbottom.getDrawable()));
        assertFalse(activity.findViewById(R.id.rec).isEnabled());
        assertEquals("Stopped", TestSupport.barText(activity, R.id.titleradio));
        assertEquals(R.drawable.background_list_radio, resId(row(activity, 1).getBackground()));
        // Stopping removes the notification altogether.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void rowButtonWhilePlayingStops() {
        RDI2 activity = launch();
        row(activity, 2).findViewById(R.id.play).performClick();
        // No idle runs after the first click, so this player may still be preparing when the
        // second row is pressed.
        MediaPlayer player = streamPlayer();
        // EMULATE makes a call that comes in a wrong state during that preparation take effect as
        // on a real player instead of being ignored.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Pressing another row while a stream plays stops playback. It does not switch to the new
        // station.
        row(activity, 5).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Only one player exists, so the second row started nothing.
        assertEquals(1, players.size());
        assertFalse(activity.findViewById(R.id.playbottom).isEnabled());
        // After this kind of stop the bar shows "Stopped" in bytestream and leaves titleradio
        // empty. The bottom stop, by contrast, writes "Stopped" into titleradio.
        assertEquals("Stopped", TestSupport.barText(activity, R.id.bytestream));
        assertEquals("", TestSupport.barText(activity, R.id.titleradio));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void recordWritesTheStreamToAFile() throws Exception {
        try (TestSupport.StreamServer server = new TestSupport.StreamServer()) {
            RDI2 activity = launch();
            // Clicking a row first gives the activity a playing station and an enabled REC button.
            row(activity, 0).findViewById(R.id.play).performClick();
            // startRadio then points the stream at the local server, so the recorder reads bytes
            // that the test controls.
            activity.startRadio(server.url(), "Radio Rodja");
            View rec = activity.findViewById(R.id.rec);
            rec.performClick();
            assertEquals("Recording..", TestSupport.barText(activity, R.id.titlestatus));

            // 1572864 bytes is 1.5 × 1048576. The download text must show "1.50 MB" with two
            // decimals, unlike the one-decimal sizes in the recordings list.
            byte[] sent = TestSupport.bytes(1572864, 7);
            server.send(sent);
            File folder = new File(external, "recradiodakwah/hasilrekaman");
            // The recorder writes on a background thread, so the test waits until exactly one file
            // exists and holds every byte sent.
            TestSupport.waitUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1
                    && folder.listFiles()[0].length() == sent.length);
            TestSupport.waitUntil(() -> TestSupport.barText(activity, R.id.bytesdownload).equals("1.50 MB"));
            // The recorder opens its own HTTP/1.0 request for the path of the URL given to
            // startRadio.
            assertEquals("GET /live HTTP/1.0", server.request);

            // A second REC press ends the recording, and a toast names the folder it went to.
            rec.performClick();
            assertEquals("Recorded.", TestSupport.barText(activity, R.id.titlestatus));
            assertEquals("Location: " + external + "/recradiodakwah/hasilrekaman", ShadowToast.getTextOfLatestToast());
            File recording = folder.listFiles()[0];
            assertTrue(recording.getName().matches("Radio Rodja-.+\\.mp3"));
            // The file must hold the sent bytes unchanged, with nothing added or dropped.
            assertArrayEquals(sent, Files.readAllBytes(recording.toPath()));
        }
    }

    @Test
    public void recordingThatCannotConnectSaysSoAndCanStartAgain() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. Once the socket is closed, nothing listens
        // there, so the recorder's connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        RDI2 activity = launch();
        row(activity, 0).findViewById(R.id.play).performClick();
        activity.startRadio("http://127.0.0.1:" + port + "/live", "Radio Rodja");
        View rec = activity.findViewById(R.id.rec);
        rec.performClick();
        // The failure shows up on the background thread as "Recording failed" in bytesdownload.
        TestSupport.waitUntil(() -> TestSupport.barText(activity, R.id.bytesdownload).equals("Recording failed"));
        // The failed attempt leaves the recorder idle, so the next REC press starts a new
        // recording instead of stopping one.
        rec.performClick();
        assertEquals("Recording..", TestSupport.barText(activity, R.id.titlestatus));
    }

    @Test
    public void ringingMutesAPlayingStreamAndIdleRestoresIt() {
        RDI2 activity = launch();
        row(activity, 0).findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = streamPlayer();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing sets the volume to 0 without pausing. The zero delta requires an exact match.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Back to idle restores full volume, and the stream is still playing, so nothing was
        // stopped.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        assertTrue(player.isPlaying());
    }

    @Test
    public void callWhileNothingPlaysChangesNothing() {
        RDI2 activity = launch();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With nothing playing, call states create no player and leave the bar untouched.
        assertTrue(players.isEmpty());
        assertEquals("", TestSupport.barText(activity, R.id.titleradio));
        assertFalse(activity.findViewById(R.id.playbottom).isEnabled());
    }

    @Test
    public void menuOpensRecordingsAboutAndExits() {
        RDI2 activity = launch();
        row(activity, 0).findViewById(R.id.play).performClick();
        MediaPlayer player = streamPlayer();
        // hasilrekaman releases the player before opening HasilRekaman and finishes this screen.
        shadowOf(activity).clickMenuItem(R.id.hasilrekaman);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(HasilRekaman.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second instance is needed because the first one is finishing.
        RDI2 second = launch();
        shadowOf(second).clickMenuItem(R.id.tentang);
        assertEquals(About.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertFalse(second.isFinishing());
        // Back is consumed and keeps the activity open. Only keluar finishes it.
        assertTrue(second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(second.isFinishing());
        shadowOf(second).clickMenuItem(R.id.keluar);
        assertTrue(second.isFinishing());
        // Finishing through keluar removes the notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void exitExtraFinishes() {
        // HasilRekaman sends this EXIT extra when its keluar item is chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RDI2.class).putExtra("EXIT", true);
        RDI2 activity = Robolectric.buildActivity(RDI2.class, intent).setup().get();
        // The activity must finish during setup without leaving a notification behind.
        assertTrue(activity.isFinishing());
        assertTrue(notifications().isEmpty());
    }
}
