/*
 * A checkbox preference whose title can wrap onto several lines. After the base class binds the
 * row, it looks up the standard title TextView and turns off single-line mode; the four
 * constructors only forward to the base class.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        // The base binding runs first so that the row's views are bound before the title's line
        // mode is changed.
        super.onBindViewHolder(holder);

        // Let long titles wrap onto several lines
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // A layout without a view of this id gives null here, so the change is skipped instead of
        // failing.
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
    }
}
