package jp.sysara.pandora.file;

import android.net.Uri;

interface IDirectoryAdapter {
	boolean copy(String fromPath, String toPath);
	boolean delete(String path);
	boolean isLoggedin();
	int readFile(String path, in Uri fileProvider);
	String[] ListFiles(String path);
	int writeFile(String path, in Uri fileProvider, long size);
	long lastModified(String path);
}
