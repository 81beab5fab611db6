package com.ralrelio.meditationmusic;
import android.content.Context;
import android.widget.ArrayAdapter;
// SKELETON
public class RingListAdapter extends ArrayAdapter<SetAsTypes.SetAsType> {
    public RingListAdapter(Context context, int layout, SetAsTypes setAsTypes) { super(context, layout); throw new UnsupportedOperationException("to be written"); }
}
