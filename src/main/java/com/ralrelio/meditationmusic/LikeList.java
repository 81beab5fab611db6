/*
 * Turns the liked positions into one string under a single key of MainActivity's preferences file,
 * and back. Saving joins them with commas and writes with apply; loading splits on commas and
 * skips empty pieces.
 */
package com.ralrelio.meditationmusic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps the liked positions in the app's preferences as a comma-separated list, in order and
 * with any duplicates.
 */
public class LikeList {
    private static final String LIKE_LIST_KEY = "likeList";

    public static void saveLikeListInSharedPreferences(Context context, ArrayList<Integer> likedPositions) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < likedPositions.size(); i++) {
            // The comma goes only between entries: [3, 7, 3] becomes "3,7,3", and an empty list
            // becomes an empty string.
            if (i > 0) list.append(',');
            list.append(likedPositions.get(i));
        }
        SharedPreferences prefs = context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(LIKE_LIST_KEY, list.toString()).apply();
    }

    public static ArrayList<Integer> loadLikeListFromSharedPreferences(Context context) {
        ArrayList<Integer> likedPositions = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(MainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String list = prefs.getString(LIKE_LIST_KEY, "");
        for (String position : list.split(",")) {
            // With no saved list the string is empty and split gives one empty piece, which is
            // skipped, so the result is an empty list.
            if (!position.isEmpty())
                likedPositions.add(Integer.valueOf(position));
        }
        return likedPositions;
    }
}
