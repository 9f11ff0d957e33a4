package gr.mivilin.lazyimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import gr.mivilin.extras.Utils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows pictures of local files in image views (list rows). The files are decoded in the background, sampled down
 * to a thumbnail, and kept in a memory cache.
 */
public class ImageLoader {

	/**
	 * The size in pixels that the pictures are sampled down to.
	 */
	private static final int THUMBNAIL_SIZE = 200;

	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mExecutorService = newWorkerPool();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private static ExecutorService newWorkerPool() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	public ImageLoader(Context context) {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Shows the picture of the file in the image view; the view is cleared until the file is decoded. When the view
	 * is reused for another file meanwhile (a recycled row), the picture is not shown in it.
	 */
	public void DisplayImage(final String filePath, final ImageView imageView) {
		imageView.setTag(filePath);
		Bitmap bitmap = mMemoryCache.get(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = Utils.decodeFileToImageViewSize(new File(filePath), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
				if (decoded == null) {
					return;
				}
				mMemoryCache.put(filePath, decoded);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(decoded);
						}
					}
				});
			}
		});
	}
}
