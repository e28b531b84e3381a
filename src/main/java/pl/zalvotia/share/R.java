package pl.zalvotia.share;

public final class R {
  private R() {}

  public static final class mipmap {

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_foreground = 2131230721;

    public static int ic_launcher_round = 2131230722;

    private mipmap() {}
  }

  public static final class string {

    public static int about_app_label = 2131296256;

    public static int about_built_with_love = 2131296257;

    public static int about_libraries_android_body = 2131296258;

    public static int about_libraries_android_header = 2131296259;

    public static int about_libraries_data_body = 2131296260;

    public static int about_libraries_data_header = 2131296261;

    public static int about_libraries_intro = 2131296262;

    public static int about_libraries_section = 2131296263;

    public static int about_libraries_server_body = 2131296264;

    public static int about_libraries_server_header = 2131296265;

    public static int about_libraries_web_body = 2131296266;

    public static int about_libraries_web_header = 2131296267;

    public static int about_license_body = 2131296268;

    public static int about_license_intro = 2131296269;

    public static int about_license_section = 2131296270;

    public static int about_min_sdk_label = 2131296271;

    public static int about_min_sdk_value = 2131296272;

    public static int about_privacy_row_desc = 2131296273;

    public static int about_privacy_section = 2131296274;

    public static int about_proto_version_label = 2131296275;

    public static int about_title = 2131296276;

    public static int about_version_check_apk_hash_label = 2131296277;

    public static int about_version_check_button = 2131296278;

    public static int about_version_check_button_busy = 2131296279;

    public static int about_version_check_intro = 2131296280;

    public static int about_version_check_result_fetch_failed = 2131296281;

    public static int about_version_check_result_match = 2131296282;

    public static int about_version_check_result_mismatch = 2131296283;

    public static int about_version_check_result_no_publisher_data = 2131296284;

    public static int about_version_check_result_signer_only = 2131296285;

    public static int about_version_check_section = 2131296286;

    public static int about_version_check_signer_label = 2131296287;

    public static int about_version_check_unavailable = 2131296288;

    public static int about_version_label = 2131296289;

    public static int about_version_value = 2131296290;

    public static int alert_auto_stop_detail = 2131296291;

    public static int alert_auto_stop_name = 2131296292;

    public static int alert_auto_stop_title = 2131296293;

    public static int alert_conn_error_name = 2131296294;

    public static int alert_edit_auto_cancel_desc = 2131296295;

    public static int alert_edit_auto_cancel_title = 2131296296;

    public static int alert_edit_enabled_desc = 2131296297;

    public static int alert_edit_enabled_title = 2131296298;

    public static int alert_edit_int_seconds_label = 2131296299;

    public static int alert_edit_push_desc = 2131296300;

    public static int alert_edit_push_title = 2131296301;

    public static int alert_edit_vibration_label = 2131296302;

    public static int alert_edit_vibration_picker_title = 2131296303;

    public static int alert_lock_lost_detail = 2131296304;

    public static int alert_lock_lost_detail_system_off = 2131296305;

    public static int alert_lock_lost_name = 2131296306;

    public static int alert_lock_lost_title = 2131296307;

    public static int alert_net_unstable_detail = 2131296308;

    public static int alert_net_unstable_extra_help = 2131296309;

    public static int alert_net_unstable_extra_label = 2131296310;

    public static int alert_net_unstable_name = 2131296311;

    public static int alert_net_unstable_title = 2131296312;

    public static int common_back = 2131296323;

    public static int common_cancel = 2131296324;

    public static int common_close = 2131296325;

    public static int common_dismiss = 2131296326;

    public static int common_ok = 2131296327;

    public static int debug_btn_clear = 2131296328;

    public static int debug_btn_export = 2131296329;

    public static int debug_btn_share = 2131296330;

    public static int debug_empty = 2131296331;

    public static int debug_log_section = 2131296332;

    public static int debug_title = 2131296333;

    public static int err_crypto_handshake_detail = 2131296337;

    public static int err_crypto_handshake_title = 2131296338;

    public static int err_ctrl_timed_out_detail = 2131296339;

    public static int err_ctrl_timed_out_title = 2131296340;

    public static int err_identity_bad_response_detail = 2131296341;

    public static int err_identity_bad_response_title = 2131296342;

    public static int err_identity_cant_fetch_detail = 2131296343;

    public static int err_identity_cant_fetch_title = 2131296344;

    public static int err_identity_check_failed_detail = 2131296345;

    public static int err_identity_check_failed_title = 2131296346;

    public static int err_identity_critical_detail = 2131296347;

    public static int err_identity_critical_title = 2131296348;

    public static int err_identity_fetch_failed_detail = 2131296349;

