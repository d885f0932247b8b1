/*
 * Tests the path from the engine to the game's level under Robolectric. Host fills the media store
 * and waits for the app's background work. SupersonicHD is set up so that its handler is
 * registered with MixtapesWrapper. The tests check when the engine's analyse request starts
 * SongSelector, what the selector lists, what picking a song writes and reports, and how the
 * engine's load, play, pause and stop calls drive Player.
 */
package com.braberel.supersonic.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braberel.supersonichd.Host;
import com.braberel.supersonichd.MixtapesWrapper;
import com.braberel.supersonichd.R;
import com.braberel.supersonichd.SupersonicHD;

import engine.ShadowMixtapesWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MixtapesTest {

    private File song;

    private SupersonicHD main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Host.addSong takes the title from the file name and the artist from the folder, so this
        // song shows up as "beat" by "Drums".
        song = new File(getClass().getResource("/Drums/beat.mp3").toURI());
        // setupActivity runs onCreate, which registers the handler that receives
        // MixtapesAnalyzeSong's message.
        main = Robolectric.setupActivity(SupersonicHD.class);
    }

    @Test
    public void engineAsksTheStartToAnalyse() throws Exception {
        Host.addSong(song);
        // With analyse false, nothing is started even though a song is present.
        assertNull(Host.analyseSong(main, false));
        assertEquals(SongSelector.class.getName(),
                Host.analyseSong(main, true).getComponent().getClassName());
    }

    @Test
    public void selectorListsEverySongAndNoneWithoutSongs() throws Exception {
        // With an empty media store, no activity is started even when analyse is true.
        assertNull(Host.analyseSong(main, true));

        // The copy goes into a folder named Other so that its row reads "two - Other".
        final File second = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Other/two.mp3");
        second.getParentFile().mkdirs();
        Files.copy(song.toPath(), second.toPath());
        Host.addSong(song);
        Host.addSong(second);
        final Intent intent = Host.analyseSong(main, true);
        final SongSelector selector = Robolectric.buildActivity(SongSelector.class, intent).setup().get();
        final ListAdapter list = selector.getListAdapter();
        String rows = "";
        for (int i = 0; i < list.getCount(); i++) {
            final View row = list.getView(i, null, selector.getListView());
            rows += ((TextView) row.findViewById(android.R.id.text1)).getText() + " - "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText() + ";";
        }
        // Each row is title then artist, expected in the order the songs were added.
        assertEquals("beat - Drums;two - Other;", rows);

        final MusicRetriever retriever = new MusicRetriever(main.getContentResolver());
        // Called directly on the test thread. mItems and mCursor are reachable because the test
        // shares the retriever's package.
        retriever.prepare();
        assertEquals(song.getPath(), retriever.mItems.get(0).getFileString());
        assertEquals(second.getPath(), retriever.mItems.get(1).getFileString());
        // prepare leaves the cursor open after reading it, so the test closes it.
        retriever.mCursor.close();
    }

    @Test
    public void analysingASongWritesItsLevel() throws Exception {
        Host.addSong(song);
        final ActivityController<SongSelector> selector = Robolectric.buildActivity(
                SongSelector.class, Host.analyseSong(main, true)).setup();
        // pick polls for up to 1200 × 50 ms = 60 s until the selector finishes.
        Host.pick(selector, 0);

        final String level = read("temp.xml");
        // The level is expected twice with the same content: as temp.xml and under the song's
        // title.
        assertEquals(level, read("beat.xml"));
        final Matcher bass = Pattern.compile("<BASS TIME=\"([0-9.]+)\"").matcher(level);
        int kicks = 0;
        for (; bass.find(); kicks++) {
            // a kick every 0.5 s, found at the end of the 4096-frame chunk that holds it
            assertTrue(level, Float.parseFloat(bass.group(1)) % 0.5f < 0.2f);
        }
        // A song of about 4 s with a kick every 0.5 s holds about eight kicks, and at least six
        // must be found.
        assertTrue(level, kicks >= 6);
        assertTrue(level, level.contains("<SONG TITLE=\"beat\" ARTIST=\"Drums\" FILE=\""
                + song.getPath() + "\" ID=\"" + song.getPath() + "\""));
        assertEquals(100, ((ProgressBar) selector.get().findViewById(R.id.progress_bar)).getProgress());
        // Picking one song must give exactly one analysed callback.
        assertEquals(1, ShadowMixtapesWrapper.analysed.get());
        assertTrue(selector.get().isFinishing());

        // a selector recreated after the finished run goes back to the main activity
        selector.pause().stop().destroy();
        final SongSelector again = Robolectric.buildActivity(SongSelector.class).create().get();
        assertTrue(again.isFinishing());
        // Built without an intent, the recreated selector finishes and starts the main activity.
        assertEquals(SupersonicHD.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void engineDrivesThePlayer() {
        Host.addSong(song);
        MixtapesWrapper.MixtapesLoadSong(song.getPath());
        MixtapesWrapper.MixtapesPlaySong();
        MixtapesWrapper.MixtapesIsPlaying();
        // One is-playing callback after playing.
        assertEquals(1, ShadowMixtapesWrapper.playing.get());
        MixtapesWrapper.MixtapesPauseSong();
        MixtapesWrapper.MixtapesIsPlaying();
        // Still one after pausing, so MixtapesIsPlaying gives no callback while the player is
        // paused.
        assertEquals(1, ShadowMixtapesWrapper.playing.get());
        MixtapesWrapper.MixtapesPlaySong();
        MixtapesWrapper.MixtapesLoadSong(null);
        // Loading null leaves the song that is already playing untouched.
        assertTrue(Player.isPlaying());
        MixtapesWrapper.MixtapesStopSong();
        MixtapesWrapper.MixtapesIsPlaying();
        assertFalse(Player.isPlaying());
        // After stop the player is closed, and the count does not rise.
        assertEquals(1, ShadowMixtapesWrapper.playing.get());
    }

    private static String read(final String name) throws Exception {
        return new String(Files.readAllBytes(new File(Host.levelFolder(), name).toPath()), "UTF-8");
    }
}
