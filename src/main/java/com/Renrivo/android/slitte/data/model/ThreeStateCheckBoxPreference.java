/*
 * Wraps a PushSetting as a checkbox row whose icon reflects the combined notification flags:
 * display, sound, vibration and an optional voice flag. Getters and setters read and write
 * straight through to the held PushSetting, so changes show up for anyone else holding that
 * object. getDrawable picks one of three preloaded icons from those flags and tints it for the
 * colour mode, while setEnabled switches every flag together. Voice is a nullable Boolean, and
 * null marks a setting without a voice option, so it is then neither changed nor required.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class ThreeStateCheckBoxPreference {

    private String m_title = null;
    private String m_summary = null;
    private int key;
    private PushSetting settings;
    private boolean enabled = true;

    private String m_sActiveSound = "Sound";
    /**
     * These strings and the drawables below are loaded from the app context when the object is
     * created, so SlitteApp must already have its context by then.
     */
    private String m_sActiveVibrate = SlitteApp.getAppContext().getString(R.string.title_push_vibration);
    private String m_sText2Speech = SlitteApp.getAppContext().getString(R.string.title_push_language);

    private Drawable m_dUnChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.baseline_check_box_outline_blank_black_48);
    private Drawable m_dChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.baseline_check_box_black_48);
    private Drawable m_dTristate = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.baseline_indeterminate_check_box_black_48);

    public ThreeStateCheckBoxPreference(String title, String summary, int key, PushSetting settings) {
        m_title = title;
        m_summary = summary;
        this.key = key;
        this.settings = settings;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSummary() {
        return m_summary;
    }

    public void setSummary(String summary){ m_summary = summary; }

    public int getKey() {
        return key;
    }

    /**
     * Key 0 reflects only the display flag. Any other key is checked only when sound, vibration
     * and display are all on and voice is on or null. Any single active flag gives the
     * indeterminate icon, and none gives unchecked. Example: sound on with all others off gives
     * tristate.
     */
    public Drawable getDrawable(){
        Drawable drawable = m_dUnChecked;

        if(key == 0){
            drawable = getActivePush() ? m_dChecked : m_dUnChecked;
        }
        else {
            if(getActiveSound() && getActiveVibrate() && getActivePush() && (getActiveSpeech() == null || getActiveSpeech())){
                drawable = m_dChecked;
            }
            else if(getActiveSound())
                drawable = m_dTristate;
            else if(getActiveVibrate())
                drawable = m_dTristate;
            else if(getActivePush())
                drawable = m_dTristate;
            else if(getActiveSpeech() != null && getActiveSpeech())
                drawable = m_dTristate;
        }

        int color = ColorManager.getINSTANCE().getMenuActiveIcon();
        // The chosen drawable is tinted in place: white in dark mode, otherwise the menu's
        // active-icon colour.
        drawable.setColorFilter(ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK ? Color.WHITE : color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public boolean getActivePush(){
        return settings.isDisplay();
    }

    public void setActivePush(boolean active){
        settings.setDisplay(active);
    }

    public boolean getActiveSound(){
        return settings.isSound();
    }

    public void setActiveSound(boolean active){
        settings.setSound(active);
    }

    public boolean getActiveVibrate()
    {
        return settings.isVibration();
    }

    public Boolean getActiveSpeech()
    {
        return settings.getVoice();
    }

    public void setActiveVibrate(boolean active)
    {
        settings.setVibration(active);
    }

    public void setActiveSpeech(boolean active)
    {
        settings.setVoice(active);
    }

    public String getActiveSoundString(){ return m_sActiveSound; }
    public String getActiveVibrateString(){return m_sActiveVibrate; }
    public String getActiveSpeachString(){ return m_sText2Speech; }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The enabled field is stored here, but the push flags are written into the PushSetting. Voice
     * is touched only when it is non-null, so a setting without a voice option keeps null.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if(enabled){
            setActivePush(true);
            setActiveSound(true);
            setActiveVibrate(true);
            if(getActiveSpeech() != null)
                setActiveSpeech(true);
        }
        else{
            setActivePush(false);
            setActiveSound(false);
            setActiveVibrate(false);
            if(getActiveSpeech() != null)
                setActiveSpeech(false);
        }
    }

    public PushSetting getSettings() {
        return settings;
    }

    public enum States{
        UNCHECKED,
        CHECKED,
        TRISTATE
    }
}
