/*
 * Wraps DataDBHelper in table-level calls. CheckDataBase must run first, because it builds the
 * helper and makes sure the asset database has been copied. QueryDatabase and UpdateDatabase then
 * open that database on demand through the same helper. DeleteOldVersion replaces the helper with
 * a fresh one and closes it afterwards.
 */
package th.nw.libarm.Network;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.IOException;

public class Databass {

	private Cursor 			DataCursor;
	private String id;
	private Context context;
	
	private 	DataDBHelper		 	helper;
	
	public Databass(Context context){
		this.context = context;
	}
	public boolean CheckDataBase(String databassname ) throws Exception{
		boolean check = true;
		helper = new DataDBHelper(context,databassname);
		try {
			
			helper.CreateDatabase();
			
			Log.d("Emoji" ,"---------create DB SUCCESS-----------");
			check = true;
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Emoji" ,"------------------fail create DB--------------------");
			check = false;
		}
		return check;
	}
	public Cursor QueryDatabase(String myTeble,String id){
		Cursor ret = null;
		this.id = id;
		helper.openDataBase();
		// Only the id is bound through ?; myTeble is joined into the SQL text exactly as given.
		String sql = "SELECT * FROM "+myTeble+" WHERE id = ?";
		DataCursor = helper.Query(sql,id);
		
		Log.i("Emoji", "-----------QUERY TB SUCCESS-----------");
		if(DataCursor!=null )	ret = DataCursor;
		else
			Log.e("Emoji" ,"--------myChoice TB ERROR----------");
		return ret;	
	}
	public void UpdateDatabase(String myTeble,String id){
		// There is no WHERE clause, so this sets id to the given value on every row of the table.
		String sql = "UPDATE "+myTeble+" SET id="+id+";";
		helper.openDataBase();
		helper.Update(sql);
	}
	public void DeleteOldVersion(String databassname){
		helper = new DataDBHelper(context,databassname);
		helper.checkdatabase_Oldvertion();
		helper.close();
	}

}
