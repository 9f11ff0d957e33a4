/*
 * Turns the JSON array returned by a login call into a LoginParsingResult that holds either a
 * salesman or an error.
 */
package gr.mivilin.temp.login.parsing;

import gr.mivilin.databasecommunication.JSONArray;

public interface ILoginParser {
    LoginParsingResult parseLoginResult(JSONArray list);
}
