package calvinex.calvinex;

/**
 * 自动生成资源类
 */
public final class R {
    public static final class anim {
        public static final int settings_connecting=0x7f040000;
        public static final int settings_connecting_round=0x7f040001;
        public static final int settings_connecting_sector=0x7f040002;
        public static final int settings_connecting_shineround=0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        /**  项目颜色 */
        public static final int Color_Titlebar=0x7f090000;
        public static final int Color_listitemDivider=0x7f090002;
        public static final int Color_BackGround=0x7f090001;
        public static final int Color_Titlebar2=0x7f090003;
        public static final int Color_BackGround2=0x7f090004;

        /** 图标点击效果 */
        public static final int Color_LayoutButtonPressed=0x7f090005;
        /** 列表点击效果 */
        public static final int Color_item_selected=0x7f090006;

        /** popwindow */
        public static final int Color_popwindow_font=0x7f090007;
        public static final int Color_popwindow_button=0x7f090008;
        public static final int Color_popwindow_button_press=0x7f090009;
    }
    public static final class dimen {

        public static final int activity_horizontal_margin=0x7f060000;

        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int audio_list_item_imgaudio=0x7f020000;
        public static final int audio_list_item_imgaudiodow=0x7f020001;
        public static final int control_audio_off=0x7f020002;
        public static final int control_audio_on=0x7f020003;
        public static final int control_audio_press=0x7f020004;
        public static final int control_background=0x7f020005;
        public static final int control_pixel_sel=0x7f020006;
        public static final int control_pixel_sel_null=0x7f020007;
        public static final int control_pixelhigh=0x7f020008;
        public static final int control_pixelhigh_press=0x7f020009;
        public static final int control_pixelnormal=0x7f02000a;
        public static final int control_pixelnormal_press=0x7f02000b;
        public static final int control_video_off=0x7f02000c;
        public static final int control_video_on=0x7f02000d;
        public static final int control_video_press=0x7f02000e;
        public static final int e_logo72=0x7f02000f;
        public static final int calvinex180=0x7f020010;
        /**  应用图标 */
        public static final int ic_launcher=0x7f020011;
        public static final int logo_title=0x7f020012;
        public static final int more_praise=0x7f020013;
        public static final int popwindow_content=0x7f020014;
        public static final int popwindow_title=0x7f020015;

        public static final int selector_control_audio_off=0x7f020016;
        public static final int selector_control_audio_on=0x7f020017;
        public static final int selector_control_pixelhigh=0x7f020018;
        public static final int selector_control_pixelnormal=0x7f020019;
        public static final int selector_control_video_off=0x7f02001a;
        public static final int selector_control_video_on=0x7f02001b;
        /**  LayoutButton */
        public static final int selector_layoutbutton=0x7f02001c;
        /**  PupWindowButton */
        public static final int selector_pupwindow_button=0x7f02001d;

