/*
 * Computes the number shown on the launcher icon badge from tab suffixes held by TabManager and
 * applies it. Each counted tab adds 1 when its suffix has an icon value. Otherwise it adds the
 * integer parsed from its suffix text, and text that does not parse adds 0. When the tab with id
 * -10 exists and its type has the REPLACEWITHUSERNAME bit, only that tab and the tab with id 58585
 * are counted; otherwise every tab from getTappsFlat is counted.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

/**
 * UserManager manages all single data for App
 */
public class UserManager {

    private static UserManager INSTANCE = null;

    private UserManager() {
    }

    public static UserManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new UserManager();
        }
        return INSTANCE;
    }

    /**
     * Any count of 0 or less clears the badge, which includes a negative total from suffix texts
     * such as "-3".
     */
    public void setIconBadge() {
        int iconNumber = getBadgeCount();
        if (iconNumber > 0) {
            BadgeUtils.setBadge(SlitteApp.getAppContext(), iconNumber);
        } else {
            BadgeUtils.clearBadge(SlitteApp.getAppContext());
        }
    }

    /**
     * @return Def icon number is 0
     */
    public int getBadgeCount() {
        int iconNumber = 0;
        final Tab tappLogin = TabManager.getINSTANCE().getTapp(-10);
        //loginTapp
        if (tappLogin != null && (tappLogin.getType() & Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue()) > 0) {
            if (tappLogin.getSuffix() != null) {
                // An icon takes priority over text, so a suffix with both an icon and the text "5"
                // adds 1, not 5.
                if (tappLogin.getSuffix().getIcon() != null && tappLogin.getSuffix().getIcon().getValue() != null) {
                    //suffix-icon
                    iconNumber = iconNumber + 1;
                } else if (tappLogin.getSuffix().getText() != null && tappLogin.getSuffix().getText().getValue() != null) {
                    final String suffixText = tappLogin.getSuffix().getText().getValue();
                    int suffixNumber = 0;
                    try {
                        if (suffixText != null) {
                            // Text "3" adds 3, while text such as "new" throws
                            // NumberFormatException, which is caught and leaves the addition at 0.
                            suffixNumber = Integer.parseInt(suffixText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    iconNumber = iconNumber + suffixNumber;
                }
            }
            // Tab 58585 is counted only inside the flagged branch; it is counted regardless of its
            // own type bits.
            final Tab tappChaynsMemo = TabManager.getINSTANCE().getTapp(58585);
            //chaynsMemoTapp
            if (tappChaynsMemo != null && tappChaynsMemo.getSuffix() != null) {
                if (tappChaynsMemo.getSuffix().getIcon() != null && tappChaynsMemo.getSuffix().getIcon().getValue() != null) {
                    //suffix-icon
                    iconNumber = iconNumber + 1;
                } else if (tappChaynsMemo.getSuffix().getText() != null && tappChaynsMemo.getSuffix().getText().getValue() != null) {
                    final String suffixText = tappChaynsMemo.getSuffix().getText().getValue();
                    int suffixNumber = 0;
                    try {
                        if (suffixText != null) {
                            suffixNumber = Integer.parseInt(suffixText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    iconNumber = iconNumber + suffixNumber;
                }
            }
        } else { // other tapps
            // Every non-null tab from the flat list is counted in turn, with no check for the same
            // id appearing twice.
            for (final Tab tapp : TabManager.getINSTANCE().getTappsFlat()) {
                if (tapp != null && tapp.getSuffix() != null) {
                    if (tapp.getSuffix().getIcon() != null && tapp.getSuffix().getIcon().getValue() != null) {
                        iconNumber = iconNumber + 1;
                    } else if (tapp.getSuffix().getText() != null && tapp.getSuffix().getText().getValue() != null) {
                        final String suffixText = tapp.getSuffix().getText().getValue();
                        int suffixNumber = 0;
                        try {
                            if (suffixText != null) {
                                suffixNumber = Integer.parseInt(suffixText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        iconNumber = iconNumber + suffixNumber;
                    }
                }
            }
        }

        return iconNumber;
    }
}
