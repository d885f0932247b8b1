/*
 * On creation, registers this activity with MixtapesWrapper together with a handler on the main
 * looper. When that handler receives the analyse-song message, it passes the activity to
 * MyDecoder.retrieveMusic.
 */
package com.braberel.supersonichd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braberel.supersonic.audio.MyDecoder;

/**
 * Main activity; joins the Java side to the game through MixtapesWrapper.
 */
public class SupersonicHD extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MixtapesWrapper.getInstance().initWrapper(this, this, new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Messages with any other code are ignored.
				if( msg.what == MixtapesWrapper.MSG_MIXTAPES_ANALYZESONG )
					MyDecoder.retrieveMusic(SupersonicHD.this);
			}
		});
	}
}
