package com.syvitia.note.core.dao.helper;

import android.annotation.TargetApi;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Pair;

import com.syvitia.util.Logger;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.utils.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Default class used to define the actions to take when the database
 * corruption is reported by sqlite.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class LinkDatabaseErrorHandler implements DatabaseErrorHandler {

    private static final String TAG = "DefaultDatabaseErrorHandler";

    /**
     * The method invoked when database corruption is detected.
     *
     * @param dbObj the {@link SQLiteDatabase} object representing the database on which corruption
     * is detected.
     */
    @Override
    public final void onCorruption(SQLiteDatabase dbObj) {
        // The corruption is logged and reported before any file is removed, so the report is sent
        // even if a deletion fails.
        Logger.e(TAG, "zhangsan Corruption reported by sqlite on database: " + dbObj.getPath());
        TagCrashError.reportError("database corruption:"+ AppUtils.getUserId());
        // is the corruption detected even before database could be 'opened'?
        if (!dbObj.isOpen()) {
            // An unopened database cannot list attachments, so only its own path is removed.
            deleteDatabaseFile(dbObj.getPath());
            return;
        }

        List<Pair<String, String>> attachedDbs = null;
        try {
            // Close the database, which will cause subsequent operations to fail.
            // before that, get the attached database list first.
            try {
                attachedDbs = dbObj.getAttachedDbs();
            } catch (SQLiteException e) {
                /* ignore */
            }
            try {
                dbObj.close();
            } catch (SQLiteException e) {
                /* ignore */
            }
        } finally {
            // Delete all files of this corrupt database and/or attached databases
            if (attachedDbs != null) {
                // The attached list includes the main database, so its file is deleted in this
                // loop as well.
                for (Pair<String, String> p : attachedDbs) {
                    deleteDatabaseFile(p.second);
                }
            } else {
                // attachedDbs = null is possible when the database is so corrupt that even
                // "PRAGMA database_list;" also fails. delete the main database file
                deleteDatabaseFile(dbObj.getPath());
            }
        }
    }

    private void deleteDatabaseFile(String fileName) {
    	// In-memory and blank paths have no file on disk, so there is nothing to delete.
    	if(fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0){
    		return;
    	}
		Logger.e(TAG, "zhangsan deleting the database file: " + fileName);
    	try {
    		deleteDatabase(new File(fileName));
    	}catch(Exception e){
    		Logger.e(TAG, "zhangsan delete failed: " + e.getMessage());
    	}
    }

	/**
	 * Deletes the database file and its SQLite companions: rollback journal, shared-memory and WAL
	 * files, and any "<name>-mj*" master journals. Returns true if at least one file was removed.
	 * A null file throws.
	 */
	public static boolean deleteDatabase(File file) {

		if (file == null) {
			throw new IllegalArgumentException("file must not be null");
		}

		boolean deleted = false;

		// Uses |= so every delete is attempted even after an earlier one fails.
		deleted |= file.delete();
		deleted |= new File(file.getPath() + "-journal").delete();
		deleted |= new File(file.getPath() + "-shm").delete();
		deleted |= new File(file.getPath() + "-wal").delete();

		File dir = file.getParentFile();
		if (dir != null) {
			final String prefix = file.getName() + "-mj";
			FileFilter filter = new FileFilter() {

				@Override
				public boolean accept(File candidate) {
					return candidate.getName().startsWith(prefix);
				}
			};
			File[] masterJournals = dir.listFiles(filter);
			// listFiles returns null when the directory cannot be read.
			if (masterJournals != null) {
				for (File masterJournal : masterJournals) {
					deleted |= masterJournal.delete();
				}
			}
		}
		return deleted;
	}
}
