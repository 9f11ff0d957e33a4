/*
 * Selects the initialization executor from the supplied parameters. An SLM id wins, and a database
 * identifier alone selects the variant that reads the SLM from that database.
 */
package gr.mivilin.usecase.initialization;

import gr.mivilin.extras.StringUtils;

public class InitStepsJobManagerFactory{

    public static InitializationStepsExecutor create(InitParams initParams){
        String slmId = initParams.getSlmId();
        String dbIdentifier = initParams.getDbIdentifier();
        if(StringUtils.isNotBlank(slmId)){
            return new InitializationStepsJobManagerImp(initParams);
        }
        if(StringUtils.isNotBlank(dbIdentifier)){
            return new NoSlmIdInitStepsJobManagerImp(initParams);
        }
        // Neither value passed its non-blank check, so there is nothing to initialize from.
        throw new RuntimeException("C'mon dude! Give me something! At least a database identifier...");
    }
}
