/*
 * Runs the report-lines script for a report, passing the report's function and caption as the two
 * invocation parameters. The rows the user selected reach scripts through the getSelectedRows
 * override, which ScriptingFunctions reads when a script calls getSelectedRows().
 */
package gr.mivilin.scripting;

import android.content.Context;

public class ReportsScripting extends ScriptingHandler
{
	private String crystalFunction;
	private String crystalCaption;
	private String selectedRows[][];
	
	public enum ScriptingEnum
	{
		GET_LINES,
	}
	
	public ReportsScripting(Context context, String crystalFunction, String crystalCaption, String selectedRows[][])
	{
		
		super(context);
		this.crystalFunction = crystalFunction;
		this.crystalCaption = crystalCaption;
		this.selectedRows = selectedRows;
	}
	
	public void executeScript(ScriptingEnum enumerator, Object parameterObject)
	{
        if (enumerator == ScriptingEnum.GET_LINES)
        {
        	String invocationParams[] = new String[2];
        	invocationParams[0] = crystalFunction;
        	invocationParams[1] = crystalCaption;
        	
        	getScriptAndExecute("andReport", "UseSelectedReportLines", invocationParams, parameterObject, null);
        }
		else
		{
			throw new UnsupportedOperationException("Operation is not recognised");
		}
	}
	
	/**
	 * Hands back the array reference given to the constructor, not a copy.
	 */
	@Override
	protected Object getSelectedRows()
	{
		return selectedRows;
	}
}
