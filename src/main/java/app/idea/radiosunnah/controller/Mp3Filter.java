/*
 * Accepts a name only if it ends in lower-case ".mp3", because endsWith is case-sensitive, so
 * "A.MP3" and any other file stay out of a listing.
 */
package app.idea.radiosunnah.controller;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Keeps the .mp3 files of a folder listing, which is what the recorders write.
 */
public class Mp3Filter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".mp3");
    }
}
