/*
 * Holds the ordered schema upgrade steps for the system database, which DbUpdateHelper.update
 * walks by version: row i upgrades version i + 1 to version i + 2. Within a row the statements run
 * in order, and each failing statement is logged and skipped. The twelve rows add columns to the
 * NoteInfo, NoteInfoTask, NoteInfoVoices, NoteInfoImage and NoteLetterInfo tables, and create the
 * NoteLetterInfo and NoteInfoHistory tables plus two history indexes.
 */
package com.syvitia.note.core.dao.helper;

import com.syvitia.note.core.dao.NoteInfoDao;
import com.syvitia.note.core.dao.NoteInfoHistoryDao;
import com.syvitia.note.core.dao.NoteInfoImageDao;
import com.syvitia.note.core.dao.NoteInfoTaskDao;
import com.syvitia.note.core.dao.NoteInfoVoicesDao;
import com.syvitia.note.core.dao.NoteLetterInfoDao;

public class UpdateDbSystem {

	/**
	 * Example: an upgrade from version 3 to 5 runs the rows at index 2 and 3, adding the task and
	 * voice Title columns and then the note Sort column. A row's position is its version, so new
	 * steps go at the end and existing rows keep their places. newVersion must not exceed the row
	 * count plus one, here 13.
	 */
	public static final String SQL[][] = {
		{"ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.FontSize.columnName+" INTEGER;",},
		{"ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.Memo.columnName+" TEXT;", "ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.CustomRemind.columnName+" TEXT;"}, 
		{"ALTER TABLE "+NoteInfoTaskDao.TABLENAME+" ADD "+NoteInfoTaskDao.Properties.Title.columnName+" TEXT;", "ALTER TABLE "+NoteInfoVoicesDao.TABLENAME+" ADD "+NoteInfoVoicesDao.Properties.Title.columnName+" TEXT;"}, 
		{"ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.Sort.columnName+" INTEGER;",},
		{"ALTER TABLE "+NoteInfoImageDao.TABLENAME+" ADD "+NoteInfoImageDao.Properties.IsDel.columnName+" INTEGER;", "ALTER TABLE "+NoteInfoImageDao.TABLENAME+" ADD "+NoteInfoImageDao.Properties.ImageSize.columnName+" LONG;",
		"ALTER TABLE "+NoteInfoVoicesDao.TABLENAME+" ADD "+NoteInfoVoicesDao.Properties.IsDel.columnName+" INTEGER;", "ALTER TABLE "+NoteInfoVoicesDao.TABLENAME+" ADD "+NoteInfoVoicesDao.Properties.VoiceSize.columnName+" LONG;",},
		{NoteLetterInfoDao.getCreateTableSql(true, NoteLetterInfoDao.TABLENAME)},
		{"ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.Config.columnName+" TEXT;"},
		{NoteInfoHistoryDao.getCreateTableSql(true, NoteInfoHistoryDao.TABLENAME), NoteInfoHistoryDao.getIndex_IDX_NOTE_INFO_HISTORY_NOTE_CLIENT_ID(true), NoteInfoHistoryDao.getIndex_IDX_NOTE_INFO_HISTORY_NOTE_ID(true)},
		{"ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.CalendarTime.columnName+" LONG DEFAULT 0;"},
		{"ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.IsArchive.columnName+" INTEGER DEFAULT 0;","ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.IsShare.columnName+" INTEGER;","ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.ShareId.columnName+" TEXT;"},
		{"ALTER TABLE "+NoteLetterInfoDao.TABLENAME+" ADD "+NoteLetterInfoDao.Properties.Is_pro.columnName+" INTEGER;",},
		{"ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.DeleteTime.columnName+" LONG DEFAULT 0;","ALTER TABLE "+NoteInfoDao.TABLENAME+" ADD "+NoteInfoDao.Properties.IsRecover.columnName+" INTEGER DEFAULT 0;",},
		};
}
