/*
 * Listens for SMS send results. When the authorization SMS has been sent, it schedules a
 * one-minute countdown on a new Timer. release unregisters the interceptor and the sender's status
 * listener when each is set.
 */
package com.dalrira.healthguard.service;

import com.dalrira.healthguard.model.familylock.SmsInterceptor;
import com.dalrira.healthguard.model.familylock.SmsSender;
import com.dalrira.healthguard.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class FamilyLockProcessor implements SmsSender.SmsStatusListener {
    private SmsInterceptor smsInterceptor;
    private SmsSender smsSender;

    private Timer countDownTimer;
    private TimerTask countDownTask;

    /**
     * Any earlier countdown is cancelled first, so at most one Timer is live at a time. countDown
     * is a delay in milliseconds.
     */
    private void startAuthorizationCountDown(final long countDown) {
        Logger.debug("FamilyLockProcessor", "startAuthorizationCountDown countDown 111:" + countDown);
        cancelAuthorizationCountDown();
        Logger.debug("FamilyLockProcessor", "startAuthorizationCountDown countDown 222:" + countDown);
        countDownTimer = new Timer();
        countDownTimer.schedule(countDownTask, countDown);
    }

    /**
     * Timer.cancel stops the timer thread and drops its pending tasks. Setting the field to null
     * makes a second call do nothing.
     */
    private void cancelAuthorizationCountDown() {
        if (countDownTimer != null) {
            Logger.debug("FamilyLockProcessor", "cancelAuthorizationCountDown");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Either field may be null, and each is released only if it is set.
     */
    public void release() {
        if (smsInterceptor != null) {
            smsInterceptor.unregister();
        }
        if (smsSender != null) {
            smsSender.unregisterSendStatusListener();
        }
    }

    @Override
    public void onAuthorizeSmsSent() {
        Logger.debug("FamilyLockProcessor", "onSmsSent--> will start count down...");
        // 60000 ms is one minute.
        startAuthorizationCountDown(60000L);
    }

    @Override
    public void onAuthorizeExpireSmsSent() {

    }

    @Override
    public void onAuthorizeSuccessSmsSent() {

    }
}
