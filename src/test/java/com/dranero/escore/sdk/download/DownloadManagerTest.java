/*
 * Follows an ad app from a score-wall row through download, install, launch and reward. setUp
 * drops DownloadManager's handler and cancels running downloads. It then starts the SDK with a
 * RecordingNotifier, whose calls list records score callbacks. openWall starts the wall and waits
 * for ScoreWallAdapter.wallInfos to hold a page. click builds the row for an ad id and taps its
 * action button. The tests read the result from WallInfo.state (0 idle, 1 downloading, 2
 * downloaded, 3 installed, as asserted here), the notification manager, the downloaded file and
 * StandIn's logs.
 */
package com.dranero.escore.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dranero.escore.RecordingNotifier;
import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.scorewall.ScoreWallAdapter;
import com.dranero.escore.scorewall.ScoreWallSDK;
import com.dranero.escore.scorewall.ScoreWallView;
import com.dranero.escore.scorewall.ShowWallActivity;
import com.dranero.escore.scorewall.WallItemView;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Downloading, opening and rewarding an ad app from a score-wall row. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private final RecordingNotifier notifier = new RecordingNotifier();
	private final List<String> calls = notifier.calls;
	private Application app;
	private ShowWallActivity wall;
	private String uuid;

	@Before
	public void setUp() {
		DownloadManager.handler = null;
		// cancelAll stops downloads that other tests left running, so their notifications and
		// states do not leak into these checks.
		DownloadManager.cancelAll(); // downloads other test classes left running
		app = Waits.initialisedSdk(null, "app-j15", notifier);
		uuid = DeviceInfo.getUuid(app);
	}

	/** Opens the score wall as a host does and waits for its first page. */
	private void openWall() {
		// Cleared so the wait below only sees this wall's first page.
		ScoreWallAdapter.wallInfos = null;
		ScoreWallSDK.getInstance(app, notifier).showAdlist();
		wall = Robolectric.buildActivity(ShowWallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(Waits.until(() -> ScoreWallAdapter.wallInfos != null && ScoreWallAdapter.wallInfos.size() >= 10, 20000));
	}

	private WallInfo row(int id) {
		// Finds the row's WallInfo by id and throws AssertionError when no row has that id.
		for (Object info : ScoreWallAdapter.wallInfos) {
			if (((WallInfo) info).id == id) {
				return (WallInfo) info;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** Taps the action button of the row showing ad id. */
	private WallInfo click(int id) {
		ListView list = ((ScoreWallView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).listView;
		// getView builds a fresh row at the ad's index, so the tap reaches the right ad whether or
		// not the row is laid out.
		WallItemView view = (WallItemView) list.getAdapter().getView(ScoreWallAdapter.wallInfos.indexOf(row(id)), null, list);
		view.actionButton.performClick();
		return row(id);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(SdkLauncher.notificationManager);
	}

	private File file(WallInfo info) {
		// Downloads are saved under YJFDownloads in external storage, named after the ad's
		// fileName.
		return new File(Environment.getExternalStorageDirectory(), "YJFDownloads/" + info.fileName);
	}

	private void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		// Registers a launcher activity so that a launch intent for the package resolves, which
		// opening an installed row needs.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
	}

	/**
	 * Hands a system broadcast to the receivers the manifest declares for it (Robolectric's sendBroadcast drops the
	 * data scheme of manifest filters).
	 */
	private void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match, so the broadcast reaches one known class.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void rowDownloadsTheAppShowsProgressAndStartsTheInstaller() throws Exception {
		openWall();
		// Delays the next apk reply by 5000 ms, so the download is still running while the
		// notification is checked and the row is tapped again.
		StandIn.mode("/files/com.example.standin.app105.apk", "do=delay&ms=5000&times=1");
		WallInfo ad = click(105);
		assertEquals(1, ad.state);
		assertTrue(Waits.until(() -> notifications().getNotification(105) != null, 5000));
		Notification shown = notifications().getNotification(105);
		assertEquals(ad.title, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The first progress text shows 0.0% after the progress label.
		assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(ErrorMessages.progressLabel + "0.0%"));
		// A second tap during the download must not start another request: the log below holds a
		// single GET.
		click(105);

		// State 2 together with the notification's removal marks the end of the download.
		assertTrue(Waits.until(() -> ad.state == 2 && notifications().getNotification(105) == null, 20000));
		assertEquals(ad.title + " 下载完成!", ShadowToast.getTextOfLatestToast());
		// Rebuilds the expected bytes: x = 1 gives 131, which is stored as -125, and x = 512 gives
		// 67079, whose low byte is 7.
		byte[] expected = new byte[ad.resourceSize];
		for (int x = 0; x < expected.length; x++) {
			expected[x] = (byte) (x * 131 + (x >>> 9) * 7);
		}
		assertArrayEquals(expected, Files.readAllBytes(file(ad).toPath()));
		assertEquals(1, StandIn.logLines("GET", "/files/com.example.standin.app105.apk").size());
		List<String> log = StandIn.logLines("uuid_actionlogE.do", "uuid=" + uuid, "&id=105&");
		assertEquals(2, log.size());
		// ac=5 is logged when the download starts and ac=0 when it finishes, in that order.
		assertTrue(log.get(0).contains("&ac=5&") && log.get(1).contains("&ac=0&"));
		// The installer is started after the download ends, off the test thread, so it is waited
		// for.
		assertTrue(Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data path is the downloaded file.
		assertEquals(file(ad).getAbsolutePath(), installer.getData().getPath());
	}

	@Test
	public void installedRowOpensTheAppAndReportsPointsOnlyWhereTheRulesAllow() {
		installPackage("com.example.standin.app101");
		installPackage("com.example.standin.app102");
		openWall();
		// A row whose package is installed starts in state 3.
		assertEquals(3, row(101).state);
		click(102); // isDownload 2 is past the registration's downloadLimit 1: opened, no points
		assertEquals("com.example.standin.app102", shadowOf(app).getNextStartedActivity().getPackage());
		click(101);
		assertEquals("com.example.standin.app101", shadowOf(app).getNextStartedActivity().getPackage());
		// Only the tap on 101 is rewarded: one addScore request, and the balance ends at 150.
		assertTrue(Waits.until(() -> calls.contains("success 3"), 20000));
		assertEquals(150, StandIn.points(uuid));
		assertEquals(1, StandIn.logLines("uuid_addScoreE.do", "uuid=" + uuid).size());
	}

	@Test
	public void packageAddedForADownloadedAppRewardsIt() throws Exception {
		openWall();
		WallInfo ad = click(106);
		assertTrue(Waits.until(() -> ad.state == 2 && file(ad).isFile(), 20000));
		installPackage(ad.packageName);
		// ACTION_PACKAGE_ADDED with the ad's package sends the reward and moves the row to state
		// 3.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.packageName)));
		assertTrue(Waits.until(() -> calls.contains("success 3") && ad.state == 3, 20000));
		assertEquals(180, StandIn.points(uuid));
		// downloadStates is keyed by the ad id as a string, and the entry is removed once the app
		// is installed.
		assertFalse(SdkLauncher.downloadStates.containsKey("106"));
	}

	@Test
	public void tappingTheNotificationCancelsThatDownloadAndClearingCancelsAll() throws Exception {
		openWall();
		StandIn.mode("/files/com.example.standin.app107.apk", "do=delay&ms=5000&times=1");
		WallInfo ad = click(107);
		assertTrue(Waits.until(() -> notifications().getNotification(107) != null, 5000));
		// Tapping this notification cancels only its download: the state returns to 0 and the file
		// is removed.
		notifications().getNotification(107).contentIntent.send();
		assertTrue(Waits.until(() -> ad.state == 0 && notifications().getNotification(107) == null, 5000));
		assertFalse(file(ad).exists());
		assertTrue(SdkLauncher.downloadStates.isEmpty());

		StandIn.mode("/files/com.example.standin.app109.apk", "do=delay&ms=5000&times=1");
		StandIn.mode("/files/com.example.standin.app104.apk", "do=delay&ms=5000&times=1");
		click(109);
		click(104);
		assertTrue(Waits.until(() -> notifications().getNotification(109) != null && notifications().getNotification(104) != null, 5000));
		// The delete intent of one notification cancels every download, so both notifications go.
		notifications().getNotification(109).deleteIntent.send();
		assertTrue(Waits.until(() -> notifications().getNotification(109) == null && notifications().getNotification(104) == null, 5000));
		assertTrue(SdkLauncher.downloadStates.isEmpty());
		assertTrue(Waits.until(() -> row(109).state == 2 && row(104).state == 2, 20000)); // the engine's own downloads end
	}
}
