package gr.mivilin.scripting;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Base of the functions that ScriptingFunctions hands to the scripts (SF.query(), SF.showAlert() ...).
 * Rhino calls them through call(); they are never used as constructors.
 */
public abstract class Functions implements Callable
{
	@Override
	public abstract Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args);
}
