/*
 * Holds int identifiers for colors, drawables, an integer, mipmaps, raw files, strings, styles and
 * one XML entry, grouped by kind in static nested classes. Nothing here loads, validates or caches
 * a resource; each field is only a number that callers read. Every field is public static and not
 * final, so any code can reassign it and every later reader sees the change. The nested classes
 * are declared in name order and their value ranges rise in that same order, from color near
 * 2131099698 up to xml at 2132148229. Within each nested class, fields are also listed in name
 * order, with values rising in that order.
 */
package com.fenrobex.point.app;

public final class AppResources {
    /**
     * Private constructor, so code outside this class cannot create an instance; all members are
     * static nested classes that need no instance.
     */
    private AppResources() {
    }

    /**
     * Color identifiers; colorPrimary and colorPrimaryDark are adjacent (2131099698 and
     * 2131099699), while the other two are far apart, so these values cannot be stepped through by
     * adding one.
     */
    public static final class color {
        /**
         * Each nested class has a private constructor like the outer one, so its fields are read
         * statically, as in AppResources.color.colorPrimary.
         */
        private color() {
        }

        /**
         * Because the field is not final, it is not a compile-time constant: readers get its
         * current value at run time, and it cannot appear as a switch case label.
         */
        public static int colorPrimary = 2131099698;
        public static int colorPrimaryDark = 2131099699;
        public static int iconBackground = 2131099760;
        public static int splashscreen_background = 2131100432;
    }

    /**
     * Drawable identifiers, the largest group; the assets_icon entries run without gaps from
     * 2131230839 to 2131230999, and assets_images continues that run up to 2131231004.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * Name order puts the five untabbed icons, bigaibot through star, before every tabs_
         * entry, so they hold the lowest values in the run.
         */
        public static int assets_icon_bigaibot = 2131230839;
        public static int assets_icon_introduce = 2131230840;
        public static int assets_icon_login_emptyicon = 2131230841;
        public static int assets_icon_luing = 2131230842;
        public static int assets_icon_star = 2131230843;
        public static int assets_icon_tabs_assistant_assgo = 2131230844;
        public static int assets_icon_tabs_assistant_fileitem = 2131230845;
        public static int assets_icon_tabs_assistant_folderitem = 2131230846;
        public static int assets_icon_tabs_claw_xia = 2131230847;

        /**
         * Related states do not always sit next to each other: like is 2131230865 but nolike is
         * 2131230868, because kong, like, nodislike and noescape fall between them in name order.
         */
        public static int assets_icon_tabs_detail_actionbtn = 2131230848;
        public static int assets_icon_tabs_detail_close = 2131230849;
        public static int assets_icon_tabs_detail_dislike = 2131230850;
        public static int assets_icon_tabs_detail_edit = 2131230851;

        public static int assets_icon_tabs_detail_escape = 2131230852;
        public static int assets_icon_tabs_detail_escapeing = 2131230853;
        public static int assets_icon_tabs_detail_exportaudio = 2131230854;
        public static int assets_icon_tabs_detail_exportdocx = 2131230855;

        public static int assets_icon_tabs_detail_exportmindmap = 2131230856;
        public static int assets_icon_tabs_detail_exportmp3 = 2131230857;
        public static int assets_icon_tabs_detail_exportpng = 2131230858;
        public static int assets_icon_tabs_detail_exportsummary = 2131230859;

        public static int assets_icon_tabs_detail_exporttranscription = 2131230860;
        public static int assets_icon_tabs_detail_exporttranslation = 2131230861;
        public static int assets_icon_tabs_detail_exporttxt = 2131230862;
        public static int assets_icon_tabs_detail_exportwav = 2131230863;

        public static int assets_icon_tabs_detail_kong = 2131230864;
        public static int assets_icon_tabs_detail_like = 2131230865;
        public static int assets_icon_tabs_detail_nodislike = 2131230866;
        public static int assets_icon_tabs_detail_noescape = 2131230867;

        public static int assets_icon_tabs_detail_nolike = 2131230868;
        public static int assets_icon_tabs_detail_nosummarize = 2131230869;
        public static int assets_icon_tabs_detail_notranslate = 2131230870;
        public static int assets_icon_tabs_detail_play = 2131230871;

        public static int assets_icon_tabs_detail_sharelink = 2131230872;
        public static int assets_icon_tabs_detail_stop = 2131230873;
        public static int assets_icon_tabs_detail_summarize = 2131230874;
        public static int assets_icon_tabs_detail_summarizeing = 2131230875;