        /**  SettingsAbout选择 */
        public static final int selector_settings_about=0x7f02001e;
        /**  断开连接 */
        public static final int selector_settings_connect_off=0x7f02001f;
        /**  连接成功 */
        public static final int selector_settings_connect_on=0x7f020020;
        /**  选择蓝牙 */
        public static final int selector_settings_sel_btdevice=0x7f020021;
        /**  标题删除按钮 */
        public static final int selector_titledelete=0x7f020022;
        public static final int selector_titledownload=0x7f020023;
        public static final int selector_titlepause=0x7f020024;
        public static final int selector_titleplay=0x7f020025;
        public static final int selector_titlerefresh=0x7f020026;
        public static final int selector_titlerefresh_yellow=0x7f020027;
        public static final int selector_titlerename=0x7f020028;
        public static final int selector_video_edit_cut=0x7f020029;
        public static final int selector_video_play_back=0x7f02002a;
        public static final int selector_video_play_fullscreen=0x7f02002b;
        public static final int selector_video_play_pause=0x7f02002c;
        public static final int selector_video_play_play=0x7f02002d;
        public static final int selector_video_play_volume_on=0x7f02002e;
        public static final int settings_about=0x7f02002f;
        public static final int settings_about_press=0x7f020030;
        public static final int settings_background=0x7f020031;
        public static final int settings_battery0=0x7f020032;
        public static final int settings_battery10=0x7f020033;
        public static final int settings_battery100=0x7f020034;
        public static final int settings_battery20=0x7f020035;
        public static final int settings_battery30=0x7f020036;
        public static final int settings_battery40=0x7f020037;
        public static final int settings_battery50=0x7f020038;
        public static final int settings_battery60=0x7f020039;
        public static final int settings_battery70=0x7f02003a;
        public static final int settings_battery80=0x7f02003b;
        public static final int settings_battery90=0x7f02003c;
        public static final int settings_connect_back=0x7f02003d;
        /**  未连接状态背景 */
        public static final int settings_connect_off=0x7f02003e;
        /**  已连接状态背景 */
        public static final int settings_connect_on=0x7f02003f;
        public static final int settings_connect_press=0x7f020040;
        public static final int settings_connect_round=0x7f020041;
        public static final int settings_connect_sector=0x7f020042;
        public static final int settings_connect_shineround=0x7f020043;
        public static final int settings_new_version=0x7f020044;
        public static final int tab_audio_selected=0x7f020045;
        public static final int tab_audio_unselected=0x7f020046;
        public static final int tab_control_selected=0x7f020047;
        public static final int tab_control_unselected=0x7f020048;
        public static final int tab_set_selected=0x7f020049;
        public static final int tab_set_unselected=0x7f02004a;
        public static final int tab_unselect=0x7f02004b;
        public static final int tab_video_selected=0x7f02004c;
        public static final int tab_video_unselected=0x7f02004d;
        public static final int tabmini_audio=0x7f02004e;
        public static final int tabmini_control=0x7f02004f;
        public static final int tabmini_settings=0x7f020050;
        public static final int tabmini_video=0x7f020051;
        public static final int title_delete=0x7f020052;
        public static final int title_delete_press=0x7f020053;
        public static final int title_download=0x7f020054;
        public static final int title_download_press=0x7f020055;
        public static final int title_pause=0x7f020056;
        public static final int title_pause_press=0x7f020057;
        public static final int title_play=0x7f020058;
        public static final int title_play_press=0x7f020059;
        public static final int title_refresh=0x7f02005a;
        public static final int title_refresh_press=0x7f02005b;
        public static final int title_refresh_press_yellow=0x7f02005c;
        public static final int title_rename=0x7f02005d;
        public static final int title_rename56=0x7f02005e;
        public static final int title_rename_press=0x7f02005f;
        public static final int title_share=0x7f020060;
        public static final int title_share_press=0x7f020061;
        public static final int title_videocut56=0x7f020062;
        public static final int transparent=0x7f020063;
        public static final int transparent50=0x7f020064;
        public static final int video_cut_center=0x7f020065;
        public static final int video_edit_cut=0x7f020066;
        public static final int video_edit_cut_press=0x7f020067;
        public static final int video_list_item_bluetooth_progress=0x7f020068;
        public static final int video_list_item_imgdamaged=0x7f020069;
        public static final int video_list_item_imgvideo=0x7f02006a;
        public static final int video_list_item_imgvideodow=0x7f02006b;
        public static final int video_play__brightness=0x7f02006c;
        public static final int video_play__darkness=0x7f02006d;
        public static final int video_play__mute=0x7f02006e;
        public static final int video_play__volume=0x7f02006f;
        public static final int video_play_back=0x7f020070;
        public static final int video_play_back_press=0x7f020071;
        public static final int video_play_battery_10=0x7f020072;
        public static final int video_play_battery_100=0x7f020073;
        public static final int video_play_battery_20=0x7f020074;
        public static final int video_play_battery_50=0x7f020075;
        public static final int video_play_battery_80=0x7f020076;
        public static final int video_play_battery_charging=0x7f020077;
        public static final int video_play_battery_full=0x7f020078;
        public static final int video_play_fullscreen=0x7f020079;
        public static final int video_play_fullscreen_press=0x7f02007a;
        public static final int video_play_pause=0x7f02007b;
        public static final int video_play_pause_press=0x7f02007c;
        public static final int video_play_play=0x7f02007d;
        public static final int video_play_play_press=0x7f02007e;
        public static final int video_play_seekbar_img=0x7f02007f;
        public static final int video_play_seekbar_img2=0x7f020080;
        public static final int video_play_seekbar_move=0x7f020081;
        public static final int video_play_seekbar_touch=0x7f020082;
        public static final int video_play_seekbar_touch_press=0x7f020083;
        public static final int video_play_surfaceview_background=0x7f020084;
        public static final int video_play_volume_on=0x7f020085;
        public static final int video_play_volume_on_press=0x7f020086;