    public static int err_identity_fetch_failed_title = 2131296350;

    public static int err_identity_mitm_detail = 2131296351;

    public static int err_identity_mitm_title = 2131296352;

    public static int err_identity_not_stored_detail = 2131296353;

    public static int err_identity_not_stored_title = 2131296354;

    public static int err_invalid_connection_settings_detail = 2131296355;

    public static int err_invalid_connection_settings_host_empty = 2131296356;

    public static int err_invalid_connection_settings_title = 2131296357;

    public static int err_invalid_host_detail = 2131296358;

    public static int err_invalid_host_title = 2131296359;

    public static int err_invalid_port_detail = 2131296360;

    public static int err_invalid_port_title = 2131296361;

    public static int err_malformed_response_detail = 2131296362;

    public static int err_malformed_response_title = 2131296363;

    public static int err_midhandshake_quiet_detail = 2131296364;

    public static int err_midhandshake_quiet_title = 2131296365;

    public static int err_network_detail = 2131296366;

    public static int err_network_no_detail = 2131296367;

    public static int err_network_title = 2131296368;

    public static int err_no_response_detail = 2131296369;

    public static int err_no_response_title = 2131296370;

    public static int err_port_unreachable_detail = 2131296371;

    public static int err_port_unreachable_title = 2131296372;

    public static int err_proto_download_label_new = 2131296373;

    public static int err_proto_download_label_old = 2131296374;

    public static int err_proto_too_high_detail = 2131296375;

    public static int err_proto_too_high_title = 2131296376;

    public static int err_proto_too_low_detail = 2131296377;

    public static int err_proto_too_low_title = 2131296378;

    public static int err_server_bye_detail = 2131296379;

    public static int err_server_bye_title = 2131296380;

    public static int err_server_fatal_detail = 2131296381;

    public static int err_server_fatal_msg_detail = 2131296382;

    public static int err_server_fatal_msg_unreadable = 2131296383;

    public static int err_server_fatal_title = 2131296384;

    public static int err_server_refused_detail = 2131296385;

    public static int err_server_refused_title = 2131296386;

    public static int err_server_shutting_down_detail = 2131296387;

    public static int err_server_shutting_down_title = 2131296388;

    public static int err_unexpected_response_detail = 2131296389;

    public static int err_unexpected_response_encrypted_detail = 2131296390;

    public static int err_unexpected_response_title = 2131296391;

    public static int http_dialog_body = 2131296392;

    public static int http_dialog_confirm = 2131296393;

    public static int http_dialog_title = 2131296394;

    public static int ident_fetch_bad_hex_length = 2131296395;

    public static int ident_fetch_connect_failed = 2131296396;

    public static int ident_fetch_http_status = 2131296397;

    public static int ident_fetch_missing_result = 2131296398;

    public static int ident_fetch_non_hex = 2131296399;

    public static int ident_fetch_not_json = 2131296400;

    public static int ident_fetch_read_failed = 2131296401;

    public static int ident_fetch_status_false = 2131296402;

    public static int ident_fetch_url_blank = 2131296403;

    public static int ident_fetch_url_unparseable = 2131296404;

    public static int identity_auto_refresh_desc = 2131296405;

    public static int identity_auto_refresh_title = 2131296406;

    public static int identity_btn_clear = 2131296407;

    public static int identity_btn_refresh = 2131296408;

    public static int identity_btn_refreshing = 2131296409;

    public static int identity_clear_dialog_body = 2131296410;

    public static int identity_clear_dialog_default_label = 2131296411;

    public static int identity_clear_dialog_title = 2131296412;

    public static int identity_refresh_mode_desc = 2131296413;

    public static int identity_refresh_mode_mute = 2131296414;

    public static int identity_refresh_mode_popup = 2131296415;

    public static int identity_refresh_mode_title = 2131296416;

    public static int identity_refresh_mode_toast = 2131296417;

    public static int identity_refresh_notif_content = 2131296418;

    public static int identity_refresh_notif_full = 2131296419;

    public static int identity_refresh_notif_title = 2131296420;

    public static int identity_refresh_toast_bad_response = 2131296421;

    public static int identity_refresh_toast_clear = 2131296422;

    public static int identity_refresh_toast_http_fail = 2131296423;

    public static int identity_refresh_toast_success = 2131296424;

    public static int identity_server_url_section = 2131296425;

    public static int identity_server_url_unset = 2131296426;

    public static int identity_stored_none = 2131296427;

    public static int identity_stored_section = 2131296428;

    public static int identity_title = 2131296429;

    public static int identity_verify_desc = 2131296430;

    public static int identity_verify_title = 2131296431;

    public static int main_copied = 2131296491;

    public static int main_copy = 2131296492;

    public static int main_current_link = 2131296493;

