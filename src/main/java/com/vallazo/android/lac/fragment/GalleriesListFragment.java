/*
 * Shows a vertical list of category rows, each with a horizontally scrolling strip of thumbnails,
 * and fetches thumbnail images only for the part of each strip that is on screen. setGalleriesList
 * adds one row view per item to _galleries. It then fills rows whose feed type is "videos" or null
 * with media thumbnails, and other rows with nested category thumbnails; rows that carry a feed
 * are left for a later call to a display method. Each display method finds its row by looking up
 * the adapter index and taking the child of _galleries at that index, so the two orders must
 * match. The loaded flags on the items are shared state: the lazy loaders skip flagged items, and
 * onResume clears the flags so the images are requested again. Image passes run two seconds after
 * a row is filled, at each scroll end, and through lazyLoadAll on resume and on a configuration
 * change.
 */
package com.vallazo.android.lac.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.activity.SigninActivity;
import com.vallazo.android.lac.activity.SignupActivity;
import com.vallazo.android.lac.adapter.GalleriesRowViewAdapter;
import com.vallazo.android.lac.adapter.GalleryThumbnailsViewAdapter;
import com.vallazo.android.lac.adapter.ThumbnailsViewAdapter;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.LinearTVClickListener;
import com.vallazo.android.lac.view.HorizontalScrollViewCustom;

import java.util.ArrayList;
import java.util.Arrays;

public class GalleriesListFragment extends Fragment {

	public static final String TAG = "GalleriesListFragment";
	/**
	 * Vertical container whose i-th child is the row view for adapter item i; it is set in
	 * onCreateView and used by every lookup by index.
	 */
	public LinearLayout _galleries;
	/**
	 * Host activity captured in onCreate and passed to every thumbnail adapter, including the ones
	 * built inside delayed callbacks.
	 */
	public FragmentActivity activity;
	/**
	 * Holds the row items; it stays null until setGalleriesList runs with a live context, and
	 * onResume and lazyLoadAll return early while it is null.
	 */
	public GalleriesRowViewAdapter galleriesRowViewAdapter;

	/**
	 * Null when the host does not implement the interface; the thumbnail click handler checks for
	 * null before playing.
	 */
	public LinearTVClickListener linearTVClickListener;

