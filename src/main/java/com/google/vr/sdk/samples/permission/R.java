package com.google.vr.sdk.samples.permission;

public final class R {

    public static final class attr {
        public static final int font = 2130771990;
        public static final int fontProviderAuthority = 2130771983;
        public static final int fontProviderCerts = 2130771986;
        public static final int fontProviderFetchStrategy = 2130771987;
        public static final int fontProviderFetchTimeout = 2130771988;
        public static final int fontProviderPackage = 2130771984;
        public static final int fontProviderQuery = 2130771985;
        public static final int fontStyle = 2130771989;
        public static final int fontWeight = 2130771991;

        private attr() {
            
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131558400;

        private bool() {
            
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131427359;
        public static final int notification_icon_bg_color = 2131427360;
        public static final int ripple_material_light = 2131427361;
        public static final int secondary_text_default_material_light = 2131427362;

        private color() {
            
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131493472;
        public static final int compat_button_inset_vertical_material = 2131493473;
        public static final int compat_button_padding_horizontal_material = 2131493474;
        public static final int compat_button_padding_vertical_material = 2131493475;
        public static final int compat_control_corner_material = 2131493476;
        public static final int notification_action_icon_size = 2131493477;
        public static final int notification_action_text_size = 2131493478;
        public static final int notification_big_circle_margin = 2131493479;
        public static final int notification_content_margin_start = 2131493469;
        public static final int notification_large_icon_height = 2131493480;
        public static final int notification_large_icon_width = 2131493481;
        public static final int notification_main_column_padding_top = 2131493470;
        public static final int notification_media_narrow_margin = 2131493471;
        public static final int notification_right_icon_size = 2131493482;
        public static final int notification_right_side_padding_top = 2131493468;
        public static final int notification_small_icon_background_padding = 2131493483;
        public static final int notification_small_icon_size_as_large = 2131493484;
        public static final int notification_subtext_size = 2131493485;
        public static final int notification_top_pad = 2131493486;
        public static final int notification_top_pad_large_text = 2131493487;

        private dimen() {
            
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837641;
        public static final int notification_bg = 2130837642;
        public static final int notification_bg_low = 2130837643;
        public static final int notification_bg_low_normal = 2130837644;
        public static final int notification_bg_low_pressed = 2130837645;
        public static final int notification_bg_normal = 2130837646;
        public static final int notification_bg_normal_pressed = 2130837647;
        public static final int notification_icon_background = 2130837648;
        public static final int notification_template_icon_bg = 2130837686;
        public static final int notification_template_icon_low_bg = 2130837687;
        public static final int notification_tile_bg = 2130837649;
        public static final int notify_panel_notification_icon_bg = 2130837650;

        private drawable() {
            
        }
    }

    public static final class id {
        public static final int action_container = 2131296432;
        public static final int action_divider = 2131296443;
        public static final int action_image = 2131296433;
        public static final int action_text = 2131296434;
        public static final int actions = 2131296444;
        public static final int async = 2131296288;
        public static final int blocking = 2131296289;
        public static final int chronometer = 2131296442;
        public static final int forever = 2131296290;
        public static final int icon = 2131296355;
        public static final int icon_group = 2131296445;
        public static final int info = 2131296438;
        public static final int italic = 2131296291;
        public static final int line1 = 2131296265;
        public static final int line3 = 2131296266;
        public static final int normal = 2131296292;
        public static final int notification_background = 2131296440;
        public static final int notification_main_column = 2131296436;
        public static final int notification_main_column_container = 2131296435;
        public static final int right_icon = 2131296439;
        public static final int right_side = 2131296437;
        public static final int text = 2131296267;
        public static final int text2 = 2131296268;
        public static final int time = 2131296441;
        public static final int title = 2131296269;

        private id() {
            
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131623936;

        private integer() {
            
        }
    }

    public static final class layout {
        public static final int notification_action = 2130968613;
        public static final int notification_action_tombstone = 2130968614;
        public static final int notification_template_custom_big = 2130968615;
        public static final int notification_template_icon_group = 2130968616;
        public static final int notification_template_part_chronometer = 2130968617;
        public static final int notification_template_part_time = 2130968618;

        private layout() {
            
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131361929;

        private string() {
            
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131230724;
        public static final int TextAppearance_Compat_Notification_Info = 2131230725;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131230730;
        public static final int TextAppearance_Compat_Notification_Time = 2131230726;
        public static final int TextAppearance_Compat_Notification_Title = 2131230727;
        public static final int Widget_Compat_NotificationActionContainer = 2131230728;
        public static final int Widget_Compat_NotificationActionText = 2131230729;

        private style() {
            
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{
                attr.fontProviderAuthority,
                attr.fontProviderPackage,
                attr.fontProviderQuery,
                attr.fontProviderCerts,
                attr.fontProviderFetchStrategy,
                attr.fontProviderFetchTimeout
        };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = new int[]{
                attr.fontStyle,
                attr.font,
                attr.fontWeight
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;

        private styleable() {
            
        }
    }

    private R() {
        
    }
}
