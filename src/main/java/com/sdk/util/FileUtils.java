/*
 * Builds and manages the SDK's storage paths and offers file, hashing and filename helpers.
 * MakeStorageDirs must run first: it creates each data subfolder under external storage and each
 * cache subfolder under the app cache, recording full paths in mDataDirs and mCacheDirs, and
 * getPath and getCachePath only look these up, returning null for a folder not set up. The
 * snapshot, icon, head and record pathname builders rely on getPath, so before setup their names
 * start with "null". Copy, write and hash helpers print or log failures instead of throwing.
 */
package com.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class FileUtils {

	// The millisecond field keeps two names made within the same second apart.
	public static final String DEF_DATE_FORMAT = "yyyyMMdd-HHmmss-SSS";
	public static final String ProjectName = "ExampleApp";

	public static final String DIR = "/example-sdk/";
	public static final String DIR_LOG = DIR + "log/";
	public static final String DIR_ICON = DIR + "icon/";
	public static final String DIR_PHOTO = DIR + "photo/";
	public static final String DIR_VIDEO = DIR + "video/";
	public static final String DIR_CRASH = DIR + "crash/";
	public static final String DIR_HEAD = DIR + "head/";

	public static final String DIR_IMAGE_CACHE = DIR + "image/";
	// Shares the video folder name, so getCachePath(DIR_VIDEO) resolves it under the cache root
	// while getPath(DIR_VIDEO) resolves it under external storage.
	public static final String DIR_VIDEO_CACHE = DIR_VIDEO;


	private static final String[] sDataStorageDirs = new String[] {
		DIR_LOG ,
		DIR_ICON,
		DIR_PHOTO,
		DIR_VIDEO,
		DIR_CRASH,
		DIR_HEAD ,
	};
	
	private static final String[] sCacheStorageDirs = new String[]{
		DIR_IMAGE_CACHE,
		DIR_VIDEO_CACHE
	};
	
	private static String mDataStorageDir = null;
	private static String mCacheStorageDir = null;
	
	// Keyed by the relative folder constant, such as DIR_LOG; values are the absolute paths built
	// in MakeStorageDirs.
	private static HashMap<String, String> mDataDirs = new HashMap<String, String>();
	private static HashMap<String, String> mCacheDirs = new HashMap<String, String>();
	
	public static String getSnapPathname(String aDeviceId, int aChannelIndex)
	{
		SimpleDateFormat nFormatter = new SimpleDateFormat(DEF_DATE_FORMAT);
		// The name is deviceId-channel_timestamp: device "cam1", channel 2 gives
		// cam1-2_<timestamp>.jpg in the photo folder.
		String strName = aDeviceId + "-" + aChannelIndex + "_" + nFormatter.format(new Date());
		return getPath(DIR_PHOTO) + strName + ".jpg";
	}
	
	public static String getIconPathname(String aDeviceId, int aChannelIndex)
	{
		String strName = "icon_" + aDeviceId + "-" + aChannelIndex;
		return getPath(DIR_ICON) + strName;
	}
	
	public static String getHeadPathname(String strName)
	{
		return getPath(DIR_HEAD) + strName;
	}

	public static String getRecordPathname(String aDeviceId, int aChannelIndex)
	{
		SimpleDateFormat nFormatter = new SimpleDateFormat(DEF_DATE_FORMAT);
		String strName = aDeviceId + "-" + aChannelIndex +
				"_" + nFormatter.format(new Date()) + ".h264";
		return getPath(DIR_VIDEO) +  strName;
	}

	public static String GetSDcardPath() {
		// Falls back to the relative "./" when external storage is not mounted.
		String nSDPath = "./";
		if (haveSDCard())  {
			File sdCardDir = Environment.getExternalStorageDirectory();
			nSDPath = sdCardDir.getAbsolutePath() + "/";
		}
		return nSDPath;
	}
	
	public static String GetProjectDirPath() {
		return GetSDcardPath() + ProjectName + "/";
	}

	public static String GetProjectDirPath(String aFileName) {
		return GetProjectDirPath() + aFileName;
	}

	// Produces <storage>/ExampleApp/<type>/<name>; no folder is created.
	public static String GetDirPath(String aFileName, String aFileType) {
		return GetSDcardPath() + ProjectName + "/" + aFileType + "/" + aFileName;
	}

	public static boolean haveSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static boolean MakeStorageDirs(Context context){
		// The data root is taken from external storage whether or not it is mounted; only the
		// cache root checks the mount state.
		mDataStorageDir = Environment.getExternalStorageDirectory().getPath();
		String state = Environment.getExternalStorageState();
		// Without an external cache directory (null) the internal cache is used.
		if(Environment.MEDIA_MOUNTED.equals(state) && context.getExternalCacheDir() != null){
			mCacheStorageDir = context.getExternalCacheDir().getPath();
		}else{
			mCacheStorageDir = context.getCacheDir().getPath();
		}
		
		for(String dir : sDataStorageDirs){
			String path = mDataStorageDir + dir;
			MakeDirs(path);
			// The path is recorded even when mkdirs fails, and the method returns true regardless.
			mDataDirs.put(dir, path);
		}
		
		for(String dir : sCacheStorageDirs){
			String path = mCacheStorageDir + dir;
			MakeDirs(path);
			mCacheDirs.put(dir, path);
		}
		return true;
	}
	
	public static String getPath(String aDir){
		// Keys must be one of the constants in sDataStorageDirs; any other key gives null.
		return (mDataDirs.containsKey(aDir)) ? mDataDirs.get(aDir) : null;
	}
	
	public static String getCachePath(String aDir){
		return (mCacheDirs.containsKey(aDir)) ? mCacheDirs.get(aDir) : null;
	}
	

	// Returns true if the folder already existed or was created, parents included.
	public static boolean MakeDirs(String aPath) {
		File nPath = new File(aPath);
		boolean isExist = nPath.exists();
		if (!isExist) {
			isExist = nPath.mkdirs();
		}
		return isExist;
	}
	
	public static File MakePhotoDirs(String aPath){
		File nfile = new File(aPath);
		if(!nfile.exists())
		{
			nfile.mkdirs();
		}
		return nfile;
	}

	public static void MakeDirsProject(String aPath) {
		MakeDirs(GetProjectDirPath() + aPath);
	}

	public static void saveBitmap(Bitmap aBmp, String aFileName) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 80 has no effect on the output.
			aBmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
			WriteFile(aFileName, baos.toByteArray(), false);
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Deletes children first, since a directory must be empty before File.delete succeeds; errors
	// are printed, not thrown.
	public static void deleteDir(File file) {
		try {
			if(file.exists()){
				if (file.isFile()) {
					file.delete();
					return;
				}
				if (file.isDirectory()) {
					File[] childFiles = file.listFiles();
					// listFiles returns null when the folder can't be read, which is handled like
					// an empty folder.
					if (childFiles == null || childFiles.length == 0) {
						file.delete();
						return;
					}
					for (int i = 0; i < childFiles.length; i++) {
						deleteDir(childFiles[i]);
					}
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteDir(String aFileName) {
		File nFile = new File(aFileName);
		if (nFile.exists()) {
			deleteDir(nFile);
		}
	}

	public static void fileCopy(String aSrcFileName, String aDestFileName) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(aSrcFileName).getChannel();
			outChannel = new FileOutputStream(aDestFileName).getChannel();
			// Copies from offset 0 for the source's full size, reported by size(), in one call.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
    // Argument order is destination first, source second. Returns false when the source is missing
    // or any copy step throws; try-with-resources closes both streams.
    public static boolean copyFile(String toPath, String fromPath){
        boolean save = false;
        try {
        	File oldfile = new File(fromPath);
        	if (oldfile.exists()) {
        		try (InputStream fromStream = new FileInputStream(fromPath);
        				FileOutputStream toStream = new FileOutputStream(toPath)) {
        			byte[] buffer = new byte[2048];
        			int byteread = 0;
        			while ((byteread = fromStream.read(buffer)) > 0) {
        				toStream.write(buffer, 0, byteread);
        			}
        		}
        		save = true;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return save;
    }

	public static void writeFile(InputStream aIs, String aFileName) {
		try {
			File saveFile = new File(aFileName);
			FileOutputStream outStream = new FileOutputStream(saveFile);
			byte[] nBuffer = new byte[1024];

			int nLen;

			// Copies until read returns 0 or -1; aIs is closed here too, so the caller must not
			// reuse it.
			while ((nLen = aIs.read(nBuffer)) > 0) {
				outStream.write(nBuffer, 0, nLen);
			}
			aIs.close();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Returns true when the file is absent or is a directory, so false means only that an existing
	// file could not be deleted.
	public static boolean deleteFile(File file){
		if(file.exists() && file.isFile()){
			boolean isSuccess = file.delete();
			if(!isSuccess){
				return false;
			}
		}
		return true;
	}
	
	public static boolean deleteFile(String path){
		return deleteFile(new File(path));
	}

	public static void WriteFile(String aFileName, byte[] aBytes, boolean aIsAppendFile) {
		try {
			File saveFile = new File(aFileName);
			// aIsAppendFile true appends to an existing file; false truncates it first.
			FileOutputStream outStream = new FileOutputStream(saveFile,
					aIsAppendFile);
			outStream.write(aBytes);
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// aHashType is a MessageDigest algorithm name such as "MD5" or "SHA-256"; the result is
	// lowercase hex, or null when the file is missing or the algorithm is unsupported.
	public static String getHash(String filePath, String aHashType) {
		FileInputStream input = null;
		try {
			input = new FileInputStream(filePath);
			return getHash(input, aHashType);
		} catch (FileNotFoundException e) {
			LogUtils.e(true, " the file : '" + filePath + "' is not exist");
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getStringHash(String aStr,String aHashType){
		if(null != aStr){
			try {
				MessageDigest mDigest = MessageDigest.getInstance(aHashType);
				// getBytes uses the platform default charset, so non-ASCII input is hashed in that
				// encoding.
				mDigest.update(aStr.getBytes());
				return toHexString(mDigest.digest());
			} catch (NoSuchAlgorithmException e) {
				LogUtils.e(true, " not support : " + aHashType);
			}
		}
		return null;
	}
	
	private static String getHash(InputStream input,String aHashType) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(aHashType);
			byte[] buffer = new byte[1024];
			int numRead = 0;
			while ((numRead = input.read(buffer)) > 0) {
				md.update(buffer, 0, numRead);
			}
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e(true, " not support : " + aHashType);
			return null;
		} catch (IOException e) {
			LogUtils.e(true, " unknown IO error ");
			return null;
		}
		if (md == null) {
			LogUtils.d(true, " unknown error, md = null");
			return null;
		}
		return toHexString(md.digest());
	}

	private static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF makes the byte unsigned; single-digit values get a leading zero,
			// so byte 0x0A becomes "0a", not "a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static final ArrayList<String> getFiles(String src, String mime) {
		ArrayList<String> result = new ArrayList<String>();
		File srcFile = new File(src);
		if (srcFile.exists()) {
			File[] fileArray = srcFile.listFiles();
			if (fileArray != null) {
				// An empty or null mime lists every file; otherwise it is a case-insensitive
				// suffix match on the full path, so ".jpg" matches A.JPG. Subfolders are not
				// entered.
				boolean all = TextUtils.isEmpty(mime);
				if (!all) {
					mime = mime.toLowerCase();
				}
				for (File file : fileArray) {
					if (!file.isDirectory()) {
						String name = file.getAbsolutePath();
						if (all) {
							result.add(name);
						} else {
							if (name.toLowerCase().endsWith(mime)) {
								result.add(name);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
    public static String getExtensionName(String filename) {  
        if ((filename != null) && (filename.length() > 0)) {  
            int dot = filename.lastIndexOf('.');  
            // Needs a dot that isn't the last character: "a.mp4" gives "mp4", while "a." and "abc"
            // give null.
            if ((dot >-1) && (dot < (filename.length() - 1))) {  
                return filename.substring(dot + 1);  
            }  
        }  
        return null;  
    }  
  
    public static String getFileNameNoEx(String filename) {  
        if ((filename != null) && (filename.length() > 0)) {  
            int dot = filename.lastIndexOf('.');  
            // Strips from the last dot: "a.b.jpg" gives "a.b"; a name with no dot comes back
            // unchanged.
            if ((dot >-1) && (dot < (filename.length()))) {  
                return filename.substring(0, dot);  
            }  
        }  
        return filename;  
    }  
  
    public static String getFolderPath(String filePath) {  
        if ((filePath != null) && (filePath.length() > 0)) {  
            int sep = filePath.lastIndexOf('/');  
            if ((sep >-1) && (sep < (filePath.length()))) {  
                // Keeps the trailing slash: "/sd/pic/a.jpg" gives "/sd/pic/"; input without a
                // slash is returned as is.
                filePath = filePath.substring(0, sep+1);  
            }  
        }  
        return filePath;  
    }  
  
    public static String getBaseName(String fileName){ 
    	if ((fileName != null) && (fileName.length() > 0)) {  
            int sep = fileName.lastIndexOf('/');
            if ((sep >-1) && (sep < (fileName.length()))) {  
                // Keeps the text after the last slash: "/sd/pic/a.jpg" gives "a.jpg", and a
                // trailing slash gives an empty string.
                fileName = fileName.substring(sep+1); 
            }
        }  
        return fileName;
    }
}
