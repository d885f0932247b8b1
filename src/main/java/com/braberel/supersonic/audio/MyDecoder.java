package com.braberel.supersonic.audio;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.braberel.supersonichd.MixtapesWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 
 * Class for analyzing and decoding audio file to xml-level and launching
 * audio-player
 *
 */
public class MyDecoder {

    /** Tag for logging */
    public static final String LOG_TAG = "MYDECODER";

    /** Size of the sample size to be used e.g. for FFT. */
    private static final int SAMPLE_SIZE = 4096;
    
    /** MusicRetriever for accessing media provider */
	private static MusicRetriever smRetriever;

    /**
     * Allocate a short buffer 
     * @param noOfFrames
     * @param noOfChannels
     * @return ShortBuffer
     */
    public static ShortBuffer allocateShortBuffer(final int noOfFrames, final int noOfChannels){
        // Direct buffer in native byte order, 2 bytes per short; e.g. 4096 frames of stereo take
        // 4096*2*2 = 16384 bytes.
        ByteBuffer b = ByteBuffer.allocateDirect(noOfFrames*noOfChannels*2);
        b.order(ByteOrder.nativeOrder());
        return b.asShortBuffer();
    }
    
    /** 
     * Allocates a float buffer
     * @param noOfFrames
     * @param noOfChannels
     * @return FloatBuffer
     */
    public static FloatBuffer allocateFloatBuffer(final int noOfFrames,final int noOfChannels){
        // Same as allocateShortBuffer but 4 bytes per float; e.g. 4096 mono frames take 16384
        // bytes.
        ByteBuffer b = ByteBuffer.allocateDirect(noOfFrames*noOfChannels*4);
        b.order(ByteOrder.nativeOrder());
        return b.asFloatBuffer();
    }
    
    /**
    * 
    * @return Cursor
    */
    public static Cursor getRetrieverCursor() {
    	// Only valid after retrieveMusic has created smRetriever; before that, smRetriever is null
    	// and this throws NullPointerException.
    	return smRetriever.mCursor;
    }
    
