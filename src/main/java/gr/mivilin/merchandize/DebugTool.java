/*
 * Thin static wrapper around the debug tool's DebugDB class: every method loads it by name and
 * invokes one static method on it with a null receiver. The two read methods fall back to
 * defaults, "Unknown" for the address and false for the running state, when the class or method is
 * absent or the call fails.
 */
package gr.mivilin.merchandize;

import android.content.Context;

import java.lang.reflect.Method;

// The debug tool library is optional, so it is reached by reflection and any failure is ignored.
class DebugTool {
	
	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private DebugTool () {}
	
	public static String getDebugAddressLog() {
		String address = "Unknown" ;
		try {			
			
	    	Class<?> c = Class.forName("gr.mivilin.debugtool.DebugDB");
	    	Method m = c.getMethod("getAddressLog");
	    	address = (String) m.invoke(null);
	    	
		}
	    catch (Exception ex) {
	    }
		return address ;
	}
	
	public static boolean isDebugRunning() {
		boolean result = false;
		try {

			Class<?> c = Class.forName("gr.mivilin.debugtool.DebugDB");
			Method m = c.getMethod("isServerRunning");
			// A null result fails to unbox and is caught, which gives false.
			result = (Boolean) m.invoke(null);

		} catch (Exception ex) {
			result = false;
		}

		return result;
	}
	
	public static void shutDown() {
		

		try {

			Class<?> c = Class.forName("gr.mivilin.debugtool.DebugDB");
			Method m = c.getMethod("shutDown");
			m.invoke(null);

		} catch (Exception ex) {
		}
	}
	
	public static void setExternalPath(String extPath) {
		
		try {

			Class<?> c = Class.forName("gr.mivilin.debugtool.DebugDB");
			Method m = c.getMethod("setExternalPath", String.class);
			m.invoke(null, extPath);

		} catch (Exception ex) {
		}
		
	}
	
	public static void start(Context context) {
		try {

			Class<?> c = Class.forName("gr.mivilin.debugtool.DebugDB");
			// initialize takes a Context; DebugSettings passes the application context.
			Method m = c.getMethod("initialize", Context.class);
			m.invoke(null, context);

		} catch (Exception ex) {
		}
	}
	
	public static void setExternalDBNameFilter(String filter) {
		try {

			Class<?> c = Class.forName("gr.mivilin.debugtool.DebugDB");
			Method m = c.getMethod("setExternalDBNameFilter", String.class);
			m.invoke(null, filter);

		} catch (Exception ex) {
		}
	}
	
}
