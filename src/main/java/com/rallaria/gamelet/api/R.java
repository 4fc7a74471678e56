package com.rallaria.gamelet.api;

public final class R {
    private R(){}

    public static final class layout {
        private layout(){}

        public static int px_soft_input_delegate = 2131492976;
    }

    public static final class anim {
        private anim(){}

        public static int px_no_change_default = 2130772014;
        public static int px_push_bottom_in = 2130772015;
        public static int px_push_bottom_out = 2130772016;
    }

    public static final class id {
        private id(){}

        public static int px_edit_text_delegate = 2131296557;
    }

    public static final class style {
        private style(){}

        public static int PxNoTitleDialogTheme = 2131755282;
        public static int px_view_component_bottom_animation = 2131755737;
    }
}
