package com.solbetor;

public final class R {
    public static final class anim {
        public static int trans_left_in=2130771993;
        public static int trans_left_out=2130771994;
        public static int trans_right_in=2130771995;
        public static int trans_right_out=2130771996;
        private anim() {}
    }
    public static final class array {
        public static int lrArray=2130903040;
        public static int lrValues=2130903041;
        private array() {}
    }
    public static final class bool {
        public static int pref_camera_enabled_default=2131034114;
        public static int pref_first_time_launch_default=2131034115;
        public static int pref_gviewer_launched_default=2131034116;
        public static int pref_orientation_landscape_default=2131034117;
        public static int pref_wifi_only_default=2131034118;
        private bool() {}
    }
    public static final class drawable {
        public static int arrow_right=2131230799;
        public static int background=2131230800;
        public static int backspace=2131230801;
        public static int bat_charge=2131230802;
        public static int case_match=2131230811;
        public static int check=2131230812;
        public static int chev_left=2131230813;
        public static int chev_right=2131230814;
        public static int chev_up=2131230815;
        public static int close=2131230816;
        public static int copy=2131230836;
        public static int edit=2131230837;
        public static int elan=2131230838;
        public static int elan_icon=2131230839;
        public static int lidar=2131230842;
        public static int lock=2131230843;
        public static int mic=2131230844;
        public static int move=2131230845;
        public static int nice=2131230846;
        public static int nice_notify=2131230847;
        public static int phone_accept=2131230860;
        public static int phone_decline=2131230861;
        public static int plus=2131230862;
        public static int qr_code=2131230863;
        public static int qr_target=2131230864;
        public static int rotate=2131230865;
        public static int search=2131230866;
        public static int settings=2131230867;
        public static int size_ew=2131230868;
        public static int trash=2131230872;
        public static int wifi=2131230873;
        public static int wifi_0=2131230874;
        public static int wifi_1=2131230875;
        public static int wifi_2=2131230876;
        public static int wifi_3=2131230877;
        public static int wrench=2131230878;
        private drawable() {}
    }
    public static final class id {
        public static int arrow=2131296319;
        public static int arrow_exp=2131296320;
        public static int button_event_expanded=2131296327;
        public static int call_buttons=2131296328;
        public static int call_header=2131296329;
        public static int call_notify_answer=2131296330;
        public static int call_notify_decline=2131296331;
        public static int call_notify_from=2131296332;
        public static int caller_id=2131296333;
        public static int imageView=2131296362;
        public static int image_elan_push_notif_collapsed=2131296363;
        public static int image_elan_push_notif_expanded=2131296364;
        public static int image_event_elan_icon=2131296365;
        public static int image_event_elan_icon_expanded=2131296366;
        public static int image_event_push_notif_collapsed=2131296367;
        public static int image_event_push_notif_expanded=2131296368;
        public static int incoming_call=2131296369;
        public static int text_elan_push_notif_collapsed=2131296440;
        public static int text_event_elan_dot=2131296441;
        public static int text_event_elan_dot_exp=2131296442;
        public static int text_event_elan_logo=2131296443;
        public static int text_event_elan_logo_expanded=2131296444;
        public static int text_event_push_notif_collapsed=2131296445;
        public static int text_event_time=2131296446;
        public static int text_event_time_exp=2131296447;
        private id() {}
    }
    public static final class layout {
        public static int call_notification=2131492892;
        public static int controller_list=2131492893;
        public static int elan_push_notification_collapsed=2131492895;
        public static int elan_push_notification_expanded=2131492896;
        public static int event_push_notification_collapsed=2131492897;
        public static int event_push_notification_expanded=2131492898;
        private layout() {}
    }
    public static final class string {
        public static int app_name=2131623964;
        public static int default_web_client_id=2131623983;
        public static int firebase_database_url=2131623985;
        public static int gcm_defaultSenderId=2131623986;
        public static int google_api_key=2131623987;
        public static int google_app_id=2131623988;
        public static int google_crash_reporting_api_key=2131623989;
        public static int google_storage_bucket=2131623990;
        public static int location_background_permission_desc=2131623991;
        public static int location_background_permission_title=2131623992;
        public static int location_basic_permission_desc=2131623993;
        public static int location_basic_permission_title=2131623994;
        public static int location_permission_ok=2131623995;
        public static int pref_camera_enabled_key=2131623996;
        public static int pref_first_time_launch_key=2131623997;
        public static int pref_gviewer_launched_key=2131623998;
        public static int pref_orientation_landscape_key=2131623999;
        public static int pref_wifi_dns_default=2131624000;
        public static int pref_wifi_dns_key=2131624001;
        public static int pref_wifi_gateway_default=2131624002;
        public static int pref_wifi_gateway_key=2131624003;
        public static int pref_wifi_ip_default=2131624004;
        public static int pref_wifi_ip_key=2131624005;
        public static int pref_wifi_only_key=2131624006;
        public static int pref_wifi_password_default=2131624007;
        public static int pref_wifi_password_key=2131624008;
        public static int pref_wifi_ssid_default=2131624009;
        public static int pref_wifi_ssid_key=2131624010;
        public static int pref_wifi_subnet_default=2131624011;
        public static int pref_wifi_subnet_key=2131624012;
        public static int pref_wifi_type_default=2131624013;
        public static int pref_wifi_type_key=2131624014;
        public static int project_id=2131624015;
        private string() {}
    }
    public static final class style {
        public static int DarkTheme=2131689633;
        public static int ViewerTheme=2131689748;
        private style() {}
    }
    private R() {}
}
