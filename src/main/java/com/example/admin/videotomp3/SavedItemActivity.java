/*
 * Lists the files in the AudioExtractor folder on external storage and opens a tapped file in an
 * external audio player. onCreate sets up the drawer and RecyclerView; checkReadPermission then
 * either requests read access or lists the folder at once, and a granted request in
 * onRequestPermissionsResult lists it the same way. browseTo creates the folder if needed and
 * passes its entries to fill, which appends them to savedList and shows either the list or a
 * no-files image. onItemClick looks up the tapped entry in savedList by position, so adapter
 * positions and savedList indexes must stay aligned.
 */
package com.example.admin.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.admin.videotomp3.adapters.RecyclerViewAdapter;
import com.example.admin.videotomp3.classes.HolderClass;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;

public class SavedItemActivity extends BaseActivity implements RecyclerViewAdapter.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    RecyclerView rv_storedItems;
    private static final String LOG_TAG = "ads";
    LinearLayoutManager linearLayoutManager;
    ArrayList<HolderClass> savedList;
    ImageView iv_nofilefound;

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored
     * there.
     */
    public static int READ_STORAGE_PERMISSION = 123;
    /**
     * Set by browseTo; fill uses the length of its path to derive titles.
     */
    private File currentDirectory = new File("/");
    File mFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_items);
        initiateNavigationDrawer();
        navigationView.setNavigationItemSelectedListener(this);
        savedList = new ArrayList<HolderClass>();
        iv_nofilefound = findViewById(R.id.iv_nofilefound);
        rv_storedItems = findViewById(R.id.rv_storedItems);
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rv_storedItems.setLayoutManager(linearLayoutManager);
        checkReadPermission();
    }
    public void checkReadPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asynchronous: if the user grants access, the listing happens later in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION);
        } else {

            String rootPath = "AudioExtractor/";
            // Resolves to AudioExtractor under the external storage root, the same folder
            // AudioExtractionActivity writes to.
            mFile = new File(Environment.getExternalStorageDirectory(), rootPath);
            if (mFile != null) {
                System.out.println(mFile.getAbsolutePath());
                browseTo(mFile);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == READ_STORAGE_PERMISSION) {
            // Only the first result is checked, since a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                String rootPath = "AudioExtractor/";
                mFile = new File(Environment.getExternalStorageDirectory(), rootPath);
                if (mFile != null) {
                    System.out.println(mFile.getAbsolutePath());
                    browseTo(mFile);
                }


            } else {

                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A missing folder is created first, so an empty folder shows the no-files image. A path that
     * exists as a plain file is skipped.
     */
    private void browseTo(final File aDirectory) {

        if (!aDirectory.exists()) {
            aDirectory.mkdirs();
        }
        if (aDirectory.isDirectory()) {
            this.currentDirectory = aDirectory;
            // listFiles returns null on an I/O error, and fill treats null like an empty folder.
            fill(aDirectory.listFiles());
        }
    }

    private void fill(File[] files) {
        if (files == null || files.length == 0) {
            rv_storedItems.setVisibility(View.GONE);
            iv_nofilefound.setVisibility(View.VISIBLE);

        } else {
            try {

                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Titles are paths relative to the current directory
            final int currentPosOfFileName = this.currentDirectory.getAbsolutePath().length() + 1;

            // Example: the current directory /storage/emulated/0/AudioExtractor has 34 characters,
            // so the offset is 35, and /storage/emulated/0/AudioExtractor/clip.mp3 gets the title
            // "clip.mp3".
            for (File file : files) {
                HolderClass mHolder = new HolderClass();
                int fileLength = file.getAbsolutePath().length();
                mHolder.setTitle(file.getAbsolutePath().substring(currentPosOfFileName, fileLength));
                mHolder.setLocalPath(file.getPath());
                // savedList is appended to, not cleared, so entries from an earlier fill stay in
                // it.
                savedList.add(mHolder);
                // The adapter is rebuilt over the whole savedList on each pass, so after the loop
                // it covers every entry.
                final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, savedList);
                rv_storedItems.setAdapter(adapter);
                adapter.setOnItemClickListener(this);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean isNetworkConnected() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Maps the four AdRequest error codes to text; any other code gives an empty string.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    @Override
    public void onItemClick(RecyclerViewAdapter.ItemHolder item, int position) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(savedList.get(position).getLocalPath());
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared for the app whose paths cover the AudioExtractor folder.
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.setDataAndType(contentUri, "audio/*");
        } else {
            File file = new File(savedList.get(position).getLocalPath());
            intent.setDataAndType(Uri.fromFile(file), "audio/*");
        }
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Unlike the extraction screen, no item here shows an interstitial ad.
        mDrawerLayout.closeDrawer(Gravity.START);
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_home:
                Intent homeIntent = new Intent(this, MainActivity.class);
                startActivity(homeIntent);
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

                // Exit sends the task to the background and then ends the whole process.
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                break;
        }
        return true;
    }
}
