/*
 * Reads and writes whole text files, deletes files, picks a free "(n)" name for a file that
 * already exists, and wraps a RandomAccessFile in RandomFileHandle for positioned writes and
 * length-prefixed strings. The static helpers are independent, and each opens and closes its own
 * streams. A RandomFileHandle keeps one file open from its constructor until close(). Most
 * failures are printed or logged and become null, -1, 0 or false instead of being thrown.
 */
package com.AlsaLia.net.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

/**
 * File operation utilities,it will read or write text format file
 * and delete,rename file
 */
public class FileUtil {

	/**
	 * read text file from storage,and convert its content to string
	 *
	 * @param file
	 *            File
	 * @return String
	 */
	public static String readFile(File file){
        
        BufferedReader bf = null;
		StringBuffer sbf = null;
        try{
            sbf = new StringBuffer();
            bf = new BufferedReader(new FileReader(file));
            String tmpString = null;
            
            // readLine strips each line terminator and nothing is put in its place, so a file
            // holding "a\nb" comes back as "ab"; an empty file gives "".
            while((tmpString = bf.readLine()) != null){
                sbf.append(tmpString);
            }
            return sbf.toString();
        }
        catch(Exception e1){
            e1.printStackTrace();
            return null;
        }
        finally
        {
        	if(bf != null)
        	{
        		try {
					bf.close();
				} catch (IOException e) {
				}
        		
        	}
        }
    }
	
	/**
	 * The stream opens without append, so existing content is replaced, and the writer uses the
	 * platform default charset. Errors from opening or writing reach the caller; errors from
	 * closing are only printed.
	 */
	public static void writeFile(File file, String content) throws Exception
	{
        OutputStreamWriter out = null;
        FileOutputStream fos= null;
        try{
            //Open/Create the file will be writed        
        	fos = new FileOutputStream(file);
            out = new OutputStreamWriter(fos);
            //write data
            out.write(content);
        }
        finally{
            //close the file write stream
        	if(out != null)
        	{
		        try {
			      // Closing the writer also closes fos beneath it, so the later fos.close()
			      // matters only when the writer was never created.
			      out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	
        	if(fos != null)
        	{
        		try {
        			fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
    }
	
	/**
	 * Delete file
	 * 
	 * @param filePath
	 * @return
	 */
    public static boolean deleteFile(String filePath){
    	try
    	{
    		File fl = new File(filePath);
    		// Returns the result of File.delete(); a missing path or any exception gives false.
    		if(fl.exists())
    		{
    			LogUtil.debug(EngineConstants.LogTag, "Successful to delete file."+filePath);
    			return fl.delete();
    		}
    		else
    		{
    			LogUtil.error(EngineConstants.LogTag, "Filed to delete,because the file not exist."+filePath);
    		}
    		
    	}
    	catch(Exception e)
    	{
    		LogUtil.error(EngineConstants.LogTag, "Exception,when delete file:"+filePath+" , e:"+e.toString());
    		e.printStackTrace();
    	}
    	return false;
    }
    
    
	/**
	 * if filePath is already exist,modify its name
	 * 
	 * @param filePath
	 * @param fileName
	 * @return
	 */
    public static String modifyFileName(String filePath, String fileName){
    	
    	// default is original name
    	String name = fileName;
    	
    	try
    	{
	    	int sequence = 2;
	    	// With "a.txt" this splits into "a" and ".txt", then tries "a(2).txt", "a(3).txt" and
	    	// so on until no such file exists; the unchanged name is never returned on success,
	    	// even when it is free. A name without a dot makes lastIndexOf return -1, substring
	    	// throws, and fileName comes back as given. filePath is joined by plain concatenation,
	    	// so it must end with a separator.
	    	String beforPartName = fileName.substring(0,fileName.lastIndexOf("."));
	    	String behindPartName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
	    	name = beforPartName+"("+sequence+")"+behindPartName;
	    	
	    	File fl = new File(filePath+name);
	    	while(fl.exists())
	    	{
	    		sequence++;
	    		name = beforPartName+"("+sequence+")"+behindPartName;
	    		fl = new File(filePath+name);
	    	}
	    	
	    	return name;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return name;
    }
	
     public static class RandomFileHandle{
    	
    	
        private RandomAccessFile randomFile;
        
        private File file;
        
        long position;
        
        /**
         * get current file pointer
         * 
         * @return
         */
        public long getPosition() {
        	
        	// Reports the live pointer of the open file rather than the position field; 0 once
        	// closed or when the pointer can't be read.
        	if(randomFile != null)
        	{
        		try {
					return randomFile.getFilePointer();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	
			return 0;
		}

		public RandomFileHandle(String filePath,long nPos) throws Exception{
        	//create file handle
        	file = new File(filePath);
            
        	try {
				// file not exist, create its parent directories
				if(!file.exists()){
					// getParentFile() is null for a bare file name; that exception is printed and
					// construction carries on.
					file.getParentFile().mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	

			
        	// Mode "rw" creates the file when absent; an nPos of 0 or less leaves the pointer at
        	// the start.
        	randomFile = new RandomAccessFile(file,"rw");
        	
        	position = nPos;
        	if(nPos > 0)
        	{
        		randomFile.seek(nPos);
        	}
        }
        
       
        public synchronized int writeBytes(byte[] by,final int nStart, final int nLen, long offset){
        
           int n = -1;
            
            try {
            	// A file deleted from disk after opening gives -1 without writing. offset is
            	// absolute, and the pointer ends at offset + nLen; an IOException also gives -1.
            	if(!file.exists())
            	{
            		return -1;
            	}
				randomFile.seek(offset);
				randomFile.write(by,nStart, nLen);
	            //return write length
	            n = nLen;
			} catch (IOException e) {
				e.printStackTrace();
			}
            
            return n;
        }
        
        public synchronized void writeString(String str){
        	
        	try {
        		// writeUTF stores a two-byte length and then modified UTF-8 at the current
        		// pointer, so readString must start at that same position to read it back.
        		randomFile.writeUTF(str);
			} catch (IOException e) {
				LogUtil.error(EngineConstants.LogTag,e.toString());
				e.getStackTrace();
			}
        }
        
        public String readString(){
        	
        	try {
        		return randomFile.readUTF();
			} catch (IOException e) {
				LogUtil.error(EngineConstants.LogTag,e.toString());
				e.getStackTrace();
			}
			
			return null;
        }

        
        /**
         * get size this file
         * 
         * @return
         */
        public long getLength(){
        	try {
        		// The catch takes any Exception, so after close() the null handle also yields -1.
        		return randomFile.length();
        	} catch(Exception e){
				LogUtil.error(EngineConstants.LogTag,"Filed to get file length,e:"+e.toString());
				e.printStackTrace();
			}
			
			return -1;
        }
        
        /**
         * does this file exist?
         * @return
         */
        public boolean exists(){
       	 
       	 if( file != null && file.exists())
       	 {
       		 return true;
       	 }
       	 
       	 return false;
        }
        
        //close the RandomAccessFile
        public void close(){
        	try {
        		if( randomFile != null)
        		{
        			randomFile.close();
        			// Clearing the field makes a second close() do nothing.
        			randomFile = null;
        		}
			} catch (IOException e) {
				LogUtil.error(EngineConstants.LogTag,e.toString());
			}
        }
    }
}
