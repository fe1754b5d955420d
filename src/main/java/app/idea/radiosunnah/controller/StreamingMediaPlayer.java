/*
 * Plays an internet radio stream. A background thread appends the stream to a cache file, and
 * MediaPlayer instances play numbered copies of that file, each replaced by a larger copy as
 * playback nears its end. The download loop and the handler-posted runnables share mediaPlayer,
 * dur, counter and the byte counters, and the swap, stop() and one block in the loop hold the
 * object lock so that a player is not released mid-use. While recording is on, the same bytes also
 * go to a file under recradiodakwah/hasilrekaman.
 */
package app.idea.radiosunnah.controller;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import app.idea.radiosunnah.R;

import com.spoledge.aacdecoder.IcyURLStreamHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

public class StreamingMediaPlayer implements MediaPlayer.OnPreparedListener {

    /**
     * Counted in units of 1000 bytes, as totalKbRead is. At a full 32,768 bytes per read, seven
     * reads give 229 and eight give 262, so playback waits for the eighth read.
     */
    private static final int INTIAL_KB_BUFFER = 255;

    private TextView bitstream;
    private TextView bytes_download;
    private TextView state_msg;

    private ImageButton playButton ;
    private ImageButton recordButton;

    int curPosition;
    private File downloadingMediaFile;
    private boolean isInterrupted;
    String radioName;

    public boolean isloading = false;
    public boolean error = false;

    /**
     * record() and stopRecord() write this flag while the download thread reads it, so it is
     * volatile.
     */
    public volatile boolean recording ;
    public FileInputStream fis;

    // KOMPONEN PLAY
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;

    // KOMPONEN RECORD
    FileOutputStream recordStream = null;
    private int incrementalBytesRead;
    private int totalKbRead = 0;
    private int recordedBytes = 0;
    private File recordFile = null;

    /**
     * Length in ms of the file the current player prepared. It stays 0 until a first player is
     * prepared and is reset to 0 when startStreaming reconnects after an error.
     */
    private int dur = 0;
    /**
     * Suffix for the numbered cache copies stream0.dat, stream1.dat and so on.
     */
    private int counter = 0;

    /**
     * The handler field binds to the Looper of the constructing thread, so the constructor must
     * run on a Looper thread such as the UI thread; every posted UI update and player swap runs
     * there.
     */
    public StreamingMediaPlayer(Context context
            , TextView radio_state
            , TextView bit_stream
            , ImageButton play
            , ImageButton rec
            , TextView bytes_download
            , String radio_name) {

        // Membuat state_msg/radio_info untuk scroll otomatis
        radio_state.setSelected(true);
        state_msg = radio_state;
        bitstream = bit_stream;
        playButton = play;
        recordButton = rec;
        this.bytes_download = bytes_download;
        radioName = radio_name;
    }

