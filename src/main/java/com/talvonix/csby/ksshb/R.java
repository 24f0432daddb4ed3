package com.talvonix.csby.ksshb;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public final static int alpha_in=0x7f040000;
        public final static int alpha_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public final static int back_button=0x7f020000;
        public final static int icon=0x7f020001;
        public final static int load=0x7f020002;
        public final static int mm=0x7f020003;
        public final static int share_icon=0x7f020004;
    }
    public static final class id {
        public final static int button1=0x7f080002;
        public final static int textView1=0x7f080001;
        public final static int webView=0x7f080000;
        public final static int webView1=0x7f080003;
    }
    public static final class layout {
        public final static int activity_main=0x7f030000;
        public final static int loading_main=0x7f030001;
        public final static int lx_exchange_center=0x7f030002;
    }
    public static final class string {
        public final static int app_name=0x7f060000;
    }
    public static final class style {
        public final static int AppBaseTheme=0x7f070000;
        public final static int AppTheme=0x7f070001;
        public final static int NoTitle=0x7f070002;
    }
    public static final class xml {
        public final static int lx_share_paths=0x7f050000;
    }
}
