/*
 * Tests the patch update that GengXinBao runs, under HostRunner with Backend, the stub Engine and
 * an UpdateServer that publishes a version with a bsdiff patch. setUp derives a target apk and its
 * patch from the installed apk, binds UpdateService and starts PluginWrapper on an activity. Each
 * test publishes through check and then follows the dialogs, files and engine calls that result.
 * The work runs on other threads and posts back, so the helpers keep idling the main looper while
 * they wait.
 */
package com.bf.prettysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;
import com.renvanex.sdk.update.service.ActionReceiverService;
import com.renvanex.sdk.update.service.UpdateService;
import com.zensatra.stub.Backend;
import com.zensatra.stub.Engine;
import com.zensatra.stub.HostRunner;
import com.zensatra.stub.UpdateServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The patch update as the engine drives GengXinBao, against UpdateServer. */
@RunWith(HostRunner.class)
public class GengXinBaoTest {
	/**
	 * The slash-separated name the engine passes to initPlugin. It also comes back as the first
	 * argument of the UpdateWrapper engine calls.
	 */
	private static final String CLASS = "com/bf/prettysdk/GengXinBao";
	private Application app;
	private Activity activity;
	private UpdateService service;
	/**
	 * target is the apk the patch must produce, and patch is the bsdiff from the installed apk to
	 * target.
	 */
	private byte[] target;
	private byte[] patch;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Engine.clear();
		app = RuntimeEnvironment.getApplication();
		// Under Robolectric the installed apk (sourceDir) is the resource apk: the new one changes and extends it.
		byte[] installed = Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
		// Arrays.copyOf pads the copy with 300 zero bytes, and bytes 100 to 139 are then set to 7.
		// The patch must therefore both change and extend the file.
		target = Arrays.copyOf(installed, installed.length + 300);
		Arrays.fill(target, 100, 140, (byte) 7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// jbsdiff writes the bsdiff patch that turns installed into target.
		Diff.diff(installed, target, out);
		patch = out.toByteArray();
		// Keeps the bound service so a test can check that it stopped itself.
		service = HostRunner.bindUpdateService(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// initPlugin returns null until PluginWrapper has a context, so init must come before any
		// check.
		PluginWrapper.init(activity);
	}

	/**
	 * Publishes newest with its patch, creates the plugin the way the engine does, gives it area
	 * 1, game 2, channel 3 and debug 1, then checks with empty parameters. A null newest publishes
	 * nothing newer.
	 */
	private GengXinBao check(String newest, byte[] patch, boolean compulsory) {
		UpdateServer.publish(newest, patch, compulsory);
		GengXinBao plugin = (GengXinBao) PluginWrapper.initPlugin(CLASS);
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("areaid", "1");
		info.put("gameid", "2");
		info.put("channelid", "3");
		info.put("debug", "1");
		plugin.configDeveloperInfo(info);
		plugin.checkUpdate(new Hashtable<String, String>());
		return plugin;
	}

	/**
	 * Tries up to 500 times, idling the main looper and sleeping 20 ms each time, about 10 s in
	 * all, and then asserts. Results posted from other threads run only when the looper is idled.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for a dialog whose message starts with text, and returns it. */
	private static AlertDialog dialog(String text) throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button of the dialog whose message starts with text. */
	private static void click(String text, int which) throws InterruptedException {
		dialog(text).getButton(which).performClick();
		// Idles the looper so work posted by the click runs before the caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertInstallIntent(String path) {
		// getNextStartedActivity takes the intent off the queue, so each call checks a separate
		// start of the installer.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(path)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	private static int last(String call) {
		// arg(1) is the int result of the last call to that UpdateWrapper engine method. arg(0) is
		// the plugin's class name.
		return (Integer) Engine.last("UpdateWrapper." + call).arg(1);
	}

	@Test
	public void noNewerVersionShowsNothing() throws Exception {
		// The query shows the installed version is 1.0, so publishing 1.0 leaves nothing newer to
		// offer.
		check("1.0", patch, true);
		await(() -> UpdateServer.lastQuery != null);
		assertEquals("areaid=1&gameid=2&channel=3&version=1.0&env=test", UpdateServer.lastQuery);
		// The check runs through ActionReceiverService, started with the full check URL as the
		// checkURL extra.
		assertEquals(ActionReceiverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("https://update.example/needApkDiffUpdate?" + UpdateServer.lastQuery,
				shadowOf(app).getNextStartedService().getStringExtra("checkURL"));
		// Gives any late reply time to post, so the null checks below mean no dialog and no
		// install were started.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void versionNameWithSpaceReachesTheServer() throws Exception {
		// The version name is changed in the package info before the check reads it. The space
		// reaches the server intact in the query.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0 beta";
		check(null, null, false);
		await(() -> UpdateServer.lastQuery != null);
		assertEquals("areaid=1&gameid=2&channel=3&version=1.0 beta&env=test", UpdateServer.lastQuery);
	}

	@Test
	public void compulsoryResumesDownloadPatchesAndInstalls() throws Exception {
		// Half of the patch is already there: the download resumes from it.
		int half = patch.length / 2;
		// The first half of the patch is written where the download keeps it, named after the
		// version. With a 1000-byte patch, half is 500 and the offer reads about 500B.
		Files.write(new File(activity.getFilesDir(), "1.1.patch").toPath(), Arrays.copyOf(patch, half));
		GengXinBao plugin = check("1.1", patch, true);
		click("您的版本过低,需要进行资源更新,约" + (patch.length - half) + "B", AlertDialog.BUTTON_POSITIVE);
		// A ProgressDialog is shown while the download runs.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertTrue(shadowOf(service).isStoppedBySelf());
		dialog("全新版本下载完成");
		// The download asked only for the rest of the file: bytes=500- in the 1000-byte example.
		assertEquals("bytes=" + half + "-", UpdateServer.lastRange);
		String apk = ApkPathHelper.getNewApkPath(app);
		// The patched file at the new-apk path must equal target byte for byte.
		assertArrayEquals(target, Files.readAllBytes(new File(apk).toPath()));
		assertInstallIntent(apk);
		// 0 reports a successful update to the engine.
		assertEquals(0, last("nativeOnUpdateResult"));
		// The click on the offer dialog has already reached the engine, tagged with the plugin's
		// class name.
		assertEquals(CLASS, Engine.last("UpdateWrapper.nativeOnButtonClick").arg(0));
		click("全新版本下载完成", AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, Engine.calls("UpdateWrapper.nativeOnButtonClick").size());
		// Button 0 is the confirm/install button, and it starts the installer again.
		assertEquals(0, last("nativeOnButtonClick"));
		assertInstallIntent(apk);

		// The next check offers the saved apk, and offers it again after each install.
		plugin.checkUpdate(new Hashtable<String, String>());
		AlertDialog offer = dialog("您的游戏版本过低");
		click("您的游戏版本过低", AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, Engine.calls("UpdateWrapper.nativeOnButtonClick").size());
		assertInstallIntent(apk);
		// Installing puts up a new offer dialog, not the same instance.
		assertNotSame(offer, dialog("您的游戏版本过低"));
	}

	@Test
	public void generalPatchesInServiceThenOffersSavedApk() throws Exception {
		// For a non-compulsory update the download and patch happen in the service with no dialog.
		// The test waits until the saved apk path is set.
		GengXinBao plugin = check("1.1", patch, false);
		await(() -> ApkPathHelper.getSavedApkPath(app) != null);
		String apk = ApkPathHelper.getSavedApkPath(app);
		assertArrayEquals(target, Files.readAllBytes(new File(apk).toPath()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		plugin.checkUpdate(new Hashtable<String, String>());
		// Even the negative button of the saved-apk offer is expected to report 0 and start the
		// install.
		click("您的游戏版本过低", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, last("nativeOnUpdateResult"));
		assertEquals(0, last("nativeOnButtonClick"));
		assertInstallIntent(apk);
	}

	@Test
	public void patchThatDoesNotApplyAsksToDownloadAgain() throws Exception {
		// Bytes that are not a bsdiff patch make the patch step fail after the download.
		check("1.1", "not a bsdiff patch".getBytes("UTF-8"), true);
		click("您的版本过低", AlertDialog.BUTTON_POSITIVE);
		dialog("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.");
		// 1 reports the failure to the engine.
		assertEquals(1, last("nativeOnUpdateResult"));
		// The failed patch file is deleted, so the next attempt downloads from the start.
		assertFalse(new File(activity.getFilesDir(), "1.1.patch").exists());
	}

	@Test
	public void refusedDownloadAsksToDownloadAgain() throws Exception {
		// a partial file longer than the patch: the server refuses its range
		Files.write(new File(activity.getFilesDir(), "1.1.patch").toPath(), new byte[patch.length + 10]);
		check("1.1", patch, true);
		click("您的版本过低", AlertDialog.BUTTON_POSITIVE);
		dialog("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.");
		assertEquals(1, last("nativeOnUpdateResult"));
	}

	@Test
	public void connectionLostDuringDownloadOffersSettings() throws Exception {
		check("1.1", patch, true);
		// The broadcast below is sent only after the update offer is up.
		dialog("您的版本过低");
		// With a null active network the receiver treats the device as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		click("网络连接已断开", AlertDialog.BUTTON_POSITIVE);
		// The dialog's button opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void badDeveloperInfoThrowsAndEarlyCheckOnlyLogs() {
		GengXinBao plugin = (GengXinBao) PluginWrapper.initPlugin(CLASS);
		// checkUpdate before configDeveloperInfo must not throw, even once the looper runs
		// whatever it posted.
		plugin.checkUpdate(new Hashtable<String, String>());
		shadowOf(Looper.getMainLooper()).idle();
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("areaid", "one");
		// areaid is parsed as a number, so a non-numeric value throws here.
		assertThrows(NumberFormatException.class, () -> plugin.configDeveloperInfo(info));
	}
}
