package gr.mivilin.usecase.login.models;

/**
 * The token of the first (partial) step of the login: it only allows to read the users (tenants) of the account.
 * Gson fills the fields under their raw names.
 */
public class PartialToken {
    String access_token;
    long expires_in;
    String token_type;

    public String getAccessToken(){
        return access_token;
    }

    public String getTokenType(){
        return token_type;
    }
}
