package com.syvitia.note.core.dao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvitia.util.Logger;

/**
 * 检测DB需要更新，并执行更新脚本
 * 
 */
public class DbUpdateHelper {

	/**
	 * Exceptions from the whole upgrade, including an out-of-range version index, are logged here
	 * and never reach the caller.
	 */
	public static void onUpgradeSystem(final SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			update(db, oldVersion, newVersion, UpdateDbSystem.SQL);
		} catch (Exception e) {
			Logger.log("zhangsan : onUpgradeSystem , " + e.getMessage());
		}
	}
	
	/**
	 * return the end sql of the system db
	 */
	public static String[][][] getLastSQLs(){
		return new String[][][]{UpdateDbSystem.SQL};
	}

	/**
	 * Runs each script in order; upgrading 3 to 5 runs ups[2] then ups[3]. Needs oldVersion >= 1
	 * and newVersion - 1 <= ups.length. A failing statement is logged and the rest still run.
	 */
	public static final void update(final SQLiteDatabase db, int oldVersion, int newVersion, final String[][] ups) {
		// ups[i] holds the scripts that upgrade version i + 1 to version i + 2
		for (int i = oldVersion - 1; i < newVersion - 1; i++) {
			for (String sql : ups[i]) {
				if (!TextUtils.isEmpty(sql)) {
					try {
						db.execSQL(sql);
					} catch (Exception e) {
						Logger.log("zhangsan : update sql = " + sql + " , e:" + e.getMessage());
					}
				}
			}
		}
	}
}
