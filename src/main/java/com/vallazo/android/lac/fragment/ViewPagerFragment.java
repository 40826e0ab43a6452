/*
 * Shows a pager of recommended gallery items that advances by itself, with two text views for the
 * current item's series name and description. loadData copies the items from the application's
 * recommended gallery, binds an ImageSlideAdapter and the page indicator, and starts a
 * SlideNextAsyncTask that sleeps 8 seconds between requests to the UI thread to move one page
 * forward, wrapping from last to first. Touch movement sets the shared volatile userScrolling
 * flag, which stops slides and ends the task's loop, and lifting the finger clears it. onResume
 * cancels and restarts the task. When paging settles, the titles are refreshed and the pager is
 * resized, and the selected position is kept for the button handler that opens ShowActivity.
 */
package com.vallazo.android.lac.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.adapter.ImageSlideAdapter;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.CirclePageIndicator;
import com.vallazo.android.lac.util.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

public class ViewPagerFragment extends Fragment {
	
	public static final String TAG = "ViewPagerFragment";	
	public static final String ARG_ITEM_ID = "fragment_view_pager";

	/**
	 * Captured in onCreate; resizeViewPager reads the display from it, and it is also the adapter
	 * context and the dialog owner.
	 */
	public FragmentActivity activity;	
	/**
	 * Null or empty means not loaded yet; onResume and loadData both retry in that case and skip
	 * reloading once items exist.
	 */
	public ArrayList<VideoCategoryItem> data = null;
	
	public ViewPager mViewPager;
	public PageIndicator pageIndicator;
	public TextView contentTitleView;
	public TextView seriesTitleView;
	
	public static final long ANIM_VIEWPAGER_DELAY = 8000;
	public static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;	
	public SlideNextAsyncTask slideNextAsyncTask;
	/**
	 * Written on the UI thread by the touch listener and read by the background loop, hence
	 * volatile; once true, the running loop exits and onProgressUpdate drops any pending slide.
	 */
	public volatile boolean userScrolling = false;
	
