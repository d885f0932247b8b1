/*
 * Unit tests under Robolectric for the audio pieces: beat detection on made-up spectra, the FFT on
 * a pure sine wave, stereo-to-mono averaging, decoding a whole MP3 through the Decoder interface,
 * and where XMLWriter writes a level whose title contains a parent-folder path.
 */
package com.braberel.supersonic.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braberel.supersonichd.Host;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void beatDetectionFiresOnAJumpInOneBandOnceAGap() {
        final BeatDetection beat = new BeatDetection();
        // 2049 bins is the size FFT(4096) gives. The kick band covers bins 0 up to (int) (0.007 *
        // 2049) = 14, exclusive.
        final float[] steady = new float[2049];
        Arrays.fill(steady, 1f);
        // The first call has no history and so gives no beat. After that, equal energies never
        // exceed 1.5 times their own average.
        for (int i = 0; i < 10; i++) {
            beat.detectBeat(steady, i * 0.1f);
            assertFalse(beat.isKick() || beat.isSnare() || beat.isHat());
        }
        final float[] kick = steady.clone();
        for (int i = 0; i < 14; i++) {
            kick[i] = 10f;
        }
        // At 1.0 s all ten entries are still kept, because the one at 0.0 is not before 1.0 -
        // HISTORY. The kick band's energy is 14 * 100 = 1400 against an average of 14, while the
        // other bands are unchanged.
        beat.detectBeat(kick, 1.0f);
        assertTrue(beat.isKick());
        assertFalse(beat.isSnare() || beat.isHat());
        // The kick energy still clears the threshold, but only 0.1 s has passed since the last
        // kick, which is less than MIN_GAP.
        beat.detectBeat(kick, 1.1f);
        assertFalse(beat.isKick());
        // Ten spectra peak at 1 and two at 10, so the mean peak is 30 / 12 = 2.5.
        assertEquals((10 * 1f + 2 * 10f) / 12, beat.averagePeak(), 1e-5f);
    }

    @Test
    public void fftPeaksAtTheSineFrequency() {
        final float[] sine = new float[4096];
        for (int i = 0; i < sine.length; i++) {
            // The sine makes 100 cycles across the 4096-sample window, so it falls exactly into
            // bin 100.
            sine[i] = (float) Math.sin(2 * Math.PI * 100 * i / sine.length);
        }
        final FFT fft = new FFT(4096, 44100);
        fft.forward(sine);
        final float[] spectrum = fft.getSpectrum();
        assertEquals(2049, spectrum.length);
        int largest = 0;
        for (int k = 0; k < spectrum.length; k++) {
            largest = spectrum[k] > spectrum[largest] ? k : largest;
        }
        assertEquals(100, largest);
    }

    @Test
    public void convertToMonoAveragesEachPair() {
        final ShortBuffer mono = ShortBuffer.allocate(2);
        Mpg123Decoder.convertToMono(ShortBuffer.wrap(new short[] {2, 4, -6, -2}), mono, 4);
        assertArrayEquals(new short[] {3, -4}, mono.array());
    }

    @Test
    public void decoderReadsTheWholeSong() throws Exception {
        final Decoder decoder = new Mpg123Decoder(
                new File(getClass().getResource("/Drums/beat.mp3").toURI()).getPath());
        assertEquals(44100, decoder.getRate());
        assertEquals(2, decoder.getNumChannels());
        assertEquals(4.05f, decoder.getLength(), 0.1f);
        final ShortBuffer samples = MyDecoder.allocateShortBuffer(4096, 2);
        long total = 0;
        // Each call must leave the position at 0. The loop stops at the first call that returns 0.
        for (int read; (read = decoder.readSamples(samples)) > 0; total += read) {
            assertEquals(0, samples.position());
        }
        decoder.dispose();
        // Expects length × rate × channels samples, within three MP3 frames of 1152 samples per
        // channel, because the length is only an estimate.
        assertEquals(decoder.getLength() * 44100 * 2, total, 3 * 1152 * 2);
    }

    @Test
    public void levelWithATitleOutOfItsFolderIsNotCopied() {
        Host.setUp();
        // Used as a file name, this title would point outside the level folder. The test requires
        // temp.xml to be written and no escape.xml to appear beside the folder.
        final XMLWriter writer = new XMLWriter("../escape", "artist", "file", "id", 0);
        writer.start();
        writer.end();
        assertTrue(new File(Host.levelFolder(), "temp.xml").exists());
        assertFalse(new File(Host.levelFolder(), "../escape.xml").exists());
    }
}
