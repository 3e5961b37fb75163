package com.lorvanex.smsbell;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int contacts=0x7f020000;
        public static final int contactsdisabled=0x7f020001;
        public static final int ic_action_search=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int message=0x7f020005;
        public static final int messageoff=0x7f020006;
        public static final int servicebelldown=0x7f020007;
        public static final int servicebellup=0x7f020008;
        public static final int settings=0x7f020009;
        public static final int text=0x7f02000a;
        public static final int textdisabled=0x7f02000b;
    }
    public static final class id {
        public static final int ad=0x7f090001;
        public static final int bellImage=0x7f090002;
        public static final int contactImage=0x7f090007;
        public static final int contactLayout=0x7f090006;
        public static final int contactName=0x7f090008;
        public static final int contactsView=0x7f090005;
        public static final int layout=0x7f090000;
        public static final int menu_settings=0x7f090009;
        public static final int smsEnable=0x7f090004;
        public static final int smsTextView=0x7f090003;
    }
    public static final class layout {
        public static final int activity_smsbell=0x7f030000;
        public static final int smsbell=0x7f030001;
    }
    public static final class menu {
        public static final int activity_smsbell=0x7f080000;
    }
    public static final class raw {
        public static final int bell=0x7f040000;
    }
    public static final class string {
        public static final int admob_id=0x7f060005;
        public static final int app_label=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
        public static final int menu_settings=0x7f060003;
        public static final int title_activity_smsbell=0x7f060004;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
}
