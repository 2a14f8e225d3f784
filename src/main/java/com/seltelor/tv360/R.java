package com.seltelor.tv360;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int balloon_disclosure=0x7f020000;
        public static final int balloon_overlay_bg_selector=0x7f020001;
        public static final int balloon_overlay_close=0x7f020002;
        public static final int balloon_overlay_focused=0x7f020003;
        public static final int balloon_overlay_unfocused=0x7f020004;
        public static final int bg=0x7f020005;
        public static final int bg2=0x7f020006;
        public static final int bg3=0x7f020007;
        public static final int btn1=0x7f020008;
        public static final int btn2=0x7f020009;
        public static final int btn3=0x7f02000a;
        public static final int btnback=0x7f02000b;
        public static final int btnback2=0x7f02000c;
        public static final int btnhome=0x7f02000d;
        public static final int btnlive=0x7f02000e;
        public static final int btnmap=0x7f02000f;
        public static final int btnok=0x7f020010;
        public static final int btnrefresh=0x7f020011;
        public static final int btnreport=0x7f020012;
        public static final int btnrerun=0x7f020013;
        public static final int btnshare=0x7f020014;
        public static final int btnweather=0x7f020015;
        public static final int degreebg=0x7f020016;
        public static final int ic_action_search=0x7f020017;
        public static final int ic_launcher=0x7f020018;
        public static final int icon=0x7f020019;
        public static final int infoicon=0x7f02001a;
        public static final int infoicon2=0x7f02001b;
        public static final int marker=0x7f02001c;
        public static final int navbar=0x7f02001d;
        public static final int navbar1280=0x7f02001e;
        public static final int navbar2=0x7f02001f;
        public static final int navbar720=0x7f020020;
        public static final int play=0x7f020021;
        public static final int radaricon=0x7f020022;
        public static final int saticon=0x7f020023;
        public static final int skipbutton=0x7f020024;
        public static final int splash=0x7f020025;
        public static final int stub=0x7f020026;
        public static final int warnicon=0x7f020027;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f040002;
        public static final int balloon_close=0x7f040001;
        public static final int balloon_disclosure=0x7f040006;
        public static final int balloon_inner_layout=0x7f040000;
        public static final int balloon_item_snippet=0x7f040005;
        public static final int balloon_item_title=0x7f040004;
        public static final int balloon_main_layout=0x7f040003;
        public static final int blackLayout=0x7f04000c;
        public static final int btnBack=0x7f040017;
        public static final int btnBanner=0x7f040028;
        public static final int btnGallery=0x7f04002f;
        public static final int btnInfo=0x7f040009;
        public static final int btnLive=0x7f04001c;
        public static final int btnRefresh=0x7f04001a;
        public static final int btnShare=0x7f04002a;
        public static final int btnSkip=0x7f040021;
        public static final int btnSubmit=0x7f04002c;
        public static final int btnTakeCamera=0x7f04002d;
        public static final int btnTakeVideo=0x7f04002e;
        public static final int btnVideo=0x7f040030;
        public static final int imageHeader=0x7f040008;
        public static final int imageView1=0x7f040038;
        public static final int imageView2=0x7f040011;
        public static final int imagebg=0x7f04000b;
        public static final int imgSplash=0x7f040016;
        public static final int leftLinear=0x7f04000d;
        public static final int linearContent=0x7f040024;
        public static final int linearItem=0x7f040029;
        public static final int linearLive=0x7f04001b;
        public static final int linearTweet=0x7f04001f;
        public static final int mainLinear=0x7f040007;
        public static final int mapview=0x7f040022;
        public static final int menu_settings=0x7f04003c;
        public static final int progress=0x7f040025;
        public static final int progressWeb=0x7f040027;
        public static final int radarButton=0x7f040013;
        public static final int rightLinear=0x7f040010;
        public static final int satButton=0x7f040014;
        public static final int scrollList=0x7f040023;
        public static final int tabsLayout=0x7f040039;
        public static final int tabsText=0x7f04003a;
        public static final int textDegree=0x7f040012;
        public static final int textDetail=0x7f040019;
        public static final int textEmail=0x7f040037;
        public static final int textProvince=0x7f04000e;
        public static final int textSender=0x7f040033;
        public static final int textTel=0x7f040035;
        public static final int textTitle=0x7f040018;
        public static final int textTweet=0x7f040020;
        public static final int textUser=0x7f04001e;
        public static final int textView1=0x7f04001d;
        public static final int textView2=0x7f040031;
        public static final int textView3=0x7f040032;
        public static final int textView4=0x7f040034;
        public static final int textView5=0x7f040036;
        public static final int textViewDetail=0x7f04000f;
        public static final int videoView1=0x7f04000a;
        public static final int warnButton=0x7f040015;
        public static final int webRadar=0x7f040026;
        public static final int webSat=0x7f04002b;
        public static final int webView=0x7f04003b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int balloon_overlay=0x7f030001;
        public static final int home=0x7f030002;
        public static final int info=0x7f030003;
        public static final int live=0x7f030004;
        public static final int livetv=0x7f030005;
        public static final int map=0x7f030006;
        public static final int mapdetail=0x7f030007;
        public static final int radar=0x7f030008;
        public static final int rerun=0x7f030009;
        public static final int rerundetail=0x7f03000a;
        public static final int sat=0x7f03000b;
        public static final int share=0x7f03000c;
        public static final int tab=0x7f03000d;
        public static final int tabs_bg=0x7f03000e;
        public static final int warn=0x7f03000f;
        public static final int warndetail=0x7f030010;
        public static final int weather=0x7f030011;
        public static final int weatherdetail=0x7f030012;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class string {
        public static final int album_name=0x7f050008;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int livetw=0x7f050006;
        public static final int menu_settings=0x7f050002;
        public static final int radar=0x7f050004;
        public static final int sat=0x7f050005;
        public static final int title_activity_main=0x7f050003;
        public static final int twname=0x7f050007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
