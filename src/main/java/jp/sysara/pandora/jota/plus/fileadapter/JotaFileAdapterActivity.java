/*
 * Shows a screen whose logout button starts the login activity, then checks the remote login state
 * and exercises the directory service on a background thread. If the user is not logged in, or the
 * check throws, it posts back through mHandler to start login or to finish. Otherwise it logs each
 * line of one remote file and writes nine lines to another. It then lists a folder twice, deletes
 * entries whose name starts with "delete.", and unbinds the shared Directory instance.
 */
package jp.sysara.pandora.jota.plus.fileadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.sysara.pandora.file.JotaFileInputStream;
import jp.sysara.pandora.file.JotaFileOutputStream;
import jp.sysara.pandora.jota.plus.skydrive.R;

public class JotaFileAdapterActivity extends Activity {
	/**
	 * Created on the UI thread while the activity is constructed, so runnables posted to it from
	 * the worker thread run on the UI thread.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		Button logout = findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Directory.ACTION_LOGIN);
				intent.setPackage(getPackageName());
				startActivity(intent);
				finish();
			}
		});

		// Directory.getInstance can block for up to 60 s while binding, so this work runs off the
		// UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// getInstance returns null when binding fails, and an instance without an
					// adapter throws from isLoggedin; either way the catch below finishes the
					// activity.
					if ( ! Directory.getInstance().isLoggedin() ) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(Directory.ACTION_LOGIN);
								startActivity(intent);
								finish();
							}
						});
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
					return;
				}

				JotaFileInputStream ifs = null;
				try {
					ifs = new JotaFileInputStream("/Documents/aaa.txt");

					BufferedReader br = new BufferedReader(new InputStreamReader(ifs, "utf-8"));

					String line;
					while ( true ) {
						line = br.readLine();
						if ( line == null ) {
							break; // EOF
						}
						if ( TextUtils.isEmpty(line) ) {
							line = " ";
						}
						Log.e("=================>", line);
					}

					br.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if ( ifs != null ) {
						ifs.release();
					}
				}

				JotaFileOutputStream ofs = null;
				try {
					ofs = new JotaFileOutputStream("/Documents/bbb.txt");

					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(ofs));

					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream\n");
					bw.write("This is JotaFileOutputStream!!\n");

					bw.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if ( ofs != null ) {
						ofs.release();
					}
				}

				Log.d("==================>", "===file===");
				// The same folder is listed twice: the first pass only logs each entry, and the
				// second deletes matching ones.
				String[] entries = Directory.getInstance().listFiles("/Documents/null/");
				if ( entries != null ) {
					for ( String s : entries ) {
						Log.d("==================>", s);
					}
				}

				String[] files = Directory.getInstance().listFiles("/Documents/null/");
				if ( files != null ) {
					for ( String s : files ) {
						// Only names starting with "delete." are removed, by the path that their
						// entry begins with.
						String path = s.split("\\|")[0];
						if ( Directory.getName(path).startsWith("delete.") ) {
							Directory.getInstance().delete(path);
						}
					}
				}
				// Unbinds and clears the shared instance so the next getInstance call binds again;
				// this runs even when both listings returned null.
				Directory.destroy();
			}
		}).start();
	}
}
