/*
 * Checks whether a set of URLs will fit in a given amount of free space before they are
 * downloaded. run asks each URL for its content length in turn, sums the lengths into totalSize,
 * and fires one failure or success callback on the task's own thread. The first URL whose size is
 * unknown or zero stops the loop with "bad fileSize". A total above freeSpace fails with the
 * download service's out-of-space broadcast name as the message. A null or empty list returns
 * without calling any listener.
 */
package com.vallazo.android.lac.task;

import android.util.Log;

import com.vallazo.android.lac.services.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ContentLengthTask extends Thread
{
	public interface ContentLengthCompleteListener
	{
		public void onSuccess(Thread task);
		public void onFailed(Thread task, String message);
	}
	
	public File dir = null;
	public String[] urlPaths = null;
	public long totalSize = -1;
	public long freeSpace = -1;
	public boolean success = false;
	
	public final Set<ContentLengthCompleteListener> listeners = new CopyOnWriteArraySet<>();
	
    public final void addListener(ContentLengthCompleteListener listener)
    {
        listeners.add(listener);
    }
    
    public final void removeListener(ContentLengthCompleteListener listener)
    {
        listeners.remove(listener);
    }
    
    private final void notifySuccess()
    {
        for (ContentLengthCompleteListener listener : listeners)
        {
            listener.onSuccess(this);
        }
    }
    
    private final void notifyFailed(String message)
    {
        for (ContentLengthCompleteListener listener : listeners)
        {
            listener.onFailed(this, message);
        }
    }
    
    public ContentLengthTask(long freeSpace, String[] urlPaths)
	{
		this.freeSpace = freeSpace;
		this.urlPaths = urlPaths;
		this.success = false;
	}
    
    public long getTotalSize()
    {
    	return this.totalSize;
    }
    
    /**
     * Opens a full connection with 30-second timeouts just to read the length header; any
     * exception becomes -1, the same value as a missing length.
     */
    public static int getFileSize(String urlPath)
    {
    	int fileSize = -1;
    	
    	try
    	{
    		URL url = new URL(urlPath);
	        final URLConnection conn = url.openConnection();
	        conn.setReadTimeout(30000);
	        conn.setConnectTimeout(30000);
	        conn.connect();
	 
	        InputStream urlInputStream = conn.getInputStream();
	        fileSize = conn.getContentLength();
	        urlInputStream.close();
    	}
    	catch(Exception ex)
    	{
    		fileSize = -1;
    	}
    	
    	return fileSize;    	
    }
    
	public void run()
	{
		if (this.urlPaths==null || this.urlPaths.length==0)
		{
			Log.e("ContentLengthTask", "run, no urlPaths");
			return;
		}
		
		Log.i("ContentLengthTask", "run");
		
		this.totalSize = 0;
	    for (String urlPath: urlPaths)
	    {
	    	int fileSize = getFileSize(urlPath);
	    	
	    	if (fileSize<=0)
	    	{
	    		Log.e("ContentLengthTask", "run, bad fileSize for urlPath "+urlPath);
	    		notifyFailed("bad fileSize");
	    		return;
	    	}
	    	
	    	// int sizes are added into a long, so large totals do not overflow; e.g. sizes 3000
	    	// and 5000 give 8000, which fails when freeSpace is 7000.
	    	this.totalSize += fileSize;
	    }
	    
	    if (this.totalSize>0 && this.totalSize>this.freeSpace)
	    {
	    	notifyFailed(DownloadService.BROADCAST_DOWNLOAD_OUT_OF_SPACE);
	    }
	    else
	    {
	    	notifySuccess();
	    }
	}
	
}
