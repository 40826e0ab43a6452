/*
 * Writes a bitmap to a file as PNG on a background thread and tells listeners whether it worked. A
 * null file or bitmap ends run with only a log line and no callback. Any exception while writing
 * gives onFailed with a null message; otherwise onSuccess follows once the stream is closed.
 */
package com.vallazo.android.lac.task;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SaveImageTask extends Thread
{

	public interface SaveImageCompleteListener
	{
		public void onSuccess(Thread task);
		public void onFailed(Thread task, String message);
	}
	
	public File file = null;
	public Bitmap bitmap = null;
	
	public final Set<SaveImageCompleteListener> listeners = new CopyOnWriteArraySet<>();
	
    public final void addListener(SaveImageCompleteListener listener)
    {
        listeners.add(listener);
    }
    
    public final void removeListener(SaveImageCompleteListener listener)
    {
        listeners.remove(listener);
    }
    
    private final void notifySuccess()
    {
        for (SaveImageCompleteListener listener : listeners)
        {
            listener.onSuccess(this);
        }
    }
    
    private final void notifyFailed(String message)
    {
        for (SaveImageCompleteListener listener : listeners)
        {
            listener.onFailed(this, message);
        }
    }
    
    public SaveImageTask(File file, Bitmap bitmap)
	{
		this.file = file;
		this.bitmap = bitmap;
	}
	
	
	public void run()
	{
		if (file==null || bitmap==null)
		{
			Log.e("SaveImageTask", "run, no file or bitmap");
			return;
		}
		
		try
		{
			FileOutputStream out = new FileOutputStream(file);	
    		// PNG is lossless, so the quality argument of 90 does not change the output.
    		bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		}
		catch(Exception ex)
		{
			Log.e("SaveImageTask", "Unable to save image "+file.getPath());
			notifyFailed(null);
			return;
		}
		
		// Reached only when the write, flush and close all finished without an exception.
		notifySuccess();
	}
	
}
