/*
 * Describes an insert into one table from a two-dimensional values array, with one Unicode flag
 * per outer entry of values, all false at first, and a scope-identity switch that starts false.
 */
package gr.mivilin.databasecommunication;

public class InsertCommand implements Command
{
    private String   table;
    private String[][] values;
    private boolean  scopeIdentity;
    private boolean[] unicodeField;
    
    public InsertCommand(String table , String[][] values)
    {
        this.table = table;
        this.values = values;
        scopeIdentity=false;
        // A null values array throws NullPointerException here.
        unicodeField = new boolean[values.length];
    }
    
    public int getCommandCode(){
        return INSERT_COMMAND;
    }
    
    public String getTable(){
        return table;
    }
    
    
    public String[][] getValues(){
        return values;
    }

    public boolean[] getUnicodeFields(){
    	return unicodeField;
    }
    
    public void changeSingleUnicodeField(int positionAmongValuesArray){
    	// Flips the flag at that index; an index outside 0 to values.length minus 1 throws
    	// ArrayIndexOutOfBoundsException.
    	if (unicodeField[positionAmongValuesArray]){
    		unicodeField[positionAmongValuesArray]=false;
    	} else {
    		unicodeField[positionAmongValuesArray]=true;
    	}
    }
    
    public void setParametersUnicodeField(boolean[] _unicodeFields){
    	// Replaces the whole array, so its length need not match values.
    	unicodeField=_unicodeFields;
    }
    
    public boolean hasScopeIdentity()
    {
        return scopeIdentity;
    }
    
    public void setScopeIdentity(boolean scopeIdentity)
    {
        this.scopeIdentity = scopeIdentity;
    }

}
