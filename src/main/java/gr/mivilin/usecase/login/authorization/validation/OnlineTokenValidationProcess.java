package gr.mivilin.usecase.login.authorization.validation;

import gr.mivilin.usecase.login.models.LoginToken;

import java.util.Date;

public class OnlineTokenValidationProcess implements ITokenValidationProcess {

    @Override
    public boolean isValid(LoginToken token) {
        if(token == null)
            return false;
        //this is used for demo purposes only
        if(token.isDemo())
            return true;
        Date receivedOn = token.getReceivedOn();
        long expiresIn = token.getExpiresIn();
        //notice that expiresIn is measured in seconds. MUST be in milliseconds
        expiresIn = expiresIn * 1000;
        //calculate expire date
        long expiresOn = receivedOn.getTime() + expiresIn;
        Date expiresOnDate = new Date(expiresOn);
        //now get current date and return whether it is before expiresOnDate
        Date currentDate = new Date();
        return currentDate.before(expiresOnDate);
    }
}
