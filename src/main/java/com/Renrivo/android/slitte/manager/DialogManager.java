package com.Renrivo.android.slitte.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.DialogCheckBoxAdapter;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;

public enum DialogManager
{
    INSTANCE;

    private static Dialog m_ShowOnceDialog;

    /**
     * <p>
     * Shows a dialog.
     * </p>
     *
     * @param activity          Activity to show the dialog on.
     * @param title             String to set as title.
     * @param text              String to set as text in dialog.
     * @param negativeBtnText   String to set as text of the negative button. If negativeBtnText is empty, button gets not created.
     * @param negativeBtnClick  View.OnClickListener for the negative button.
     * @param cancelable        Determines if the dialog should be cancelable
     *
     * @return Created Dialog
     */
    public static Dialog showPushDialog(final Activity activity, final String title, final String text,
            final String negativeBtnText, final View.OnClickListener negativeBtnClick, final boolean cancelable)
    {
        Logger.enter();
        return create(activity, title, text, negativeBtnText, negativeBtnClick, null, null, cancelable);
    }

    /**
     * <p>
     * Shows a dialog.
     * </p>
     *
     * @param activity          Activity to show the dialog on.
     * @param title             String to set as title.
     * @param text              String to set as text in dialog.
     * @param negativeBtnText   String to set as text of the negative button. If negativeBtnText is empty, button gets not created.
     * @param negativeBtnClick  View.OnClickListener for the negative button.
     * @param cancelable        Determines if the dialog should be cancelable
     *
     * @return Created Dialog
     */
    public static Dialog show(final Activity activity, final String title, final String text,
            final String negativeBtnText, final View.OnClickListener negativeBtnClick, final boolean cancelable)
    {
        Logger.enter();
        return create(activity, title, text, negativeBtnText, negativeBtnClick, null, null, cancelable);
    }

    /**
     * <p>
     * Shows a dialog.
     * </p>
     *
     * @param activity          Activity to show the dialog on.
     * @param title             String to set as title.
     * @param text              String to set as text in dialog.
     * @param negativeBtnText   String to set as text of the negative button. If negativeBtnText is empty, button gets not created.
     * @param negativeBtnClick  View.OnClickListener for the negative button.
     * @param positiveBtnText   String to set as text of the positive button. If positiveBtnText is empty, button gets not created.
     * @param positiveBtnClick  View.OnClickListener for the positive button.
     * @param cancelable        Determines if the dialog should be cancelable
     *
     * @return Created Dialog
     */
    public static Dialog show(final Activity activity, final String title, final String text,
            final String negativeBtnText, final View.OnClickListener negativeBtnClick,
            final String positiveBtnText, final View.OnClickListener positiveBtnClick, final boolean cancelable)
    {
        Logger.enter();
        return create(activity, title, text, negativeBtnText, negativeBtnClick, positiveBtnText, positiveBtnClick, cancelable);
    }