    /**
     * Downloads on a new thread. On an IOException it sets error, shows a message, clears dur and
     * calls itself again unless interrupted. A dropped connection is therefore retried on a fresh
     * thread until interrupt() or stop() runs.
     */
    public void startStreaming(final String mediaUrl,
            final long mediaLengthInKb,
            final long mediaLengthInSeconds) throws IOException {

        //create local application directory /recradiodakwah
        new File(Environment.getExternalStorageDirectory() + "/recradiodakwah").mkdirs();
        new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/cache").mkdirs();
        new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/hasilrekaman").mkdirs();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    downloadAudioIncrement(mediaUrl);
                } catch (IOException e) {
                    error = true;

                    statusPesan("","Connection problems");

                    try {
                        dur = 0;
                        if(!isInterrupted){
                            startStreaming(mediaUrl, mediaLengthInKb, mediaLengthInSeconds);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        new Thread(r).start();
    }

    public void downloadAudioIncrement(String mediaUrl) throws IOException {

        // Register the 'icy' URL Stream Hanlder
        try {
            // The factory can be set only once per JVM, and a second call throws an Error.
            // Catching Throwable lets later connections reuse the handler that was set the first
            // time.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    Log.d("LOG", "Asking for stream handler for protocol: '" + protocol + "'");
                    if ("icy".equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
        } catch (Throwable t) {
            Log.w("LOG", "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

            isloading = true;

            // Changing the scheme to icy makes the factory above supply IcyURLStreamHandler.
            mediaUrl = mediaUrl.replace("http","icy");
            URL url = new URL(mediaUrl);
            URLConnection cn = url.openConnection();
            // A read that blocks for 60 s throws an IOException, which reaches the retry in
            // startStreaming.
            cn.setReadTimeout(60000);
            cn.connect();

            statusPesan("","Connecting..");

            InputStream stream = cn.getInputStream();
            statusPesan("","Please wait...");

            if (stream == null) {
                error = true;
                statusPesan("", "Connection problem");
            }

            // Recreated empty on each connect and grown for the whole session. Players never open
            // it directly, only copies of it.
            downloadingMediaFile = new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/cache/", "streaming.dat");
            if (downloadingMediaFile.exists()) {
                downloadingMediaFile.delete();
            }

            FileOutputStream out = new FileOutputStream(downloadingMediaFile);
            final int maxBufferSize = 1024 * 32;
            byte buf[] = new byte[maxBufferSize];
            int totalBytesRead = 0;

            // Playback starts once INTIAL_KB_BUFFER KB have been read.
            setIncrementalBytesRead(0);
            // Each pass writes one chunk to the cache and, if recording, to the recording, then
            // posts a buffer check. The loop ends when a read returns no data or once interrupt()
            // or stop() has run.
            do {
                int numread = stream.read(buf);
                if (numread <= 0)
                    break;
                out.write(buf, 0, numread);

                //RECORDING IMPLEMENTATION
                // cek recording procedure
                if (recordingStatus()) {
                    // recording

                    recordStream.write(buf, 0, numread); //record file

                    recordedBytes += numread; //size file

                    // Dividing by 1024 as integers drops partial KB: 3,500,000 bytes gives
                    // 3417 KB, which shows "3.34 MB".
                    recordSizeMessage(String.format("%.2f", ((float) (recordedBytes / 1024) / 1024)) + " MB");

                    synchronized (this) {
                        if (mediaPlayer !=null) {
                            mediaPlayer.setVolume(1, 1);
                        }
                    }

                } else {
                    // Resetting here makes the size count of each new recording start at zero.
                    recordedBytes = 0;
                }

                // Until a first player has prepared (dur is 0 until then), a player that is not yet
                // playing starts as soon as its prepare finishes. Later players keep the listener
                // that the swap gave them. The lock keeps stop() and the swap from releasing the
                // player between these calls.
                synchronized (this) {
                    if (mediaPlayer != null && !isInterrupted && !mediaPlayer.isPlaying() && dur == 0) {
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {

                                dur = mediaPlayer.getDuration();
                                mediaPlayer.start();
                            }
                        });
                    }
                }

                totalBytesRead += numread;

                incrementalBytesRead += numread;
                totalKbRead = totalBytesRead / 1000;

                if (totalKbRead < INTIAL_KB_BUFFER) {
                    statusPesan("","Preparing...");
                }else {
                    // numread / 128 equals numread * 8 / 1024, the chunk size in kilobits; a
                    // 16,384-byte read shows [ 128.00 kb ].
                    statusPesan(this.radioName, "[ "+String.format("%.2f", numread / 128.0F)+" kb ]");
                    isloading = false;
                }

                testMediaBuffer();
            } while (validateNotInterrupted());


            stream.close();
            out.close();

        statusPesan("","");
        // The cleanup runs here only when the stream ended by itself; stop() posts it on its own.
        if (validateNotInterrupted()) {
            fireDataFullyLoaded();
        }
    }

    /**
     * Once the flag is set, it pauses any current player and returns false. It also serves as the
     * download loop's condition, so the loop exits at its next check.
     */
    private synchronized boolean validateNotInterrupted() {
        if (isInterrupted) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }

            return false;
        } else {
            return true;

        }
    }

    /**
     * Holding the lock keeps the swap and the download loop's listener block from using the player
     * while it is released. The download thread notices the flag only after its current read
     * returns.
     */
    public synchronized void stop() {
        isInterrupted = true;
        validateNotInterrupted();
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try{
            fireDataFullyLoaded();
        }catch (Exception e){

        }
    }

    /**
     * Shows the final size and clears the flag, so the download thread stops writing to
     * recordStream from its next chunk.
     */
    public void stopRecord(){
        recordSizeMessage(String.format("%.2f", ((float) (recordedBytes / 1024) / 1024)) + " MB");
        recording = false ;

    }

    public boolean recordingStatus(){
        return recording;
    }

    /**
     * Like setVolume, this needs a non-null player, which exists only from the first player's
     * creation until stop().
     */
    public boolean isPlaying(){
        return mediaPlayer.isPlaying();
    }

    public void setVolume(int min, int max){
        mediaPlayer.setVolume(min, max);
    }

    /**
     * Runs on the handler after every chunk. With no player, it creates one once totalKbRead
     * reaches 255. With a player, it swaps when 1000 ms or less is left: dur 30,000 and position
     * 29,200 leave 800, so the swap runs.
     */
    private void testMediaBuffer() {
        Runnable updater = new Runnable() {
            public void run() {

                if (mediaPlayer == null) {
                    // Only create the MediaPlayer once we have the minimum buffered data
                    if (totalKbRead >= INTIAL_KB_BUFFER) {
                        try {
                            startMediaPlayer();
                            mediaPlayer.setVolume(1,1);

                        } catch (Exception e) {

                        }
                    }
                } else {
                    if ((dur - mediaPlayer.getCurrentPosition()) <= 1000) {
                        transferBufferToMediaPlayer();
                    }
                }
            }
        };
        handler.post(updater);
    }

    /**
     * Copies the cache into the next numbered file and builds a player on it. The player only
     * prepares here, and the listener set by the download loop starts it.
     */
    private void startMediaPlayer() {
        try {

            File bufferedFile = new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/cache/", "stream" + (counter++) + ".dat");
            moveFile(downloadingMediaFile, bufferedFile);



            mediaPlayer = createMediaPlayer(bufferedFile);

            startPlayProgressUpdater();
            playButton.setEnabled(true);

            mediaPlayer.setVolume(1,1);

        } catch (IOException e) {
        }
    }

    /**
     * prepareAsync returns at once, so callers get a player that is still preparing and must wait
     * for an OnPreparedListener before reading its duration or starting it.
     */
    private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        try {
            fis = new FileInputStream(mediaFile);
            mPlayer.reset();
            mPlayer.setDataSource(fis.getFD());
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.prepareAsync();
        }finally {
            // The player holds its own handle to the descriptor once setDataSource returns, so the
            // stream can be closed here.
            fis.close();
        }
        return mPlayer;


    }


