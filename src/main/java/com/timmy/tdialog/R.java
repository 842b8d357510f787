package com.timmy.tdialog;

public final class R {
    private R() {}

    public static final class attr {
        public static final int layoutManager = 0x7f0400f0;
        public static final int reverseLayout = 0x7f04017c;
        public static final int spanCount = 0x7f0401af;
        public static final int stackFromEnd = 0x7f0401b5;
        public static final int fastScrollEnabled = 0x7f0400b8;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f0400b9;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f0400ba;
        public static final int fastScrollVerticalThumbDrawable = 0x7f0400bb;
        public static final int fastScrollVerticalTrackDrawable = 0x7f0400bc;
        public static final int font = 0x7f0400c3;
        public static final int fontProviderAuthority = 0x7f0400c5;
        public static final int fontProviderCerts = 0x7f0400c6;
        public static final int fontProviderFetchStrategy = 0x7f0400c7;
        public static final int fontProviderFetchTimeout = 0x7f0400c8;
        public static final int fontProviderPackage = 0x7f0400c9;
        public static final int fontProviderQuery = 0x7f0400ca;
        public static final int fontStyle = 0x7f0400cb;
        public static final int fontWeight = 0x7f0400cc;
        private attr() {}
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        private bool() {}
    }
    public static final class color {
        public static final int notification_action_color_filter = 0x7f06009b;
        public static final int primary_text_default_material_dark = 0x7f0600c4;
        public static final int notification_icon_bg_color = 0x7f06009c;
        public static final int ripple_material_light = 0x7f0600eb;
        public static final int secondary_text_default_material_dark = 0x7f0600f3;
        public static final int secondary_text_default_material_light = 0x7f0600f4;
        public static final int notification_material_background_media_default_color = 0x7f06009d;
        private color() {}
    }
    public static final class dimen {
        public static final int fastscroll_default_thickness = 0x7f07008a;
        public static final int fastscroll_margin = 0x7f07008b;
        public static final int fastscroll_minimum_range = 0x7f07008c;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070098;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070099;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f07009a;
        public static final int notification_large_icon_width = 0x7f0700cb;
        public static final int notification_large_icon_height = 0x7f0700ca;
        public static final int notification_right_icon_size = 0x7f0700ce;
        public static final int notification_small_icon_background_padding = 0x7f0700d0;
        public static final int notification_small_icon_size_as_large = 0x7f0700d1;
        public static final int notification_main_column_padding_top = 0x7f0700cc;
        public static final int notification_media_narrow_margin = 0x7f0700cd;
        public static final int notification_big_circle_margin = 0x7f0700c8;
        public static final int notification_top_pad = 0x7f0700d3;
        public static final int notification_top_pad_large_text = 0x7f0700d4;
        public static final int notification_action_icon_size = 0x7f0700c6;
        public static final int notification_action_text_size = 0x7f0700c7;
        public static final int notification_subtext_size = 0x7f0700d2;
        public static final int notification_content_margin_start = 0x7f0700c9;
        public static final int notification_right_side_padding_top = 0x7f0700cf;
        public static final int compat_button_inset_horizontal_material = 0x7f070055;
        public static final int compat_button_inset_vertical_material = 0x7f070056;
        public static final int compat_button_padding_horizontal_material = 0x7f070057;
        public static final int compat_button_padding_vertical_material = 0x7f070058;
        public static final int compat_control_corner_material = 0x7f070059;
        private dimen() {}
    }
    public static final class drawable {
        public static final int notification_icon_background = 0x7f0801ab;
        public static final int notification_action_background = 0x7f0801a4;
        public static final int notification_bg = 0x7f0801a5;
        public static final int notification_bg_low = 0x7f0801a6;
        public static final int notification_bg_low_normal = 0x7f0801a7;
        public static final int notification_bg_low_pressed = 0x7f0801a8;
        public static final int notification_bg_normal = 0x7f0801a9;
        public static final int notification_bg_normal_pressed = 0x7f0801aa;
        public static final int notification_tile_bg = 0x7f0801ae;
        public static final int notify_panel_notification_icon_bg = 0x7f0801af;
        public static final int notification_template_icon_low_bg = 0x7f0801ad;
        public static final int notification_template_icon_bg = 0x7f0801ac;
        private drawable() {}
    }
    public static final class id {
        public static final int async = 0x7f09006b;
        public static final int blocking = 0x7f090076;
        public static final int forever = 0x7f09022b;
        public static final int chronometer = 0x7f0900d6;
        public static final int item_touch_helper_previous_elevation = 0x7f0902af;
        public static final int icon_group = 0x7f090297;
        public static final int italic = 0x7f0902a7;
        public static final int normal = 0x7f0903c9;
        public static final int end_padder = 0x7f0901eb;
        public static final int right_icon = 0x7f0904c2;
        public static final int text = 0x7f09055b;
        public static final int text2 = 0x7f09055c;
        public static final int line1 = 0x7f0902fd;
        public static final int time = 0x7f090568;
        public static final int title = 0x7f090585;
        public static final int cancel_action = 0x7f09009d;
        public static final int action_divider = 0x7f090024;
        public static final int action_image = 0x7f090025;
        public static final int status_bar_latest_event_content = 0x7f090540;
        public static final int action0 = 0x7f09001a;
        public static final int action_text = 0x7f09002b;
        public static final int actions = 0x7f09002c;
        public static final int notification_main_column_container = 0x7f0903cc;
        public static final int recycler_view;
        public static final int notification_background = 0x7f0903ca;
        public static final int notification_main_column = 0x7f0903cb;
        public static final int media_actions = 0x7f090362;
        public static final int right_side = 0x7f0904c3;
        public static final int line3 = 0x7f0902fe;
        public static final int info = 0x7f0902a6;
        public static final int icon = 0x7f090296;
        public static final int action_container = 0x7f090022;

