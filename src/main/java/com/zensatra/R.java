package com.zensatra;

/**
 * 不要手动修改此类，因为此类是自动生成`
 */
public final class R {

    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class layout {
        public static final int bf_logo=0x7f030000;
    }
    public static final class id {
        public static final int bf_logo_id=0x7f050001;
        public static final int bf_logo_layout=0x7f050000;
        
    }
    public static final class drawable {
        public static final int bf_logo_image = 0x7f020000;
        public static final int icon = 0x7f020001;
    }
    public static final class attr {
    }
}
