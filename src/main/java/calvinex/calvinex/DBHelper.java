package calvinex.calvinex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates tbl_Parameter, the key/value table DBManager reads and writes.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "calvinex.db";
	private static final int DATABASE_VERSION = 1;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// 数据库第一次创建时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_Parameter" +
				"(ParameterID INTEGER PRIMARY KEY AUTOINCREMENT, ParameterCode VARCHAR, ParameterValue VARCHAR)");
	}
	
	// 版本升级时调用; there is only version 1, so nothing to migrate
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
