/*
 * Stores records of downloaded videos and PDFs in a local SQLite database, one table each with the
 * same seven columns. Each add method first looks the item up by its videoId for the current user,
 * read from AppManager, and inserts only when no row is found, so an item is stored once per user.
 * The read methods are scoped to that user, while the update and remove methods match on a single
 * column across all users. The update methods set the downloading-state column to 1.
 */
package co.lorrefen.study.trend1.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import co.lorrefen.study.trend1.players.exo.model.PDFModel;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLite";
    /**
     * Raising this number makes onUpgrade drop and recreate both tables, discarding every stored
     * row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "study_db";
    private static final String VIDEO_TABLE_NAME = "video_master";
    private static final String PDF_TABLE_NAME = "pdf_master";

    /**
     * Column names shared by both tables.
     */
    private static final String ID = "id";
    private static final String VIDEO_TITLE = "videoTitle";
    private static final String VIDEO_ID = "videoId";
    private static final String IMAGE_URL = "imageURL";
    private static final String DOWNLOAD_ID = "downloadId";
    private static final String USER_ID = "userId";
    /**
     * Declared INTEGER, so the string "1" written by the update methods is stored as the integer 1
     * through SQLite's type affinity, and getString reads it back as "1".
     */
    private static final String DOWNLOADING_STATE = "downloading_state";
    /**
     * Used to build AppManager, which supplies the current user id for the lookups.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(TAG, "DatabaseHelper.onCreate...");
        // id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as both
        // add methods do.
        final String CREATE_VIDEO_TABLE = "CREATE TABLE " + VIDEO_TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY,"
                + VIDEO_TITLE + " TEXT,"
                + VIDEO_ID + " TEXT,"
                + IMAGE_URL + " TEXT,"
                + DOWNLOAD_ID + " TEXT,"
                + USER_ID + " TEXT,"
                + DOWNLOADING_STATE + " INTEGER"
                + ")";
        sqLiteDatabase.execSQL(CREATE_VIDEO_TABLE);

        // Same columns as the video table, so the PDF methods reuse the same column constants.
        final String CREATE_PDF_TABLE = "CREATE TABLE " + PDF_TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY,"
                + VIDEO_TITLE + " TEXT,"
                + VIDEO_ID + " TEXT,"
                + IMAGE_URL + " TEXT,"
                + DOWNLOAD_ID + " TEXT,"
                + USER_ID + " TEXT,"
                + DOWNLOADING_STATE + " INTEGER"
                + ")";
        sqLiteDatabase.execSQL(CREATE_PDF_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "DatabaseHelper.onUpgrade...");
        // No migration: both tables are dropped with their rows, then onCreate rebuilds them
        // empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PDF_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the new row id; returns 0 when the video already exists for this user or an
     * exception is caught, and -1 when insert itself fails.
     */
    public long addVideo(VideoModel videoModel) {
        long id = 0;

        // Duplicate check by videoId for the current user; getVideoDetails closes the database,
        // and the getWritableDatabase call below opens it again.
        VideoModel modelObj = getVideoDetails(videoModel.getVideoId());
        if (modelObj == null) {
            Log.e(TAG, "Saving new video download details");
            SQLiteDatabase db = this.getWritableDatabase();
            // The transaction commits only if setTransactionSuccessful runs; an exception skips
            // that call, so endTransaction rolls the insert back.
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, videoModel.getVideoTitle());
                values.put(VIDEO_ID, videoModel.getVideoId());
                values.put(IMAGE_URL, videoModel.getImageURL());
                values.put(DOWNLOAD_ID, videoModel.getDownloadId());
                values.put(USER_ID, videoModel.getUserId());
                values.put(DOWNLOADING_STATE, videoModel.getDownloadingState());

                id = db.insert(VIDEO_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else {
            Log.e(TAG, "Video already downloaded");
        }
        return id;
    }

    /**
     * Returns the current user's videos in ascending id order, or an empty list when none match.
     */
    public List<VideoModel> getAllVideos() {
        List<VideoModel> videoModels = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        AppManager appManager = new AppManager(context);
        String userId = appManager.getUserId();
        // The user id is bound as a parameter rather than joined into the SQL text.
        String selectQuery = "SELECT * FROM " + VIDEO_TABLE_NAME + " where " + USER_ID + "=? order by " + ID + " asc";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{userId});

        // moveToFirst returns false on an empty result, which skips the loop.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                VideoModel videoModel = new VideoModel();
                videoModel.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                videoModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
                videoModel.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
                videoModel.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
                videoModel.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
                videoModel.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
                videoModel.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
                videoModels.add(videoModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoModels;
    }

    /**
     * Returns the first row matching both videoId and the current user, or null when none does.
     */
    public VideoModel getVideoDetails(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();

        AppManager appManager = new AppManager(context);
        String userId = appManager.getUserId();
        VideoModel videoModel = null;
        Cursor cursor = db.query(VIDEO_TABLE_NAME, null, VIDEO_ID + "=? and " + USER_ID + "=?", new String[]{videoId, userId}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            videoModel = new VideoModel();
            videoModel.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            videoModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            videoModel.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            videoModel.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            videoModel.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            videoModel.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }

        cursor.close();
        db.close();
        return videoModel;
    }

    /**
     * Same lookup as getVideoDetails, but keyed on the download id.
     */
    public VideoModel getVideoDetailByDownloadId(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();

        AppManager appManager = new AppManager(context);
        String userId = appManager.getUserId();
        VideoModel videoModel = null;
        Cursor cursor = db.query(VIDEO_TABLE_NAME, null, DOWNLOAD_ID + "=? and " + USER_ID + "=?", new String[]{downloadId, userId}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            videoModel = new VideoModel();
            videoModel.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            videoModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            videoModel.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            videoModel.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            videoModel.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            videoModel.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }

        cursor.close();
        db.close();
        return videoModel;
    }

    /**
     * Sets the state to 1 on every row with this downloadId, for any user, and returns the number
     * of rows changed; 0 means no row matched.
     */
    public int updateVideoDownloadingState(String downloadId) {
        Log.e("BDReceiver", "Updating Video state");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOADING_STATE, "1");
        return db.update(VIDEO_TABLE_NAME, values, DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Deletes the rows with this videoId for every user and returns the number deleted.
     */
    public int removeVideo(String videoId) {
        Log.e("BDReceiver", "Updating Video state");
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(VIDEO_TABLE_NAME, VIDEO_ID + " = ?", new String[]{String.valueOf(videoId)});
    }

    /**
     * Empties the video table for all users; the PDF table is left as it is.
     */
    public void clearVideoData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(VIDEO_TABLE_NAME, null, null);
        db.close();
    }

    /**
     * PDFs
     */
    public long addPdf(PDFModel pdfModel) {
        // Mirrors addVideo on the PDF table: the duplicate check uses the PDF's videoId for the
        // current user, and 0 is returned when a row already exists.
        long id = 0;

        PDFModel modelObj = getPdfDetails(pdfModel.getVideoId());
        if (modelObj == null) {
            Log.e(TAG, "Saving new video download details");
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(VIDEO_TITLE, pdfModel.getVideoTitle());
                values.put(VIDEO_ID, pdfModel.getVideoId());
                values.put(IMAGE_URL, pdfModel.getImageURL());
                values.put(DOWNLOAD_ID, pdfModel.getDownloadId());
                values.put(USER_ID, pdfModel.getUserId());
                values.put(DOWNLOADING_STATE, pdfModel.getDownloadingState());

                id = db.insert(PDF_TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else {
            Log.e(TAG, "Video already downloaded");
        }
        return id;
    }

    /**
     * Returns the current user's PDFs in ascending id order, or an empty list when none match.
     */
    public List<PDFModel> getAllPdfs() {
        List<PDFModel> pdfModels = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        AppManager appManager = new AppManager(context);
        String userId = appManager.getUserId();
        String selectQuery = "SELECT * FROM " + PDF_TABLE_NAME + " where " + USER_ID + "=? order by " + ID + " asc";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{userId});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                PDFModel pdfModel = new PDFModel();
                pdfModel.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                pdfModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
                pdfModel.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
                pdfModel.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
                pdfModel.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
                pdfModel.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
                pdfModel.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
                pdfModels.add(pdfModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pdfModels;
    }

    /**
     * Returns null when no PDF row matches both this videoId and the current user.
     */
    public PDFModel getPdfDetails(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();

        AppManager appManager = new AppManager(context);
        String userId = appManager.getUserId();
        PDFModel pdfModel = null;
        Cursor cursor = db.query(PDF_TABLE_NAME, null, VIDEO_ID + "=? and " + USER_ID + "=?", new String[]{videoId, userId}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            pdfModel = new PDFModel();
            pdfModel.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            pdfModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            pdfModel.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            pdfModel.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            pdfModel.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            pdfModel.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }

        cursor.close();
        db.close();
        return pdfModel;
    }

    /**
     * Same as getPdfDetails, but keyed on the download id.
     */
    public PDFModel getPdfDetailByDownloadId(String downloadId) {
        SQLiteDatabase db = this.getWritableDatabase();

        AppManager appManager = new AppManager(context);
        String userId = appManager.getUserId();
        PDFModel pdfModel = null;
        Cursor cursor = db.query(PDF_TABLE_NAME, null, DOWNLOAD_ID + "=? and " + USER_ID + "=?", new String[]{downloadId, userId}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            pdfModel = new PDFModel();
            pdfModel.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            pdfModel.setVideoTitle(cursor.getString(cursor.getColumnIndex(VIDEO_TITLE)));
            pdfModel.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
            pdfModel.setImageURL(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
            pdfModel.setDownloadId(cursor.getString(cursor.getColumnIndex(DOWNLOAD_ID)));
            pdfModel.setDownloadingState(cursor.getString(cursor.getColumnIndex(DOWNLOADING_STATE)));
        }

        cursor.close();
        db.close();
        return pdfModel;
    }

    /**
     * Marks every PDF row with this downloadId as state 1, for any user, and returns the number of
     * rows changed.
     */
    public int updatePdfDownloadingState(String downloadId) {
        Log.e("BDReceiver", "Updating Video state");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOADING_STATE, "1");
        return db.update(PDF_TABLE_NAME, values, DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Deletes the PDF rows with this videoId for every user and returns the number deleted.
     */
    public int removePdf(String videoId) {
        Log.e("BDReceiver", "Updating Video state");
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(PDF_TABLE_NAME, VIDEO_ID + " = ?", new String[]{String.valueOf(videoId)});
    }

    /**
     * Empties only the PDF table, for all users.
     */
    public void clearPdfData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(PDF_TABLE_NAME, null, null);
        db.close();
    }
}