        public static final int view_pager_line=0x7f020087;
    }
    public static final class id {
        public static final int BTConnectFail_Reason1=0x7f0b000c;
        public static final int BTConnectFail_Reason2=0x7f0b000d;
        public static final int BTConnectFail_btnBack=0x7f0b0009;
        public static final int BTConnectFail_layoutContent=0x7f0b0007;
        public static final int BTConnectFail_txtHead=0x7f0b000a;
        public static final int BTConnectFail_txtReason=0x7f0b000b;

        public static final int FrameLayout1=0x7f0b0062;
        public static final int RelativeLayout1=0x7f0b0074;
        public static final int about_btnBack=0x7f0b0001;
        public static final int about_layoutContent=0x7f0b0000;
        public static final int about_txtCopyRight=0x7f0b0006;
        public static final int about_txtDesc1=0x7f0b0004;
        public static final int about_txtDesc2=0x7f0b0005;
        public static final int about_txtHead=0x7f0b0002;
        public static final int about_txtVersion=0x7f0b0003;
        public static final int action_settings=0x7f0b00b9;
        public static final int audio_ViewPager=0x7f0b0094;
        public static final int audio_ViewPager_Line=0x7f0b0093;
        public static final int audio_listView_BlueTooth=0x7f0b0096;
        public static final int audio_listView_Local=0x7f0b0097;
        public static final int audio_list_imgViewAudio=0x7f0b007c;
        public static final int audio_list_txtAudioInfo=0x7f0b007e;
        public static final int audio_list_txtAudioTitle=0x7f0b007d;
        public static final int audio_titlebar_bluetooth=0x7f0b0085;
        public static final int audio_titlebar_btnDeleteBlueTooth=0x7f0b008a;
        public static final int audio_titlebar_btnDeleteLocal=0x7f0b0092;
        public static final int audio_titlebar_btnDownload=0x7f0b0089;
        public static final int audio_titlebar_btnPlay=0x7f0b008f;
        public static final int audio_titlebar_btnRefreshBlueTooth=0x7f0b0088;
        public static final int audio_titlebar_btnRefreshLocal=0x7f0b008e;
        public static final int audio_titlebar_btnRename=0x7f0b0091;
        public static final int audio_titlebar_btnShare=0x7f0b0090;
        public static final int audio_titlebar_local=0x7f0b008b;
        public static final int audio_titlebar_progressBlueTooth=0x7f0b0087;
        public static final int audio_titlebar_progressLocal=0x7f0b008d;
        public static final int audio_titlebar_txtTitleBlueTooth=0x7f0b0086;
        public static final int audio_titlebar_txtTitleLocal=0x7f0b008c;
        public static final int audio_txtTest=0x7f0b0095;
        public static final int audiolistbluetooth_imgHead=0x7f0b0081;
        public static final int audiolistbluetooth_imgProgress=0x7f0b0080;
        public static final int audiolistbluetooth_item_flayoutContent=0x7f0b007f;
        public static final int audiolistbluetooth_txtInfo=0x7f0b0084;
        public static final int audiolistbluetooth_txtProgress=0x7f0b0082;
        public static final int audiolistbluetooth_txtTitle=0x7f0b0083;
        public static final int control_320P=0x7f0b0013;
        public static final int control_480P=0x7f0b0016;
        public static final int control_AudioTime=0x7f0b001e;
        public static final int control_VideoTime=0x7f0b001a;
        public static final int control_btnAudio=0x7f0b001d;
        public static final int control_btnPixelHigh=0x7f0b0014;
        public static final int control_btnPixelHighSel=0x7f0b0015;
        public static final int control_btnPixelNormal=0x7f0b0011;
        public static final int control_btnPixelNormalSel=0x7f0b0012;
        public static final int control_btnVideo=0x7f0b0019;
        public static final int control_layoutAudio=0x7f0b001b;
        public static final int control_layoutContent=0x7f0b000e;
        public static final int control_layoutPixel=0x7f0b000f;
        public static final int control_layoutVideo=0x7f0b0017;
        public static final int control_txtAudio=0x7f0b001c;
        public static final int control_txtPixel=0x7f0b0010;
        public static final int control_txtTestInfo=0x7f0b001f;
        public static final int control_txtVedio=0x7f0b0018;
        public static final int language_btnBack=0x7f0b0022;
        public static final int language_btnYes=0x7f0b0027;
        public static final int language_layoutMain=0x7f0b0020;
        public static final int language_layoutTitle=0x7f0b0021;
        public static final int language_rdoEnglish=0x7f0b0026;
        public static final int language_rdoGroup=0x7f0b0024;
        public static final int language_rdoSimpleChinese=0x7f0b0025;
        public static final int language_txtTitle=0x7f0b0023;
        public static final int linearLayout1=0x7f0b0008;
        public static final int rename_OldName=0x7f0b002b;
        public static final int rename_btnBack=0x7f0b0029;
        public static final int rename_btnYes=0x7f0b002d;
        public static final int rename_edtNewName=0x7f0b002c;
        public static final int rename_layoutContent=0x7f0b0028;
        public static final int rename_titleName=0x7f0b002a;
        public static final int selectbtdevice_BTDeviceAddress=0x7f0b0099;
        public static final int selectbtdevice_BTDeviceName=0x7f0b0098;
        public static final int selectbtdevice_Progress=0x7f0b002f;
        public static final int selectbtdevice_btnBack=0x7f0b0031;
        public static final int selectbtdevice_btnSearchBTDevice=0x7f0b002e;
        public static final int selectbtdevice_listViewBTDevice=0x7f0b0032;
        public static final int selectbtdevice_txtitle=0x7f0b0030;
        public static final int settings_btnAbout=0x7f0b003c;
        public static final int settings_btnBattery=0x7f0b003f;
        public static final int settings_btnConnect=0x7f0b003a;
        public static final int settings_btnLanguage=0x7f0b0046;
        public static final int settings_btnMemory=0x7f0b0043;
        public static final int settings_btnVersion=0x7f0b003d;
        public static final int settings_flayoutBattery=0x7f0b003e;
        public static final int settings_flayoutConnect=0x7f0b0035;
        public static final int settings_flayoutMemory=0x7f0b0042;
        public static final int settings_imgConnectBack=0x7f0b0036;
        public static final int settings_imgConnectRound=0x7f0b0038;
        public static final int settings_imgConnectSector=0x7f0b0039;
        public static final int settings_imgConnectShineRound=0x7f0b0037;
        public static final int settings_layoutContent=0x7f0b0033;
        public static final int settings_rlayoutMain=0x7f0b0034;
        public static final int settings_txtBattery=0x7f0b0041;
        public static final int settings_txtBatteryPercent=0x7f0b0040;
        public static final int settings_txtMemory=0x7f0b0045;
        public static final int settings_txtMemoryPercent=0x7f0b0044;
        public static final int settings_txtSelBTDevice=0x7f0b003b;
        public static final int settings_txtTest=0x7f0b0047;
        public static final int tab_label=0x7f0b009b;
        public static final int tabmini_rlayout=0x7f0b009a;
        public static final int update_btnBack=0x7f0b004a;
        public static final int update_layout2=0x7f0b0049;
        public static final int update_layoutMain=0x7f0b0048;
        public static final int update_txtHyperlink=0x7f0b004e;
        public static final int update_txtNewVersion=0x7f0b004d;
        public static final int update_txtNewVersionLabel=0x7f0b004c;
        public static final int update_txtTitle=0x7f0b004b;
        public static final int videoCut_OldName=0x7f0b0077;
        public static final int videoCut_btnBack=0x7f0b0076;
        public static final int videoCut_btnCutSelect=0x7f0b007b;
        public static final int videoCut_edtNewName=0x7f0b0078;
        public static final int videoCut_prgbar=0x7f0b007a;
        public static final int videoCut_titleName=0x7f0b0075;
        public static final int videoCut_txtFileExtension=0x7f0b0079;
        public static final int video_ViewPager=0x7f0b00b6;
        public static final int video_ViewPager_Line=0x7f0b00b5;
        public static final int video_edit_Battery=0x7f0b005b;
        public static final int video_edit_btnClose=0x7f0b005d;
        public static final int video_edit_btnCut=0x7f0b005e;
        public static final int video_edit_btnFullScreen=0x7f0b0056;
        public static final int video_edit_btnPlay=0x7f0b0055;
        public static final int video_edit_btnVolume=0x7f0b0054;
        public static final int video_edit_imgOperator=0x7f0b0061;
        public static final int video_edit_layoutBattery=0x7f0b005a;
        public static final int video_edit_layoutBottom=0x7f0b0050;
        public static final int video_edit_layoutSeekBar=0x7f0b0052;
        public static final int video_edit_rlayoutOperator=0x7f0b005f;
        public static final int video_edit_rlayoutTop=0x7f0b0058;
        public static final int video_edit_txtCutDuration=0x7f0b0057;
        public static final int video_edit_txtDuration=0x7f0b0053;
        public static final int video_edit_txtNow=0x7f0b005c;
        public static final int video_edit_txtOperatorValue=0x7f0b0060;
        public static final int video_edit_txtPosition=0x7f0b0051;
        public static final int video_edit_txtTitle=0x7f0b0059;
        public static final int video_edit_videoView=0x7f0b004f;
        public static final int video_listView_BlueTooth=0x7f0b00b7;
        public static final int video_listView_Local=0x7f0b00b8;
        public static final int video_list_footer_btnLoadMore=0x7f0b009c;
        public static final int video_list_imgViewVideo=0x7f0b009d;
        public static final int video_list_txtVideoInfo=0x7f0b009f;
        public static final int video_list_txtVideoTitle=0x7f0b009e;
        public static final int video_play_Battery=0x7f0b006e;
        public static final int video_play_btnClose=0x7f0b0070;
        public static final int video_play_btnFullScreen=0x7f0b006a;
        public static final int video_play_btnPlay=0x7f0b0069;
        public static final int video_play_btnVolume=0x7f0b0068;
        public static final int video_play_imgOperator=0x7f0b0073;
        public static final int video_play_layoutBottom=0x7f0b0064;
        public static final int video_play_net=0x7f0b006b;
        public static final int video_play_rlayoutOperator=0x7f0b0071;
        public static final int video_play_rlayoutTop=0x7f0b006c;
        public static final int video_play_seekBar=0x7f0b0066;
        public static final int video_play_txtDuration=0x7f0b0067;
        public static final int video_play_txtNow=0x7f0b006f;
        public static final int video_play_txtOperatorValue=0x7f0b0072;
        public static final int video_play_txtPosition=0x7f0b0065;
        public static final int video_play_txtTitle=0x7f0b006d;
        public static final int video_play_videoView=0x7f0b0063;
        public static final int video_titlebar_bluetooth=0x7f0b00a7;
        public static final int video_titlebar_btnDeleteBlueTooth=0x7f0b00ac;
        public static final int video_titlebar_btnDeleteLocal=0x7f0b00b4;
        public static final int video_titlebar_btnDownload=0x7f0b00ab;
        public static final int video_titlebar_btnPlay=0x7f0b00b1;
        public static final int video_titlebar_btnRefreshBlueTooth=0x7f0b00aa;
        public static final int video_titlebar_btnRefreshLocal=0x7f0b00b0;
        public static final int video_titlebar_btnRename=0x7f0b00b3;
        public static final int video_titlebar_btnShare=0x7f0b00b2;
        public static final int video_titlebar_local=0x7f0b00ad;
        public static final int video_titlebar_progressBlueTooth=0x7f0b00a9;
        public static final int video_titlebar_progressLocal=0x7f0b00af;
        public static final int video_titlebar_txtTitleBlueTooth=0x7f0b00a8;
        public static final int video_titlebar_txtTitleLocal=0x7f0b00ae;
        public static final int videolistbluetooth_imgHead=0x7f0b00a3;
        public static final int videolistbluetooth_imgProgress=0x7f0b00a1;
        public static final int videolistbluetooth_item_flayoutContent=0x7f0b00a0;
        public static final int videolistbluetooth_item_layoutContent=0x7f0b00a2;
        public static final int videolistbluetooth_txtInfo=0x7f0b00a6;
        public static final int videolistbluetooth_txtProgress=0x7f0b00a4;
        public static final int videolistbluetooth_txtTitle=0x7f0b00a5;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_audio=0x7f030001;
        public static final int activity_btconnect_fail=0x7f030002;
        public static final int activity_control=0x7f030003;
        public static final int activity_language=0x7f030004;
        public static final int activity_main=0x7f030005;
        public static final int activity_rename=0x7f030006;
        public static final int activity_selectbtdevice=0x7f030007;
        public static final int activity_settings=0x7f030008;
        public static final int activity_update=0x7f030009;
        public static final int activity_video_edit=0x7f03000a;
        public static final int activity_video_play=0x7f03000b;
        public static final int activity_videocut=0x7f03000c;
        public static final int audio_list_item=0x7f03000d;
        public static final int audio_list_item_bluetooth=0x7f03000e;
        public static final int audio_view_pager=0x7f03000f;
        public static final int audio_view_pager_bluetooth=0x7f030010;
        public static final int audio_view_pager_local=0x7f030011;
        public static final int bluetooth_list_item=0x7f030012;
        public static final int tabmini=0x7f030013;
        public static final int video_list_footer=0x7f030014;
        public static final int video_list_item=0x7f030015;
        public static final int video_list_item_bluetooth=0x7f030016;
        public static final int video_view_pager=0x7f030017;
        public static final int video_view_pager_bluetooth=0x7f030018;
        public static final int video_view_pager_local=0x7f030019;
    }
    public static final class menu {
        public static final int about=0x7f0a0000;
        public static final int audio=0x7f0a0001;
        public static final int control=0x7f0a0002;
        public static final int language=0x7f0a0003;
        public static final int main=0x7f0a0004;
        public static final int rename=0x7f0a0005;
        public static final int select_btdevice=0x7f0a0006;
        public static final int settings=0x7f0a0007;
        public static final int video=0x7f0a0008;
        public static final int video_edit=0x7f0a0009;
        public static final int video_play=0x7f0a000a;
        public static final int videocut=0x7f0a000b;
    }
    public static final class raw {
        public static final int ffmpeg=0x7f050000;
    }
    public static final class string {
        public static final int BTConnectFail_Reason=0x7f07006f;
        public static final int BTConnectFail_Reason1=0x7f070070;
        public static final int BTConnectFail_Reason2=0x7f070071;
        public static final int BTConnectFail_title=0x7f07006e;
        public static final int about_content1=0x7f07006a;
        public static final int about_content2=0x7f07006b;

