/*
 * Binds a list of string maps to inflated card rows, one map per row, reading fields such as
 * "line_id", "message", "age", "gender" and "fb_id". Each bind fills the title, an optional
 * message, up to two game tags turned from stored values into display titles by CardRowUtils, an
 * age badge and a thumbnail. Views for empty values are hidden, so recycled rows don't show old
 * text. Tapping a row copies its id to the clipboard, shows it in a toast and opens a profile page
 * through a view intent. The adapter keeps the caller's list, not a copy.
 */
package com.ixvobex.linedatetaiwan;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {
    /**
     * Row data shared with the caller; a null entry is allowed and binds as a blank card.
     */
    private ArrayList<HashMap<String, String>> mData;
    /**
     * Used for the clipboard, toasts, resources, Glide and starting activities.
     */
    private Context mContext;

    public CardAdapter(ArrayList<HashMap<String, String>> data, Context context){
        mData = data;
        mContext = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtTitle;
        private TextView txtMsg;
        private TextView txtTag1;
        private TextView txtTag2;
        private TextView txtCountryCode;
        private ImageView mImg;
        private ViewHolder(View itemView){
            super (itemView);
            // The holder handles its own clicks so onClick can look up its current adapter
            // position.
            itemView.setOnClickListener(this);
            txtTitle = (TextView) itemView.findViewById(R.id.card_main_inner_simple_title);
            txtMsg = (TextView) itemView.findViewById(R.id.card_main_inner_simple_message);
            txtTag1 = (TextView) itemView.findViewById(R.id.card_main_inner_game_tag_1);
            txtTag2 = (TextView) itemView.findViewById(R.id.card_main_inner_game_tag_2);
            txtCountryCode = (TextView) itemView.findViewById(R.id.card_main_inner_country_code);
            mImg = (ImageView) itemView.findViewById(R.id.card_thumbnail_img);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns the row's position in mData at click time, so it still
            // matches after items move.
            HashMap<String, String> map = mData.get( getAdapterPosition() );
            if (map != null){
                String line_id = map.get("line_id");
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The id is copied and shown before the profile is opened, in that order.
                clipboard.setText(line_id);
                Toast.makeText(mContext, line_id, Toast.LENGTH_SHORT).show();
                open_line_profile(line_id);
            }
        }

        private void open_line_profile(String id){
            // The id goes into the path exactly as given; for example, id abc gives a URL ending
            // in ~abc.
            String url = "http://line.me/R/ti/p/~" + id;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(browserIntent);
        }
    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies the layout params from the XML.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_online_row_item, parent,
                false);
        return new CardAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CardAdapter.ViewHolder holder, int position) {
        String age, line_id, msg_string, game_tag1_string, game_tag2_string;
        String country_code_string, index_num, post_count_string, pic_folder_name, gender, fb_id;
        // Every field starts as "", so a null map binds a card with the title blank and the tag
        // and age views hidden.
        line_id = msg_string = game_tag1_string = game_tag2_string = country_code_string= index_num = post_count_string= pic_folder_name = gender = age = fb_id= "";
        HashMap<String, String> map = mData.get(position);
        if (map != null){
            // A new CardRowUtils is built on each bind, and its constructor reads both tag arrays
            // again.
            CardRowUtils ru = new CardRowUtils(InviteMoreApplication.getAppContext());
            line_id = map.get("line_id");
            msg_string = map.get("message");
            fb_id = map.get("fb_id");
            // A missing or unknown tag value maps to "", which hides that tag view below.
            game_tag1_string = ru.getGameTagTitleByValue(map.get("game_tag_1"));
            game_tag2_string = ru.getGameTagTitleByValue(map.get("game_tag_2"));
            country_code_string = map.get("country_code");
            index_num = map.get("aindex");
            post_count_string = map.get("post_count");
            pic_folder_name = map.get("pic");
            age = map.get("age");
            String height = map.get("height");
            gender = map.get("gender");
        }


        if (holder.txtTitle != null)
            holder.txtTitle.setText(line_id);
        if (holder.txtMsg != null){
            // Only an exactly empty message hides the view; a null message takes the else branch
            // and the view stays visible.
            if (msg_string != null && msg_string.length() == 0)
                holder.txtMsg.setVisibility(View.GONE);
            else {
                holder.txtMsg.setText(msg_string);
                holder.txtMsg.setVisibility(View.VISIBLE);
            }
        }
        if (holder.txtTag1 != null){
            if (game_tag1_string.length() == 0)
                holder.txtTag1.setVisibility(View.GONE);
            else {
                holder.txtTag1.setText(game_tag1_string);
                holder.txtTag1.setVisibility(View.VISIBLE);
            }
        }
        if (holder.txtTag2 != null){
            if (game_tag2_string.length() == 0)
                holder.txtTag2.setVisibility(View.GONE);
            else {
                holder.txtTag2.setText(game_tag2_string);
                holder.txtTag2.setVisibility(View.VISIBLE);
            }
        }

        if (holder.txtCountryCode != null){
            // An age of "" or "0" hides the badge; otherwise this view shows the formatted age.
            if (age.length() == 0 || age.equalsIgnoreCase("0")){
                holder.txtCountryCode.setVisibility(View.GONE);
            }
            else {

                // When the string resource flag is "1", the badge gets white text and a border
                // chosen by gender, "1" for one drawable and any other value for the other.
                if (mContext.getResources().getString(R.string.app_ui_option_color_year_label).equalsIgnoreCase("1")){
                    holder.txtCountryCode.setTextColor(mContext.getResources().getColor(R.color.white));
                    if (gender.equalsIgnoreCase("1"))
                        holder.txtCountryCode.setBackgroundResource(R.drawable.text_view_border_boy);
                    else
                        holder.txtCountryCode.setBackgroundResource(R.drawable.text_view_border_girl);
                }

                // The age string is the single argument to the age_format pattern.
                String c_text = String.format(mContext.getResources().getString(R.string.age_format), age);
                holder.txtCountryCode.setText(c_text);
                holder.txtCountryCode.setVisibility(View.VISIBLE);
            }
        }

        // The thumbnail is reset on every bind so that a recycled row with no fb_id shows the
        // gender icon instead of the previous row's picture.
        if (gender.equalsIgnoreCase("1"))
            holder.mImg.setImageResource(R.mipmap.ic_launcher_boy);
        else
            holder.mImg.setImageResource(R.mipmap.ic_launcher);
        // Only with a nonempty fb_id is the picture loaded, center-cropped, with the same gender
        // icon shown as the placeholder while it loads.
        if (fb_id.length() > 0){
            String pic_url = "https://graph.facebook.com/" + fb_id + "/picture?type=normal";
            int icon_res_id = R.mipmap.ic_launcher;
            if (gender.equalsIgnoreCase("1"))
                icon_res_id = R.mipmap.ic_launcher_boy;

                Glide.with(mContext)
                        .load(pic_url)
                        .centerCrop()
                        .placeholder(icon_res_id)
                        .into(holder.mImg);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size, null entries included.
        return mData.size();
    }
}
