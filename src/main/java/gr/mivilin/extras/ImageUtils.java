package gr.mivilin.extras;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Image helpers. The decoding and thumbnail work is done by Utils.
 */
public class ImageUtils {

	public static String getImagePathFromUri(Activity context, Uri uri) {
		return Utils.getImagePathFromUri(context, uri);
	}

	public static byte[] getImageThumbnail(String fileName, int thumbnailSize) {
		return Utils.getImageThumbnail(fileName, thumbnailSize);
	}

	public static String getImageRotation(String photoFile) {
		return Utils.getImageRotation(photoFile);
	}

	public static Bitmap decodeFileToImageViewSize(File f, ImageView imageView) {
		return Utils.decodeFileToImageViewSize(f, imageView);
	}

	public static Bitmap decodeFileToImageViewSize(File f, int width, int height) {
		return Utils.decodeFileToImageViewSize(f, width, height);
	}

	/**
	 * Sets as background of the view a vertical gradient of the colors, each one at its relative position (0 top, 1
	 * bottom).
	 */
	public static void fillCustomLinearGradient(View view, final int[] colors, final float[] positions) {
		ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
			}
		};
		PaintDrawable background = new PaintDrawable();
		background.setShape(new RectShape());
		background.setShaderFactory(shaderFactory);
		view.setBackground(background);
	}
}
