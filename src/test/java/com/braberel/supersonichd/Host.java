package com.braberel.supersonichd;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.braberel.supersonic.audio.Decoder;
import com.braberel.supersonic.audio.Mpg123Decoder;
import com.braberel.supersonic.audio.SongSelector;

import engine.ShadowMixtapesWrapper;
import mediastore.MediaStoreProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part of a run under Robolectric: its media store and songs, the Android/data folder
 * of its external storage, what its media player knows of each file; and the waits for the
 * app's background work.
 */
public final class Host {

    /** Runs the AsyncTasks, so that a run can wait for them. */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private Host() {
    }

    public static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        ShadowMixtapesWrapper.analysed.set(0);
        ShadowMixtapesWrapper.playing.set(0);
    }

    /** As a media scanner: title from the file's name, artist from its folder's. */
    public static void addSong(final File mp3) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, mp3.getName().replaceFirst("\\.mp3$", ""));
        values.put(MediaStore.Audio.Media.ARTIST, mp3.getAbsoluteFile().getParentFile().getName());
        values.put(MediaStore.Audio.Media.DATA, mp3.getAbsolutePath());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        final Decoder decoder = new Mpg123Decoder(mp3.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (decoder.getLength() * 1000), 0));
        decoder.dispose();
    }

    /** As the engine: asks for a song to analyse; returns what the main activity started, or null. */
    public static Intent analyseSong(final Activity main, final boolean analyse) throws Exception {
        MixtapesWrapper.MixtapesAnalyzeSong(analyse);
        shadowOf(getMainLooper()).idle();
        BACKGROUND.submit(() -> { }).get();
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** As the user: taps entry position of the selector and waits for the analysis to end. */
    public static void pick(final ActivityController<SongSelector> selector, final int position)
            throws InterruptedException {
        selector.get().getListView().performItemClick(null, position, 0);
        for (int i = 0; i < 1200 && !selector.get().isFinishing(); i++) {
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

    public static File levelFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.braberel.supersonichd");
    }
}
