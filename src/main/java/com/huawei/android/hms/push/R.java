package com.huawei.android.hms.push;

public final class R {
    public static final class layout {
        public static final int hms_download_progress = 2130968694;
        public static final int hwpush_buttons_layout = 2130968697;
        public static final int hwpush_icons_layout = 2130968698;
        public static final int hwpush_layout2 = 2130968699;
        public static final int hwpush_layout4 = 2130968700;
        public static final int hwpush_layout7 = 2130968701;
        public static final int hwpush_layout8 = 2130968702;
        public static final int upsdk_app_dl_progress_dialog = 2130968862;
        public static final int upsdk_ota_update_view = 2130968863;
    }

    public static final class id {
        public static final int action = 2131690501;
        public static final int appsize_textview = 2131690511;
        public static final int big_pic = 2131690021;
        public static final int cancel_imageview = 2131690504;
        public static final int content_layout = 2131690512;
        public static final int content_textview = 2131690513;
        public static final int divider = 2131690113;
        public static final int download_info_progress = 2131690007;
        public static final int hms_message_text = 2131690004;
        public static final int hms_progress_bar = 2131690006;
        public static final int hms_progress_text = 2131690005;
        public static final int icon = 2131689606;
        public static final int line1 = 2131689484;
        public static final int line3 = 2131689485;
        public static final int linear_buttons = 2131690020;
        public static final int linear_icons = 2131690019;
        public static final int name = 2131690457;
        public static final int name_layout = 2131690506;
        public static final int name_textview = 2131690507;
        public static final int right_btn = 2131690018;
        public static final int size = 2131690458;
        public static final int size_layout = 2131690510;
        public static final int small_btn = 2131690015;
        public static final int smallicon = 2131690016;
        public static final int status_bar_latest_event_content = 2131690017;
        public static final int text = 2131689504;
        public static final int third_app_dl_progress_text = 2131690502;
        public static final int third_app_dl_progressbar = 2131690505;
        public static final int third_app_warn_text = 2131690503;
        public static final int title = 2131689508;
        public static final int version = 2131690514;
        public static final int version_layout = 2131690508;
        public static final int version_textview = 2131690509;
    }

    public static final class drawable {
        public static final int upsdk_btn_emphasis_normal_layer = 2130838042;
        public static final int upsdk_cancel_normal = 2130838043;
        public static final int upsdk_cancel_pressed = 2130838044;
        public static final int upsdk_third_download_bg = 2130838045;
        public static final int upsdk_update_all_button = 2130838046;
    }

    public static final class string {
        public static final int connect_server_fail_prompt_toast = 2131230739;
        public static final int getting_message_fail_prompt_toast = 2131230740;
        public static final int hms_abort = 2131230741;
        public static final int hms_abort_message = 2131230742;
        public static final int hms_bindfaildlg_message = 2131230743;
        public static final int hms_bindfaildlg_title = 2131230849;
        public static final int hms_cancel = 2131230744;
        public static final int hms_check_failure = 2131230745;
        public static final int hms_check_no_update = 2131230746;
        public static final int hms_checking = 2131230747;
        public static final int hms_confirm = 2131230748;
        public static final int hms_download_failure = 2131230749;
        public static final int hms_download_no_space = 2131230750;
        public static final int hms_download_retry = 2131230751;
        public static final int hms_downloading = 2131230752;
        public static final int hms_downloading_loading = 2131230753;
        public static final int hms_downloading_new = 2131230754;
        public static final int hms_gamebox_name = 2131230755;
        public static final int hms_install = 2131230756;
        public static final int hms_install_message = 2131230757;
        public static final int hms_push_channel = 2131230758;
        public static final int hms_retry = 2131230759;
        public static final int hms_update = 2131230760;
        public static final int hms_update_message = 2131230761;
        public static final int hms_update_message_new = 2131230762;
        public static final int hms_update_title = 2131230763;
        public static final int no_available_network_prompt_toast = 2131230764;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131230765;
        public static final int third_app_dl_install_failed = 2131230766;
        public static final int third_app_dl_sure_cancel_download = 2131230767;
        public static final int upsdk_app_dl_installing = 2131230768;
        public static final int upsdk_app_download_info_new = 2131230769;
        public static final int upsdk_app_size = 2131230770;
        public static final int upsdk_app_version = 2131230771;
        public static final int upsdk_cancel = 2131230772;
        public static final int upsdk_checking_update_prompt = 2131230773;
        public static final int upsdk_choice_update = 2131230774;
        public static final int upsdk_detail = 2131230775;
        public static final int upsdk_install = 2131230776;
        public static final int upsdk_ota_app_name = 2131230777;
        public static final int upsdk_ota_cancel = 2131230778;
        public static final int upsdk_ota_force_cancel_new = 2131230779;
        public static final int upsdk_ota_notify_updatebtn = 2131230780;
        public static final int upsdk_ota_title = 2131230781;
        public static final int upsdk_update_check_no_new_version = 2131230782;
        public static final int upsdk_updating = 2131230783;
    }

    public static final class dimen {
        public static final int upsdk_dialog_content_size = 2131296455;
        public static final int upsdk_dialog_subtitle_size = 2131296456;
    }

    public static final class color {
        public static final int upsdk_black = 2131558537;
        public static final int upsdk_blue_text_007dff = 2131558538;
        public static final int upsdk_category_button_select_pressed = 2131558539;
        public static final int upsdk_category_button_select_stroke = 2131558540;
        public static final int upsdk_white = 2131558541;
    }

    public static final class style {
        public static final int upsdkDlDialog = 2131362190;
    }
}