        public static final int about_contentFooter=0x7f07006c;
        public static final int about_title=0x7f070068;
        public static final int about_version=0x7f070069;
        public static final int action_settings=0x7f070001;

        public static final int app_name=0x7f070000;
        public static final int audio_e2_title=0x7f070038;
        public static final int audio_local_title=0x7f070039;
        public static final int control_recordAudio=0x7f070040;
        public static final int control_recordVideo=0x7f07003f;
        public static final int control_setGeneralSuccessful=0x7f070041;
        public static final int control_setHighSuccessful=0x7f070042;
        public static final int control_title=0x7f07003d;
        public static final int control_videoQty=0x7f07003e;
        public static final int hello_world=0x7f070002;
        public static final int language_chinese=0x7f07005d;
        public static final int language_confirm=0x7f07005f;
        public static final int language_english=0x7f07005e;
        public static final int language_title=0x7f07005c;
        public static final int main_rslt_ConfirmExit=0x7f070035;
        public static final int main_rslt_setbluetooth=0x7f070034;
        public static final int main_tab_audio=0x7f070031;
        public static final int main_tab_control=0x7f070032;
        public static final int main_tab_settings=0x7f070033;
        public static final int main_tab_video=0x7f070030;
        public static final int public_NoData=0x7f070013;
        public static final int public_damaged=0x7f070014;
        public static final int public_dialog_cancel=0x7f070010;
        public static final int public_dialog_confirm=0x7f070011;
        public static final int public_dialog_exit=0x7f07000d;

