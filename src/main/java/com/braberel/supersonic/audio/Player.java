package com.braberel.supersonic.audio;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaPlayer;
import android.provider.MediaStore;

/**
 * Plays one song at a time for the game.
 */
public class Player {

    private static MediaPlayer smPlayer;

    private static Context smContext;

    /**
     * Keeps the application's context, which openStream opens songs with.
     */
    public static void init(final Context context) {
        smContext = context.getApplicationContext();
    }

    /**
     * Closes the song before and prepares the one with the media store id.
     * @param id the song's _ID in the media store, as the level's SONG ID holds it
     */
    public static void openStream(final String id) {
        close();
        smPlayer = new MediaPlayer();
        try {
            smPlayer.setDataSource(smContext, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)));
            smPlayer.prepare();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void play() {
        smPlayer.start();
    }

    public static void pause() {
        if (isPlaying()) {
            smPlayer.pause();
        }
    }

    public static void close() {
        if (smPlayer != null) {
            smPlayer.stop();
            smPlayer.release();
            smPlayer = null;
        }
    }

    public static boolean isPlaying() {
        return smPlayer != null && smPlayer.isPlaying();
    }
}
