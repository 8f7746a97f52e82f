/*
 * Plays a chosen video and, on request, extracts its audio track to an MP3 file using an FFmpeg
 * binary. onCreate reads the video path from the starting intent into the static mFileUri, loads
 * the FFmpeg binary and starts playback. Tapping the extract layout builds an output path under
 * AudioExtractor/ on external storage and hands an FFmpeg command to execFFmpegBinary. That method
 * runs the command asynchronously and updates a progress dialog from FFmpeg's status lines, which
 * getPercentage turns into a share of the video length. Drawer and button navigation open other
 * screens, showing an interstitial ad on alternate calls through a static counter.
 */
package com.example.admin.videotomp3;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.admin.videotomp3.ads.InterstialClass;
import com.example.admin.videotomp3.classes.HolderClass;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioExtractionActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    Toolbar mToolbar;
    ArrayList<HolderClass> mVideoList;
    private ProgressDialog progressDialog;
    VideoView mVideoView;

    /**
     * Static, so one path is shared by every instance and read by extraction, duration lookup and
     * playback. It is used both as a file path (new File) and as a URI string (Uri.parse).
     */
    public static String mFileUri;
    private boolean isplay = false;
    private MediaController mediaControls;
    LinearLayout layoutExtractAudio;
    LinearLayout layoutSavedAudios;
    FFmpeg ffmpeg;
    Bundle mBundle;
    /**
     * Static counter that drives showInterstialAd, so its value carries over between instances of
     * this activity.
     */
    public static int adcount = 0;

    /**
     * Captures the timestamp after "time=" in FFmpeg status lines. The class [\d\w:] excludes '.',
     * so "time=00:01:05.32" yields "00:01:05".
     */
    Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");

    InterstialClass mInterstialClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_extraction);

        // findViews must run before setVideoView, because it creates the MediaController that
        // setVideoView attaches.
        findViews();
        loadFFMpegBinary();

        initiateNavigationDrawer();
        // Replaces the dialog that findViews already created; both are configured the same way.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        navigationView.setNavigationItemSelectedListener(this);
        mInterstialClass = new InterstialClass();
        mInterstialClass.showAdd(this);

        // Precondition: the starting intent must carry extras holding a "video_uri" string.
        mBundle = getIntent().getExtras();
        mFileUri = mBundle.getString("video_uri");
        setVideoView(mFileUri);

    }

    /**
     * Builds a unique .mp3 destination next to earlier extractions and starts FFmpeg. It returns
     * before the conversion ends, because the outcome arrives through the callbacks set up in
     * execFFmpegBinary.
     */
    void extractAudio() {

        String externalRootDir = Environment.getExternalStorageDirectory().getPath();
        // The trailing slash is added so the folder name can be joined by plain string
        // concatenation.
        if (!externalRootDir.endsWith("/")) {
            externalRootDir += "/";
        }
        String rootPath = "AudioExtractor/";
        String mainDirectory = externalRootDir + rootPath;
        File mainfile = new File(mainDirectory);
        if (!mainfile.exists()) {
            mainfile.mkdirs();
        }

        File origFile = new File(mFileUri);
        String name = origFile.getName();
        // Strips only the last extension, so "my.clip.mp4" becomes "my.clip". The pos > 0 test
        // leaves a name that starts with a dot, such as ".mp4", whole.
        int pos = name.lastIndexOf(".");
        if (pos > 0) {
            name = name.substring(0, pos);
        }

        String filePrefix = name;
        String fileExtn = ".mp3";
        File dest = new File(mainDirectory, filePrefix + fileExtn);
        int fileNo = 0;
        // Append a counter until the output name is free
        while (dest.exists()) {
            // Example: if clip.mp3 and clip1.mp3 exist, the loop tries clip1.mp3 and then
            // clip2.mp3, and stops at clip2.mp3.
            fileNo++;
            dest = new File(mainDirectory, filePrefix + fileNo + fileExtn);
        }

        String filePath = dest.getAbsolutePath();
        if (!dest.exists()) {
            try {
                // Reserves the name as an empty file. The -y flag in the command then lets FFmpeg
                // overwrite it.
                dest.createNewFile();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        // -vn drops the video stream, -ar 44100 and -ac 2 give 44.1 kHz stereo, -b:a 256k sets the
        // audio bitrate, and -f mp3 forces the MP3 format.
        String[] complexCommand = {"-y", "-i", mFileUri, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", "-f", "mp3", filePath};
        execFFmpegBinary(complexCommand);

    }


    /**
     * Reads the video duration from a short-lived MediaPlayer to size the dialog, then runs the
     * command. ffmpeg.execute returns at once, and the handler callbacks report the outcome.
     */
    private void execFFmpegBinary(final String[] command) {

        MediaPlayer mp = MediaPlayer.create(this,
                Uri.fromFile(new File(mFileUri)));
        // The duration is in milliseconds and only sets the dialog's max. The text shown during
        // the run comes from getPercentage instead.
        int msec = mp.getDuration();
        mp.release();
        progressDialog.setMessage("Video Compression is in process");
        progressDialog.setMax(msec);
        progressDialog.show();
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Toast.makeText(AudioExtractionActivity.this, "File Conversion Failed", Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }

                @Override
                public void onSuccess(String s) {

                    Toast.makeText(AudioExtractionActivity.this, "Audio Extraction successfully completed ", Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }

                @Override
                public void onProgress(final String s) {

                    // Called for each FFmpeg output line. Lines without "speed" show 0 %.
                    progressDialog.setMessage("progress : " + getPercentage(s) + " %");
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    progressDialog.cancel();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now

        }
    }

    /**
     * Example: a line holding "speed" and "time=00:01:05.32" gives 0*3600 + 1*60 + 5 = 65 seconds,
     * and for a 130-second video the result is 100*65/130 = 50. Integer division truncates, so 65
     * of 200 seconds gives 32.
     */
    private long getPercentage(String message) {
        long percentage = 0;
        if (message.contains("speed")) {
            Matcher matcher = pattern.matcher(message);
            matcher.find();
            String[] arrayTime = matcher.group(1).split(":");
            // Expects three colon-separated fields in order: hours, minutes, seconds.
            long currentTime = TimeUnit.HOURS.toSeconds(Long.parseLong(arrayTime[0])) + TimeUnit.MINUTES.toSeconds(Long.parseLong(arrayTime[1])) + Long.parseLong(arrayTime[2]);
            // getVideoLength returns at least 1, so this division never divides by zero.
            percentage = (100 * currentTime) / getVideoLength();
        } else
            percentage = 0;
        return percentage;
    }

    /**
     * Whole seconds, truncated but at least 1: 125,900 ms gives 125, 500 ms gives 1. A fresh
     * MediaPlayer is opened and released on every call, so once per status line.
     */
    private long getVideoLength() {
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(mFileUri));
        long videoLengthInSec = Math.max(1, TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()));
        mp.release();
        return videoLengthInSec;
    }

    /**
     * The parameter shadows the static field of the same name, and the passed value is the one
     * used.
     */
    private void setVideoView(String mFileUri) {
        isplay = true;
        mVideoView.setVideoURI(Uri.parse(mFileUri));
        mVideoView.setMediaController(mediaControls);
        mVideoView.start();
    }


    /**
     * One FFmpeg instance is fetched per activity and then reused. A failed binary load and an
     * unsupported device both lead to the dialog that closes this activity.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {

                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {

        }
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out, and OK finishes this activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioExtractionActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Besides binding views and click listeners, it creates the public "VideoCompression" folder
     * if missing and the MediaController used for playback.
     */
    private void findViews() {
        File mediaFolder = Environment.getExternalStoragePublicDirectory("VideoCompression");
        if (!mediaFolder.exists()) {
            mediaFolder.mkdirs();
        }
        mVideoList = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);

        mToolbar = findViewById(R.id.mToolbar);
        mToolbar.setTitle("Extract Audio");
        mVideoView = findViewById(R.id.videoView);
        layoutExtractAudio = findViewById(R.id.layout_extract_audio);
        layoutSavedAudios = findViewById(R.id.layout_saved_audios);
        layoutExtractAudio.setOnClickListener(this);
        layoutSavedAudios.setOnClickListener(this);
        // The guard keeps a single MediaController per instance if this method runs again.
        if (mediaControls == null) {
            mediaControls = new MediaController(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two bound layouts; clicks on any other view do
        // nothing.
        if (view == layoutSavedAudios) {
            Intent mIntent = new Intent(this, SavedItemActivity.class);
            startActivity(mIntent);
            showInterstialAd();
        } else if (view == layoutExtractAudio) {
            extractAudio();
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        mDrawerLayout.closeDrawer(Gravity.START);
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_home:
                mDrawerLayout.closeDrawer(Gravity.START);
                Intent homeIntent = new Intent(this, MainActivity.class);
                startActivity(homeIntent);
                showInterstialAd();
                break;
            case R.id.nav_extracted_audios:
                Intent savedAudiosIntent = new Intent(this, SavedItemActivity.class);
                startActivity(savedAudiosIntent);
                showInterstialAd();
                break;
            case R.id.nav_more_apps:
                String storeURL = getResources().getString(R.string.store_url);
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse(storeURL));
                startActivity(storeIntent);
                break;
            case R.id.nav_privacy_policy:
                String url = getResources().getString(R.string.privacy_policy_url);
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse(url));
                startActivity(privacyIntent);
                break;

            case R.id.nav_exit:

                // Exit sends the task to the background and then ends the process.
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                break;

        }

        // Returning true marks the item as selected, even for an id that no case matches.
        return true;
    }

    /**
     * Trace: at 0 the ad is shown and the count ends at 1; the next call only moves it to 2; the
     * call after that shows again and resets it to 0, then 1. An ad appears only if one has
     * loaded, but the count advances either way.
     */
    public void showInterstialAd() {
        // Show an interstitial on every second call
        if (adcount == 0 || adcount == 2) {

            if (mInterstialClass.getAd().isLoaded()) {
                mInterstialClass.getAd().show();
            }
            adcount = 0;

        }
        adcount++;
    }
}
