/*
 * Queues the file described by the starting intent with DownloadManager and records it in
 * DatabaseHelper with state "0". It also lists the recorded downloads in a two-tab RecyclerView.
 * BDReceiver later marks a record done, which showList reads as state "1", and onResume rebuilds
 * the list so the change appears on return. fileName builds the stored name from the id and type,
 * and open rebuilds the same path from it, so the two must agree.
 */
package co.lorrefen.study.trend1;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.framework.Constant;
import co.lorrefen.study.trend1.players.exo.model.PDFModel;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.DatabaseHelper;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloads screen: queues the file of its extras (videoStreamURL, downloadType "PDF" or
 * "VIDEO", videoTitle, videoId, videoImg) with DownloadManager and records it, and lists the user's
 * videos (tab 0) and PDFs (tab 1), opening on selectedTab; a finished one opens on a tap.
 */
public class DownloadsTabViewActivity extends MenuActivity {

    private TabLayout tabLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_downloads);
        setTitle("Downloads");
        showBackButton();
        recyclerView = findViewById(R.id.downloadsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("PDFs"));
        // The tab is selected before the listener is attached, so no showList runs here. The first
        // list comes from onResume, which follows onCreate.
        tabLayout.getTabAt(getIntent().getIntExtra("selectedTab", 0)).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab already shown rebuilds the list from the database, which
                // refreshes the states without leaving the screen.
                showList();
            }
        });
        // Without a videoStreamURL extra this adds nothing, so the screen can also be opened only
        // to list downloads.
        download();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows downloads that BDReceiver marked done meanwhile.
        showList();
    }

    private void download() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("videoStreamURL");
        String videoId = intent.getStringExtra("videoId");
        // Any downloadType other than exactly "PDF", including none, is treated as a video.
        boolean isPdf = "PDF".equals(intent.getStringExtra("downloadType"));
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // DatabaseHelper keeps one record an item, so one already recorded is not queued again.
        if (url == null || (isPdf ? databaseHelper.getPdfDetails(videoId) : databaseHelper.getVideoDetails(videoId)) != null) {
            return;
        }
        String title = intent.getStringExtra("videoTitle");
        // The file goes to the app's external files directory under Constant.HIDDEN_FOLDER_NAME,
        // named by fileName; for example, id 42 gives "42" followed by the PDF or video extension.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Constant.HIDDEN_FOLDER_NAME, fileName(isPdf, videoId));
        // enqueue returns the long id that DownloadManager also sends with its completion
        // broadcast. It is stored as a string because BDReceiver looks records up by
        // String.valueOf of that id.
        String downloadId = String.valueOf(((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request));
        String userId = new AppManager(context).getUserId();
        if (isPdf) {
            PDFModel pdfModel = new PDFModel();
            pdfModel.setVideoTitle(title);
            pdfModel.setVideoId(videoId);
            pdfModel.setImageURL(intent.getStringExtra("videoImg"));
            pdfModel.setDownloadId(downloadId);
            pdfModel.setUserId(userId);
            // State "0" means still downloading; showList shows the row as done only once it reads
            // "1".
            pdfModel.setDownloadingState("0");
            databaseHelper.addPdf(pdfModel);
        } else {
            VideoModel videoModel = new VideoModel();
            videoModel.setVideoTitle(title);
            videoModel.setVideoId(videoId);
            videoModel.setImageURL(intent.getStringExtra("videoImg"));
            videoModel.setDownloadId(downloadId);
            videoModel.setUserId(userId);
            videoModel.setDownloadingState("0");
            databaseHelper.addVideo(videoModel);
        }
    }

    /**
     * Used by both download and open, so the saved file and the opened file share one path.
     */
    private static String fileName(boolean isPdf, String videoId) {
        return videoId + (isPdf ? Constant.PDF_EXTENSION : Constant.VIDEO_EXTENSION);
    }

    private void showList() {
        // Read on each call, so the list always follows the tab shown at that moment.
        final boolean isPdf = tabLayout.getSelectedTabPosition() == 1;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // A row is {title, videoId, downloadId, downloadingState}.
        final List<String[]> rows = new ArrayList<>();
        if (isPdf) {
            for (PDFModel model : databaseHelper.getAllPdfs()) {
                rows.add(new String[]{model.getVideoTitle(), model.getVideoId(), model.getDownloadId(), model.getDownloadingState()});
            }
        } else {
            for (VideoModel model : databaseHelper.getAllVideos()) {
                rows.add(new String[]{model.getVideoTitle(), model.getVideoId(), model.getDownloadId(), model.getDownloadingState()});
            }
        }
        // Each call makes a fresh adapter over a snapshot of rows, so later state changes appear
        // only on the next showList.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final String[] row = rows.get(position);
                // Any state other than "1", including a missing one, shows as downloading, and the
                // row then ignores taps.
                final boolean done = "1".equals(row[3]);
                ((TextView) holder.itemView.findViewById(R.id.titleTextView)).setText(row[0]);
                ((TextView) holder.itemView.findViewById(R.id.stateTextView)).setText(done ? "Downloaded" : "Downloading...");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (done) {
                            open(isPdf, row[1], row[2]);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }

    private void open(boolean isPdf, String videoId, String downloadId) {
        // Uses the same directory and name as the request in download, so the PDF path is found
        // without asking DownloadManager.
        File file = new File(getExternalFilesDir(Constant.HIDDEN_FOLDER_NAME), fileName(isPdf, videoId));
        if (isPdf) {
            startActivity(new Intent(context, PDF_View.class).putExtra("pdf", file.getPath()));
        } else {
            // DownloadManager's content Uri can be handed to the player; the file's own Uri stands
            // in when DownloadManager no longer knows the download.
            Uri uri = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).getUriForDownloadedFile(Long.parseLong(downloadId));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri != null ? uri : Uri.fromFile(file), "video/*");
            // Grants the receiving player read access to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }
}
