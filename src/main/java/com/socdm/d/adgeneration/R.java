package com.socdm.d.adgeneration;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689499;

        private string() {
        }
    }

    public static final class layout {
        public static final int adg_native_ad_template_rect_view = 2131427361;

        private layout() {
        }
    }

    public static final class id {
        public static final int adg_native_ad_template_rect_view = 2131230784;
        public static final int adg_native_ad_template_rect_view_ad_mark = 2131230785;
        public static final int adg_native_ad_template_rect_view_cta_text = 2131230786;
        public static final int adg_native_ad_template_rect_view_media_container = 2131230787;
        public static final int adg_native_ad_template_rect_view_sponsored = 2131230788;
        public static final int adg_native_ad_template_rect_view_title = 2131230789;

        private id() {
        }
    }

    public static final class drawable {
        public static final int adg_native_ad_template_rect_cta = 2131165276;

        private drawable() {
        }
    }
}
