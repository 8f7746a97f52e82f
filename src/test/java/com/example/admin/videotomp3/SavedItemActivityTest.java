/*
 * Exercises SavedItemActivity against the AudioExtractor folder in external storage. It covers
 * listing the folder's files, opening one through the app's FileProvider, the empty-folder image,
 * a refused read permission and the navigation drawer's three items. startWithFiles prepares the
 * folder and the permission before the activity is built, so the activity sees both when it is
 * created.
 */
package com.example.admin.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Saved audios, opening one, and the drawer, on SavedItemActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedItemActivityTest {

    private SavedItemActivity startWithFiles(String... names) throws Exception {
        // Read access is granted first, so the activity lists the folder instead of requesting the
        // permission. The folder is made even when no names are given, which the empty-folder test
        // relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "AudioExtractor");
        dir.mkdirs();
        for (String name : names) {
            // Empty files are enough, since only the names are checked.
            new File(dir, name).createNewFile();
        }
        SavedItemActivity activity = Robolectric.setupActivity(SavedItemActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsSavedAudiosAndOpensOneThroughTheFileProvider() throws Exception {
        SavedItemActivity activity = startWithFiles("a.mp3", "b.mp3");
        RecyclerView list = activity.findViewById(R.id.rv_storedItems);
        assertEquals(2, list.getChildCount());
        // Titles are compared as a set because the order in which the folder is listed is not
        // fixed.
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("a.mp3", "b.mp3")), titles);

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("audio/*", opened.getType());
        assertEquals("content", opened.getData().getScheme());
        assertEquals("com.example.admin.videotomp3.provider", opened.getData().getAuthority());
    }

    @Test
    public void emptyFolderShowsNoFileFound() throws Exception {
        SavedItemActivity activity = startWithFiles();
        // With no files passed, the folder exists but is empty, so the no-file image must be
        // visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_nofilefound).getVisibility());
    }

    @Test
    public void deniedReadPermissionShowsToast() {
        // Without a granted permission the activity requests read access. The denial is then fed
        // in by hand.
        SavedItemActivity activity = Robolectric.setupActivity(SavedItemActivity.class);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(SavedItemActivity.READ_STORAGE_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensUrlsAndHome() throws Exception {
        SavedItemActivity activity = startWithFiles();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, before the menu items are
        // triggered.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        // Each item starts one activity, and getNextStartedActivity takes them off the queue in
        // order, so each check sees the intent of the item just triggered.
        navigation.getMenu().performIdentifierAction(R.id.nav_privacy_policy, 0);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_url)), privacy.getData());

        navigation.getMenu().performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals(Uri.parse(activity.getString(R.string.store_url)), shadowOf(activity).getNextStartedActivity().getData());

        navigation.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
