/*
 * Drives the HasilRekaman activity under Robolectric against real files written into a recordings
 * folder under TestSupport.externalStorage(). Each file also gets shadow duration metadata for its
 * row and a shadow MediaInfo, so a player plays it for exactly that many milliseconds. Time moves
 * only when a test idles the main looper, which makes progress ticks, seeks and end-of-file
 * completion happen deterministically. A create listener collects every MediaPlayer, so player()
 * is the newest one after any switch. Rows are rebuilt through the adapter after each action, so
 * the checks see the current state rather than stale views.
 */
package app.idea.radiosunnah.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.idea.radiosunnah.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HasilRekamanTest {

    /**
     * Filled by the create listener set in setUp. JUnit makes a new test instance per test method,
     * so the list starts empty in each test.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private File folder;

    @Before
    public void setUp() {
        // Only recording() creates this folder, so a test that writes no recording sees it absent.
        // absentFolderGivesAnEmptyListAndNextAndPreviousDoNothing relies on that.
        folder = new File(TestSupport.externalStorage(), "recradiodakwah/hasilrekaman");
        // Hooks every MediaPlayer the shadow creates, including ones made internally by the
        // activity, so no test needs a reference from the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Writes a recording as the recorders name it, with its length in bytes and duration in ms. */
    private File recording(String station, String time, long bytes, int duration) throws Exception {
        // mkdirs only creates the folder on the first call and is harmless afterwards.
        folder.mkdirs();
        // The name is the station, a dash and the time. The rows split it back: the part before
        // the dash becomes titleradio, and the part after it, followed by the size, becomes
        // datestamp.
        File file = new File(folder, station + "-" + time + ".mp3");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly this many bytes without writing content. The size
            // drives the MB figure of the row, and a size of 0 makes the activity delete the file.
            out.setLength(bytes);
        }
        // The row's duration text comes from this value. For example, 125000 ms is 2 min 5 s,
        // which shows as "02:05".
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        // The second MediaInfo argument is the preparation delay. At 0, the player is prepared at
        // once and completes after exactly duration ms of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(duration, 0));
        return file;
    }

    private HasilRekaman open() {
        HasilRekaman activity = Robolectric.buildActivity(HasilRekaman.class).setup().get();
        // Runs whatever the activity posted to the main looper during setup before any test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(HasilRekaman activity) {
        return (ListView) activity.findViewById(R.id.listrec);
    }

    private static View row(HasilRekaman activity, int position) {
        // A null convertView makes the adapter build a fresh row. That row reflects the current
        // adapter state even for rows that are not laid out.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        // Drawables are compared by the resource id they were loaded from, because drawable
        // instances differ on every load.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int playIcon(HasilRekaman activity) {
        return resId(((ImageButton) activity.findViewById(R.id.play_player)).getDrawable());
    }

    private static String title(HasilRekaman activity, int index) {
        // Titles are read from the activity's own list, so the assertions hold whatever order the
        // folder listing gives.
        return activity.songsList.get(index).get("songTitle");
    }

    private MediaPlayer player() {
        // Throws IndexOutOfBoundsException if no player has been created yet, so call it only
        // after something has started playing.
        return players.get(players.size() - 1);
    }

    @Test
    public void listsRecordingsAndDeletesEmptyOnes() throws Exception {
        recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 2621440, 125000);
        recording("Radio Muslim", "Wed 16 Dec 2026 09.00.00", 1048576, 720000);
        // A zero-byte file must be deleted when the list loads, not shown.
        File empty = recording("Radio Kita", "Wed 16 Dec 2026 10.00.00", 0, 0);
        File noDuration = recording("Radio Insani", "Wed 16 Dec 2026 11.00.00", 1000, 0);
        // This overrides the "0" written by recording() with no value, to cover a file whose
        // duration metadata is missing. That row must still show "00:00".
        ShadowMediaMetadataRetriever.addMetadata(noDuration.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, null);
        HasilRekaman activity = open();

        assertFalse(empty.exists());
        // The count is 3 and not 4 because the empty file is gone.
        assertEquals(3, list(activity).getAdapter().getCount());
        // Having a child count above zero proves the ListView actually laid out rows, not only
        // that the adapter has data.
        assertTrue(list(activity).getChildCount() > 0);
        // Rows are matched by title because the listing order is not fixed.
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            if (text(row, R.id.titleradio).equals("Radio Insani")) {
                assertEquals("00:00", text(row, R.id.duration));
            } else if (text(row, R.id.titleradio).equals("Radio Rodja")) {
                // 2621440 / 1048576 = 2.5, which shows as "2.5 MB". A whole size such as 1048576
                // shows as "1 MB" with no decimal.
                assertEquals("Wed 16 Dec 2026 08.00.00 - 2.5 MB", text(row, R.id.datestamp));
                assertEquals("02:05", text(row, R.id.duration));
            } else {
                assertEquals("Radio Muslim", text(row, R.id.titleradio));
                assertEquals("Wed 16 Dec 2026 09.00.00 - 1 MB", text(row, R.id.datestamp));
                // 720000 ms is exactly 12 minutes, which shows as "12:00".
                assertEquals("12:00", text(row, R.id.duration));
            }
        }
    }

    @Test
    public void absentFolderGivesAnEmptyListAndNextAndPreviousDoNothing() {
        HasilRekaman activity = open();
        assertEquals(0, list(activity).getAdapter().getCount());
        activity.findViewById(R.id.next_player).performClick();
        activity.findViewById(R.id.prev_player).performClick();
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.titleplay));
    }

    @Test
    public void rowPlayPlaysTheFileAndPressAgainPauses() throws Exception {
        recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 1000, 125000);
        recording("Radio Muslim", "Wed 16 Dec 2026 09.00.00", 1000, 125000);
        HasilRekaman activity = open();

        // The second row is used so that the checks below prove the clicked position and the
        // songsList index line up.
        row(activity, 1).findViewById(R.id.playRec).performClick();
        // Idling lets the player's preparation and start run before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().isPlaying());
        // Comparing data sources shows the player opened the file at songPath of the same index as
        // the clicked row.
        assertEquals(DataSource.toDataSource(activity.songsList.get(1).get("songPath")), shadowOf(player()).getDataSource());
        assertEquals(title(activity, 1), text(activity.getWindow().getDecorView(), R.id.titleplay));
        assertEquals(R.drawable.pause, playIcon(activity));
        // The row is rebuilt after the click, so its background and button icon show the active
        // state the adapter now holds.
        View active = row(activity, 1);
        assertEquals(R.drawable.background_list_radio_active, resId(active.getBackground()));
        assertEquals(R.drawable.stop_rr_button, resId(((ImageButton) active.findViewById(R.id.playRec)).getDrawable()));

        // Pressing the same row's button again must pause, leaving state PAUSED. It must not stop
        // or release, so that playback can resume from its position.
        active.findViewById(R.id.playRec).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        assertEquals(R.drawable.background_list_radio, resId(row(activity, 1).getBackground()));
    }

    @Test
    public void bottomPlayPausesAndResumes() throws Exception {
        recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 1000, 125000);
        HasilRekaman activity = open();
        row(activity, 0).findViewById(R.id.playRec).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View play = activity.findViewById(R.id.play_player);

        // The first press of the bottom button pauses the track that the row started.
        play.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play_bottom, playIcon(activity));
        // The looper runs 1.5 s while paused. This time must not count toward the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        play.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, playIcon(activity));
        // After resuming, 2.5 s of play gives a position of 2500 ms. That shows as "00:02",
        // because seconds are cut down, against the total 125000 ms = "02:05". If the paused time
        // had counted, the time would read "00:04".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02 / 02:05", text(activity.getWindow().getDecorView(), R.id.mediaTime));
    }

    @Test
    public void leavingThroughTheMenuWhilePlayingStopsTheTicks() throws Exception {
        recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 1000, 125000);
        // The controller is kept so the test can later drive pause, stop and destroy the way
        // leaving the screen does.
        ActivityController<HasilRekaman> controller = Robolectric.buildActivity(HasilRekaman.class).setup();
        row(controller.get(), 0).findViewById(R.id.playRec).performClick();
        // EMULATE makes the shadow treat calls in a wrong state the way a real player does instead
        // of ignoring them. A progress tick that still touched the released player after leaving
        // would then show up during the 3 s idle below.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(controller.get()).clickMenuItem(R.id.radiostreaming);
        controller.pause().stop().destroy();
        // 3 s spans several progress ticks. Any tick still scheduled after destroy would run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // END means the player was released on the way out.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }

    @Test
    public void nextAndPreviousWrapAround() throws Exception {
        recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 1000, 125000);
        recording("Radio Muslim", "Wed 16 Dec 2026 09.00.00", 1000, 125000);
        recording("Radio Kita", "Wed 16 Dec 2026 10.00.00", 1000, 125000);
        HasilRekaman activity = open();
        View next = activity.findViewById(R.id.next_player);
        View previous = activity.findViewById(R.id.prev_player);
        View bar = activity.getWindow().getDecorView();

        // Starting from index 1 means one next reaches the last index, 2, and the next one wraps
        // to 0.
        row(activity, 1).findViewById(R.id.playRec).performClick();
        next.performClick();
        assertEquals(title(activity, 2), text(bar, R.id.titleplay));
        next.performClick();
        assertEquals(title(activity, 0), text(bar, R.id.titleplay));
        assertEquals(R.drawable.background_list_radio_active, resId(row(activity, 0).getBackground()));
        // Previous from index 0 wraps to the last index, 2. The row backgrounds must follow, with
        // index 0 dropping back to the normal background.
        previous.performClick();
        assertEquals(title(activity, 2), text(bar, R.id.titleplay));
        assertEquals(R.drawable.background_list_radio_active, resId(row(activity, 2).getBackground()));
        assertEquals(R.drawable.background_list_radio, resId(row(activity, 0).getBackground()));
        // Next and previous keep playing rather than leaving the new track paused.
        assertTrue(player().isPlaying());
    }

    @Test
    public void endOfFileAdvancesAndTheLastResetsTheBar() throws Exception {
        // A 5000 ms duration keeps the looper time short. Idling for 5500 ms passes the end of a
        // track with room to spare.
        recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 1000, 5000);
        recording("Radio Muslim", "Wed 16 Dec 2026 09.00.00", 1000, 5000);
        HasilRekaman activity = open();
        View bar = activity.getWindow().getDecorView();
        row(activity, 0).findViewById(R.id.playRec).performClick();

        // Completing index 0 must start index 1 at once, with its title shown and its row active.
        // The check uses indices, so it holds whatever order the files were listed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(title(activity, 1), text(bar, R.id.titleplay));
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.background_list_radio_active, resId(row(activity, 1).getBackground()));

        // Index 1 is the last entry, so its completion must not wrap around. It clears titleplay
        // and mediaTime, restores the play icon and drops the active row background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("", text(bar, R.id.titleplay));
        assertEquals("", text(bar, R.id.mediaTime));
        assertEquals(R.drawable.play_bottom, playIcon(activity));
        assertEquals(R.drawable.background_list_radio, resId(row(activity, 1).getBackground()));
    }

    @Test
    public void dragOnTheSeekBarMovesPlaybackAndTheTime() throws Exception {
        recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 1000, 125000);
        HasilRekaman activity = open();
        row(activity, 0).findViewById(R.id.playRec).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        View bar = activity.getWindow().getDecorView();

        // A drag to 60000 means the progress is in milliseconds. After a further 1.5 s of play the
        // position is 61500, which shows as "01:01" of "02:05".
        drag(seekBar, 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(61500, player().getCurrentPosition());
        assertEquals("01:01 / 02:05", text(bar, R.id.mediaTime));
        // A drag back to 0 shows seeking works backwards too: 0 plus 1.5 s gives 1500 ms, which
        // shows as "00:01".
        drag(seekBar, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, player().getCurrentPosition());
        assertEquals("00:01 / 02:05", text(bar, R.id.mediaTime));
    }

    /** Sets the progress the way a finger on the bar does, reported as from the user. */
    private static void drag(SeekBar seekBar, int progress) {
        // setProgressInternal is the hidden ProgressBar method behind setProgress, and it is
        // called by reflection. The public setProgress reports fromUser as false, so a listener
        // that seeks only on user changes would ignore it. The last argument, false, skips
        // animation so the value is applied at once.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seekBar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        File rodja = recording("Radio Rodja", "Wed 16 Dec 2026 08.00.00", 1000, 125000);
        recording("Radio Muslim", "Wed 16 Dec 2026 09.00.00", 1000, 125000);
        HasilRekaman activity = open();
        // The listing order is not fixed, so the row that shows this station is looked up first.
        int position = text(row(activity, 0), R.id.titleradio).equals("Radio Rodja") ? 0 : 1;

        // Delete acts on the file of its own row. Afterwards the file is gone from disk and the
        // adapter has shrunk to the one remaining row.
        row(activity, position).findViewById(R.id.deletefile).performClick();
        assertFalse(rodja.exists());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Radio Muslim", text(row(activity, 0), R.id.titleradio));
    }

    @Test
    public void menuOpensStationsAboutAndExits() {
        HasilRekaman activity = open();
        // Back is consumed and does not finish the activity, as the isFinishing check after
        // tentang shows.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(activity).clickMenuItem(R.id.tentang);
        // tentang opens About on top and leaves this screen alive.
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // radiostreaming starts RDI2 and finishes this screen, so the first instance cannot be
        // used further.
        shadowOf(activity).clickMenuItem(R.id.radiostreaming);
        assertEquals(RDI2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second instance is needed because the first one is already finishing.
        HasilRekaman second = open();
        shadowOf(second).clickMenuItem(R.id.keluar);
        // keluar starts RDI2 with EXIT true and FLAG_ACTIVITY_CLEAR_TOP.
        // RDI2Test.exitExtraFinishes shows RDI2 finishing at once on that extra, which closes the
        // app.
        Intent exit = shadowOf(second).getNextStartedActivity();
        assertEquals(RDI2.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(second.isFinishing());
    }
}
