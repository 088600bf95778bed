/*
 * Shows a row whose learn_more view opens LearnMoreActivity when tapped.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.main.activity.LearnMoreActivity;

public class LearnMorePreference extends Preference {

    public LearnMorePreference(Context context) {
        this(context, null);
    }

    public LearnMorePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LearnMorePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.quick_app_learn_more_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The click listener is set again on every bind, replacing the one on any recycled view.
        holder.findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that MiscUtils.isRapidClick reports as too quick are dropped, so a burst of
                // taps does not start the activity several times.
                if (MiscUtils.isRapidClick()) {
                    return;
                }
                // The intent is started from the preference's context, with no extra flags or
                // data.
                final Intent intent = new Intent(getContext(), LearnMoreActivity.class);
                getContext().startActivity(intent);
            }
        });
    }
}
