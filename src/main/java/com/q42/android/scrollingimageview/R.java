package com.q42.android.scrollingimageview;

public final class R {
	private R() {};
	
	public static final class styleable {
		private styleable() {};
		
		public static final int ParallaxView_initialState = 0;
		public static final int ParallaxView_randomness = 1;
		public static final int ParallaxView_sceneLength = 2;
		public static final int ParallaxView_speed = 3;
		public static final int ParallaxView_src = 4;
		
		public static final int[] ParallaxView = new int[] {
			0x7f04017f,
			0x7f040252,
			0x7f04025a,
			0x7f04027e,
			0x7f040284};
	}
	
	public static final class id {
		private id() {};
		
		public static final int started = 0x7f0a018b;
		public static final int stopped = 0x7f0a018e;
	}
	
	public static final class attr {
		private attr() {};
		
		public static final int initialState = 0x7f04017f;
		public static final int randomness = 0x7f040252;
		public static final int sceneLength = 0x7f04025a;
		public static final int speed = 0x7f04027e;
		public static final int src = 0x7f040284;
	}
	
}
