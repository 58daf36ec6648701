package co.lorrefen.study.trend1;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorrefen.study.trend1.util.DatabaseHelper;

/**
 * Hears DownloadManager.ACTION_DOWNLOAD_COMPLETE and marks the download's record done. Download ids
 * are unique across both tables, so both are asked.
 */
public class BDReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String downloadId = String.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.updatePdfDownloadingState(downloadId);
        databaseHelper.updateVideoDownloadingState(downloadId);
    }
}