    public static int main_dial_label_polling_rate = 2131296494;

    public static int main_dial_label_share_time = 2131296495;

    public static int main_label_current_link = 2131296496;

    public static int main_label_stream_consumers = 2131296497;

    public static int main_label_time_left = 2131296498;

    public static int main_no_link = 2131296499;

    public static int main_picker_polling_rate = 2131296500;

    public static int main_picker_share_time = 2131296501;

    public static int main_polling_rate_dial = 2131296502;

    public static int main_share_time_dial = 2131296503;

    public static int main_status_active = 2131296504;

    public static int main_status_dialing = 2131296505;

    public static int main_status_idle = 2131296506;

    public static int main_status_ready = 2131296507;

    public static int main_subs_label = 2131296508;

    public static int main_time_left_format = 2131296509;

    public static int main_time_left_label = 2131296510;

    public static int main_toggle_gps = 2131296511;

    public static int main_toggle_server = 2131296512;

    public static int main_value_link_unavailable = 2131296513;

    public static int notifications_title = 2131296516;

    public static int privacy_contact_unset = 2131296517;

    public static int privacy_intro = 2131296518;

    public static int privacy_last_updated = 2131296519;

    public static int privacy_section_contact_intro = 2131296520;

    public static int privacy_section_contact_loading = 2131296521;

    public static int privacy_section_contact_title = 2131296522;

    public static int privacy_section_contact_unavailable = 2131296523;

    public static int privacy_section_location_body = 2131296524;

    public static int privacy_section_location_title = 2131296525;

    public static int privacy_section_logs_body = 2131296526;

    public static int privacy_section_logs_title = 2131296527;

    public static int privacy_section_selfhost_body = 2131296528;

    public static int privacy_section_selfhost_title = 2131296529;

    public static int privacy_section_sharing_body = 2131296530;

    public static int privacy_section_sharing_title = 2131296531;

    public static int privacy_section_why_body = 2131296532;

    public static int privacy_section_why_title = 2131296533;

    public static int service_action_stop_all = 2131296537;

    public static int service_notif_action_stop = 2131296538;

    public static int service_notif_title = 2131296539;

    public static int service_status_connected = 2131296540;

    public static int service_status_gps_only = 2131296541;

    public static int service_status_idle = 2131296542;

    public static int service_status_sharing = 2131296543;

    public static int settings_advanced_section = 2131296544;

    public static int settings_allow_http_desc = 2131296545;

    public static int settings_allow_http_title = 2131296546;

    public static int settings_btn_about = 2131296547;

    public static int settings_btn_debug_view = 2131296548;

    public static int settings_btn_reset = 2131296549;

    public static int settings_btn_revert = 2131296550;

    public static int settings_compass_only_desc = 2131296551;

    public static int settings_compass_only_title = 2131296552;

    public static int settings_direction_section = 2131296553;

    public static int settings_host_label = 2131296554;

    public static int settings_identity_row_desc = 2131296555;

    public static int settings_identity_row_title = 2131296556;

    public static int settings_ignore_ssl_desc = 2131296557;

    public static int settings_ignore_ssl_title = 2131296558;

    public static int settings_keep_awake_desc = 2131296559;

    public static int settings_keep_awake_title = 2131296560;

    public static int settings_language_auto = 2131296561;

    public static int settings_language_title = 2131296562;

    public static int settings_notifications_row_desc = 2131296563;

    public static int settings_notifications_row_title = 2131296564;

    public static int settings_ping_interval_label = 2131296565;

    public static int settings_port_label = 2131296566;

    public static int settings_power_section = 2131296567;

    public static int settings_server_section = 2131296568;

    public static int settings_show_advanced_desc = 2131296569;

    public static int settings_show_advanced_title = 2131296570;

    public static int settings_title = 2131296571;

    public static int settings_url_prefix_label = 2131296572;

    public static int settings_viewer_debug_desc = 2131296573;

    public static int settings_viewer_debug_title = 2131296574;

    public static int settings_viewer_url_section = 2131296575;

    public static int tldr_off = 2131296583;

    public static int tldr_on_template = 2131296584;

    public static int tldr_push = 2131296585;

    public static int tldr_silent = 2131296586;

    public static int toast_location_disabled = 2131296587;

    public static int vib_long = 2131296590;

    public static int vib_none = 2131296591;

    public static int vib_short = 2131296592;

    public static int vib_three_short = 2131296593;

    public static int vib_two_long = 2131296594;

    public static int vib_two_short = 2131296595;

    private string() {}
  }

  public static final class xml {

    public static int file_paths = 2131492864;

    private xml() {}
  }

  public static final class color {
    public static int ic_launcher_background = 2130837508;
    private color() {}
  }
}