        public static int assets_icon_tabs_detail_translate = 2131230876;
        public static int assets_icon_tabs_detail_translateing = 2131230877;
        public static int assets_icon_tabs_detail_wait = 2131230878;

        /**
         * The file-tab icons form one unbroken run from 2131230879 to 2131230905, following their
         * declaration order.
         */
        public static int assets_icon_tabs_file = 2131230879;
        public static int assets_icon_tabs_file_add = 2131230880;
        public static int assets_icon_tabs_file_add2 = 2131230881;
        public static int assets_icon_tabs_file_addfile = 2131230882;

        public static int assets_icon_tabs_file_aibot = 2131230883;
        public static int assets_icon_tabs_file_aipointicon = 2131230884;
        public static int assets_icon_tabs_file_calendar = 2131230885;
        public static int assets_icon_tabs_file_calendarblack = 2131230886;

        public static int assets_icon_tabs_file_clock = 2131230887;
        public static int assets_icon_tabs_file_connectdevice = 2131230888;
        public static int assets_icon_tabs_file_deviceicon = 2131230889;
        public static int assets_icon_tabs_file_edit = 2131230890;

        public static int assets_icon_tabs_file_emptyicon = 2131230891;
        public static int assets_icon_tabs_file_expand = 2131230892;
        public static int assets_icon_tabs_file_headphone = 2131230893;
        public static int assets_icon_tabs_file_introduce = 2131230894;

        public static int assets_icon_tabs_file_microphone = 2131230895;
        public static int assets_icon_tabs_file_notutoricon = 2131230896;
        public static int assets_icon_tabs_file_outline = 2131230897;
        public static int assets_icon_tabs_file_phone = 2131230898;

        public static int assets_icon_tabs_file_search = 2131230899;
        public static int assets_icon_tabs_file_syncfile = 2131230900;
        public static int assets_icon_tabs_file_time = 2131230901;
        public static int assets_icon_tabs_file_unconnectdevice = 2131230902;

        public static int assets_icon_tabs_file_upload = 2131230903;
        public static int assets_icon_tabs_file_uploaded = 2131230904;
        public static int assets_icon_tabs_file_ycynode = 2131230905;
        /**
         * Each disabled folder icon is exactly four below its enabled counterpart, for example
         * disfiledelete 2131230906 and filedelete 2131230910; this holds for the four pairs as
         * declared here and follows only from their name order.
         */
        public static int assets_icon_tabs_folder_disfiledelete = 2131230906;

        public static int assets_icon_tabs_folder_disfilemerge = 2131230907;
        public static int assets_icon_tabs_folder_disfilemove = 2131230908;
        public static int assets_icon_tabs_folder_disfilerenaming = 2131230909;
        public static int assets_icon_tabs_folder_filedelete = 2131230910;

        public static int assets_icon_tabs_folder_filemerge = 2131230911;
        public static int assets_icon_tabs_folder_filemove = 2131230912;
        public static int assets_icon_tabs_folder_filerenaming = 2131230913;
        /**
         * Guide icons run without gaps from 2131230914 to 2131230923, with welcomeactionicon and
         * welcomeguidebg last by name.
         */
        public static int assets_icon_tabs_guide_calendar1 = 2131230914;

        public static int assets_icon_tabs_guide_clock1 = 2131230915;
        public static int assets_icon_tabs_guide_guide1 = 2131230916;
        public static int assets_icon_tabs_guide_guide2 = 2131230917;
        public static int assets_icon_tabs_guide_guide3 = 2131230918;

        public static int assets_icon_tabs_guide_guide4 = 2131230919;
        public static int assets_icon_tabs_guide_guide5 = 2131230920;
        public static int assets_icon_tabs_guide_microphone1 = 2131230921;
        public static int assets_icon_tabs_guide_welcomeactionicon = 2131230922;

        public static int assets_icon_tabs_guide_welcomeguidebg = 2131230923;
        /**
         * Live transcription icons continue the run from 2131230924 to 2131230938.
         */
        public static int assets_icon_tabs_livetranscription_actionmark = 2131230924;
        public static int assets_icon_tabs_livetranscription_actionmark1 = 2131230925;
        public static int assets_icon_tabs_livetranscription_actionphoto = 2131230926;

        public static int assets_icon_tabs_livetranscription_actiontext = 2131230927;
        public static int assets_icon_tabs_livetranscription_frame = 2131230928;
        public static int assets_icon_tabs_livetranscription_listdelete = 2131230929;
        public static int assets_icon_tabs_livetranscription_listmark = 2131230930;

