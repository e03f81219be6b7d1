package jp.miroro;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int alertDialogStyle=0x7f010000;
        public static final int bottomBright=0x7f010008;
        public static final int bottomDark=0x7f010004;
        public static final int bottomMedium=0x7f010009;
        public static final int centerBright=0x7f010007;
        public static final int centerDark=0x7f010003;
        public static final int centerMedium=0x7f01000a;
        public static final int fullBright=0x7f010005;
        public static final int fullDark=0x7f010001;
        public static final int listItemLayout=0x7f01000e;
        public static final int listLayout=0x7f01000b;
        public static final int multiChoiceItemLayout=0x7f01000c;
        public static final int singleChoiceItemLayout=0x7f01000d;
        public static final int topBright=0x7f010006;
        public static final int topDark=0x7f010002;
    }
    public static final class style {
        public static final int TransparentDialogTheme=0x7f070001;
        public static final int spw_btn_toggle_menu=0x7f070000;
        public static final int AlertDialog=0x7f070002;
    }
    public static final class styleable {
        public static final int[] AlertDialog = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };
        public static final int AlertDialog_alertDialogStyle = 0;
        public static final int AlertDialog_bottomBright = 8;
        public static final int AlertDialog_bottomDark = 4;
        public static final int AlertDialog_bottomMedium = 9;
        public static final int AlertDialog_centerBright = 7;
        public static final int AlertDialog_centerDark = 3;
        public static final int AlertDialog_centerMedium = 10;
        public static final int AlertDialog_fullBright = 5;
        public static final int AlertDialog_fullDark = 1;
        public static final int AlertDialog_listItemLayout = 14;
        public static final int AlertDialog_listLayout = 11;
        public static final int AlertDialog_multiChoiceItemLayout = 12;
        public static final int AlertDialog_singleChoiceItemLayout = 13;
        public static final int AlertDialog_topBright = 6;
        public static final int AlertDialog_topDark = 2;
    }
    public static final class id {
        public static final int advertisement=0x7f080000;
        public static final int news_button_close=0x7f080008;
        public static final int loading_progress_base=0x7f080009;
        public static final int progress_bar=0x7f08000a;
        public static final int loading_text=0x7f08000b;
        public static final int spw_btn_toggle_menu=0x7f08000c;
        public static final int header_contents=0x7f08000d;
        public static final int spw_bar_filter=0x7f08000e;
        public static final int web_view=0x7f08000f;
        public static final int web_progress=0x7f080010;
        public static final int base_layout=0x7f080011;
        public static final int start=0x7f080012;
        public static final int progress=0x7f080001;
        public static final int progress_percent=0x7f080002;
        public static final int progress_number=0x7f080003;
        public static final int progress_speed=0x7f080004;
        public static final int progress_minute=0x7f080005;
        public static final int progress_second=0x7f080006;
        public static final int registerasamember=0x7f080007;
    }
    public static final class layout {
        public static final int advertisement=0x7f030000;
        public static final int alert_dialog_progress=0x7f030001;
        public static final int dialog_news=0x7f030002;
        public static final int spw_sdk_loading_progress=0x7f030003;
        public static final int spw_sdk_menu_menubar=0x7f030004;
        public static final int spw_sdk_menu_menubar_custom=0x7f030005;
        public static final int spw_sdk_menu_webview=0x7f030006;
        public static final int spw_sdk_webview=0x7f030007;
        public static final int start=0x7f030008;
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int news1=0x7f020002;
        public static final int news2=0x7f020003;
        public static final int news2_close=0x7f020004;
        public static final int news_close=0x7f020006;
        public static final int news_close_off=0x7f020007;
        public static final int news_close_on=0x7f020008;
        public static final int sdk_logo=0x7f02000b;
        public static final int sdk_base=0x7f020009;
        public static final int sdk_btn=0x7f02000a;
        public static final int spw_base_menu=0x7f02000c;
        public static final int start=0x7f02000d;
        public static final int topics=0x7f02000e;
        public static final int news2_off=0x7f020005;
        public static final int app_icon=0x7f020001;
    }
    public static final class anim {
        public static final int button_state_list_anim_material_custom=0x7f040000;
    }
    public static final class dimen {
        public static final int ic_base_menu_width=0x7f050000;
        public static final int ic_btn_menu_width=0x7f050001;
        public static final int ic_logo_menu_width=0x7f050002;
        public static final int logo_height=0x7f050006;
        public static final int ic_menu_height=0x7f050003;
        public static final int ic_height=0x7f050005;
        public static final int ic_width=0x7f050004;
    }
    public static final class string {
        public static final int spw_sdk_msg_loading=0x7f060000;
        public static final int spw_sdk_msg_force_update=0x7f060001;
        public static final int description_close=0x7f06000a;
        public static final int spw_sdk_msg_update=0x7f060002;
        public static final int spw_sdk_button_download=0x7f060003;
        public static final int spw_sdk_button_app_end=0x7f060004;
        public static final int kWAIT=0x7f06000b;
        public static final int spw_sdk_button_yes=0x7f060005;
        public static final int str_description=0x7f060008;
        public static final int spw_sdk_button_no=0x7f060006;
        public static final int kCONF_VERSION=0x7f06000c;
        public static final int spw_sdk_no_text=0x7f060007;
        public static final int kEXPANSION_DL_CONF_TITLE=0x7f06001c;
        public static final int app_name=0x7f060021;
        public static final int kINVALID_SDCARD=0x7f060015;
        public static final int kNETWORK_ERROR=0x7f06000e;
        public static final int lib_name=0x7f060020;
        public static final int kINVALID_SDCARD_PATH=0x7f060019;
        public static final int kNETWORK_TITLE_ERROR=0x7f06000d;
        public static final int kFAILED_WRITING_SDCARD=0x7f060016;
        public static final int kKAKIN_ERROR=0x7f060010;
        public static final int kDOWNLOAD_ERROR=0x7f060013;
        public static final int kEJECT_SDCARD=0x7f060017;
        public static final int kKAKIN_TITLE_ERROR=0x7f06000f;
        public static final int news_title=0x7f060009;
        public static final int kFAILED_START_DOWNLOAD=0x7f06001a;
        public static final int kEXPANSION_DL_CONF_NO_MSG=0x7f06001e;
        public static final int kAPK_CHECK_ERROR=0x7f060011;
        public static final int kEXPANSION_DL_CONF_MSG=0x7f06001d;
        public static final int kCRI_INIT_ERROR=0x7f060012;
        public static final int kLOW_STORAGE=0x7f060014;
        public static final int kCOMPLETED_DOWNLOAD=0x7f060018;
        public static final int kNOT_FOUND_SERVER_OBB=0x7f06001f;
        public static final int kDISAPPEAR_OBB_FILE=0x7f06001b;
    }
}
