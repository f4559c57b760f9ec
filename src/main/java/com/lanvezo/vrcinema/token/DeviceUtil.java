/*
 * Resolves a device identifier and publishes it through the static deviceId. It checks a
 * shared-preference entry first, then an AES-encrypted file under external storage, then the
 * phone's IMEI, and finally a random UUID. synchronizeImei drives the lookup; a value found lower
 * down is stored to preferences and synchronizeImei runs again, so only the preference branch sets
 * a non-null deviceId and starts a background thread to write the encrypted copy back to the file.
 * Constructing an instance clears deviceId, so callers see null until synchronizeImei has run.
 */
package com.lanvezo.vrcinema.token;

import android.content.Context;
import android.os.Environment;

import com.lanvezo.vrcinema.util.L;
import com.lanvezo.vrcinema.util.NetWorkUtil;
import com.lanvezo.vrcinema.util.SharedData;
import com.lanvezo.vrcinema.util.StringTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * 设备信息相关类
 * 主要用来处理手机或设备唯一标识码的获取、存储和读取
 */

public class DeviceUtil {
	
	private final String TAG = "DeviceUtil";

	private Context mContext = null;

	private final String IMEI_DIRECTORY = "/android/data/cache/";
	private final String IMEI_FILE_PATH = IMEI_DIRECTORY + "bestv_session.dat";

	private final String SD_CARD_PATH;

	/**
	 * Static and shared by all instances; written only by setDeviceId, which the constructor,
	 * fatal and the preference branch of synchronizeImei call.
	 */
	private static String deviceId = null;

	public static String getDeviceId() {
		return deviceId;
	}

	private static void setDeviceId(String deviceId) {
		DeviceUtil.deviceId = deviceId;
	}

	public DeviceUtil(Context context) {
		// The file path is this external storage root joined with IMEI_FILE_PATH, fixed at
		// construction.
		SD_CARD_PATH = Environment.getExternalStorageDirectory().getPath();
		mContext = context;
		setDeviceId(null);
	}
	
	/**
	 * 依次从SharedPreferences、存储卡、设备获取唯一标识并同步保存
	 */
	public void synchronizeImei() {
		// getImeiFromSp turns an empty stored value into null, so each branch below tests
		// emptiness the same way.
		String imei_sp = getImeiFromSp();
		if (StringTool.isEmpty(imei_sp)) {
			String imei_sd = getImeiFromSdCard();//从文件夹里面取
			if (StringTool.isEmpty(imei_sd)) {
				String imei_dev = getImeiFromDevice();//从手机设备拿 唯一id
				if (StringTool.isEmpty(imei_dev)) {
					fatal();
				} else {
					saveImeiToSpAndSync(imei_dev);
				}
			}else {
				String imei_decoded = null;
				try {
					// The file holds ciphertext; a decrypt exception or an empty result falls
					// through to reading the device, the same as a missing file.
					imei_decoded = AESUtil.decrypt("YOUR_AES_KEY_16B",imei_sd);
				} catch (Exception e) {
					imei_decoded = null ;
					e.printStackTrace();
				}
				if (StringTool.isEmpty(imei_decoded)) {
					String imei_dev = getImeiFromDevice();
					if (StringTool.isEmpty(imei_dev)) {
						fatal();
					} else {
						saveImeiToSpAndSync(imei_dev);
					}
				} else {
					saveImeiToSpAndSync(imei_decoded);
				}
			}
		} else {
			// deviceId is set before the thread starts, so callers get the id at once while the
			// file write happens in the background.
			setDeviceId(imei_sp);
			new Thread(){
				public void run() {
					String imei_enc = null ;
					try {
						imei_enc = AESUtil.encrypt("YOUR_AES_KEY_16B",imei_sp);
					} catch (Exception e) {
						imei_enc = null ;
						e.printStackTrace();
					}
					if (imei_enc != null ) {
						saveEncodedImeiToSdCard(imei_enc);
					}
				}
			}.start();
		}
	}
	
	private void saveImeiToSpAndSync(String device) {
		// After storing, the recursive call reads the value back from preferences and takes the
		// final branch, which sets deviceId and schedules the file copy.
		SharedData.getInstance().set("IMEI_SP", device);
		synchronizeImei();
	}
	
	public void fatal() {
		L.e(TAG,"获取deviceId失败");
		setDeviceId(null);
	}
	
	/**
	 * 从SharedPreferences读取
	 * @return
	 */
	private String getImeiFromSp() {
		String imei_sp = SharedData.getInstance().getString("IMEI_SP");
		if (StringTool.isEmpty(imei_sp)) {
			imei_sp = null ;
		}
		return imei_sp;
	}
	
	/**
	 * 从设备读取
	 * @return
	 */
	private String getImeiFromDevice() {
		String imei_dev = NetWorkUtil.getImei(mContext);
		// An empty IMEI or one equal to this zero string is replaced by a 32-character hex UUID,
		// so in that case a non-empty value is returned.
		if(StringTool.isEmpty(imei_dev) || "000000000000000".equals(imei_dev)) {
			imei_dev = generateUuid();
		}
		return imei_dev;
	}
	
	/**
	 * 生产uuid
	 * @return
	 */
	private String generateUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * 从存储卡获取imei
	 * @return
	 */
	private String getImeiFromSdCard() {
		String filePath = SD_CARD_PATH + IMEI_FILE_PATH;
		File file = new File(filePath);
		String  imei_sd = "" ;
		if(file != null && file.exists()) {
			if(file.isFile()) {
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String lineText = null;
					// Lines are joined with no separator, so a file split across lines yields one
					// continuous string.
					while((lineText = bufferedReader.readLine()) != null ) {
						 imei_sd += lineText;
					}
					bufferedReader.close();
				} catch(Exception e) {
					imei_sd = null ;
					e.printStackTrace();
				} finally {
					// Returning from finally means null is the result for a read error or an empty
					// file, as well as for a missing file or a directory.
					if(!StringTool.isEmpty(imei_sd)) {
						return imei_sd;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 保存到SDcard
	 * @param imei_enc
	 */
	private boolean saveEncodedImeiToSdCard(String imei_enc) {
		boolean success = false;
		boolean existSdcard = isSdcardExist(SD_CARD_PATH);
		// The file is written only when isSdcardExist reports the storage present; otherwise this
		// returns false without touching disk.
		if(existSdcard) {
			try {
				String filePath = SD_CARD_PATH + IMEI_FILE_PATH;
				File file = new File(filePath);
				// Missing parent directories and the file are created first; an existing file is
				// overwritten from the start by the FileOutputStream.
				if(!file.exists()) {
					File parent = new File(file.getParent());
					parent.mkdirs();
					file.createNewFile();
				
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(imei_enc.getBytes());
				fileOutputStream.flush();
				fileOutputStream.close();
				success = true;
				L.e(TAG,"将deviceId写入文件成功");
			} catch(Exception e) {
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}
	
	/**
	 *  SD卡是否可用，当前始终返回false
	 * @param pathname
	 * @return
	 */
	private boolean isSdcardExist(String pathname) {
		return false;
	}
	
}
