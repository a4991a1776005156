/*
 * The host's runner: Robolectric's runner with the class-loading rule that a device has. The app
 * takes org.apache.http from httpclient, as it does on a device, not from android-all's few
 * framework copies of those classes (its TLS socket factory among them), which do not fit
 * httpclient and break the update check over HTTPS. Start.Run and GengXinBaoTest run with it.
 * Robolectric also creates no service on bindService, as a device does: bindUpdateService makes and
 * binds the patch update's.
 */
package com.zensatra.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.renvanex.sdk.update.service.UpdateService;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class too: a sandbox is shared by configurations that differ only in packages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}

	/** Makes the update service and binds it for app's bindService, and returns it. */
	public static UpdateService bindUpdateService(Application app) {
		UpdateService service = Robolectric.setupService(UpdateService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(null));
		return service;
	}
}
