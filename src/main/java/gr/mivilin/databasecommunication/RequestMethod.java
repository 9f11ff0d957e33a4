package gr.mivilin.databasecommunication;

/**
 * The Http methods supported by RestClient.
 * 
 *
 */
public enum RequestMethod {
    GET,
    POST
}
