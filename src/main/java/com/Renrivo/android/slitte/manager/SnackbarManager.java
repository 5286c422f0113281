/*
 * Builds snackbars from an Options object and keeps the most recent one so it can be hidden later.
 * showSnackbar creates the snackbar with empty text, then applies only the options that differ
 * from their unset marker: Integer.MIN_VALUE for ints, null for strings, and zero or less for the
 * duration. A cancel callback, when given, fires only when the snackbar goes away without the user
 * tapping its action.
 */
package com.Renrivo.android.slitte.manager;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.IconTextView;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

public class SnackbarManager {

    private static SnackbarManager INSTANCE;

    /**
     * Overwritten by each showSnackbar call, so hideSnackbar reaches only the latest snackbar.
     */
    private Snackbar snackbar;

    private SnackbarManager() {

    }

    public static SnackbarManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SnackbarManager();
        }

        return INSTANCE;
    }

    public void showSnackbar(View view, SnackbarManager.Options options, View.OnClickListener listener) {
        showSnackbar(view, options, listener, null);
    }

    /**
     * Any exception while building or showing, such as a missing view, is logged and swallowed, so
     * the caller gets no sign that nothing appeared.
     */
    public void showSnackbar(View view, SnackbarManager.Options options, final View.OnClickListener listener, final ICallback cancelListener) {
        try {
            // A permanent snackbar starts indefinite and any other starts long; a positive
            // duration set below overrides either one.
            snackbar = Snackbar.make(view, "", options.isPermanent() ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);

            // A resource id takes precedence over the text message; the action label below follows
            // the same rule.
            if (options.getMessageId() != Integer.MIN_VALUE) {
                snackbar.setText(options.getMessageId());
            } else {
                snackbar.setText(options.getMessage());
            }

            if (options.getActionId() != Integer.MIN_VALUE) {
                snackbar.setAction(options.getActionId(), listener);
            } else if (options.getAction() != null) {
                snackbar.setAction(options.getAction(), listener);
            }

            if (options.getActionColor() != Integer.MIN_VALUE) {
                snackbar.setActionTextColor(options.getActionColor());
            }

            if (options.getBackgroundColor() != Integer.MIN_VALUE) {
                snackbar.getView().setBackgroundColor(options.getBackgroundColor());
            }

            if (options.getMessageColor() != Integer.MIN_VALUE) {
                // Depends on the snackbar layout containing a snackbar_text view, and a
                // snackbar_icon view for icons.
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(options.getMessageColor());
            }

            if (options.getIcon() != null) {
                // An icon name the icon manager cannot resolve leaves the icon view hidden.
                String fontAwesomeIcon = IconManager.getINSTANCE().getFontAwesomeIcon(options.getIcon());
                if (fontAwesomeIcon != null) {
                    IconTextView iconView = (IconTextView) snackbar.getView().findViewById(R.id.snackbar_icon);
                    iconView.setText(fontAwesomeIcon);
                    if (options.getIconColor() != Integer.MIN_VALUE) {
                        iconView.setTextColor(options.getIconColor());
                    }
                    iconView.setVisibility(View.VISIBLE);
                }
            }

            if (options.getDuration() > 0) {
                // The duration is given in seconds and converted to milliseconds, so 5 becomes
                // 5000.
                snackbar.setDuration(options.getDuration() * 1000);
            }

            if (cancelListener != null) {
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Fires the cancel callback only for dismissals other than an action tap
                        // or a dismiss call, such as a timeout or a swipe.
                        if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_MANUAL) {
                            cancelListener.callback();
                        }
                    }
                });
            }
            snackbar.show();
        } catch (Exception e) {
            Log.d("Exception", "Exception", e);
        }
    }

    public void hideSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Fluent settings for showSnackbar, where each setter returns this. Integer.MIN_VALUE marks an
     * int option as unset, so that value cannot be used as a real colour or id.
     */
    public static class Options {
        private String action;
        private String icon;
        private String message;
        private int messageId = Integer.MIN_VALUE;
        private int duration;
        private int messageColor = Integer.MIN_VALUE;
        private int iconColor = Integer.MIN_VALUE;
        private int backgroundColor = Integer.MIN_VALUE;
        private int actionId = Integer.MIN_VALUE;
        private int actionColor = Integer.MIN_VALUE;
        /**
         * Defaults to true, so the snackbar stays until dismissed unless a duration or
         * setPermanent(false) is given.
         */
        private boolean permanent = true;

        public int getMessageId() {
            return messageId;
        }

        public int getActionId() {
            return actionId;
        }

        public String getMessage() {
            return message;
        }

        public int getMessageColor() {
            return messageColor;
        }

        public String getIcon() {
            return icon;
        }

        public int getIconColor() {
            return iconColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getActionColor() {
            return actionColor;
        }

        public String getAction() {
            return action;
        }

        public int getDuration() {
            return duration;
        }

        public boolean isPermanent() {
            return permanent;
        }

        public Options setMessage(String message) {
            this.message = message;
            return this;
        }

        public Options setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Options setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Options setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Options setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Options setAction(String action) {
            this.action = action;
            return this;
        }

        public Options setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Options setPermanent(boolean permanent) {
            this.permanent = permanent;
            return this;
        }

        public Options setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Options setActionId(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public Options setActionColor(int actionColor) {
            this.actionColor = actionColor;
            return this;
        }
    }
}
