/*
 * Checks the downloads database for videos and PDFs. Rows are read back only for the user id
 * stored in AppManager, and adding the same item twice inserts nothing. Marking a download done
 * changes its state from "0" to "1", and removing or clearing deletes rows. Every test sets the
 * current user first, because reads depend on it.
 */
package co.lorrefen.study.trend1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import co.lorrefen.study.trend1.players.exo.model.PDFModel;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The download id is "d" plus the video id, so "v1" is looked up by download id "dv1".
     */
    private VideoModel video(String videoId, String userId) {
        VideoModel model = new VideoModel();
        model.setVideoTitle("Title " + videoId);
        model.setVideoId(videoId);
        model.setImageURL("");
        model.setDownloadId("d" + videoId);
        model.setUserId(userId);
        model.setDownloadingState("0");
        return model;
    }

    @Test
    public void videosAreKeptPerLoggedInUserOnceEachAndMarkedDone() {
        // Reads are scoped to this user, which is why "v2", stored for user "2", is left out of
        // getAllVideos.
        AppManager.getInstance(context).setUserId("1");
        DatabaseHelper db = new DatabaseHelper(context);
        db.addVideo(video("v1", "1"));
        // The second insert of the same video must report 0, meaning no new row.
        assertEquals(0, db.addVideo(video("v1", "1")));
        db.addVideo(video("v2", "2"));

        assertEquals(1, db.getAllVideos().size());
        assertEquals("0", db.getVideoDetailByDownloadId("dv1").getDownloadingState());
        // Both the update and the remove are expected to report exactly one affected row.
        assertEquals(1, db.updateVideoDownloadingState("dv1"));
        assertEquals("1", db.getVideoDetails("v1").getDownloadingState());
        assertEquals(1, db.removeVideo("v1"));
        assertNull(db.getVideoDetails("v1"));
    }

    @Test
    public void pdfsAreKeptPerLoggedInUserOnceEachAndMarkedDone() {
        AppManager.getInstance(context).setUserId("1");
        DatabaseHelper db = new DatabaseHelper(context);
        PDFModel pdf = new PDFModel();
        pdf.setVideoTitle("Notes.pdf");
        pdf.setVideoId("notes.pdf");
        pdf.setDownloadId("7");
        pdf.setUserId("1");
        pdf.setDownloadingState("0");
        db.addPdf(pdf);
        // Re-adding the very same PDF object inserts nothing.
        assertEquals(0, db.addPdf(pdf));

        assertEquals("Notes.pdf", db.getAllPdfs().get(0).getVideoTitle());
        // Looked up by download id "7", the state then reads "1".
        assertEquals(1, db.updatePdfDownloadingState("7"));
        assertEquals("1", db.getPdfDetailByDownloadId("7").getDownloadingState());
        db.clearPdfData();
        assertEquals(0, db.getAllPdfs().size());
    }
}
