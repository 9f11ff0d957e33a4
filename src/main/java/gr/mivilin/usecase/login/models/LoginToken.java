package gr.mivilin.usecase.login.models;

import com.google.gson.Gson;

import java.util.Date;

/**
 * toString serializes these fields under their raw names, so renaming a field changes that JSON.
 */
public class LoginToken {
    String access_token;
    long expires_in;
    String token_type;
    /**
     * Holds the Date that this token was received.
     */
    Date received_on=new Date();

    /**
     * Holds a flag specifying if this is a DEMO session or not
     */
    
    boolean isDemo=false;

    //region: Getters
    public String getAccessToken(){
        return access_token;
    }



    public long getExpiresIn(){
        return expires_in;
    }

    public String getTokenType(){
        return token_type;
    }

    public Date getReceivedOn(){
        return received_on;
    }

    public boolean isDemo() {
        return isDemo;
    }
    //endregion

    //region Overrides
    @Override
    public String toString() {
        // Creates a new Gson on every call; the output includes isDemo and received_on.
        return new Gson().toJson(this);
    }
    //endregion
}
