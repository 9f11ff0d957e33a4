package gr.mivilin.session;

public final class SessionParamsProvider {


    public static final ISessionParams provide() {

        return PreferencesSessionParams.newInstance();
    }
}
