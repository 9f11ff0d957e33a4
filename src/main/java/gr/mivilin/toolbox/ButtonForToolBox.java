package gr.mivilin.toolbox;

import android.graphics.drawable.Drawable;

/**
 * A button of CustomToolbox: its label, its image and its place in the toolbox.
 */
public class ButtonForToolBox {

	private String name;
	private Drawable image;
	private int index;

	public ButtonForToolBox(String name, Drawable image, int index) {
		this.name = name;
		this.image = image;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public Drawable getImage() {
		return image;
	}
}
