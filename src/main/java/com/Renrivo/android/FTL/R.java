package com.Renrivo.android.FTL;

public final class R {

	public static final class raw {
		public static final int goal = 0x7f0d0002;
		public static final int schiedsrichterpfiff = 0x7f0d0006;
		public static final int tor_jubel = 0x7f0d0008;
	}
}