	/**
	 * The host activity may implement LinearTVClickListener to play linear TV
	 * items; otherwise the listener stays unset.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			linearTVClickListener = (LinearTVClickListener) context;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged, newConfig.orientation = "
				+ newConfig.orientation);
		// The screen width is part of the visible edge, so a rotation can bring more thumbnails
		// into view; a new delayed pass loads them.
		lazyLoadAll();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_gallerieslist,
				container, false);
		// This must happen before setGalleriesList, because that method appends rows to
		// _galleries.
		findViewById(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// There is nothing to reset before the first list has been set.
		if (galleriesRowViewAdapter == null) {
			return;
		}
		for (int i = 0, l = galleriesRowViewAdapter.getCount(); i < l; i++) {
			VideoCategoryItem galleryItem = galleriesRowViewAdapter.getItem(i);
			// A row holds either media items or nested category items. Clearing the flags on
			// whichever is present makes the following lazyLoadAll request every visible image
			// again after a resume.
			if (galleryItem.getVideoCategoryItems() == null
					&& galleryItem.getMediaItems() != null) {
				for (MediaItem mediaItem : galleryItem.getMediaItems()) {
					mediaItem.setLoaded(false);
				}
			} else {
				if (galleryItem.getVideoCategoryItems() != null) {
					for (VideoCategoryItem videoItem : galleryItem
							.getVideoCategoryItems()) {
						videoItem.setLoaded(false);
					}
				}
			}
		}
		lazyLoadAll();
	}

	public void setGalleriesList(ArrayList<VideoCategoryItem> galleriesList) {

		// Data can arrive while the fragment is detached; the resources and views used below need
		// a context.
		if (getContext() == null) {
			return;
		}

		// Each call builds a new adapter and appends rows to _galleries, so child i lines up with
		// item i only if the container started empty.
		galleriesRowViewAdapter = new GalleriesRowViewAdapter(activity,
				R.layout.row_gallery, galleriesList, this.getResources());
		int l = galleriesRowViewAdapter.getCount();
		for (int i = 0; i < l; i++) {
			// Row views come straight from the adapter rather than from a list view, so each row
			// is a plain child of the vertical layout.
			View v = galleriesRowViewAdapter.getView(i, null, null);
			_galleries.addView(v);
			final VideoCategoryItem galleryItem = galleriesRowViewAdapter
					.getItem(i);

			// A row with a non-empty feed keeps its loader showing; its thumbnails are filled once
			// a caller passes the fetched item to a display method.
			if ((galleryItem.getFeed() != null)
					&& (galleryItem.getFeed().length() > 0)) {

				continue;

			} else {
				// A null feed type is treated the same as "videos".
				if ((galleryItem.getFeedtype() == null)
						|| "videos".equals(galleryItem.getFeedtype())) {
					displayVideoThumbnailsForGalleryRow(galleryItem);
				} else {
					displayGalleryThumbnailsForGalleryRow(galleryItem);
				}
			}
		}
	}

	public void displayGalleryThumbnailsForGalleryRow(
			final VideoCategoryItem galleryItem) {
		// A row's feed can answer after its screen has closed.
		if (getContext() == null) {
			return;
		}
		// -1 means the current adapter does not hold this item, so there is no row to fill.
		int index = galleriesRowViewAdapter.getIndexOf(galleryItem);
		if (index == -1) {
			return;
		}
		// Writes the given item back into the adapter, so later passes in onResume and lazyLoadAll
		// work on its children.
		galleriesRowViewAdapter.setDataAt(index, galleryItem);
		View galleryView = _galleries.getChildAt(index);
		if (galleryView == null) {
			Log.e(TAG, "galleryrow not found");
			return;
		}
		ProgressBar progressBar = (ProgressBar) galleryView
				.findViewById(R.id.loader);
		progressBar.setVisibility(View.GONE);
		TextView titlesTextView = (TextView) galleryView
				.findViewById(R.id.text_row_title);
		// fromHtml turns markup and entities in the name into plain text; for example "&amp;"
		// becomes "&".
		String galleryTitle = Html.fromHtml(galleryItem.getNm()).toString();
		titlesTextView.setText(galleryTitle);

		// Without child items the row shows only its title.
		if (galleryItem.getVideoCategoryItems() == null) {
			return;
		}

		final LinearLayout thumbnails = (LinearLayout) galleryView
				.findViewById(R.id.thumbnails);
		final GalleryThumbnailsViewAdapter adapter = new GalleryThumbnailsViewAdapter(
				activity,
				R.layout.item_gallerythumbnail,
				new ArrayList<VideoCategoryItem>(Arrays.asList(galleryItem
						.getVideoCategoryItems())), galleryItem.getLayout(),
				this.getResources());
		// counts are not shown on these thumbnails
		adapter.displayCounts = false;
		final int l = adapter.getCount();
		// Captured once and used by the click handlers below.
		final Activity hostActivity = getActivity();
		for (int i = 0; i < l; i++) {
			View thumbView = adapter.getView(i, null, null);
			final VideoCategoryItem categoryItem = adapter.getItem(i);
			FrameLayout frame = (FrameLayout) thumbView
					.findViewById(R.id.thumbnailFrame);
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedThumbView) {
					Log.d(TAG, "Thumbnail clicked");
					// Only a feed containing "/show" opens the show screen, with the item's
					// library code and code as extras; other thumbnails do nothing when tapped.
					if ((categoryItem.getFeed() != null)
							&& (categoryItem.getFeed().indexOf("/show") > -1)) {
						Intent intent = new Intent(hostActivity,
								ShowActivity.class);
						intent.putExtra("channel",
								categoryItem.getLibraryCd());
						intent.putExtra("gallerycd",
								categoryItem.getCd());
						startActivity(intent);
					}

				}
			});
			thumbnails.addView(thumbView);

		}

		// The strip is now filled; the image pass below needs a live activity to read the screen
		// width.
		if (getActivity() == null) return;
		final HorizontalScrollViewCustom scrollView = (HorizontalScrollViewCustom) galleryView
				.findViewById(R.id.scroll_view);
		Handler handler = new Handler();
		// After two seconds, loads images for thumbnails that start left of the visible right
		// edge. For example, scrollX 0 on a 1080-pixel-wide screen gives an edge of 1080.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) return;

				int displayWidth = KatapyChannelApplication
						.getInstance(getActivity().getApplicationContext())
						.getScreenDimensions(getActivity())[0];
				int scrollX = scrollView.getScrollX();
				lazyLoadGalleryImages(galleryItem, adapter, thumbnails,
						scrollX + displayWidth);
			}
		}, 2000);

		// Each scroll end moves the edge to the new offset plus the screen width, so thumbnails
		// that have scrolled into view get their images; loaded ones are skipped by their flag.
		scrollView.addOnScrollEndListener(new HorizontalScrollViewCustom.OnScrollEndListener() {
			@Override
			public void onScrollEnd(int scrollX, int oldScrollX) {
				int displayWidth = KatapyChannelApplication
						.getInstance(getActivity().getApplicationContext())
						.getScreenDimensions(getActivity())[0];
				lazyLoadGalleryImages(galleryItem, adapter, thumbnails,
						scrollX + displayWidth);
			}
		});

	}

	public void displayVideoThumbnailsForGalleryRow(
			final VideoCategoryItem galleryItem) {
		// A row's feed can answer after its screen has closed.
		if (getContext() == null) {
			return;
		}
		// -1 means the adapter no longer holds this item, so there is no row to fill.
		int index = galleriesRowViewAdapter.getIndexOf(galleryItem);
		if (index == -1) {
			return;
		}
		galleriesRowViewAdapter.setDataAt(index, galleryItem);

		final View galleryView = _galleries.getChildAt(index);

		ProgressBar progressBar = (ProgressBar) galleryView
				.findViewById(R.id.loader);
		
		TextView titlesTextView = (TextView) galleryView
				.findViewById(R.id.text_row_title);

		// A null name leaves the title empty instead of passing null to fromHtml.
		String galleryTitle = galleryItem.getNm();
		if (galleryTitle != null) {
			titlesTextView.setText(Html.fromHtml(galleryTitle).toString());
		} else {
			titlesTextView.setText("");
		}

		progressBar.setVisibility(View.GONE);

		// A row with a video count of zero, or with no media items, is hidden completely instead
		// of being shown empty.
		if (galleryItem.getVideocount() == 0
				|| galleryItem.getMediaItems() == null) {
			galleryView.setVisibility(View.GONE);
			return;
		}

		final LinearLayout thumbnails = (LinearLayout) galleryView
				.findViewById(R.id.thumbnails);
		final ThumbnailsViewAdapter adapter = new ThumbnailsViewAdapter(
				activity,
				R.layout.item_videothumbnail,
				new ArrayList<MediaItem>(Arrays.asList(galleryItem
						.getMediaItems())), galleryItem.getLayout(),
				this.getResources());

		final int l = adapter.getCount();
		final Activity hostActivity = getActivity();
		// The thumbnail views are built and added in a task posted to the main looper, so the
		// strip fills after this method has returned.
		new Handler(getContext().getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < l; i++) {
					View thumbView = adapter.getView(i, null, null);
					final MediaItem mediaItem = adapter.getItem(i);
					FrameLayout frame = (FrameLayout) thumbView
							.findViewById(R.id.thumbnailFrame);
					frame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedThumbView) {
							Log.d(TAG,
									"displayVideoThumbnailsForGalleryRow, thumbnail clicked");

							// A tap leads to one of three outcomes: an access dialog when the item
							// needs premium access the user lacks, the show screen for items with
							// a real duration, or linear TV otherwise.
							Boolean authorizedForPremium = KatapyChannelApplication
									.getInstance(getContext())
									.isAuthorizedForPremium(mediaItem);
							
							if (!authorizedForPremium) {
								Boolean isLoggedIn = KatapyChannelApplication
										.getInstance(getContext())
										.isLoggedIn();

								// Signed-out users see the sign-up message; signed-in users
								// without access see the activation message.
								String message = getContext().getResources().getString(R.string.sign_up_dialog_message);
								if(isLoggedIn){
									message = getContext().getResources().getString(R.string.activate_message);
								}
								String dialog_title = getContext().getResources().getString(R.string.app_name);
								AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
								builder.setMessage(message).setTitle(dialog_title);
								// Add the buttons
								builder.setPositiveButton("GET ACCESS", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Log.i(TAG, "clicked OK");

										Intent intent = new Intent(
												hostActivity,
												SignupActivity.class);
										startActivity(intent);
									}
								});
								
								// Logged-in users are offered only GET ACCESS, which opens
								// sign-up; others also get a SIGN IN button.
								if (!KatapyChannelApplication
										.getInstance(getContext()).isLoggedIn()) {
									builder.setNeutralButton("SIGN IN", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Log.i(TAG, "clicked cancel");

											Intent intent = new Intent(
													hostActivity,
													SigninActivity.class);
											startActivity(intent);
									}
								});
								}
								
								AlertDialog dialog = builder.create();
								dialog.show();
							} else {
								// A duration of "false" or "00:00:00" sends the item to the host's
								// linear TV player instead of the show screen.
								if (!mediaItem.getDuration().equals("false") &&
										!mediaItem.getDuration().equals("00:00:00")) {
									Intent intent = new Intent(hostActivity,
											ShowActivity.class);
									// The show screen receives the library code as channel, the
									// series as gallerycd and the item id as track.
									intent.putExtra(
											"channel",
											mediaItem.getLibraryCd());
									intent.putExtra(
											"gallerycd",
											mediaItem.getSeries());
									intent.putExtra(
											"track",
											mediaItem.getId());
									startActivity(intent);
								} else {
									Log.d(TAG, "displayVideoThumbnailsForGalleryRow, tv thumbnail clicked");
									if(linearTVClickListener != null){
										linearTVClickListener.playLinearTV(mediaItem);
									}
								}
							}
						}
					});
					thumbnails.addView(thumbView);
				}
				
				// The same delayed and scroll-end image passes as for category rows are set up,
				// but they call the media loader.
				if (getActivity() == null) return;
				final HorizontalScrollViewCustom scrollView = (HorizontalScrollViewCustom) galleryView
						.findViewById(R.id.scroll_view);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (getActivity() == null) return;

						int displayWidth = KatapyChannelApplication
								.getInstance(getActivity().getApplicationContext())
								.getScreenDimensions(getActivity())[0];
						int scrollX = scrollView.getScrollX();
						lazyLoadVideoImages(galleryItem, adapter, thumbnails,
								scrollX + displayWidth);
					}
				}, 2000);

				scrollView.addOnScrollEndListener(new HorizontalScrollViewCustom.OnScrollEndListener() {
					@Override
					public void onScrollEnd(int scrollX, int oldScrollX) {
						int displayWidth = KatapyChannelApplication
								.getInstance(getActivity().getApplicationContext())
								.getScreenDimensions(getActivity())[0];
						lazyLoadVideoImages(galleryItem, adapter, thumbnails,
								scrollX + displayWidth);
					}
				});
			}
		});

	}

	/**
	 * Returns the row's top offset in pixels inside _galleries. It returns -1 when the adapter
	 * lacks the item or the row view is missing.
	 */
	public int getGalleryPosition(VideoCategoryItem galleryItem) {
		int index = galleriesRowViewAdapter.getIndexOf(galleryItem);
		if (index == -1) {
			return -1;
		}

		View galleryView = _galleries.getChildAt(index);

		if (galleryView == null) {
			Log.e(TAG, "galleryrow not found");
			return -1;
		}

		return galleryView.getTop();
	}