    /**
     * <p>
     * Creates the dialog.
     * </p>
     *
     * @param activity          See {@link #showPushDialog(Activity, String, String, String, View.OnClickListener, boolean)}.
     * @param title             See {@link #showPushDialog(Activity, String, String, String, View.OnClickListener, boolean)}.
     * @param text              See {@link #showPushDialog(Activity, String, String, String, View.OnClickListener, boolean)}.
     * @param negativeBtnText   See {@link #showPushDialog(Activity, String, String, String, View.OnClickListener, boolean)}.
     * @param negativeBtnClick  See {@link #showPushDialog(Activity, String, String, String, View.OnClickListener, boolean)}.
     * @param positiveBtnText   See {@link #show(Activity, String, String, String, View.OnClickListener, String, View.OnClickListener, boolean)}.
     * @param positiveBtnClick  See {@link #show(Activity, String, String, String, View.OnClickListener, String, View.OnClickListener, boolean)}.
     * @param cancelable        Determines if the dialog should be cancelable
     *
     * @return Created Dialog
     */
    @SuppressLint("InlinedApi")
    private static Dialog create(final Activity activity, final String title, final String text,
            final String negativeBtnText, final View.OnClickListener negativeBtnClick, final String positiveBtnText,
            final View.OnClickListener positiveBtnClick, final boolean cancelable)
    {
        Logger.enter();

        final ChaynsAlertDialog dialog = new ChaynsAlertDialog(activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setCancelable(cancelable);

        dialog.setTitle(title);
        dialog.setMessage(text);

        if (!TextUtils.isEmpty(negativeBtnText))
        {
            dialog.setNegativeButton(negativeBtnText, negativeBtnClick);
        }

        if (!TextUtils.isEmpty(positiveBtnText))
        {
            dialog.setPositiveButton(positiveBtnText, positiveBtnClick);
        }

        if (activity != null && !activity.isFinishing())
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_ShowOnceDialog == null || !m_ShowOnceDialog.isShowing())
                    {
                        m_ShowOnceDialog = dialog;
                        m_ShowOnceDialog.show();
                    }
                }
            });
        }

        //noinspection ConstantConditions
        if (m_ShowOnceDialog == null || !m_ShowOnceDialog.isShowing())
        {
            m_ShowOnceDialog = dialog;
        }
        return m_ShowOnceDialog;
    }

    /**
     * <p>
     *     Sets text to dialog. If text is empty, the text view of the dialog will be hidden.
     * </p>
     * @param dialog Dialog to add text.
     * @param text Text which should be set to the dialog.
     */
    public static void setText(final Dialog dialog, final String text)
    {
        Logger.enter();

        if (dialog != null)
        {
            TextView tvText = (TextView)dialog.findViewById(R.id.tvText);
            if (tvText != null)
            {
                if (!TextUtils.isEmpty(text))
                {
                    tvText.setText(text);
                    tvText.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * <p>
     * Shows a dialog with an Ok button.
     * </p>
     *
     * @param activity  Activity to show the dialog on.
     * @param text      String to set as text in dialog.
     * @param okClick   View.OnClickListener for the Ok button.
     * @param cancelable        Determines if the dialog should be cancelable
     *
     * @return Dialog which was shown
     */
    public static Dialog showOkDialog(final Activity activity, final String text, final View.OnClickListener okClick, final boolean cancelable)
    {
        Logger.enter();
        return DialogManager.show(activity, null, text, activity.getString(R.string.ok), okClick, cancelable);
    }

    /**
     * <p>
     * Hide NoConnectionDialog.
     * </p>
     */
    public static void hideNoConnectionDialog()
    {
        Logger.enter();

        if (m_NoConnectionDialog != null)
        {
            if (m_NoConnectionDialog.isShowing())
            {
                m_NoConnectionDialog.dismiss();
            }

            m_NoConnectionDialog = null;
        }
    }

    private static Dialog m_NoConnectionDialog;

    /**
     * <p>
     * Show dialog to show that the first order was sent.
     * </p>
     *
     * @param activity  Activity which will show the dialog
     * @param posBtnClick View.OnClickListener for the Ok button.
     * @param negBtnClick View.OnClickListener for the Cancel button.
     *
     */
    public static void showFirstOrderDialog(final Activity activity, final View.OnClickListener posBtnClick, final View.OnClickListener negBtnClick)
    {
        Logger.enter();
        DialogManager.show(activity, SlitteApp.getAppContext().getString(R.string.first_order_notification_title), SlitteApp.getAppContext().getString(R.string.first_order_notification_text), SlitteApp.getAppContext().getString(R.string.ok), posBtnClick, SlitteApp.getAppContext().getString(R.string.cancel), negBtnClick, false);
    }

    /**
     * <p>
     * Shows a yes/no dialog.
     * </p>
     *
     * @param activity  Activity to show the dialog on.
     * @param title_resource_id resource id of the title of the dialog
     * @param text      String to set as text in dialog.
     * @param yesClick  View.OnClickListener for the Yes button.
     * @param noClick   View.OnClickListener for the No button.
     * @param cancelable        Determines if the dialog should be cancelable
     *
     * @return The shown dialog
     */
    public static Dialog showYesNoDialog(final Activity activity, final int title_resource_id, final String text, final View.OnClickListener yesClick, final View.OnClickListener noClick, final boolean cancelable)
    {
        Logger.enter();
        return DialogManager.show(activity, title_resource_id != -1 ? SlitteApp.getAppContext().getString(title_resource_id) : null, text, SlitteApp.getAppContext().getString(R.string.yes), yesClick, SlitteApp.getAppContext().getString(R.string.no), noClick, cancelable);
    }

    /**
     * Shows a progress dialog
     *
     * @param activity the calling activity
     * @param title String for title of the dialog
     * @param message String for message of the dialog
     * @return Dialog just created
     */
    @SuppressWarnings("deprecation")
	public static ProgressDialog showProgressDialog(final Activity activity, final String title, final String message)
    {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setProgress(0);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Open the chose categories dialog
     *
     * @param activity The activity
     * @param adapter the values in the combo box
     * @param onChange interface for the callback to be set
     */
    public static void showComboBoxDialogNew(final Activity activity, final DialogCheckBoxAdapter adapter, final IPushPreferenceChange onChange)
    {
        Logger.enter();

        ListView listView = new ListView(activity);
        listView.setDivider(SlitteApp.getAppContext().getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ((DialogCheckBox)adapter.getItem(position)).setActive(!((DialogCheckBox)adapter.getItem(position)).getActive());

                if (position == 0 && !((DialogCheckBox)adapter.getItem(0)).getActive())
                {
                    ((DialogCheckBox)adapter.getItem(1)).setActive(false);
                    onChange.callback(1, ((DialogCheckBox)adapter.getItem(1)).getActive());

                    ((DialogCheckBox)adapter.getItem(2)).setActive(false);
                    onChange.callback(2, ((DialogCheckBox)adapter.getItem(1)).getActive());
                }
                else if (position != 0 && ((DialogCheckBox)adapter.getItem(position)).getActive())
                {
                    ((DialogCheckBox)adapter.getItem(0)).setActive(true);
                    onChange.callback(0, ((DialogCheckBox)adapter.getItem(0)).getActive());
                }

                onChange.callback(position, ((DialogCheckBox)adapter.getItem(position)).getActive());
            }
        });

        adapter.setOnChangeListener(onChange);

        ChaynsAlertDialog alert_dialog = new ChaynsAlertDialog(activity);
        alert_dialog.setColorManager(ColorManager.getINSTANCE());
        alert_dialog.setCancelable(false);
        alert_dialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (onChange != null)
                {
                    onChange.dialogClosed();
                }
            }
        });

        alert_dialog.setView(listView);
        alert_dialog.show();
    }

    /**
     * @param activity Activity which will show the dialog
     * @param view View which should be shown
     * @param positiveButtonText text for the negative (cancel) button
     * @param cancelCallback ICallback which should be called if cancel button is pressed. May be null
     * @param okButtonText text for the ok button
     * @param okCallback ICallback which should be called when the ok button is pressed. May be null
     * @return The dialog which was just created
     */
    public static Dialog showCustomViewDialog(final Activity activity, final View view, final String positiveButtonText, final ICallback cancelCallback, final String okButtonText, final ICallback okCallback)
    {
        ChaynsAlertDialog dialog = new ChaynsAlertDialog(activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setView(view);

        if (positiveButtonText != null)
        {
            dialog.setNegativeButton(positiveButtonText, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (cancelCallback != null)
                    {
                        cancelCallback.callback();
                    }
                }
            });
        }

        if (okButtonText != null)
        {
            dialog.setPositiveButton(okButtonText, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (okCallback != null)
                    {
                        okCallback.callback();
                    }
                }
            });
        }

        dialog.show();
        return dialog;
    }

    /**
     * Input Dialog
     *
     * @param context the context
     * @param callback IValueCallback whith the Input String, if Cancel return null
     */
    public static void showInputDialog(final Context context, final IValueCallback<String> callback, final String startValue)
    {
        showInputDialog(context, callback, startValue, false);
    }

    /**
     * Input Dialog
     *
     * @param context the context
     * @param callback IValueCallback whith the Input String, if Cancel return null
     * @startValue text which should be shown at the beginning
     * @isNumber if true the text dialog has a number keyboard
     */
    public static void showInputDialog(final Context context, final IValueCallback<String> callback, final String startValue, final boolean isNumber)
    {
        showInputDialog(context, -1, callback, startValue, isNumber, -1, -1);
    }

    /**
     * Input Dialog
     *
     * @param context the context
     * @param callback IValueCallback whith the Input String, if Cancel return null
     * @startValue text which should be shown at the beginning
     * @isNumber if true the input field has a number keyboard
     * @maxNumber if isNumber true, the maximum number which can be inserted (startValue is not checked against it)
     */
    public static void showInputDialog(final Context context, final IValueCallback<String> callback, final String startValue, final boolean isNumber, final int maxNumber)
    {
        showInputDialog(context, -1, callback, startValue, isNumber, maxNumber, -1);
    }

    /**
     * Input Dialog
     *
     * @param context the context
     * @param titleResId id of the string resource which is shown as message
     * @param callback IValueCallback whith the Input String, if Cancel return null
     * @param timeout Timeout in seconds
     */
    public static void showInputDialog(final Context context, final int titleResId, final IValueCallback<String> callback, final int timeout)
    {
        showInputDialog(context, titleResId, callback, null, false, -1, timeout);
    }

    /**
     * Input Dialog
     *
     * @param context the context
     * @param titleResId id of the string resource which is shown as message
     * @param callback IValueCallback whith the Input String, if Cancel return null
     * @param startValue text which should be shown at the beginning
     * @param isNumber if true the input field has a number keyboard
     * @param maxNumber the maximum number which can be inserted (startValue is not checked against it)
     * @param timeout Timeout in seconds
     */
    public static void showInputDialog(final Context context, final int titleResId, final IValueCallback<String> callback, final String startValue, final boolean isNumber, final int maxNumber, final int timeout)
    {
        final ChaynsAlertDialog alert = new ChaynsAlertDialog(context);
        alert.setColorManager(ColorManager.getINSTANCE());

        if (titleResId > 0)
        {
            alert.setMessage(titleResId);
        }

        alert.setCancelable(false);

        final EditText inputField = new EditText(context);
        inputField.setTextColor(ColorManager.getINSTANCE().getBodyText());
        inputField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (startValue != null)
        {
            inputField.setText(startValue);
        }

        if (isNumber)
        {
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else
        {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        alert.setView(inputField);

        alert.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String value = inputField.getText() + "";

                if (callback != null)
                {
                    callback.callback(value);
                }
            }
        });

        alert.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback != null)
                {
                    callback.callback(null);
                }
            }
        });

        alert.show();

        final View ok = alert.getPositiveButton();

        inputField.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String value = inputField.getText() + "";
                if (isNumber && value.trim().length() > 0)
                {
                    int number = -1;
                    try
                    {
                        number = Integer.parseInt(value);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (number >= 0)
                    {
                        if (maxNumber >= 0 && number > maxNumber)
                        {
                            inputField.setText(maxNumber + "");
                        }

                        ok.setEnabled(true);
                    }
                    else
                    {
                        ok.setEnabled(false);
                    }
                }
                else
                {
                    ok.setEnabled(value.trim().length() > 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        ok.setEnabled(inputField.getText().toString().trim().length() > 0);

        if (timeout > 0)
        {
            new Handler(context.getMainLooper()).postDelayed(new Runnable()
            {
                public void run()
                {
                    if (alert != null && alert.isShowing())
                    {
                        try
                        {
                            alert.dismiss();

                            if (callback != null)
                            {
                                callback.callback(null);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }, timeout * 1000);
        }
    }

    /**
     * @param activity activity
     * @param items RadioButton items
     * @param checkedItem checked item
     * @param onClickListener OnClickListener
     */
    public static void showRadioButtonDialog(final Activity activity, final CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onClickListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showPermissionReasonDialog(Context context, int messageId,
            final IValueCallback<Integer> callback)
    {
        if (!m_permissionDialogShown && callback != null)
        {
            m_permissionDialogShown = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setMessage(messageId);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.STR_PERMISSION_DIALOG_OK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    callback.callback(1);
                }
            });
            builder.setNeutralButton(R.string.STR_PERMISSION_DIALOG_CANCEL, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    callback.callback(0);
                }
            });
            builder.setNegativeButton(R.string.STR_PERMISSION_DIALOG_NO, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    callback.callback(-1);
                }
            });
            builder.show();
        }
        else
        {
            if (callback != null)
            {
                callback.callback(0);
            }
        }
    }

    private static boolean m_permissionDialogShown = false;
}
