package androidx.core;

public final class R
{
    private R() {
    }
    
    public static final class attr
    {
        public static final int alpha = 2130903079;
        public static final int font = 2130903272;
        public static final int fontProviderAuthority = 2130903274;
        public static final int fontProviderCerts = 2130903275;
        public static final int fontProviderFetchStrategy = 2130903276;
        public static final int fontProviderFetchTimeout = 2130903277;
        public static final int fontProviderPackage = 2130903278;
        public static final int fontProviderQuery = 2130903279;
        public static final int fontStyle = 2130903280;
        public static final int fontVariationSettings = 2130903281;
        public static final int fontWeight = 2130903282;
        public static final int ttcIndex = 2130903600;
    }
    
    public static final class color
    {
        public static final int notification_action_color_filter = 2131034270;
        public static final int notification_icon_bg_color = 2131034271;
        public static final int ripple_material_light = 2131034296;
        public static final int secondary_text_default_material_light = 2131034298;
    }
    
    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int compat_notification_large_icon_max_height = 2131099741;
        public static final int compat_notification_large_icon_max_width = 2131099742;
        public static final int notification_action_icon_size = 2131099868;
        public static final int notification_action_text_size = 2131099869;
        public static final int notification_big_circle_margin = 2131099870;
        public static final int notification_content_margin_start = 2131099871;
        public static final int notification_large_icon_height = 2131099872;
        public static final int notification_large_icon_width = 2131099873;
        public static final int notification_main_column_padding_top = 2131099874;
        public static final int notification_media_narrow_margin = 2131099875;
        public static final int notification_right_icon_size = 2131099876;
        public static final int notification_right_side_padding_top = 2131099877;
        public static final int notification_small_icon_background_padding = 2131099878;
        public static final int notification_small_icon_size_as_large = 2131099879;
        public static final int notification_subtext_size = 2131099880;
        public static final int notification_top_pad = 2131099881;
        public static final int notification_top_pad_large_text = 2131099882;
    }
    
    public static final class drawable
    {
        public static final int notification_action_background = 2131165407;
        public static final int notification_bg = 2131165408;
        public static final int notification_bg_low = 2131165409;
        public static final int notification_bg_low_normal = 2131165410;
        public static final int notification_bg_low_pressed = 2131165411;
        public static final int notification_bg_normal = 2131165412;
        public static final int notification_bg_normal_pressed = 2131165413;
        public static final int notification_icon_background = 2131165414;
        public static final int notification_template_icon_bg = 2131165415;
        public static final int notification_template_icon_low_bg = 2131165416;
        public static final int notification_tile_bg = 2131165417;
        public static final int notify_panel_notification_icon_bg = 2131165418;
    }
    
    public static final class id
    {
        public static final int action_container = 2131230740;
        public static final int action_divider = 2131230742;
        public static final int action_image = 2131230744;
        public static final int action_text = 2131230754;
        public static final int actions = 2131230755;
        public static final int async = 2131230882;
        public static final int blocking = 2131230897;
        public static final int chronometer = 2131230973;
        public static final int forever = 2131231040;
        public static final int icon = 2131231054;
        public static final int icon_group = 2131231055;
        public static final int info = 2131231092;
        public static final int italic = 2131231097;
        public static final int line1 = 2131231107;
        public static final int line3 = 2131231108;
        public static final int normal = 2131231141;
        public static final int notification_background = 2131231142;
        public static final int notification_main_column = 2131231143;
        public static final int notification_main_column_container = 2131231144;
        public static final int right_icon = 2131231228;
        public static final int right_side = 2131231229;
        public static final int tag_transition_group = 2131231323;
        public static final int tag_unhandled_key_event_manager = 2131231324;
        public static final int tag_unhandled_key_listeners = 2131231325;
        public static final int text = 2131231327;
        public static final int text2 = 2131231328;
        public static final int time = 2131231350;
        public static final int title = 2131231351;
    }
    
    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum = 2131296276;
    }
    
    public static final class layout
    {
        public static final int notification_action = 2131427454;
        public static final int notification_action_tombstone = 2131427455;
        public static final int notification_template_custom_big = 2131427463;
        public static final int notification_template_icon_group = 2131427464;
        public static final int notification_template_part_chronometer = 2131427468;
        public static final int notification_template_part_time = 2131427469;
    }
    
    public static final class string
    {
        public static final int status_bar_notification_info_overflow = 2131689623;
    }
    
    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 2131755312;
        public static final int TextAppearance_Compat_Notification_Info = 2131755313;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755315;
        public static final int TextAppearance_Compat_Notification_Time = 2131755318;
        public static final int TextAppearance_Compat_Notification_Title = 2131755320;
        public static final int Widget_Compat_NotificationActionContainer = 2131755492;
        public static final int Widget_Compat_NotificationActionText = 2131755493;
    }
    
    public static final class styleable
    {
        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        
        static {
            ColorStateListItem = new int[] { 16843173, 16843551, 2130903079 };
            FontFamily = new int[] { 2130903274, 2130903275, 2130903276, 2130903277, 2130903278, 2130903279 };
            FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903272, 2130903280, 2130903281, 2130903282, 2130903600 };
            GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
            GradientColorItem = new int[] { 16843173, 16844052 };
        }
        
        private styleable() {
        }
    }
}
