package gr.mivilin.usecase.login.authorization.validation;

import gr.mivilin.extras.NetworkUtils;

public class TokenValidationProcessFactory {

    public static ITokenValidationProcess get(){
        //STEP 1 need to find if this apps uses Online or Offline way of token validation
        //right now, it validates the token using Offline process if there is no internet
        boolean isInternetAvailable = NetworkUtils.isInternetAvailable();
        if(isInternetAvailable)
            return new OnlineTokenValidationProcess();
        return new OfflineTokenValidationProcess();
    }
}
