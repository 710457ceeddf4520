/*
 * Builds the settings screen from R.xml.preferences. A click on the font size opens a dialog;
 * clicks on fullscreen mode and accent set PREFS_CHANGED, which the song pager reads on resume to
 * rebuild itself. The dialog finds a starting size, working out a default from the smallest screen
 * width when none is stored. It maps seek bar positions to sizes in steps of 2 and, on each
 * change, saves the size together with PREFS_CHANGED.
 */
package com.selbenix.thesongsnew;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

public class F_preferences extends PreferenceFragment {
    /**
     * Static so the nested static dialog can read it; it is set in onCreate, which must run before
     * the dialog opens.
     */
    static SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // findPreference returns null for a key absent from preferences.xml, so each of these keys
        // must exist there.
        getPreferenceManager().findPreference(Const.PREFS_KEY_FONTSIZE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                DialogFragment fsdf = FontSizeDialogFragment.newInstance();
                fsdf.show(getChildFragmentManager(), Const.FONT_SIZE_DIALOG_FRAGMENT);
                return true;
            }
        });

        // The flag is set on every click, whether or not the value ends up different.
        getPreferenceManager().findPreference(Const.PREFS_FULLSCREEN_MODE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                setFlagPreferencesChanged();
                return true;
            }
        });

        getPreferenceManager().findPreference(Const.PREFS_KEY_ACCENT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                setFlagPreferencesChanged();
                return true;
            }
        });
    }

    /**
     * commit() writes synchronously, so the flag is already stored when the song pager resumes and
     * reads it.
     */
    private void setFlagPreferencesChanged() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(Const.PREFS_CHANGED, true);
        prefsEditor.commit();
    }

    public static class FontSizeDialogFragment extends DialogFragment {
        static FontSizeDialogFragment newInstance() {
            return new FontSizeDialogFragment();
        }

        @Override
        @SuppressLint("NewApi")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout to use as dialog or embedded fragment
            View v = inflater.inflate(R.layout.f_settings_fontsize, container, false);

            // No title dialog
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            final TextView tvFontSizeVal = (TextView) v.findViewById(R.id.tvFontSizeVal);

            // -1 means no size has been stored yet.
            int iFontSize = prefs.getInt(Const.PREFS_TEXT_FONT_SIZE, -1);

            if (iFontSize == -1) {
                // Устанавливаем размер текста автоматически
                DisplayMetrics oMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(oMetrics);

                int iWidthPixels = oMetrics.widthPixels;
                int iHeightPixels = oMetrics.heightPixels;
                float fScaleFactor = oMetrics.density;

                // Pixels over density give dp; for example 1080x1920 at density 3.0 gives 360x640
                // dp, a smallest width of 360, and so a size of 16.
                int iWidthDp = (int) (iWidthPixels / fScaleFactor);
                int iHeightDp = (int) (iHeightPixels / fScaleFactor);

                int iSmallestWidth = Math.min(iWidthDp, iHeightDp);

                if (iSmallestWidth > 600) {
                    // Это 7" и более
                    iFontSize = 26;
                } else {
                    if (iSmallestWidth > 350) {
                        // Это телефон, планшет 4-6"
                        iFontSize = 16;
                    } else {
                        // Small screens, a smallest width of 350dp or less
                        iFontSize = 14;
                    }
                }

                // Stores the computed size so later openings use it.
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt(Const.PREFS_TEXT_FONT_SIZE, iFontSize);
                prefsEditor.commit();
            }

            tvFontSizeVal.setText(String.valueOf(iFontSize));

            SeekBar sbFontSize = (SeekBar) v.findViewById(R.id.sbFontSize);

            sbFontSize.setMax(Const.SEEKBAR_MAX_VALUE);
            // Inverse of the mapping in onProgressChanged; integer division rounds an odd distance
            // from MIN_TEXT_FONT_SIZE down.
            sbFontSize.setProgress((iFontSize - Const.MIN_TEXT_FONT_SIZE) / 2);

            sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Position p gives MIN_TEXT_FONT_SIZE + 2p, so sizes run from the minimum to
                    // the minimum plus 2*SEEKBAR_MAX_VALUE.
                    int iFontSize = progress * 2 + Const.MIN_TEXT_FONT_SIZE;

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putInt(Const.PREFS_TEXT_FONT_SIZE, iFontSize);
                    // Commits on every step of a drag. The listener is set after setProgress, so
                    // opening the dialog does not set the flag.
                    prefsEditor.putBoolean(Const.PREFS_CHANGED, true);
                    prefsEditor.commit();

                    tvFontSizeVal.setText(String.valueOf(iFontSize));
                }
            });

            return v;
        }
    }
}
