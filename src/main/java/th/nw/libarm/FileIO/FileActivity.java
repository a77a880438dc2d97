/*
 * Reads and writes files inside one directory fixed at construction: the constructor turns the
 * given path into a File that every method resolves names against. saveImageTofile and saveTofile
 * create the directory chain before writing, so callers need not create it first. openToflie and
 * Checkfile do not create it, and simply find nothing when it is absent. Failures are logged
 * rather than thrown, so callers see them only as a false from the image save or an empty string
 * from a read.
 */
package th.nw.libarm.FileIO;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileActivity extends Activity{
	public File myFile;
	public String path = "";
	public  FileActivity(String _path){
		path = _path;
		myFile =  new File(path);
	}
	public boolean Checkfile(String  Fname){
		File  checkFile = new File (myFile , Fname);
		return checkFile.exists();
	}
	public boolean saveImageTofile(String filename,Bitmap bitmap){
		boolean check = false;
		try {		
			myFile.mkdirs();
			
			File file = new File(myFile,filename);
			file.createNewFile();		
			OutputStream fOut = new FileOutputStream(file); 
			OutputStream stream = new BufferedOutputStream(fOut);
			 
		    // PNG is lossless, so Bitmap.compress ignores the quality value of 100 here.
		    bitmap.compress(Bitmap.CompressFormat.PNG , 100, stream);
		    
		    stream.flush();
		    stream.close();        
			// Reached only after the stream has been flushed and closed, so any exception on the
			// way leaves the result false.
			check = true;
		} catch (FileNotFoundException e) {
		    Log.w("FileNotFoundException", "FileNotFoundException :" + e.toString());
		} catch (IOException e) {
		    Log.w("IOException", "IOException :" + e.toString());
		}
		return check;
	}
	public void saveTofile(String filename ,String data)
	{
		try {
			myFile.mkdirs();
			
			File file = new File(myFile,filename);
			file.createNewFile();
			
			// FileOutputStream opens without append, so any earlier content is replaced rather
			// than extended.
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(data);
			osw.close();
		} catch (IOException e) {
			Log.e("Emoji", "File write failed: " + e.toString());
		}
	}
	
	public String openToflie(String filename){
		String ret = "";
		try {
			File file = new File(myFile,filename);
			InputStream inputStream = new FileInputStream(file);
			 
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				 
				// readLine strips line terminators and the lines are appended with no separator,
				// so a file holding "a\nb" comes back as "ab".
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				 
				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			Log.i("Emoji", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.i("Emoji", "Can not read file: " + e.toString());
		}
		 
		// Stays "" when the file is missing or unreadable, which callers cannot tell apart from an
		// empty file.
		return ret;
	}
	 
}
