package net.pellatra.staff;

public final class R {
    private R() {}

    public static final class color {
        public static int bg = 0x7f020000;
        private color() {}
    }

    public static final class drawable {
        public static int ic_fg = 0x7f040000;
        public static int ic_notify = 0x7f040001;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090000;
        public static int hint = 0x7f090005;
        public static int how = 0x7f090006;
        public static int open = 0x7f09000a;
        private string() {}
    }
}