        static {
            recycler_view = 0x7f0904af;
        }

        private id() {}
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0005;
        public static final int status_bar_notification_info_maxnum = 0x7f0a000f;
        private integer() {}
    }
    public static final class layout {
        public static final int notification_action = 0x7f0b00a3;
        public static final int notification_action_tombstone = 0x7f0b00a4;
        public static final int notification_media_action = 0x7f0b00a5;
        public static final int notification_media_cancel_action = 0x7f0b00a6;
        public static final int notification_template_big_media = 0x7f0b00a7;
        public static final int notification_template_big_media_custom = 0x7f0b00a8;
        public static final int notification_template_big_media_narrow = 0x7f0b00a9;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b00aa;
        public static final int notification_template_custom_big = 0x7f0b00ab;
        public static final int notification_template_icon_group = 0x7f0b00ac;
        public static final int notification_template_lines_media = 0x7f0b00ad;
        public static final int notification_template_media = 0x7f0b00ae;
        public static final int notification_template_media_custom = 0x7f0b00af;
        public static final int notification_template_part_chronometer = 0x7f0b00b0;
        public static final int notification_template_part_time = 0x7f0b00b1;
        public static final int dialog_recycler;

        static {
            dialog_recycler = 0x7f0b0059;
        }

        private layout() {}
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0f0170;
        public static final int app_name = 0x7f0f0067;
        private string() {}
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification_Info = 0x7f100111;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f100112;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100113;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f100114;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f100118;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f100119;
        public static final int TextAppearance_Compat_Notification = 0x7f100110;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f100116;
        public static final int Widget_Compat_NotificationActionText = 0x7f10018f;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f100117;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f100115;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f10018e;
        private style() {}
    }
    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamily = {
            0x7f0400c5, 0x7f0400c6, 0x7f0400c7, 0x7f0400c8, 
            0x7f0400c9, 0x7f0400ca
        };
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f0400c3, 
            0x7f0400cb, 0x7f0400cc
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1, 0x7f0400b8, 0x7f0400b9, 
            0x7f0400ba, 0x7f0400bb, 0x7f0400bc, 0x7f0400f0, 
            0x7f04017c, 0x7f0401af, 0x7f0401b5
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        private styleable() {}
    }
}
