package com.jalrorel.game.petxonix;

import android.telephony.gsm.SmsManager;

public final class SmsUtil {
    public static boolean isSmsSupported() {
        return true;
    }

    /**
     * True means only that sendTextMessage returned without throwing. No sent or delivery status
     * is tracked.
     */
    public static boolean sendSms(String number, String message) {
        boolean ok = false;
        try {
            SmsManager.getDefault()
                       .sendTextMessage(number, null, message, null, null);
            ok = true;
        } catch (Exception e) {
        }

        return ok;
    }
}
