/*
 * Reads and writes download records through one cached SQLiteOpenHelper. query turns each matching
 * row into a DownloadTask, newest CREATE_TIME first, and the finders go through findOne, which
 * keeps only the first match or returns null. saveTask writes a task's fields by column name,
 * updating the record for its file and optionally inserting one. deleteTask removes by file. The
 * same database file also holds the search history table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnodor.databases.DatabaseSQLManager;
import com.calnodor.databases.DatabaseSQLManager.DownloadTable.Column;
import com.calnodor.download.DownloadType;

import java.util.ArrayList;
import java.util.List;

/**
 * Download records in the SQLite table that DatabaseSQLManager.DownloadTable creates. A record is
 * found by its file (path and filename) or by its id and type (file_uid and filetype).
 */
public class DownloadDatabase {
    private static final String TABLE = "download";
    /**
     * Built for the application context stored beside it and reused while that context stays the
     * same.
     */
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // getApplicationContext makes every Activity of one app map to one helper; a different
        // application context closes the old helper and builds a new one.
        if (helper == null || helperContext != app) {
            if (helper != null) {
                helper.close();
            }
            helperContext = app;
            // At version 1 with an empty onUpgrade, the tables exist only as onCreate first made
            // them.
            helper = new SQLiteOpenHelper(app, "download.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(DatabaseSQLManager.DownloadTable.getDownloadTableSql());
                    db.execSQL(DatabaseSQLManager.SearchHistoryTable.getSearchHistoryTableSql());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // Opens the database on the first call, which runs onCreate if the file is new.
        return helper.getWritableDatabase();
    }

    public static DownloadTask findTask(Context context, String saveDir, String saveName) {
        return findOne(context, Column.PATH + "=? AND " + Column.FILENAME + "=?", saveDir, saveName);
    }

    public static DownloadTask findTask(Context context, String videoId, int taskType) {
        // Selection arguments are strings, so the type number is passed as its text, for example 3
        // as "3".
        return findOne(context, Column.FILE_UID + "=? AND " + Column.FILETYPE + "=?", videoId, String.valueOf(taskType));
    }

    private static DownloadTask findOne(Context context, String where, String... args) {
        List<DownloadTask> list = query(context, where, args);
        // When several records match, the DESC order in query makes this the one with the latest
        // CREATE_TIME.
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<DownloadTask> getAllTasks(Context context) {
        // A null selection and null arguments return every record.
        return query(context, null, null);
    }

    private static List<DownloadTask> query(Context context, String where, String[] args) {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        // Each getter below reads by Column.X.index, so those indexes must match the positions in
        // the getAllColumns projection.
        Cursor c = db(context).query(TABLE, Column.getAllColumns(), where, args, null, null,
                Column.CREATE_TIME + " DESC");
        try {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setUrl(c.getString(Column.DOWNLOAD_URL.index));
                task.setSaveName(c.getString(Column.FILENAME.index));
                task.setSaveDir(c.getString(Column.PATH.index));
                task.setName(c.getString(Column.NAME.index));
                task.setStateValue(c.getInt(Column.DOWNLOAD_STATE.index));
                task.setUpdateTime(c.getLong(Column.CREATE_TIME.index));
                task.setDownloadedSize(c.getLong(Column.CURRENT_LENGTH.index));
                task.setTotalSize(c.getLong(Column.CONTENT_LENGTH.index));
                task.setTaskType(c.getInt(Column.FILETYPE.index));
                task.setVideoId(c.getString(Column.FILE_UID.index));
                // The resume size lives in COMMON_INT_1.
                task.setResumeSize(c.getLong(Column.COMMON_INT_1.index));
                // DownloadType.getType turns back the TYPE_CODE that saveTask writes.
                task.setDownloadType(DownloadType.getType(c.getInt(Column.DOWNLOAD_TYPE.index)));
                task.setSourcePackage(c.getString(Column.FILEFROM.index));
                list.add(task);
            }
        } finally {
            // The finally block closes the cursor even when a getter or setter throws midway.
            c.close();
        }
        return list;
    }

    /**
     * Updates the task's record (found by its file), or inserts one unless updateOnly is set, so
     * that a record deleted meanwhile is not brought back by a late pause.
     */
    public static void saveTask(Context context, DownloadTask task, boolean updateOnly) {
        ContentValues values = new ContentValues();
        values.put(Column.DOWNLOAD_URL.name, task.getUrl());
        values.put(Column.FILENAME.name, task.getSaveName());
        values.put(Column.PATH.name, task.getSaveDir());
        values.put(Column.NAME.name, task.getName());
        values.put(Column.DOWNLOAD_STATE.name, task.getStateValue());
        // CREATE_TIME is overwritten with updateTime on each save, so query orders records by
        // their last save.
        values.put(Column.CREATE_TIME.name, task.getUpdateTime());
        values.put(Column.CURRENT_LENGTH.name, task.getDownloadedSize());
        values.put(Column.CONTENT_LENGTH.name, task.getTotalSize());
        values.put(Column.FILETYPE.name, task.getTaskType());
        // file_uid gets getTaskId, which is the file path when no video id is set. For example,
        // saveDir "/d" and saveName "a.mp4" store "/d/a.mp4", which query passes to setVideoId, so
        // the reloaded task keeps the same id.
        values.put(Column.FILE_UID.name, task.getTaskId());
        values.put(Column.COMMON_INT_1.name, task.getResumeSize());
        values.put(Column.DOWNLOAD_TYPE.name, task.getDownloadType().TYPE_CODE);
        values.put(Column.FILEFROM.name, task.getSourcePackage());
        SQLiteDatabase db = db(context);
        // The record is matched by path and file name, not by file_uid; update returns how many
        // rows changed, and 0 means no record exists for that file.
        int rows = db.update(TABLE, values, Column.PATH + "=? AND " + Column.FILENAME + "=?",
                new String[]{task.getSaveDir(), task.getSaveName()});
        if (rows == 0 && !updateOnly) {
            db.insert(TABLE, null, values);
        }
    }

    public static void deleteTask(Context context, String saveDir, String saveName) {
        // Deleting a file with no record changes nothing.
        db(context).delete(TABLE, Column.PATH + "=? AND " + Column.FILENAME + "=?", new String[]{saveDir, saveName});
    }
}
