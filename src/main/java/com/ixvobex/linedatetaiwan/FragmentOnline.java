/*
 * Shows a vertical card list of online entries that a server call returns as JSON, with a file in
 * the app's external cache directory behind it. On creation the cached list is drawn at once, and
 * then a background task downloads a fresh file; pull-to-refresh starts the same path. When the
 * download finishes, the file is copied over the cache and the list is rebuilt from the cache, so
 * the screen always renders from that file and not from the download itself. Each load replaces
 * mapArrayList and the adapter wholesale, and every completion path that runs while the fragment
 * is still added clears the loading spinner.
 */
package com.ixvobex.linedatetaiwan;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.seafile.seadroid2.SeafException;
import com.seafile.seadroid2.util.ConcurrentAsyncTask;
import com.seafile.seadroid2.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOnline extends Fragment{

    /**
     * Created in onCreateView and called only from DownloadTask's background thread.
     */
    private InviteMoreConnection inviteConnection;
    /**
     * One map of string fields per JSON entry, handed to CardAdapter; each load assigns a new list
     * instead of clearing this one.
     */
    private ArrayList<HashMap<String, String>> mapArrayList;

    private static final String DEBUG_TAG = "InviteMoreOnline";
    View rootView;

    private String APP_ROOT_FOLDER = null;
    /**
     * Name of the cached list inside getExternalCacheDir(); a temporary copy named with an added
     * ".new" sits beside it during a save.
     */
    private String APP_ONLINE_CACHE_FILENAME = "online.list";

    private RecyclerView mListContainer;
    private View mProgressContainer;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Rebuilt on every load, so it always wraps the latest mapArrayList.
     */
    CardAdapter myAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Content layout
        rootView = inflater.inflate(R.layout.fragment_online,
                container, false);
        // The progress container, the list and the swipe layout must all be set before refreshView
        // runs, because showLoading uses all three with no null checks.
        mProgressContainer = rootView.findViewById(R.id.progressContainer);

        // Card list layout
        mListContainer = (RecyclerView) rootView.findViewById(R.id.carddemo_list_base1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListContainer.setLayoutManager(layoutManager);

        // Server connection
        inviteConnection = new InviteMoreConnection();

        // Pull-to-refresh reloads the list from the server
        init_dropdownrefresh();


        // Load data from the cache file
        load_downloaded_items();

        // Refresh the list from the server
        refreshView();

        return rootView;
    }

    /**
     * Binds the swipe layout whose spinner showLoading later turns on and off; a pull gesture goes
     * through the same isAdded and network checks as the first load.
     */
    private void init_dropdownrefresh() {

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reload the list from the server
                        refreshView();
                    }
                }
        );
    }

    private void create_root_folder() {
        // Ask permission to read and write
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);
        File ROOT_DIR = new File(APP_ROOT_FOLDER);

        // Build the root folder
        if (!ROOT_DIR.isDirectory()) {
            ROOT_DIR.mkdir();
        }
    }

    /**
     * Handles the answer to request code 100, which asks for read and write storage together; the
     * toast shows unless both results come back granted, and also when fewer than two results
     * arrive.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission is denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Entry point for both the first load and pull-to-refresh.
     */
    public void refreshView() {
        Log.d(DEBUG_TAG, "Start to refresh view!");
        refreshView(false);
    }

    public void refreshView(boolean animation) {
        // The refresh runs only while the fragment is attached to an activity; otherwise the call
        // is logged and dropped.
        if (isAdded()) {
            refreshViewReal();
        } else{
            Log.d(DEBUG_TAG, "not is added()");
        }
    }

    private void refreshViewReal() {
        // With no network the download is never started; clearing the spinner here also stops the
        // indicator of a pull gesture.
        if (Utils.isNetworkOn()) {
            showLoading(true);
            startDownloadTask();
        } else {
            Toast.makeText(rootView.getContext(), this.getString(R.string.network_down), Toast.LENGTH_LONG).show();
            showLoading(false);
        }
    }

    /**
     * Each call builds and submits a fresh DownloadTask, since an AsyncTask instance can be
     * executed only once.
     */
    public void startDownloadTask() {
        Log.d(DEBUG_TAG, "timer post refresh signal " + System.currentTimeMillis());
        
        ConcurrentAsyncTask.execute(new DownloadTask());
    }
    
    /**
     * Fetches the list file off the main thread, then on the main thread copies it over the cache
     * and redraws the list from that cache.
     */
    private class DownloadTask extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            File f = null;

            try {
                Log.d(DEBUG_TAG, "Start to calling server API...");
                // The network is checked again here because it can drop between the check on the
                // main thread and this point; the task then returns null, as it does after a
                // SeafException.
                if (Utils.isNetworkOn()) {
                    f = inviteConnection.getOnlineListToFile();
                }
            } catch (SeafException e) {
                e.printStackTrace();
            }
            
            return f;
        }

        @Override
        protected void onPostExecute(File result) {

            // It may happen that when this async task is completed, this fragment is no longer added.
            if (!isAdded()) {
                Log.d(DEBUG_TAG, "onPostExecute, but fragment not added!");
                return;
            }

            // A file that did arrive is saved even if the network dropped since; with no file and
            // no network the spinner is only cleared.
            if (result != null || Utils.isNetworkOn()) {
                saveTaskReturnFile(result);
            }

            // A null result with no network skips saveTaskReturnFile, so the spinner is cleared
            // only here; with the network up it was already cleared inside that method.
            if (result == null) {
                showLoading(false);
            }
        }

        /**
         * A non-null file replaces the cache, and a null one only shows a failure toast; either
         * way the list is then reloaded from the cache, so a failed download still shows the last
         * saved list.
         */
        void saveTaskReturnFile(File result) {

            if (!isAdded()) return;

            showLoading(false);
            if (result != null) {
                Log.d(DEBUG_TAG, "Downloaded file to: " + result.getAbsolutePath());
                // The permission result is only logged; the copy below goes to the app's external
                // cache directory whatever the result is.
                int permissionCheck = ContextCompat.checkSelfPermission(FragmentOnline.this.getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.d(DEBUG_TAG, "Downloaded file permissionCheck: " + String.valueOf(permissionCheck));

                File cacheDir = getContext().getExternalCacheDir();
                File cacheFile = new File(cacheDir,  APP_ONLINE_CACHE_FILENAME);

                try {
                    // The download is copied beside the cache and only then replaces it, so a
                    // failed copy keeps the last good list.
                    File newCacheFile = new File(cacheDir, APP_ONLINE_CACHE_FILENAME + ".new");
                    copyFile(result, newCacheFile);
                    cacheFile.delete();
                    newCacheFile.renameTo(cacheFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else {
                Toast.makeText(FragmentOnline.this.rootView.getContext(), getString(R.string.download_list_fail), Toast.LENGTH_LONG).show();
                Log.d(DEBUG_TAG, "Download failed");
            }

            // Runs after both branches, so the adapter is rebuilt even when nothing new was saved.
            load_downloaded_items();
        }

        /**
         * Copies the whole source from position 0 to its size into dst, which FileOutputStream
         * creates or truncates; both channels are closed in the finally block even when the
         * transfer throws.
         */
        void copyFile(File src, File dst) throws IOException {
            FileChannel inChannel = new FileInputStream(src).getChannel();
            FileChannel outChannel = null;
            try
            {
                outChannel = new FileOutputStream(dst).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally
            {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    /**
     * Reads the cache file, turns each JSON entry into a string map and always ends by installing
     * a new adapter; a missing file or a failed read or parse gives an empty or partial list, not
     * an error.
     */
    private void load_downloaded_items() {
        mapArrayList = new ArrayList<HashMap<String, String>>();

        File cacheDir = getContext().getExternalCacheDir();
        File cacheFile = new File(cacheDir, APP_ONLINE_CACHE_FILENAME);

        if (cacheFile.exists()) {
            // Read data from the cache file
            String content = null;
            try {
                FileInputStream fis = new FileInputStream(cacheFile);
                try {
                    FileChannel channel = fis.getChannel();
                    MappedByteBuffer buffer = channel.map(
                            FileChannel.MapMode.READ_ONLY,
                            0, channel.size());
                    // Decodes the mapped bytes with the platform default charset, which is UTF-8
                    // on Android.
                    content = Charset.defaultCharset().decode(buffer).toString();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                // A failed read leaves content null, so the parse below throws, that exception is
                // caught, and the list stays empty.
                e.printStackTrace();
            }

            // Parse the JSON into a list of string maps
            try {
                // The file must hold an object with a "data" array; an exception partway through
                // stops the loop, but the entries already added stay in the list.
                JSONObject jobj = new JSONObject(content);
                JSONArray jsonArray = jobj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    // The fields with an isNull check below are read with optString, so a missing
                    // key, like a JSON null value, becomes an empty string.
                    String line_id = json_data.getString("line_id");
                    String message = json_data.optString("message");
                    String fb_id = json_data.optString("fb_id");
                    String country_code = json_data.optString("country_code");
                    // A null or missing post_count reads as 0.
                    String post_count = String.valueOf(json_data.optInt("post_count"));
                    String tag_formatted = json_data.optString("tag_formatted");
                    String pic = json_data.optString("pic");

                    String gender = json_data.getString("gender");
                    Integer age = 0;
                    Integer height = 0;

                    if (json_data.isNull("message")) message = "";
                    if (json_data.isNull("fb_id")) fb_id = "";
                    if (json_data.isNull("pic")) pic = "";
                    // isNull is also true for a missing key, so an absent or null age, or height
                    // below, becomes 0; any other value goes through getInt, which throws for a
                    // value that is not a number.
                    if (json_data.isNull("age"))
                        age = 0;
                    else
                        age = json_data.getInt("age");
                    if (json_data.isNull("height"))
                        height = 0;
                    else
                        height = json_data.getInt("height");
                    if (json_data.isNull("country_code")) country_code = "";
                    if (json_data.isNull("tag_formatted")) tag_formatted = "";

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("line_id", line_id);
                    map.put("message", message);
                    map.put("fb_id", fb_id);
                    map.put("country_code", country_code);
                    map.put("post_count", post_count);
                    map.put("pic", pic);

                    map.put("gender", gender);
                    map.put("age", String.valueOf(age));
                    map.put("height", String.valueOf(height));

                    // Records the entry's position in the data array, so the third entry gets "2".
                    map.put("aindex", String.valueOf(i));

                    // An empty tag string adds neither game_tag key, and a string with no comma
                    // adds only game_tag_1.
                    if (tag_formatted.length() > 0) {
                        if (tag_formatted.contains(",") == false) {
                            map.put("game_tag_1", tag_formatted);
                        } else {
                            // Only the first two tags are kept; "a,b,c" gives game_tag_1 "a" and
                            // game_tag_2 "b". A value like "a," keeps its empty last part, so
                            // game_tag_2 is "" and shows no tag.
                            String [] splited = tag_formatted.split(",", -1);
                            map.put("game_tag_1", splited[0]);
                            map.put("game_tag_2", splited[1]);
                        }
                    }

                    mapArrayList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hand the new list to the card list
        init_list_base_cards();
    }

    /**
     * The new adapter takes the current list and context, and setting it replaces whatever the
     * RecyclerView showed before.
     */
    private void init_list_base_cards() {
        myAdapter = new CardAdapter(mapArrayList, getContext());
        mListContainer.setAdapter(myAdapter);
    }

    /**
     * Control whether to show loading animation or list
     */
    public void showLoading(boolean loading) {

        // rootView is null until onCreateView has run, and in that case the call is only logged.
        if (rootView != null) {
            mSwipeRefreshLayout.setRefreshing(loading);

            if (loading) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
                        android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
                        android.R.anim.fade_out));

                // The list is set to INVISIBLE rather than GONE, so it keeps its layout space
                // while the progress view shows.
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.INVISIBLE);
            } else {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
                        android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
                        android.R.anim.fade_in));

                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(DEBUG_TAG, "timer flag stop!");
        }
    }


}
