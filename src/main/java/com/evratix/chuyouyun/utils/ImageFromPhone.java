/*
 * Starts an album pick or a camera shot through startActivityForResult on a stored Activity, and
 * then turns the chosen image into a path, bytes or a Base64 string. For a camera shot,
 * getOutputMediaFile first builds a timestamped file name under a public pictures subfolder. It
 * keeps that file and its Uri in this object, so getFile and getFilePath return them once the
 * Activity gets its result. For an album pick, the caller hands the result Intent to
 * getImagePathFromPhone, which looks up the file path through MediaStore. The encoders differ:
 * ImageToBinary keeps the file's raw bytes, while getImageBinary and bitmapToBytes decode the
 * image and re-encode it as JPEG.
 */
package com.evratix.chuyouyun.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFromPhone {
	public static final int MEDIA_TYPE_IMAGE  = 1;
	
	/**
	 * Set by getImageFromCamera; it is null before that call, so getFilePath needs a camera
	 * request first.
	 */
	private Uri fileUri;
	/**
	 * Replaced on every getOutputMediaFile call, so getFile returns the most recently built file
	 * name.
	 */
	private File mediaFile;
	
	/**
	 * Static, so each constructor call replaces the Activity used by every instance.
	 */
	private static Activity activity;
	
	/**
	 * Request codes the Activity sees in onActivityResult: 10 after a camera shot, 11 after an
	 * album pick.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 10;
	private static final int PHOTO_REQUEST_GALLERY = 11;
	private static final int PHOTO_REQUEST_CUT = 12;
	
	public ImageFromPhone(Activity activity) {
		ImageFromPhone.activity = activity;
	}
	/**
	 * 
	 * @方法说明: 从相册获取图片
	 * @方法名称: getImageFromAlbum
	 * @返回值:
	 */
	public void getImageFromAlbum(){//手机相册
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		

	}
	
	/**
	 * 
	 * @方法说明: 从相机获取图片
	 * @方法名称: getImageFromCamera
	 * @返回值:
	 */
	public void getImageFromCamera(){//手机摄像头
		// 使用相机拍摄照片
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The target file is built before the camera starts, so the camera writes the full picture
		// to it through EXTRA_OUTPUT.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {// 存储目录建不了时没有地方存照片，不启动相机
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		activity.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	
	/**
	 * Returns null when no storage directory could be found or made.
	 */
	public Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}
	
	public File getFile(){
		return mediaFile;//返回拍摄的图片
	}
	
	/** Create a File for saving an image */
	public File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted using
		// Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = null;
		/* Get the directory for the user's public pictures directory. */
		try {
			// Resolves to a "chuyouyun" folder under the public Pictures directory.
			mediaStorageDir = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "chuyouyun");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.
		// Create the storage directory if it does not exist
		if (mediaStorageDir == null) {// 存储不可用时拿不到目录
			return null;
		}
		// If mkdirs fails, there is no place for the photo, so null is returned.
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		
		// Only the path is made here, and no file is created on disk. The name has one-second
		// precision, so two calls in the same second give the same name.
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		return mediaFile;
	}
	
	/**
	 * Pass the Intent that came back from an album pick. The path stays null when the query finds
	 * no first row.
	 */
	public String getImagePathFromPhone(Intent data,ImageView image) {//选择本地图片时需要调用的
		Uri uri = data.getData();
		ContentResolver cr = activity.getContentResolver();
		
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		try {
				// Loads the whole image at full size. A failure to open it is only printed, and
				// the path lookup still runs.
				Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
				if (image!=null) {
					image.setImageBitmap(bm);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		Cursor cursor = activity.getContentResolver().query(uri, proj,
				null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
		}
		cursor.close();
			
		return path;
	}
	
	/**
	 * Returns the file's bytes unchanged as a Base64 string. Any exception is printed, and the
	 * result is then an empty string.
	 */
	public String ImageToBinary(String imgpath){
		String str_binary = "";
		File fileLocation = new File(imgpath);// 文件路径
		try {
			// 获取文件路径的流信息
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(fileLocation.getAbsolutePath());
				Log.d("file path", fileLocation.getAbsolutePath());
				// 实例化二进制流
				ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
				// 文件缓冲为1024字节
				byte[] bt = new byte[1024];
				int len;
				// read returns -1 at the end of the file, which ends the loop. For example, a
				// 2500-byte file is copied as 1024, 1024 and then 452 bytes.
				while ((len = inputStream.read(bt)) >= 0) {
					// 输入二进制流
					byteOutputStream.write(bt, 0, len);
				}
				// 二进制转换
				str_binary = Base64.encode(byteOutputStream.toByteArray()).trim();
				
				// Logs the whole encoded string.
				Log.i("str_binary",str_binary);
				return str_binary;
				
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str_binary;
	}
	

	/**
	 * decodeFile returns null for a file it cannot read, and compress then throws
	 * NullPointerException. Quality 100 re-encodes the image rather than copying the file's bytes.
	 */
	public byte[] bitmapToBytes(String uri)
	{
		Bitmap bitmap=BitmapFactory.decodeFile(uri);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] bitmapByte=null;
		
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			bitmapByte=out.toByteArray();
		
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// Concatenating an array prints its identity string, not its contents.
		Log.i("===========", "" + bitmapByte);
		return bitmapByte;
	}	
	
	/**
	 * Decodes the image, re-encodes it as JPEG at quality 75 and returns that as Base64. A decode
	 * that yields null causes a NullPointerException inside, which is caught and leaves an empty
	 * string.
	 */
	public String getImageBinary(String path) {
		
		File file = new File(path); 
		String value = "";
		try {
			Bitmap bi = null;
			try {
				bi = BitmapFactory.decodeFile(file.getPath());
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bi.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				byte[] bytes = baos.toByteArray();
				
				value = Base64.encode(bytes);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
		} catch (Throwable e) {
			// 其他错误忽略，返回空字符串
		}
		return value;
	}
	
	public void saveImage(){
		
	}
	
	/**
	 * Returns the path of the Uri built by the last getImageFromCamera call.
	 */
	public String getFilePath(){
		return fileUri.getPath();
	}
}
