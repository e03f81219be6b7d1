package jp.co.dravovel.pachiworldsdkresource;

public final class R {

	public static final class dimen {


		public static final int ic_base_menu_width = 2131034112;
		public static final int ic_btn_menu_width = 2131034113;
		public static final int ic_logo_menu_width = 2131034114;
		public static final int ic_menu_height = 2131034115;
		public static final int ic_width = 2131034116;
		public static final int ic_height = 2131034117;
		public static final int logo_height = 2131034118;
	}

	public static final class drawable {
		public static final int news1 = 2130837506;
		public static final int news2 = 2130837507;
		public static final int news2_close = 2130837508;
		public static final int news2_off = 2130837509;
		public static final int news_close = 2130837510;
		public static final int news_close_off = 2130837511;
		public static final int news_close_on = 2130837512;
		public static final int sdk_base = 2130837513;
		public static final int sdk_btn = 2130837514;
		public static final int sdk_logo = 2130837515;
		public static final int spw_base_menu = 2130837516;
		public static final int start = 2130837517;
		public static final int topics = 2130837518;
	}

	public static final class style {
		public static final int spw_btn_toggle_menu = 2131165184;
		public static final int TransparentDialogTheme = 2131165185;
	}

	public static final class layout {
		public static final int advertisement = 2130903040;
		public static final int dialog_news = 2130903042;
		public static final int spw_sdk_loading_progress = 2130903043;
		public static final int spw_sdk_menu_menubar = 2130903044;
		public static final int spw_sdk_menu_menubar_custom = 2130903045;
		public static final int spw_sdk_menu_webview = 2130903046;
		public static final int spw_sdk_webview = 2130903047;
		public static final int start = 2130903048;
	}
	
	public static final class string {
		public static final int kAPK_CHECK_ERROR = 2131099665;
		public static final int kCOMPLETED_DOWNLOAD = 2131099672;
		public static final int kCONF_VERSION = 2131099660;
		public static final int kCRI_INIT_ERROR = 2131099666;
		public static final int kDISAPPEAR_OBB_FILE = 2131099675;
		public static final int kDOWNLOAD_ERROR = 2131099667;
		public static final int kEJECT_SDCARD = 2131099671;
		public static final int kEXPANSION_DL_CONF_MSG = 2131099677;
		public static final int kEXPANSION_DL_CONF_NO_MSG = 2131099678;
		public static final int kEXPANSION_DL_CONF_TITLE = 2131099676;
		public static final int kFAILED_START_DOWNLOAD = 2131099674;
		public static final int kFAILED_WRITING_SDCARD = 2131099670;
		public static final int kINVALID_SDCARD = 2131099669;
		public static final int kINVALID_SDCARD_PATH = 2131099673;
		public static final int kKAKIN_ERROR = 2131099664;
		public static final int kKAKIN_TITLE_ERROR = 2131099663;
		public static final int kLOW_STORAGE = 2131099668;
		public static final int kNETWORK_ERROR = 2131099662;
		public static final int kNETWORK_TITLE_ERROR = 2131099661;
		public static final int kNOT_FOUND_SERVER_OBB = 2131099679;
		public static final int kWAIT = 2131099659;
		public static final int description_close = 2131099658;
		public static final int news_title = 2131099657;
		public static final int spw_sdk_button_app_end = 2131099652;
		public static final int spw_sdk_button_download = 2131099651;
		public static final int spw_sdk_button_no = 2131099654;
		public static final int spw_sdk_button_yes = 2131099653;
		public static final int spw_sdk_msg_force_update = 2131099649;
		public static final int spw_sdk_msg_loading = 2131099648;
		public static final int spw_sdk_msg_update = 2131099650;
		public static final int spw_sdk_no_text  = 2131099655;
		public static final int str_description = 2131099656;
	}

	public static final class anim {
		public static final int button_state_list_anim_material_custom = 2130968576;
	}
	
	public static final class id {
		public static final int advertisement = 2131230720;
		public static final int base_layout = 2131230737;
		public static final int header_contents = 2131230733;
		public static final int loading_progress_base = 2131230729;
		public static final int loading_text = 2131230731;
		public static final int news_button_close = 2131230728;
		public static final int progress_bar = 2131230730;
		public static final int registerasamember = 2131230727;
		public static final int spw_bar_filter = 2131230734;
		public static final int spw_btn_toggle_menu = 2131230732;
		public static final int start = 2131230738;
		public static final int web_progress = 2131230736;
		public static final int web_view = 2131230735;
	}
}
