package com.braberel.supersonic.audio;

import android.media.MediaPlayer;

/**
 * Plays one song at a time for the game.
 */
public class Player {

    private static MediaPlayer smPlayer;

    /**
     * Closes the song before and prepares the one at path.
     * @param path file path of the song
     */
    public static void openStream(final String path) {
        close();
        smPlayer = new MediaPlayer();
        try {
            smPlayer.setDataSource(path);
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
