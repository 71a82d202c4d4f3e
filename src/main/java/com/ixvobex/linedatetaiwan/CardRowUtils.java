/*
 * Maps a stored game tag value to its display title by using two parallel string-array resources
 * read once in the constructor, where index i of the value array pairs with index i of the title
 * array.
 */
package com.ixvobex.linedatetaiwan;

import android.content.Context;

public class CardRowUtils {
    private Context mContext;
    private String[] mGameTagTitleArray;
    private String[] mGameTagValueArray;

    /**
     * A case-insensitive linear scan where the first match wins; a null or unmatched value returns
     * "". For example, with values {a, b} and titles {A, B}, "B" returns "B".
     */
    public String getGameTagTitleByValue(String game_tag_value){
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
    public CardRowUtils(Context context){
        mContext = context;
        mGameTagTitleArray = mContext.getResources().getStringArray(R.array.pref_game_tag_titles);
        mGameTagValueArray = mContext.getResources().getStringArray(R.array.pref_game_tag_values);
    }
}
