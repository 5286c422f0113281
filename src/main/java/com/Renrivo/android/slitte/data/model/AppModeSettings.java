package com.Renrivo.android.slitte.data.model;

/**
 * The kiosk ("app mode") settings, stored as JSON.
 */
public class AppModeSettings {

    private boolean enabled;
    private boolean forceRestartAfterLeaving;
    private boolean deactivateLogin;
    private boolean deactivateLogout;
    private boolean nfcAlwaysEnabled;
    private int tappId;
    private int automaticReload;
    private int tapCount;
    private int automaticClose;
    private String password;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isForceRestartAfterLeaving() { return forceRestartAfterLeaving; }
    public void setForceRestartAfterLeaving(boolean forceRestartAfterLeaving) { this.forceRestartAfterLeaving = forceRestartAfterLeaving; }
    public boolean isDeactivateLogin() { return deactivateLogin; }
    public void setDeactivateLogin(boolean deactivateLogin) { this.deactivateLogin = deactivateLogin; }
    public boolean isDeactivateLogout() { return deactivateLogout; }
    public void setDeactivateLogout(boolean deactivateLogout) { this.deactivateLogout = deactivateLogout; }
    public boolean isNFCAlwaysEnabled() { return nfcAlwaysEnabled; }
    public void setNfcAlwaysEnabled(boolean nfcAlwaysEnabled) { this.nfcAlwaysEnabled = nfcAlwaysEnabled; }
    public int getTappId() { return tappId; }
    public void setTappId(int tappId) { this.tappId = tappId; }
    public int getAutomaticReload() { return automaticReload; }
    public void setAutomaticReload(int automaticReload) { this.automaticReload = automaticReload; }
    public int getTapCount() { return tapCount; }
    public void setTapCount(int tapCount) { this.tapCount = tapCount; }
    public int getAutomaticClose() { return automaticClose; }
    public void setAutomaticClose(int automaticClose) { this.automaticClose = automaticClose; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
