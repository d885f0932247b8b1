/*
 * Writes a generated level as XML to temp.xml in Android/data/com.braberel.supersonichd/ on
 * external storage, then copies it to <title>.xml in that folder. Calls must go constructor,
 * start, any number of writeBass and writeStep, then end. start opens the stream and the rss and
 * LEVEL elements, and the write methods append empty BASS or STEP elements. end closes LEVEL, adds
 * one SONGS/SONG element with the stored metadata, closes the document and stream, and makes the
 * copy. Serializer and stream failures are rethrown as RuntimeException.
 */
package com.braberel.supersonic.audio;

import android.os.Environment;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * Class for saving <code>XML-Level</code>
 *
 */
public class XMLWriter {

    /**
     * Used both as the stream buffer size and as the copy chunk size in copyFile.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * This is always temp.xml in the app folder, so each new writer overwrites the previous
     * temporary file.
     */
    private File xmlFile;

    private FileOutputStream fileos;

    private String mTitle;

    private String mArtist;

    private String mFilePath;

    private String mMediaID;

    /**
     * Held as text because it is written as an attribute; setBPM affects the output only if called
     * before end.
     */
    private String mBPM;

    private XmlSerializer serializer;

    /**
     * Constructor. Creates XML-file at external.
     * @param title
     * @param artist
     * @param filePath
     * @param mediaID
     * @param bpm
     */
    public XMLWriter(final String title, final String artist,
            final String filePath, final String mediaID, final int bpm) {
        serializer = Xml.newSerializer();
        mTitle = title;
        mArtist = artist;
        mFilePath = filePath;
        mMediaID = mediaID;
        mBPM = Integer.toString(bpm);

        // check if folder exists, if not create it
        final String pathToMyAppFolder = "Android/data/com.braberel.supersonichd/";
        final File externalPath = Environment.getExternalStorageDirectory();
        final File myNewFolder = new File(externalPath, pathToMyAppFolder);
        // mkdir creates only the last path element; if it fails, the error surfaces when start
        // creates the file.
        if (!myNewFolder.exists()) {
            // -- create folder --
            myNewFolder.mkdir();
        }

        // -- create xml file --
        xmlFile = new File(myNewFolder, "temp.xml");
    }

    public final void setBPM(final int bpm) {
        this.mBPM = Integer.toString(bpm);
    }

    /**
     * Starts tags.
     */
    public void start() {
        try {
            // When temp.xml already exists, createNewFile leaves it alone and the FileOutputStream
            // truncates it.
            xmlFile.createNewFile();
            fileos = new FileOutputStream(xmlFile);
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "rss");
            serializer.startTag("", "LEVEL");

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes bass tags.
     * @param time
     */
    public void writeBass(final float time) {
        try {
            serializer.startTag("", "BASS");
            serializer.attribute("", "TIME", Float.toString(time));
            serializer.endTag("", "BASS");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes steps.
     * @param time
     * @param bpm
     * @param model
     */
    public void writeStep(final float time, final float bpm, final String model) {
        try {
            serializer.startTag("", "STEP");
            serializer.attribute("", "TIME", Float.toString(time));
            // Writes the second argument as given; MyDecoder.decode passes beat.averagePeak()
            // here.
            serializer.attribute("", "BPM", Float.toString(bpm));
            serializer.attribute("", "MODEL", model);
            serializer.endTag("", "STEP");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ends tags.
     */
    public void end() {
        try {
            // -- end level tag --
            serializer.endTag("", "LEVEL");
            
            // -- start song --
            serializer.startTag("", "SONGS");

            serializer.startTag("", "SONG");
            // -- start write song data --
            serializer.attribute("", "TITLE", mTitle);
            serializer.attribute("", "ARTIST", mArtist);
            serializer.attribute("", "FILE", mFilePath);
            serializer.attribute("", "ID", mMediaID);
            serializer.attribute("", "BPM", mBPM);
            serializer.endTag("", "SONG");

            serializer.endTag("", "SONGS");
            serializer.endTag("", "rss");
            serializer.endDocument();
            serializer.flush();
            fileos.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        

        // The title becomes the file name; for example, the title Song gives
        // Android/data/com.braberel.supersonichd/Song.xml.
        final String copyedFile = String.format("Android/data/com.braberel.supersonichd/%s.xml",
                mTitle);
        
        try {
			final File target = new File(Environment.getExternalStorageDirectory(), copyedFile);
			// Copies only when the resolved target lies under temp.xml's folder; for example, the
			// title ../x resolves to Android/data/x.xml, fails the check, and nothing is copied.
			if (isInside(xmlFile.getParentFile(), target)) {
				copyFile(xmlFile, copyedFile);
			}
		} catch (IOException e) {
			// Copy errors are only printed, so end still returns normally and temp.xml stays in
			// place.
			e.printStackTrace();
		}

    }

    private static boolean isInside(final File folder, final File file) throws IOException {
        // The trailing separator stops a sibling folder that shares the prefix, such as
        // ...supersonichdX, from matching.
        final String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private static boolean copyFile(final File file, final String copyedFile) throws IOException {
        boolean copyOK = false;
        final File path = Environment.getExternalStorageDirectory();
        // Returns false without copying when external storage is not writable.
        if (path.canWrite()) {

            final BufferedInputStream input = new BufferedInputStream(new FileInputStream(file),
                    BUFFER_SIZE);
            try {
                final File outFile = new File(path, copyedFile);
                // check if parent exists, if not try create it
                if (outFile.getParentFile().exists() || outFile.getParentFile().mkdirs()) {
                    final BufferedOutputStream output = new BufferedOutputStream(
                            new FileOutputStream(outFile), BUFFER_SIZE);
                    try {
                        final byte data[] = new byte[BUFFER_SIZE];
                        int count;
                        while ((count = input.read(data)) >= 0) {
                            output.write(data, 0, count);
                        }
                    } finally {
                        output.close();
                    }
                    copyOK = true;
                }
            } finally {
                input.close();
            }
        }
        return copyOK;
    }

}
