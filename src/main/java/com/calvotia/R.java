package com.calvotia;

/**
 * Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
	private R() {
	}

	public static final class array {
		private array() {
		}

		public static final int spinner1 = 0x7f020000;
		public static final int spinner2 = 0x7f020001;
		public static final int spinnerTime = 0x7f020002;

	}

	public static final class id {
		private id() {
		}

		public static final int btn1 = 0x7f08004d;
		public static final int btn2 = 0x7f08004e;
		public static final int btn3 = 0x7f08004f;
		public static final int btn4 = 0x7f080050;
		public static final int btnBarcode = 0x7f080051;
		public static final int btnCarsh = 0x7f080052;
		public static final int btnDoubleHight = 0x7f080053;
		public static final int btnDoubleWidth = 0x7f080054;
		public static final int btnEnlarge = 0x7f080055;
		public static final int btnOpen = 0x7f080056;
		public static final int btnOverline = 0x7f080057;
		public static final int btnPrint = 0x7f080058;
		public static final int btnStart = 0x7f080059;
		public static final int btnStop = 0x7f08005b;
		public static final int btnTurn = 0x7f08005c;
		public static final int btnUnderline = 0x7f08005d;
		public static final int btnVertical = 0x7f08005e;
		public static final int spinner = 0x7f0800ef;
		public static final int spinnerPort = 0x7f0800f0;
		public static final int spinnerTime = 0x7f0800f1;
		public static final int textSendData = 0x7f08010a;

	}

	public static final class layout {
		private layout() {
		}

		public static final int printer = 0x7f0b003b;

	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f0e001f;
		public static final int baud = 0x7f0e0029;
		public static final int btnBarcode = 0x7f0e002a;
		public static final int btnCarsh = 0x7f0e002b;
		public static final int btnDoubleHight = 0x7f0e002c;
		public static final int btnOverline = 0x7f0e002d;
		public static final int btnStart = 0x7f0e002e;
		public static final int btnStop = 0x7f0e002f;
		public static final int btnTurn = 0x7f0e0030;
		public static final int btnUnderline = 0x7f0e0031;
		public static final int btnVertical = 0x7f0e0032;
		public static final int custormDisplay = 0x7f0e0033;
		public static final int doubleWidth = 0x7f0e0036;
		public static final int enlarge = 0x7f0e0037;
		public static final int hello = 0x7f0e0038;
		public static final int model1 = 0x7f0e003f;
		public static final int model2 = 0x7f0e0040;
		public static final int open = 0x7f0e0045;
		public static final int port = 0x7f0e0047;
		public static final int textLoop = 0x7f0e0062;
		public static final int textTime = 0x7f0e0063;

	}
}
