package com.braberel.supersonic.audio;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the songs of the media provider.
 */
public class MusicRetriever {

    private final ContentResolver mContentResolver;

    /** Songs with _ID, TITLE, ARTIST and DATA; null until prepared or when the query fails. */
    Cursor mCursor;

    /** One item per cursor row, in the cursor's order. */
    final List<Item> mItems = new ArrayList<Item>();

    public MusicRetriever(final ContentResolver cr) {
        mContentResolver = cr;
    }

    /**
     * Queries the songs; blocks, so it runs off the UI thread.
     */
    public void prepare() {
        mCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] {"0"}, null);
        if (mCursor == null) {
            return;
        }
        while (mCursor.moveToNext()) {
            mItems.add(new Item(mCursor.getString(1), mCursor.getString(2), mCursor.getString(3)));
        }
    }

    public static class Item {
        private final String mTitle;
        private final String mArtist;
        private final String mFile;

        Item(final String title, final String artist, final String file) {
            mTitle = title;
            mArtist = artist;
            mFile = file;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getArtist() {
            return mArtist;
        }

        public String getFileString() {
            return mFile;
        }
    }
}
