/*
 * Shows a scrollable list of fixed internet radio stations and lets the user play one at a time,
 * record it, and stop it from the row or from a bottom bar. repoRadio builds an in-memory cursor
 * of stations and an adapter whose getView styles each row and wires its play button. That button
 * either stops the current StreamingMediaPlayer2 or starts one through startRadio. The streamer,
 * mSelectedItem and the bottom-bar views are shared by the row clicks, the bottom play and record
 * buttons, the options menu and the call-state listener. onCreate must call repoRadio before it
 * touches listViewRadio, and onDestroy stops the streamer, unregisters the call listener and
 * clears the notification.
 */
package app.idea.radiosunnah.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.idea.radiosunnah.R;
import app.idea.radiosunnah.controller.MyNotification;
import app.idea.radiosunnah.controller.StreamingMediaPlayer2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class RDI2 extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * One notification serves the whole activity: it is posted empty in onCreate, re-labelled with
     * the station name in startRadio, and cleared through completed() on stop, exit and destroy.
     */
    private MyNotification mNotificationHelper;
    /**
     * The single active stream, or null when nothing plays; every stop path calls stop() and then
     * nulls it, and the row play button uses null to choose between starting and stopping.
     */
    private StreamingMediaPlayer2 audioStreamer;
    private ImageButton playbottom, rec;
    private SimpleCursorAdapter MenuRadio;
    private ListView listViewRadio;
    private TextView bit_stream, bytes_download, radio_state, rec_status;
    private ImageView station_selected;
    /**
     * Reassigned on every getView call, so it points at whichever row was bound last.
     */
    private ViewHolder holder;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it
     * update views on that thread.
     */
    private final Handler handler = new Handler();
    public ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;
    private AdView mAdView;

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setTitle(R.string.app_name);
        setContentView(R.layout.radio_dakwah);
        // The action bar exists only from Honeycomb on; there the default title is replaced by a
        // custom title layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setCustomView(R.layout.window_title);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);
        }
        mNotificationHelper = new MyNotification(getApplicationContext());
        // An empty-titled notification is posted at launch, before any station is chosen.
        mNotificationHelper.createNotification("");
        getOverflowMenu();
        // repoRadio assigns listViewRadio and MenuRadio, so it has to run before setSelector below
        // and before any click handler uses the adapter.
        repoRadio();
        // An EXIT extra set to true closes the activity and clears the notification; finish only
        // schedules the close, so the remaining setup still runs.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            mNotificationHelper.completed();
        }
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes mute and restore the stream; this registration is undone in onDestroy
        // with LISTEN_NONE.
        mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        listViewRadio.setSelector(R.drawable.selector);
        station_selected = (ImageView) findViewById(R.id.imgradiobottom);
        radio_state = (TextView) findViewById(R.id.titleradio);
        radio_state.setText("");
        radio_state.setSelected(true);
        bit_stream = (TextView) findViewById(R.id.bytestream);
        bit_stream.setText("");
        rec_status = (TextView) findViewById(R.id.titlestatus);
        rec_status.setText("");
        bytes_download = (TextView) findViewById(R.id.bytesdownload);
        bytes_download.setText("");
        playbottom = (ImageButton) findViewById(R.id.playbottom);
        // Both bottom buttons start disabled and are enabled by a tap on a row's play button.
        playbottom.setEnabled(false);
        rec = (ImageButton) findViewById(R.id.rec);
        rec.setEnabled(false);
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner view loads an ad built from a default request with no extra targeting.
        mAdView.loadAd(adRequest);

        playbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping releases the stream and nulls the field, so the next row tap starts a
                // station rather than stopping one.
                if (audioStreamer != null) {
                    audioStreamer.stop();
                    audioStreamer = null;
                }
                holder.play.setImageResource(R.drawable.play_button);
                // Setting -1 and then notifying the adapter rebinds every row with the inactive
                // background and play icon.
                mSelectedItem = -1;
                Runnable run = new Runnable() {
                    public void run() {
                        playbottom.setImageResource(R.drawable.button_play_disabled);
                        rec.setImageResource(R.drawable.button_rec_disabled);
                        rec.setEnabled(false);
                        radio_state.setText("Stopped");
                        MenuRadio.notifyDataSetChanged();
                    }
                };
                // Posted to the handler so the bar and list refresh after this click returns.
                handler.post(run);
                mNotificationHelper.completed();
            }
        });

        rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuRadio.notifyDataSetChanged();
                // The icon and label follow the streamer's recordStatus, which also decides record
                // versus stop below.
                if (!audioStreamer.recordStatus) {
                    rec.setImageResource(R.drawable.rec_stop_button);
                    rec.setTag("Recording");
                    rec_status.setText("Recording..");
                } else {
                    rec.setImageResource(R.drawable.rec_start_button);
                    rec.setTag(null);
                    rec_status.setText("Recorded.");
                }
                // record() starts capturing when the flag is false; otherwise stopRecord() ends it
                // and a toast shows the folder under external storage. Both branches need
                // audioStreamer to be non-null, and each stop path disables rec after nulling it.
                if (!audioStreamer.recordStatus) {
                    audioStreamer.record();
                } else {
                    audioStreamer.stopRecord();
                    Toast.makeText(getBaseContext(), "Location: " + Environment.getExternalStorageDirectory() + "/recradiodakwah/hasilrekaman", Toast.LENGTH_LONG).show();
                }
                // A short cue sound plays on each toggle, and each click's player releases itself
                // once the sound ends.
                final MediaPlayer m = MediaPlayer.create(RDI2.this.getApplicationContext(), R.raw.recordstart);
                m.start();
                m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        m.release();
                    }
                });
            }
        });
    }

    /**
     * Adapter position of the playing station, or -1 when none; getView compares it with each
     * row's position to choose active or inactive styling.
     */
    private int mSelectedItem = -1;
    public void repoRadio() {
        // _id is the row-id column a CursorAdapter requires; the other names are also the keys
        // that getView and the click handler read by name.
        String[] dari = {"_id", "namaradio", "subtitle", "resimage", "address", "frek"};
        MatrixCursor matrixCursor = new MatrixCursor(dari);
        // Hands the cursor to the activity so its lifecycle manages it and closes it on destroy.
        startManagingCursor(matrixCursor);
        // Rows appear in insertion order; adapter positions count from 0 and do not match _id,
        // whose values also skip 23.
        matrixCursor.addRow(new Object[]{1, "Radio Rodja", "Menebar Cahaya Sunnah", "rodja", "http://live.radiorodja.com:80", "756 AM"});
        matrixCursor.addRow(new Object[]{2, "Radio Muslim", "Memurnikan Aqidah\nMenebarkan Sunnah", "muslim", "http://live.radiomuslim.com", "107.8 FM"});
        matrixCursor.addRow(new Object[]{3, "Radio Hang-fm", "Radio Sunnah", "hang", "http://176.126.245.3:8000/stream", "106 FM"});
        matrixCursor.addRow(new Object[]{4, "Radio Hidayah", "Saluran Tilawah Al-Qur'an\nDan Kajian Ilmiah Islam", "hidayahfm", "http://radio.hidayahfm.com:9988", "103.4 FM"});
        matrixCursor.addRow(new Object[]{5, "Radio Suara Quran", "Suara Quran Solo", "suaraquran", "http://www.radiodakwah.com:8010", "107.6 FM"});
        matrixCursor.addRow(new Object[]{6, "Radio Assunnah", "Saluran Kajian Islam \n& Tilawah Qur'an", "assunnah", "http://live.radiosunnah.net:80", "94.3 FM"});
        matrixCursor.addRow(new Object[]{7, "Radio Al-Iman", "Radio Sunnah\nAhli Sunnah Wal Jama'ah", "aliman", "http://live2.suaraaliman.com:80", "846 AM"});
        matrixCursor.addRow(new Object[]{8, "Radio Insani", "Inspiratif, santun dan Islami", "insani", "http://live.insanifm.com:80", "102.2 FM"});
        matrixCursor.addRow(new Object[]{9, "Syiar Tauhid", "", "sunnahorid", "http://sunnah.or.id:7074", ""});
        matrixCursor.addRow(new Object[]{10, "Radio Mu'adz", "Radio Sunnah", "muaz", "http://live.radiomuadz.com:80", "94.3 FM"});
        matrixCursor.addRow(new Object[]{11, "Miraath.net", "Ceramah Berbahasa Arab", "miraath", "http://178.32.57.87:7000/stream", "SA"});
        matrixCursor.addRow(new Object[]{12, "Radio IbnulQoyyim", "Radio Online An-Nashihah", "ibnulqayyim", "http://ibnulqoyyim.radioislam.my.id:10790", "OL"});
        matrixCursor.addRow(new Object[]{13, "Radio Kita", "Kajian Islam dan Tilawah Al Quran", "kita", "http://live.radiosunnah.net", "105.2 FM"});
        matrixCursor.addRow(new Object[]{14, "Radio BASS", "Mengenal Indahnya Islam", "bass", "http://live.bassfmsalatiga.com:80", "93.2 FM"});
        matrixCursor.addRow(new Object[]{15, "Radio Nurussunnah", "Menerangi Hidup dengan Cahaya Sunnah", "nurussunnah", "http://live.nurussunnah.com:80", "107.7 FM"});
        matrixCursor.addRow(new Object[]{16, "Radio Arroyyan", "Wahana Pengokoh Iman", "aroyyan", "http://live.radioarroyyan.net:80", "OL"});
        matrixCursor.addRow(new Object[]{17, "Kajian Online Medan", "Media Dakwah Dunia Maya", "onlinemedan", "http://live.kajianonlinemedan.com:80", "OL"});
        matrixCursor.addRow(new Object[]{18, "Radio An-Nur Malang", "", "annur", "http://live.radiodakwah.com:80", ""});
        matrixCursor.addRow(new Object[]{19, "Kajian Online Barando", "Streaming Kajian", "barando", "http://kbarando.indostreamserver.com:8172", "OL"});
        matrixCursor.addRow(new Object[]{20, "Radio Suara Qur'an Lombok", "Masjid Fauzan Al-Fauzan Bagik Nyaka", "suaraquranlombok", "http://assunnahfm.com:9010", "100 FM"});
        matrixCursor.addRow(new Object[]{21, "Islamic Centre Bin Baz Jogja", "Pasantren BinBaz Jogja", "binbazjogja", "http://live.radiomedinah.com:80", "ICBB"});
        matrixCursor.addRow(new Object[]{22, "Rodja Bandung", "Menebar Cahaya Sunnah", "rodjabandung", "http://live.radiorodjabandung.com:80", "1476 AM"});
        matrixCursor.addRow(new Object[]{24, "MP3Quran Beautiful", "Murottal 24 Jam", "mp3qurannetbeautiful", "http://50.22.217.209:9992", "OL"});
        matrixCursor.addRow(new Object[]{25, "Al Hikmah Banyuwangi", "Radio Streaming Bayuwangi", "alhikmah", "http://158.69.119.235:8164", "98.8 FM"});
        matrixCursor.addRow(new Object[]{26, "An Najiyah Bandung", "Saluran Pendidikan Dakwah dan Tilawah", "annajiyah", "http://live4.rs3fm.com:8001/annajiyah", "OL"});
        matrixCursor.addRow(new Object[]{27, "RayFM Padang", "Memurnikan Aqidah Menebarkan Sunnah", "dareliman", "http://live2.indostreamserver.com:8074", "95.1 FM"});
        matrixCursor.addRow(new Object[]{28, "Ruziqa.tv Balikpapan", "Media Dakwah Online", "ruziqa", "http://199.167.134.163:8000/ruziqa", "OL"});
        matrixCursor.addRow(new Object[]{29, "Gema Madinah KalSel", "Radio Dakwah Ahlussunnah wal jamaah", "gemamadinah", "http://gemamadinah.com:8022", "OL"});
        matrixCursor.addRow(new Object[]{30, "Idzaatul Khoir Ponorogo", "Sahabat Muslim Sejati", "idzaatulkhoir", "http://119.82.232.93:80", "92.7 FM"});
        matrixCursor.addRow(new Object[]{31, "Radio Muslim Jakarta", "Radio Keluarga Sakinah", "radiomuslimjakarta", "http://live.beetecmedia.com:8000", "837 AM"});
        // The from array has six columns but only four view ids, so the default binding pairs the
        // first four columns with those views in order; getView then sets all four views itself
        // from the named columns.
        MenuRadio = new SimpleCursorAdapter(this, R.layout.radio_item, matrixCursor,
                dari, new int[]{R.id.titleradio, R.id.subtitleradio, R.id.titlefrekuensi, R.id.imgradio}) {
            @Override
            @SuppressLint("DefaultLocale")
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView inflates or recycles the row and does the default binding before
                // the overrides below.
                final View row = super.getView(position, convertView, parent);
                // get view item
                Cursor cursor = (Cursor) listViewRadio.getItemAtPosition(position);
                final String imageRadio = cursor.getString(cursor.getColumnIndexOrThrow("resimage"));
                final String titleRadio = cursor.getString(cursor.getColumnIndexOrThrow("namaradio"));
                final String subtitleRadio = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
                final String frekRadio = cursor.getString(cursor.getColumnIndexOrThrow("frek"));
                holder = new ViewHolder();
                holder.imgradio = (ImageView) row.findViewById(R.id.imgradio);
                holder.titleradio = (TextView) row.findViewById(R.id.titleradio);
                holder.subtitleradio = (TextView) row.findViewById(R.id.subtitleradio);
                holder.subtitleradio.setSelected(true);
                holder.titleFrek = (TextView) row.findViewById(R.id.titlefrekuensi);
                holder.play = (ImageButton) row.findViewById(R.id.play);
                // icon image radio
                Resources r = getResources();
                // Station images are drawables whose resource name equals the resimage value;
                // getIdentifier returns 0 for an unknown name and getDrawable(0) throws, so each
                // resimage must name an existing drawable.
                int picId = r.getIdentifier(imageRadio, "drawable", getPackageName());
                holder.imgradio.setImageDrawable(getResources().getDrawable(picId));
                // Upper-cased with the default locale.
                holder.titleradio.setText(titleRadio.toUpperCase());
                holder.titleFrek.setText(frekRadio);
                holder.subtitleradio.setText(subtitleRadio);
                // highlight the row of the station that is playing
                if (position == mSelectedItem) {
                    row.setBackgroundResource(R.drawable.background_radio_active);
                    holder.play.setImageResource(R.drawable.stop_button);
                    holder.titleradio.setTextColor(getResources().getColor(R.color.white));
                    holder.titleFrek.setTextColor(getResources().getColor(R.color.white));
                    holder.subtitleradio.setTextColor(getResources().getColor(R.color.white));
                } else {
                    row.setBackgroundResource(R.drawable.background_list_radio);
                    holder.play.setImageResource(R.drawable.play_button);
                    holder.titleradio.setTextColor(getResources().getColor(R.color.pitch_black));
                    holder.titleFrek.setTextColor(getResources().getColor(R.color.pitch_black));
                    holder.subtitleradio.setTextColor(getResources().getColor(R.color.pitch_black));
                    // Binding any inactive row clears the shared bit_stream label.
                    bit_stream.setText("");
                }
                MenuRadio.notifyDataSetChanged();
                // The listener captures this row's position and view, and a rebind of a recycled
                // row replaces it with one for the new position.
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row again at click time to get the image name, the title and
                        // the stream address.
                        Cursor cursor = (Cursor) listViewRadio.getItemAtPosition(position);
                        final String imageRadio = cursor.getString(cursor.getColumnIndexOrThrow("resimage"));
                        final String titleRadio = cursor.getString(cursor.getColumnIndexOrThrow("namaradio"));
                        final String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                        // default enabled
                        playbottom.setEnabled(true);
                        rec.setEnabled(true);
                        MenuRadio.notifyDataSetChanged();
                        if (row != null) {
                            // selectedPos is set only by setSelectedPosition; while it stays -1,
                            // the tapped row takes the inactive background here.
                            if (position == selectedPos) {
                                row.setBackgroundResource(R.drawable.background_radio_active);
                                ((ImageButton) v).setImageResource(R.drawable.stop_button);
                            } else {
                                row.setBackgroundResource(R.drawable.background_list_radio);
                            }
                        }
                        // Play acts as a toggle across the whole list, so any existing stream is
                        // stopped whichever row was tapped. Example: tapping row 4 with nothing
                        // playing sets mSelectedItem to 4 and starts that station; tapping row 1
                        // next stops the stream and sets mSelectedItem back to -1, so a second tap
                        // on row 1 is needed to start it.
                        if (audioStreamer != null) {
                            audioStreamer.stop();
                            audioStreamer = null;
                            ((ImageButton) v).setImageResource(R.drawable.play_button);
                            mSelectedItem = -1;
                            // Posted so the bottom bar resets after the click returns, with both
                            // buttons disabled until another station starts.
                            Runnable run = new Runnable() {
                                public void run() {
                                    playbottom.setImageResource(R.drawable.button_play_disabled);
                                    rec.setImageResource(R.drawable.button_rec_disabled);
                                    playbottom.setEnabled(false);
                                    rec.setEnabled(false);
                                    station_selected.setImageResource(R.drawable.transparent);
                                    radio_state.setText("");
                                    rec_status.setText("");
                                      rec.setEnabled(false);
                                    bit_stream.setText("Stopped");
                                }
                            };
                            handler.post(run);
                            mNotificationHelper.completed();
                        }else {
                            // Recorded before startRadio so the next rebind highlights this row.
                            mSelectedItem = position;

                            // icon image
                            Resources r = getResources();
                            int picId = r.getIdentifier(imageRadio, "drawable", getPackageName());
                            // The bottom-bar image uses the same name-to-drawable lookup as the
                            // row icon.
                            station_selected.setImageDrawable(getResources().getDrawable(picId));
                            startRadio(address, titleRadio);
                            playbottom.setImageResource(R.drawable.stop_bottom_button);
                            radio_state.setText(titleRadio);
                            radio_state.setSelected(true);
                            ((ImageButton) v).setImageResource(R.drawable.stop_button);
                        }

                    }
                });
                row.setTag(holder);
                return row;
            }
        };
        listViewRadio = (ListView) findViewById(R.id.list_radio);
        listViewRadio.setAdapter(MenuRadio);
        listViewRadio.setFastScrollEnabled(true);
        listViewRadio.setScrollingCacheEnabled(false);
        listViewRadio.getDrawingCache(false);
        listViewRadio.setItemsCanFocus(true);
        listViewRadio.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewRadio.setSelected(true);
        listViewRadio.setSelector(R.drawable.background_radio_active);

    }

    /**
     * Highlight position read by the play click handler; it stays -1 until setSelectedPosition
     * changes it.
     */
    private int selectedPos = -1;

    /**
     * Per-row view references, built in getView and attached as the row tag.
     */
    class ViewHolder {
        ImageView imgradio;
        TextView titleradio, titleFrek, subtitleradio;
        ImageButton play;
    }

    /**
     * Asks the list to rebind its rows, then returns selectedPos.
     */
    public int getSelectedPosition() {
        MenuRadio.notifyDataSetChanged();
        return selectedPos;
    }

    /**
     * Stores the position and rebinds the rows so the change shows.
     */
    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        MenuRadio.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rdi, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the activity open; it is left through the keluar menu item
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Stops the stream before opening HasilRekaman and finishing this activity, so no
            // stream started here keeps running.
            case R.id.hasilrekaman:
                if (audioStreamer != null)
                {
                    audioStreamer.stop();
                    audioStreamer = null;
                }
                Intent i = new Intent(this, HasilRekaman.class);
                startActivity(i);
                finish();
                break;
            case R.id.tentang:
                Intent m = new Intent(this, About.class);
                startActivity(m);
                break;
            // Closes the activity and clears the notification; onDestroy then stops any stream.
            case R.id.keluar:
                finish();
                mNotificationHelper.completed();
                break;
        }
        // Every case falls through to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the stream even when the activity is destroyed without a stop tap.
        if (audioStreamer != null) {
            audioStreamer.stop();
            audioStreamer = null;
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Any exception from clearing the notification is caught and discarded so teardown
        // finishes.
        try {
            mNotificationHelper.completed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Mutes the stream during an incoming call instead of stopping it, and restores the volume
     * when the call ends.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Marks that a ring lowered the volume, so the idle state only restores volume that this
        // listener itself muted.
        protected boolean mWasPlayingWhenCalled = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (audioStreamer != null && audioStreamer.isPlaying()) {
                    audioStreamer.setVolume(0, 0);
                    mWasPlayingWhenCalled = true;
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && mWasPlayingWhenCalled) {
                if (audioStreamer != null) {
                    audioStreamer.setVolume(1, 1);
                }
                mWasPlayingWhenCalled = false;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Passes the shared status views and bottom buttons to a new StreamingMediaPlayer2 so the
     * streamer can update them, and re-labels the notification with the station name.
     */
    public void startRadio(String radio_url, String radio_name) {
        // kill any previous player before starting a new one
        if (audioStreamer != null) {
            audioStreamer.stop();
            audioStreamer = null;
        }

        audioStreamer = new StreamingMediaPlayer2(this, radio_state, bit_stream, playbottom, rec, bytes_download, radio_name, radio_url);
        playbottom.setImageResource(R.drawable.stop_bottom_button);

        mNotificationHelper.createNotification(radio_name);

    }

    /**
     * Shows the action bar overflow menu even on devices with a hardware menu key, by setting
     * ViewConfiguration's private field sHasPermanentMenuKey to false through reflection.
     */
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws when the field is absent, and that case, like any other
            // failure here, is only logged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates two folders under the app's cache directory when they are absent; the mkdir results
     * are not checked.
     */
    public void getInternalStorage() {

        File Dir = new File(getCacheDir(), "recradiodakwah/hasilrekaman");
        File cacheDir = new File(getCacheDir(), "/recradiodakwah/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        if (!Dir.exists()) {
            Dir.mkdir();
        }
    }

    /**
     * Adds the position if absent and removes it if present. The Integer parameter makes remove
     * pick the remove(Object) overload, so it removes by value: with [3, 0], toggleSelected(3)
     * leaves [0], while toggleSelected(5) gives [3, 0, 5].
     */
    public void toggleSelected(Integer position) {
        if (selectedIds.contains(position))
            selectedIds.remove(position);
        else
            selectedIds.add(position);
    }
}
