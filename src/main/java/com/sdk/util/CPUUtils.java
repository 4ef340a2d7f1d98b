/*
 * Detects the device CPU from /proc/cpuinfo and the cpu0 max-frequency file, parsing once into a
 * cached CPUInfo that every getter reads. Architecture and features come from plain substring
 * checks on the whole text, so a matching word anywhere in the file counts.
 */
package com.sdk.util;

import android.os.Build;
import android.text.TextUtils;

public final class CPUUtils {
	
	//cpu Model
	public static final int CPU_TYPE_ARMV5TE = 0x00000001;
	public static final int CPU_TYPE_ARMV6   = 0x00000010;
	public static final int CPU_TYPE_ARMV7   = 0x00000100;
	public static final int CPU_TYPE_UNKNOWN = 0;
	
	//cpu Feature
	public static final int CPU_FEATURE_VFP   = 0x00000001;
	public static final int CPU_FEATURE_VFPV3 = 0x00000010;
	public static final int CPU_FEATURE_NEON  = 0x00000100;
	public static final int CPU_FEATURE_UNKNOWN = 0;
	
	private static CPUInfo gCpuInfo = null;

	public static final class CPUInfo {
		public int mCPUType ;
		public int mCPUFeature;
		public int mCPUCount;
		public long mCPUMaxFreq;
		public float mBogoMips;
		
		public CPUInfo() {
			mCPUType = CPU_TYPE_UNKNOWN;
			mCPUCount = 0;
			mCPUFeature = CPU_FEATURE_UNKNOWN;
			mBogoMips = 0;
		}
	}

	public static final boolean IsX86() {
		return "x86".equalsIgnoreCase(Build.CPU_ABI);
	}

	public static final String getCpuString() {
		return Utils.read("/proc/cpuinfo",false);
	}
	
	public static final CPUInfo getCPUInfo(){
		// The first call parses and stores the result; later calls return that same object.
		if(null == gCpuInfo){
			gCpuInfo =parseCPUInfo(getCpuString());
			gCpuInfo.mCPUMaxFreq = getMaxCpuFreq();//KHZ
		}
		return gCpuInfo;
	}
	
	private static final long getMaxCpuFreq(){
		long cpufreq = 0;
		// The value is in kHz; an empty or missing read leaves 0.
		String value = Utils.read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",true);
		if(!TextUtils.isEmpty(value)){
			cpufreq = Long.parseLong(value.trim());
		}
		return cpufreq;
	}

	private static final CPUInfo parseCPUInfo(String data){
		CPUInfo in = new CPUInfo();
		if(!TextUtils.isEmpty(data)){
			if(data.contains("ARMv5")){
				in.mCPUType = CPU_TYPE_ARMV5TE;
			}else if(data.contains("ARMv6")){
				in.mCPUType = CPU_TYPE_ARMV6;
			}else if(data.contains("ARMv7")){
				in.mCPUType = CPU_TYPE_ARMV7;
			}
			
			if(data.contains("neon")){
				in.mCPUFeature |= CPU_FEATURE_NEON;
			}
			
			if(data.contains("vfpv3")){
				in.mCPUFeature |= CPU_FEATURE_VFPV3;
			}
			
			// "vfp" also matches inside "vfpv3", so vfpv3 sets both bits: text containing "neon
			// vfpv3" gives 0x100 | 0x010 | 0x001 = 0x111.
			if(data.contains("vfp")){
				in.mCPUFeature |= CPU_FEATURE_VFP;
			}
			
			String rest = data;
			// Counts each "processor" occurrence by deleting the first one per pass; text with
			// none is treated as one CPU.
			while(true){
				int nIndex = rest.indexOf("processor");
				if(nIndex<0){
					break;
				}
				in.mCPUCount++;
				rest = rest.replaceFirst("processor", "");
			}
			in.mCPUCount = (in.mCPUCount==0) ? 1 : in.mCPUCount;
			
			int nIndex = data.indexOf("BogoMIPS");
			if(nIndex>=0){
				// The value runs from after the label to the next CRLF, with the colon removed:
				// "BogoMIPS\t: 38.40\r\n" gives 38.40. Without a CRLF after the label the field
				// stays 0.
				String pre = data = data.substring(nIndex+"BogoMIPS".length());
				nIndex = data.indexOf("\r\n");
				if(nIndex>=0){
					String mipStr = pre.substring(0,nIndex).replace(":", "").trim();
					in.mBogoMips = Float.parseFloat(mipStr);
				}
			}
		}
		return in;
	}
	
	public static final int getCpuModel(){
		return getCPUInfo().mCPUType;
	}
	
	public static final int getCpuFeature(){
		return getCPUInfo().mCPUFeature;
	}
	
	public final static boolean IsHaveNeonFeature(){
		// True only when the NEON bit is set in the cached features.
		return (getCpuFeature() & CPU_FEATURE_NEON) == CPU_FEATURE_NEON;
	}
	
	public static boolean IsSupportGLRender(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && IsHaveNeonFeature();
	}
}
