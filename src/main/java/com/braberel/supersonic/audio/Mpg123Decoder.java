/*
 * Decodes an MP3 file with JLayer one frame at a time and hands the samples out in buffer-sized
 * pieces. The constructor reads the first frame's header for channel count, rate and an estimated
 * length, and decodes that frame at once. readSamples then copies from the current frame (mFrame,
 * with mFramePos marking what has been read), decodes the next frame whenever the current one runs
 * out, and zero-fills the buffer after the last frame. dispose closes the stream.
 */
package com.braberel.supersonic.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ShortBuffer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 file with JLayer.
 */
public class Mpg123Decoder implements Decoder {

    private final Bitstream mBitstream;

    private final javazoom.jl.decoder.Decoder mDecoder = new javazoom.jl.decoder.Decoder();

    private final int mNumChannels;

    private final int mRate;

    private final float mLength;

    /** Samples of the last decoded frame, of which mFramePos are already read. */
    private short[] mFrame;

    private int mFrameLength;

    private int mFramePos;

    /**
     * Opens the file and decodes its first frame.
     * @param path file path of the MP3
     */
    public Mpg123Decoder(final String path) {
        try {
            final File file = new File(path);
            mBitstream = new Bitstream(new BufferedInputStream(new FileInputStream(file)));
            final Header header = mBitstream.readFrame();
            if (header == null) {
                throw new RuntimeException("No MP3 frame in " + path);
            }
            // Any mode other than single channel (stereo, joint stereo, dual channel) counts as
            // two channels.
            mNumChannels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
            mRate = header.frequency();
            // total_ms estimates the duration from the file's byte size and this first header, so
            // it is an estimate rather than a sum over every frame.
            mLength = header.total_ms((int) file.length()) / 1000f;
            // Decoding the first frame here means readSamples always starts with a filled mFrame
            // and mFramePos at 0.
            decodeFrame(header);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void decodeFrame(final Header header) throws Exception {
        final SampleBuffer output = (SampleBuffer) mDecoder.decodeFrame(header, mBitstream);
        mFrame = output.getBuffer();
        mFrameLength = output.getBufferLength();
        mFramePos = 0;
        // closeFrame comes after the frame is decoded so that the next readFrame moves on to the
        // following header.
        mBitstream.closeFrame();
    }

    public int getNumChannels() {
        return mNumChannels;
    }

    public int getRate() {
        return mRate;
    }

    public float getLength() {
        return mLength;
    }

    public int readSamples(final ShortBuffer samples) {
        // clear sets position to 0 and limit to capacity, so every call fills the whole buffer
        // from the start, whatever state the caller left it in.
        samples.clear();
        try {
            while (samples.hasRemaining()) {
                // Once the current frame is used up the next one is decoded, and a null header
                // (end of stream) leaves the loop with the buffer only partly filled.
                if (mFramePos == mFrameLength) {
                    final Header header = mBitstream.readFrame();
                    if (header == null) {
                        break;
                    }
                    decodeFrame(header);
                }
                // Copies whatever fits: with 4096 free slots and 2304 samples left in a stereo
                // frame, 2304 are copied and the next pass decodes a new frame.
                final int count = Math.min(samples.remaining(), mFrameLength - mFramePos);
                samples.put(mFrame, mFramePos, count);
                mFramePos += count;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The position before padding is the number of real samples, which is 0 once the song is
        // over.
        final int read = samples.position();
        while (samples.hasRemaining()) {
            samples.put((short) 0);
        }
        // Clearing again leaves the position at 0, so the caller reads the samples from the start.
        samples.clear();
        return read;
    }

    public float getTime(final int frames) {
        // frames counts samples per channel, so interleaved counts must first be divided by the
        // channel count: 44100 frames at 44100 Hz give 1.0 s.
        return (float) frames / mRate;
    }

    public void dispose() {
        try {
            mBitstream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Averages each left and right pair of in into out.
     * @param count number of interleaved samples in in
     */
    public static void convertToMono(final ShortBuffer in, final ShortBuffer out, final int count) {
        // count / 2 pairs are read, and an odd count drops the last sample. Sums are taken in int,
        // so they cannot overflow, and the division truncates toward zero: (2 + 4) / 2 = 3 and (-6
        // + -2) / 2 = -4. Both buffers use absolute indexes, so their positions do not change.
        for (int i = 0; i < count / 2; i++) {
            out.put(i, (short) ((in.get(2 * i) + in.get(2 * i + 1)) / 2));
        }
    }
}
