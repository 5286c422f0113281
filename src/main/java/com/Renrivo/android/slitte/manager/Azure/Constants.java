package com.Renrivo.android.slitte.manager.Azure;

// The Microsoft Graph scopes AuthenticationManager asks for (the same as LoginManager's sign-in).
final class Constants {
    static final String[] SCOPES = {"https://graph.microsoft.com/User.Read"};
}
