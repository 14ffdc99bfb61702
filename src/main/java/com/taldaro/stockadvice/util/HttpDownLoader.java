package com.taldaro.stockadvice.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownLoader {

	/**
	 * Downloads url to external storage as dir + fileName (dir like "stcn/").
	 * @return -1 on an error (a partial file may be left), 0 when downloaded, 1 when the file was
	 * already there
	 */
	public int downFile(String url, String dir, String fileName) {
		String SDPATH = Environment.getExternalStorageDirectory() + "/";
		File file = new File(SDPATH + dir + fileName);
		if (file.exists()) {
			return 1;
		}
		InputStream input = null;
		OutputStream output = null;
		try {
			new File(SDPATH + dir).mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			input = conn.getInputStream();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
