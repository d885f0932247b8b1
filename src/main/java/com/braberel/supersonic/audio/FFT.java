package com.braberel.supersonic.audio;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Real forward FFT with JTransforms, giving the magnitude spectrum.
 */
public class FFT {

    private final FloatFFT_1D mFFT;

    private final float[] mData;

    /** Magnitudes of bins 0 to timeSize/2. */
    private final float[] mSpectrum;

    public FFT(final int timeSize, final float sampleRate) {
        mFFT = new FloatFFT_1D(timeSize);
        mData = new float[timeSize];
        mSpectrum = new float[timeSize / 2 + 1];
    }

    public void forward(final float[] samples) {
        final int half = mData.length / 2;
        System.arraycopy(samples, 0, mData, 0, mData.length);
        mFFT.realForward(mData);
        // realForward packs Re[0] and Re[n/2] into the first two slots, then Re[k], Im[k] pairs
        mSpectrum[0] = Math.abs(mData[0]);
        mSpectrum[half] = Math.abs(mData[1]);
        for (int k = 1; k < half; k++) {
            mSpectrum[k] = (float) Math.hypot(mData[2 * k], mData[2 * k + 1]);
        }
    }

    public float[] getSpectrum() {
        return mSpectrum;
    }
}
