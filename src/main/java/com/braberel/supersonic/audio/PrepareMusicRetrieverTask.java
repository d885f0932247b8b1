/*
 * Runs MusicRetriever.prepare on the AsyncTask's background thread. When it finishes, the listener
 * is called on the UI thread.
 */
package com.braberel.supersonic.audio;

import android.os.AsyncTask;

/**
 * Prepares a MusicRetriever off the UI thread and then tells its listener on the UI thread.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {

    private final MusicRetriever mRetriever;
    private final MusicRetrieverPreparedListener mListener;

    public PrepareMusicRetrieverTask(final MusicRetriever retriever,
            final MusicRetrieverPreparedListener listener) {
        mRetriever = retriever;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(final Void... arg0) {
        mRetriever.prepare();
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        // onPostExecute runs only after doInBackground has returned, so the listener sees the
        // retriever's items already filled.
        mListener.onMusicRetrieverPrepared();
    }

    public interface MusicRetrieverPreparedListener {
        void onMusicRetrieverPrepared();
    }
}
