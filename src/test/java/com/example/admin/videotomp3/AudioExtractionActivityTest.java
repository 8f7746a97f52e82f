/*
 * Drives AudioExtractionActivity under Robolectric with real media. Clips are made by the host's
 * ffmpeg, and the activity's own ffmpeg run finishes asynchronously, so the tests pump the main
 * looper until a toast reports the outcome. startOnX86 pins the CPU ABI, starts the screen and
 * waits for the binary to become executable. extract clicks the extract button and returns the
 * next toast text. Results are checked on disk under AudioExtractor in external storage, with
 * ffprobe confirming the codec.
 */
package com.example.admin.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Playing a video and extracting its audio with FFmpegAndroid, which runs stubs/assets/x86/ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioExtractionActivityTest {

    @Before
    public void freshFFmpeg() {
        // FFmpeg.getInstance keeps the first context it is given.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
    }

    /** Makes a clip with ffmpeg; the MediaPlayer shadow learns its duration. */
    private File makeClip(String name, boolean withSound, int millis) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp4");
        // The lavfi testsrc input gives a 64x48 picture at 10 frames per second. The optional sine
        // input adds an audio stream, and leaving it out yields a clip with no sound.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10"));
        if (withSound) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine"));
        }
        // -t takes seconds, so millis is divided: 500 becomes 0.5 and 3000 becomes 3.0.
        command.addAll(Arrays.asList("-t", String.valueOf(millis / 1000.0), "-y", clip.getPath()));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        for (Uri uri : new Uri[]{Uri.fromFile(clip), Uri.parse(clip.getPath())}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
        return clip;
    }

    private AudioExtractionActivity start(File clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioExtractionActivity.class);
        intent.putExtra("video_uri", clip.getPath());
        // FFmpegAndroid's debug check masks ApplicationInfo.flags in place: on a device that is
        // the app's own copy, under Robolectric it is the package manager's, so it is restored.
        int flags = RuntimeEnvironment.getApplication().getApplicationInfo().flags;
        AudioExtractionActivity activity = Robolectric.buildActivity(AudioExtractionActivity.class, intent).setup().get();
        activity.getApplicationInfo().flags = flags;
        return activity;
    }

    private AudioExtractionActivity startOnX86(File clip) throws Exception {
        // Selecting x86 as the ABI makes the x86 asset the binary that is used. The wait then
        // lasts until the copy in filesDir is executable.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        AudioExtractionActivity activity = start(clip);
        File binary = new File(activity.getFilesDir(), "ffmpeg");
        idleUntil(() -> binary.canExecute());
        return activity;
    }

    private void idleUntil(BooleanSupplier done) throws Exception {
        // Polls for at most 60 seconds, running queued main-looper work every 20 ms so callbacks
        // posted from other threads are delivered. On timeout it returns quietly and the caller's
        // assertion reports the failure. The last idle flushes work queued after the condition
        // turned true.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String extract(AudioExtractionActivity activity) throws Exception {
        // Resetting clears earlier toasts, so the wait ends only on a toast raised by this click.
        ShadowToast.reset();
        activity.findViewById(R.id.layout_extract_audio).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void playsTheVideoAndExtractsItsAudioToFreeNames() throws Exception {
        File clip = makeClip("clip", true, 3000);
        AudioExtractionActivity activity = startOnX86(clip);
        assertEquals("Extract Audio", ((Toolbar) activity.findViewById(R.id.mToolbar)).getTitle().toString());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(clip.getPath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The expected text keeps its trailing space, since assertEquals compares it exactly.
        assertEquals("Audio Extraction successfully completed ", extract(activity));
        File folder = new File(Environment.getExternalStorageDirectory(), "AudioExtractor");
        File mp3 = new File(folder, "clip.mp3");
        // ffprobe prints one codec name per stream, so a single "mp3" line means the output holds
        // one stream, encoded as MP3.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", mp3.getPath()).start();
        assertEquals("mp3", new String(probe.getInputStream().readAllBytes()).trim());

        // A second extraction of the same clip must not overwrite clip.mp3 but take the next free
        // name, clip1.mp3.
        assertEquals("Audio Extraction successfully completed ", extract(activity));
        assertTrue(new File(folder, "clip1.mp3").length() > 0);
    }

    @Test
    public void extractsTheAudioOfAClipUnderOneSecond() throws Exception {
        // 500 ms gives -t 0.5, a duration below one whole second.
        AudioExtractionActivity activity = startOnX86(makeClip("short", true, 500));
        assertEquals("Audio Extraction successfully completed ", extract(activity));
    }

    @Test
    public void videoWithoutSoundFailsToConvert() throws Exception {
        // Without the sine input the clip has no audio stream, so the failure toast is expected.
        AudioExtractionActivity activity = startOnX86(makeClip("silent", false, 3000));
        assertEquals("File Conversion Failed", extract(activity));
    }

    @Test
    public void unsupportedDeviceDialogClosesTheScreen() throws Exception {
        // An ABI that matches no bundled binary leads to the Not Supported dialog, so no clip file
        // needs to exist here.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "unknown");
        AudioExtractionActivity activity = start(new File("/sdcard/Movies/clip.mp4"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not Supported", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedAudiosButtonListsTheNewMp3() throws Exception {
        AudioExtractionActivity activity = startOnX86(makeClip("song", true, 3000));
        extract(activity);
        activity.findViewById(R.id.layout_saved_audios).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedItemActivity.class.getName(), started.getComponent().getClassName());

        // Read access is granted before SavedItemActivity is built, so it lists the folder at once
        // instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SavedItemActivity saved = Robolectric.buildActivity(SavedItemActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = saved.findViewById(R.id.rv_storedItems);
        assertEquals("song.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
