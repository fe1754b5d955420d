/*
 * Lists recorded MP3s from a folder on external storage and plays them with one shared
 * MediaPlayer. Creation deletes zero-byte files, then updateSongList pairs each filtered file with
 * the same-index playlist entry and builds cursor rows that a list adapter draws. Row taps, the
 * play, next and previous buttons and track completion all change currentSongIndex and
 * mSelectedItem, call playSong and refresh the adapter so the playing row is highlighted. A
 * self-reposting runnable moves the seek bar and time text while audio plays.
 */
package app.idea.radiosunnah.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.idea.radiosunnah.R;
import app.idea.radiosunnah.controller.Mp3Filter;
import app.idea.radiosunnah.controller.Mp3Manager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class HasilRekaman extends Activity implements OnCompletionListener,
		OnPreparedListener {

	private ListView listViewRecRadio;
	/**
	 * Folder scanned for recordings; built once from the external storage root when the class
	 * loads.
	 */
	private static final String MEDIA_PATH = Environment.getExternalStorageDirectory()
			+ "/recradiodakwah/hasilrekaman/";
	/**
	 * Playlist from Mp3Manager; its indexes are the list row positions and the indexes playSong
	 * and the buttons use.
	 */
	public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	private MediaPlayer mp;
	private SeekBar mSeekBarPlayer;
	/**
	 * Playback position and track length in milliseconds, read by updateTime.
	 */
	private int current = 0;
	/**
	 * Cleared in onDestroy so the progress runnable stops rescheduling.
	 */
	private boolean running = true;
	private int duration = 0;
	private ImageButton btnPlay;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private TextView mMediaTime;
	private TextView TitlePlay;
	/**
	 * Row drawn as active, or -1 for none; getView compares each position to it.
	 */
	private int mSelectedItem = -1;
	private int selectedPos = -1;
	private Handler mHandler = new Handler();
	/**
	 * Index into songsList of the track last started; next, previous and completion step from it.
	 */
	private int currentSongIndex = 0;
	private SimpleCursorAdapter ListRecRadio;
	private AdView mAdView;
	/**
	 * Holds the views of the row most recently built by getView and is replaced on each call.
	 */
	private ViewHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are requested before setContentView, as Android requires.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle(R.string.app_name);
		this.setContentView(R.layout.rec_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setCustomView(R.layout.window_title_rec);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
		}
		// Order matters: empty files are removed before updateSongList reads the folder, so
		// zero-byte recordings never get rows.
		deleteEmpty();
		getOverflowMenu();
		updateSongList();

		MobileAds.initialize(this.getApplicationContext(),
				"YOUR_ADMOB_APP_ID");
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);		
		btnPlay = (ImageButton) findViewById(R.id.play_player);
		btnNext = (ImageButton) findViewById(R.id.next_player);
		btnPrevious = (ImageButton) findViewById(R.id.prev_player);
		mSeekBarPlayer = (SeekBar) findViewById(R.id.seek_bar);
		mMediaTime = (TextView) findViewById(R.id.mediaTime);
		TitlePlay = (TextView) findViewById(R.id.titleplay);
		mMediaTime.setText("");
		TitlePlay.setText("");
		mp = new MediaPlayer();
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		mSeekBarPlayer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek; the tick runnable's own progress updates also land
				// here and must not seek. Progress is in milliseconds once onPrepared sets the max
				// to the duration.
				if (fromUser) {
					mp.seekTo(progress);
					updateTime();
				}
			}
		});

		btnPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Toggles: pauses a playing track, otherwise resumes the loaded one with start and
				// restarts the progress ticks.
				if (mp.isPlaying()) {
					if (null != mp) {

						mp.pause();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btnPlay.setImageResource(R.drawable.play_bottom);
							}

						});
					} else {
						playSong(0);
					}
				} else {
					if (null != mp) {
						mp.start();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btnPlay.setImageResource(R.drawable.pause);
								updateProgressBar();
							}

						});
					}
				}
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (songsList.isEmpty()) {
					return;
				}
				// Wraps around: with 3 tracks, index 2 goes to 0; otherwise it advances by one,
				// and the highlight follows.
				if (currentSongIndex < (songsList.size() - 1)) {
					playSong(currentSongIndex + 1);
					currentSongIndex = currentSongIndex + 1;
				} else {
					playSong(0);
					currentSongIndex = 0;
				}
				mSelectedItem = currentSongIndex;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ListRecRadio.notifyDataSetChanged();
					}
				});

			}
		});

		btnPrevious.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (songsList.isEmpty()) {
					return;
				}
				// Wraps the other way: with 3 tracks, index 0 goes to 2.
				if (currentSongIndex > 0) {
					playSong(currentSongIndex - 1);
					currentSongIndex = currentSongIndex - 1;
				} else {
					playSong(songsList.size() - 1);
					currentSongIndex = songsList.size() - 1;
				}
				mSelectedItem = currentSongIndex;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ListRecRadio.notifyDataSetChanged();
					}
				});
			}
		});
	}

	// menghapus file yang kosong
	private void deleteEmpty(){
		// Only plain files of zero length are deleted; subfolders are skipped, and a missing or
		// unreadable folder gives null and deletes nothing.
		File dir = new File(MEDIA_PATH);
		File[] files = dir.listFiles();
	
	if (files == null || files.length == 0)
	  System.out.println("The directory is empty");
	else {
	  for (File aFile : files) {
	    if (aFile.isFile()) {
	      if(aFile.length()==0){
	    	  aFile.delete();
	    	  System.out.println(aFile.getName() + " deleted");
	      }
	    }
	  }
	}
	}
	
	/**
	 * Rebuilds the cursor, the adapter and the list binding from scratch; deleting a row calls it
	 * again, so each call replaces the previous adapter.
	 */
	public void updateSongList() {
		//Membuat Path update dengan data cursor
		File home = new File(MEDIA_PATH);
		
		// Cursor columns; _id is the row id column cursor adapters require, and location keeps
		// each file's absolute path for deletion.
		String[] dari = new String[] { "_id", "namaradio", "subtitle", "duration", "location"};
		
		final MatrixCursor matrixCursor = new MatrixCursor(dari);
			startManagingCursor(matrixCursor);
			
			//Menambahan kursor berdasarkan data media
			
           	
			songsList = new Mp3Manager().getPlayList();
			
			// The i-th filtered file is paired with the i-th playlist entry for duration and
			// title, so both listings must hold the same files in the same order.
			if (home.listFiles(new Mp3Filter()) != null && home.listFiles(new Mp3Filter()).length > 0) {
				int i = 0;
				float fileSizeInMB;
				for (File file : home.listFiles(new Mp3Filter())) {
					MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
					// Duration metadata is in milliseconds; a file without it, or one that can't be
					// read, shows 00:00.
					long dur = 0;
					try {
						metaRetriever.setDataSource(songsList.get(i).get("songPath"));
						dur = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					} catch (RuntimeException e) {
					}
					// For 125000 ms: minutes "02", seconds "5", giving "02:05".
					String seconds = String.valueOf((dur % 60000) / 1000);
					String minutes = String.format("%02d", dur / 60000);
					String durasi = null;
					if (seconds.length() == 1) {
						durasi = minutes + ":0" + seconds;
					} else {
						durasi = minutes + ":" + seconds;
					}
					try { metaRetriever.release(); } catch (IOException e) { }
					
					String nameFile = songsList.get(i).get("songTitle"); 
					// The title must contain a dash: for "Kajian-Pagi" the row title is "Kajian"
					// and the subtitle starts with "Pagi"; text after a second dash is dropped.
					String[] split = nameFile.split("-");
					// Bytes to megabytes: 3670016 bytes is 3.5 MB; the format keeps at most two
					// decimals.
					fileSizeInMB = (float) ((file.length() / 1024.0) / 1024.0);
					String subTitle = split[1]+ " - "+ new DecimalFormat("##.##").format(fileSizeInMB)+" MB";
					// The loop counter becomes the _id, so ids match list positions and playlist
					// indexes.
					matrixCursor.addRow(new Object[] { i, split[0], subTitle, durasi, file.getAbsolutePath()});
					
					i++;
				}
        		
			}
			
			ListRecRadio = new SimpleCursorAdapter(this, R.layout.rec_item,
			matrixCursor, dari, new int[] { R.id.titleradio,
			R.id.datestamp, R.id.duration }) {
			
			// Binds each row from its cursor values, colours it by whether its position is
			// mSelectedItem, and attaches delete and play handlers that capture this row's
			// position and file path.
			@SuppressWarnings("deprecation")
			public View getView(final int position, View convertView,
			ViewGroup parent) {
			
			View row = super.getView(position, convertView, parent);
			Cursor cursor = (Cursor) listViewRecRadio.getItemAtPosition(position);
			String namaRadio =cursor.getString(cursor.getColumnIndexOrThrow("namaradio"));
			String subTitle =cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
			String dur =cursor.getString(cursor.getColumnIndexOrThrow("duration"));
			final String location =cursor.getString(cursor.getColumnIndexOrThrow("location"));
			
			holder = new ViewHolder();
			holder.namaradio = (TextView) row.findViewById(R.id.titleradio);
            holder.namaradio.setText(namaRadio);
            holder.subnamaradio = (TextView) row.findViewById(R.id.datestamp);
            holder.subnamaradio.setText(subTitle);
            holder.subnamaradio.setSelected(true);
            holder.durasi = (TextView) row.findViewById(R.id.duration);
            holder.playrec = (ImageButton) row.findViewById(R.id.playRec);
            holder.deletefile = (TextView) row.findViewById(R.id.deletefile);
            holder.durasi.setText(dur);
            // Active row shows the stop icon and black text; all others show play and grey text.
            if (position == mSelectedItem) {
                row.setBackgroundResource(R.drawable.background_list_radio_active);
                holder.playrec.setImageResource(R.drawable.stop_rr_button);
                holder.namaradio.setTextColor(getResources().getColor(R.color.pitch_black));
                holder.subnamaradio.setTextColor(getResources().getColor(R.color.pitch_black));
            } else {
                row.setBackgroundResource(R.drawable.background_list_radio);
                holder.playrec.setImageResource(R.drawable.play_rr_button);
                holder.namaradio.setTextColor(getResources().getColor(R.color.abuabu));
                holder.subnamaradio.setTextColor(getResources().getColor(R.color.abuabu));
            }
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ListRecRadio.notifyDataSetChanged();
				}

			});
            
			// Deletes the file, then rebuilds the whole list so rows and positions match the
			// folder again.
			holder.deletefile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						datadelete(location);
						updateSongList();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ListRecRadio.notifyDataSetChanged();
								}
							});
				}
			});
			
			holder.playrec.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// If any track is playing, a row tap pauses it and clears the highlight,
					// whatever row was tapped; otherwise the tapped row plays and becomes current.
					if (mp.isPlaying()) {
						if (null != mp) {
							mp.pause();
							mSelectedItem = -1;
		                	setSelectedPosition(-1);
						}
					} else {
						
						if (null != mp) {
							
							currentSongIndex = position;
							playSong(currentSongIndex);
							mSelectedItem = position;
		                	setSelectedPosition(position);
						
							

						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ListRecRadio.notifyDataSetChanged();
						}
					});
				}
			});
			row.setTag(holder);
			return row;
			}
			};
			listViewRecRadio = (ListView) findViewById(R.id.listrec);
			listViewRecRadio.setAdapter(ListRecRadio);
			listViewRecRadio.setFastScrollEnabled(true);
			listViewRecRadio.setScrollingCacheEnabled(false);
			listViewRecRadio.getDrawingCache(false);
			listViewRecRadio.setItemsCanFocus(true);
			listViewRecRadio.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listViewRecRadio.setSelected(true);
			listViewRecRadio.setSelector(R.drawable.background_radio_active);
	}

	/**
	 * Removes the file at the path and requests a list redraw; any exception is caught and logged
	 * here.
	 */
	public void datadelete(String inputPath) throws FileNotFoundException {
		try {

			// delete the original file
           new File(inputPath).delete();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ListRecRadio.notifyDataSetChanged();
    					}
			});
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}

	/**
	 * Reloads the shared player with the track at songIndex and starts it after a synchronous
	 * prepare; on success the title, pause icon and a zeroed seek bar are shown and ticks restart.
	 * Argument, state or I/O errors leave the screen unchanged.
	 */
	public void playSong(int songIndex) {
		try {
			mp.reset();
			mp.setDataSource(songsList.get(songIndex).get("songPath"));
			mp.prepare();
			mp.start();
			String songTitle = songsList.get(songIndex).get("songTitle");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TitlePlay.setText(songTitle);
					btnPlay.setImageResource(R.drawable.pause);
					mSeekBarPlayer.setProgress(0);
					mSeekBarPlayer.setMax(100);
					updateProgressBar();
				}
			});
		} catch (IllegalArgumentException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
	}
	
	public void updateProgressBar() {
		// Starts the tick chain after 100 ms; onEverySecond then reposts itself each second.
		mHandler.postDelayed(onEverySecond, 100);
	}

	/**
	 * Splits milliseconds into fields: a length of 3725000 ms has hour 1, so with position 70000
	 * ms it shows 00:01:10 / 01:02:05; lengths under an hour drop the hour fields.
	 */
	private void updateTime() {
		current = mp.getCurrentPosition();
		int dSeconds = (duration / 1000) % 60;
		int dMinutes = (duration / (1000 * 60)) % 60;
		int dHours = (duration / (1000 * 60 * 60)) % 24;

		int cSeconds = (current / 1000) % 60;
		int cMinutes = (current / (1000 * 60)) % 60;
		int cHours = (current / (1000 * 60 * 60)) % 24;
		if (dHours == 0) {
			mMediaTime.setText(String.format("%02d:%02d / %02d:%02d",
					cMinutes, cSeconds, dMinutes, dSeconds));
		} else {
			mMediaTime.setText(String.format(
					"%02d:%02d:%02d / %02d:%02d:%02d", cHours, cMinutes,
					cSeconds, dHours, dMinutes, dSeconds));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing; the options menu is the way to leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		   return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rec_rdi, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.radiostreaming:
            	Intent mainAct = new Intent(HasilRekaman.this, RDI2.class);
            	startActivity(mainAct);
            	finish();
                break;
            case R.id.keluar:
            	Intent intent = new Intent(getApplicationContext(), RDI2.class);
                // CLEAR_TOP brings an existing RDI2 to the top by closing activities above it, and
                // the EXIT extra is passed to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
                break;
            case R.id.tentang:
            	Intent i = new Intent(HasilRekaman.this, About.class);
            	startActivity(i);
                break;
            default:
                break;
        }        
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Sets ViewConfiguration's hidden sHasPermanentMenuKey to false so the action bar treats the
	 * device as having no hardware menu key and shows its overflow button; any reflection failure
	 * is only printed.
	 */
	private void getOverflowMenu() {

		try {

			ViewConfiguration config = ViewConfiguration.get(this);

			Field menuKeyField = ViewConfiguration.class

			.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {

				menuKeyField.setAccessible(true);

				menuKeyField.setBoolean(config, false);

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Only when playback has begun does it record the track length in milliseconds and make it
		// the seek bar max, so progress values and user seeks use the same unit.
		if (mp.isPlaying()) {
			duration = mp.getDuration();
			mSeekBarPlayer.setMax(duration);
			mSeekBarPlayer.postDelayed(onEverySecond, 1000);
		}
	}

	/**
	 * Moves the seek bar to the current position and, while audio plays, reposts itself one second
	 * later and refreshes the time text; once playback pauses or ends the chain stops until
	 * updateProgressBar starts it again.
	 */
	private Runnable onEverySecond = new Runnable() {
		public void run() {
			if (running) {
				if (mSeekBarPlayer != null) {
					mSeekBarPlayer.setProgress(mp.getCurrentPosition());
				}
				if (mp.isPlaying()) {
					mSeekBarPlayer.postDelayed(onEverySecond, 1000);
					updateTime();
				}
			}
		}
	};

	public void onCompletion(MediaPlayer mp) {
		// Autoplays the next track; after the last one it does not wrap but resets the index,
		// highlight, seek bar and labels to the idle state.
		if (currentSongIndex < (songsList.size() - 1)) {
			playSong(currentSongIndex + 1);
			currentSongIndex = currentSongIndex + 1;
			mSelectedItem = currentSongIndex;
			setSelectedPosition(currentSongIndex);
		} else {
			mSeekBarPlayer.setProgress(0);
			mSeekBarPlayer.setMax(100);
			currentSongIndex = 0;
			mSelectedItem = -1;
			setSelectedPosition(-1);
			btnPlay.setImageResource(R.drawable.play_bottom);
			mMediaTime.setText("");
			TitlePlay.setText("");
		}
	}

	public int getSelectedPosition() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListRecRadio.notifyDataSetChanged();
			}
		});
		return selectedPos;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListRecRadio.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Row views looked up in getView; also kept as the row's tag.
	 */
	class ViewHolder {
        TextView namaradio;
        TextView subnamaradio;
        TextView durasi;
        TextView deletefile;
        ImageButton playrec;
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		// Ticks still queued see running false and leave the released player alone.
		running = false;
		// Frees the player's native resources; mp cannot be used after this.
		mp.release();
	}
}
