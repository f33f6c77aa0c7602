package com.kwai.chat.components.myads.base;

public final class R {
    private R() { }

    public static final class string {
        private string() { }

        /***
         * 应用名称
         **/
        public static final int app_name = 2131558437;
    }
}
