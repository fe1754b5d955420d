/*
 * Plays an internet radio stream through MediaPlayer and can record the same stream to a file on a
 * background thread. The constructor starts playback at once. startPlayer builds a fresh player,
 * prepares it asynchronously and starts it in the prepared callback. The completion and error
 * callbacks release the player and rebuild it unless stop() has run. Recording opens a separate
 * ICY connection and copies bytes while recordStatus stays true. Progress and player state reach
 * the TextViews and buttons as Runnables posted to a Handler, so view updates run on the thread
 * that created this object.
 */
package app.idea.radiosunnah.controller;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import app.idea.radiosunnah.R;

import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StreamingMediaPlayer2 implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    MediaPlayer mediaPlayer;
    /**
     * Holds the playback position from the previous buffering update, so an unchanged position can
     * be shown as "Buffering...".
     */
    int lastposition = 0;
    /**
     * When set, statusPesan turns the label red and disables both buttons; it is set only when the
     * recording connection yields a null stream.
     */
    boolean error;
    private final Handler handler = new Handler();
    private TextView state_msg;
    private TextView bitstream;
    private ImageButton playButton;
    private ImageButton recordButton;
    private TextView bytes_download;
    private String radioName;
    private String urlRadio;
    private boolean stop;
    /**
     * Written from the UI side by stopRecord and stop, and read by the recording thread on each
     * loop pass; volatile makes the cleared value visible to that thread.
     */
    public volatile boolean recordStatus;
    /**
     * True from the moment the recording file is opened until the recording thread finishes;
     * statusPesan picks the record button icon from it.
     */
    private boolean recording = false;

    public StreamingMediaPlayer2(Context con, TextView radio_state, TextView bit_stream, ImageButton play, ImageButton rec, TextView bytes_download, String radio_name, String urlRadio) {
        radio_state.setSelected(true);
        this.state_msg = radio_state;
        this.bitstream = bit_stream;
        this.playButton = play;
        this.recordButton = rec;
        this.bytes_download = bytes_download;
        this.radioName = radio_name;
        this.urlRadio = urlRadio;

        // Playback starts inside the constructor, so every field must be assigned before this
        // call.
        startPlayer();
    }

    public void startPlayer() {
        recordSizeMessage("");
        // A new instance is needed each time because the completion and error callbacks release
        // the old one before calling back here.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(urlRadio);
            // prepareAsync returns before the player is ready, so isPlaying below is normally
            // false and the listener starts playback once preparation ends.
            mediaPlayer.prepareAsync();
            statusPesan(radioName, "Connecting...");
        } catch (Exception e) {
            // A failing data source is only logged, and the "Connecting..." status is then never
            // posted.
            e.printStackTrace();
        }

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        }
    }

    /**
     * Setting stop keeps the completion and error callbacks from reconnecting. Clearing
     * recordStatus ends the recording loop. A null player keeps queued status updates off the
     * released one.
     */
    public synchronized void stop() {
        recordSizeMessage("");
        mediaPlayer.pause();
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        stop = true;
        recordStatus = false;
    }

    public void record() {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    recordStatus = true;
                    recordDownload();
                } catch (IOException e) {
                    // A recording that can't start, or is cut off, ends here and says so.
                    recordStatus = false;
                    recordSizeMessage("Recording failed");
                }
                // Reset on both the success path and the failure path, so the record button goes
                // back to its start icon.
                recording = false;
            }

        };
        // The work runs on its own thread because recordDownload blocks on network reads until
        // recording is stopped.
        new Thread(r).start();
    }

    public void recordDownload() throws IOException {
        // Dots separate the time fields instead of colons so that the text can be used in a file
        // name.
        String timeStamp = new SimpleDateFormat("E d MMM y HH.mm.ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
        // The directory is created here when missing, as FileOutputStream throws without it.
        // The name comes from the current station label plus the timestamp.
        File recordFile = new File(Environment.getExternalStorageDirectory()
                + "/recradiodakwah/hasilrekaman", state_msg.getText().toString() + "-" + timeStamp + ".mp3");
        recordFile.getParentFile().mkdirs();

        FileOutputStream recordStream = new FileOutputStream(recordFile);

        recording = true;

        try {
            // The URL stream handler factory can be set only once per JVM, and a later call throws
            // an Error. The catch below absorbs that Error, so later recordings reuse the handler
            // that is already installed.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("LOG", "Asking for stream handler for protocol: '" + protocol + "'");
                    return ("icy".equals(protocol)) ? new IcyURLStreamHandler() : null;
                }
            });
        } catch (Throwable t) {
            Log.w("LOG", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

        // Rewriting the scheme to icy routes the connection through the IcyURLStreamHandler
        // registered above.
        final String recUrlRadio = urlRadio.replace("http", "icy");
        final URLConnection cn = new URL(recUrlRadio).openConnection();
        // A stream that sends nothing for 60 s throws from read(), which ends the recording
        // through the IOException that record() reports.
        cn.setReadTimeout(60000);
        cn.connect();

        final InputStream stream = cn.getInputStream();


        if (stream == null) {
            error = true;
            recordSizeMessage("Connection problem");
        }

        int recordedBytes = 0;

        do {/*Read ur stream of Bytes from URL*/

            // A fresh 32 KB buffer is used on each pass; only the first numread bytes of it are
            // written.
            byte[] buf = new byte[32768];

            int numread = stream.read(buf);

            // read returns -1 at the end of the stream, which ends the loop and closes the file.
            if (numread <= 0) {
                break;
            } else if (recordStatus) {

                recordStream.write(buf, 0, numread);
                recordedBytes += numread;
                // Integer division first truncates the bytes to whole KB, then the float division
                // gives MB: 1,572,864 bytes gives 1536, shown as "1.50 MB".
                recordSizeMessage(String.format("%.2f", (recordedBytes / 1024) / 1024.0f) + " MB");

                synchronized (this) {
                    if (mediaPlayer != null) {
                        // Synchronized like stop(), so the player cannot be released between the
                        // null check and the volume call.
                        mediaPlayer.setVolume(1f, 1f);
                    }
                }
            } else {
                // The loop condition is false right after this branch, so it only clears the
                // counter on the way out.
                recordedBytes = 0;
            }
        } while (recordStatus);

        recordStream.close();
    }

    private void recordSizeMessage(final String msg) {
        Runnable updater = new Runnable() {
            public void run() {
                bytes_download.setText("" + msg);
            }
        };
        // Posting lets the recording thread call this method without touching the views directly.
        handler.post(updater);
    }

    //fungsi pesan status radio
    private void statusPesan(final String msg, final String bit) {

        Runnable updater = new Runnable() {
            public void run() {

                state_msg.setTextColor(Color.BLACK);
                state_msg.setSelected(true);
                if (error) {
                    state_msg.setTextColor(Color.rgb(229, 39, 39));
                    state_msg.setSelected(true);
                    playButton.setBackgroundResource(R.drawable.button_play_disabled);
                    recordButton.setBackgroundResource(R.drawable.button_rec_disabled);
                    playButton.setEnabled(false);
                    recordButton.setEnabled(false);
                }
                // This check runs after the error block, so a playing player re-enables both
                // buttons even when error is set.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                    playButton.setBackgroundResource(R.drawable.button_stop);
                    playButton.setEnabled(true);
                    if (recording) {
                        recordButton.setBackgroundResource(R.drawable.button_stop_record);
                        recordButton.setEnabled(true);
                    }
                    if (!recording) {
                        recordButton.setBackgroundResource(R.drawable.button_start_record);
                        recordButton.setEnabled(true);
                    }
                }
                // The second argument of statusPesan: "Connecting...", "Buffering..." or the
                // position in brackets.
                bitstream.setText("" + bit);
                if (!error) {
                    state_msg.setTextColor(Color.WHITE);
                }
                state_msg.setSelected(true);
            }
        };
        handler.post(updater);

    }

    //close recording
    public void stopRecord() {
        // The recording loop sees this only after its current read returns, so a blocked read can
        // delay the stop for up to the 60 s timeout.
        recordStatus = false;
    }

    //playing
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    //set volume
    public void setVolume(int left, int right) {
        // MediaPlayer takes volumes from 0 to 1 as floats, so among int arguments only 0 and 1
        // give distinct levels.
        mediaPlayer.setVolume(left, right);
    }

    //fungsi reset
    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        Log.i("", "OnCompletion call stop-> release()");
        mediaPlayer.stop();
        mediaPlayer.release();
        // Only stop() sets this flag, so a stream that ends on its own reconnects automatically.
        if (!stop) {
            startPlayer();
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp,
                                  int percent) {
        if (mp.getCurrentPosition() == lastposition) {
            statusPesan(radioName, "Buffering...");
        } else {
            // The position is in milliseconds; a player five seconds in shows "[5000]".
            statusPesan(radioName, "[" + mp.getCurrentPosition() + "]");
        }
        // Saved for the next update, whose comparison decides between "Buffering..." and a
        // position.
        lastposition = mp.getCurrentPosition();
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        mediaPlayer.release();
        // As in onCompletion, a player that has not been stopped is rebuilt with the same URL.
        if (!stop) {
            startPlayer();
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false marks info events as not handled here.
        return false;
    }
}