        public static int assets_icon_tabs_livetranscription_listphoto = 2131230931;
        public static int assets_icon_tabs_livetranscription_listtext = 2131230932;
        public static int assets_icon_tabs_livetranscription_nosign = 2131230933;
        public static int assets_icon_tabs_livetranscription_notransfer = 2131230934;

        public static int assets_icon_tabs_livetranscription_play = 2131230935;
        public static int assets_icon_tabs_livetranscription_send = 2131230936;
        public static int assets_icon_tabs_livetranscription_stop = 2131230937;
        public static int assets_icon_tabs_livetranscription_tts = 2131230938;

        /**
         * assets_icon_tabs_me (2131230939) is its own entry, separate from the me_ icons that
         * follow it, because the shorter name sorts first.
         */
        public static int assets_icon_tabs_me = 2131230939;
        public static int assets_icon_tabs_me_aboutaipoint = 2131230940;
        public static int assets_icon_tabs_me_aimodelicon = 2131230941;
        public static int assets_icon_tabs_me_apple = 2131230942;

        public static int assets_icon_tabs_me_auto = 2131230943;
        /**
         * Avatar IDs follow the text order of their names (0, 1, 10 to 15, then 2 to 9), not
         * numeric order: avator_0 + 2 gives 2131230946, which is avator_10, not avator_2
         * (2131230952), so an avatar number must be mapped to its field rather than added to
         * avator_0.
         */
        public static int assets_icon_tabs_me_avator_0 = 2131230944;
        public static int assets_icon_tabs_me_avator_1 = 2131230945;
        public static int assets_icon_tabs_me_avator_10 = 2131230946;
        public static int assets_icon_tabs_me_avator_11 = 2131230947;

        public static int assets_icon_tabs_me_avator_12 = 2131230948;
        public static int assets_icon_tabs_me_avator_13 = 2131230949;
        public static int assets_icon_tabs_me_avator_14 = 2131230950;
        public static int assets_icon_tabs_me_avator_15 = 2131230951;
        public static int assets_icon_tabs_me_avator_2 = 2131230952;
        public static int assets_icon_tabs_me_avator_3 = 2131230953;
        public static int assets_icon_tabs_me_avator_4 = 2131230954;
        public static int assets_icon_tabs_me_avator_5 = 2131230955;
        public static int assets_icon_tabs_me_avator_6 = 2131230956;
        public static int assets_icon_tabs_me_avator_7 = 2131230957;
        public static int assets_icon_tabs_me_avator_8 = 2131230958;
        public static int assets_icon_tabs_me_avator_9 = 2131230959;
        public static int assets_icon_tabs_me_bt = 2131230960;
        public static int assets_icon_tabs_me_cleanappcache = 2131230961;
        public static int assets_icon_tabs_me_cloud = 2131230962;
        public static int assets_icon_tabs_me_copy = 2131230963;
        public static int assets_icon_tabs_me_delete = 2131230964;
        public static int assets_icon_tabs_me_downloadcloud = 2131230965;
        public static int assets_icon_tabs_me_feedback = 2131230966;
        public static int assets_icon_tabs_me_formatting = 2131230967;
        public static int assets_icon_tabs_me_helpandfeedback = 2131230968;
        public static int assets_icon_tabs_me_mail = 2131230969;
        public static int assets_icon_tabs_me_myaipoint = 2131230970;
        public static int assets_icon_tabs_me_outline = 2131230971;
        public static int assets_icon_tabs_me_pass = 2131230972;
        public static int assets_icon_tabs_me_phone = 2131230973;
        public static int assets_icon_tabs_me_phone_outline = 2131230974;
        public static int assets_icon_tabs_me_preferences = 2131230975;
        public static int assets_icon_tabs_me_record = 2131230976;
        public static int assets_icon_tabs_me_recordemptyicon = 2131230977;
        public static int assets_icon_tabs_me_reject = 2131230978;
        public static int assets_icon_tabs_me_sharelogs = 2131230979;
        public static int assets_icon_tabs_me_storage = 2131230980;
        public static int assets_icon_tabs_me_synchronous = 2131230981;
        public static int assets_icon_tabs_me_unbind = 2131230982;
        public static int assets_icon_tabs_me_underreview = 2131230983;
        public static int assets_icon_tabs_me_update = 2131230984;
        public static int assets_icon_tabs_me_usb = 2131230985;

        public static int assets_icon_tabs_me_usbempty = 2131230986;
        public static int assets_icon_tabs_me_voice = 2131230987;
        public static int assets_icon_tabs_me_wonderfulworkshop = 2131230988;
        /**
         * mic_icon and pause_icon sort after every me_ entry and before the template ones, so
         * their values fall between those groups.
         */
        public static int assets_icon_tabs_mic_icon = 2131230989;
        public static int assets_icon_tabs_pause_icon = 2131230990;

