/*
 * Shows the screen that starts the notes download, and shows its progress until the download ends.
 * A click checks storage permission and connectivity, commits DOWNLOADING_NOTES to the default
 * SharedPreferences and starts AsyncTaskDownloadNotes. The task reports back through the Otto
 * AsyncTaskBus, which this fragment joins in onCreateView. Progress events update the label and
 * the bar. The result event clears the flag, sets SHOW_NOTES, pops this fragment from the
 * activity's back stack and asks ACA_main to show the last song.
 */
package com.selbenix.thesongsnew;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.thesongsnew.asynctasks.AsyncTaskBus;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskDownloadNotes;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskProgressEvent;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskResultEvent;
import com.squareup.otto.Subscribe;

/**
 * Screen that starts the notes download and shows its progress. The Const.DOWNLOADING_NOTES
 * preference records a running download, so a recreated view keeps showing progress instead of the
 * button.
 */
public class F_download_notes extends Fragment {
    /**
     * Log tag for the exception caught in onDestroy.
     */
    private static final String tag = "F_download_notes";

    /**
     * Application context, set in onCreateView and used only for the no-internet Toast.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Shared editor for the click and result handlers; each write through it is followed by
     * commit().
     */
    private SharedPreferences.Editor prefsEditor;
    private ProgressBar pb;
    private TextView tv;
    private Button btnDownloadNotes;

    public static F_download_notes newInstance() {
        return new F_download_notes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks this screen in the shared Var singleton; onAsyncTaskResult resets it to -1 when
        // the download ends.
        Var.getInstance().CurrentFragment = Const.INT_DOWNLOAD_NOTES_FRAGMENT;

        prefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Runtime permission checks exist only from API 23; on older versions the install-time
        // grant applies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Разрешенеи на чтение/запись на SD Card
            int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                // The answer goes to the activity's permission callback under
                // Const.PERMISSION_REQUEST_ACCESS_EXTERNAL_STORAGE; nothing here waits for it,
                // which is why the click handler checks again.
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Const.PERMISSION_REQUEST_ACCESS_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.f_download_notes, container, false);
        tv = (TextView) view.findViewById(R.id.tvText);
        pb = (ProgressBar) view.findViewById(R.id.progressbar);
        // With the maximum set to the song count, the song count from a progress event can be
        // passed straight to setProgress.
        pb.setMax(Const.NUMBER_OF_SONGS);
        btnDownloadNotes = (Button) view.findViewById(R.id.btnDownload);
        tv.setText(getResources().getString(R.string.DownloadNotesInfo));
        pb.setVisibility(View.GONE);
        btnDownloadNotes.setVisibility(View.VISIBLE);

        // Opening this screen turns SHOW_NOTES off; onAsyncTaskResult turns it back on when the
        // download finishes. The local editor shadows the field of the same name.
        if (prefs.getBoolean(Const.SHOW_NOTES, false)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(Const.SHOW_NOTES, false);
            prefsEditor.commit();
        }

        // The stored flag overrides the defaults set above, so a view recreated mid-download shows
        // the bar and hides the button.
        if (prefs.getBoolean(Const.DOWNLOADING_NOTES, false)) {
            SetUIDownloading();
        } else {
            SetUINotDownloading();
        }

        btnDownloadNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked again at click time. Without it the button is hidden and
                // the label shows NoPermission, so this view offers no retry.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        tv.setText(getResources().getString(R.string.NoPermission));
                        btnDownloadNotes.setVisibility(View.GONE);
                        return;
                    }
                }

                // The download starts only when online and none is recorded as running; both
                // failing cases show the same NoInternet toast.
                if (ThisApp.getInstance().isOnline() && !prefs.getBoolean(Const.DOWNLOADING_NOTES, false)) {
                    // The flag is committed before the task starts, so a view recreated at any
                    // point after this sees the download as running.
                    prefsEditor.putBoolean(Const.DOWNLOADING_NOTES, true);
                    prefsEditor.commit();

                    // Starts the bar at 1 to match the "1 from N" text that SetUIDownloading
                    // writes.
                    pb.setProgress(1);
                    SetUIDownloading();

                    // Runs in the background and answers through the AsyncTaskBus events handled
                    // below.
                    new AsyncTaskDownloadNotes().execute();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registered at the end of each onCreateView so the handlers below can touch the views
        // just found.
        AsyncTaskBus.getInstance().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Otto's unregister throws for an object that is not registered. onAsyncTaskResult already
        // calls onDestroy, so the system's later call lands here and is only logged.
        try {
            AsyncTaskBus.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * Called through the bus when the download task finishes. The flags are committed before the
     * activity navigates away from this screen.
     */
    @Subscribe
    public void onAsyncTaskResult(AsyncTaskResultEvent event) {
        prefsEditor.putBoolean(Const.DOWNLOADING_NOTES, false);
        prefsEditor.putBoolean(Const.SHOW_NOTES, true);
        prefsEditor.commit();

        Var.getInstance().CurrentFragment = -1;

        // Requires the host activity to be ACA_main; any other host makes this cast throw.
        ACA_main aca = (ACA_main) getActivity();
        aca.popFragmentBackStack(Const.DOWNLOAD_NOTES_FRAGMENT);
        aca.showLastSong();

        // Calling onDestroy directly unregisters this fragment from the bus at once, so no further
        // events reach its views.
        onDestroy();
    }

    @Subscribe
    public void onAsyncTaskProgressUpdate(AsyncTaskProgressEvent event) {
        // For a progress of 40 the label reads WaitDownloadNotes, 40, From, then the song count,
        // and the bar fills 40 of NUMBER_OF_SONGS.
        tv.setText(getResources().getString(R.string.WaitDownloadNotes) + " " + event.getProgress() + " " + getResources().getString(R.string.From) + " " + Const.NUMBER_OF_SONGS);
        pb.setProgress(event.getProgress());
    }

    /**
     * Idle state: info text, button shown, bar hidden.
     */
    private void SetUINotDownloading() {
        tv.setText(getResources().getString(R.string.DownloadNotesInfo));
        pb.setVisibility(View.GONE);
        btnDownloadNotes.setVisibility(View.VISIBLE);
    }

    /**
     * Busy state: waiting text starting at 1, bar shown, button hidden.
     */
    private void SetUIDownloading() {
        tv.setText(getResources().getString(R.string.WaitDownloadNotes) + " 1 " + getResources().getString(R.string.From) + " " + Const.NUMBER_OF_SONGS);
        pb.setVisibility(View.VISIBLE);
        btnDownloadNotes.setVisibility(View.GONE);
    }
}
