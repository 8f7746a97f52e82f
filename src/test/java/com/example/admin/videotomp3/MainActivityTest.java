/*
 * Checks both startup paths of MainActivity. With write access already granted, it lists the
 * videos served by VideoStoreProvider and starts AudioExtractionActivity with the tapped row's
 * path. Without that access, a permission request is made and a denial is answered with a toast.
 * The provider is registered under the media authority, the one MediaStore video URIs use, so
 * MainActivity's query reaches it.
 */
package com.example.admin.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: MainActivity lists the videos that the "media" provider holds. Running this class
 * alone starts the app under Robolectric (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Host stand-in for the device's media store: two videos. */
    public static class VideoStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : new String[]{"first", "second"}) {
                cursor.addRow(new Object[]{name, "/sdcard/Movies/" + name + ".mp4"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void listsVideosAndOpensTheTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before setup makes onCreate list the videos directly instead of requesting the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(VideoStoreProvider.class, "media");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling runs any main-looper work still queued after setup, before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_videos);
        assertEquals(2, list.getChildCount());
        // The second row matches the provider's second row, so its path /sdcard/Movies/second.mp4
        // is expected in the extra.
        list.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioExtractionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/Movies/second.mp4", started.getStringExtra("video_uri"));
    }

    @Test
    public void deniedWritePermissionShowsToast() {
        // No permission is granted here, so onCreate requests it. The result is then delivered by
        // hand, since no dialog answers under Robolectric.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(MainActivity.WRITE_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast());
    }
}
