package jp.sysara.pandora.jota.plus.skydrive;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 */

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher=0x7f010000;
    }
    public static final class id {
        private id() {}

        public static final int auth_button=0x7f020000;
        public static final int logout=0x7f020001;
    }
    public static final class layout {
        private layout() {}

        public static final int main=0x7f030000;
        public static final int main2=0x7f030001;
    }
    public static final class string {
        private string() {}

        public static final int app_name=0x7f040000;
        public static final int client_Id=0x7f040001;
        public static final int hello=0x7f040002 ;
        public static final int msalPrefix=0x7f040003 ;
    }
}
