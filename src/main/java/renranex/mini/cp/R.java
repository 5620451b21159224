package renranex.mini.cp;

public final class R {
    private R() {}

    public static final class color {
        public static final int common_white = 2131034201;
        public static final int login_phone_text = 2131034254;
        public static final int user_agreement = 2131034368;

        private color() {}
    }

    public static final class drawable {
        public static final int kp_btn_phone_code = 2131165375;
        public static final int kp_btn_white_withdraw_radiogroup = 2131165376;
        public static final int kp_dialog_bg = 2131165377;
        public static final int kp_dialog_btn_bg = 2131165378;
        public static final int kp_dialog_edit_bg = 2131165379;
        public static final int kp_dialog_loading = 2131165380;
        public static final int kp_dialog_loading_bg = 2131165381;
        public static final int kp_game_submit_btn = 2131165382;
        public static final int kp_icon_bg = 2131165383;
        public static final int kp_titlebar_bg = 2131165384;
        public static final int kp_webview_probar_bg = 2131165386;

        private drawable() {}
    }

    public static final class id {
        public static final int argument = 2131230800;
        public static final int arrow = 2131230802;
        public static final int back = 2131230811;
        public static final int btnPhoneBindCode = 2131230832;
        public static final int btnPhoneBindSubmit = 2131230833;
        public static final int close = 2131230866;
        public static final int confirm_the_payment = 2131230881;
        public static final int dialog_loading_view = 2131230910;
        public static final int etPhoneBindCode = 2131230938;
        public static final int etPhoneBindPhoneNum = 2131230939;
        public static final int feedback = 2131230950;
        public static final int go_forget = 2131230973;
        public static final int go_login = 2131230974;
        public static final int go_phone_login = 2131230975;
        public static final int go_psw_login = 2131230976;
        public static final int go_regist = 2131230977;
        public static final int layout_title = 2131231029;
        public static final int login_layout = 2131231043;
        public static final int login_phone = 2131231044;
        public static final int login_psw = 2131231045;
        public static final int pay_price = 2131231133;
        public static final int ph_bind_view = 2131231138;
        public static final int ph_login_view = 2131231139;
        public static final int phone = 2131231140;
        public static final int phone_code = 2131231141;
        public static final int phone_code_btn = 2131231142;
        public static final int product_name = 2131231151;
        public static final int product_price = 2131231152;
        public static final int progressBar1 = 2131231153;
        public static final int pw_login_view = 2131231158;
        public static final int radio_alipay = 2131231160;
        public static final int radio_wechat = 2131231161;
        public static final int radiogroup = 2131231162;
        public static final int regist_layout = 2131231169;
        public static final int regist_phone = 2131231170;
        public static final int regist_psw = 2131231171;
        public static final int regist_psw_1 = 2131231172;
        public static final int submit_login = 2131231248;
        public static final int submit_regist = 2131231249;
        public static final int text3 = 2131231270;
        public static final int tipTextView = 2131231289;
        public static final int title = 2131231290;
        public static final int tvArgument = 2131231307;
        public static final int user_acct = 2131231343;
        public static final int webview = 2131231360;
        public static final int yhj_btn = 2131231369;

        private id() {}
    }

    public static final class layout {
        public static final int kp_activity_account = 2131427422;
        public static final int kp_activity_pay = 2131427423;
        public static final int kp_activity_webview = 2131427424;
        public static final int kp_dialog_loading = 2131427425;
        public static final int kp_view_login = 2131427429;
        public static final int kp_view_login_phone = 2131427430;
        public static final int kp_view_login_psw = 2131427431;
        public static final int kp_view_phone_bind = 2131427432;
        public static final int kp_view_regist = 2131427433;

        private layout() {}
    }

