/*
 * Immutable event object holding a notification message string, set once in the constructor.
 */
package com.Renrivo.android.slitte.events;

public class OnShowNotificationEvent {

    final String m_strMessage;

    public OnShowNotificationEvent(String strMessage) {
        m_strMessage = strMessage;
    }

    public String getMessage() {
        return m_strMessage;
    }
}
