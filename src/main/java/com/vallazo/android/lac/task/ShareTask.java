/*
 * Saves a byte array as a timestamped .jpg in the app's external pictures directory so it can be
 * shared, then hands the file's Uri to listeners. run writes the bytes, stores the Uri in the uri
 * field and calls onSuccess with it. An IOException gives onFailed with a fixed message. Callbacks
 * run on the task's thread, and the nested provider reports every Uri it serves as JPEG.
 */
package com.vallazo.android.lac.task;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ShareTask extends Thread
{

	public interface ShareTaskCompleteListener
	{
		public void onSuccess(Uri uri);
		public void onFailed(String message);
	}
	
	public byte[] bytes;
	public Context context;
	public Uri uri;
	
	public final Set<ShareTaskCompleteListener> listeners = new CopyOnWriteArraySet<>();
	
    public final void addListener(ShareTaskCompleteListener listener)
    {
        listeners.add(listener);
    }
    
    public final void removeListener(ShareTaskCompleteListener listener)
    {
        listeners.remove(listener);
    }
    
    private final void notifySuccess()
    {
        for (ShareTaskCompleteListener listener : listeners)
        {
            listener.onSuccess(this.uri);
        }
    }
    
    private final void notifyFailed(String message)
    {
        for (ShareTaskCompleteListener listener : listeners)
        {
            listener.onFailed(message);
        }
    }
	
	public ShareTask(Context context, byte[] bytes)
	{
		this.context = context;
		this.bytes = bytes;
	}
	
	@Override
    public void run()
    {
		Log.i("ShareTask", "run");
		
		try
        {
            File outputDir = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The millisecond timestamp gives shares made at different moments their own file
            // names.
            File outputFile = new File(outputDir, "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(outputFile);
            stream.write(bytes);
            stream.close();
            this.uri = Uri.fromFile(outputFile);
        }
        catch (IOException e)
        {
        	notifyFailed("unable to save image for sharing");   
        	return;	
        }
		
		notifySuccess();
    }
	
	public class ImageFileProvider extends FileProvider
	{
	    @Override
	    public String getType(Uri uri) {
	        return "image/jpeg";
	    }
	}
}
