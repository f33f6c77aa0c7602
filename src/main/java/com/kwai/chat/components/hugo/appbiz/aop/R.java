package com.kwai.chat.components.hugo.appbiz.aop;

public final class R {
    private R() {
    }

    public static final class raw {
        private raw() {
        }

        public static final int microlog = 2131492865;
    }

    public static final class array {
        private array() {
        }

        public static final int constellations = 2130837504;
        public static final int day_of_last_week = 2130837505;
        public static final int day_of_week = 2130837506;
    }

    public static final class string {
        private string() {
        }

        public static final int age = 2131558433;
        public static final int agree = 2131558434;
        public static final int all_videos = 2131558435;
        public static final int app_name = 2131558437;
        public static final int cancel = 2131558449;
        public static final int complete = 2131558452;
        public static final int copy = 2131558454;
        public static final int delete = 2131558459;
        public static final int disagree = 2131558460;
        public static final int draft = 2131558462;
        public static final int gender_female = 2131558468;
        public static final int gender_male = 2131558469;
        public static final int gender_unknown = 2131558470;
        public static final int me = 2131558557;
        public static final int network_error = 2131558558;
        public static final int network_unavailable = 2131558559;
        public static final int ok = 2131558561;
        public static final int paste = 2131558564;
        public static final int qq = 2131558574;
        public static final int recenet_images = 2131558575;
        public static final int resend = 2131558577;
        public static final int sdcard_is_busy = 2131558579;
        public static final int sdcard_is_full = 2131558580;
        public static final int sdcard_unmounted = 2131558581;
        public static final int select = 2131558585;
        public static final int select_all = 2131558586;
        public static final int send = 2131558587;
        public static final int setting = 2131558589;
        public static final int weibo = 2131558624;
        public static final int wexin = 2131558625;
        public static final int you = 2131558626;
    }
}
