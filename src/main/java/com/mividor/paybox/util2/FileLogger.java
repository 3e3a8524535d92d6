/*
 * Sends each message to the log method and, when file logging is switched on, also appends it with
 * a timestamp to a file under LOG_DIR. enabled2 gates only the file write, so console logging
 * happens either way. Each write reopens and closes the file; once it exceeds 1 MiB, the file is
 * emptied before appending. clearLogFile deletes the file, and readLogFile returns its whole text.
 */
package com.mividor.paybox.util2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger extends Logger{

	private static boolean enabled2 = false;
	private static final String NEWLINE = "\n";
	private static File logDir;
	private static File logFile;
	public static void setEnabled2(boolean enabled){
		enabled2 = enabled;
	}
	public static boolean isEnabled(){
		return enabled2;
	}

	public static void logVerbose(final String msg) {
		log(Log.VERBOSE, msg);
		writeToFile(msg);
	}

	/**
	 * The console line carries the given tag, but the file line gets only msg, prefixed by the
	 * class-level tag.
	 */
	public static void logWithTag(final String tag,final String msg){
		log(Log.VERBOSE, tag + "   " + msg);
		writeToFile(msg);
	}

	public static void logWithClassName(final Object object,final String msg){
		log(Log.VERBOSE, object.getClass().getSimpleName() + "   " + msg);
		writeToFile(msg);
	}

	public static void logTrace(final String msg) {
		log(0, msg);
		writeToFile(msg);
	}
	
	public static void logInfo(final String msg) {
		log(1, msg);
		writeToFile(msg);
	}

	public static void logWarn(final String msg) {
		log(3, msg);
		writeToFile(msg);
	}
	public static void logError(final String msg) {
		log(4, msg);
		writeToFile(msg);
	}

	/**
	 * A null throwable logs nothing at all, not even msg. Otherwise the stack trace goes to
	 * standard error and is appended after msg as an error.
	 */
	public static void logException(String msg, Throwable throwable) {
		if (throwable != null) {
			throwable.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			logError(msg + sw.toString());
		}
	}

	private static String currentTimestamp() {
		// Produces, for example, "2024-01-05 09:30:00 \t", in device local time.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String t = sf.format(new Date(System.currentTimeMillis()));
		return t + "\t";
	}

	public static void writeToFile(String msg){
		if(enabled2){
			FileWriter writer =  null;
			try {
		    	logDir = new File(LOG_DIR);
		    	// mkdirs runs on every write, so a deleted log directory is recreated.
		    	logDir.mkdirs();
		    	logFile = new File(LOG_FILE_PATH);
		    	if(!logFile.exists()){
		    		Log.d("file", "file not exist");
		    		logFile.createNewFile();
		     	}
		    	// Above 1,048,576 bytes, the whole file is deleted and recreated, so all earlier
		    	// entries are lost rather than rotated.
		    	if(logFile.length()> 1024 * 1024){ //1M
		    		logFile.delete();
		    		logFile.createNewFile();
		    	}
				// true opens in append mode; the writer is closed in finally even when append
				// fails.
				writer = new FileWriter(logFile, true);
				writer.append(currentTimestamp() + tag + msg + NEWLINE);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(writer!=null){
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public static void clearLogFile(){
		 File logFile = new File(LOG_FILE_PATH);
	    	if(logFile.exists()){
	    		logFile.delete();
	    	}
	}
	public static String readLogFile() {
		File logFile = new File(LOG_FILE_PATH);
		// Stays empty if the file is missing or reading fails. Otherwise every line, including the
		// last, ends with "\n".
		String text = "";
		if(logFile.exists()){
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(logFile));
				StringBuffer strBuffer = new StringBuffer();
				String temp = null;
				while ((temp = br.readLine()) != null) {
					strBuffer.append(temp + NEWLINE);
				}
				text = strBuffer.toString();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return text;
	}
}
