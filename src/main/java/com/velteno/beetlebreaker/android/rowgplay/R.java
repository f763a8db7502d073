package com.velteno.beetlebreaker.android.rowgplay;

public final class R {
    public static final class attr {
        /**  Ads 


          @attr name com.velteno.beetlebreaker.android.rowgplay:adSize
        */
        public static final int adSize = 0x7f010000;
        /**  Specifies the ad unit ID. 


          @attr name com.velteno.beetlebreaker.android.rowgplay:adUnitId
        */
        public static final int adUnitId = 0x7f010001;
        /**  MapFragment 


          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraBearing
        */
        public static final int cameraBearing = 0x7f010003;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraTargetLat
        */
        public static final int cameraTargetLat = 0x7f010004;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraTargetLng
        */
        public static final int cameraTargetLng = 0x7f010005;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraTilt
        */
        public static final int cameraTilt = 0x7f010006;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraZoom
        */
        public static final int cameraZoom = 0x7f010007;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:uiCompass
        */
        public static final int uiCompass = 0x7f010008;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:uiRotateGestures
        */
        public static final int uiRotateGestures = 0x7f010009;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:uiScrollGestures
        */
        public static final int uiScrollGestures = 0x7f01000a;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:uiTiltGestures
        */
        public static final int uiTiltGestures = 0x7f01000b;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:uiZoomControls
        */
        public static final int uiZoomControls = 0x7f01000c;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:uiZoomGestures
        */
        public static final int uiZoomGestures = 0x7f01000d;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:useViewLifecycle
        */
        public static final int useViewLifecycle = 0x7f01000e;
        /**
          @attr name com.velteno.beetlebreaker.android.rowgplay:zOrderOnTop
        */
        public static final int zOrderOnTop = 0x7f01000f;
        /**  MapFragment 


          @attr name com.velteno.beetlebreaker.android.rowgplay:mapType
        */
        public static final int mapType = 0x7f010002;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f060009;
        public static final int common_signin_btn_dark_text_default=0x7f060000;
        public static final int common_signin_btn_dark_text_disabled=0x7f060002;
        public static final int common_signin_btn_dark_text_focused=0x7f060003;
        public static final int common_signin_btn_dark_text_pressed=0x7f060001;
        public static final int common_signin_btn_default_background=0x7f060008;
        public static final int common_signin_btn_light_text_default=0x7f060004;
        public static final int common_signin_btn_light_text_disabled=0x7f060006;
        public static final int common_signin_btn_light_text_focused=0x7f060007;
        public static final int common_signin_btn_light_text_pressed=0x7f060005;
        public static final int common_signin_btn_text_dark=0x7f06000b;
        public static final int common_signin_btn_text_light=0x7f06000c;
        public static final int error_message=0x7f06000a;
    }
    public static final class drawable {
        public static final int background_burstly=0x7f020000;
        public static final int burstly_button=0x7f020001;
        public static final int common_signin_btn_icon_dark=0x7f020002;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020003;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020004;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020005;
        public static final int common_signin_btn_icon_disabled_light=0x7f020006;
        public static final int common_signin_btn_icon_focus_dark=0x7f020007;
        public static final int common_signin_btn_icon_focus_light=0x7f020008;
        public static final int common_signin_btn_icon_light=0x7f020009;
        public static final int common_signin_btn_icon_normal_dark=0x7f02000a;
        public static final int common_signin_btn_icon_normal_light=0x7f02000b;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000c;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000d;
        public static final int common_signin_btn_text_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000f;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020011;
        public static final int common_signin_btn_text_disabled_light=0x7f020012;
        public static final int common_signin_btn_text_focus_dark=0x7f020013;
        public static final int common_signin_btn_text_focus_light=0x7f020014;
        public static final int common_signin_btn_text_light=0x7f020015;
        public static final int common_signin_btn_text_normal_dark=0x7f020016;
        public static final int common_signin_btn_text_normal_light=0x7f020017;
        public static final int common_signin_btn_text_pressed_dark=0x7f020018;
        public static final int common_signin_btn_text_pressed_light=0x7f020019;
        public static final int def_theme_background=0x7f02001a;
        public static final int def_theme_button_bg_accept=0x7f02001b;
        public static final int def_theme_button_bg_decline=0x7f02001c;
        public static final int def_theme_button_bg_links=0x7f02001d;
        public static final int def_theme_input_box=0x7f02001e;
        public static final int ic_launcher=0x7f02001f;
        public static final int ic_plusone_medium_off_client=0x7f020020;
        public static final int ic_plusone_small_off_client=0x7f020021;
        public static final int ic_plusone_standard_off_client=0x7f020022;
        public static final int ic_plusone_tall_off_client=0x7f020023;
    }
    public static final class id {
        public static final int bannerview=0x7f070005;
        public static final int velteno_acceptButton=0x7f070011;
        public static final int velteno_ageEditText=0x7f07000e;
        public static final int velteno_ageLabelTextView=0x7f07000d;
        public static final int velteno_declineButton=0x7f070010;
        public static final int velteno_iAcceptLabel=0x7f07000f;
        public static final int velteno_introTextView=0x7f07000c;
        public static final int velteno_introTitleView=0x7f07000b;
        public static final int velteno_mainLayout=0x7f07000a;
        public static final int velteno_privacyButton=0x7f070012;
        public static final int velteno_scrollView=0x7f070009;
        public static final int velteno_termsButton=0x7f070013;
        public static final int velteno_eulaButton=0x7f070014;
        public static final int fragment_container=0x7f070008;
        public static final int hybrid=0x7f070004;
        public static final int greeting=0x7f070007;
        public static final int main_ui_container=0x7f070006;
        public static final int none=0x7f070000;
        public static final int normal=0x7f070001;
        public static final int satellite=0x7f070002;
        public static final int terrain=0x7f070003;
        public static final int webview=0x7f070015;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int social=0x7f030001;
        public static final int terms=0x7f030002;
        public static final int webview=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040016;
        public static final int auth_client_needs_enabling_title=0x7f04002c;
        public static final int auth_client_needs_installation_title=0x7f04002d;
        public static final int auth_client_needs_update_title=0x7f04002e;
        public static final int auth_client_play_services_err_notification_msg=0x7f04002f;
        public static final int auth_client_requested_by_msg=0x7f040030;
        public static final int auth_client_using_bad_version_title=0x7f04002b;
        public static final int billing_not_supported_message=0x7f040034;
        public static final int billing_not_supported_title=0x7f040033;
        public static final int cannot_connect_message=0x7f040036;
        public static final int cannot_connect_title=0x7f040035;
        public static final int velteno_acceptButton=0x7f040006;
        public static final int velteno_acceptButtonNoTerms=0x7f040008;
        public static final int velteno_ageLabel=0x7f040003;
        public static final int velteno_ageOver30=0x7f040012;
        public static final int velteno_criteriaNotMetDescription=0x7f04000e;
        public static final int velteno_criteriaNotMetTitle=0x7f04000d;
        public static final int velteno_declineButton=0x7f040007;
        public static final int velteno_declineButtonNoTerms=0x7f040009;
        public static final int velteno_declineErrorButton=0x7f040011;
        public static final int velteno_declineErrorDescription=0x7f040015;
        public static final int velteno_declineErrorDescriptionNoTerms=0x7f040010;
        public static final int velteno_declineErrorTitle=0x7f04000f;
        public static final int velteno_defaultEulaUrl=0x7f04000c;
        public static final int velteno_defaultPrivacyPolicyUrl=0x7f04000b;
        public static final int velteno_defaultTermsOfServiceUrl=0x7f04000a;
        public static final int velteno_eulaButton=0x7f040005;
        public static final int velteno_iAcceptLabel=0x7f040013;
        public static final int velteno_introText=0x7f040002;
        public static final int velteno_introTitle=0x7f040001;
        public static final int velteno_language=0x7f040000;
        public static final int velteno_privacyPolicyButton=0x7f040014;
        public static final int velteno_termsButton=0x7f040004;
        public static final int com_crashlytics_android_build_id=0x7f040031;
        public static final int common_google_play_services_enable_button=0x7f04001d;
        public static final int common_google_play_services_enable_text=0x7f04001c;
        public static final int common_google_play_services_enable_title=0x7f04001b;
        public static final int common_google_play_services_install_button=0x7f04001a;
        public static final int common_google_play_services_install_text_phone=0x7f040018;
        public static final int common_google_play_services_install_text_tablet=0x7f040019;
        public static final int common_google_play_services_install_title=0x7f040017;
        public static final int common_google_play_services_invalid_account_text=0x7f040023;
        public static final int common_google_play_services_invalid_account_title=0x7f040022;
        public static final int common_google_play_services_network_error_text=0x7f040021;
        public static final int common_google_play_services_network_error_title=0x7f040020;
        public static final int common_google_play_services_unknown_issue=0x7f040024;
        public static final int common_google_play_services_unsupported_date_text=0x7f040027;
        public static final int common_google_play_services_unsupported_text=0x7f040026;
        public static final int common_google_play_services_unsupported_title=0x7f040025;
        public static final int common_google_play_services_update_button=0x7f040028;
        public static final int common_google_play_services_update_text=0x7f04001f;
        public static final int common_google_play_services_update_title=0x7f04001e;
        public static final int common_signin_button_text=0x7f040029;
        public static final int common_signin_button_text_long=0x7f04002a;
        public static final int help_url=0x7f040039;
        public static final int learn_more=0x7f040038;
        public static final int level_pack_1=0x7f04003b;
        public static final int recent_transactions=0x7f04003a;
        public static final int restoring_transactions=0x7f040037;
        public static final int success=0x7f040040;
        public static final int permission_not_granted=0x7f04003d;
        public static final int cancelled=0x7f04003c;
        public static final int ok=0x7f04003e;
        public static final int hello_user=0x7f04003f;
        public static final int facebook_app_id=0x7f040049;
        public static final int google_app_id=0x7f040032;
        public static final int successfully_posted_post=0x7f040041;
        public static final int error=0x7f040042;
        public static final int status_update=0x7f040043;
        public static final int photo_post=0x7f040044;
        public static final int no_friends_selected=0x7f040046;
        public static final int no_place_selected=0x7f040047;
        public static final int pick_seattle_place=0x7f040048;
        public static final int user_name=0x7f04004a;
        public static final int password=0x7f04004b;
        public static final int log_in=0x7f04004c;
        public static final int pointsleaderBoardID=0x7f04004d;
        public static final int starsleaderBoardID=0x7f04004e;
        public static final int show_ad=0x7f04004f;
        public static final int retrieving_ad=0x7f040050;
        public static final int you_picked=0x7f040045;
    }
    public static final class style {
        public static final int termstheme=0x7f050000;
        public static final int BurstlyButton=0x7f050001;
    }
    public static final class styleable {
        /**  Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.velteno.beetlebreaker.android.rowgplay:adSize}</code></td><td> Ads </td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.velteno.beetlebreaker.android.rowgplay:adUnitId}</code></td><td> Specifies the ad unit ID.</td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 1;
        /**  Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing com.velteno.beetlebreaker.android.rowgplay:cameraBearing}</code></td><td> MapFragment </td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat com.velteno.beetlebreaker.android.rowgplay:cameraTargetLat}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng com.velteno.beetlebreaker.android.rowgplay:cameraTargetLng}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt com.velteno.beetlebreaker.android.rowgplay:cameraTilt}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom com.velteno.beetlebreaker.android.rowgplay:cameraZoom}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_mapType com.velteno.beetlebreaker.android.rowgplay:mapType}</code></td><td> MapFragment </td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass com.velteno.beetlebreaker.android.rowgplay:uiCompass}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures com.velteno.beetlebreaker.android.rowgplay:uiRotateGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures com.velteno.beetlebreaker.android.rowgplay:uiScrollGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures com.velteno.beetlebreaker.android.rowgplay:uiTiltGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls com.velteno.beetlebreaker.android.rowgplay:uiZoomControls}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures com.velteno.beetlebreaker.android.rowgplay:uiZoomGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle com.velteno.beetlebreaker.android.rowgplay:useViewLifecycle}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop com.velteno.beetlebreaker.android.rowgplay:zOrderOnTop}</code></td><td></td></tr>
           </table>
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.velteno.beetlebreaker.android.rowgplay.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.


          @attr name com.velteno.beetlebreaker.android.rowgplay:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    };
}
