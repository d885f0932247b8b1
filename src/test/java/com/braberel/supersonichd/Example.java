/*
 * Walks through the whole app under Robolectric for any MP3 files, printing each step instead of
 * checking it. The system property songs (a comma-separated list of paths) must be set, and pick
 * (default 0) chooses the selector row. The run lists the selector's rows, analyses the picked
 * song, and prints the progress, every level file and the callback count. It then shows what a
 * recreated selector does, and finally loads the song whose ID is in temp.xml and plays, pauses
 * and stops it.
 */
package com.braberel.supersonichd;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braberel.supersonic.audio.Player;
import com.braberel.supersonic.audio.SongSelector;

import engine.ShadowMixtapesWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's example: mvn -q test -Dtest=Example -Dsongs=a.mp3,b.mp3 -Dpick=1
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Host.setUp();
        for (String song : System.getProperty("songs").split(",")) {
            // Each song gets its title from its file name and its artist from its folder, as in
            // the selector's rows.
            Host.addSong(new File(song));
        }
        final SupersonicHD main = Robolectric.setupActivity(SupersonicHD.class);
        final ActivityController<SongSelector> selector = Robolectric.buildActivity(
                SongSelector.class, Host.analyseSong(main, true)).setup();

        System.out.println("Songs in the selector:");
        final ListAdapter list = selector.get().getListAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            final View row = list.getView(i, null, selector.get().getListView());
            System.out.println("  " + i + ": " + text(row, android.R.id.text1) + " - "
                    + text(row, android.R.id.text2));
        }
        // Blocks for up to 60 s until the selector finishes analysing the chosen row.
        Host.pick(selector, Integer.parseInt(System.getProperty("pick", "0")));
        System.out.println("Progress: " + ((ProgressBar) selector.get()
                .findViewById(R.id.progress_bar)).getProgress());
        final File[] levels = Host.levelFolder().listFiles();
        // listFiles returns files in no set order, so sorting by path keeps the printout the same
        // from run to run.
        Arrays.sort(levels);
        for (File level : levels) {
            System.out.println("Level file " + level + ":");
            System.out.println(new String(Files.readAllBytes(level.toPath()), "UTF-8"));
        }
        System.out.println("Analysed callbacks: " + ShadowMixtapesWrapper.analysed.get());
        selector.pause().stop().destroy();
        // Built without an intent after the finished run, the selector finishes and starts the
        // main activity, as printed below.
        final SongSelector again = Robolectric.buildActivity(SongSelector.class).create().get();
        System.out.println("Selector recreated: finishing " + again.isFinishing() + ", starts "
                + shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        final String temp = new String(Files.readAllBytes(new File(Host.levelFolder(),
                "temp.xml").toPath()), "UTF-8");
        // Takes the text between the quotes of the first ID attribute, which MixtapesTest expects
        // to be the song's path.
        final Matcher id = Pattern.compile(" ID=\"([^\"]*)\"").matcher(temp);
        id.find();
        System.out.println("Load song " + id.group(1));
        // The engine loads a song by the ID from the level.
        MixtapesWrapper.MixtapesLoadSong(id.group(1));
        MixtapesWrapper.MixtapesPlaySong();
        MixtapesWrapper.MixtapesIsPlaying();
        // The callback count adds up over the run, so it only rises when MixtapesIsPlaying finds
        // the song playing.
        printPlaying("play");
        MixtapesWrapper.MixtapesPauseSong();
        MixtapesWrapper.MixtapesIsPlaying();
        printPlaying("pause");
        MixtapesWrapper.MixtapesStopSong();
        MixtapesWrapper.MixtapesIsPlaying();
        printPlaying("stop");
    }

    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void printPlaying(final String after) {
        System.out.println("After " + after + ": playing " + Player.isPlaying()
                + ", is-playing callbacks " + ShadowMixtapesWrapper.playing.get());
    }
}