    boolean wasPlaying ;
    /**
     * Builds a new player on a fresh copy that holds the whole stream since connecting, then
     * resumes it at the old position.
     */
    private synchronized void transferBufferToMediaPlayer() {
        try {
            // First determine if we need to restart the player after transferring data...e.g. perhaps the user pressed pause


            wasPlaying = mediaPlayer.isPlaying();
            curPosition = mediaPlayer.getCurrentPosition();


            File oldBufferedFile = new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/cache/", "stream" + counter + ".dat");
            File bufferedFile = new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/cache/", "stream" + (counter++) + ".dat");

            bufferedFile.deleteOnExit();
            moveFile(downloadingMediaFile, bufferedFile);


            MediaPlayer oldPlayer = mediaPlayer;
            // Pausing first silences the old player while the new one is built; the old player is
            // released once its replacement exists.
            mediaPlayer.pause();

            mediaPlayer = createMediaPlayer(bufferedFile);
            oldPlayer.release();


            // Restore state as needed... The old player is at its end when its position is.
            boolean atEndOfFile = dur - curPosition <= 1000;

            if (wasPlaying || atEndOfFile) {

                // When prepared, the new player takes the larger file's length and seeks to where
                // the old one stopped. For example, a 45,000 ms file resumes at 29,200 ms instead
                // of at its start.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        dur = mediaPlayer.getDuration();

                        mediaPlayer.seekTo(curPosition);
                        mediaPlayer.start();
                    }
                });



            }

            oldBufferedFile.delete();
        } catch (Exception e) {
        }
    }


    private void fireDataFullyLoaded() {
        Runnable updater = new Runnable() {
            public void run() {
                if (downloadingMediaFile != null) {
                    downloadingMediaFile.delete();
                }
                bitstream.setText("[OFF AIR]");

                new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/cache/", "stream0.dat").delete();


            }
        };
        handler.post(updater);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Reschedules itself every 1000 ms and stops posting at the first check that finds the player
     * not playing.
     */
    public void startPlayProgressUpdater() {
        if (mediaPlayer.isPlaying()){
            Runnable notification = new Runnable() {
                public void run() {
                    startPlayProgressUpdater();
                }
            };

            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * Unlike stop(), this pauses the player but keeps it, and it posts no cleanup.
     */
    public void interrupt() {
        playButton.setEnabled(false);
        isInterrupted = true;
        validateNotInterrupted();
    }

    /**
     * Called from the download thread, so the view changes are posted to the handler. When error
     * is set, both buttons are disabled; while playing, the record button's image follows
     * recording.
     */
    private void statusPesan(final String msg,final String bit) {
        Runnable updater = new Runnable() {
            public void run() {
                state_msg.setTextColor(Color.BLACK);
                state_msg.setSelected(true);
                if (error){
                    state_msg.setTextColor(Color.rgb(229,39,39));
                    state_msg.setSelected(true);
                    playButton.setBackgroundResource(R.drawable.button_play_disabled);
                    recordButton.setBackgroundResource(R.drawable.button_rec_disabled);
                    playButton.setEnabled(false);
                    recordButton.setEnabled(false);
                }
                if(mediaPlayer != null && mediaPlayer.isPlaying()){

                    playButton.setBackgroundResource(R.drawable.button_stop);
                    playButton.setEnabled(true);

                    if (recording){
                        recordButton.setBackgroundResource(R.drawable.button_stop_record);
                        recordButton.setEnabled(true);
                    }

                    if(!recording){
                        recordButton.setBackgroundResource(R.drawable.button_start_record);
                        recordButton.setEnabled(true);
                    }
                }
                bitstream.setText(""+bit);
                state_msg.setTextColor(Color.WHITE);
                state_msg.setSelected(true);
            }            
        };
        handler.post(updater);
    }

    /**
     * The time in the file name uses dots rather than colons. The stream is opened before the
     * volatile flag is set, so a download thread that sees recording as true also sees
     * recordStream.
     */
    public void record() throws FileNotFoundException {

        String timeStamp = new SimpleDateFormat("E d MMM y HH.mm.ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
        recordFile = new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/hasilrekaman", state_msg.getText().toString()+"-" +timeStamp+".mp3");
        recordStream = new FileOutputStream(recordFile);

        recording = true;

    }

    private void recordSizeMessage(final String msg) {
        Runnable updater = new Runnable() {
            public void run() {

                bytes_download.setText(""+msg);

            }
        };
        handler.post(updater);
    }

    /**
     * Copies rather than moves: the source stays in place and the target is overwritten. A missing
     * source or a read or write failure raises an IOException naming both paths, while errors on
     * close are ignored.
     */
    public void moveFile(File oldLocation, File newLocation) throws IOException {

        if ( oldLocation.exists( )) {
            BufferedInputStream  reader = new BufferedInputStream( new FileInputStream(oldLocation) );
            BufferedOutputStream  writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
            try {
                byte[]  buff = new byte[1024*32]; //32kb
                int     len;
                while (( len = reader.read(buff, 0, buff.length)) != -1) {
                    writer.write(buff, 0, len);
                }
            }catch (IOException e) {
                throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
            }finally {
                if (reader != null){
                    try {
                        writer.close();
                        reader.close();
                    } catch (IOException ex){

                    }
                }
            }
        }else{
            throw new IOException("Old location does not exist when transferring "+ oldLocation.getPath() + " to " + newLocation.getPath() );
        }
    }

    public int getIncrementalBytesRead() {
        return incrementalBytesRead;
    }

    public void setIncrementalBytesRead(int incrementalBytesRead) {
        this.incrementalBytesRead = incrementalBytesRead;
    }

    /**
     * Stores the prepared file's length in dur, which testMediaBuffer uses to tell when the file
     * is nearly played out.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        dur = player.getDuration();
        player.start();
    }
}