    public static final class mipmap {
        public static final int kp_account_logo = 2131492884;
        public static final int kp_dialog_close = 2131492885;
        public static final int kp_dialog_loading_img = 2131492886;
        public static final int kp_item_opt_arrow = 2131492889;
        public static final int kp_pay_dialog_ali = 2131492890;
        public static final int kp_pay_dialog_wx = 2131492891;
        public static final int kp_title_bar_back = 2131492892;
        public static final int kp_title_bar_close = 2131492893;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_not_exist_wx = 2131623972;
        public static final int app_not_exist_zfb = 2131623973;
        public static final int kp_games = 2131624116;
        public static final int kp_loading = 2131624117;
        public static final int kp_pay_account = 2131624120;
        public static final int kp_pay_amount = 2131624121;
        public static final int kp_pay_confim = 2131624122;
        public static final int kp_pay_create_order_failed = 2131624123;
        public static final int kp_pay_create_order_failed_retry = 2131624124;
        public static final int kp_pay_create_order_loading = 2131624125;
        public static final int kp_pay_failed = 2131624126;
        public static final int kp_pay_failed_no_wx = 2131624127;
        public static final int kp_pay_failed_no_zfb = 2131624128;
        public static final int kp_pay_goods_coupon = 2131624129;
        public static final int kp_pay_goods_money = 2131624130;
        public static final int kp_pay_goods_name = 2131624131;
        public static final int kp_pay_goods_no_coupon = 2131624132;
        public static final int kp_pay_loading = 2131624133;
        public static final int kp_pay_operation_success = 2131624134;
        public static final int kp_pay_request_error = 2131624135;
        public static final int kp_pay_wx = 2131624136;
        public static final int kp_pay_zfb = 2131624137;
        public static final int kp_user_auth_fail = 2131624166;
        public static final int kp_user_bind_argument = 2131624167;
        public static final int kp_user_bind_phone = 2131624168;
        public static final int kp_user_bind_phone_failed = 2131624169;
        public static final int kp_user_bind_remind = 2131624170;
        public static final int kp_user_check_login_fail = 2131624171;
        public static final int kp_user_code_wait_time = 2131624172;
        public static final int kp_user_confim = 2131624173;
        public static final int kp_user_confim_psw_error = 2131624174;
        public static final int kp_user_entry_game = 2131624175;
        public static final int kp_user_feedback = 2131624176;
        public static final int kp_user_forget_psw = 2131624177;
        public static final int kp_user_get_code = 2131624178;
        public static final int kp_user_get_code_failed = 2131624179;
        public static final int kp_user_goto_login = 2131624180;
        public static final int kp_user_input_code_hint = 2131624181;
        public static final int kp_user_input_phone_format = 2131624182;
        public static final int kp_user_input_phone_hint = 2131624183;
        public static final int kp_user_input_psw_confim_hint = 2131624184;
        public static final int kp_user_input_psw_hint = 2131624185;
        public static final int kp_user_login = 2131624186;
        public static final int kp_user_login_argument = 2131624187;
        public static final int kp_user_login_by_phone = 2131624188;
        public static final int kp_user_login_by_phone_remind = 2131624189;
        public static final int kp_user_login_by_psw = 2131624190;
        public static final int kp_user_login_faile = 2131624191;
        public static final int kp_user_regist_account = 2131624192;
        public static final int kp_user_regist_argument = 2131624193;
        public static final int kp_user_regist_failed = 2131624194;
        public static final int kp_user_regist_now = 2131624195;
        public static final int kp_user_regist_success = 2131624196;
        public static final int kp_user_update_psw = 2131624197;
        public static final int kp_user_update_psw_failed = 2131624198;
        public static final int kp_user_update_psw_success = 2131624199;
        public static final int msg_params_error = 2131624229;
        public static final int msg_user_not_login = 2131624232;
        public static final int remind = 2131624297;

        private string() {}
    }

    public static final class style {
        public static final int Kpcp_Dialog_Loading = 2131689711;
        public static final int Kpcp_Theme_CustomDialog = 2131689712;
        public static final int Kpcp_Theme_Translucent_Dialog = 2131689713;

        private style() {}
    }
}
