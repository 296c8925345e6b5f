package com.privito.sdk.mediation.vungle;

public final class R {

    public static final class attr {
        public static final int privitoAdAttributionDefaultText = 2130771968;
        public static final int privitoAdAttributionTextColor = 2130771969;
        public static final int privitoAdAttributionTextFont = 2130771970;
        public static final int privitoAdAttributionTextSize = 2130771971;
        public static final int privitoCallToActionBackgroundColor = 2130771972;
        public static final int privitoCallToActionBackgroundResource = 2130771973;
        public static final int privitoCallToActionDefaultText = 2130771974;
        public static final int privitoCallToActionMargin = 2130771975;
        public static final int privitoCallToActionMarginBottom = 2130771976;
        public static final int privitoCallToActionMarginLeft = 2130771977;
        public static final int privitoCallToActionMarginRight = 2130771978;
        public static final int privitoCallToActionMarginTop = 2130771979;
        public static final int privitoCallToActionMaxLengthEms = 2130771980;
        public static final int privitoCallToActionTextColor = 2130771981;
        public static final int privitoCallToActionTextFont = 2130771982;
        public static final int privitoCallToActionTextSize = 2130771983;
        public static final int privitoCoverImageAlignment = 2130771984;
        public static final int privitoCoverImageBackgroundColor = 2130771985;
        public static final int privitoCoverImageBackgroundResource = 2130771986;
        public static final int privitoCoverImageMarginBottom = 2130771987;
        public static final int privitoCoverImageMarginLeft = 2130771988;
        public static final int privitoCoverImageMarginRight = 2130771989;
        public static final int privitoCoverImageMarginTop = 2130771990;
        public static final int privitoDescriptionMarginLeft = 2130771991;
        public static final int privitoDescriptionMarginRight = 2130771992;
        public static final int privitoDescriptionMaxLengthEms = 2130771993;
        public static final int privitoDescriptionTextColor = 2130771994;
        public static final int privitoDescriptionTextFont = 2130771995;
        public static final int privitoDescriptionTextSize = 2130771996;
        public static final int privitoIconHeight = 2130771997;
        public static final int privitoIconMarginLeft = 2130771998;
        public static final int privitoIconMarginRight = 2130771999;
        public static final int privitoIconWidth = 2130772000;
        public static final int privitoStarRatingStyle = 2130772001;
        public static final int privitoTitleMaxLengthEms = 2130772002;
        public static final int privitoTitleTextColor = 2130772003;
        public static final int privitoTitleTextFont = 2130772004;
        public static final int privitoTitleTextSize = 2130772005;
        public static final int buttonSize = 2130772286;
        public static final int circleCrop = 2130772250;
        public static final int colorScheme = 2130772287;
        public static final int imageAspectRatio = 2130772249;
        public static final int imageAspectRatioAdjust = 2130772248;
        public static final int scopeUris = 2130772288;
    }

    public static final class color {
        public static final int amp_vast_fullscreen_background = 2131623943;
        public static final int common_google_signin_btn_text_dark = 2131624068;
        public static final int common_google_signin_btn_text_dark_default = 2131623967;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623968;
        public static final int common_google_signin_btn_text_dark_focused = 2131623969;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623970;
        public static final int common_google_signin_btn_text_light = 2131624069;
        public static final int common_google_signin_btn_text_light_default = 2131623971;
        public static final int common_google_signin_btn_text_light_disabled = 2131623972;
        public static final int common_google_signin_btn_text_light_focused = 2131623973;
        public static final int common_google_signin_btn_text_light_pressed = 2131623974;
    }

    public static final class dimen {
        public static final int amp_core_rating_star_large = 2131361880;
        public static final int amp_core_rating_star_medium = 2131361881;
        public static final int amp_core_rating_star_small = 2131361882;
    }

