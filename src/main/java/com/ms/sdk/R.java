package com.ms.sdk;

public final class R {
    private R() {
    }
    
    public static final class color {
        public static final int ad_bg_color_green = 2131034138;
        public static final int ad_inner_color_gray_dark = 2131034139;
        public static final int ad_inner_color_gray_light = 2131034140;
        public static final int ad_inner_color_line = 2131034141;
        public static final int debug_color_gray = 2131034207;
        public static final int debug_color_green = 2131034208;
        public static final int debug_text_color_blue = 2131034209;
        public static final int debug_text_color_dark = 2131034210;
        public static final int debug_text_color_gray = 2131034211;
        public static final int debug_text_color_light = 2131034212;
        public static final int debug_text_color_white = 2131034213;
        
        private color() {
        }
    }
    
    public static final class style {
        public static final int Theme_NendAd_Interstitial = 2131755361;
        public static final int UpAlertDialogStyle = 2131755371;
        public static final int UpDialogStyle = 2131755372;
        
        private style() {
        }
    }
}
