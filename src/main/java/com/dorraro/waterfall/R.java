package com.dorraro.waterfall;

public final class R {
	public static final class drawable {
		public static final int bg_border=0x7f020005;
		public static final int head_log=0x7f020045;
		public static final int ic_launcher=0x7f02007e;
		public static final int text_border=0x7f0200f7;
	}
	public static final class id {
		public static final int imageview=0x7f060033;
	}
	public static final class layout {
		public static final int flow_view=0x7f030020;
	}
	public static final class string {
		public static final int app_name=0x7f080006;
		public static final int loading=0x7f080007;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f090000;
		public static final int AppTheme=0x7f090001;
	}
}
