package com.solbetro.luna.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solbetro.luna.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TimerTask;

/**
 * Class that downloads images asynchronously from the Web. This Class can save
 * images in cache on the device for faster performance
 */
public class ImageManager{
	 
	/**
	 * The Bitmap image map.
	 */
	private Map<String, SoftReference<Bitmap>> webImageMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());      
		
   /**
    * The queue of image references that need to be downloaded.
    */
	private ImageQueue imageQueue = new ImageQueue();

	/**
	 * The Thread used to load images
	 */
	private Thread imageLoaderThread = new Thread(new ImageQueueManager());

	/**
	 * The bitmap shown for images whose name contains dontLoadImageWithThisName.
	 */
	private Bitmap noImage;
 
	/**
	 * Should the cache be used to store and retrieve images.
	 */
	private boolean cacheImages = true;

	private File cacheDir;

	private boolean inDither = true;

	/**
	 * Singleton instance of the ImageManager class that is static so it will
	 * only get created once.
	 */
	private static ImageManager imageManager = null;

	private volatile boolean threadRunning = true;
	
	/**
	 * Instance of the ImageManager class so it can only get created once.
	 * 
	 * @param context
	 *            the context to get the resources.
	 * @return imageManager, the instance of the ImageManager.
	 */
	public static synchronized ImageManager getInstance(Context context) {
		// The first caller's context decides the cache directory and the no-image bitmap; later
		// contexts are ignored.
		if (imageManager == null) {
			imageManager = new ImageManager(context);
		}
		return imageManager;
	}
	
	/**
	 * Instantiates a new image manager.
	 * 
	 * @param context
	 *            the context
	 */
	public ImageManager(Context context){
		Log.d("luna","ImageManager Constructor");
		
		imageLoaderThread.setPriority(Thread.NORM_PRIORITY);
		imageLoaderThread.setName("ImageLoaderThread");
			
		// Uses external storage when mounted, otherwise the app's internal cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), AppData.EXTERNAL_FOLDER_ROOT + File.separator + AppData.CACHE_FOLDER);
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		
		noImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_no_image);
		
	}

	/**
	* This is the method all classes that wants to use the manager needs to call.
	* This is where you will set you imagereference its bitmapOptions,
	* and it will asynchronously get the images or if the image is in the
	* cachemap it will display it directly.
	* 
	* @param imageReference
	*            the ImageReference;(contains imageurl and imageview)
	*/
	public void getWebImage(ImageReference imageReference) {
		
		boolean imageFound = false;
		String imageName = imageReference.getImageURI();
		
		// Any URI containing this marker is never fetched and shows the bundled no-image bitmap
		// instead.
		if (imageName.contains(dontLoadImageWithThisName)) {
			setImageBitmap(imageReference, noImage);
			imageFound = true;
		} else {
		
			//try getting image from webImageMap
			if (webImageMap.containsKey(imageReference.getImageURI())) {
				
				Bitmap bitmap = webImageMap.get(imageName).get(); 
			    
			    // The soft reference may have been cleared under memory pressure, or the bitmap
			    // recycled; either case counts as a miss.
			    if (bitmap != null && !bitmap.isRecycled()) {
						setImageBitmap(imageReference, bitmap);
					   imageFound = true;
				} 
			}
		}
		
		//if webImageMap don't have image - queue it
		if(!imageFound){
			queueImage(imageReference);
			// Placeholder shown until the loader posts the real bitmap.
			imageReference.getImageView().setImageResource(imageReference.loadingImageId);
		}
		
	}

	private void displayImage(ImageReference imageToLoad, Bitmap bitmap){
		BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bitmap, imageToLoad);
	    // The view's context must be an Activity. Views may only be touched on the UI thread, so
	    // the work is posted there.
	    Activity activity = (Activity) imageToLoad.imageView.getContext();
	    activity.runOnUiThread(bmpDisplayer);
	}
	
	private void setImageBitmap(ImageReference imageReference, Bitmap bitmap){
		
		imageDimensions(bitmap.getWidth(), bitmap.getHeight(), imageReference);
		// Only the height is compared: when the target height equals the bitmap height, or no size
		// is given, the original bitmap is shown unscaled, whatever the target width.
		if(imageReference.scaleToHeight > 0 && imageReference.scaleToHeight != bitmap.getHeight()){
			Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, imageReference.scaleToWidth, imageReference.scaleToHeight, true);
			imageReference.getImageView().setImageBitmap(tempBitmap);
		}else{
			imageReference.getImageView().setImageBitmap(bitmap);
		}
		
	}
	
	/**
	 * Checks if is in dither.
	 * 
	 * @return true, if is in dither
	 */
	public boolean isInDither() {
		return inDither;
	}

	/**
	 * Sets the in dither.
	 * 
	 * @param inDither
	 *            the new in dither
	 */
	public void setInDither(boolean inDither) {
		this.inDither = inDither;
	}

	/**
	 * Sets whether the image loader thread keeps running.
	 * 
	 * @param isTrue
	 *            the is true
	 */
	public void setThreadRunning(boolean isTrue) {
		threadRunning = isTrue;
	}

	/**
	 * Checks if cacheImages is true so it will use the cache directory to cache
	 * webimages.
	 * 
	 * @return true, if cacheImages
	 */
	public boolean isCacheImages() {
		return cacheImages;
	}

	/**
	 * Sets the cacheImages so images will be cached on the device.
	 * 
	 * @param cacheImages
	 *            the new cacheImages
	 */
	public void setCacheImages(boolean cacheImages) {
		this.cacheImages = cacheImages;
	}
	
	//-----------------------------------------------------------scaling
	private int computeSampleSize(InputStream is, ImageReference imageReference) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);

		double bitmapWidth = options.outWidth;
		double bitmapHeight = options.outHeight;
		
		imageDimensions((int)bitmapWidth, (int)bitmapHeight, imageReference);

		// Whole-number factor of the larger shrink ratio. Example: 1600x1200 to 400x300 gives
		// max(4.0, 4.0) = 4. A source smaller than the target gives 0, which getBitmap treats as
		// no subsampling.
		int sampleSize = (int)Math.floor(Math.max(bitmapWidth / imageReference.scaleToWidth, bitmapHeight / imageReference.scaleToHeight));
		return sampleSize;
	}
	
	private void imageDimensions(int bitmapWidth, int bitmapHeight, ImageReference imageReference){
		
		// Taken before the percent conversion; they record which dimensions the caller supplied.
		final boolean scaleToWidthGiven = imageReference.scaleToWidth > 0;
		final boolean scaleToHeightGiven = imageReference.scaleToHeight > 0;
		
		//If scale is in percent - calculate scaleToWidth and scaleToHeight, once: they are pixels afterwards
		if(imageReference.isScaleInPercent()){
			if (imageReference.scaleToWidth > 0){
			imageReference.scaleToWidth = (imageReference.scaleToWidth * DisplayHelper.Screen.width) / 100;
			}
			if(imageReference.scaleToHeight > 0){
			imageReference.scaleToHeight = (imageReference.scaleToHeight * DisplayHelper.Screen.height) / 100;
			}
			imageReference.setScaleInPercent(false);
		}
		
		// when only one dimension is given, derive the other from the aspect ratio
		if(scaleToWidthGiven && !scaleToHeightGiven){
			// Integer arithmetic keeps the aspect ratio. Example: width 300 for a 1200x800 bitmap
			// gives height 300*800/1200 = 200.
			imageReference.scaleToHeight = (imageReference.scaleToWidth * bitmapHeight ) / bitmapWidth;
		}
		
		if(scaleToHeightGiven && !scaleToWidthGiven){
			imageReference.scaleToWidth = (imageReference.scaleToHeight * bitmapWidth ) / bitmapHeight;
		}
		
	}
		
	/**
	 * Queue image. Removes queued references for the same ImageView, pushes
	 * the new reference and notifies the waiting loader thread.
	 * 
	 * @param imageReference
	 *            the image reference
	 */
	private void queueImage(ImageReference imageReference) {
		ImageView imageView = imageReference.getImageView();
		
		// This ImageView might have incorrect tags from recycled views
		imageQueue.removeAllInstancesOf(imageView);

		synchronized (imageQueue.imageRefs) {
			// Stack order: the newest request is loaded first, so images for views on screen now
			// come before older ones.
			imageQueue.imageRefs.push(imageReference);
			imageQueue.imageRefs.notifyAll();
		}

		// Start thread if it's not started yet
		if (imageLoaderThread.getState() == Thread.State.NEW) {
			imageLoaderThread.start();
		}
	}

	/**
	 * Gets the bitmap from the cache directory or tries to get it from the webserver.
	 * If doScale is set the bitmap gets sampled and scaled down.
	 * 
	 * @param imageReference
	 *            the image reference
	 * @return the bitmap
	 */
	private Bitmap getBitmap(ImageReference imageReference) {
		
		// Cache key prefix is doScale plus target width, so scaled and unscaled copies of one URL,
		// or copies at different widths, land in separate files.
		String imageURI = "" + imageReference.getDoScale()+ imageReference.scaleToWidth +imageReference.getImageURI();
		
		String myFilename = urlIntoFileName(imageURI);
		File myFile = new File(cacheDir, myFilename);
		Bitmap bitmap = BitmapFactory.decodeFile(myFile.getPath());
		if (bitmap == null) {
			try {
				final URL url = new URL(imageReference.getImageURI());
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(AppData.CONN_TIMEOUT);
				conn.setReadTimeout(AppData.CONN_TIMEOUT);
				
				if (!imageReference.getDoScale()) {
					InputStream stream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(stream);
					stream.close();
				} else {
					// first pass reads only the bounds to compute the sample size
					InputStream stream = conn.getInputStream();
					int sampleSize = computeSampleSize(stream, imageReference);
					stream.close();
					
							
					// The first stream was consumed by the bounds-only decode, so a second
					// connection is opened to read the pixels.
					stream = url.openStream(); 					
						
					BitmapFactory.Options newBmpOptions = new BitmapFactory.Options();
					Bitmap tempBitmap;
					if (sampleSize > 0) {
						newBmpOptions.inSampleSize = sampleSize;
						newBmpOptions.inDither = isInDither();
					}
					// Turns off density scaling, so the decoded size comes only from inSampleSize
					// before createScaledBitmap sets the exact size.
					newBmpOptions.inScaled = false;
							
					tempBitmap = BitmapFactory.decodeStream(stream, null,newBmpOptions);
					stream.close();
					bitmap = Bitmap.createScaledBitmap(tempBitmap, imageReference.scaleToWidth, imageReference.scaleToHeight, true);
					// createScaledBitmap hands back tempBitmap itself when it already has the target size.
					if (bitmap != tempBitmap) {
						tempBitmap.recycle();
					}
				}
				if (cacheImages) {
					ATWriteImageFile writeImageFile = new ATWriteImageFile(bitmap, myFile);
					writeImageFile.execute();
				}
			} catch (Exception ex) {
				// Any failure in download or decode yields null. The loader still stores it in
				// webImageMap, and getWebImage treats a null entry as a miss and queues the image
				// again.
				bitmap = null;
			}
		}
		
		return bitmap;
	}
	



	public static String urlIntoFileName(String url) {
		String newFileName = "";
		try {
			String[] urlParts = url.split("\\.");
			// Extension is the first three characters after the last dot. If fewer than three
			// remain, substring throws, the catch swallows it, and an empty name is returned.
			String extension = urlParts[urlParts.length - 1].substring(0, 3);

			newFileName = url.trim().toLowerCase();

			newFileName = newFileName.replaceAll("http", "");
			newFileName = newFileName.replaceAll("\\:", "");
			newFileName = newFileName.replaceAll("\\+", "_");
			newFileName = newFileName.replaceAll("\\/", "_");
			newFileName = newFileName.replaceAll("-", "_");
			newFileName = newFileName.replaceAll("\\.", "_");
			newFileName = newFileName.replaceAll(" ", "_");
			newFileName = newFileName.replaceAll("\\?", "_");
			newFileName = newFileName.replaceAll("&amp\\;", "_");
			newFileName = newFileName.replaceAll(extension, "");
			while (newFileName.contains("__")) {
				newFileName = newFileName.replaceAll("__", "_");
			}
			if (newFileName.endsWith("_")) {
				newFileName = newFileName.substring(0,newFileName.length() - 1);
			}
			if (newFileName.startsWith("_")) {
				newFileName = newFileName.substring(1,newFileName.length());
			}

			// The whole URL's hash keeps apart the names that the replacements above make equal.
			newFileName = newFileName.trim() + "_" + Integer.toHexString(url.hashCode()) + "." + extension;
			newFileName = newFileName.trim().toLowerCase();

		} catch (Exception ex) {
		}
		return newFileName;
	}

	private String dontLoadImageWithThisName = "no_image";
	
	private class ImageQueue {
		private Stack<ImageReference> imageRefs = new Stack<ImageReference>();

		/**
		 * Removes all instances of this ImageView.
		 * 
		 * @param view
		 *            (ImageView)
		 */
		public void removeAllInstancesOf(ImageView view) {
			try {
				// The index advances only when nothing was removed, so back-to-back matches are
				// not skipped.
				for (int j = 0; j < imageRefs.size();) {
					if (imageRefs.get(j).getImageView() == view) {
						try {
							imageRefs.remove(j);
						} catch (Exception ex) {
						}
					} else {
						++j;
					}
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Used to display bitmap in the UI thread.
	 */
	private class BitmapDisplayer implements Runnable {
		
		Bitmap bitmap;
		ImageReference imageReference;

		/**
		 * Instantiates a new bitmap displayer.
		 * 
		 * @param bmp
		 *            the bmp
		 * @param imageReference
		 *            the photo to load
		 */
		public BitmapDisplayer(Bitmap bmp, ImageReference imageReference) {
			bitmap = bmp;
			this.imageReference = imageReference;
		}

		/**
		 * Runs on the UI thread.
		 */
		public void run() {
			if (bitmap != null) {
				setImageBitmap(imageReference, bitmap);
				imageReference.getImageView().setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Loads queued images in the background.
	 */
	private class ImageQueueManager implements Runnable {
		/**
		 * ImageQueueManager thread.
		 */
		
		public void run() {
			
			try {
				
				while (threadRunning) {
					// thread waits until there are images in the queue to be
					// retrieved
					// checked under the lock, so a push and notifyAll can't come between the check and wait
					synchronized (imageQueue.imageRefs) {
						if (imageQueue.imageRefs.size() == 0) {
							// Woken by notifyAll in queueImage, or ended by interrupt from
							// terminate(), which throws InterruptedException here.
							imageQueue.imageRefs.wait();
						}
					}

					// When we have images to be loaded
					if (imageQueue.imageRefs.size() != 0) {
						ImageReference imageToLoad;
						synchronized (imageQueue.imageRefs) {
							imageToLoad = imageQueue.imageRefs.pop();
						}
						
						Bitmap bmp = getBitmap(imageToLoad);
						
						// Caches on the loader thread under the raw URI, with no scale prefix. A
						// later request for the same URI with other scale settings gets this
						// bitmap.
						webImageMap.put(imageToLoad.getImageURI(), new SoftReference<Bitmap>(bmp));
					
						Object tag = imageToLoad.imageView.getTag();

						// If the view's tag still matches this image's URI then
						// set imageview to bitmap
						if (tag != null && ((String) tag).equals(imageToLoad.getImageURI())) {
							displayImage(imageToLoad, bmp);
						}
					}

					if (imageLoaderThread.isInterrupted()) {
						Log.v("luna","imageLoaderThread.isInterrupted()");
						break;
					} else if (Thread.interrupted()) {
					    Log.v("luna","Thread.interrupted()");
						break;
					}
				} 
				Log.v("luna","imageLoaderThread died gracefully.");
			} catch (InterruptedException e) {
				Log.e("luna","imageLoaderThread terminated");
				return;
			}
		}
	}
	
	class MyAnimationRoutine extends TimerTask {

		private ImageView myImageView;

		MyAnimationRoutine(ImageView imgView) {
			myImageView = imgView;

		}

		public void run() {
			try {
				 // A background that is not an AnimationDrawable, or is missing, throws; the error
				 // is swallowed and nothing animates.
				 AnimationDrawable frameAnimation = (AnimationDrawable) myImageView.getBackground();
				 frameAnimation.start();
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * Clear the image cache.
	 */
	public void clearCache() {
		webImageMap.clear();
		File[] files = cacheDir.listFiles();
		// null when the cache folder could not be made or read
		if (files == null) return;
		for (File f : files) {
			f.delete();
		}
	}
	
	public void terminate() {
		
		Log.d("luna","imageLoaderThread terminate() call" );
		
		 if(imageLoaderThread.isAlive()){
				Log.d("luna","imageLoaderThread setThreadRunning(false)" );
		 setThreadRunning(false); //should set the var to false so run() will end
		 Log.d("luna","imageLoaderThread imageLoaderThread.interrupt()" );
		 // The flag alone does not reach a loader blocked in wait(); the interrupt wakes it.
		 imageLoaderThread.interrupt(); //will wake up sleeping thread
		 try{
			 Log.d("luna","imageLoaderThread join start" );
			 imageLoaderThread.join();
			 Log.d("luna","imageLoaderThread join end" );
		 }catch (InterruptedException e) {
				Log.d("luna","imageLoaderThread join InterruptedException" );
		 }
		 Log.d("luna","imageLoaderThread dead." );
		 }
	}
	

	
	public void die(){
		
		long startTime = System.currentTimeMillis();
        boolean retry = true;
        setThreadRunning(false);
        while (retry) {
            try {
                // As in terminate(), the interrupt wakes a loader blocked in wait(); join waits
                // at most one second.
                imageLoaderThread.interrupt();
                imageLoaderThread.join(1000);
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        // Integer division, so this logs whole seconds only.
        Log.d("luna","Thread died in " + (System.currentTimeMillis() - startTime) / 1000 + " sec");
	}

	/**
	 * A static class to contain the information of the imageview and the
	 * imageURL.
	 */
	public static class ImageReference {

		/**
		 * Keeps track if the image should be resized
		 */
		private boolean doScale = false;
		
		private boolean scaleInPercent = false;
		
		/**
		 * The width to which the image will be scaled
		 */
		public int scaleToWidth = 0;
		
		/**
		 * The height to which the image will be scaled
		 */
		public int scaleToHeight = 0;
		
		/**
		 * Image resource id
		 */
		private int loadingImageIdDefault = R.drawable.ic_img_loading;
		private int loadingImageIdAlt = R.drawable.ic_slider_loading; 
		private int loadingImageId = loadingImageIdDefault;
		

		public ImageReference(String imageURI, ImageView imageView) {
			// A null URI throws here.
			this.imageURI = imageURI.trim();
			this.imageView = imageView;
		}
		
		
		/**
		 * Instantiates a new image reference.
		 * 
		 * @param imageURI
		 *            (String) URL
		 * @param imageView
		 *            (ImageView)
		 * @param scaleToWidth
		 *            (int) ScaleWidth
		 * @param scaleToHeight
		 *            (int) ScaleHeight
		 */
		public ImageReference(String imageURI, ImageView imageView, int scaleToWidth, int scaleToHeight) {
			this.imageURI = imageURI.trim();
			this.imageView = imageView;
			this.scaleToWidth = scaleToWidth;
			this.scaleToHeight = scaleToHeight;
		}

		/**
		 * The ImageView of the object.
		 */
		private ImageView imageView;

		/**
		 * The URL of the image.
		 */
		private String imageURI;
		
		private boolean hasBackground = false;
		
		private boolean aniLoading = false;
		
		
		/**
		 * Gets the image view.
		 * 
		 * @return the image view
		 */
		public ImageView getImageView() {
			return imageView;
		}
		
		/**
		 * Gets the image uri.
		 * 
		 * @return the image uri
		 */
		public String getImageURI() {
			return imageURI;
		}

		/**
		 * Gets the doScale
		 * 
		 * @return the doScale
		 */
		public boolean getDoScale() {
			return doScale;
		}

		/**
		 * sets doScale property
		 * 
		 * @param doScale
		 *            the doScale
		 */
		public void setDoScale(boolean doScale) {
			this.doScale = doScale;
		}

		public boolean isScaleInPercent() {
			return scaleInPercent;
		}

		public void setScaleInPercent(boolean scaleInPercent) {
			this.scaleInPercent = scaleInPercent;
		}

		/**
		 * Set new loading image
		 * @param loadingImageId
		 */
		public void setLoadingImageId(int loadingImageId) {
			this.loadingImageId = loadingImageId;
		}
		
		/**
		 * Set alt loading image
		 */
		public void setLoadingImageAlt() {
			this.loadingImageId = loadingImageIdAlt;
		}
		
		public boolean getHasBackground() {
			return hasBackground;
		}

		public void setHasBackground(boolean hasBackground) {
			this.hasBackground = hasBackground;
		}

		public boolean isAniLoading() {
			return aniLoading;
		}

		public void setAniLoading(boolean aniLoading) {
			this.aniLoading = aniLoading;
		}
	
	}

}
