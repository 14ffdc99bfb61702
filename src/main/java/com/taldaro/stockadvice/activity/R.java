package com.taldaro.stockadvice.activity;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int change_in=0x7f040000;
        public static final int change_out=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_up_in=0x7f040004;
        public static final int push_up_out=0x7f040005;
        public static final int slide_in_right=0x7f040006;
        public static final int slide_out_left=0x7f040007;
    }
    public static final class array {
        public static final int stock_fields=0x7f0b0000;
    }
    public static final class attr {
        /**  Default height in pixels of a collapsed list item. 
             */
        public static final int collapsed_height=0x7f010000;
        /**  Default distance in pixels between the top of the ListView and the top
             of a list item, when dragging. 
         <p>
         Typically equal to collapsed_height.
             */
        public static final int drag_scroll_start=0x7f010001;
        /**  The maximum number of pixels per 20ms to scroll when auto-scrolling 
         (ie, not enough vert space to fit entire list).
             */
        public static final int max_drag_scroll_speed=0x7f010002;
        /**  Only applies when using the floating View. Background 
         color for floating View.
             */
        public static final int float_background_color=0x7f010003;
        /**  Only applies when using the floating View. Mode 
         for removing items via the floating View. One of simpleFloatView:1, flingRemove:2, or
         slideRight:4. See attrs.xml.
             */
        public static final int remove_mode=0x7f010004;
        /**  Only applies when using the floating View. See 
         attrs.xml. Boolean.
             */
        public static final int track_drag_sort=0x7f010005;
        /**  Only applies when using the floating View. Alpha 
         transparency for the draggable item when it is being displayed. 128 is 50% 
         transparent, 255 for full opaque.
             */
        public static final int float_alpha=0x7f010006;
        /**  Only applies when using one of the slideRight/unslideRight
         shuffle modes. Defines maximum speed that items are shuffled during a slide 
         operation (in pixels per millisecond). Theoretical floor of 0. For no limit, set any
         negative number and the MAXIMUM_FLOAT value will be used.
             */
        public static final int slide_shuffle_speed=0x7f010007;
        /**  precondition isTrackDragSort is set true. The duration for the remove
             animation in ms.
             */
        public static final int remove_animation_duration=0x7f010008;
        /**  precondition isTrackDragSort is set true. The duration for the drop
             animation in ms.
             */
        public static final int drop_animation_duration=0x7f010009;
        /**  Enable/Disable list item dragging.
             */
        public static final int drag_enabled=0x7f01000a;
        /**  Enable/Disable list item sorting.
             */
        public static final int sort_enabled=0x7f01000b;
        /**  Enable/disable list item removal.
             */
        public static final int remove_enabled=0x7f01000c;
        /**  When to initiate a drag, if ever. One of onDown:0x1, onDownWhileDragging:0x2, 
         onLongPress:0x10, onDoubleTap:0x100, or never:0x1000 
         */
        public static final int drag_start_mode=0x7f01000d;
        /**  The ID of the drag handle view. 
             */
        public static final int drag_handle_id=0x7f01000e;
        /**  The ID of the fling handle view. 
             */
        public static final int fling_handle_id=0x7f01000f;
        /**  The ID of the click remove view. "fling" mode works best for removal
            for when click or touch up on the remove_id view. Otherwise, flinging off the edge
            of the screen must trigger.
             */
        public static final int click_remove_id=0x7f010010;
        /**  If specified, and sort_enabled/remove_enabled are both false, this will
         trigger the use of a DragSortController as default touch listener for this DSLV widget
         (turns out you really do always need to subclass the DragSortController). All of the above
         DSLV attributes will be passed to this default controller, so adding xml attributes like
         remove_mode will be useful.
             */
        public static final int use_default_controller=0x7f010011;
    }
    public static final class color {
        public static final int balck_grey=0x7f08003a;
        public static final int bg_grey=0x7f080039;
        public static final int black=0x7f080004;
        public static final int blue=0x7f080006;
        public static final int category_divider_color=0x7f08001c;
        public static final int category_list_bg=0x7f08001a;
        public static final int category_name_gray=0x7f080019;
        public static final int category_text_color=0x7f08001d;
        public static final int category_vertival_line=0x7f08001b;
        /**  result contents text 
         */
        public static final int contents_text=0x7f08001e;
        public static final int crimson=0x7f080018;
        public static final int dark_blue=0x7f08003c;
        public static final int dark_red=0x7f080007;
        /**  frame for photograph 
         */
        public static final int encode_view=0x7f08001f;
        public static final int font_gray=0x7f08000f;
        public static final int font_light_grey=0x7f08003b;
        public static final int font_lightblack=0x7f080037;
        public static final int font_lightblue=0x7f080038;
        public static final int font_red=0x7f08000e;
        public static final int gray=0x7f080003;
        public static final int green=0x7f080001;
        public static final int grey=0x7f080002;
        /**  what be clicked 
         */
        public static final int help_button_view=0x7f080020;
        /**  help info text color 
         */
        public static final int help_view=0x7f080021;
        public static final int light_gray=0x7f08000a;
        public static final int lightblack=0x7f080017;
        public static final int limit_buy_border_bg=0x7f080012;
        public static final int limit_buy_green=0x7f080015;
        public static final int limit_buy_text_bg=0x7f080016;
        public static final int limit_buy_title_bg=0x7f080013;
        public static final int limit_buy_title_border_bg=0x7f080014;
        public static final int orange_line=0x7f08000d;
        /**  Color of found points 
         */
        public static final int possible_result_points=0x7f080022;
        public static final int product_even_row=0x7f080009;
        public static final int product_odd_row=0x7f080008;
        public static final int product_options_active=0x7f080010;
        public static final int product_options_passive=0x7f080011;
        public static final int pw_close=0x7f080035;
        public static final int pw_close2=0x7f080036;
        public static final int red=0x7f080000;
        /**  border of photo that decode successfully 
         */
        public static final int result_image_border=0x7f080023;
        public static final int result_minor_text=0x7f080024;
        /**  points that been found 
         */
        public static final int result_points=0x7f080025;
        public static final int result_text=0x7f080026;
        public static final int result_view=0x7f080027;
        public static final int sbc_header_text=0x7f080028;
        public static final int sbc_header_view=0x7f080029;
        public static final int sbc_layout_view=0x7f08002b;
        public static final int sbc_list_item=0x7f08002a;
        public static final int sbc_page_number_text=0x7f08002c;
        public static final int sbc_snippet_text=0x7f08002d;
        public static final int share_text=0x7f08002e;
        public static final int share_view=0x7f08002f;
        public static final int status_text=0x7f080031;
        public static final int status_view=0x7f080030;
        public static final int transparent=0x7f080032;
        public static final int trans_gray=0x7f08000c;
        public static final int trans_light_gray=0x7f08000b;
        public static final int viewfinder_frame=0x7f080033;
        public static final int viewfinder_laser=0x7f080034;
        public static final int white=0x7f080005;
    }
    public static final class dimen {
        /** Default screen margins.
    */
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
        public static final int updatebar_content_height=0x7f090003;
        public static final int updatebar_height=0x7f090002;
        public static final int updatebar_padding=0x7f090004;
    }
    public static final class drawable {
        public static final int addstock=0x7f020000;
        public static final int alert_red=0x7f020001;
        public static final int app_new=0x7f020002;
        public static final int arrow_down=0x7f020003;
        public static final int bg0923=0x7f020004;
        public static final int bg1=0x7f020005;
        public static final int bg10=0x7f020006;
        public static final int bg11=0x7f020007;
        public static final int bg12=0x7f020008;
        public static final int bg13=0x7f020009;
        public static final int bg14=0x7f02000a;
        public static final int bg15=0x7f02000b;
        public static final int bg16=0x7f02000c;
        public static final int bg18=0x7f02000d;
        public static final int bg19=0x7f02000e;
        public static final int bg2=0x7f02000f;
        public static final int bg20=0x7f020010;
        public static final int bg21=0x7f020011;
        public static final int bg22=0x7f020012;
        public static final int bg23=0x7f020013;
        public static final int bg24=0x7f020014;
        public static final int bg24_2=0x7f020015;
        public static final int bg25=0x7f020016;
        public static final int bg26=0x7f020017;
        public static final int bg27=0x7f020018;
        public static final int bg28=0x7f020019;
        public static final int bg29=0x7f02001a;
        public static final int bg3=0x7f02001b;
        public static final int bg30=0x7f02001c;
        public static final int bg4=0x7f02001d;
        public static final int bg5=0x7f02001e;
        public static final int bg6=0x7f02001f;
        public static final int bg7=0x7f020020;
        public static final int bg8=0x7f020021;
        public static final int bg9=0x7f020022;
        /**  Custom background for answer/reply text field 
         */
        public static final int bg_answer=0x7f020023;
        public static final int bg_answer2x=0x7f020024;
        public static final int bg_button_blue=0x7f020025;
        /**  Custom background for popup comment window 
             used for question & ask stock
         */
        public static final int bg_cell22x=0x7f020026;
        public static final int bg_cell2x=0x7f020027;
        /**  Custom background for  line 
         */
        public static final int bg_dot_dashed=0x7f020028;
        public static final int bg_select_box=0x7f020029;
        public static final int bg_textfield_gray=0x7f02002a;
        public static final int bg_time2x=0x7f02002b;
        /**  Custom background for add picture in popup comment window 
         */
        public static final int bg_user_cover=0x7f02002c;
        public static final int btn=0x7f02002d;
        public static final int btn1=0x7f02002e;
        public static final int btn10=0x7f02002f;
        public static final int btn19=0x7f020030;
        public static final int btn2=0x7f020031;
        public static final int btn20=0x7f020032;
        public static final int btn20_2=0x7f020033;
        public static final int btn21=0x7f020034;
        public static final int btn21_2=0x7f020035;
        public static final int btn3=0x7f020036;
        public static final int btn5=0x7f020037;
        public static final int btn6=0x7f020038;
        public static final int btn7=0x7f020039;
        public static final int btn8=0x7f02003a;
        public static final int btn9=0x7f02003b;
        public static final int btn_1=0x7f02003c;
        public static final int btn_2=0x7f02003d;
        public static final int btn_add_comment=0x7f02003e;
        public static final int btn_add_stock=0x7f02003f;
        public static final int btn_add_stock_notify=0x7f020040;
        public static final int btn_cancel_stock=0x7f020041;
        public static final int btn_cyknow=0x7f020042;
        public static final int btn_del=0x7f020043;
        public static final int btn_keyboard_key=0x7f020044;
        public static final int btn_next=0x7f020045;
        public static final int btn_previous=0x7f020046;
        public static final int btn_search=0x7f020047;
        public static final int btn_share_stock=0x7f020048;
        public static final int btn_stock=0x7f020049;
        public static final int btn_stock_more_unselect=0x7f02004a;
        public static final int center=0x7f02004b;
        public static final int close=0x7f02004c;
        public static final int da=0x7f02004d;
        public static final int dashed_line=0x7f02004e;
        public static final int defalut=0x7f02004f;
        public static final int et_area=0x7f020050;
        public static final int et_bg=0x7f020051;
        public static final int forward_bg=0x7f020052;
        public static final int ic_launcher=0x7f020053;
        public static final int icon=0x7f020054;
        public static final int icon_adobe=0x7f020055;
        public static final int icon_aigu=0x7f020056;
        public static final int icon_answer=0x7f020057;
        public static final int icon_arrow_down=0x7f020058;
        public static final int icon_arrow_up=0x7f020059;
        public static final int icon_article=0x7f02005a;
        public static final int icon_begin=0x7f02005b;
        public static final int icon_caiyuan=0x7f02005c;
        public static final int icon_jijin=0x7f02005d;
        public static final int icon_kaipan=0x7f02005e;
        public static final int icon_list_taolun=0x7f02005f;
        public static final int icon_newsdetail_beforetitle=0x7f020060;
        public static final int icon_newsdetail_share=0x7f020061;
        public static final int icon_pig=0x7f020062;
        public static final int icon_promote=0x7f020063;
        public static final int icon_qiniu=0x7f020064;
        public static final int icon_question=0x7f020065;
        public static final int icon_selection=0x7f020066;
        public static final int icon_shoupan=0x7f020067;
        public static final int icon_stockdetaial_back=0x7f020068;
        public static final int icon_stockdetail_comment=0x7f020069;
        public static final int icon_stockdetail_liebiao=0x7f02006a;
        public static final int icon_stockdetail_liebiao_caiwu=0x7f02006b;
        public static final int icon_stockdetail_liebiao_caiwu_press=0x7f02006c;
        public static final int icon_stockdetail_liebiao_fenxiang=0x7f02006d;
        public static final int icon_stockdetail_liebiao_fenxiang_press=0x7f02006e;
        public static final int icon_stockdetail_liebiao_jiantou=0x7f02006f;
        public static final int icon_stockdetail_liebiao_qxzx=0x7f020070;
        public static final int icon_stockdetail_liebiao_qxzx_press=0x7f020071;
        public static final int icon_stockdetail_liebiao_tixing=0x7f020072;
        public static final int icon_stockdetail_liebiao_tixing_press=0x7f020073;
        public static final int icon_stockdetail_liebiao_tjzx=0x7f020074;
        public static final int icon_stockdetail_liebiao_tjzx_press=0x7f020075;
        public static final int icon_stockdetail_liebiao_zhuanfa=0x7f020076;
        public static final int icon_stockdetail_line=0x7f020077;
        public static final int icon_upd_bg=0x7f020078;
        public static final int information_1=0x7f020079;
        public static final int information_2=0x7f02007a;
        /**  Custom background for text field 
         */
        public static final int ipt_bg=0x7f02007b;
        public static final int left=0x7f02007c;
        public static final int loading_placeholder=0x7f02007d;
        public static final int loading_placeholder_big=0x7f02007e;
        public static final int logo=0x7f02007f;
        public static final int logo_cy=0x7f020080;
        public static final int logo_dx=0x7f020081;
        public static final int logo_em=0x7f020082;
        public static final int logo_fr=0x7f020083;
        public static final int logo_sina=0x7f020084;
        public static final int logo_wx=0x7f020085;
        public static final int new_dot=0x7f020086;
        public static final int newbg1=0x7f020087;
        public static final int newbg2=0x7f020088;
        public static final int newbg3=0x7f020089;
        public static final int newbg4=0x7f02008a;
        public static final int newbg5=0x7f02008b;
        public static final int newbg6=0x7f02008c;
        public static final int newbg7=0x7f02008d;
        public static final int newbg8=0x7f02008e;
        public static final int newbg9=0x7f02008f;
        public static final int normal_key_bg=0x7f020090;
        public static final int normal_key_hl_bg=0x7f020091;
        public static final int notification=0x7f020092;
        /**  Page indicator bg 
         */
        public static final int page_indicator_bg=0x7f020093;
        public static final int page_indicator_focused=0x7f020094;
        public static final int page_indicator_unfocused=0x7f020095;
        public static final int popup_divider=0x7f020096;
        public static final int qh1_nor=0x7f020097;
        public static final int qieh=0x7f020098;
        public static final int quxiao=0x7f020099;
        /**  Custom background for reply layout 
         */
        public static final int reply_bg=0x7f02009a;
        public static final int right=0x7f02009b;
        public static final int search_radiobutton=0x7f02009c;
        public static final int serifs=0x7f02009d;
        public static final int share_bg=0x7f02009e;
        public static final int split_1=0x7f02009f;
        public static final int split_left_1=0x7f0200a0;
        public static final int split_right_1=0x7f0200a1;
        public static final int sym_keyboard_delete=0x7f0200a2;
        public static final int sym_keyboard_shift=0x7f0200a3;
        public static final int sym_keyboard_space=0x7f0200a4;
        public static final int tab=0x7f0200a5;
        public static final int tab1=0x7f0200a6;
        public static final int tab2=0x7f0200a7;
        public static final int tab3=0x7f0200a8;
        public static final int tab4=0x7f0200a9;
        /**  Custom title tab 
         */
        public static final int title_bg=0x7f0200aa;
        public static final int titlebg=0x7f0200ab;
        public static final int tiwen=0x7f0200ac;
        public static final int topbar_select=0x7f0200ad;
        public static final int user_photo=0x7f0200ae;
        public static final int user_photo_small=0x7f0200af;
        public static final int w_titbg=0x7f0200b0;
        public static final int w_titcurbg=0x7f0200b1;
        public static final int wen=0x7f0200b2;
        public static final int xiala_icon4=0x7f0200b3;
        public static final int zhuanti=0x7f0200b4;
        public static final int zoom=0x7f0200b5;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f070028;
        public static final int LineView=0x7f0700c6;
        public static final int LinearLayout1=0x7f070075;
        public static final int LinearLayout2=0x7f070034;
        public static final int LinearLayout_dots=0x7f0700a4;
        public static final int RelativeLayout1=0x7f070037;
        public static final int a1=0x7f070067;
        public static final int a2=0x7f070068;
        public static final int a2_t1=0x7f070069;
        public static final int a2_t2=0x7f07006a;
        public static final int a3=0x7f07006b;
        public static final int a3_t1=0x7f07006c;
        public static final int a3_t2=0x7f07006d;
        public static final int a4=0x7f07006e;
        public static final int a5=0x7f07006f;
        public static final int app1=0x7f07000e;
        public static final int app2=0x7f070010;
        public static final int app_info_item=0x7f07000d;
        public static final int app_new_icon=0x7f07000f;
        public static final int app_version_code=0x7f070011;
        public static final int appcode_upd=0x7f07007e;
        public static final int ask_for_more=0x7f0700d9;
        public static final int btn_ab=0x7f07003f;
        public static final int btn_adobe=0x7f070038;
        public static final int btn_ask_other=0x7f070014;
        public static final int btn_ask_stock=0x7f070013;
        public static final int btn_back=0x7f070030;
        public static final int btn_back_1=0x7f070061;
        public static final int btn_cancel=0x7f0700dc;
        public static final int btn_close=0x7f0700e9;
        public static final int btn_comment=0x7f070032;
        public static final int btn_company=0x7f07002c;
        public static final int btn_cy_login=0x7f070057;
        public static final int btn_del=0x7f0700d5;
        public static final int btn_edit=0x7f07004f;
        public static final int btn_edit_comment=0x7f070008;
        public static final int btn_finish=0x7f07004c;
        public static final int btn_gg=0x7f07005a;
        public static final int btn_handpick=0x7f070029;
        public static final int btn_hk=0x7f070040;
        public static final int btn_hot=0x7f07002d;
        public static final int btn_liebiao=0x7f070064;
        public static final int btn_login=0x7f070025;
        public static final int btn_market=0x7f07002b;
        public static final int btn_my_stocks=0x7f070051;
        public static final int btn_my_stocks_news=0x7f070052;
        public static final int btn_next=0x7f07003c;
        public static final int btn_previous=0x7f07003a;
        public static final int btn_register=0x7f070024;
        public static final int btn_reply=0x7f0700b1;
        public static final int btn_search=0x7f070053;
        public static final int btn_select=0x7f07001b;
        public static final int btn_select_page=0x7f07003b;
        public static final int btn_send=0x7f070012;
        public static final int btn_share=0x7f0700f3;
        public static final int btn_share_dx=0x7f0700f7;
        public static final int btn_share_em=0x7f0700f8;
        public static final int btn_share_fr=0x7f0700f6;
        public static final int btn_share_sina=0x7f0700f4;
        public static final int btn_share_wx=0x7f0700f5;
        public static final int btn_special=0x7f07002a;
        public static final int btn_stock_add=0x7f0700f9;
        public static final int btn_tabs=0x7f070100;
        public static final int btn_tl=0x7f07005c;
        public static final int btn_update=0x7f070080;
        public static final int btn_us=0x7f070041;
        public static final int btn_xw=0x7f070059;
        public static final int btn_yb=0x7f07005b;
        public static final int btn_zjlx=0x7f070042;
        public static final int clickRemove=0x7f070000;
        public static final int cyzd_answer_box=0x7f07008e;
        public static final int cyzd_answer_content=0x7f070090;
        public static final int cyzd_answer_date=0x7f07008f;
        public static final int cyzd_answer_ding=0x7f070092;
        public static final int cyzd_answer_from_string=0x7f070091;
        public static final int cyzd_question_content=0x7f070093;
        public static final int cyzd_question_count=0x7f070095;
        public static final int cyzd_question_date=0x7f070094;
        public static final int dslv_stock=0x7f070074;
        public static final int edit_cancel=0x7f070096;
        public static final int edit_ok=0x7f070097;
        public static final int edit_titlestr=0x7f070098;
        public static final int empty_main=0x7f07009a;
        public static final int et_ask=0x7f07001e;
        public static final int et_comment=0x7f070099;
        public static final int et_email=0x7f07004d;
        public static final int et_option=0x7f07001a;
        public static final int et_search=0x7f070076;
        public static final int et_stock=0x7f070017;
        public static final int et_user_name=0x7f070022;
        public static final int et_user_password=0x7f070023;
        public static final int flingRemove=0x7f070001;
        public static final int goToButton=0x7f07009f;
        public static final int hq_dapan2=0x7f0700cb;
        public static final int hq_stock21=0x7f0700bd;
        public static final int hq_stock22=0x7f0700c0;
        public static final int hq_stock23=0x7f0700c3;
        public static final int iask=0x7f0700ff;
        public static final int ibtn_alert=0x7f0700fb;
        public static final int ibtn_delete=0x7f0700fa;
        public static final int ibtn_drag=0x7f0700fd;
        public static final int ibtn_top=0x7f0700fc;
        public static final int img_big_size=0x7f07007b;
        public static final int img_green_rise=0x7f070020;
        public static final int img_middle_size=0x7f07007c;
        public static final int img_popup=0x7f0700da;
        public static final int img_red_rise=0x7f07001f;
        public static final int img_refresh_30=0x7f07004a;
        public static final int img_refresh_60=0x7f07004b;
        public static final int img_refresh_never=0x7f070049;
        public static final int img_small_size=0x7f07007d;
        public static final int imprint=0x7f07007f;
        public static final int include1=0x7f070047;
        public static final int is_logined=0x7f07000a;
        public static final int item_text=0x7f0700d7;
        public static final int iv_add_stock=0x7f0700ee;
        public static final int iv_add_stock_alert=0x7f0700ec;
        public static final int iv_add_tip=0x7f070056;
        public static final int iv_cancel_stock=0x7f0700ef;
        public static final int iv_content=0x7f0700f2;
        public static final int iv_op=0x7f070072;
        public static final int iv_public_time_title=0x7f070070;
        public static final int iv_share_stock=0x7f0700ed;
        public static final int iv_showiask=0x7f07002f;
        public static final int iv_stockdetail_liebiao_caiwu=0x7f0700eb;
        public static final int iv_stockdetail_liebiao_jiantou=0x7f0700ea;
        public static final int iv_updown=0x7f070046;
        public static final int keyboard_view=0x7f07007a;
        public static final int layout_change_page=0x7f070039;
        public static final int layout_section=0x7f0700a0;
        public static final int layout_section_zjlx=0x7f0700d0;
        public static final int layout_zxg_news=0x7f070058;
        public static final int layout_zxg_price=0x7f070054;
        public static final int list=0x7f0700db;
        public static final int list_img=0x7f0700a8;
        public static final int list_question_icon=0x7f0700b2;
        public static final int ll_btns=0x7f070050;
        public static final int ll_reply=0x7f0700ab;
        public static final int ll_title=0x7f07004e;
        public static final int login_id=0x7f07000b;
        public static final int lv_empty=0x7f0700a7;
        public static final int lv_home=0x7f070007;
        public static final int lv_stock=0x7f070055;
        public static final int mGridView=0x7f0700a2;
        public static final int mViewPager=0x7f07002e;
        public static final int main_shape=0x7f0700d8;
        public static final int news_zt=0x7f0700a9;
        public static final int onDown=0x7f070002;
        public static final int onLongPress=0x7f070004;
        public static final int onMove=0x7f070003;
        public static final int pageNumberTextEdit=0x7f07009e;
        public static final int popup_search=0x7f0700dd;
        public static final int pullDownListView1=0x7f070065;
        public static final int pulldownview=0x7f070006;
        public static final int radioGroup1=0x7f070077;
        public static final int rb_hot=0x7f070078;
        public static final int rb_recent=0x7f070079;
        public static final int rbtn_announcement=0x7f0700c8;
        public static final int rbtn_comment=0x7f0700ca;
        public static final int rbtn_news=0x7f0700c7;
        public static final int rbtn_report=0x7f0700c9;
        public static final int rectangleProgressBar=0x7f07003e;
        public static final int ref=0x7f0700f0;
        public static final int refbar=0x7f0700f1;
        public static final int rl_ask=0x7f07001c;
        public static final int rl_default_title=0x7f070073;
        public static final int rl_option=0x7f070018;
        public static final int rl_order=0x7f070044;
        public static final int rl_stock=0x7f070015;
        public static final int scrollView=0x7f070033;
        public static final int section_more=0x7f0700cf;
        public static final int slip_btn_anno=0x7f07005e;
        public static final int slip_btn_report=0x7f07005f;
        public static final int slip_btn_yw=0x7f070026;
        public static final int textView1=0x7f070021;
        public static final int title_go=0x7f0700ce;
        public static final int tj_app_icon=0x7f070101;
        public static final int tj_app_name=0x7f070102;
        public static final int tj_app_version=0x7f070103;
        public static final int tuijian_app=0x7f070066;
        public static final int tuijian_apps=0x7f070048;
        public static final int tv_abstract=0x7f0700aa;
        public static final int tv_answer_content=0x7f0700b5;
        public static final int tv_ask=0x7f07001d;
        public static final int tv_ask_answerCount=0x7f0700b4;
        public static final int tv_ask_content=0x7f0700b3;
        public static final int tv_ask_dateline=0x7f0700b6;
        public static final int tv_avg_price=0x7f0700bf;
        public static final int tv_change=0x7f0700d4;
        public static final int tv_check=0x7f07000c;
        public static final int tv_close=0x7f07009d;
        public static final int tv_code=0x7f0700d2;
        public static final int tv_committee=0x7f0700bb;
        public static final int tv_content=0x7f0700af;
        public static final int tv_date=0x7f070035;
        public static final int tv_dig=0x7f07003d;
        public static final int tv_download_hint=0x7f070060;
        public static final int tv_full_text=0x7f0700b0;
        public static final int tv_highest_price=0x7f0700c1;
        public static final int tv_item01=0x7f0700de;
        public static final int tv_item02=0x7f0700df;
        public static final int tv_item03=0x7f0700e0;
        public static final int tv_item04=0x7f0700e1;
        public static final int tv_item05=0x7f0700e2;
        public static final int tv_item06=0x7f0700e3;
        public static final int tv_item07=0x7f0700e4;
        public static final int tv_item08=0x7f0700e5;
        public static final int tv_item09=0x7f0700e6;
        public static final int tv_item1=0x7f0700cc;
        public static final int tv_item10=0x7f0700e7;
        public static final int tv_item11=0x7f0700e8;
        public static final int tv_item2=0x7f0700cd;
        public static final int tv_lowest_price=0x7f0700c2;
        public static final int tv_name=0x7f070082;
        public static final int tv_name_sh000001=0x7f070086;
        public static final int tv_name_sz399001=0x7f070089;
        public static final int tv_name_sz399006=0x7f07008c;
        public static final int tv_nickname=0x7f07009b;
        public static final int tv_now_price=0x7f070043;
        public static final int tv_now_price_sh000001=0x7f070085;
        public static final int tv_now_price_sz399001=0x7f070088;
        public static final int tv_now_price_sz399006=0x7f07008b;
        public static final int tv_option=0x7f070019;
        public static final int tv_public_time=0x7f070071;
        public static final int tv_rate=0x7f070045;
        public static final int tv_rate_sh000001=0x7f070087;
        public static final int tv_rate_sz399001=0x7f07008a;
        public static final int tv_rate_sz399006=0x7f07008d;
        public static final int tv_reply=0x7f0700ad;
        public static final int tv_reply_content=0x7f0700ae;
        public static final int tv_reply_icon=0x7f0700ac;
        public static final int tv_rightnow=0x7f0700be;
        public static final int tv_section_more=0x7f0700fe;
        public static final int tv_section_name=0x7f0700a1;
        public static final int tv_start_price=0x7f0700ba;
        public static final int tv_stock=0x7f070016;
        public static final int tv_stock_code=0x7f070063;
        public static final int tv_stock_info=0x7f07005d;
        public static final int tv_stock_name=0x7f070062;
        public static final int tv_stock_other=0x7f0700d1;
        public static final int tv_stock_price=0x7f0700b7;
        public static final int tv_stock_price_ch=0x7f070083;
        public static final int tv_stock_price_hk=0x7f070084;
        public static final int tv_textsize=0x7f070027;
        public static final int tv_time=0x7f0700d6;
        public static final int tv_title=0x7f070005;
        public static final int tv_transaction=0x7f0700c5;
        public static final int tv_turnover=0x7f0700bc;
        public static final int tv_updownprice=0x7f0700b8;
        public static final int tv_value=0x7f0700d3;
        public static final int tv_volume=0x7f0700c4;
        public static final int tv_yes_price=0x7f0700b9;
        public static final int type_name=0x7f070031;
        public static final int user_photo=0x7f070009;
        public static final int vp=0x7f0700a3;
        public static final int wv_full_text=0x7f07009c;
        public static final int wv_news=0x7f070036;
        public static final int ztdescription=0x7f0700a6;
        public static final int ztpic=0x7f0700a5;
        public static final int zttitle=0x7f070081;
    }
    public static final class layout {
        public static final int activity_comment=0x7f030000;
        public static final int activity_config=0x7f030001;
        public static final int activity_cyknow_ask=0x7f030002;
        public static final int activity_cyknow_detail=0x7f030003;
        public static final int activity_display=0x7f030004;
        public static final int activity_login=0x7f030005;
        public static final int activity_main=0x7f030006;
        public static final int activity_msg_config=0x7f030007;
        public static final int activity_news=0x7f030008;
        public static final int activity_news_detail=0x7f030009;
        public static final int activity_notice=0x7f03000a;
        public static final int activity_rank=0x7f03000b;
        public static final int activity_rank_detail=0x7f03000c;
        public static final int activity_recommend=0x7f03000d;
        public static final int activity_refresh=0x7f03000e;
        public static final int activity_register=0x7f03000f;
        public static final int activity_stock=0x7f030010;
        public static final int activity_stock_alert=0x7f030011;
        public static final int activity_stock_detail=0x7f030012;
        public static final int activity_stock_edit=0x7f030013;
        public static final int activity_stock_search=0x7f030014;
        public static final int activity_textsize=0x7f030015;
        public static final int activity_version=0x7f030016;
        public static final int activity_zhuanti=0x7f030017;
        public static final int ah_price_item=0x7f030018;
        public static final int bn=0x7f030019;
        public static final int cap_item=0x7f03001a;
        public static final int cyknow_detail_answer=0x7f03001b;
        public static final int cyknow_detail_question=0x7f03001c;
        public static final int edit_comment=0x7f03001d;
        public static final int empty_main=0x7f03001e;
        public static final int full_text=0x7f03001f;
        public static final int gotopage=0x7f030020;
        public static final int header_ah=0x7f030021;
        public static final int header_handpick=0x7f030022;
        public static final int header_index=0x7f030023;
        public static final int header_index_item=0x7f030024;
        public static final int header_zhuanti=0x7f030025;
        public static final int image_view=0x7f030026;
        public static final int list=0x7f030027;
        public static final int list_bulletin=0x7f030028;
        public static final int list_comment=0x7f030029;
        public static final int list_cyknow=0x7f03002a;
        public static final int list_edit_header=0x7f03002b;
        public static final int list_header_stock_detail_1=0x7f03002c;
        public static final int list_header_stock_detail_2=0x7f03002d;
        public static final int list_header_stock_detail_dapan=0x7f03002e;
        public static final int list_my_stocks_news_items=0x7f03002f;
        public static final int list_rank=0x7f030030;
        public static final int list_stock=0x7f030031;
        public static final int list_stock_news=0x7f030032;
        public static final int list_stock_price_header=0x7f030033;
        public static final int list_template=0x7f030034;
        public static final int listview_footer=0x7f030035;
        public static final int popup_image=0x7f030036;
        public static final int popup_question=0x7f030037;
        public static final int popup_search=0x7f030038;
        public static final int pw_finance=0x7f030039;
        public static final int pw_stock_menu=0x7f03003a;
        public static final int ref2=0x7f03003b;
        public static final int refresh_bar=0x7f03003c;
        public static final int share=0x7f03003d;
        public static final int splash=0x7f03003e;
        public static final int stock_add_item=0x7f03003f;
        public static final int stock_edit_item=0x7f030040;
        public static final int stock_price_item=0x7f030041;
        public static final int stock_price_item2=0x7f030042;
        public static final int stock_zhengu_menu=0x7f030043;
        public static final int tab_indicator=0x7f030044;
        public static final int tuijian_app_item=0x7f030045;
        public static final int vw_update_bar=0x7f030046;
    }
    public static final class raw {
        public static final int androidpn=0x7f060000;
    }
    public static final class string {
        public static final int ab=0x7f0a0012;
        public static final int about_message1=0x7f0a006c;
        public static final int about_message2=0x7f0a006d;
        public static final int about_message3=0x7f0a006e;
        public static final int about_message4=0x7f0a006f;
        public static final int about_message5=0x7f0a0070;
        public static final int about_message6=0x7f0a0071;
        public static final int about_message7=0x7f0a0072;
        public static final int account=0x7f0a004b;
        public static final int ah=0x7f0a001d;
        public static final int aigu=0x7f0a00ba;
        public static final int aigu_download_hint=0x7f0a009a;
        public static final int alert=0x7f0a0063;
        public static final int alert_dialog_exit=0x7f0a00db;
        public static final int alert_dialog_ok=0x7f0a00dc;
        /**  新版询问对话框
         */
        public static final int alert_download_ok=0x7f0a00d4;
        public static final int anno_alert=0x7f0a0097;
        public static final int app_already_new=0x7f0a0053;
        public static final int app_config=0x7f0a00ab;
        public static final int app_hint=0x7f0a00b4;
        public static final int app_info=0x7f0a00b0;
        public static final int app_name=0x7f0a0000;
        public static final int app_notice=0x7f0a006b;
        public static final int app_recommend=0x7f0a00af;
        public static final int app_service_notice=0x7f0a00b3;
        public static final int app_upd=0x7f0a0054;
        public static final int app_upd_title=0x7f0a0055;
        public static final int btn_add_comment=0x7f0a0002;
        public static final int btn_ask_other=0x7f0a0074;
        public static final int btn_ask_stock=0x7f0a0073;
        public static final int btn_ask_submit=0x7f0a0075;
        public static final int btn_back=0x7f0a0001;
        public static final int btn_cancel=0x7f0a00cb;
        public static final int btn_ok=0x7f0a00ca;
        public static final int caiyuan=0x7f0a00b9;
        /**  更新App  
         */
        public static final int check_download=0x7f0a00d3;
        public static final int cjtz=0x7f0a001c;
        public static final int close=0x7f0a0060;
        public static final int code_name=0x7f0a0061;
        public static final int comment_fail=0x7f0a003d;
        public static final int comment_null=0x7f0a003c;
        public static final int comment_success=0x7f0a003e;
        public static final int company=0x7f0a0010;
        public static final int config=0x7f0a000c;
        public static final int custom=0x7f0a0009;
        public static final int cy_login_fail=0x7f0a003b;
        public static final int cy_login_hint=0x7f0a00da;
        public static final int cy_login_sync=0x7f0a006a;
        public static final int cyb=0x7f0a0021;
        /**  本地组件答复条数  
         */
        public static final int cyzd_answer_num_label=0x7f0a00dd;
        /**  本地组件详情标题  
         */
        public static final int cyzd_detail_title=0x7f0a00de;
        public static final int cyzd_error=0x7f0a00df;
        public static final int cyzd_error_repeat=0x7f0a00e0;
        public static final int dataerr=0x7f0a0033;
        /**  删除结果  
         */
        public static final int del_failure=0x7f0a00d0;
        public static final int del_sucess=0x7f0a00cf;
        public static final int dfb=0x7f0a0018;
        public static final int dialog_proc_body=0x7f0a0038;
        public static final int dialog_proc_title=0x7f0a0037;
        public static final int display_config=0x7f0a00ad;
        public static final int dqszs=0x7f0a0030;
        public static final int drag=0x7f0a0065;
        public static final int drop_dowm=0x7f0a0034;
        public static final int e_mail=0x7f0a0048;
        public static final int edit=0x7f0a004d;
        public static final int editstock=0x7f0a0066;
        public static final int errcode_cancel=0x7f0a00e6;
        public static final int errcode_deny=0x7f0a00e7;
        public static final int errcode_success=0x7f0a00e5;
        public static final int errcode_unknown=0x7f0a00e8;
        public static final int error_hint1=0x7f0a005c;
        public static final int error_hint2=0x7f0a005d;
        public static final int finance=0x7f0a0050;
        public static final int finance_item1=0x7f0a009b;
        public static final int finance_item10=0x7f0a00a4;
        public static final int finance_item11=0x7f0a00a5;
        public static final int finance_item2=0x7f0a009c;
        public static final int finance_item3=0x7f0a009d;
        public static final int finance_item4=0x7f0a009e;
        public static final int finance_item5=0x7f0a009f;
        public static final int finance_item6=0x7f0a00a0;
        public static final int finance_item7=0x7f0a00a1;
        public static final int finance_item8=0x7f0a00a2;
        public static final int finance_item9=0x7f0a00a3;
        public static final int finance_title=0x7f0a005f;
        public static final int finish=0x7f0a0047;
        public static final int gglcyd=0x7f0a002a;
        public static final int gglryd=0x7f0a0029;
        public static final int ggzjlc=0x7f0a0028;
        public static final int ggzjlr=0x7f0a0027;
        public static final int gnzfb=0x7f0a0016;
        public static final int gqg=0x7f0a001f;
        public static final int gqzs=0x7f0a002e;
        public static final int green_rise=0x7f0a00b8;
        public static final int handpick=0x7f0a000d;
        public static final int haveatry=0x7f0a005e;
        public static final int hcg=0x7f0a0020;
        public static final int hczs=0x7f0a002f;
        public static final int help_info=0x7f0a00bf;
        public static final int hint_option=0x7f0a007b;
        public static final int hint_stock=0x7f0a007a;
        public static final int hk=0x7f0a0013;
        public static final int hot=0x7f0a0011;
        public static final int hsl=0x7f0a0005;
        public static final int hslb=0x7f0a0019;
        public static final int hszs=0x7f0a002d;
        public static final int id=0x7f0a00a9;
        public static final int id_config=0x7f0a00a8;
        public static final int jijin=0x7f0a00bb;
        public static final int lcg=0x7f0a001e;
        public static final int list_more=0x7f0a0094;
        public static final int list_no_more=0x7f0a0095;
        public static final int loading=0x7f0a0036;
        public static final int login=0x7f0a004c;
        public static final int login_hint=0x7f0a00aa;
        public static final int login_title=0x7f0a0046;
        public static final int login_to_comment=0x7f0a003f;
        public static final int logouting=0x7f0a00b5;
        public static final int lxsz=0x7f0a001b;
        public static final int market=0x7f0a000f;
        public static final int market_display=0x7f0a00b6;
        public static final int mjs=0x7f0a0024;
        public static final int more=0x7f0a0039;
        public static final int msg_config=0x7f0a00ae;
        public static final int mystocks=0x7f0a004e;
        public static final int mystocksnews=0x7f0a004f;
        public static final int newestprice=0x7f0a0062;
        public static final int news=0x7f0a000a;
        public static final int news_textsize=0x7f0a00c2;
        public static final int njs=0x7f0a0023;
        public static final int now_price=0x7f0a0003;
        public static final int nsdk=0x7f0a0025;
        public static final int nsdkzs=0x7f0a0031;
        public static final int password=0x7f0a004a;
        public static final int please_enter_ask=0x7f0a00e4;
        public static final int please_enter_email=0x7f0a0042;
        public static final int please_enter_nickname=0x7f0a0040;
        public static final int please_enter_option=0x7f0a00e3;
        public static final int please_enter_password=0x7f0a0041;
        public static final int please_enter_stock=0x7f0a00e2;
        public static final int please_login=0x7f0a00c6;
        public static final int push_notification=0x7f0a00c1;
        public static final int qiniu=0x7f0a00bc;
        public static final int ranking=0x7f0a000b;
        public static final int red_rise=0x7f0a00b7;
        public static final int refresh_rate=0x7f0a00ac;
        public static final int register_failure=0x7f0a0044;
        public static final int register_success=0x7f0a0043;
        public static final int register_title=0x7f0a0045;
        public static final int release_update=0x7f0a0035;
        public static final int report_alert=0x7f0a0098;
        public static final int save_failure=0x7f0a00ce;
        public static final int save_sucess=0x7f0a00cd;
        public static final int sczjlx=0x7f0a0026;
        public static final int searchStock_hint=0x7f0a00e1;
        public static final int search_hint=0x7f0a0067;
        public static final int search_rb_history=0x7f0a0069;
        public static final int search_rb_hot=0x7f0a0068;
        public static final int setNetwork=0x7f0a0032;
        public static final int share_fail=0x7f0a00c9;
        public static final int share_success=0x7f0a00c8;
        public static final int sharing=0x7f0a00c7;
        public static final int show_error=0x7f0a0051;
        public static final int show_icon_error=0x7f0a0052;
        public static final int special=0x7f0a000e;
        public static final int sql_e_fail=0x7f0a0096;
        public static final int statement=0x7f0a00c0;
        public static final int stock_alert_title=0x7f0a00d9;
        public static final int stock_close=0x7f0a00d6;
        public static final int stock_detail_rb1=0x7f0a0090;
        public static final int stock_detail_rb2=0x7f0a0091;
        public static final int stock_detail_rb3=0x7f0a0092;
        public static final int stock_detail_rb4=0x7f0a0093;
        public static final int stock_item1=0x7f0a007d;
        public static final int stock_item10=0x7f0a0086;
        public static final int stock_item11=0x7f0a0087;
        public static final int stock_item12=0x7f0a0088;
        public static final int stock_item13=0x7f0a0089;
        public static final int stock_item14=0x7f0a008a;
        public static final int stock_item15=0x7f0a008b;
        public static final int stock_item16=0x7f0a008c;
        public static final int stock_item17=0x7f0a008d;
        public static final int stock_item18=0x7f0a008e;
        public static final int stock_item19=0x7f0a008f;
        public static final int stock_item2=0x7f0a007e;
        public static final int stock_item3=0x7f0a007f;
        public static final int stock_item4=0x7f0a0080;
        public static final int stock_item5=0x7f0a0081;
        public static final int stock_item6=0x7f0a0082;
        public static final int stock_item7=0x7f0a0083;
        public static final int stock_item8=0x7f0a0084;
        public static final int stock_item9=0x7f0a0085;
        public static final int stock_open=0x7f0a00d5;
        public static final int stock_search_hint=0x7f0a003a;
        public static final int stock_share=0x7f0a00d8;
        public static final int stock_stop=0x7f0a00d7;
        public static final int suspension=0x7f0a00cc;
        public static final int szcz=0x7f0a002c;
        public static final int szzs=0x7f0a002b;
        /**  setting  
         */
        public static final int textsize_big=0x7f0a00c3;
        public static final int textsize_mid=0x7f0a00c4;
        public static final int textsize_small=0x7f0a00c5;
        public static final int top=0x7f0a0064;
        public static final int tv_ask=0x7f0a0076;
        public static final int tv_ky_xuanshan=0x7f0a0078;
        public static final int tv_option=0x7f0a007c;
        public static final int tv_stock=0x7f0a0079;
        public static final int tv_xuanshan=0x7f0a0077;
        public static final int upd_download=0x7f0a0057;
        public static final int upd_download2=0x7f0a0058;
        public static final int upd_txt1=0x7f0a0059;
        public static final int upd_txt2=0x7f0a005a;
        public static final int upd_txt3=0x7f0a005b;
        public static final int upd_upd=0x7f0a0056;
        public static final int us=0x7f0a0014;
        public static final int username=0x7f0a0049;
        public static final int version=0x7f0a00b1;
        public static final int version2=0x7f0a00b2;
        public static final int version_code=0x7f0a00be;
        public static final int version_hint=0x7f0a00bd;
        public static final int wanyuan=0x7f0a00a7;
        public static final int yaowen_alert=0x7f0a0099;
        public static final int yuan=0x7f0a00a6;
        public static final int yuanwen=0x7f0a00d1;
        public static final int yuanwen_hint=0x7f0a00d2;
        public static final int zdf=0x7f0a0004;
        public static final int zf=0x7f0a0006;
        public static final int zfb=0x7f0a0017;
        public static final int zggng=0x7f0a0022;
        public static final int zhenfb=0x7f0a001a;
        public static final int zjll=0x7f0a0007;
        public static final int zjlx=0x7f0a0015;
        public static final int zxj=0x7f0a0008;
        public static final int weibosdk_demo_toast_share_canceled = 0x7f0a00eb;
        public static final int weibosdk_demo_toast_share_failed = 0x7f0a00ea;
        public static final int weibosdk_demo_toast_share_response_args_failed = 0x7f0a00ed;
        public static final int weibosdk_demo_toast_share_response_args_success = 0x7f0a00ec;
        public static final int weibosdk_demo_toast_share_success = 0x7f0a00e9;
        public static final int weibosdk_demo_toast_uninstall_client = 0x7f0a00ee;
        
        public static final int weixinsdk_demo_toast_uninstall_client = 0x7f0a00ef;
    }
    public static final class style {
        /** Base application theme.
    */
        public static final int AppBaseTheme=0x7f0c0000;
        /** Application theme. */
        public static final int AppTheme=0x7f0c0001;
        public static final int PopupAnimation=0x7f0c0002;
    }
    public static final class styleable {
        /** Attributes that can be used with a DragSortListView. */
        public static final int[] DragSortListView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011
        };
        /**  Default height in pixels of a collapsed list item. 
             */
        public static final int DragSortListView_collapsed_height = 0;
        /**  Default distance in pixels between the top of the ListView and the top
             of a list item, when dragging. 
         <p>
         Typically equal to collapsed_height.
             */
        public static final int DragSortListView_drag_scroll_start = 1;
        /**  The maximum number of pixels per 20ms to scroll when auto-scrolling 
         (ie, not enough vert space to fit entire list).
             */
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        /**  Only applies when using the floating View. Background 
         color for floating View.
             */
        public static final int DragSortListView_float_background_color = 3;
        /**  Only applies when using the floating View. Mode 
         for removing items via the floating View. One of simpleFloatView:1, flingRemove:2, or
         slideRight:4. See attrs.xml.
             */
        public static final int DragSortListView_remove_mode = 4;
        /**  Only applies when using the floating View. See 
         attrs.xml. Boolean.
             */
        public static final int DragSortListView_track_drag_sort = 5;
        /**  Only applies when using the floating View. Alpha 
         transparency for the draggable item when it is being displayed. 128 is 50% 
         transparent, 255 for full opaque.
             */
        public static final int DragSortListView_float_alpha = 6;
        /**  Only applies when using one of the slideRight/unslideRight
         shuffle modes. Defines maximum speed that items are shuffled during a slide 
         operation (in pixels per millisecond). Theoretical floor of 0. For no limit, set any
         negative number and the MAXIMUM_FLOAT value will be used.
             */
        public static final int DragSortListView_slide_shuffle_speed = 7;
        /**  precondition isTrackDragSort is set true. The duration for the remove
             animation in ms.
             */
        public static final int DragSortListView_remove_animation_duration = 8;
        /**  precondition isTrackDragSort is set true. The duration for the drop
             animation in ms.
             */
        public static final int DragSortListView_drop_animation_duration = 9;
        /**  Enable/Disable list item dragging.
             */
        public static final int DragSortListView_drag_enabled = 10;
        /**  Enable/Disable list item sorting.
             */
        public static final int DragSortListView_sort_enabled = 11;
        /**  Enable/disable list item removal.
             */
        public static final int DragSortListView_remove_enabled = 12;
        /**  When to initiate a drag, if ever. One of onDown:0x1, onDownWhileDragging:0x2, 
         onLongPress:0x10, onDoubleTap:0x100, or never:0x1000 
         */
        public static final int DragSortListView_drag_start_mode = 13;
        /**  The ID of the drag handle view. 
             */
        public static final int DragSortListView_drag_handle_id = 14;
        /**  The ID of the fling handle view. 
             */
        public static final int DragSortListView_fling_handle_id = 15;
        /**  The ID of the click remove view. "fling" mode works best for removal
            for when click or touch up on the remove_id view. Otherwise, flinging off the edge
            of the screen must trigger.
             */
        public static final int DragSortListView_click_remove_id = 16;
        /**  If specified, and sort_enabled/remove_enabled are both false, this will
         trigger the use of a DragSortController as default touch listener for this DSLV widget
         (turns out you really do always need to subclass the DragSortController). All of the above
         DSLV attributes will be passed to this default controller, so adding xml attributes like
         remove_mode will be useful.
             */
        public static final int DragSortListView_use_default_controller = 17;
    }
    public static final class xml {
        public static final int qwerty=0x7f050000;
        public static final int symbols=0x7f050001;
    }
}
