/*
 * Lists every game tag as a tappable row, built from the title and value string arrays rather than
 * fetched. onCreateView sets up the list, loads both arrays and then calls refreshView, which
 * rebuilds the rows only when the fragment is attached and the network check passes; otherwise it
 * shows a toast. Each load makes a new adapter. Tapping a row starts activity_category with the
 * tag value and title in the extras under ARG_SECTION_NUMBER and ARG_SECTION_TITLE. showLoading
 * swaps the progress view and the list with fades.
 */
package com.ixvobex.linedatetaiwan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seafile.seadroid2.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCategory extends Fragment {
    private static final String DEBUG_TAG = "InviteMoreCategory";
    /**
     * Rebuilt on every load; each map keeps the tag title under "line_id" and the tag value under
     * "game_id".
     */
    private ArrayList<HashMap<String, String>> mapArrayList;
    MyAdapter myAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mListContainer;
    private View mProgressContainer;
    private final Handler mTimer = new Handler();
    private boolean isTimerStarted;
    View rootView;
    public FragmentCategory() {
    }

    /**
     * Extra keys under which a tapped row passes the tag value (number key) and the tag title
     * (title key).
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_SECTION_TITLE = "section_title";
    private Fragment mFragment;

    String[] mGameTagTitleArray;
    String[] mGameTagValueArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_online, container, false);

        mProgressContainer = rootView.findViewById(R.id.progressContainer);

        mListContainer = (RecyclerView)rootView.findViewById(R.id.carddemo_list_base1);
        LinearLayoutManager layout_manager = new LinearLayoutManager(this.getContext());
        layout_manager.setOrientation(LinearLayoutManager.VERTICAL);
        mListContainer.setLayoutManager(layout_manager);
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_widget);
        // Swipe-to-refresh is turned off, so reloading happens only through refresh or
        // refreshView.
        mSwipeRefreshLayout.setEnabled(false);
        // Both arrays must load before refreshView, because load_downloaded_items reads them.
        mGameTagTitleArray = getResources().getStringArray(R.array.pref_game_tag_titles);
        mGameTagValueArray = getResources().getStringArray(R.array.pref_game_tag_values);
        refreshView();
        return rootView;
    }

    /**
     * The same lookup as CardRowUtils: case-insensitive, first match wins, and "" for null or no
     * match.
     */
    private String getGameTagTitleByValue(String game_tag_value){
        String title = "";
        if (game_tag_value != null){
            for (int i = 0; i < mGameTagValueArray.length; i++){
                if (game_tag_value.equalsIgnoreCase(mGameTagValueArray[i])) {
                    title = mGameTagTitleArray[i];
                    break;
                }
            }
        }
        return title;
    }

    /**
     * Differs from refreshView() only in the flag passed and the debug log.
     */
    public void refresh(){
        refreshView(true);
    }
    public void refreshView(){
        Log.d(DEBUG_TAG, "Start to refresh view!");
        refreshView(false);
    }

    public void refreshView(boolean force_refresh){
        // getString and the view setup need an attached fragment; when it isn't attached, the call
        // only logs.
        if (isAdded()){
            // When the network check fails, a long toast is shown and the list keeps whatever
            // adapter it had before.
            if (Utils.isNetworkOn()){
                load_downloaded_items();
            }
            else{
                Toast.makeText(rootView.getContext(), getString(R.string.network_down), Toast.LENGTH_LONG).show();
            }
            return;
        }
        else{
            Log.d(DEBUG_TAG, "not is added()");
        }
    }
    private void load_downloaded_items(){
        int game_tag_index = 0;
        mapArrayList = new ArrayList<HashMap<String, String>>();
        // One row per title; the value array must be at least as long as the title array, or
        // indexing it throws.
        while (game_tag_index < mGameTagTitleArray.length){
            String game_tag_title = mGameTagTitleArray[game_tag_index];
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("line_id", game_tag_title);
            mapParams.put("message", "");
            mapParams.put("game_id", mGameTagValueArray[game_tag_index]);
            mapArrayList.add(mapParams);
            game_tag_index++;
        }

        init_list_base_cards();
    }
    private void init_list_base_cards(){
        // Replaces the previous adapter wholesale instead of updating it.
        myAdapter = new MyAdapter(mapArrayList);
        mListContainer.setAdapter(myAdapter);
    }

    /**
     * Works only once onCreateView has set rootView. true fades in the progress view and hides the
     * list, keeping its layout space with INVISIBLE; false reverses this and removes the progress
     * view with GONE.
     */
    public void showLoading(boolean animate){
        if (rootView != null) {
            if (animate){
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(), android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(), android.R.anim.fade_out));
                mProgressContainer.setVisibility(View.VISIBLE);
                mListContainer.setVisibility(View.INVISIBLE);
            }
            else {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(), android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(), android.R.anim.fade_in));
                mProgressContainer.setVisibility(View.GONE);
                mListContainer.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * An inner class, so it can use the fragment's getActivity and startActivity.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<HashMap<String, String>> mData;
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView mTextView;
            private ImageView mImg;
            private ViewHolder(View itemView){
                super (itemView);
                itemView.setOnClickListener(this);
                mTextView = (TextView) itemView.findViewById(R.id.card_main_inner_simple_title);
                mImg = (ImageView) itemView.findViewById(R.id.card_thumbnail_img);
            }

            @Override
            public void onClick(View v) {
                // The row's title and value become the extras for the category screen.
                HashMap<String, String> map = mData.get( getAdapterPosition() );
                if (map != null){
                    String game_tag_name = map.get("line_id");
                    String game_tag_value = map.get("game_id");
                    Intent i = new Intent();
                    i.setClass(getActivity(), activity_category.class);
                    Bundle extras = new Bundle();
                    extras.putString(ARG_SECTION_NUMBER,game_tag_value);
                    extras.putString(ARG_SECTION_TITLE,game_tag_name);
                    i.putExtras(extras);
                    startActivity(i);
                }

            }
        }

        private MyAdapter(ArrayList<HashMap<String, String>> data){
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
             View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_simple_row_item, parent,
                    false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the title under "line_id" and the default launcher icon are shown on each row.
            HashMap<String, String> map = mData.get(position);
            if (map != null){
                String line_id = map.get("line_id");
                String message = map.get("message");
                String game_id = map.get("game_id");
                String game_tag_1 = getGameTagTitleByValue( map.get("game_tag_1") );
                String game_tag_2 = getGameTagTitleByValue( map.get("game_tag_2") );
                String fb_id = map.get("fb_id");


                holder.mTextView.setText(line_id);
                holder.mImg.setImageResource(R.mipmap.ic_launcher);
            }
        }

        @Override
        public int getItemCount() {
            // One row per map in the list.
            return mData.size();
        }
    }
}