    public static final class drawable {
        public static final int amp_core_star_empty_10dp = 2130837588;
        public static final int amp_core_star_empty_16dp = 2130837589;
        public static final int amp_core_star_empty_22dp = 2130837590;
        public static final int amp_core_star_fill_10dp = 2130837591;
        public static final int amp_core_star_fill_16dp = 2130837592;
        public static final int amp_core_star_fill_22dp = 2130837593;
        public static final int amp_core_star_half_fill_10dp = 2130837594;
        public static final int amp_core_star_half_fill_16dp = 2130837595;
        public static final int amp_core_star_half_fill_22dp = 2130837596;
        public static final int amp_vast_ic_error_outline_24dp = 2130837597;
        public static final int amp_vast_ic_fullscreen_24dp = 2130837598;
        public static final int amp_vast_ic_fullscreen_exit_24dp = 2130837599;
        public static final int amp_vast_ic_highlight_off_24dp = 2130837600;
        public static final int amp_vast_ic_mute_24dp = 2130837601;
        public static final int amp_vast_ic_pause_circle_outline_24dp = 2130837602;
        public static final int amp_vast_ic_play_circle_outline_24dp = 2130837603;
        public static final int amp_vast_ic_replay_24dp = 2130837604;
        public static final int amp_vast_ic_unmute_24dp = 2130837605;
        public static final int amp_vast_selector_mute = 2130837606;
        public static final int common_full_open_on_phone = 2130837611;
        public static final int common_google_signin_btn_icon_dark = 2130837612;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837613;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837614;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837615;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837616;
        public static final int common_google_signin_btn_icon_light = 2130837617;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837618;
        public static final int common_google_signin_btn_icon_light_focused = 2130837619;
        public static final int common_google_signin_btn_icon_light_normal = 2130837620;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837621;
        public static final int common_google_signin_btn_text_dark = 2130837622;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837623;
        public static final int common_google_signin_btn_text_dark_focused = 2130837624;
        public static final int common_google_signin_btn_text_dark_normal = 2130837625;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837626;
        public static final int common_google_signin_btn_text_light = 2130837627;
        public static final int common_google_signin_btn_text_light_disabled = 2130837628;
        public static final int common_google_signin_btn_text_light_focused = 2130837629;
        public static final int common_google_signin_btn_text_light_normal = 2130837630;
        public static final int common_google_signin_btn_text_light_pressed = 2130837631;
    }

    public static final class id {
        public static final int DEFAULT = 2131689506;
        public static final int DEFAULT_BOLD = 2131689507;
        public static final int LARGE = 2131689519;
        public static final int MEDIUM = 2131689520;
        public static final int MONOSPACE = 2131689508;
        public static final int SANS_SERIF = 2131689509;
        public static final int SERIF = 2131689510;
        public static final int SMALL = 2131689521;
        public static final int adjust_height = 2131689558;
        public static final int adjust_width = 2131689559;
        public static final int amp_core_media_view = 2131689478;
        public static final int amp_vast_close = 2131689479;
        public static final int amp_vast_companion = 2131689480;
        public static final int amp_vast_fullscreen = 2131689481;
        public static final int amp_vast_icon = 2131689482;
        public static final int amp_vast_info = 2131689483;
        public static final int amp_vast_mute = 2131689484;
        public static final int amp_vast_native_view = 2131689485;
        public static final int amp_vast_overlay_view = 2131689486;
        public static final int amp_vast_play_pause = 2131689487;
        public static final int amp_vast_replay = 2131689488;
        public static final int amp_vast_surface = 2131689489;
        public static final int auto = 2131689544;
        public static final int bottom = 2131689511;
        public static final int center = 2131689512;
        public static final int center_horizontal = 2131689513;
        public static final int center_vertical = 2131689514;
        public static final int dark = 2131689568;
        public static final int icon_only = 2131689565;
        public static final int left = 2131689515;
        public static final int light = 2131689569;
        public static final int native_ad_attribution = 2131689639;
        public static final int native_ad_call_to_action = 2131689646;
        public static final int native_ad_choices_container = 2131689641;
        public static final int native_ad_choices_icon = 2131689640;
        public static final int native_ad_icon = 2131689642;
        public static final int native_ad_image = 2131689647;
        public static final int native_ad_media_container = 2131689648;
        public static final int native_ad_star_rating = 2131689645;
        public static final int native_ad_text = 2131689644;
        public static final int native_ad_title = 2131689643;
        public static final int none = 2131689527;
        public static final int right = 2131689516;
        public static final int standard = 2131689566;
        public static final int top = 2131689517;
        public static final int undefine = 2131689518;
        public static final int wide = 2131689567;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558411;
    }

    public static final class layout {
        public static final int amp_core_native_ad_list_card = 2130968610;
        public static final int amp_core_native_ad_story_card = 2130968611;
        public static final int amp_core_native_ad_video_card = 2130968612;
    }

