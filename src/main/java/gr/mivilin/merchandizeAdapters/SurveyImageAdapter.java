package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.SurveyTagObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * Adapter of survey thumbnails with at most one picked image. picked_image is its index, or -1 for
 * none. picked_imageView is the view highlighted in blue.
 */
public class SurveyImageAdapter extends BaseAdapter {
	
	private int picked_image=-1;
	private ImageView picked_imageView=null;
	private int width = 80;
	private int height = 80;

	private Vector<SurveyTagObject> images;
	private Context context;

	public SurveyImageAdapter(Context c) {

		context = c;
		images = new Vector<SurveyTagObject>();
		picked_image=-1;
		width = 80;
		height = 80;
		picked_imageView=null;
	}
	
	/**
	 * Clears the old highlight, then highlights imageView. If the old entry is no longer picked
	 * and ignore_equals is false, it only clears and resets to none. picked_image must then be a
	 * valid index.
	 */
	public void updateSelectedImageView(ImageView imageView,boolean ignore_equals){
		
		if(picked_imageView!=null){
			
			picked_imageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			if(images.get(picked_image).getIsPicked()==false && ignore_equals==false){
				
				picked_imageView=null;
				picked_image=-1;
				return;
				
			}
		}
		
		picked_imageView=imageView;
		picked_imageView.setBackgroundColor(Color.BLUE);
		
	}

	public void setWidth(int _width) {
		
		width = _width;
		
	}

	public void setHeight(int _height) {
		
		height = _height;
		
	}

	public int getWidth() {
		
		return width;
		
	}

	public int getHeight() {
		
		return height;
		
	}
	
	/** Add a survey image entry to the Adapter. */
	public void addSurveyTagObject(SurveyTagObject surveyTagObject) {
		
		images.add(surveyTagObject);
		
	}
	
	public void setPickedImage(int _picked_image) {
		
		this.picked_image = _picked_image;
		// Toggles the chosen entry and unpicks all others. Picking the same index twice leaves
		// nothing picked, while picked_image keeps that index.
		setIsPicked(_picked_image);
		
	}
	
	private void setIsPicked(int _picked_image){
		
		for(int i=0;i<images.size();i++){
			
			if(i==_picked_image){
			
				if(images.get(i).getIsPicked()==true){
					
					images.get(i).setIsPicked(false);
					
				} else {

					images.get(i).setIsPicked(true);
					
				}
				
			} else {
				
				images.get(i).setIsPicked(false);
			
			}
			
		}

	}

	public int getPickedImage() {
		
		return this.picked_image;
		
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		
		return images.size();
		
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		
		return ((position < images.size() && (position >= 0)) ? images.get(position) : null);
		
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		
		return position;
		
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each bind gives the view a fresh random tag, even when the view is recycled.
		String GUID = UUID.randomUUID().toString(); //Our tag value
		
		ImageView imageView; // We will reuse this and not allocate a new one
								// every single time

		if (convertView == null) { // if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			// width and height only apply to views created here. Later changes do not resize
			// recycled views.
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(5, 5, 5, 5);

		} else { // Otherwise re-use the converted view
			imageView = (ImageView) convertView;

		}
		
		//We assign the image tag value
		imageView.setTag(GUID);
		
		if(images.get(position).getImageThumbnail()==null){
			
			imageView.setImageResource(R.drawable.no_image);
			
		} else {
			
			imageView.setImageBitmap(images.get(position).getImageThumbnail());
			
		}
		
		if(images.get(position).getIsPicked()){
			
			updateSelectedImageView(imageView,true);
			
		} else {
			
			// Clears any blue highlight left on a recycled view.
			imageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		}
		
		return imageView;
		
	}
	
	/** Creates the missing thumbnails from the image paths */
	public void createThumbnails() {
		
		// Only entries without a thumbnail are decoded. A failed decode stays null and shows
		// no_image.
		for(int i=0;i<images.size();i++){
			
			if(images.get(i).getImageThumbnail()==null){
				
				Bitmap bitmap=null;
			
				bitmap=getImageFromPath(images.get(i).getImagePath(),width,height); //We calculate the thumbnail
			
				if (bitmap != null) { //If we have an element
				
					try{
						
						images.get(i).setImageThumbnail(bitmap);
					
					} catch(java.lang.OutOfMemoryError ex){
						
						// Retries at width wide, with height scaled by the source's height/width
						// ratio.
						float aspect_ratio=(float)bitmap.getHeight()/(float)bitmap.getWidth();
						
						Bitmap scaledbitmap=Bitmap.createScaledBitmap(bitmap, width, (int)((float)height*aspect_ratio), true);
						
						images.get(i).setImageThumbnail(scaledbitmap);
						
					}
				
				}
				
			}
		}
	}
	
	//We get an image from the path
	private Bitmap getImageFromPath(String path,int width,int height) {
		
		Bitmap bitmap=null;
		
		try{
			
			if(path!=null){			
		
				bitmap=decodeFileToImageViewSize(new File(path),width,height);
			
			}
		
		} catch(Exception ex){
				
			ex.printStackTrace();
		
		}
		
		return bitmap;
	
	}
		
	private Bitmap decodeFileToImageViewSize(File f,int width,int height){
		
		Bitmap b = null;
		
		try {
		    //Decode image size
			
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    
		    // This first pass reads only the dimensions and allocates no pixels.
		    o.inJustDecodeBounds = true;

		    FileInputStream fis = new FileInputStream(f);
		    
		    BitmapFactory.decodeStream(fis, null, o);
		    
		    fis.close();

		    int scale = 1;
		    
		    // Picks a power-of-two inSampleSize from width over the longer source side, rounded in
		    // log2. For example, 1000px with width 80 gives log(0.08)/log(0.5)≈3.64, rounded to 4,
		    // so scale 16 and about 62px. height only decides whether to scale at all.
		    if (o.outHeight > height || o.outWidth > width) {
		    	
		        scale = (int)Math.pow(2, (int) Math.round(Math.log(width / 
		           (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		    
		    }

		    //Decode with inSampleSize
		    
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    
		    o2.inSampleSize = scale;
		
		    FileInputStream fis1 = new FileInputStream(f);
		    b = BitmapFactory.decodeStream(fis1, null, o2);
		    fis1.close();

		} catch (Exception e) {
		   
			b = null;
			
		}

		return b;
		
	}

}
