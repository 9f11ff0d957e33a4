/*
 * Logs in through the generic GetDataTable2 method by sending a SQL query that selects the
 * salesman whose user name and password match, together with the stored sync credentials. login
 * saves the credentials to fields, which getParameterValues then reads.
 */
package gr.mivilin.temp.login;

import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class Login extends LoginCall {
    private String username;
    private String password;

    @Override
    public HttpResponseResult login(String username, String password) {
        this.username = username;
        this.password = password;

        return DatabaseFunctions.executeHttpRequest(getFileLog(), getWebServiceUrl(), getWebServiceMethod(), getParameterNames(), getParameterValues());
    }

    private String[] getParameterNames() {
        // Five names that match the five values by position, with the query text first.
        return new String[]{"SqlString", "CompanyID", "UserName", "Password", "ApplicationVersion"};
    }

    private String[] getParameterValues() {
        // The CS_AS collation makes both comparisons case and accent sensitive, and each value
        // goes through SqlUtilities.takeCareOfQuote before it is placed inside the single quotes.
        return new String[]{
                "SELECT slmid,slmcode,slmname,slmtype FROM SLM WHERE " +
                        "UserName COLLATE SQL_Latin1_General_CP1_CS_AS ='" + SqlUtilities.takeCareOfQuote(username) + "' AND " +
                        "Password COLLATE SQL_Latin1_General_CP1_CS_AS ='" + SqlUtilities.takeCareOfQuote(password) + "'",
                getSyncCompanyId(),
                getSyncUsername(),
                getSyncPassword(),
                getApplicationVersion()
        };
    }

    public String getWebServiceMethod() {
        return "GetDataTable2";
    }
}
