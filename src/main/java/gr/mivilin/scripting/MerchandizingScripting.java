/*
 * Bridges the merchandizing product grid to the scripting engine inherited from ScriptingHandler.
 * Both constructors fill the token table with pairs such as $SLMTASKID$ and its value, and the
 * full constructor also keeps the grid cells, the column layout and the current grid position.
 * executeScript records which event fired and calls the script method chosen for that event.
 * getResultFromScript then branches on the recorded event, and the grid-cell overrides read or
 * write the cell in the current row whose column matches a datamember name.
 */
package gr.mivilin.scripting;

import android.app.Activity;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.MerchandizeLayoutManager;
import gr.mivilin.merchandizeClasses.MerchandizingProductColumns;
import gr.mivilin.merchandizeClasses.ProductTableLayoutListenerImplementation;

import java.util.ArrayList;

public class MerchandizingScripting extends ScriptingHandler
{
	/**
	 * Passed to the AFTER_SAVE script; only setSLMTaskID assigns it, because the constructors put
	 * the id only into the token table.
	 */
	private String slmTaskId;
	private String datamember;
	private String cellValue;
	private int gridPosition;
	/**
	 * Grid cells read as consecutive rows of columns-many entries; the index arithmetic in the
	 * cell overrides relies on this layout.
	 */
	private ArrayList<ProductTableLayoutListenerImplementation> productValues;
	private MerchandizeLayoutManager productsFinal;
	
	/**
	 * Last event passed to executeScript; getResultFromScript branches on it.
	 */
	private ScriptingEnum enumerator;
	
	public void setSLMTaskID(String slmTaskId)
	{
		this.slmTaskId = slmTaskId;
	}

	public enum ScriptingEnum
	{
		AFTER_SAVE,
		AFTER_VALUE_CHANGED,
	}
	
	public MerchandizingScripting(Activity context, String slmTaskId)
	{
		super(context);
		
		// Only the task id token is set here; the grid fields stay null, so the grid-cell
		// overrides need the second constructor.
		replacedTokens = new String[1][2];
		replacedTokens[0][0] = "$SLMTASKID$";
        replacedTokens[0][1] = slmTaskId;
	}
	public MerchandizingScripting(Activity context, String slmTaskId, 
			String cusId, String slmId, String cellValue, String datamember, int gridPosition, 
			ArrayList<ProductTableLayoutListenerImplementation> productValues, MerchandizeLayoutManager productsFinal)
	{
		super(context);
		
		replacedTokens = new String[3][2];
        replacedTokens[0][0] = "$SLMTASKID$";
        replacedTokens[0][1] = slmTaskId;
        replacedTokens[1][0] = "$CUSID$";
        replacedTokens[1][1] = cusId;
        replacedTokens[2][0] = "$SLMID$";
        replacedTokens[2][1] = slmId;

		this.datamember = datamember;
		this.gridPosition = gridPosition;
		this.productValues = productValues;
		this.cellValue = cellValue;
		this.productsFinal = productsFinal;
	}
	
	public void executeScript(ScriptingEnum enumerator, Object parameterObject)
	{
		this.enumerator = enumerator;
		
		if (this.enumerator == ScriptingEnum.AFTER_SAVE)
		{
			String invocationParams[] = new String[2];
        	invocationParams[0] = "AfterMerchandizeSavePrinting";
        	invocationParams[1] = slmTaskId;
        	
        	// Starts the stored Java-method parameter at "false"; getResultFromScript may
        	// overwrite it with the script's result.
        	setJavaMethodParameters("false");
        	getScriptAndExecute("andMerchandizing", "ActivityOnCustomEvent", invocationParams, parameterObject, "startPocketBizPrinting");
		}
		else if (this.enumerator == ScriptingEnum.AFTER_VALUE_CHANGED)
		{
			String invocationParams[] = new String[2];
			invocationParams[0] = datamember;
			invocationParams[1] = cellValue;
			
			getScriptAndExecute("andMerchandizing", "OnAfterGridValueChanged", invocationParams, parameterObject, null);
		}
		else
		{
			throw new UnsupportedOperationException("Operation is not recognised");
		}
	}

	@Override
	protected boolean getResultFromScript(String result)
	{
		if (enumerator == ScriptingEnum.AFTER_SAVE && result != null)
		{
			// A result of "true", in any case, is stored as "false", and any other non-null text,
			// such as "2", is stored as it is. Returning true marks the result as handled here
			// rather than by the superclass.
			if (!result.equalsIgnoreCase("true"))
				setJavaMethodParameters(result);
			else
				setJavaMethodParameters("false");
			
			return true;
		}
		else {
			return super.getResultFromScript(result);
		}
		
	}
	
	@Override
	protected Object implGetGridCurrentCellValue(String datamember)
	{
		if (datamember == null) return null;
		
		int columns = productsFinal.getColumns().size();

		// start of the current row plus the column of the given datamember
		int columnIndex = findColumnIndexOfGivenDatamember(datamember);
		// Example: with 4 columns, gridPosition 9 and columnIndex 1, the index is 9 / 4 * 4 + 1 =
		// 9, the second cell of the third row.
		int index = gridPosition / columns * columns + columnIndex;
		
		if (columnIndex < 0 || index < 0)
			return null;
		else
			return productValues.get(index).getTextView().getText().toString();
	}
	
	@Override
	protected void implSetGridCurrentCellValue(String datamember, String value)
	{
		int columns = productsFinal.getColumns().size();

		// A null or unknown datamember yields -1 here, so the write is skipped.
		int columnIndex = findColumnIndexOfGivenDatamember(datamember);
		if (columnIndex < 0)
			return;
		int index = gridPosition / columns * columns + columnIndex;

		Utils.setTextMaybeHtml(productValues.get(index).getTextView(), value);
	}
	
	/**
	 * Linear, case-insensitive search of the column value names; returns the position of the first
	 * match, or -1.
	 */
	private int findColumnIndexOfGivenDatamember(String datamember)
	{
		int columns = productsFinal.getColumns().size();
    	
    	for (int i = 0; i < columns; i++)
    	{
    		if (((MerchandizingProductColumns) productsFinal.getColumns().get(i)).getValueName().equalsIgnoreCase(datamember))
    			return i;
    	}
    	
    	return -1;
	}
}
