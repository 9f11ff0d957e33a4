/*
 * Rhino debug frame that does nothing on enter, line change, debugger statement or exit, and
 * rewrites two kinds of script exception as they are thrown.
 */
package gr.mivilin.scripting;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;

public class PocketBizJavascriptDebugFrame implements DebugFrame {

	public PocketBizJavascriptDebugFrame()
	{
	}

    public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) { }
    
    public void onLineChange(Context cx, int lineNumber) { }
    
    public void onExceptionThrown(Context cx, Throwable ex) {
    	
        if (ex instanceof EvaluatorException) {
        	EvaluatorException ev = (EvaluatorException)ex;
        	// Rebuilt with the debugger context data as the source name, turned into text by the
        	// concatenation so that null becomes "null"; the message, line, source text and column
        	// are kept.
        	RuntimeException error = new EvaluatorException(ex.getLocalizedMessage(), cx.getDebuggerContextData()+"", ev.lineNumber(), ev.lineSource(), ev.columnNumber());
        	
        	throw error;
        }
        else if (ex instanceof EcmaError) {
    		EcmaError er = (EcmaError)ex;
        	// Replaced by a java.lang.Error that carries only the error details; any other
        	// throwable is left alone.
        	Error error = new Error(er.details());
        	throw error;
        }
    }
    
	@Override
	public void onDebuggerStatement(Context cx) {
	}

	@Override
	public void onExit(Context cx, boolean byThrow, Object resultOrException) {
	}
}
