/*
 * Starts the songbook download and reloads the app once the system DownloadManager reports it
 * complete. A click checks permission and connectivity, then runs AsyncTaskDownloadSongBook. The
 * task's result event arrives over the Otto AsyncTaskBus and only says whether the download was
 * queued. The finished download is detected by a BroadcastReceiver for ACTION_DOWNLOAD_COMPLETE,
 * registered on the activity in onStart. When that receiver finds the download stored in
 * Var.DownloadID successful and the file present, it clears the back stack, resets app data and
 * reruns the app through ACA_main.
 */
package com.selbenix.thesongsnew;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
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
import com.selbenix.thesongsnew.asynctasks.AsyncTaskDownloadSongBook;
import com.selbenix.thesongsnew.asynctasks.AsyncTaskResultEvent;
import com.squareup.otto.Subscribe;

public class F_download_songbook extends Fragment {
    /**
     * Log tag for the exceptions caught in this class.
     */
    private static final String tag = "F_download_songbook";

    private Context context;
    private ProgressBar pb;
    private TextView tv;
    private Button btnDownloadSN;
    /**
     * Built in the first onStart and unregistered in onDestroy; it also unregisters itself after a
     * successful reload.
     */
    private BroadcastReceiver receiver;

    public static F_download_songbook newInstance() {
        return new F_download_songbook();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same API 23+ storage permission request as the notes screen; the click handler checks
        // the permission again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Разрешенеи на чтение/запись на SD Card
            int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Const.PERMISSION_REQUEST_ACCESS_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.f_download_songbook, container, false);

        // Marks this screen in the shared Var singleton each time the view is created.
        Var.getInstance().CurrentFragment = Const.INT_DOWNLOAD_SONGBOOK_FRAGMENT;

        tv = (TextView) view.findViewById(R.id.tvText);
        pb = (ProgressBar) view.findViewById(R.id.progressbar);

        btnDownloadSN = (Button) view.findViewById(R.id.btnDownload);
        btnDownloadSN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permission the label shows NoPermission and the button is hidden,
                // leaving no retry on this view.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        tv.setText(getResources().getString(R.string.NoPermission));
                        btnDownloadSN.setVisibility(View.GONE);
                        return;
                    }
                }

                // Online: hide the button and show the bar before the task starts;
                // onAsyncTaskResult restores them if queuing fails.
                if (ThisApp.getInstance().isOnline()) {
                    tv.setText(getResources().getString(R.string.WaitDownloadSN));
                    btnDownloadSN.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    // The result comes back as an AsyncTaskResultEvent on the bus; the completion
                    // comes as a system broadcast.
                    new AsyncTaskDownloadSongBook().execute();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Any failure to register is logged, and the view is still returned.
        try {
            AsyncTaskBus.getInstance().register(this);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is built and registered on the activity on the first onStart only;
        // onDestroy unregisters it.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This context parameter is the one the broadcast delivers, and it shadows the
                // fragment's context field.
                String action = intent.getAction();
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The query uses the ID stored in Var, not the ID carried by the intent, so
                    // any completion broadcast triggers a check of that one download.
                    query.setFilterById(Var.getInstance().DownloadID);
                    Cursor c = dm.query(query);
                    // An empty cursor, meaning the stored ID is unknown to DownloadManager, skips
                    // straight to close.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            // A successful status is not enough on its own; Util must also find
                            // the songbook file.
                            boolean bFileExists = Util.SongBookFileExists();
                            if (bFileExists) {
                                // Order: clear the back stack, reset data, rerun the app, then
                                // unregister. If any step throws, the later steps, including
                                // unregistering, are skipped and the error is logged.
                                try {
                                    ((ACA_main) getActivity()).clearFragmentBackStack();
                                    ((ACA_main) getActivity()).resetAppData();
                                    ((ACA_main) getActivity()).runApp();
                                    // Unregisters through the context given to onReceive.
                                    // onDestroy later tries again with the same receiver, and any
                                    // exception there is logged.
                                    context.unregisterReceiver(this);
                                } catch (Exception e) {
                                    Log.e(tag, e.toString());
                                }
                            }
                        }
                    }
                    // The cursor is closed whether or not a matching row was found.
                    c.close();
                }
            }
        };
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bus first, then receiver: if the bus unregister throws, the receiver unregister is
        // skipped and only the error is logged.
        try {
            AsyncTaskBus.getInstance().unregister(this);
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shared language and path variables each time the screen returns to the
        // foreground.
        Util.initLangAndPathVars();
    }

    @Subscribe
    public void onAsyncTaskResult(AsyncTaskResultEvent event) {
        // A result of 0 means the download could not be queued. Any other value means it is
        // queued, so the progress bar stays until the completion broadcast.
        boolean bQueueFailed = (event.getResult() == 0);
        if (bQueueFailed) {
            boolean bFileExists = Util.SongBookFileExists();
            // Not queued and the file is missing: show the error and restore the button
            // label so the user can retry.
            if (!bFileExists) {
                tv.setText(getResources().getString(R.string.EPUBFileNotFound));
                btnDownloadSN.setText(getResources().getString(R.string.DownloadSN));
            }
            // Reached for any queue failure. When the file already exists, the label and button
            // text are left unchanged.
            btnDownloadSN.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        }
    }
}
