package com.braberel.supersonic.audio;

import java.util.ArrayDeque;

/**
 * Tells kick, snare and hat from the energy of three bands of a spectrum against their recent
 * history.
 */
public class BeatDetection {

    /** Seconds of history that a band's energy is compared with. */
    private static final float HISTORY = 1.0f;

    /** How far a band's energy must rise above its average to beat. */
    private static final float THRESHOLD = 1.5f;

    /** Seconds after a beat in which the same band does not beat again. */
    private static final float MIN_GAP = 0.25f;

    // Bands as fractions of the spectrum's length; at 44.1 kHz about 150 Hz, 2 kHz and 5 kHz.
    private final Band mKick = new Band(0f, 0.007f);
    private final Band mSnare = new Band(0.007f, 0.09f);
    private final Band mHat = new Band(0.23f, 1f);

    private float mPeakSum;

    private int mSpectra;

    public void detectBeat(final float[] spectrum, final float time) {
        float peak = 0;
        for (float value : spectrum) {
            peak = Math.max(peak, value);
        }
        mPeakSum += peak;
        mSpectra++;
        mKick.detect(spectrum, time);
        mSnare.detect(spectrum, time);
        mHat.detect(spectrum, time);
    }

    public boolean isKick() {
        return mKick.mBeat;
    }

    public boolean isSnare() {
        return mSnare.mBeat;
    }

    public boolean isHat() {
        return mHat.mBeat;
    }

    /** @return the mean of the largest magnitude of each spectrum seen so far */
    public float averagePeak() {
        return mSpectra == 0 ? 0 : mPeakSum / mSpectra;
    }

    private static class Band {
        private final float mFrom;
        private final float mTo;
        /** Time and energy of the recent calls. */
        private final ArrayDeque<float[]> mHistory = new ArrayDeque<float[]>();
        private float mLastBeat = -MIN_GAP;
        private boolean mBeat;

        Band(final float from, final float to) {
            mFrom = from;
            mTo = to;
        }

        void detect(final float[] spectrum, final float time) {
            float energy = 0;
            for (int i = (int) (mFrom * spectrum.length); i < (int) (mTo * spectrum.length); i++) {
                energy += spectrum[i] * spectrum[i];
            }
            while (!mHistory.isEmpty() && mHistory.peekFirst()[0] < time - HISTORY) {
                mHistory.removeFirst();
            }
            float average = 0;
            for (float[] entry : mHistory) {
                average += entry[1] / mHistory.size();
            }
            mBeat = !mHistory.isEmpty() && energy > THRESHOLD * average
                    && time - mLastBeat >= MIN_GAP;
            if (mBeat) {
                mLastBeat = time;
            }
            mHistory.addLast(new float[] {time, energy});
        }
    }
}
