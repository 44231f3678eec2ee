/*
 * Stores feed items in one SQLite table, created by the helper on first open and dropped and
 * recreated when the version changes. The constructor opens the writable database and precompiles
 * the insert statement, so it must run before any other method. The database handle is static, so
 * every instance uses whichever handle the latest constructor opened. Every column except id holds
 * text: the read flag is the string "true" or "false", and type is the decimal form of an int,
 * which selectAll matches as a string.
 */
package rssReader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private static final String DATABASE_NAME = "RSSReader1.db";
	private static final int DATABASE_VERSION = 1;
	 static final String TABLE_NAME = "rss";
	private static Context context;
	 static  SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	/**
	 * The seven placeholders follow the column order here and match bind indexes 1 to 7 in insert.
	 * id is left out, so SQLite assigns it.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME
			+ " (title,description,date,pic,editor,read,type) values (?,?,?,?,?,?,?)";

	public DBManager(Context context) {
		DBManager.context = context;
		OpenHelper openHelper = new OpenHelper(DBManager.context);
		db = openHelper.getWritableDatabase();
		this.insertStmt = db.compileStatement(INSERT);
	}
	
	public void setRead(String id)
	{
		// The id is bound as a string. SQLite converts it when comparing it with the INTEGER id
		// column.
		String s = "Update " + TABLE_NAME + " SET read='true' WHERE id = ?";
		db.execSQL(s, new Object[] { id });
	}

	/**
	 * Each call rebinds every slot of the shared compiled statement, so no value from an earlier
	 * call is left behind. New rows always start unread. Type 3 is stored as "3". executeInsert
	 * returns the new row id, or -1 if the insert fails.
	 */
	public long insert(String t, String d, String dt, String p,String edit,int type) {
		this.insertStmt.bindString(1, t);
		this.insertStmt.bindString(2, d);
		this.insertStmt.bindString(3, dt);
		this.insertStmt.bindString(4, p);
		this.insertStmt.bindString(5, edit);
		this.insertStmt.bindString(6, "false");
		this.insertStmt.bindString(7,""+type);
		
		return this.insertStmt.executeInsert();
	}
	public void deleteRecord(String id)
	{
		String sql = "DELETE FROM "+TABLE_NAME+" WHERE id = ?";
		db.execSQL(sql, new Object[] { id });
	}
	public void deleteAll() {
		// The null where clause removes every row of every type; the table itself stays.
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Reads the whole table in id order and keeps only the rows whose type column equals the
	 * decimal string of type. Callers index each array as 0 id, 1 title, 2 description, 3 date, 4
	 * pic, 5 editor, 6 read, 7 type. An empty table gives an empty list.
	 */
	public List<String[]> selectAll(int type) 
	{
		List<String[]> list = new ArrayList<String[]>();
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id","title","description", "date", "pic","editor","read","type" }, null, null, null, null,
				"id asc");
		int x = 0;
		if (cursor.moveToFirst()) 
		{
			do 
			{
				String[] temp = new String[8];
				temp[0] = cursor.getString(0);
				temp[1] = cursor.getString(1);
				temp[2] = cursor.getString(2);
				temp[3] = cursor.getString(3);
				temp[4] = cursor.getString(4);
				temp[5] = cursor.getString(5);
				temp[6] = cursor.getString(6);
				temp[7] = cursor.getString(7);
				if(temp[7].equals(""+type))
					list.add(temp);
				x++;
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor.close();
		return list;
	}

	private static class OpenHelper extends SQLiteOpenHelper 
	{

		OpenHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Because id is an INTEGER PRIMARY KEY, it aliases the rowid and is filled in
			// automatically.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, title TEXT, description TEXT, date TEXT , pic Text,editor Text,read TEXT,type TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// An upgrade discards all stored items rather than migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
	}
}
