package com.ralrelio.meditationmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The gallery dialog's rows: a thumbnail that opens the player at its track, the track's
 * description and a like toggle. The likes are kept in a copy of the given list: MainActivity's
 * updateLikeList clears its own list before it adds getLikeList()'s entries, which would empty
 * a shared list.
 */
public class Gallery {
    private final Context mContext;
    private final ViewGroup mContainer;
    private final ArrayList<Integer> mLikedPositions;

    public Gallery(Context context, View layout, ArrayList<Integer> likedPositions) {
        mContext = context;
        mContainer = layout.findViewById(R.id.gallery_container);
        mLikedPositions = new ArrayList<>(likedPositions);
    }

    /** The thumbnail is a square of a third of the dialog width, basePixels, and decoded to that size. */
    public void add(int resId, String description, final int originalIndex, int basePixels) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, mContainer, false);
        int size = basePixels / 3;
        RecyclingImageView thumb = row.findViewById(R.id.gallery_thumb);
        thumb.getLayoutParams().width = size;
        thumb.getLayoutParams().height = size;
        thumb.setImageDrawable(new RecyclingBitmapDrawable(mContext.getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
                mContext, mContext.getResources(), resId, size, size, Bitmap.Config.ARGB_8888)));
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).startImagesAndHideGallery(originalIndex);
            }
        });
        ((TextView) row.findViewById(R.id.gallery_desc)).setText(description);

        ToggleButton like = row.findViewById(R.id.gallery_like);
        like.setChecked(mLikedPositions.contains(originalIndex));
        like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // As in the player: unliking removes every copy of the position.
                if (isChecked)
                    mLikedPositions.add(originalIndex);
                else
                    mLikedPositions.removeAll(Collections.singleton(originalIndex));
                LikeList.saveLikeListInSharedPreferences(mContext, mLikedPositions);
            }
        });
        mContainer.addView(row);
    }

    public ArrayList<Integer> getLikeList() {
        return mLikedPositions;
    }

    /** Frees the thumbnails' bitmaps; the gallery is not used afterwards. */
    public void destroy() {
        for (int i = 0; i < mContainer.getChildCount(); i++)
            ((RecyclingImageView) mContainer.getChildAt(i).findViewById(R.id.gallery_thumb)).setImageDrawable(null);
        mContainer.removeAllViews();
        mLikedPositions.clear();
    }
}
