/*
 * Lists the mp3 files of one fixed folder under external storage. Each file becomes a map that
 * holds its title, which is the name without ".mp3", and its absolute path. Every call returns a
 * new list.
 */
package app.idea.radiosunnah.controller;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the play list of the recordings folder: one entry per mp3 file, in the order of the
 * folder listing, so that entry i matches row i of the recordings screen.
 */
public class Mp3Manager {

    /**
     * The field initializer runs once per instance, so the storage directory is read when the
     * Mp3Manager is built, not on each getPlayList call.
     */
    private final File home = new File(Environment.getExternalStorageDirectory() + "/recradiodakwah/hasilrekaman/");

    public ArrayList<HashMap<String, String>> getPlayList() {
        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
        // listFiles returns null when the folder is missing or is not a directory, and the check
        // below turns that into an empty list. Java promises no order for the array it returns.
        File[] files = home.listFiles(new Mp3Filter());
        if (files != null) {
            for (File file : files) {
                HashMap<String, String> song = new HashMap<String, String>();
                // Cutting four characters is safe because Mp3Filter let through only names ending
                // in ".mp3". For example, "X-Y.mp3" gives the title "X-Y".
                song.put("songTitle", file.getName().substring(0, file.getName().length() - ".mp3".length()));
                song.put("songPath", file.getAbsolutePath());
                songsList.add(song);
            }
        }
        return songsList;
    }
}
