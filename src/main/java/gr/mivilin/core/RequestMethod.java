package gr.mivilin.core;

/**
 * The Http methods supported by RestClient.
 * 
 *
 */
public enum RequestMethod {
    GET,
    POST
}
