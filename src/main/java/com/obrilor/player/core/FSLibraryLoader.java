/*
 * Picks and loads the pair of native libraries that matches the device CPU. loadLibrary calls
 * initLibName, which gets a feature code from initCPUTypeByProcess. That method reads the ABI with
 * the getprop command and, unless the ABI contains "x86", asks initCPUType, which scans
 * /proc/cpuinfo through getCPUInfos. getCPUInfos also sets the shared static mCpuArch, so it must
 * run before initCPUType reads that field. When detection fails, the code falls back to the
 * armv6vfp libraries, and a failed load is only logged.
 */
package com.obrilor.player.core;

import android.util.Log;

import com.obrilor.player.log.LogHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FSLibraryLoader {
	private static final String TAG = "LibraryLoader";
	private static final String CPUINFO_PATH = "/proc/cpuinfo";
	private static String mFsplayerLibName;
	private static String mCodecLibName;
	/**
	 * Used when /proc/cpuinfo has no "CPU architecture" line. With this default, a file that
	 * mentions "vfp" maps to CPU_FEATURES_ARMV6_VFP.
	 */
	private static int mCpuArch = CPUConst.CPU_ARCHITECTURE_ARMV6;
	private static final int READ_BUFFER_SIZE = 8192;
	
	public interface CPUConst {
		public static final int CPU_ARCHITECTURE_ARMV5 = 5;
		public static final int CPU_ARCHITECTURE_ARMV6 = 6;
		public static final int CPU_ARCHITECTURE_ARMV7 = 7;
		public static final int CPU_ARCHITECTURE_OTHERS = 8;
		
		public static final int CPU_FEATURES_ARMV5 = 10;
		public static final int CPU_FEATURES_ARMV6 = 11;
		public static final int CPU_FEATURES_ARMV6_VFP = 12;
		public static final int CPU_FEATURES_ARMV7_VFP = 13;
		public static final int CPU_FEATURES_ARMV7_VFP3 = 14;
		public static final int CPU_FEATURES_ARMV7_NEON = 15;
		public static final int CPU_FEATURES_X86 = 16;
		public static final int CPU_FEATURES_OTHERS = 17;
		
		public static final String CPU_ARMV5 = "arm_v5";
		public static final String CPU_ARMV6 = "arm_v6";
		public static final String CPU_ARMV7 = "arm_v7";
		public static final String CPU_ARMV7_NEON = "arm_v7_neon";
	}
	
	/**
	 * The codec library is loaded before the fsplayer library. Any Throwable, such as
	 * UnsatisfiedLinkError, is caught and logged, so callers get no exception and cannot tell from
	 * this call whether either library loaded.
	 */
	public static void loadLibrary() {
		try {
			initLibName();
			Log.e(TAG, "loadLibrary("+mCodecLibName+")");
			System.loadLibrary(mCodecLibName);
			Log.d(TAG, "==================");
			Log.d(TAG, "loadLibrary("+mFsplayerLibName+")");
			System.loadLibrary(mFsplayerLibName);
			Log.d(TAG, "loadLibrary("+mCodecLibName+","+mFsplayerLibName+") done. ");
		} catch (Throwable e) {
			LogHelper.i(TAG, "loadLibrary() load library failure");
		}
	}
	
	/**
	 * ARMv7 without NEON shares the armv6vfp libraries. For example, CPU_FEATURES_ARMV7_VFP3 (14)
	 * selects "codec_armv6vfp". CPU_FEATURES_OTHERS and any unlisted code take the default branch,
	 * which also picks armv6vfp.
	 */
	private static void initLibName() {
		int cpuType = initCPUTypeByProcess();
		
		switch (cpuType) {
		case CPUConst.CPU_FEATURES_X86:
			mCodecLibName = "codec_i686";
			mFsplayerLibName = "fsplayer_i686";
			break;
			
		case CPUConst.CPU_FEATURES_ARMV5:
			mCodecLibName = "codec_armv5";
			mFsplayerLibName = "fsplayer_armv5";
			break;
			
		case CPUConst.CPU_FEATURES_ARMV6:
		case CPUConst.CPU_FEATURES_ARMV6_VFP:
		case CPUConst.CPU_FEATURES_ARMV7_VFP:
		case CPUConst.CPU_FEATURES_ARMV7_VFP3:
			mCodecLibName = "codec_armv6vfp";
			mFsplayerLibName = "fsplayer_armv6vfp";
			break;
			
		case CPUConst.CPU_FEATURES_ARMV7_NEON:
			mCodecLibName = "codec_armv7neon";
			mFsplayerLibName = "fsplayer_armv7neon";
			break;
			
		default:
			mCodecLibName = "codec_armv6vfp";
			mFsplayerLibName = "fsplayer_armv6vfp";
			break;
		}
	}
	
	/**
	 * Only the first output line is read. If the output is empty, readLine returns null and the
	 * contains call throws. That exception is caught, so the method returns
	 * CPU_FEATURES_ARMV6_VFP.
	 */
	private static int initCPUTypeByProcess() { 
		int cpuType = CPUConst.CPU_FEATURES_ARMV6_VFP;    
        try {
        	Process process = Runtime.getRuntime().exec( "getprop ro.product.cpu.abi" );
    		InputStreamReader ir = new InputStreamReader(process.getInputStream());	 			
    		BufferedReader input = new BufferedReader(ir);
			String cpuAbi = input.readLine();
			input.close();
			process.destroy();
			
			if (cpuAbi.contains("x86")) {
				cpuType = CPUConst.CPU_FEATURES_X86;
			} else {
				cpuType = initCPUType(); 
			}
		} catch (IOException e) {        	
		} catch (Exception e) {
		}	  
        
        return cpuType;
	}
	
	private static int initCPUType() {
		// This call must come before the switch, because getCPUInfos sets mCpuArch as it reads.
		String cpuInfo = getCPUInfos();
		int cpuType = CPUConst.CPU_FEATURES_ARMV6_VFP;
		
		if (null != cpuInfo) {
			switch (mCpuArch) {
				case CPUConst.CPU_ARCHITECTURE_ARMV7:
					//if it has neon, return neon
					if (cpuInfo.contains("neon")) {
						cpuType = CPUConst.CPU_FEATURES_ARMV7_NEON;
						//if it has vfp3, return vfp3
					} else if (cpuInfo.contains("vfpv3")) {
						cpuType = CPUConst.CPU_FEATURES_ARMV7_VFP3;
						//return vfp
					} else {
						cpuType = CPUConst.CPU_FEATURES_ARMV7_VFP ;
					}
					break;
					
				case CPUConst.CPU_ARCHITECTURE_ARMV6:
					//if it has vfp, return vfp
					if (cpuInfo.contains("vfp")) {
						cpuType = CPUConst.CPU_FEATURES_ARMV6_VFP;
						//return non vfp
					} else {
						cpuType = CPUConst.CPU_FEATURES_ARMV6;
					}
					break;
					
				case CPUConst.CPU_ARCHITECTURE_ARMV5:
					//return armv5
					cpuType = CPUConst.CPU_FEATURES_ARMV5;
					break;
					
				case CPUConst.CPU_ARCHITECTURE_OTHERS:
					//return others
					cpuType = CPUConst.CPU_FEATURES_OTHERS;
					break;
					
				default:
					cpuType = CPUConst.CPU_FEATURES_ARMV6_VFP; 
					break;
			}
		}
		
		return cpuType;
	}
	
	private static String getCPUInfos() {
		String cpuInfos = null;
		
		try {
			FileReader fr = new FileReader(CPUINFO_PATH);
			
			BufferedReader br = new BufferedReader(fr, READ_BUFFER_SIZE); 
			
			StringBuilder cpuInfoBuilder = new StringBuilder();
			
			while(true) {
				String s = br.readLine();
				
				if (null == s) {
					break;
				}
				
				if (s.contains("CPU architecture")) {
					// A limit of 2 keeps later colons inside the value. The digits are tested in
					// the order 5, 6, 7, so a value containing both "6" and "7" gives ARMV6. If
					// the file has several such lines, the last one wins.
					String[] cpuInfoArray = s.split(":", 2);
					if (cpuInfoArray[1].contains("5")) {
						mCpuArch = CPUConst.CPU_ARCHITECTURE_ARMV5;
					} else if (cpuInfoArray[1].contains("6")) {
						mCpuArch = CPUConst.CPU_ARCHITECTURE_ARMV6;
					} else if (cpuInfoArray[1].contains("7")) {
						mCpuArch = CPUConst.CPU_ARCHITECTURE_ARMV7;
					} else {
						mCpuArch = CPUConst.CPU_ARCHITECTURE_OTHERS;
					}
				}
				
				// Lines are joined with no separator, so the later keyword searches run over one
				// continuous string.
				cpuInfoBuilder.append(s);
			}
			
			if (null != br) {
				br.close(); 
			}
			
			if (null != cpuInfoBuilder) {
				cpuInfos = cpuInfoBuilder.toString();
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "getCPUInfos() obtain cpu info error:" + e.toString());
		}
		
		// Null only when opening or reading the file throws.
		return cpuInfos;
	}
}
