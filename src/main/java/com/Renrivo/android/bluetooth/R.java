package com.Renrivo.android.bluetooth;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130968658;
        public static final int circleCrop = 2130968682;
        public static final int colorScheme = 2130968704;
        public static final int imageAspectRatio = 2130968814;
        public static final int imageAspectRatioAdjust = 2130968815;
        public static final int scopeUris = 2130968906;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099738;
        public static final int common_google_signin_btn_text_dark_default = 2131099739;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099740;
        public static final int common_google_signin_btn_text_dark_focused = 2131099741;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099742;
        public static final int common_google_signin_btn_text_light = 2131099743;
        public static final int common_google_signin_btn_text_light_default = 2131099744;
        public static final int common_google_signin_btn_text_light_disabled = 2131099745;
        public static final int common_google_signin_btn_text_light_focused = 2131099746;
        public static final int common_google_signin_btn_text_light_pressed = 2131099747;
        public static final int common_google_signin_btn_tint = 2131099748;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230874;
        public static final int common_google_signin_btn_icon_dark = 2131230875;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230876;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230877;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230878;
        public static final int common_google_signin_btn_icon_disabled = 2131230879;
        public static final int common_google_signin_btn_icon_light = 2131230880;
        public static final int common_google_signin_btn_icon_light_focused = 2131230881;
        public static final int common_google_signin_btn_icon_light_normal = 2131230882;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230883;
        public static final int common_google_signin_btn_text_dark = 2131230884;
        public static final int common_google_signin_btn_text_dark_focused = 2131230885;
        public static final int common_google_signin_btn_text_dark_normal = 2131230886;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230887;
        public static final int common_google_signin_btn_text_disabled = 2131230888;
        public static final int common_google_signin_btn_text_light = 2131230889;
        public static final int common_google_signin_btn_text_light_focused = 2131230890;
        public static final int common_google_signin_btn_text_light_normal = 2131230891;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230892;
        public static final int googleg_disabled_color_18 = 2131230909;
        public static final int googleg_standard_color_18 = 2131230910;
        public static final int ic_launcher = 2131230922;
    }

    public static final class id {
        public static final int adjust_height = 2131296286;
        public static final int adjust_width = 2131296287;
        public static final int auto = 2131296297;
        public static final int dark = 2131296381;
        public static final int icon_only = 2131296436;
        public static final int light = 2131296501;
        public static final int none = 2131296553;
        public static final int standard = 2131296691;
        public static final int wide = 2131296821;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361806;
    }

    public static final class string {
        public static final int app_name = 2131624123;
        public static final int common_google_play_services_enable_button = 2131624198;
        public static final int common_google_play_services_enable_text = 2131624199;
        public static final int common_google_play_services_enable_title = 2131624200;
        public static final int common_google_play_services_install_button = 2131624201;
        public static final int common_google_play_services_install_text = 2131624202;
        public static final int common_google_play_services_install_title = 2131624203;
        public static final int common_google_play_services_notification_ticker = 2131624205;
        public static final int common_google_play_services_unknown_issue = 2131624206;
        public static final int common_google_play_services_unsupported_text = 2131624207;
        public static final int common_google_play_services_update_button = 2131624208;
        public static final int common_google_play_services_update_text = 2131624209;
        public static final int common_google_play_services_update_title = 2131624210;
        public static final int common_google_play_services_updating_text = 2131624211;
        public static final int common_google_play_services_wear_update_text = 2131624212;
        public static final int common_open_on_phone = 2131624213;
        public static final int common_signin_button_text = 2131624214;
        public static final int common_signin_button_text_long = 2131624215;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689478;
        public static final int AppTheme = 2131689479;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
