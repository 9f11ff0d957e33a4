/*
 * Describes an update on one table: the values to set, a where-clause string, and one Unicode flag
 * per outer entry of values, all false at first; it reports the UPDATE_COMMAND code of Command.
 */
package gr.mivilin.databasecommunication;

public class UpdateCommand implements Command
{
    private String   table;
    private String[][] values;
    private String   whereStatement;
    private boolean[] unicodeFields;
    
    public UpdateCommand(String table , String[][] values , String whereStatement)
    {
        this.table = table;
        this.values = values;
        this.whereStatement = whereStatement; 
        // A null values array throws NullPointerException here.
        unicodeFields=new boolean[values.length];
    }
    
    public int getCommandCode(){
        return UPDATE_COMMAND;
    }
    
    public String[][] getValues(){
        return values;
    }
    
    public String getTable(){
        return table;
    }
    
    public String getWhereStatement(){
        return whereStatement;
    }

    public boolean[] getUnicodeFields(){
    	return unicodeFields;
    }
    
    public void changeSingleUnicodeField(int positionAmongValuesArray){
    	// Flips one flag; with three entries in values, valid indices are 0 to 2.
    	if (unicodeFields[positionAmongValuesArray]){
    		unicodeFields[positionAmongValuesArray]=false;
    	} else {
    		unicodeFields[positionAmongValuesArray]=true;
    	}
    }
    
    public void setParametersUnicodeField(boolean[] _unicodeFields){
    	unicodeFields=_unicodeFields;
    }
    
    
}
