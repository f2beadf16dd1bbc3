/*
 * Binds album rows from a cursor into either list rows or square grid cells, and loads each cover
 * image off the main thread. bindView sets the texts, hands the album id to loadBitmap and wires
 * the overflow icon to the inherited listener. loadBitmap gives each ImageView a placeholder
 * AsyncDrawable that weakly points at its BitmapWorkerTask. cancelPotentialWork and
 * getBitmapWorkerTask read that link back so a recycled view drops stale work, and onPostExecute
 * sets the bitmap only if the view still points at the same task.
 */
package com.selvivik.damusicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AlbumListAdapter extends OverflowListAdapter {
	
	private Activity mActivity;
	/**
	 * Zero selects list rows in newView; any positive value selects square grid cells sized for
	 * that many columns.
	 */
	private int mColumQnt = 0;
	/**
	 * Decoded once in each constructor and shared as the placeholder behind every pending cover.
	 */
	private Bitmap mDefultAlbumCover = null;
	
	public AlbumListAdapter(Activity activity, Cursor c, boolean autoRequery) {
		super(activity, c, autoRequery);		
		this.mActivity = activity;	
		mDefultAlbumCover = BitmapFactory.decodeResource(this.mActivity.getResources(),
				R.drawable.default_cover_album_thumb);
	}
	
	public AlbumListAdapter(Activity activity, Cursor c, boolean autoRequery, int columnQnt) {
		super(activity, c, autoRequery);		
		this.mActivity = activity;	
		this.mColumQnt = columnQnt;
		mDefultAlbumCover = BitmapFactory.decodeResource(this.mActivity.getResources(),
				R.drawable.default_cover_album_thumb);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Captured as final so the overflow listener, rebuilt on every bind, reports this row's
		// position rather than whatever the recycled view showed before.
		final int position = cursor.getPosition();
		TextView txtNombreAlbum = (TextView) view.findViewById(R.id.txt_album_item_nombre);
		TextView txtArtistaAlbum = (TextView) view.findViewById(R.id.txt_album_item_artista);		
		ImageView imgCover = (ImageView) view.findViewById(R.id.img_album_item_cover);
		String album = cursor.getString(MusicProvider.ALBUM_QUERY_PROJECTION_POSITION_ALBUM);
		String artista = cursor.getString(MusicProvider.ALBUM_QUERY_PROJECTION_POSITION_ARTIST);		
		txtNombreAlbum.setText(album);
		txtArtistaAlbum.setText(mActivity.getString(R.string.by_cap) + " " + artista);
				
		// Load cover
		long albumId = cursor.getLong(MusicProvider.ALBUM_QUERY_PROJECTION_POSITION_ID);
		// If a task is already loading this album id into this view, it is reused; otherwise the
		// placeholder shows until the decoded cover arrives.
		loadBitmap(albumId, imgCover);		
		
		//Check Overflow Click Listener
		final ImageView imgOverFlow = (ImageView) view.findViewById(R.id.img_overflow);
		imgOverFlow.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {			
				if (onOverflowClickListener != null){
					onOverflowClickListener.OnOverflowClick(imgOverFlow, position, getItemId(position));		
		}		
			}
		});	
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		if(mColumQnt > 0){
			view = inflater.inflate(R.layout.album_grid_item, parent, false);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Integer division of the screen width by the column count: a 1080-pixel-wide display
			// with 3 columns gives 360-pixel square cells.
			int ladoGridItem = Math.round(displayMetrics.widthPixels / mColumQnt);			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ladoGridItem,ladoGridItem);
			view.setLayoutParams(layoutParams);
		}else{
			view = inflater.inflate(R.layout.album_list_item, parent, false);			
		}
		return view;
	}
	
	 /**
	  * Runs on the caller's thread because it sets the drawable before starting the task; the
	  * AsyncDrawable is what later lets this ImageView be traced back to its task.
	  */
	 public void loadBitmap(long imageId, ImageView imageView) {
		    if (cancelPotentialWork(imageId, imageView)) {
		        final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		        final AsyncDrawable asyncDrawable =
		                new AsyncDrawable(mActivity.getResources(), mDefultAlbumCover, task);
		        imageView.setImageDrawable(asyncDrawable);
		        task.execute(imageId);
		    }
		}
	 
	 /**
	  * Returns true when a new load should start. A task whose data is still 0, because
	  * doInBackground has not run yet, or whose data holds another album id is cancelled; a task
	  * already loading the same id makes this return false. Example: a view recycled from album 12
	  * to album 30 cancels the task for 12 and returns true.
	  */
	 public static boolean cancelPotentialWork(long data, ImageView imageView) {
		    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		    if (bitmapWorkerTask != null) {
		        final long bitmapData = bitmapWorkerTask.data;
		        if (bitmapData == 0 || bitmapData != data) {
		            // Cancel previous task
		            bitmapWorkerTask.cancel(true);
		        } else {
		            // The same work is already in progress
		            return false;
		        }
		    }
		    // No task associated with the ImageView, or an existing task was
		    // cancelled
		    return true;
		}
	 
	 /**
	  * Yields null for a null view, for a view showing any other kind of drawable, or when the
	  * weakly held task has already been collected.
	  */
	 private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		    if (imageView != null) {
		        final Drawable drawable = imageView.getDrawable();
		        if (drawable instanceof AsyncDrawable) {
		            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
		            return asyncDrawable.getBitmapWorkerTask();
		        }
		    }
		    return null;
		}
	 
	 class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
		    private final WeakReference<ImageView> imageViewReference;
		    private long data = 0L; 
		    public BitmapWorkerTask(ImageView imageView) {
		        // Use a WeakReference to ensure the ImageView can be garbage collected
		        imageViewReference = new WeakReference<ImageView>(imageView);
		    }

		    // Decode image in background.
		    @Override
		    protected Bitmap doInBackground(Long... params) {
		    	// Recorded here, on the worker thread, so data stays 0 until the task actually
		    	// starts.
		    	this.data = params[0];
		        return Utils.SongArtworkByAlbumID(mActivity, data);
		    }

		    // Once complete, see if ImageView is still around and set bitmap.
		    @Override
		    protected void onPostExecute(Bitmap bitmap) {
		    	// A cancelled task can still reach this method; nulling the bitmap skips the image
		    	// update.
		    	if (isCancelled()) {
	                bitmap = null;
	            }
		    	
		        if (imageViewReference != null && bitmap != null) {
		            final ImageView imageView = imageViewReference.get();
		            final BitmapWorkerTask bitmapWorkerTask =
		                    getBitmapWorkerTask(imageView);
		            // The view may have been rebound to another album since this task started, so
		            // only the task named by its current AsyncDrawable may set the image.
		            if (this == bitmapWorkerTask && imageView != null) {
		                imageView.setImageBitmap(bitmap);
		            }
		        }
		    }
		}
	 
	 static class AsyncDrawable extends BitmapDrawable {
		    /**
		     * Weak so that the drawable alone does not keep a finished or cancelled task alive.
		     */
		    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		    public AsyncDrawable(Resources res, Bitmap bitmap,
		            BitmapWorkerTask bitmapWorkerTask) {
		        super(res, bitmap);
		        bitmapWorkerTaskReference =
		            new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		    }

		    public BitmapWorkerTask getBitmapWorkerTask() {
		        return bitmapWorkerTaskReference.get();
		    }
		}

}
