package com.evvavik.alqalam.business.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The user's Google account, used as a copy recipient of the e-mails the app prepares.
 */
public class UserGoogleAccount {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * The e-mail (account name) of the first Google account on the device, or null when there is
     * none or the app may not see it.
     */
    public static String getAnyFirstGoogleEmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
