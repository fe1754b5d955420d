/*
 * Shows a fixed list of streaming stations and plays one at a time through a StreamingMediaPlayer
 * kept in audioStreamer. repoRadio fills an in-memory cursor and an adapter whose getView styles
 * the playing row and wires each row's play button to start or stop a stream. startRadio replaces
 * the streamer and puts the station name in the notification held by mNotificationHelper. The
 * bottom stop button and the record button act on the current streamer; the row play button
 * enables them and stopping disables them again. A phone-state listener mutes the stream while
 * ringing, and onDestroy stops the stream, unregisters that listener and clears the notification.
 */
package app.idea.radiosunnah.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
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
import app.idea.radiosunnah.controller.StreamingMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class RDI extends Activity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener {

	private SimpleCursorAdapter MenuRadio;
	private ListView listViewRadio;
	/**
	 * Reassigned by every getView call, so it holds the views of the row built most recently.
	 */
	private ViewHolder holder;


	/**
	 * Null whenever nothing is playing; the row play button treats non-null as "stop" and null as
	 * "start".
	 */
	private StreamingMediaPlayer audioStreamer;

	private MyNotification mNotificationHelper;

	private ImageView station_selected;
	private TextView radio_state,rec_status ,bytes_download,bit_stream;
	private ImageButton rec ;
	private ImageButton playbottom;

	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread
	 * after the current handler returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Changed only by toggleSelected.
	 */
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();


	PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		// Set only when this listener muted a playing stream, so volume is restored on idle only
		// in that case.
		protected boolean mWasPlayingWhenCalled = false;
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			// Only ringing and idle are handled; during an answered call the stream stays muted
			// until the call returns to idle.
			if(state==TelephonyManager.CALL_STATE_RINGING)
			{
				if (audioStreamer != null && audioStreamer.isPlaying())
				{
					audioStreamer.setVolume(0,0);
					mWasPlayingWhenCalled = true;
				}
			}
			else if (state==TelephonyManager.CALL_STATE_IDLE)
			{
				if (mWasPlayingWhenCalled)
				{
					if (audioStreamer != null)
					{
						audioStreamer.setVolume(1,1);
					}
					mWasPlayingWhenCalled = false;
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	};

	/**
	 * Changed only through setSelectedPosition and compared against row positions in the play
	 * click handler.
	 */
	private int selectedPos = -1;
	/**
	 * List position of the playing row, or -1 when none; getView draws that row with the active
	 * background and stop icon.
	 */
	private int mSelectedItem = -1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these two calls stay above
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		setTitle(R.string.app_name);
		setContentView(R.layout.radio_dakwah);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setCustomView(R.layout.window_title);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);
        }
		// An empty-titled notification exists from start-up; startRadio later posts one with the
		// station name.
		mNotificationHelper = new MyNotification(getApplicationContext());
		mNotificationHelper.createNotification("");

		getOverflowMenu();
		// Must run before listViewRadio is used below, because repoRadio is what assigns that
		// field.
		repoRadio();

		// With the EXIT extra the activity finishes and clears its notification, yet the rest of
		// onCreate still runs on this instance.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			mNotificationHelper.completed();
		}

		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Registration is undone in onDestroy with LISTEN_NONE.
		mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


		listViewRadio.setSelector(R.drawable.selector);

		station_selected	= (ImageView) findViewById(R.id.imgradiobottom);

		radio_state	= (TextView) findViewById(R.id.titleradio);
		radio_state.setText("");
		radio_state.setSelected(true);

		bit_stream = (TextView) findViewById(R.id.bytestream);
		bit_stream.setText("");

		rec_status =(TextView) findViewById(R.id.titlestatus);
		rec_status.setText("");

		bytes_download =	(TextView) findViewById(R.id.bytesdownload);
		bytes_download.setText("");

		playbottom =	(ImageButton)findViewById(R.id.playbottom);
		// Both bottom buttons start disabled because their listeners use audioStreamer, which
		// stays null until a row's play button starts a stream.
		playbottom.setEnabled(false);

		rec	= (ImageButton)findViewById(R.id.rec);
		rec.setEnabled(false);


		playbottom.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Depends on audioStreamer being non-null, which holds while this button is
				// enabled.
				audioStreamer.stop();
				audioStreamer = null;
				holder.play.setImageResource(R.drawable.play_button);

				// Clearing the playing position makes the next getView draw every row with the
				// idle look.
				mSelectedItem = -1;
				Runnable run = new Runnable() {
					public void run() {
						playbottom.setImageResource(R.drawable.button_play_disabled);
						rec.setImageResource(R.drawable.button_rec_disabled);
						playbottom.setEnabled(false);
						rec.setEnabled(false);
						radio_state.setText("Stopped");
						MenuRadio.notifyDataSetChanged();
					}
				};
				handler.post(run);

				mNotificationHelper.completed();

			}
		});


		// Usable only after a stream has started, since it reads audioStreamer.recording.
		rec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MenuRadio.notifyDataSetChanged();

				// The look and label follow audioStreamer.recording, which also decides below
				// whether to start or stop recording.
				if(!audioStreamer.recording){
					rec.setImageResource(R.drawable.rec_stop_button);
					rec.setTag("Recording");
					rec_status.setText("Recording..");
				}else{
					rec.setImageResource(R.drawable.rec_start_button);
					rec.setTag(null);
					rec_status.setText("Recorded.");
				}

				try {
					// recording is read again here, before record or stopRecord changes it, so
					// this branch matches the label chosen above.
					if(!audioStreamer.recording){
						audioStreamer.record();
					}else if(audioStreamer.recording){

						audioStreamer.stopRecord();
						Toast.makeText( getBaseContext(),"Location: " + Environment.getExternalStorageDirectory() + "/recradiodakwah/hasilrekaman",Toast.LENGTH_LONG).show();
					}

					// The same short sound plays on both start and stop; the player releases
					// itself when it completes.
					final MediaPlayer m = MediaPlayer.create(getApplicationContext(),R.raw.recordstart);
					m.start();
					m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							m.release();

						}
					});


				} catch (final IOException e) {
					e.printStackTrace();
				}

			}

		});


	}

	/**
	 * Each row carries an _ID, a display name, subtitle, drawable name, stream address and a short
	 * band label; list positions follow insertion order, not the _ID values.
	 */
	public void repoRadio()
	{
		String[] dari = { BaseColumns._ID, "namaradio", "subtitle","resimage" , "address","frek"};
		MatrixCursor matrixCursor = new MatrixCursor(dari);
		// The activity then manages this cursor's lifecycle along with its own.
		startManagingCursor(matrixCursor);

		matrixCursor.addRow(new Object[] { 1, "Radio Rodja", "Menebar Cahaya Sunnah","rodja" ,"http://live.radiorodja.com:80", "756 AM"});
		matrixCursor.addRow(new Object[] { 2, "Radio Muslim", "Memurnikan Aqidah\nMenebarkan Sunnah","muslim","http://live.radiomuslim.com","107.8 FM"});
		matrixCursor.addRow(new Object[] { 3, "Radio Hang-fm", "Radio Sunnah","hang","http://live.hang106.com:80","106 FM"});
		matrixCursor.addRow(new Object[] { 4, "Radio Hidayah", "Saluran Tilawah Al-Qur'an\nDan Kajian Ilmiah Islam","hidayahfm","http://radio.hidayahfm.com:9988","103.4 FM"});
		matrixCursor.addRow(new Object[] { 5, "Radio Suara Quran", "Suara Quran Solo","suaraquran","http://www.radiodakwah.com:8010","107.6 FM"});
		matrixCursor.addRow(new Object[] { 6, "Radio Assunnah", "Saluran Kajian Islam \n& Tilawah Qur'an","assunnah","http://live.radiosunnah.net:80","94.3 FM"});
		matrixCursor.addRow(new Object[] { 7, "Radio Al-Iman", "Radio Sunnah\nAhli Sunnah Wal Jama'ah","aliman","http://live2.suaraaliman.com:80","846 AM"});
		matrixCursor.addRow(new Object[] { 10, "Radio Mu'adz", "Radio Sunnah","muaz","http://live.radiomuadz.com:80","94.3 FM"});
		matrixCursor.addRow(new Object[] { 11, "Miraath.net", "Ceramah Berbahasa Arab","miraath","http://miraath.net:7070","SA"});
		matrixCursor.addRow(new Object[] { 12, "Radio IbnulQoyyim","Radio Online An-Nashihah","ibnulqayyim","http://ibnulqoyyim.onlivestreaming.net:10790","OL"});
		matrixCursor.addRow(new Object[] { 13, "Radio Kita", "Kajian Islam dan Tilawah Al Quran","kita","http://live.radiokita.or.id:80","105.2 FM"});
		matrixCursor.addRow(new Object[] { 14, "Radio BASS", "Mengenal Indahnya Islam","bass","http://live.bassfmsalatiga.com:80","93.2 FM"});
		matrixCursor.addRow(new Object[] { 15, "Radio Nurussunnah","Menerangi Hidup dengan Cahaya Sunnah","nurussunnah","http://live.nurussunnah.com:80","107.7 FM"});
		matrixCursor.addRow(new Object[] { 16, "Radio Arroyyan", "Wahana Pengokoh Iman","aroyyan","http://live.radioarroyyan.net:80","OL"});
		matrixCursor.addRow(new Object[] { 17, "Kajian Online Medan", "Media Dakwah Dunia Maya","onlinemedan","http://live.kajianonlinemedan.com:80","OL"});
		matrixCursor.addRow(new Object[] { 19, "Kajian Online Barando", "Streaming Kajian","barando","http://kbarando.indostreamserver.com:8172","OL"});
		matrixCursor.addRow(new Object[] { 20, "Radio Suara Qur'an Lombok", "Masjid Fauzan Al-Fauzan Bagik Nyaka","suaraquranlombok","http://assunnahfm.com:9010","100 FM"});
		matrixCursor.addRow(new Object[] { 21, "Islamic Centre Bin Baz Jogja", "Pasantren BinBaz Jogja","binbazjogja","http://live.radiomedinah.com:80","ICBB"});

		matrixCursor.addRow(new Object[] { 22, "Rodja Bandung", "Menebar Cahaya Sunnah","rodjabandung" ,"http://live.radiorodjabandung.com:80", "1476 AM"});
		matrixCursor.addRow(new Object[] { 24, "MP3Quran Beautiful", "Murottal 24 Jam","mp3qurannetbeautiful" ,"http://50.22.217.209:9992", "OL"});
		matrixCursor.addRow(new Object[] { 25, "Al Hikmah Banyuwangi", "Radio Streaming Bayuwangi","alhikmah" ,"http://69.64.33.125:8164", "98.8 FM"});
		matrixCursor.addRow(new Object[] { 26, "An Najiyah Bandung", "Saluran Pendidikan Dakwah dan Tilawah","annajiyah" ,"http://live4.rs3fm.com:8001/annajiyah", "OL"});
		matrixCursor.addRow(new Object[] { 27, "RayFM Padang", "Memurnikan Aqidah Menebarkan Sunnah","dareliman" ,"http://live2.indostreamserver.com:8074", "95.1 FM"});
		matrixCursor.addRow(new Object[] { 28, "Ruziqa.tv Balikpapan", "Media Dakwah Online","ruziqa" ,"http://199.167.134.163:8000/ruziqa", "OL"});
		matrixCursor.addRow(new Object[] { 29, "Gema Madinah KalSel", "Radio Dakwah Ahlussunnah wal jamaah","gemamadinah" ,"http://113.20.29.219:8022", "OL"});
		matrixCursor.addRow(new Object[] { 30, "Idzaatul Khoir Ponorogo", "Sahabat Muslim Sejati","idzaatulkhoir" ,"http://s7.myradiostream.com:52074", "92.7 FM"});
		matrixCursor.addRow(new Object[] { 31, "Radio Muslim Jakarta", "Radio Keluarga Sakinah","radiomuslimjakarta" ,"http://live.radiomuslimjakarta.com:8000", "837 AM"});

		// The from and to arrays are paired by index and the to array is shorter, so getView below
		// resets the texts and image after super.getView binds them.
		MenuRadio =  new SimpleCursorAdapter(this,R.layout.radio_item,matrixCursor,dari,new int[] { R.id.titleradio,R.id.subtitleradio,R.id.titlefrekuensi,R.id.imgradio }){

			@SuppressLint("DefaultLocale")
			public View getView(final int position, View convertView, ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);

				// Moves the shared cursor to this row's position before the columns are read.
				Cursor cursor = (Cursor) listViewRadio.getItemAtPosition(position);

				String imageRadio = cursor.getString(cursor.getColumnIndexOrThrow("resimage"));
				String titleRadio = cursor.getString(cursor.getColumnIndexOrThrow("namaradio"));
				String subtitleRadio = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
				String frekRadio = cursor.getString(cursor.getColumnIndexOrThrow("frek"));


				holder = new ViewHolder();
				holder.imgradio = (ImageView) row.findViewById(R.id.imgradio);
				holder.titleradio = (TextView) row.findViewById(R.id.titleradio);
				holder.subtitleradio = (TextView) row.findViewById(R.id.subtitleradio);
				holder.subtitleradio.setSelected(true);

				holder.titleFrek = (TextView) row.findViewById(R.id.titlefrekuensi);
				holder.play = (ImageButton)row.findViewById(R.id.play);

				Resources r = getResources();
				// getIdentifier returns 0 when no drawable has that name, and getDrawable then
				// throws, so every "resimage" value must match a drawable in the package.
				int picId = r.getIdentifier(imageRadio , "drawable", getPackageName() );


				holder.imgradio.setImageDrawable(getResources().getDrawable(picId));

				holder.titleradio.setText(titleRadio.toUpperCase());
				holder.titleFrek.setText(frekRadio);
				holder.subtitleradio.setText(subtitleRadio);

				// Only the row at mSelectedItem gets the active look; every other row is reset,
				// which matters because recycled views keep the previous row's styling.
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
					bit_stream.setText("");

				}

				MenuRadio.notifyDataSetChanged();




				// A new listener per getView call captures this row's position and view.
				holder.play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						// Row data is reread at click time through the captured position instead
						// of the values read during getView.
						Cursor cursor = (Cursor) listViewRadio.getItemAtPosition(position);

						String imageRadio = cursor.getString(cursor.getColumnIndexOrThrow("resimage"));
						String titleRadio = cursor.getString(cursor.getColumnIndexOrThrow("namaradio"));
						String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));

						// Enabled first; the stop branch below disables them again through the
						// posted runnable.
						playbottom.setEnabled(true);
						rec.setEnabled(true);
						MenuRadio.notifyDataSetChanged();


						if(row!=null){
							if (position == selectedPos) {
								row.setBackgroundResource(R.drawable.background_radio_active);
								((ImageButton) v).setImageResource(R.drawable.stop_button);
							} else {
								row.setBackgroundResource(R.drawable.background_list_radio);
							}
						}

						// Any existing stream is stopped, whatever row was tapped. For example,
						// with position 2 playing, tapping row 5 only stops the stream; a second
						// tap on row 5 starts it.
						if (audioStreamer!=null) {
							audioStreamer.stop();
							audioStreamer = null;
							((ImageButton) v).setImageResource(R.drawable.play_button);
							// Reset before the posted runnable so the next list redraw shows no
							// active row.
							mSelectedItem = -1;
							Runnable run = new Runnable() {
								public void run() {
									playbottom.setImageResource(R.drawable.button_play_disabled);
									rec.setImageResource(R.drawable.button_rec_disabled);
									playbottom.setEnabled(false);
									rec.setEnabled(false);

									station_selected.setImageResource(R.drawable.transparent);
									radio_state.setText("");
									rec.setEnabled(false);
									bit_stream.setText("Stopped");
								}
							};
							handler.post(run);

							mNotificationHelper.completed();

						}else{
							// Set before startRadio so the next redraw marks this row as playing.
							mSelectedItem = position;

							Resources r = getResources();
							int picId = r.getIdentifier(imageRadio , "drawable", getPackageName() );

							station_selected.setImageDrawable(getResources().getDrawable(picId));

							// startRadio builds the new StreamingMediaPlayer and hands it the
							// status views, buttons and station name.
							startRadio(address, titleRadio);
							playbottom.setImageResource(R.drawable.stop_bottom_button);

							radio_state.setText(titleRadio);
							radio_state.setSelected(true);
							((ImageButton) v).setImageResource(R.drawable.stop_button);


						}


					}
				});

				// The holder is also kept as the row's tag.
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
		// Single choice lets at most one row count as checked.
		listViewRadio.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewRadio.setSelected(true);

		listViewRadio.setSelector(R.drawable.background_radio_active);

	}


	/**
	 * Returns the position set by setSelectedPosition, or -1 if never set, after asking the list
	 * to redraw.
	 */
	public int getSelectedPosition() {
		MenuRadio.notifyDataSetChanged();
		return selectedPos;
	}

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
		// The back key is consumed here, so back does not close the activity; the menu item keluar
		// is what finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
		
		
		// Any stream is stopped before leaving, and this activity finishes after opening
		// HasilRekaman.
		case R.id.hasilrekaman:

			if(audioStreamer!=null){
				audioStreamer.stop();
				audioStreamer= null;
			}

			Intent i = new Intent(this,HasilRekaman.class);
			startActivity(i);
			finish();
			
			break;

		case R.id.tentang:

			Intent a = new Intent(this,About.class);
			startActivity(a);

			break;
		case R.id.keluar:

			// Finishes and clears the notification; onDestroy then stops any stream and
			// unregisters the phone listener.
			finish();
			mNotificationHelper.completed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback and drops the reference so nothing keeps playing after the activity is
		// gone.
		if(audioStreamer!=null){
			audioStreamer.stop();
			audioStreamer= null;
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Exceptions from clearing the notification are ignored so the rest of teardown is
		// unaffected.
		try{
			mNotificationHelper.completed();}
		catch(Exception e)
		{}

	}



	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Replaces any running streamer before starting a new one, so at most one stream is held at a
	 * time.
	 */
	public void startRadio(String radio_url,String radio_name) {
		try {

			if(audioStreamer!=null)
			{
				// The old streamer is interrupted rather than stopped before the reference is
				// dropped.
				audioStreamer.interrupt();
				audioStreamer = null;

			}
			audioStreamer = new StreamingMediaPlayer(RDI.this, radio_state, bit_stream, playbottom ,rec,bytes_download,radio_name);

			// Passes the stream address with two fixed integer arguments whose meaning is defined
			// by StreamingMediaPlayer.
			audioStreamer.startStreaming(radio_url, 8, 60);

		} catch (IOException e) {

		}
        // Runs even when startStreaming throws, since the IOException is caught above with an
        // empty block.
        playbottom.setImageResource(R.drawable.stop_bottom_button);
		mNotificationHelper.createNotification(radio_name);
	}

	/**
	 * Holds the child views of one list row, looked up once per getView call.
	 */
	class ViewHolder {
        ImageView imgradio;
		TextView titleradio;
		TextView subtitleradio;
        TextView titleFrek;
		ImageButton play;
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to false, so
	 * the action bar shows its overflow menu even on devices with a hardware menu key.
	 */
	private void getOverflowMenu() {

		try {

			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

		} catch (Exception e) {
			// Any failure, such as the field not existing on a platform version, is only printed
			// and leaves the menu behaviour unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Both folders sit under the app's cache directory and are created only when absent; mkdir
	 * makes just the final path element and its result is not checked.
	 */
	public void getInternalStorage(){
		File Dir = new File(getCacheDir(),"recradiodakwah/hasilrekaman");
		File cacheDir = new File(getCacheDir(),"/recradiodakwah/cache");

		if(!cacheDir.exists()){
			cacheDir.mkdir();
		}
		if(!Dir.exists()){
			Dir.mkdir();
		}

	}


	/**
	 * Works as a toggle: a position already in selectedIds is removed, otherwise it is added, so
	 * each position appears at most once.
	 */
	public void toggleSelected(Integer position)
	{
		if(selectedIds.contains(position))
		{
			// Because position is an Integer, remove(Object) runs and the value is removed, not
			// the index: with [3, 7], toggleSelected(3) leaves [7].
			selectedIds.remove(position);
		}
		else {
			selectedIds.add(position);
		}

	}

}
