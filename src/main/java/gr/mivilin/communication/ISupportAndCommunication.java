package gr.mivilin.communication;

import android.app.Application;

import java.util.Map;

/**
 * Interface for support and communication modules
 */
public interface ISupportAndCommunication {

    /**
     * Initializes the communication sdk
     * <p/>
     *
     * @param application       The application
     * @param oneSignalAppId    The OneSignalAppId provided by configuration
     * @param firebaseServerKey The password for server communication with firebase
     */
    void initializeCommunication(Application application, String oneSignalAppId, String firebaseServerKey);


    /**
     * Updates user email address according to logged user
     *
     * @param email The email address
     */
    void updateEmail(String email);

    /**
     * Updates user name according to logged user
     *
     * @param name The Full Name
     */
    void updateName(String name);

    /**
     * Updates current user's demo info according to the launch Info
     *
     * @param demoInfoString Demo info string
     */
    void updateDemoInfo(String demoInfoString);

    /**
     * Registers the user based on their e-mail
     *
     * @param email The email address
     */
    void registerIdentifiedUserWithEmail(String email);

    /**
     * Registers the user based on their user id
     *
     * @param userId The user id
     */
    void registerIdentifiedUserWithUserId(String userId);

    /**
     * Updates user user info
     *
     * @param userInfo The user info values
     */
    void updateUser(Map<String, ?> userInfo);

    /**
     * Updates the company tags according to the company name and the company ID
     * <p/>
     * Identifiers should overwrite any present data
     *
     * @param companyName The name of the company that the current user belongs to
     * @param companyId   The company id
     */
    void updateCompany(String companyName, String companyId);


    /**
     * Sets the log level for the active sdk
     *
     * @param logLevelId The log level to set
     */
    void setLogLevel(int logLevelId);

    /**
     * Triggers a push event, if implemented
     */
    void handlePushMessage();

    /**
     * Displays the message dialog, if implemented
     */
    void displayMessenger();

    /**
     * Resets the current user's parameters if the user has logged out
     */
    void resetUser();

    /**
     * Handle a received notification message from Firebase.
     *
     * @param application  The application
     * @param dataPayload The data payload of the notification
     */
    void handleFirebaseMessage(Application application, Map<String, String> dataPayload);


    /**
     * Returns whether a notification is sent by the active communication
     *
     * @param data The data payload of the notification
     * @return true if the notification belongs to the active communication
     */
    boolean isCommunicationNotification(Map<String, String> data);
}
