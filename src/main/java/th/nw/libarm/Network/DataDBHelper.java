/*
 * Manages a prebuilt SQLite database shipped in the app's assets. On first use, CreateDatabase
 * checks whether a copy already exists under the app's databases directory and, if not, copies the
 * asset of the same name there byte for byte. After that, openDataBase opens the copy read-write,
 * and Query and Update run SQL against it. The database name, package name and directory live in
 * static fields that every constructor call overwrites, so the most recently built helper decides
 * which file all instances touch. onCreate does nothing because the tables come from the copied
 * file.
 */
package th.nw.libarm.Network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class DataDBHelper extends SQLiteOpenHelper {
	
	
	private static String DB_NAME_OLD1 = "";
	public  static int 	  TABLE_VERSION = 1;
	public  static String TABLE_NAME = "";
	
	public  static Context 	myContext;
	
	@SuppressLint("SdCardPath")
	public  static String 	PACKAGE_NAME ;
	
	/**
	 * Built while PACKAGE_NAME is still null, so it holds "/data/data/null/databases/" until the
	 * constructor rebuilds it from the real package name.
	 */
	private static String 	DB_PATH = "/data/data/" + PACKAGE_NAME + "/databases/";
	
	public  static String 		DB_NAME  = "E";			 
	private SQLiteDatabase 		myDataBase; 						
	private Cursor 				mCursor;
	
	
	public DataDBHelper(Context context,String databassname) {
		super(context, databassname, null, TABLE_VERSION)
		; 
		this.myContext = context;
		DB_NAME = databassname;
		PACKAGE_NAME = myContext.getPackageName();
		DB_PATH = "/data/data/" + PACKAGE_NAME + "/databases/";

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.d(DataDBHelper.class.getName(),"Upgread database vertion from version " + oldVersion
				+ " to " + newVersion + " ,which will destroy all old data ");
		Log.d("photohunt", "DB: oldversion:"+oldVersion + " || newversion:"+newVersion);
		db.execSQL("DROP DATABASE IF EXISTS "+DB_NAME);
		
		Log.d("debug", "drop MyDB");
		
	}
	/**
	 * Binds id to the single ? in sql, so sql must contain exactly one placeholder. openDataBase
	 * must have run first, since myDataBase is only assigned there. The cursor is also kept in
	 * mCursor so that close() can release it.
	 */
	public Cursor Query(String sql,String id){
		mCursor = null;
		mCursor = myDataBase.rawQuery(sql,new String[] { id });
		
		
		return mCursor;
 	}
	public void Update(String sql){
		myDataBase.execSQL(sql);
		Log.d("Emoji","MyDB: UPDATE:"+sql );
		return;
 	}
	
	/**
	 * Opens the file read-only purely to test whether it exists. Any SQLiteException, including
	 * one for a missing file, counts as absent, and a handle that did open is closed at once.
	 */
	public boolean Checkdatabase(){
		boolean checkdb = true ; 
		Log.d("Emoji", "---------check DB when create DB--------");
		SQLiteDatabase CheckDB = null;
		try 
		{ 
			CheckDB = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME,null,SQLiteDatabase.OPEN_READONLY);
			Log.d("Emoji", "--------open DB succees (OPEN_READONLY)------");
		}catch (SQLiteException e){
			Log.d("Emoji", "--------open DB (NOT) succees (OPEN_READONLY)------");
		}
		if(CheckDB != null){
				CheckDB.close(); 
				}
		checkdb = CheckDB != null ? true : false;  
		 
		return checkdb ;  
	}

	public void CreateDatabase() throws Exception{
		boolean dbExist = Checkdatabase();
		Log.d("Emoji","create (open) : "+dbExist);
		if(dbExist){
			Log.d("Emoji", "------DB already not -------");
		}else{
			// Called before copying so that SQLiteOpenHelper creates the databases directory and a
			// file at that path, which copyDatabase then overwrites with the asset.
			this.getReadableDatabase();
			try{ 
				copyDatabase();
			} catch(IOException e){
				throw new Error("Error copying database"); 
			}  
		}
	}
	
	
	/**
	 * Copies in 1024-byte chunks until read returns no more bytes. Every exception is only logged,
	 * so a missing asset leaves whatever file getReadableDatabase created.
	 */
	public void copyDatabase() throws Exception{
		try
		{
			InputStream myInput = myContext.getAssets().open( DB_NAME );
			String outFileName = DB_PATH + DB_NAME ;
			Log.d("Emoji","+++++++outFileName :"+outFileName+"---------");

			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0)
			{
				myOutput.write(buffer, 0, length);
			}		
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}
		catch(Exception e) {
			Log.v("Emoji", "-------------ERROR -> copyDataBase: "+e.toString()+"-----------------");
		}
	}

	/**
	 * Reuses the existing handle and opens a new one only when none exists or the previous one was
	 * closed.
	 */
	public void openDataBase() throws SQLException{
		if(myDataBase == null || !myDataBase.isOpen())
			myDataBase  = SQLiteDatabase.openDatabase(DB_PATH+ DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
		Log.d("Emoji", "(OPEN_READWRITE)myDataBase: "+myDataBase);
	}
	

	/**
	 * Creates or truncates the file named by DB_NAME_OLD1 in the databases directory by writing
	 * zero bytes to it, then deletes it. The delete result is printed to standard output rather
	 * than returned.
	 */
	public void checkdatabase_Oldvertion() {
		Log.i("Emoji", "---------check DB_OLD when create DB--------");
		try {
			
			String file = DB_PATH+DB_NAME_OLD1;
			FileOutputStream to = new FileOutputStream(file);
			byte[] data = new String("").getBytes();
			to.write(data);
			to.flush();
			to.close();
			File f = new File(file);
			Log.d("Emoji","----pre file delete success-----");
			System.out.print(f.delete());
			Log.d("Emoji","----file delete success-----");
			} catch (IOException e) {
			e.printStackTrace();
			}
	}

	/**
	 * Closes this class's own handle and cursor before super.close(), which closes the database
	 * the helper itself opened.
	 */
	@Override
	public synchronized void close(){
		if(myDataBase != null)
			myDataBase.close();  
		if(mCursor != null){
			mCursor.close();
			}
		super.close();
	}

 
	 
}
