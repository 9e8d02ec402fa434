package com.dalrira.healthguard.model.familylock;

/**
 * Sends the family lock's authorization SMS and tells its listener once each one is sent.
 */
public class SmsSender {
    public interface SmsStatusListener {
        void onAuthorizeSmsSent();

        void onAuthorizeExpireSmsSent();

        void onAuthorizeSuccessSmsSent();
    }

    private SmsStatusListener listener;

    public void unregisterSendStatusListener() {
        listener = null;
    }
}
