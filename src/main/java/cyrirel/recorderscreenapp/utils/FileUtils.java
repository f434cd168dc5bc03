/*
 * Helpers for a screen recorder's storage and media. They resolve app folders on external storage,
 * creating them when needed and returning null if storage isn't mounted or creation fails. They
 * also format names, durations and sizes, report free space, and read the audio library into
 * MusicData items.
 */
package cyrirel.recorderscreenapp.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cyrirel.recorderscreenapp.MyApplication;
import cyrirel.recorderscreenapp.data.MusicData;

public final class FileUtils {
	
	public static String getSaveDirectory() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			final String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath().concat("/examplestudio/gamerecorder/records/");
			File folder = new File(dir);
			// exists() short-circuits, so mkdirs runs only for a missing folder; a failed mkdirs
			// falls through to null.
			if (folder.exists() || folder.mkdirs()) {
				return dir;
			}
		}
		return null;
	}
	
	public static String getTempDirectory() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			final String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/examplestudio/gamerecorder/temp/";
			File folder = new File(tempDir);
			if (folder.exists() || folder.mkdirs()) {
				return tempDir;
			}
		}
		return null;
	}
	
	public static String getDatabaseDirectory() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			final String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/examplestudio/gamerecorder/data/";
			File folder = new File(dataDir);
			if (folder.exists() || folder.mkdirs()) {
				return dataDir;
			}
		}
		return null;
	}


	/**
	 * 根据文件路径获取文件的标题
	 */
	public static String getFileName(String path) {
		// Keeps the text after the last slash, then cuts at the first dot, so "a/b.tar.gz" gives
		// "b"; a path without a slash is used whole.
		String title = path.substring(path.lastIndexOf("/") + 1);
		if (title.indexOf(".") != -1) {
			title = title.substring(0, title.indexOf("."));
		}
		return title;
	}

	public static String getVideoDuration(MediaMetadataRetriever mmr) {
		// Truncates to whole seconds; e.g. 3725400 ms gives 3725 s = 1 h 2 min 5 s, formatted
		// "01:02:05", while under an hour only "mm:ss" is shown.
		int duration = getVideoDurationMs(mmr) / 1000;
		int minute = duration % 3600 / 60;
		int second = duration % 60;
		int hour = duration / 3600;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	public static int getVideoDurationMs(MediaMetadataRetriever mmr) {
		// A missing or non-numeric duration makes parseInt throw NumberFormatException.
		return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	}

	public static long getFileSize(String path) {
		File file = new File(path);
		return file.length();
	}

	public static String convertByteToMB(long size) {
		double mb = size / (double) 1024 / 1024;
		// Rounds up, so 1.2 MB shows "2m" and any nonzero size shows at least "1m"; zero gives
		// "0m".
		int b = (int) Math.ceil(mb);
		return b + "m";
	}

	public static long getFreeSpaceInMB() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = sf.getBlockSizeLong();
		long availCount = sf.getAvailableBlocksLong();
		// Available blocks times block size gives bytes, divided down to whole megabytes with
		// truncation.
		return availCount * blockSize / 1024 / 1024;
	}

	public static List<MusicData> getMusicList() {
		ContentResolver resolver = MyApplication.getContext().getContentResolver();

		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA }, null,
				null, null);
		// The cursor starts before the first row; the loop then reads count rows, taking columns
		// by index in the projection's order.
		cursor.moveToFirst();
		int count = cursor.getCount();
		ArrayList<MusicData> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			MusicData item = new MusicData();
			item.duration = cursor.getInt(0);
			item.artist = cursor.getString(1);
			item.id = cursor.getInt(2);
			item.name = cursor.getString(3);
			item.path = cursor.getString(4);
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

}
