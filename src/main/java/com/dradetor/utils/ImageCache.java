package com.dradetor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Singleton managing a folder of cached images on external storage, under DIY/Cache. Each file is
 * named after the MD5 hash of the image URL. Because saveBmpToSd, getBmpFromSd and getUrlFromSd
 * all derive the name through convertUrlToFileName(url, false), an image saved for a URL can be
 * found again later. The constructor tries to create the folder and records the outcome in
 * m_enable. removeCache deletes the oldest files by last-modified time when the folder grows too
 * large or the card runs low on space.
 */
public class ImageCache {

	// 判断SD卡上是否有足够的空间 
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	// 缓存图片所占的最大空间（MB） 
	private static final int CACHE_SIZE = 500;
	// 1MB 
	private static final int MB = 1024*1024;
	private static final String TAG = "ImageCache";
	// 图片缓存文件夹路径 
	private static final String DIR = "DIY";
	private static final String DIR_CHILD = "Cache"; 
	private static ImageCache m_ImageCache = null;
	// sd卡上缓存目录 
	private static String m_directory = null;
	private boolean m_enable = false;
	private ImageCache(){

		// False when external storage is not mounted or the directory could not be created.
		m_enable = createFileDir();
	}	

	/**
	 * 调用此函数来获得管理器指针
	 */
	public static synchronized ImageCache getInstance(){
		// The method is synchronized on the class, so concurrent first calls still build only one
		// instance.
		if(m_ImageCache == null){
			m_ImageCache = new ImageCache();
		}
		return m_ImageCache;
	}

	/**
	 * 根据所给的大小，将Bitmap调整成指定大小   
	 */ 
	public static Bitmap resizeBitmap(Bitmap bmp, int reqWidth, int reqHeight){            
		int width = bmp.getWidth();            
		int height = bmp.getHeight();            
		// Width and height are scaled independently, e.g. 200x100 to 100x100 gives 0.5 and 1.0, so
		// the aspect ratio is not kept.
		float scaleWidth = ((float) reqWidth) / width;        
		float scaleHeight = ((float) reqHeight) / height;                
		Matrix matrix = new Matrix();      
		matrix.postScale(scaleWidth, scaleHeight);                
		return Bitmap.createBitmap(bmp, 0, 0, width,                   
				height, matrix, true);     
	}   

