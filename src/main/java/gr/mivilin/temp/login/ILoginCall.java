/*
 * Contract for one style of login request: it takes the credentials and returns the raw HTTP
 * result.
 */
package gr.mivilin.temp.login;

import gr.mivilin.databasecommunication.HttpResponseResult;

public interface ILoginCall {
    HttpResponseResult login(String username, String password);
}
