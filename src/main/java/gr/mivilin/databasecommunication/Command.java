package gr.mivilin.databasecommunication;

/**
 * Interface that must be implemented from classes that will continue to offer the Commands in the commands queue functionality.
 * 
 *
 */
public interface Command {
	
	/**
	 * Constant to define the insert command code.
	 */
	public static final int INSERT_COMMAND = 1;
	
	/**
	 * Constant to define the delete command code.
	 */
	public static final int DELETE_COMMAND = 2;
	
	/**
	 * Constant to define the update command code.
	 */
	public static final int UPDATE_COMMAND = 3;
	
	
	/**
	 * Method that will return the command code.
	 * 
	 * @return	Command code
	 * 
	 */
	public int getCommandCode();

	/**
	 * Method that will return the table which is affected by the command.
	 * 
	 * @return	Table name
	 * 
	 */
	public String getTable();

	/**
	 * Method that will export the values that consist the command.
	 * 
	 * @return Values that consist the command encoded as an array of string tuples.
	 * 
	 */
	public String[][] getValues();

}