        /**
         * The nine template icons occupy 2131230991 to 2131230999, the end of the assets_icon run.
         */
        public static int assets_icon_tabs_template_adaptive = 2131230991;
        public static int assets_icon_tabs_template_call = 2131230992;
        public static int assets_icon_tabs_template_consulting = 2131230993;
        public static int assets_icon_tabs_template_custom = 2131230994;
        public static int assets_icon_tabs_template_dictation = 2131230995;
        public static int assets_icon_tabs_template_discussion = 2131230996;

        public static int assets_icon_tabs_template_meeting = 2131230997;
        public static int assets_icon_tabs_template_search = 2131230998;
        public static int assets_icon_tabs_template_speech = 2131230999;

        public static int assets_images_aipoint = 2131231000;
        public static int assets_images_icon = 2131231001;
        public static int assets_images_loginaipoint = 2131231002;
        public static int assets_images_loginbg01 = 2131231003;
        public static int assets_images_loginbg02 = 2131231004;

        /**
         * ic_launcher_background lies well past the assets_images run (2131231118 versus
         * 2131231004), so values are not consecutive across groups.
         */
        public static int ic_launcher_background = 2131231118;

        /**
         * The seven entries here run 2131231267 to 2131231273, and the five after them continue
         * without a gap from 2131231274 to 2131231278.
         */
        public static int node_modules_exporouter_assets_arrow_down = 2131231267;
        public static int node_modules_exporouter_assets_error = 2131231268;
        public static int node_modules_exporouter_assets_file = 2131231269;
        public static int node_modules_exporouter_assets_forward = 2131231270;
        public static int node_modules_exporouter_assets_pkg = 2131231271;
        public static int node_modules_exporouter_assets_sitemap = 2131231272;
        public static int node_modules_exporouter_assets_unmatched = 2131231273;

        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231274;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231275;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231276;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231277;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231278;

        /**
         * The last three drawables are not consecutive: 2131231296, 2131231304 and 2131231305.
         */
        public static int rn_edit_text_material = 2131231296;
        public static int splash_screen = 2131231304;
        public static int splashscreen_logo = 2131231305;
    }

    /**
     * Holds an identifier, not the value itself: react_native_dev_server_port is 2131427397, far
     * above 65535, the largest TCP port number, so it cannot be used as a port directly.
     */
    public static final class integer {
        private integer() {
        }
        public static int react_native_dev_server_port = 2131427397;
    }

    /**
     * Launcher icon identifiers; the foreground entry directly follows the base one (2131755008
     * and 2131755009).
     */
    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
    }

    /**
     * The three assets_audio entries and keep run 2131886080 to 2131886083; the nineteen font
     * entries start at 2131886121 and run without gaps to 2131886139.
     */
    public static final class raw {
        private raw() {
        }

        public static int assets_audio_66666666 = 2131886080;
        public static int assets_audio_88888888 = 2131886081;
        public static int assets_audio_99999999 = 2131886082;
        public static int keep = 2131886083;

        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886121;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886122;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886123;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886124;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886125;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886126;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886127;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886128;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886129;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886130;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886131;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886132;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886133;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886134;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886135;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886136;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886137;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886138;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886139;
    }

    /**
     * String identifiers: each field is an int, so reading app_name gives 2131951647 and no text.
     * The lowercase class names string and integer do not clash with java.lang.String or
     * java.lang.Integer, because Java names are case-sensitive.
     */
    public static final class string {
        private string() {
        }

        /**
         * app_name is 2131951647 while the next entry starts at 2131951773, so consecutive fields
         * here are not consecutive values.
         */
        public static int app_name = 2131951647;
        public static int expo_splash_screen_resize_mode = 2131951773;
        public static int expo_splash_screen_status_bar_translucent = 2131951774;
        public static int expo_system_ui_user_interface_style = 2131951775;
        public static int react_native_dev_server_ip = 2131951920;

        public static int yc_app_key = 2131951942;
    }

    /**
     * Two theme identifiers that lie far apart, 2132017165 for AppTheme and 2132017731 for
     * Theme_App_SplashScreen.
     */
    public static final class style {
        private style() {
        }

        public static int AppTheme = 2132017165;
        public static int Theme_App_SplashScreen = 2132017731;
    }

    /**
     * A single XML identifier; network_security_config, at 2132148229, is the largest value in the
     * class.
     */
    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132148229;
    }

}
