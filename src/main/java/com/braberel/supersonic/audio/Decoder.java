package com.braberel.supersonic.audio;

import java.nio.ShortBuffer;

/**
 * Decodes an audio file into interleaved 16-bit samples.
 */
public interface Decoder {

    int getNumChannels();

    int getRate();

    /** @return length of the song in seconds */
    float getLength();

    /**
     * Fills samples from position 0 up to its capacity, zero-filling past the end of the song.
     * @return the number of samples read, 0 once the song is over
     */
    int readSamples(ShortBuffer samples);

    /** @return the time in seconds of the given number of frames */
    float getTime(int frames);

    void dispose();
}
