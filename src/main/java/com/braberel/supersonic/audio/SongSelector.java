/*
 * Lists the songs behind MyDecoder's retriever cursor by title and artist. On the first tap it
 * swaps the list for a progress bar, runs MyDecoder.decode for that row on a background thread,
 * and finishes when decoding returns. The decode thread reports progress through
 * progressBarUpdate, which posts to smHandler. The static finished flag is set in onDestroy and
 * makes the next onCreate leave at once for the main activity; MyDecoder.launchSongSelector clears
 * it before starting this activity.
 */
package com.braberel.supersonic.audio;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;

import com.braberel.supersonichd.R;

public class SongSelector extends ListActivity {
    
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initialises this class,
	 * so progress Runnables run on that thread.
	 */
	private static Handler smHandler = new Handler();
    private static ProgressBar smProgress;
    
    /**
     * The value -1 means no song has been picked yet; onCreate resets it, and onListItemClick acts
     * only while it is negative, so later taps are ignored.
     */
    static int smPosition;
    static int smProgressStatus;
    static boolean finished;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if(finished)
		{
        	finish();

        	// Return to the main activity
        	Intent intent = new Intent();
        	intent.setClassName(this, "com.braberel.supersonichd.SupersonicHD");
        	startActivity(intent);
		}
        else
        { 
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // force full on mode at our activity by flags
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Cursor c = MyDecoder.getRetrieverCursor();
        // Ties the shared cursor to this activity's lifecycle.
        startManagingCursor(c);

        smPosition = -1;
        // Create an array to specify the fields we want to display in the list
        // (title and artist)
        String[] from = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};
        
        // and an array of the fields we want to bind those fields to
        // (in this case, just fill for two textviews)
        int[] to = new int[]{android.R.id.text1, android.R.id.text2};

        // Now create a simple cursor adapter and set it to display
        ListAdapter adapter = new SimpleCursorAdapter(this,android.R.layout.simple_list_item_2, c, from, to);
        setListAdapter(adapter);
        }
    }
    
    protected void onListItemClick(ListView l,View v, int position, long id){
      if (smPosition < 0 && position >=0)
      {
    	  smPosition = position;
      
    	  LayoutInflater inflater = getLayoutInflater();	  
    	  View mProgressView = inflater.inflate(R.layout.progressbar, null);
    	  addContentView(mProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    												  ViewGroup.LayoutParams.FILL_PARENT));
    	  // The bar is looked up after addContentView so the inflated view can be found;
    	  // progressBarUpdate needs this set before its posted Runnable runs.
    	  smProgress = (ProgressBar) findViewById(R.id.progress_bar);
    	  
    	  l.setVisibility(ListView.GONE);
    	  Thread decodeThread = new Thread(new Runnable() {   		  
    		  public void run() {

    			  MyDecoder.decode(smPosition);
    			  // finish is called from the decode thread once decode returns, and the onDestroy
    			  // that follows sets finished.
    			  finish();
    		  }
    	  });
    	  decodeThread.start();
      }
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    public void onDestroy() {
    	finished = true;
    	super.onDestroy();
    }
    
    public static void progressBarUpdate(final int value)
    {
    	// The value is stored in a static field and read only when the Runnable runs, so
    	// late-running posts all show the latest value; for example, posting 40 then 50 displays
    	// 50 twice.
    	smProgressStatus = value;
    	
    	smHandler.post(new Runnable() {
            public void run() {
               smProgress.setProgress(smProgressStatus);
            }
        });
    }    
	
}
