/*
 * Shows a vertical list of the videos the media store reports and starts AudioExtractionActivity
 * with the tapped video's path. onCreate lists at once when write storage access is already held.
 * Otherwise it asks for that access and leaves the listing to onRequestPermissionsResult on a
 * grant. listVideos fills videoList and hands that same list to the adapter, so a click position
 * indexes videoList directly.
 */
package com.example.admin.videotomp3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.example.admin.videotomp3.adapters.RecyclerViewAdapter;
import com.example.admin.videotomp3.classes.HolderClass;

import java.util.ArrayList;

/**
 * The launcher: lists the device's videos and opens a tapped one in AudioExtractionActivity.
 */
public class MainActivity extends BaseActivity implements RecyclerViewAdapter.OnItemClickListener {
    RecyclerView rv_videos;
    ArrayList<HolderClass> videoList;

    /**
     * Request code that onRequestPermissionsResult matches to recognise this request.
     */
    public static int WRITE_STORAGE_PERMISSION = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.mToolbar));
        videoList = new ArrayList<HolderClass>();
        rv_videos = findViewById(R.id.rv_videos);
        rv_videos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The extraction writes to external storage, so write access is asked for here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_PERMISSION);
        } else {
            listVideos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_STORAGE_PERMISSION) {
            // An empty grantResults, which the platform delivers when the request is interrupted,
            // counts as a denial and gets the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listVideos();
            } else {
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void listVideos() {
        // The column order here fixes the indexes read below: index 0 is the title and index 1 is
        // the file path.
        String[] projection = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // A null cursor leaves videoList empty, but the adapter is still attached, so the list
        // shows no rows instead of having no adapter.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HolderClass mHolder = new HolderClass();
                mHolder.setTitle(cursor.getString(0));
                mHolder.setLocalPath(cursor.getString(1));
                videoList.add(mHolder);
            }
            cursor.close();
        }
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, videoList);
        adapter.setOnItemClickListener(this);
        rv_videos.setAdapter(adapter);
    }

    @Override
    public void onItemClick(RecyclerViewAdapter.ItemHolder item, int position) {
        Intent intent = new Intent(this, AudioExtractionActivity.class);
        // The "video_uri" extra holds the plain path taken from the DATA column, such as
        // /sdcard/Movies/second.mp4, not a content URI.
        intent.putExtra("video_uri", videoList.get(position).getLocalPath());
        startActivity(intent);
    }
}