        public static final int public_dialog_information=0x7f07000c;
        public static final int public_dialog_no=0x7f07000f;
        public static final int public_dialog_ok=0x7f070012;
        public static final int public_dialog_yes=0x7f07000e;
        public static final int rename_New_Name=0x7f07003c;
        public static final int rename_Original_Name=0x7f07003b;
        public static final int rename_titleName=0x7f07003a;
        public static final int selectBTDevice_notSupportBlueTooth=0x7f070062;
        public static final int selectBTDevice_search=0x7f070061;
        public static final int selectBTDevice_searchBegin=0x7f070065;
        public static final int selectBTDevice_searchComplete=0x7f070063;
        public static final int selectBTDevice_searchCompleteNotFind=0x7f070064;
        public static final int selectBTDevice_searching=0x7f070066;
        public static final int selectBTDevice_searchingAlready=0x7f070067;
        public static final int selectBTDevice_title=0x7f070060;

        public static final int service_BTBusyOrDisconnect=0x7f070015;
        public static final int service_DeviceIsBusy=0x7f070016;
        public static final int service_clip=0x7f070024;
        public static final int service_confirmDeleteFile=0x7f07001b;
        public static final int service_delete=0x7f07001c;
        public static final int service_deleteFail=0x7f07001a;

        public static final int service_deleteSuccessful=0x7f070019;
        public static final int service_download=0x7f070020;
        public static final int service_loadMore=0x7f070025;
        public static final int service_loading=0x7f070026;
        public static final int service_notSupportShare=0x7f07001d;
        public static final int service_notify_content=0x7f070028;
        public static final int service_notify_title=0x7f070027;
        public static final int service_options=0x7f07001e;
        public static final int service_play=0x7f070021;
        public static final int service_refresh=0x7f07001f;
        public static final int service_rename=0x7f070022;
        public static final int service_renameFail=0x7f070018;
        public static final int service_renameSuccessful=0x7f070017;
        public static final int service_share=0x7f070023;
        public static final int service_stoping_download=0x7f070029;
        public static final int settings_E2SDcard=0x7f070049;
        public static final int settings_Language=0x7f07004a;
        public static final int settings_PleaseDisconnectFirst=0x7f070059;
        public static final int settings_Switch=0x7f070054;
        public static final int settings_about=0x7f07004b;
        public static final int settings_battery=0x7f070048;
        public static final int settings_chinese=0x7f070055;
        public static final int settings_clickToConnect=0x7f070051;
        public static final int settings_confirmDisconnect=0x7f070046;
        public static final int settings_confirmSwitchLanguage=0x7f070053;
        public static final int settings_connectBTDevice=0x7f070047;
        public static final int settings_connectSuccessful=0x7f07004c;
        public static final int settings_connected=0x7f070050;
        public static final int settings_connectting=0x7f07004e;
        public static final int settings_disconnected=0x7f07004f;
        public static final int settings_english=0x7f070056;
        public static final int settings_newVersion=0x7f070058;
        public static final int settings_notSupportBlueTooth=0x7f070052;
        public static final int settings_selectBTDevice=0x7f070044;
        public static final int settings_selectBTDeviceFisrt=0x7f070045;
        public static final int settings_title=0x7f070043;
        public static final int settings_tryAgain=0x7f07004d;
        public static final int settings_version=0x7f070057;
        public static final int title_activity_about=0x7f070009;
        public static final int title_activity_audio=0x7f070005;
        public static final int title_activity_btconnect_fail=0x7f07006d;
        public static final int title_activity_control=0x7f070006;
        public static final int title_activity_rename=0x7f070008;
        public static final int title_activity_select_btdevice=0x7f070007;
        public static final int title_activity_settings=0x7f070003;
        public static final int title_activity_video=0x7f070004;
        public static final int title_activity_video_edit=0x7f07000b;
        public static final int title_activity_video_play=0x7f07000a;
        public static final int update_new_version=0x7f07005b;
        public static final int update_title=0x7f07005a;
        public static final int video_e2_title=0x7f070036;
        public static final int video_local_title=0x7f070037;
        public static final int videocut_newName=0x7f07002c;
        public static final int videocut_originalName=0x7f07002b;
        public static final int videocut_title=0x7f07002a;
        public static final int videocut_trim=0x7f07002d;
        public static final int videocut_trimFail=0x7f07002f;
        public static final int videocut_trimSuccessful=0x7f07002e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int tab_style=0x7f080002;
    }
}
