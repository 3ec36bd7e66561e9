/*
 * Sends tagged messages to logcat and appends the same messages to a text file on external
 * storage. Each of the four level methods runs only when EngineConstants.LOG_LEVEL is at or below
 * that method's level. It writes to logcat, makes sure the shared static file exists, and then
 * passes the line to writeLog. Every call reopens the file in append mode and closes it again, so
 * each line is flushed as it is written.
 */
package com.AlsaLia.net.engine;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * Log tool,it will write log info to file or system logcat
 *
 */
public class LogUtil {
	
	/**
	 * All levels share this file. createLogFile sets it lazily and replaces it when the file has
	 * been deleted, so the dated name is fixed at creation and kept while the file exists.
	 */
	public static File file = null;
	
	public static void info(String tag,String msg){
		
		try {
			
			if(EngineConstants.LOG_LEVEL <= EngineConstants.LOG_INFO)
			{
				//android logcat
				Log.i(tag, msg);
				
				// When storage isn't mounted, file stays as it was and writeLog skips it, which
				// leaves only the logcat output.
				if(file == null || file.exists() == false)
				{
					createLogFile();
				}
				//log file
				writeLog(file,tag+"\t"+"thread Id: "+Thread.currentThread().getId()+"  " 
						+ msg, EngineConstants.LOG_INFO);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void debug(String tag,String msg){
		
		try {
			//check the log level
			if(EngineConstants.LOG_LEVEL <= EngineConstants.LOG_DEBUG)
			{
				Log.d(tag, msg);
				if(file == null || file.exists() == false)
				{
					createLogFile();
				}
				//also write to local file
				writeLog(file,tag+"\t"+"thread Id: "+Thread.currentThread().getId()+"  " 
						+ msg, EngineConstants.LOG_DEBUG);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void warning(String tag,String msg){
		
		try {
			//check the log level
			if(EngineConstants.LOG_LEVEL <= EngineConstants.LOG_WARNING)
			{
				Log.w(tag, msg);
				if(file == null || file.exists() == false)
				{
					createLogFile();
				}
				
				//also write to local file
				writeLog(file,tag+"\t"+"thread Id: "+Thread.currentThread().getId()+"  " 
						+ msg, EngineConstants.LOG_WARNING);

			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void error(String tag,String msg){
		
		try {
			//check the log level
			if(EngineConstants.LOG_LEVEL <= EngineConstants.LOG_ERROR)
			{
				Log.e(tag, msg);
				
				if(file == null || file.exists() == false)
				{
					createLogFile();
				}
				//error log also write to local file
				writeLog(file,tag+"\t"+"thread Id: "+Thread.currentThread().getId()+"  " 
						+ msg, EngineConstants.LOG_ERROR);

			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void createLogFile(){
		
		try {
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// logDirectory is appended straight to the storage path, so it must begin and end
				// with a separator; the name is "log-", the formatted current date and ".txt".
				file = new File(Environment.getExternalStorageDirectory()+EngineConstants.logDirectory +"log-" + 
				EngineConstants.dateFormat.format(new Date())+ ".txt");
				//file not exist,create it
				if (file.getParentFile().exists() == false) {
					file.getParentFile().mkdirs();
				}
				
				if(file.exists() == false)
				{
					file.createNewFile();
				}
			}
		} catch (Exception e) {
			
			// Log info have no effect,Log.e
			Log.e(EngineConstants.LogTag,"Exception when creat log file:" + e.toString());
			Log.e(EngineConstants.LogTag,"Maybe the SD card not mounted");
		}
	}
	
	private static void writeLog(File file,String content,int level){
		BufferedWriter out = null;
		
		try{
			if(file!= null&& file.exists())
			{
				// The argument true opens the file for append, and output is encoded as UTF-8.
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"), 8000);
				
				StringBuffer sb = new StringBuffer();
				// A line holds the time, a tab and a space, the level name, a tab, the tag, a tab,
				// "thread Id: " with the id, two spaces and the message, and ends in CRLF.
				sb.append(EngineConstants.timeFormat.format(new Date()));
				//write a separator
				sb.append("\t ");
				if(level == EngineConstants.LOG_INFO)
				{
					sb.append("info");
				}
				else if(level == EngineConstants.LOG_DEBUG)
				{
					sb.append("debug");
				}
				else if(level == EngineConstants.LOG_WARNING)
				{
					sb.append("warning");
				}
				else if(level == EngineConstants.LOG_ERROR)
				{
					sb.append("error");
				}
				else
				{
					sb.append("none");
				}
				//write a separator
				sb.append("\t");
				sb.append(content);
				sb.append("\r\n");
				out.write(sb.toString());

			}
			
		}catch(Exception e){
			// Reports through android Log directly, since calling LogUtil.error here would enter
			// writeLog again.
			Log.e(EngineConstants.LogTag,"log output exception,maybe the log file is not exists,"+e.getMessage());
		}
		finally{
			//close the stream
			try {
				if(out!=null){
					out.close(); 
					out=null; 
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		
	}

}