	private void findViewById(View v) {
		_galleries = (LinearLayout) v.findViewById(R.id.galleries);
	}

	/**
	 * Walks the row's child items in order, with count tracking the matching thumbnail child.
	 * Items that are already loaded, or whose view starts at or past edgePoint, are skipped; each
	 * remaining item gets an image request and is flagged. At most 20 requests are made per call,
	 * so with 30 unloaded visible items the first 20 load now and the rest on a later pass.
	 */
	public void lazyLoadGalleryImages(VideoCategoryItem galleryItem,
			GalleryThumbnailsViewAdapter adapter, LinearLayout thumbnails,
			int edgePoint) {
		int loadedCount = 0;
		int count = 0;
		for (VideoCategoryItem categoryItem : galleryItem
				.getVideoCategoryItems()) {
			if (categoryItem.getLoaded()) {
				count++;
				continue;
			}
			// The child index equals the item index, so a missing child means the strip has fewer
			// views than items, and the pass stops there.
			View thumbView = thumbnails.getChildAt(count);
			if (thumbView == null) {
				Log.e(TAG, "thumbView not found");
				return;
			}
			if (edgePoint <= thumbView.getLeft()) {
				count++;
				continue;
			}
			String thumbnailUrl = "";
			// Landscape rows use the thumb image; any other layout uses the poster.
			if ("landscape".equals(galleryItem.getLayout())) {
				thumbnailUrl = Html.fromHtml(categoryItem.getImgthumb())
						.toString();
			} else {
				thumbnailUrl = Html.fromHtml(categoryItem.getPoster())
						.toString();
			}
			final ImageView thumbnailImage = (ImageView) thumbView
					.findViewById(R.id.thumbnailImage);
			Glide.with(getContext())
					.load(thumbnailUrl)
					.asBitmap()
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
							thumbnailImage.setImageBitmap(bitmap);
						}
					});
			// The flag is set when the request starts, not when the bitmap arrives, so a failed
			// request is only retried after onResume clears the flags.
			categoryItem.setLoaded(true);
			loadedCount++;
			if (loadedCount >= 20) {
				break;
			}
			count++;
		}
	}

	/**
	 * Loads thumbnails for media items whose left edge lies left of edgePoint, the right edge of
	 * the visible area. A thumbnail starting at edgePoint or further right waits for a later scroll.
	 */
	public void lazyLoadVideoImages(VideoCategoryItem galleryItem,
			ThumbnailsViewAdapter adapter, LinearLayout thumbnails, int edgePoint) {
		int loadedCount = 0;
		int count = 0;

		// This is the same walk as the gallery loader: count keeps the item index as the thumbnail
		// child index, so skipped and loaded items still advance it.
		for (MediaItem mediaItem : galleryItem.getMediaItems()) {
			if (mediaItem.getLoaded()) {
				count++;
				continue;
			}
			View thumbView = thumbnails.getChildAt(count);
			if (thumbView == null) {
				Log.e(TAG, "thumbView not found");
				return;
			}
			if (edgePoint <= thumbView.getLeft()) {
				count++;
				continue;
			}

			String thumbnailUrl = "";
			if ("landscape".equals(galleryItem.getLayout())) {
				thumbnailUrl = Html.fromHtml(mediaItem.getImgthumb())
						.toString();
			} else {
				thumbnailUrl = Html.fromHtml(mediaItem.getPoster()).toString();
			}
			final ImageView thumbnailImage = (ImageView) thumbView
					.findViewById(R.id.thumbnailImage);
			Glide.with(getContext())
					.load(thumbnailUrl)
					.asBitmap()
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
							thumbnailImage.setImageBitmap(bitmap);
						}
					});


			// The flag is set on request, so a later scroll does not request this image again.
			mediaItem.setLoaded(true);
			loadedCount++;
			// Caps a pass at 20 image requests; the remaining visible items wait for the next
			// scroll end or resume.
			if (loadedCount >= 20) {
				break;
			}
			count++;
		}
	}

	/**
	 * For every row, schedules a delayed image pass at the row's current scroll position. The
	 * adapters are rebuilt from the row's items, because no adapter is kept per row.
	 */
	private void lazyLoadAll() {
		if (galleriesRowViewAdapter == null) {
			return;
		}
		for (int i = 0, l = galleriesRowViewAdapter.getCount(); i < l; i++) {
			final VideoCategoryItem galleryItem = galleriesRowViewAdapter
					.getItem(i);
			// Relies on child i being the view of row i.
			View galleryView = _galleries.getChildAt(i);
			final LinearLayout thumbnails = (LinearLayout) galleryView
					.findViewById(R.id.thumbnails);
			final HorizontalScrollViewCustom scrollView = (HorizontalScrollViewCustom) galleryView
					.findViewById(R.id.scroll_view);
			// The same type rule as in setGalleriesList decides which loader runs, and a null type
			// counts as videos.
			if ((galleryItem.getFeedtype() == null)
					|| "videos".equals(galleryItem.getFeedtype())) {
				// A row without items is skipped; later rows still get their pass.
				if (galleryItem.getMediaItems() == null) {
					continue;
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (getActivity() == null) return;

						int displayWidth = KatapyChannelApplication
								.getInstance(getActivity().getApplicationContext())
								.getScreenDimensions(getActivity())[0];
						int scrollX = scrollView.getScrollX();
						ThumbnailsViewAdapter adapter = new ThumbnailsViewAdapter(
								activity,
								R.layout.item_videothumbnail,
								new ArrayList<MediaItem>(
										Arrays.asList(galleryItem
												.getMediaItems())), galleryItem
										.getLayout(), GalleriesListFragment.this
										.getResources());
						lazyLoadVideoImages(galleryItem, adapter, thumbnails,
								scrollX + displayWidth);
					}
				}, 2000);
			} else {
				// Category rows without child items are skipped as well.
				if (galleryItem.getVideoCategoryItems() == null) {
					continue;
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (getActivity() == null) return;

						int displayWidth = KatapyChannelApplication
								.getInstance(getActivity().getApplicationContext())
								.getScreenDimensions(getActivity())[0];
						int scrollX = scrollView.getScrollX();
						GalleryThumbnailsViewAdapter adapter = new GalleryThumbnailsViewAdapter(
								activity,
								R.layout.item_gallerythumbnail,
								new ArrayList<VideoCategoryItem>(
										Arrays.asList(galleryItem
												.getVideoCategoryItems())), galleryItem
										.getLayout(), GalleriesListFragment.this
										.getResources());
						lazyLoadGalleryImages(galleryItem, adapter, thumbnails,
								scrollX + displayWidth);
					}
				}, 2000);
			}
		} // for
	}

}
