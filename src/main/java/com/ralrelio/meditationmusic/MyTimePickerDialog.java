/*
 * Shows a dialog with hour and minute number pickers in a bundled font, and reports the chosen
 * values through OnTimeSetListener when the set button is pressed. The constructors only store the
 * initial hour, minute and title. The views are inflated and filled in onCreate. The context
 * passed in must be an Activity, because onCreate casts it to get the layout inflater.
 */
package com.ralrelio.meditationmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.shawnlin.numberpicker.NumberPicker;

public class MyTimePickerDialog extends Dialog {

    /**
     * Kept for the inflater cast and for loading the font asset in onCreate.
     */
    Context context = null;
    private OnTimeSetListener listener;
    private int hour = 0;
    private int minute = 0;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private String title = "";

    /**
     * The titled variant uses the base dialog theme, and the title is shown in the title text
     * view.
     */
    public MyTimePickerDialog(@NonNull Context context, @NonNull OnTimeSetListener listener, int hour, int minute, String title) {
        super(context, R.style.baseDialogTheme);
        this.context = context;
        this.listener = listener;
        this.hour = hour;
        this.minute = minute;
        this.title = title;
    }

    /**
     * Without a title the transparent theme is used, and the title text stays the empty string.
     */
    public MyTimePickerDialog(@NonNull Context context, @NonNull OnTimeSetListener listener, int hour, int minute) {
        super(context, R.style.transparentDialogTheme);
        this.context = context;
        this.listener = listener;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View contentView = inflater.inflate(R.layout.timer_picker_dlg, null);
        setContentView(contentView);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf");

        TextView timerPickerHr = findViewById(R.id.hr);
        timerPickerHr.setTypeface(typeface);

        TextView timerPickerMin = findViewById(R.id.min);
        timerPickerMin.setTypeface(typeface);

        TextView timerPickerTitle = findViewById(R.id.time_picker_title);
        timerPickerTitle.setTypeface(typeface);
        timerPickerTitle.setText(title);

        // Hour.
        hourPicker = findViewById(R.id.number_picker_hr);
        hourPicker.setTypeface(typeface);
        // The stored initial values are applied only here, after the pickers exist, so changing
        // hour or minute later has no effect on a created dialog.
        hourPicker.setValue(hour);

        // Minute.
        minutePicker = findViewById(R.id.number_picker_min);
        minutePicker.setTypeface(typeface);
        minutePicker.setValue(minute);


        // Buttons.
        Button promptDlgButtonSet = findViewById(R.id.promptDlgButtonSet);
        promptDlgButtonSet.setTypeface(typeface);

        //return selected changes
        promptDlgButtonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener receives the picker values at the moment of the click, before
                    // the dialog is dismissed.
                    listener.onTimeSet(hourPicker.getValue(), minutePicker.getValue());
                }
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(@Nullable CharSequence title)
    {
        // Before onCreate has set the content view this lookup finds nothing, so the new title is
        // only stored and onCreate applies it later.
        TextView tView = findViewById(R.id.time_picker_title);
        if (tView != null)
            tView.setText(title);
        this.title = title.toString();
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minuteOfHour);
    }
}
