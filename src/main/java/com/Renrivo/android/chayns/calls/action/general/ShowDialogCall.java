package com.Renrivo.android.chayns.calls.action.general;

import android.graphics.Color;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * Shows a dialog with up to two buttons and answers the type of the button used.
 */
public class ShowDialogCall extends BaseChaynsCall {
    //region enums
    public enum ButtonTypes {
        POSITIVE(1), NEGATIVE(0), CANCEL(-1);

        private int value;

        ButtonTypes(int aValue) {
            value = aValue;
        }

        public int getValue() {
            return value;
        }
    }

    public enum InputType {
        TEXT, PASSWORD, NUMBER
    }
    //endregion

    //region inner classes
    public static class Dialog {
        private String title, message, text, placeholderText, placeholderColor, textColor;
        private int inputType;
        private boolean cancelable = true, multiselect, quickfind, displayMe;
        private ArrayList<Button> buttons;

        public static class Button {
            public static class Icon {
                private String name, color;

                public String getName() {
                    return name;
                }

                public String getColor() {
                    return color;
                }
            }

            private String text, textColor, backgroundColor;
            private int type, closeTime;
            private Icon icon;

            public int getTextColor() {
                return parseColor(textColor);
            }

            public int getBackgroundColor() {
                return parseColor(backgroundColor);
            }
        }

        public Button getButton(ButtonTypes aType) {
            if (buttons != null) {
                for (Button button : buttons) {
                    if (button != null && button.type == aType.getValue()) {
                        return button;
                    }
                }
            }
            return null;
        }

        public String getButtonText(ButtonTypes aType) {
            return getButton(aType) != null ? getButton(aType).text : null;
        }

        public Button.Icon getButtonIcon(ButtonTypes aType) {
            return getButton(aType) != null ? getButton(aType).icon : null;
        }

        public int getButtonCloseTime(ButtonTypes aType) {
            return getButton(aType) != null ? getButton(aType).closeTime : 0;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getText() {
            return text;
        }

        public String getPlaceholderText() {
            return placeholderText;
        }

        public String getPlaceholderColor() {
            return placeholderColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public InputType getInputType() {
            return inputType > 0 && inputType < InputType.values().length ? InputType.values()[inputType] : InputType.TEXT;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isMultiselect() {
            return multiselect;
        }

        public boolean isQuickfind() {
            return quickfind;
        }

        public boolean isDisplayMe() {
            return displayMe;
        }
    }
    //endregion

    //region members
    @JSONRequired
    private Dialog dialog;
    @JSONRequired
    private String callback;
    //endregion

    //region actions
    @Override
    public void call(final BaseCallsInterface aRequestHandler) {
        aRequestHandler.getCallInterface().showDialog(dialog, new Callback<ButtonTypes>() {
            @Override
            public void callback(ButtonTypes aButtonType) {
                injectJavascript(aRequestHandler, callback, new ShowDialogCallResponse(aButtonType.getValue()));
            }
        });
    }

    /**
     * "#RRGGBB"/"#AARRGGBB" to a color int; Integer.MIN_VALUE (= not set) if missing or invalid.
     */
    static int parseColor(String aColor) {
        try {
            return aColor != null ? Color.parseColor(aColor) : Integer.MIN_VALUE;
        } catch (IllegalArgumentException e) {
            return Integer.MIN_VALUE;
        }
    }
    //endregion

    //region classes
    private class ShowDialogCallResponse {
        private int buttonType;

        public ShowDialogCallResponse(int aButtonType) {
            buttonType = aButtonType;
        }
    }
    //endregion
}
