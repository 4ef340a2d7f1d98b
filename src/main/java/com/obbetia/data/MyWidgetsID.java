/*
 * Groups hand-picked integer view IDs into nested classes per screen module. Each group derives
 * its later IDs by offsets from one base value, and the groups' ranges do not overlap.
 */
package com.obbetia.data;

public class MyWidgetsID {
	public static class ModuleServices{
		/**
		 * Resolves to 544 through 549: layout 544, info text 545, and services one to four 546 to
		 * 549.
		 */
		public final static int ID_LinearLayout = 544;
		public final static int ID_TextViewInfo = ID_LinearLayout + 1;
		public final static int ID_MainService1 = ID_LinearLayout + 2;
		public final static int ID_MainService2 = ID_MainService1 + 1;
		public final static int ID_MainService3 = ID_MainService1 + 2;
		public final static int ID_MainService4 = ID_MainService1 + 3;
		
		/**
		 * Aliases, not new IDs: they share the values 544 and 545 with the two fields above.
		 */
		public final static int ID_LinearLayout1 = ID_LinearLayout;
		public final static int ID_TextViewInfo1 = ID_TextViewInfo;
	}
	
	public static class ModuleDevices{
		/**
		 * Resolves to 1281 through 1288: devices one to five 1281 to 1285, then add 1286, manage
		 * 1287 and none 1288.
		 */
		public final static int ID_Device1 = 1281;
		public final static int ID_Device2 = ID_Device1 + 1;
		public final static int ID_Device3 = ID_Device1 + 2;
		public final static int ID_Device4 = ID_Device1 + 3;
		public final static int ID_Device5 = ID_Device1 + 4;
		public final static int ID_AddDevice = ID_Device1 + 5;
		public final static int ID_MgrDevice = ID_Device1 + 6;
		public final static int ID_NoDevice  = ID_Device1 + 7;
	}
	
	public static class ModuleVideos{
		/**
		 * Resolves to 1024, 1025 and 1026.
		 */
		public final static int ID_Videos1 = 1024;
		public final static int ID_Videos2 = ID_Videos1 + 1;
		public final static int ID_Videos3 = ID_Videos1 + 2;
	}
	
	public static class ModuleOther{
		/**
		 * Resolves to 1536 and 1537.
		 */
		public final static int ID_BtnOther = 1536;
		public final static int ID_BtnAbout = ID_BtnOther + 1;
	}
}
