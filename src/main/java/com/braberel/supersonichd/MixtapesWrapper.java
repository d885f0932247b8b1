package com.braberel.supersonichd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braberel.supersonic.audio.Player;

public class MixtapesWrapper
{
	//---- static data members for message ids
	static private MixtapesWrapper instance = null;
	
	/**
	 * Ids 400 to 404 for UI-queue messages; only MSG_MIXTAPES_ANALYZESONG is sent here.
	 */
	public static final int MSG_MIXTAPES_ANALYZESONG	= 400;
	public static final int MSG_MIXTAPES_PLAYSONG		= 401;
	public static final int MSG_MIXTAPES_PAUSESONG	= 402;
	public static final int MSG_MIXTAPES_STOPSONG		= 403;
	public static final int MSG_MIXTAPES_LOADSONG		= 404;
	
	static private String PUID = "";
	
	//---- Members we hold inorder to act as a bridge towards mixtapes.
	private Activity		activity		= null;
	private Context			context			= null;
	private Handler			oUIHandler		= null;
	
	public static final String	LOG_TAG		= "MIXTAPES-JAVA";	
	
	private MixtapesWrapper()
	{
	}
	
	// singleton access method
	public static MixtapesWrapper getInstance()
	{
		// The lazy creation is unsynchronised, so it relies on all calls coming from one thread.
		if( instance == null )
			instance = new MixtapesWrapper();
		
		return instance;
	}
	
	/**
	*  Initiaze
	*  @param activity current main activity
	*  @param context current context
	*  @param uiHandler handler of the UI message queue
	*/
	public void initWrapper(Activity activity, Context context, Handler uiHandler)
	{
		log("initWrapper");
		// Until this runs oUIHandler stays null, and MixtapesAnalyzeSong throws
		// NullPointerException.
		this.activity		= activity;
		this.context		= context;
		this.oUIHandler	= uiHandler;
	}
	
	/**
	*  Called when a song has finished analyzing.
	*/
	public static void onMixtapesSongAnalyzed()
	{
		// NOTE: This is direct calling to Native Layer now. 
		onMixtapesSongAnalyzedCallback();
	}

	/**
	*  Called when a song is playing.
	*/
	public static void onMixtapesSongIsPlaying()
	{
		// NOTE: This is direct calling to Native Layer now. 
		onSongIsPlayingCallback();
	}
		
	/**
	*  Play song
	*  Used by SupersonicHD Native call
	*/
	public static void MixtapesPlaySong()
	{
		log("MixtapesPlaySong PLAY SONG ");
		Player.play();
	}
	
	/**
	*  Pause song
	*  Used by SupersonicHD Native call
	*/
	public static void MixtapesPauseSong()
	{
		Player.pause();
	}
	
	/**
	*  Stop song
	*  Used by SupersonicHD Native call
	*/
	public static void MixtapesStopSong()
	{
		Player.close();
	}
	
	/**
	*  Load song
	*  @param id The ID of the song
	*  Used by SupersonicHD Native call
	*/
	public static void MixtapesLoadSong(String id)
	{
		// A null id is ignored and leaves the Player untouched.
		if(id != null)			
			Player.openStream(id);
	}
	
	/**
	*  Used by SupersonicHD searching if Player is playing a song. 
	*  If it is, makes notification to the MusicDSP accordingly
	**/ 
	public static void MixtapesIsPlaying()
	{
		// The native side is notified only while playing; nothing is sent when stopped.
		if(Player.isPlaying())
			onMixtapesSongIsPlaying();
	}
	
	/**
	*  Send message to User Interface Handle -queue
	*  Used by SupersonicHD Native call
	*/
	public static void MixtapesAnalyzeSong(boolean bAnalyze)
	{
		Message msg = new Message();
		
		// With bAnalyze false, the message is still sent, but with what left at 0.
		if( bAnalyze == true)
		{
			// start analyzing
			msg.what = MSG_MIXTAPES_ANALYZESONG;
			msg.obj  = null;
		}
		
		// UI-thread message -queue
		getInstance().oUIHandler.sendMessage( msg );
	}
	
	public static void log( String message )
	{
		Log.d( LOG_TAG, "----------------------------" );
		Log.d( LOG_TAG, message );
		Log.d( LOG_TAG, "----------------------------" );
	}
	
	//---------- JNI METHOD DESCRIPTIONS ----------
	public static native void onMixtapesSongAnalyzedCallback();
	/**
	 * Both callbacks need the native library loaded first; otherwise calling them throws
	 * UnsatisfiedLinkError.
	 */
	public static native void onSongIsPlayingCallback();	
}
