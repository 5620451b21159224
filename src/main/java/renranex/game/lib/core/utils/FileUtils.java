/*
 * Helpers that store and load text and Java-serialized objects in several Android storage
 * locations. The text helpers read and write whole strings in a kpgamefile subfolder of external
 * storage or of the app cache dir, and rejoin lines on read without separators. saveObject and
 * readObject keep serialized objects in the app's private files dir, and readObject checks
 * existence through isExistDataCache first. Failures are logged or printed and come back as null
 * or false rather than being thrown.
 */
package renranex.game.lib.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import renranex.game.lib.core.log.Logger;

public class FileUtils {
	/**
	 * Subfolder used under external storage, the data directory and the cache dir; saveObject and
	 * readObject do not use it.
	 */
	public static final String SD_DIR = "kpgamefile";

	public static boolean existSDFile(String name) {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdcardPath + File.separator + SD_DIR + File.separator + name);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Lines are concatenated with no separator, so a file holding "a" and "b" on two lines reads
	 * back as "ab"; returns null when the file is missing, unreadable or empty.
	 */
	public static String readSDFile(String name) {
		StringBuffer sb = new StringBuffer();
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdcardPath + File.separator + SD_DIR + File.separator + name);
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			String line = null;
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
		} catch (FileNotFoundException e) {
			Logger.Error(e.getMessage());
		} catch (IOException e) {
			Logger.Error(e.getMessage());
		}

		if (sb.length() <= 0) return null;
		return sb.toString();
	}

	/**
	 * Does nothing on a null name or value; creates the folder on first use and overwrites any
	 * existing file of that name.
	 */
	public static void writeSDFile(String name, String value) {
		if (value == null || name == null) return;
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		File cacheDir = new File(sdcardPath, SD_DIR);
		if (!cacheDir.exists()) cacheDir.mkdirs();
		File cacheFile = new File(cacheDir, name);
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile))) {
			writer.write(value);
			writer.flush();
		} catch (IOException e) {
			Logger.Error(e.getMessage());
		}
	}

	/**
	 * Looks under Environment.getDataDirectory, which is not the app's files dir, so files written
	 * by the other helpers here are not found by this check.
	 */
	public static boolean existFile(String name) {
		String dataPath = Environment.getDataDirectory().getPath();
		File file = new File(dataPath + File.separator + SD_DIR + File.separator + name);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	public static String readCacheFile(Context context, String name) {
		StringBuffer sb = new StringBuffer();
		String cachePath = context.getCacheDir().getPath();
		File file = new File(cachePath + File.separator + SD_DIR + File.separator + name);
		// Returning early on a missing file keeps that case out of the error log.
		if (!file.exists()) return null;
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			String line = null;
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
		} catch (FileNotFoundException e) {
			Logger.Error(e.getMessage());
		} catch (IOException e) {
			Logger.Error(e.getMessage());
		}

		if (sb.length() <= 0) return null;
		return sb.toString();
	}

	/**
	 * Same rules as writeSDFile, but under context.getCacheDir, which the system may clear when
	 * storage runs low.
	 */
	public static void writeCacheFile(Context context, String name, String value) {
		if (value == null || name == null) return;
		String cachePath = context.getCacheDir().getPath();
		File cacheDir = new File(cachePath, SD_DIR);
		if (!cacheDir.exists()) cacheDir.mkdirs();
		File cacheFile = new File(cacheDir, name);
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile))) {
			writer.write(value);
			writer.flush();
		} catch (IOException e) {
			Logger.Error(e.getMessage());
		}
	}

	/**
	 * A missing file is ignored, and the result of delete is not checked.
	 */
	public static void removeCacheFile(Context context, String name) {
		if (name == null) return;
		String cachePath = context.getCacheDir().getPath();
		File file = new File(cachePath + File.separator + SD_DIR + File.separator + name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the file; returns true only when writeObject
	 * and flush both finish without throwing.
	 */
	public static boolean saveObject(Context context, Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Serializable readObject(Context context, String file) {
		// Returns null without opening a stream when the file is absent from getFilesDir, the same
		// directory openFileInput reads from.
		if (!isExistDataCache(context, file)) return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			// Every failure path falls through to the null return at the end; a missing file is
			// skipped without printing.
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// A stale serialized class can never be read again, so drop the file
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			// ois and fis may be null here; the empty catches swallow that along with close
			// failures.
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Checks getFilesDir, which is where openFileOutput in saveObject writes, so it agrees with
	 * saveObject on what exists.
	 */
	private static boolean isExistDataCache(Context context, String cachefile) {
		File file = new File(context.getFilesDir(), cachefile);
		if (file.exists()) {
			return true;
		}
		return false;
	}

}
