package gr.mivilin.databasecommunication;

/**
 * Holds the network method of the library: the queries and commands that go to the web service
 * use the new method (HttpURLConnection) when it is set, the old one (Apache HttpClient) when not.
 * It uses a SINGLETON, so always obtain an instance through newInstance.
 */
public class DatabaseFunctions {
	private static DatabaseFunctions sDatabaseFunctions;
	private static boolean mIsNew;

	//singleton instance, created with the given flag on first call
	public static DatabaseFunctions newInstance(boolean isNew) {
		if (sDatabaseFunctions == null) {
			sDatabaseFunctions = new DatabaseFunctions(isNew);
		}
		return sDatabaseFunctions;
	}

	private DatabaseFunctions(boolean isNew) {
		mIsNew = isNew;
	}

	/**
	 * Forgets the instance, so that the next newInstance sets the network method again. The
	 * method in use stays until then.
	 */
	public static void destroyDatabaseFunctions() {
		sDatabaseFunctions = null;
	}

	/**
	 * @return True when the web service is called through the new network method.
	 */
	static boolean isNew() {
		return mIsNew;
	}
}
