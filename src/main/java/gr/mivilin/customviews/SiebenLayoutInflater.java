package gr.mivilin.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Layout inflater factory of the application's activities: layouts may name the application's own views by their
 * simple class name. All other tags are left to the activity's inflater.
 */
public class SiebenLayoutInflater implements LayoutInflater.Factory2 {

	/**
	 * The packages of the application's own views, searched in this order.
	 */
	private static final String[] VIEW_PACKAGES = { "gr.mivilin.customviews.", "gr.mivilin.customcontrols.", "gr.mivilin.labeledviews." };

	/**
	 * Constructors found per tag name; null for a name that is none of the application's views.
	 */
	private static final HashMap<String, Constructor<? extends View>> sConstructors = new HashMap<String, Constructor<? extends View>>();

	/**
	 * Sets the factory on the layout inflater of the activity. It must run before super.onCreate, before any layout
	 * is inflated; an inflater that already has a factory is left as it is.
	 */
	public static void init(Activity activity) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		if (layoutInflater.getFactory() == null) {
			layoutInflater.setFactory2(new SiebenLayoutInflater());
		}
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (name.indexOf('.') != -1) {
			return null;
		}
		Constructor<? extends View> constructor = findConstructor(name);
		if (constructor == null) {
			return null;
		}
		try {
			return constructor.newInstance(context, attrs);
		} catch (Exception e) {
			throw new RuntimeException("Cannot create view " + name, e);
		}
	}

	private static synchronized Constructor<? extends View> findConstructor(String name) {
		if (sConstructors.containsKey(name)) {
			return sConstructors.get(name);
		}
		Constructor<? extends View> constructor = null;
		for (String viewPackage : VIEW_PACKAGES) {
			try {
				Class<? extends View> viewClass = Class.forName(viewPackage + name).asSubclass(View.class);
				constructor = viewClass.getConstructor(Context.class, AttributeSet.class);
				break;
			} catch (Exception e) {
				// not a view of this package
			}
		}
		sConstructors.put(name, constructor);
		return constructor;
	}
}
