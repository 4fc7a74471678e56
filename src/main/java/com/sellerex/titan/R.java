package com.sellerex.titan;

public final class R {

    public static final class anim {
        public static int keyboard_dialog_fadein = 2130772007;
        public static int keyboard_dialog_fadeout = 2130772008;

        private anim() {}
    }

    public static final class drawable {
        public static int edit_text_style = 2131230876;
        public static int info_box_bg = 2131230887;

        private drawable() {}
    }

    public static final class id {
        public static int InfoBox = 2131296262;
        public static int infoBoxButton = 2131296419;
        public static int infoBoxText = 2131296420;
        public static int stage = 2131296611;

        private id() {}
    }

    public static final class layout {
        public static int sc_info_box = 2131492977;

        private layout() {}
    }

    public static final class string {
        public static int UnsatisfiedLinkErrorReinstallPrompt = 2131689476;
        public static int UnsatisfiedLinkErrorReinstallPromptKunlun = 2131689477;
        public static int cadpa_text = 2131689509;
        public static int default_notification_channel_id = 2131689533;
        public static int helpshift_apiKey = 2131689543;
        public static int helpshift_appId = 2131689544;
        public static int helpshift_domain = 2131689545;

        private string() {}
    }

    public static final class style {
        public static int KeyboardDialog = 2131755242;
        public static int KeyboardDialogAnimation = 2131755243;
        public static int invisibleText = 2131755730;
        public static int largeEdittextText = 2131755731;

        private style() {}
    }

    public static final class xml {
        public static int screenshots_paths = 2131886083;

        private xml() {}
    }
}