	/**
	 * 创建图片缓存文件夹，这是图片的缓存路径
	 */
	private boolean createFileDir(){ 
		boolean ret = false;  
		// Without mounted external storage no directory is attempted and the cache stays disabled.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			File file = new File(getDirectory()); 
			if (!file.exists()){ 
				ret = file.mkdirs();//创建文件夹 
			}else ret = true;      
		}
		return ret;
	} 

	/**
	 * 获得图片在sd卡上的缓存路径，这是存储Cache的路径
	 */
	public static String getDirectory(){
		// Computed once and then reused for the life of the process.
		if (m_directory == null) {
			File sdDir = new File(Environment.getExternalStorageDirectory().getPath(), DIR); 
			File cacheDir = new File(sdDir,DIR_CHILD);
			m_directory = cacheDir.toString();
		}
		return m_directory;
	}  

	private String getHash(String url) {
		String hashStr = null;
		try {
			MessageDigest digest = MessageDigest
			.getInstance("MD5");
			digest.update(url.getBytes());
			// BigInteger reads the digest as signed, so the hex text may begin with "-" and drops
			// leading zeros; names therefore vary in length.
			hashStr = new BigInteger(digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Falls back to the last path segment of the URL when MD5 is unavailable.
			hashStr = convertUrlToFileName(url,true);
		}
		return hashStr;
	}
	/**
	 * 将url转成缓存文件名：bfile为false时取url的MD5值，
	 * 否则取url中最后一个"/"或"\"之后的部分
	 */
	public String convertUrlToFileName(String url,boolean bfile) {
		int start;
		if (!bfile) {
			url = getHash(url);
		}
		else{
			start = url.lastIndexOf("/");
			int start2 = url.lastIndexOf("\\");

			// With both separators present the later one wins, e.g. "a\\b/c.jpg" gives "c.jpg";
			// with neither, the URL is returned unchanged.
			if(start != -1 && start2 != -1){
				if(start > start2){
					url = url.substring(start+1);
				}else{
					url = url.substring(start2+1);
				}
			}else{
				if(start != -1){
					url =  url.substring(start+1);
				}else if(start2 != -1){
					url =  url.substring(start2+1);
				}
			}
		}
		return url;
	}

	/**
	 * 此方法用来判断当前sd卡上的空间
	 */
	private int freeSpaceOnSd() {          
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());        
		// Available blocks times block size gives free bytes, which are divided by MB and
		// truncated to whole megabytes.
		double sdFreeMB = ((double)stat.getAvailableBlocks() * stat.getBlockSize()) / MB;    
		return (int) sdFreeMB; 
	} 
	private void updateFileTime(String dir,String fileName) { 
		File file = new File(dir,fileName); 
		long newModifiedTime = System.currentTimeMillis(); 
		file.setLastModified(newModifiedTime);
	} 

	/**
	 * 用来清理sd卡上的缓存图片 
	 */
	private boolean removeCache(String dirPath) { 
		boolean result = false;
		File dir = new File(dirPath); 
		File[] files = dir.listFiles(); 
		// A missing or unreadable directory yields null here and counts as nothing removed.
		if (files == null) { 
			return result;
		}
		// 统计出缓存文件夹目录的大小（字节） 
		int dirSize = 0; 
		// Sums the sizes of the files directly in the folder only.
		for (int i = 0; i < files.length; i++) { 
			dirSize += files[i].length(); 
		}
		// 对缓存目录的大小和缓存目录所在sd卡的大小进行比较，使得有足够的空间存放缓存图片 
		if (dirSize != 0 && (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd())) { 
			// 清理缓存目录的清理系数 
			int removeFactor = (int) ((0.4 * files.length) + 1); 
			// 通过用缓存图片最后修改日期来决定哪些图片需要删除 
			Arrays.sort(files, new FileLastModifSort()); 
			// Reached only for a non-empty folder that is over CACHE_SIZE megabytes, or when the
			// card has less than FREE_SD_SPACE_NEEDED_TO_CACHE megabytes free; the sort above puts
			// the oldest files first.
			Log.i(TAG, "Clear some expiredcache files " ); 
			// Deletes about 40% plus one of the files, e.g. 10 files gives (int)(4.0 + 1) = 5
			// oldest removed.
			for (int i = 0; i < removeFactor; i++){
				files[i].delete(); 
			}
			result = true;
		}
		return result;
	}  

	/**
	 * 删除sd上所有缓存。
	 */
	public static boolean deleteCacheFromSd() {          
		File dir = new File(getDirectory()); 
		File[] files = dir.listFiles(); 
		if (files != null) { 
			// Returns true once the folder could be listed, whether or not each delete succeeded.
			for (int i = 0; i < files.length; i++) 
				files[i].delete(); 
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 将下载的图片保存至sd卡
	 */
	public void saveBmpToSd(Bitmap bmp, String url) {
		if (bmp == null) {
			Log.i(TAG, " bitmap == null");
			return;
		}
		File file = new File(getDirectory(), convertUrlToFileName(url,false));
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				// Always stored as JPEG at quality 100, whatever the source format was.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从sd卡中获取缓存bmp
	 */
	public Bitmap getBmpFromSd(String url) {

		Bitmap bitmap = null;
		if(null == url){
			return bitmap;
		}
		File file = new File(getDirectory(), convertUrlToFileName(url,false));
		if(file.exists()){
			// decodeFile returns null when the file cannot be decoded, so callers get null for
			// both a missing and an unreadable file.
			bitmap = BitmapFactory.decodeFile(file.toString());
		}
		return bitmap;
	}

	public boolean getEnable(){
		return m_enable;
	}

	/**
	 * 从sd卡中获取缓存文件的路径
	 */
	public String getUrlFromSd(String url) {
		// Returns the cached file's path only if it already exists, without decoding it.
		String pathName = null;
		if(null == url){
			return pathName;
		}
		File file = new File(getDirectory(), convertUrlToFileName(url,false));
		if(file.exists()){
			pathName =  file.toString();
		}
		return pathName;
	}

	/**
	 * 比较图片的时间
	 * 文件升序排列类。 
	 */ 
	class FileLastModifSort implements Comparator<File> { 
		@Override
		public int compare(File file1, File file2) { 
			// Ascending order by last-modified time, oldest first.
			return file1.lastModified() > file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1); 
		} 
	} 
}