    public static final class string {
        public static final int amp_core_default_ad_attribution_text = 2131296326;
        public static final int amp_core_default_call_to_action_text = 2131296327;
        public static final int common_google_play_services_enable_button = 2131296276;
        public static final int common_google_play_services_enable_text = 2131296277;
        public static final int common_google_play_services_enable_title = 2131296278;
        public static final int common_google_play_services_install_button = 2131296279;
        public static final int common_google_play_services_install_text = 2131296280;
        public static final int common_google_play_services_install_title = 2131296281;
        public static final int common_google_play_services_notification_ticker = 2131296282;
        public static final int common_google_play_services_unknown_issue = 2131296283;
        public static final int common_google_play_services_unsupported_text = 2131296284;
        public static final int common_google_play_services_update_button = 2131296285;
        public static final int common_google_play_services_update_text = 2131296286;
        public static final int common_google_play_services_update_title = 2131296287;
        public static final int common_google_play_services_updating_text = 2131296288;
        public static final int common_google_play_services_wear_update_text = 2131296289;
        public static final int common_open_on_phone = 2131296290;
        public static final int common_signin_button_text = 2131296291;
        public static final int common_signin_button_text_long = 2131296292;
    }

    public static final class style {
        public static final int amp_core_call_to_action = 2131427378;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130772248, 2130772249, 2130772250};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] NativeAdView = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005};
        public static final int NativeAdView_privitoAdAttributionDefaultText = 0;
        public static final int NativeAdView_privitoAdAttributionTextColor = 1;
        public static final int NativeAdView_privitoAdAttributionTextFont = 2;
        public static final int NativeAdView_privitoAdAttributionTextSize = 3;
        public static final int NativeAdView_privitoCallToActionBackgroundColor = 4;
        public static final int NativeAdView_privitoCallToActionBackgroundResource = 5;
        public static final int NativeAdView_privitoCallToActionDefaultText = 6;
        public static final int NativeAdView_privitoCallToActionMargin = 7;
        public static final int NativeAdView_privitoCallToActionMarginBottom = 8;
        public static final int NativeAdView_privitoCallToActionMarginLeft = 9;
        public static final int NativeAdView_privitoCallToActionMarginRight = 10;
        public static final int NativeAdView_privitoCallToActionMarginTop = 11;
        public static final int NativeAdView_privitoCallToActionMaxLengthEms = 12;
        public static final int NativeAdView_privitoCallToActionTextColor = 13;
        public static final int NativeAdView_privitoCallToActionTextFont = 14;
        public static final int NativeAdView_privitoCallToActionTextSize = 15;
        public static final int NativeAdView_privitoCoverImageAlignment = 16;
        public static final int NativeAdView_privitoCoverImageBackgroundColor = 17;
        public static final int NativeAdView_privitoCoverImageBackgroundResource = 18;
        public static final int NativeAdView_privitoCoverImageMarginBottom = 19;
        public static final int NativeAdView_privitoCoverImageMarginLeft = 20;
        public static final int NativeAdView_privitoCoverImageMarginRight = 21;
        public static final int NativeAdView_privitoCoverImageMarginTop = 22;
        public static final int NativeAdView_privitoDescriptionMarginLeft = 23;
        public static final int NativeAdView_privitoDescriptionMarginRight = 24;
        public static final int NativeAdView_privitoDescriptionMaxLengthEms = 25;
        public static final int NativeAdView_privitoDescriptionTextColor = 26;
        public static final int NativeAdView_privitoDescriptionTextFont = 27;
        public static final int NativeAdView_privitoDescriptionTextSize = 28;
        public static final int NativeAdView_privitoIconHeight = 29;
        public static final int NativeAdView_privitoIconMarginLeft = 30;
        public static final int NativeAdView_privitoIconMarginRight = 31;
        public static final int NativeAdView_privitoIconWidth = 32;
        public static final int NativeAdView_privitoStarRatingStyle = 33;
        public static final int NativeAdView_privitoTitleMaxLengthEms = 34;
        public static final int NativeAdView_privitoTitleTextColor = 35;
        public static final int NativeAdView_privitoTitleTextFont = 36;
        public static final int NativeAdView_privitoTitleTextSize = 37;
        public static final int[] SignInButton = new int[]{2130772286, 2130772287, 2130772288};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
