/*
 * Stores string settings as code/value rows in table tbl_Parameter, using one writable handle
 * opened through DBHelper at construction and held until closeDB. Reads fall back to a
 * caller-given default, and writes update the row found by code or insert a new one.
 */
package calvinex.calvinex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBManager(Context context){
		helper = new DBHelper(context);
		// Every method uses this one handle; after closeDB their calls fail inside the catch
		// blocks and yield the default or false.
		db = helper.getWritableDatabase();
	}
	
	// 取得参数值，不存在时返回默认值
	public String getParameterValue(String parameterCode, String defaultValue) {
		// A missing row or any error returns defaultValue; if a code appears more than once, the
		// first row the cursor yields wins.
		String rslt = defaultValue;
		try {
			String sql = "SELECT ParameterValue FROM tbl_Parameter WHERE ParameterCode=?"; 
	
	        Cursor c = db.rawQuery(sql, new String[] {parameterCode});
	        if (c.moveToNext()) {
	        	rslt = c.getString(c.getColumnIndex("ParameterValue"));
	        }
	        c.close();  
		} catch (Exception ex) {			
		}
		
		return rslt;
	}	
	
	// 设置参数值
	public boolean setParameterValue(String parameterCode, String parameterValue) {
		boolean rslt = false;
		try {
			String sql = "";
			Cursor cursor = null;			
			
			// 判断记录是否已存在
			String parameterID = "";
			sql = "SELECT ParameterID FROM tbl_Parameter WHERE ParameterCode=?";
			cursor = db.rawQuery(sql, new String[] {parameterCode});
			if (cursor.moveToNext()) {
				parameterID = cursor.getString(cursor.getColumnIndex("ParameterID"));
			}						
			cursor.close();	
			
			long effectRows = 0;
			// An empty ParameterID means no row has this code, so one is inserted; otherwise only
			// that row's value is updated.
			if (parameterID.equals("") || parameterID == "") {				
				// 插入记录		
				ContentValues cv=new ContentValues();        
		        cv.put("ParameterCode", parameterCode);
		        cv.put("ParameterValue", parameterValue);
		        
		        effectRows = db.insert("tbl_Parameter", null, cv);
			} else {				
				// 更新记录
				ContentValues cv=new ContentValues();
		        cv.put("ParameterValue", parameterValue);	
		        
		        effectRows = db.update("tbl_Parameter", cv, "ParameterID=?", new String[] { parameterID });
			}
						
			// insert returns the new row id or -1 and update returns the count of changed rows, so
			// a positive value means success in both cases.
			if (effectRows > 0) {
				rslt = true;
			}			
		} catch (Exception ex) {			
		}
		
		return rslt;
	}
	
	/* 关闭数据库 */
	public void closeDB(){
		db.close();
	}

}
