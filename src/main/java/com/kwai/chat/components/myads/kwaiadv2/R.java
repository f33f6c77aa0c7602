package com.kwai.chat.components.myads.kwaiadv2;

public final class R {
    private R() {}

    public static final class string {
        /** application name */
        public static final int app_name= 2131558437;
        private string() {}
    }

}