    /**
     * Launch AsyncTask for preparing retriever and after that launch selector-window
    * @param activity SupersonicHD-activity
    */
    public static void retrieveMusic(final Activity activity)
    {
		// The retriever and its AsyncTask are created on the UI thread, where Android requires an
		// AsyncTask to be created and executed.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				smRetriever = new MusicRetriever(activity.getContentResolver());
				
				// Create and execute AsyncTask for retrieving music
				// only launch song-selector if there really is songs
				// to play in the system...
				new PrepareMusicRetrieverTask(smRetriever,
    			new PrepareMusicRetrieverTask.MusicRetrieverPreparedListener() {
					// An empty or null item list leaves the selector unopened, so decode is never
					// asked for an index that does not exist.
					public void onMusicRetrieverPrepared() {
						if (smRetriever.mItems != null &&
							!smRetriever.mItems.isEmpty())
							launchSongSelector(activity);
					}
				}).execute();

			}			
		});
    }
    
    /**
     * Launches the selector-window
    * @param activity SupersonicHD-activity
    */
    public static void launchSongSelector(Activity activity)
    {
		// Reset first, or SongSelector.onCreate would see the flag left by the previous run and
		// close straight away.
		SongSelector.finished = false;
		// Launch selector-activity
		Intent intent = new Intent();
		intent.setClassName(activity, "com.braberel.supersonic.audio.SongSelector");
		activity.startActivity(intent);
    }
 
    /**
     *
     * @param index index at music-retriever cursor
     */
    public static void decode(final int index) {

        // -- use file path for decoder --
        String filepath = smRetriever.mItems.get(index).getFileString();

        // -- create mXMLWriter --
        final XMLWriter mXMLWriter = new XMLWriter(
        	smRetriever.mItems.get(index).getTitle(),
        	smRetriever.mItems.get(index).getArtist(),
        	filepath,
        	filepath,
        	0);
        
        // -- start writing xml --
        mXMLWriter.start();

        // Runs on the caller's thread and blocks until the whole file is analysed; SongSelector
        // calls it from its own worker thread.
        final BeatDetection beat = new BeatDetection();
        final Decoder decoder = new Mpg123Decoder(filepath);
        
        // allocate buffer of max size with the number of channels
        // of the data source
        ShortBuffer sampleBuffer =
        	allocateShortBuffer(SAMPLE_SIZE, decoder.getNumChannels());
        
        // allocate a buffer for the mono data
        // if input data is stereo than allocate buffer with half the size
        // of sampleBuffer
        // else, alias mono data to sample buffer
        final ShortBuffer monoBuffer;
        // For mono input the samples are read straight from sampleBuffer, so both names refer to
        // one buffer.
        if (decoder.getNumChannels() < 2) {
        	monoBuffer = sampleBuffer;
        } else {
        	monoBuffer = allocateShortBuffer(SAMPLE_SIZE, 1);
        }
        
        // Each transform takes exactly SAMPLE_SIZE mono samples, so rawF must keep that length.
        final FFT fft = new FFT(SAMPLE_SIZE, decoder.getRate());
        // tmp arrays
        // both sized to one fft sample
        final short[] rawBytes = new short[SAMPLE_SIZE];
        final float[] rawF = new float[SAMPLE_SIZE];

        int totalWritten = 0;
        final float songLength = decoder.getLength();
        
        // read the data in the loop
        // read as many chunks as there is available
        while (decoder.readSamples(sampleBuffer) > 0) {
        	// Counts SAMPLE_SIZE frames per chunk, so positions advance in fixed steps of 4096
        	// frames.
        	totalWritten += SAMPLE_SIZE;
        	// If songLength is 0, the float quotient below is infinite or NaN, and the int cast
        	// gives Integer.MAX_VALUE or 0.
        	final float songPos = decoder.getTime(totalWritten);
            
        	// -- send message for progress bar update -- 
        	SongSelector.progressBarUpdate((int) (100.0f * songPos / songLength));
        	
        	// convert to mono
        	// if stereo

        	if(decoder.getNumChannels() >= 2) {
        		// capacity() counts interleaved shorts, e.g. 8192 for stereo, while monoBuffer
        		// holds 4096.
        		Mpg123Decoder.convertToMono(sampleBuffer, monoBuffer, sampleBuffer.capacity());
        	}
        	monoBuffer.position(0);
        	// Rewind before the bulk get, which copies exactly rawBytes.length shorts.
        	monoBuffer.get(rawBytes);

        	// convert samples from short to float
        	// in: short range values mono samples
        	// out: -1.0 .. 1.0 values
        	for (int i = 0; i < SAMPLE_SIZE; i++) {
        		// Dividing by 32768 maps -32768..32767 onto -1.0..about 0.99997.
        		rawF[i] = (rawBytes[i] / 32768f);
        	}
        	// rawF should now contain mono samples in the range of
        	// fftSize
        	fft.forward(rawF);
                	
        	final float[] audiospec = fft.getSpectrum();
        	

        	beat.detectBeat(audiospec, songPos);
        	// --- write xml ---
            if (beat.isKick()) {
                mXMLWriter.writeBass(songPos);
            }
            // Hat takes precedence: a chunk that is both hat and snare is written only as RED.
            if (beat.isHat()) {
                mXMLWriter.writeStep(songPos, beat.averagePeak(), "RED");
            } else if (beat.isSnare()) {
                mXMLWriter.writeStep(songPos, beat.averagePeak(), "YELLOW");
            }            
        }      
        // when audio stream done dispose and close
        decoder.dispose();

        // -- end writing xml --
        mXMLWriter.end();
        
        // Called only after end(), so the native callback runs once the level file is complete; it
        // runs on this worker thread.
        callMixtapes();

    }// end decode

    public static void callMixtapes() {
    	MixtapesWrapper.onMixtapesSongAnalyzed();
    }
    
    public static void log(String msg) {
    	Log.d(LOG_TAG, msg);
    }

}