	/**
	 * Last position reported by onPageSelected, used as the index into data by
	 * onViewPagerButtonClick.
	 */
	public int currentPageIndex = 0;
	public AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_viewpager, container, false);
		findViewById(view);
		// Fires on every layout pass; resizeViewPager returns early when the height already
		// matches, so only the first pass after a size change sets new params.
		mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
        	new ViewTreeObserver.OnGlobalLayoutListener() {
        		
        		@Override
        		public void onGlobalLayout() {        			        			
        			resizeViewPager();        			
                }
        	}
		);
		
		pageIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

	                @Override
	                public boolean onTouch(View v, MotionEvent event) {
	                	// Keeps parent containers from taking the gesture, so horizontal swipes
	                	// reach the pager.
	                	v.getParent().requestDisallowInterceptTouchEvent(true);
	                    
	                    switch (event.getAction()) {
	                        case MotionEvent.ACTION_UP:

	                        	if (data == null || data.size() == 0) {	                        		
	    	                    	return false;
	    	                    }
	                        	
	                        	// Slides resume only if a task loop is still running; a loop that
	                        	// already exited on userScrolling is restarted only by onResume or
	                        	// loadData.
	                        	userScrolling = false;	                            
	                            
	                            break;
	                        case MotionEvent.ACTION_MOVE:
	                        	
	                        	// Without a task there is nothing to pause, so the flag stays
	                        	// false.
	                        	if (slideNextAsyncTask == null) {	                        		
	                            	break;	                        		
	                            }
	                        	
	                        	if (!userScrolling) {
	                        		userScrolling = true;	                            
	                            }
	                        	
	                           break;
	                    }
	                    // Returning false lets the pager still handle the event.
	                    return false;
	                }
	            });
		return view;		
		
	}
	
	@Override
	public void  onPause() {
		if (this.slideNextAsyncTask != null) {
			// cancel(true) interrupts the sleep; the loop catches that, sleeps once more and then
			// stops at its isCancelled check.
			this.slideNextAsyncTask.cancel(true);
		}		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		if (data == null || data.size() == 0) {
			// Covers the case where the recommended gallery was not yet available on an earlier
			// attempt.
			this.loadData();
		}
		if (this.slideNextAsyncTask != null) {
			this.slideNextAsyncTask.cancel(true);
		}
		
		// A new task is needed each time because an AsyncTask instance can be executed only once;
		// the thread pool keeps it from queuing behind other serial tasks.
		slideNextAsyncTask = new SlideNextAsyncTask();		
		slideNextAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	

		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void findViewById(View view) {
		mViewPager = (ViewPager)view.findViewById(R.id.view_pager);
		pageIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
		contentTitleView = (TextView)view.findViewById(R.id.contentTitle);
		seriesTitleView = (TextView)view.findViewById(R.id.seriesTitle);
	}
	
	/**
	 * Fits the pager to the full screen width. In portrait the height is width*9/18+150, in
	 * landscape width*9/25+150. Integer division drops the fraction before the 150 is added.
	 */
	private void resizeViewPager() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();

        // define the size
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;        
        float extraHeight = 150;
        float imageHeight;
        //calculate the height to use

        int screenWidthScaled = screenWidth * 9;

        // Portrait example: width 1080 gives 9720 / 18 = 540, plus 150 = 690.
        imageHeight = screenWidthScaled / 18 + extraHeight;
        // Width greater than height counts as landscape; a square screen uses the portrait
        // formula. Example: width 1920 gives 17280 / 25 = 691 (the .2 is dropped), plus 150 = 841.
        if (screenWidth > size.y) {
            imageHeight = screenWidthScaled / 25 + extraHeight;
        }

        //not re-size if size equal
        if (imageHeight == mViewPager.getHeight()) {
            return;
        }

        //set width and height
        params.width = screenWidth;
        params.height = (int)imageHeight;
        mViewPager.setLayoutParams(params);
        ViewTreeObserver observer = mViewPager.getViewTreeObserver();                      

	}
	
	public class SlideNextAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private SlideNextAsyncTask() {
		}
		
		@Override
		public Void doInBackground(Void... arg) {
			Log.i(TAG, "SlideNextAsyncTask doInBackground");			
			
        	// The loop checks the flag only after each sleep and publish, so a slide can be
        	// requested just as the user starts touching; onProgressUpdate filters it.
        	while (!userScrolling) {	        		
	        	try {
	        		Thread.sleep(ANIM_VIEWPAGER_DELAY);	         
	        		publishProgress();
	        		// Because cancellation is checked after the sleep, a cancelled task can live
	        		// up to one more delay before it stops.
	        		if (isCancelled()) {
	        			break;
	        		}
	       		} catch (InterruptedException e) {
	       			Log.e(TAG, "SlideNextAsyncTask doInBackground InterruptedException");	       			
	       		}	        		
        	}
        	
        	return null;
		}
		
		@Override
        public void onProgressUpdate(Void... values) {
			
        	if (userScrolling) {
            	return;
            }        	
        	
        	if (data == null) {
            	return;
            }
        	
			// From the last page it jumps to 0 without animation; otherwise it smooth-scrolls
			// forward one page. With 5 items, index 4 goes to 0 and index 2 goes to 3.
			if (mViewPager.getCurrentItem() == data.size() - 1) {
				mViewPager.setCurrentItem(0);	
			} else {								
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);								
			}
			super.onProgressUpdate(values);
        }
	}
	
	public void loadData() {
		
		if (data != null && data.size() != 0) {
			return;		
		}
		
		Log.i(TAG, "loadData");
		// Returns quietly when the gallery or its items are missing, leaving data null so a later
		// onResume can try again.
		final VideoCategoryItem gallery = KatapyChannelApplication.getInstance(this.getContext()).getRecommendedGallery();
		if (gallery == null) {
			return;
		}
		
		if (gallery.getVideoCategoryItems() == null) {
			return;
		}
		
		// The array is copied into a mutable list.
		data = new ArrayList<VideoCategoryItem>(Arrays.asList(gallery.getVideoCategoryItems()));
		Log.i(TAG, "loadData size = " + data.size());
		
		if (data == null || data.size() == 0) {
			return;
		}
				
		this.getActivity().runOnUiThread(new Runnable() {
		  public void run() {
		    mViewPager.setAdapter(new ImageSlideAdapter(activity, gallery));
		  }
		});
					
		pageIndicator.setViewPager(mViewPager);

		// Item text may hold HTML, so it is parsed and reduced to plain text before display.
		String seriesTitleText = "" + data.get(mViewPager.getCurrentItem()).getSeriesNm();				
		contentTitleView.setText(Html.fromHtml(seriesTitleText).toString());
		String description = "" + data.get(mViewPager.getCurrentItem()).getDesc();
		seriesTitleView.setText(Html.fromHtml(description).toString());
		
		// Restarts the slide timer now that there are pages to advance through.
		if (this.slideNextAsyncTask != null) {
			this.slideNextAsyncTask.cancel(true);
		}
		
		slideNextAsyncTask = new SlideNextAsyncTask();		
		slideNextAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Keeps the title views in step with the pager and records the selected position.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		private PageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Titles are refreshed only once the pager settles on a page.
			if (state == ViewPager.SCROLL_STATE_IDLE) {				
				// Before loading there is no item to describe, so the idle event is ignored.
				if (data != null) {
					String seriesTitleText = "" + data.get(mViewPager.getCurrentItem()).getSeriesNm();
					contentTitleView.setText(Html.fromHtml(seriesTitleText).toString());
					String description = "" + data.get(mViewPager.getCurrentItem()).getDesc();
					seriesTitleView.setText(Html.fromHtml(description).toString());
					
					resizeViewPager();
				}				
			}				
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Only the position is stored here; titles wait for the idle scroll state.
			currentPageIndex = position;
		}			
	}
	
	/**
	 * Opens ShowActivity only when the current item's feed contains "/show", passing the library
	 * code as "channel" and the item code as "gallerycd"; other items do nothing.
	 */
	public void onViewPagerButtonClick(View v) {
		Log.i(TAG, "onViewPagerButtonClick, pageIndex = " + currentPageIndex);
		VideoCategoryItem item = data.get(currentPageIndex);
		if (item.getFeed() != null && item.getFeed().indexOf("/show") > -1) {
			Intent intent = new Intent(this.getContext(), ShowActivity.class);
			intent.putExtra("channel", item.getLibraryCd());
			intent.putExtra("gallerycd", item.getCd());
			this.getContext().startActivity(intent);
		}	
	}
	
	/**
	 * Non-cancelable dialog with one OK button; when finish is true, OK also closes the host
	 * activity after dismissing.
	 */
	public void showAlertDialog(String message, final boolean finish) {
		this.alertDialog = new AlertDialog.Builder(this.activity).create();                
		this.alertDialog.setMessage(message);
		this.alertDialog.setCancelable(false);     
		this.alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {      				
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}   				
			}
		});
		this.alertDialog.show();
	}
}
