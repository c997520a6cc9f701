package com.obmetra.commons;

public final class R {
	public static final class layout {
		public static final int question_dialog=0x7f03001e;
	}

	public static final class id {

		public static final int last_exports_label=0x7f0b0096;
		public static final int password=0x7f0b0095;
		public static final int question=0x7f0b0093;
		public static final int input=0x7f0b0094;
	}
	
}
