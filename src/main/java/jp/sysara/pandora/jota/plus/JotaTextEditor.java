/*
 * Keeps the application object in a static field so classes without their own Context can bind
 * services through it.
 */
package jp.sysara.pandora.jota.plus;

import android.app.Application;
import android.content.Context;

public class JotaTextEditor extends Application {
	public static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}
}
