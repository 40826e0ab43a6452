/*
 * Downloads one URL into a file on a background thread and reports the outcome to registered
 * listeners. Callers build it with a directory, URL and file name, add listeners, then start the
 * thread. run connects, compares the reported length with the directory's free space, and streams
 * the body into the file with a progress callback per chunk. It ends with one success or failure
 * callback, and every callback runs on the download thread.
 */
package com.vallazo.android.lac.task;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AudioDownloadTask extends Thread
{

	public interface DownloadCompleteListener
	{
		public void onDownloadSuccess(Thread task);
		public void onDownloadFailed(Thread task, String message);
		/**
		 * written is the byte count of the latest chunk only, not a running total.
		 */
		public void onDownloadProgress(Thread task, int written);
	}
	
	public File dir = null;
	public String urlPath = null;
	public String fileName = null;
	public int fileSize = -1;
	public boolean success = false;
	
	/**
	 * The copy-on-write set lets listeners be added or removed from other threads, or from inside
	 * a callback, while a notify loop iterates; adding the same listener twice has no effect.
	 */
	public final Set<DownloadCompleteListener> listeners = new CopyOnWriteArraySet<>();
	
    public final void addListener(DownloadCompleteListener listener)
    {
        listeners.add(listener);
    }
    
    public final void removeListener(DownloadCompleteListener listener)
    {
        listeners.remove(listener);
    }
    
    private final void notifySuccess()
    {
        for (DownloadCompleteListener listener : listeners)
        {
            listener.onDownloadSuccess(this);
        }
    }    
    
    private final void notifyFailed(String message)
    {
        for (DownloadCompleteListener listener : listeners)
        {
            listener.onDownloadFailed(this, message);
        }
    }
    
    private final void notifyProgress(int written)
    {
        for (DownloadCompleteListener listener : listeners)
        {
            listener.onDownloadProgress(this, written);
        }
    }
    
    public AudioDownloadTask(File dir, String urlPath, String fileName)
	{
		this.dir = dir;
		this.urlPath = urlPath;
		this.fileName = fileName;
		this.success = false;
	}
    
    public int getFileSize()
    {
    	return this.fileSize;
    }
    
	public void run()
	{
		Log.i("AudioDownloadTask", "run "+this.urlPath);
		
		BufferedInputStream in = null;
		FileOutputStream out = null;
		
		try
	    {
	    	URL url = new URL(this.urlPath);
	        final URLConnection conn = url.openConnection();
	        conn.setReadTimeout(300000);
	        conn.setConnectTimeout(300000);
	        conn.connect();
	 
	        InputStream urlInputStream = conn.getInputStream();
	        // A length of -1 means the server sent no length, and it skips the free-space check
	        // below.
	        this.fileSize = conn.getContentLength();
	        
	        Log.i("AudioDownloadTask", "size "+urlPath+" is "+fileSize);
	        
	        //check the free space
	        if (this.fileSize>0 && this.dir.getFreeSpace() < this.fileSize)
	        {
	        	 urlInputStream.close();
	        	 notifyFailed("insufficient space");
	             return;
	        }
	        
	        in = new BufferedInputStream(urlInputStream, 1024 * 5);  
	        
	        File output = new File(dir, fileName);
	        if (output.exists())
	        {
	        	output.delete();
	        }
	        output.createNewFile();
	        
	        out = new FileOutputStream(output);
	        byte data[] = new byte[1024 * 5];  
	        int count;  
	        // Each pass writes exactly the bytes read, at most 5120, and reports that count to the
	        // listeners.
	        while ((count = in.read(data)) != -1)  
	        {  
	            out.write(data, 0, count);
	            notifyProgress(count);
	        } 
	        
	        notifySuccess();
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    	// Any failure, such as a bad URL or a timeout, is passed on as the exception message,
	    	// which may be null.
	    	notifyFailed(ex.getMessage());
	    }
	    finally
	    {
	    	try
	    	{
	    		 // Errors while closing are swallowed, so no second callback can follow the one
	    		 // already sent.
	    		 if (out != null)
		        {
		        	out.flush();
		        	out.close();
		        }
		        if (in != null)
		        {
		        	in.close();
		        }
	    	}
	    	catch (IOException e){}
	    }
		
		Log.i("AudioDownloadTask", "run completed "+this.urlPath);
	}
	
}
