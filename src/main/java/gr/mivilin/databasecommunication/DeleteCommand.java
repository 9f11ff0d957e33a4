/*
 * Describes a delete from one table limited by a where-clause string, and reports the
 * DELETE_COMMAND code of Command.
 */
package gr.mivilin.databasecommunication;

public class DeleteCommand implements Command
{
    private String table;
    private String whereStatement;
    
    public DeleteCommand(String table , String whereStatement)
    {
        this.table=table;
        this.whereStatement = whereStatement; 
    }
    
    public int getCommandCode(){
        return DELETE_COMMAND;
    }
    
    public String[][] getValues(){
        // A delete carries no column values, so this returns null.
        return null;
    }
    
    public String getTable(){
        return table;
    }
    
    public String getWhereStatement(){
        return whereStatement;
    }
    
}
