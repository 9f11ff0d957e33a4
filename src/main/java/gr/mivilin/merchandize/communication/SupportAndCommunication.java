/*
 * Implements the communication interface so that every call is accepted and ignored: each void
 * method returns at once with no effect, and none of them reads its arguments or keeps state. The
 * only method with a result reports false for every message, so no incoming message is ever
 * claimed as a communication notification.
 */
package gr.mivilin.merchandize.communication;

import android.app.Application;

import gr.mivilin.communication.ISupportAndCommunication;

import java.util.Map;

public class SupportAndCommunication implements ISupportAndCommunication {

    @Override
    public void setLogLevel(int logLevel) {
    }

    @Override
    public void initializeCommunication(Application application, String mAppId, String mGcmSenderId) {
    }

    @Override
    public void updateUser(Map<String, ?> keyValues) {
    }

    @Override
    public void updateEmail(String newEmail) {
    }

    @Override
    public void updateName(String userName) {
    }

    @Override
    public void updateCompany(String companyName, String companyId) {
    }

    @Override
    public void updateDemoInfo(String lang) {
    }

    @Override
    public void resetUser() {
    }

    @Override
    public void registerIdentifiedUserWithUserId(String userId) {
    }

    @Override
    public void registerIdentifiedUserWithEmail(String jwt) {
    }

    /**
     * Returns false whatever the map holds, including an empty or null map, because the argument
     * is never read.
     */
    @Override
    public boolean isCommunicationNotification(Map<String, String> message) {
        return false;
    }

    @Override
    public void handleFirebaseMessage(Application application, Map<String, String> message) {
    }

    @Override
    public void handlePushMessage() {
    }

    @Override
    public void displayMessenger() {
    }
}
