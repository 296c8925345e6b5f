package com.ralrotix.networklib;

public final class R{
    public static final class mipmap {
        public static final int ic_launcher = 2130903041;
    }

    public static final class drawable {
        public static final int banner = 2130837610;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131361956;
        public static final int photo_crop_width = 2131361957;
        public static final int photo_preview_size = 2131361958;
    }

    public static final class color {
        public static final int photo_crop_highlight_color = 2131624018;
        public static final int photo_crop_dim_color = 2131624017;
        public static final int solid_black = 2131624034;
    }

    public static final class string {
        public static final int no_internet = 2131296362;
        public static final int no_network_connection = 2131296363;
        public static final int auth_failed = 2131296335;
        public static final int parsing_failed = 2131296365;
        public static final int generic_error = 2131296350;
        public static final int generic_server_down = 2131296351;
        public static final int generic_server_timeout = 2131296352;
    }
}
