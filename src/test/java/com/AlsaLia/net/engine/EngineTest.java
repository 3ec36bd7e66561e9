package com.AlsaLia.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.AlsaLia.net.engine.download.DownloadInfo;
import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download engine as its caller drives it, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private static final String FILES = "http://sdk.example/files/";

	/**
	 * A fresh folder for each test serves as the download destination, so no file or .cfg carries
	 * over.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The caller's side of the engine, here only to record the callbacks (finish: whether the file was whole then). */
	static class Calls implements AppApiInterface {
		/**
		 * Records whether each finished task's file was whole at the moment of the callback.
		 * Concurrent maps because engine threads write while the test thread polls.
		 */
		final Map<DownloadInfo, Boolean> finished = new ConcurrentHashMap<DownloadInfo, Boolean>();
		/**
		 * Keeps the last error type for each task.
		 */
		final Map<DownloadInfo, Integer> errors = new ConcurrentHashMap<DownloadInfo, Integer>();

		public EngineConfigInfo getEngineConfigInfo() {
			try {
				// Any failure while building the config yields null.
				return new EngineConfigInfo("/EngineTest/.Log/", EngineConstants.LOG_DEBUG, 3);
			} catch (Exception e) {
				return null;
			}
		}

		public void notifyDownloadFinish(DownloadInfo info) {
			// Checked inside the callback, so a finish reported before the last bytes reach disk
			// is recorded as false.
			finished.put(info, whole(info));
		}

		public void notifyDownloadError(DownloadInfo info, int errorType) {
			errors.put(info, errorType);
		}

		public void notifyApp(DownloadInfo info) {
		}

		public void notifyAppEngineClose(List<DownloadInfo> tasksToSave) {
		}

		public void notifyQdaTasksToDownload(List<DownloadInfo> list, boolean selection) {
		}
	}

	/**
	 * JUnit makes a new test instance for each test, so both maps start empty.
	 */
	private final Calls calls = new Calls();

	@Before
	public void startEngine() throws Exception {
		StandIn.start();
		StandIn.reset();
		Context app = Waits.installedApp();
		// On Wi-Fi the engine is online and sends nothing through a CMWAP proxy.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Blanked before init, so the registration test can wait for init to set them.
		EngineConstants.deviceId = "";
		EngineConstants.sessionKey = "";
		Engine.getInstance().init(calls, app, null);
	}

	@After
	public void stopEngine() {
		// The limit is static; runningInTheOnlySlot lowers it to 1 and this puts it back to 3.
		EngineConstants.maxDownlodTaskRunning = 3;
		Engine.getInstance().stopEngine();
	}

	private DownloadInfo task(String name) {
		return new DownloadInfo("t", name, FILES + name, null, tmp.getRoot().getPath());
	}

	private static DownloadInfo add(DownloadInfo info) throws Exception {
		// Returns the same object so the test can use it as the key into the recorder's maps.
		Engine.getInstance().addDownloadTask(info, EngineConstants.defaultLocation);
		return info;
	}

	private static File cfg(DownloadInfo info) {
		// The break-point record kept beside an unfinished file, the same name
		// FileUtils.isFileComplete checks.
		return new File(info.mDestination + info.mFileName + ".cfg");
	}

	/** The file holds exactly the stand-in's bytes for its size (byte x is (byte) (x * 131 + (x >>> 9) * 7)). */
	static boolean whole(DownloadInfo info) {
		try {
			byte[] got = Files.readAllBytes(new File(info.mDestination + info.mFileName).toPath());
			// The length is checked first against the size the engine recorded, and the loop stops
			// at the first wrong byte. E.g. byte 1 must be (byte) 131 = -125; byte 600 is 600*131
			// + 1*7 = 78607, whose low byte is 15.
			boolean same = got.length == info.mTotalBytes;
			for (int x = 0; same && x < got.length; x++) {
				same = got[x] == (byte) (x * 131 + (x >>> 9) * 7);
			}
			return same;
		} catch (Exception e) {
			// A missing or unreadable file counts as not whole.
			return false;
		}
	}

	private boolean finishes(DownloadInfo info) {
		// Waits up to 20 s only for the callback; wholeness is read from the map separately.
		return Waits.until(() -> calls.finished.containsKey(info), 20000);
	}

	@Test
	public void initRegistersThenATaskArrivesWholeAndItsMd5IsReported() throws Exception {
		// Registration runs in the background after init. The session key is checked without
		// waiting, so it must be set by the time the device id is.
		assertTrue(Waits.until(() -> EngineConstants.deviceId.startsWith("did-"), 20000));
		assertTrue(EngineConstants.sessionKey.startsWith("sk-"));

		DownloadInfo info = add(task("big-3000000.bin"));
		assertTrue(finishes(info));
		assertTrue(calls.finished.get(info));
		// The total comes from the server, since the task was added without a size.
		assertEquals(3000000, info.mTotalBytes);
		assertFalse(cfg(info).exists());
		assertTrue(Waits.until(() -> !StandIn.logLines("method=p2sp.update", "big-3000000.bin", "\"size\":3000000").isEmpty(), 10000));
	}

	@Test
	public void cutDownloadIsRetriedFromItsCfgWithARangedRequest() throws Exception {
		// Only the first request is cut, after 700000 of 2000000 bytes, with the full length
		// announced.
		StandIn.mode("big-2000000.bin", "do=cut&bytes=700000&times=1");
		DownloadInfo info = task("big-2000000.bin");
		info.mReconncectTimes = 0; // retried at the engine's next check rather than 30 s later
		add(info);
		assertTrue(Waits.until(() -> calls.errors.containsKey(info), 20000));
		// The failed attempt leaves its .cfg behind for the retry.
		assertTrue(cfg(info).exists());

		assertTrue(finishes(info));
		assertTrue(calls.finished.get(info));
		// Exactly one resumed request, from byte 700000 to the last byte, 1999999.
		assertEquals(1, StandIn.logLines("big-2000000.bin", "range=bytes=700000-1999999").size());
	}

	@Test
	public void fileTheServerLacksEndsInDownloadError() throws Exception {
		DownloadInfo info = add(task("missing.apk"));
		assertTrue(Waits.until(() -> calls.errors.containsKey(info), 20000));
		assertFalse(calls.finished.containsKey(info));
		assertEquals(EngineConstants.DownloadError, info.mState);
	}

	@Test
	public void alternateAddressFromTheServiceIsDownloadedInstead() throws Exception {
		DownloadInfo info = add(task("app-alt.apk"));
		assertTrue(finishes(info));
		assertTrue(calls.finished.get(info));
		// After the finish, the task's URL is the mirror address, not the one it was added with.
		assertEquals("http://soft.downloads.example/files/app-alt-mirror.apk", info.mUrl);
	}

	@Test
	public void pausedTaskOfKnownSizeResumesItsRangedBlocksAndFinishesOnlyWhenWhole() throws Exception {
		// The size known up front splits the file into three ranged blocks. The request that comes first is held
		// back; which block that is, is a race, and a last block done early is what the finish rule must not trust.
		StandIn.mode("big-6000000.bin", "do=delay&ms=3000&times=1");
		DownloadInfo info = task("big-6000000.bin");
		// Setting the size before adding lets the engine split the file up front.
		info.mTotalBytes = 6000000;
		add(info);
		// Waits until at least two blocks show blockState 2 in the .cfg. split yields more than
		// two pieces only when the text occurs at least twice, e.g. twice inside other text gives
		// three pieces.
		assertTrue(Waits.until(() -> calls.finished.containsKey(info)
				|| cfg(info).exists() && String.valueOf(FileUtil.readFile(cfg(info))).split("\"blockState\":2").length > 2, 10000));
		// The held-back block is still outstanding, so no finish may be reported yet.
		assertFalse(calls.finished.containsKey(info));

		Engine.getInstance().pauseDownloadTask(info);
		// Adding the paused task again resumes it from its .cfg.
		add(info);
		assertTrue(finishes(info));
		assertTrue(calls.finished.get(info));
		// Three initial ranged requests plus one that resumes the outstanding block; blocks
		// already done are not fetched again.
		assertEquals(4, StandIn.logLines("big-6000000.bin", "range=bytes=").size());
	}

	@Test
	public void taskRefusedAtAddDoesNotFreeTheSlotOfARunningOne() throws Exception {
		// The only slot is held by a task whose reply is delayed 2 s.
		DownloadInfo running = runningInTheOnlySlot();

		DownloadInfo noAddress = new DownloadInfo();
		noAddress.mUrl = "no address";
		// An address the engine cannot use is refused inside the add call itself, so its error is
		// asserted without waiting.
		Engine.getInstance().addDownloadTask(noAddress, EngineConstants.defaultLocation);
		assertTrue(calls.errors.containsKey(noAddress));
		DownloadInfo waiting = add(task("big-100000.bin"));
		Thread.sleep(500);
		// Still waiting after 500 ms, so the refusal did not give up the running task's slot.
		assertEquals(EngineConstants.DownloadWait, waiting.mState);
		assertTrue(finishes(waiting));
		// Once the running task finishes, the waiting one gets the slot and finishes too.
		assertTrue(calls.finished.containsKey(running));
	}

	/** A task in the engine's one slot, the stand-in holding its reply back 2 s. */
	private DownloadInfo runningInTheOnlySlot() throws Exception {
		// Restored to 3 in stopEngine.
		EngineConstants.maxDownlodTaskRunning = 1;
		StandIn.mode("big-200000.bin", "do=delay&ms=2000&times=1");
		DownloadInfo running = add(task("big-200000.bin"));
		// Returns only once the task holds the slot.
		assertTrue(Waits.until(() -> running.mState == EngineConstants.Downloading, 10000));
		return running;
	}

	@Test
	public void tasksWaitingForASlotDoNotHoldUpAnAddAndAPauseTakesEveryQueuedCopy() throws Exception {
		runningInTheOnlySlot();
		DownloadInfo waiting = task("big-100000.bin");
		waiting.mIsNewTask = false; // a resumed task, which may be queued twice
		add(waiting);
		Thread.sleep(300); // the queue thread is back at the limit

		long start = System.currentTimeMillis();
		add(waiting);
		// The second add of the queued task must not block behind the full slot.
		assertTrue(System.currentTimeMillis() - start < 1000);
		Engine.getInstance().pauseDownloadTask(waiting);
		// Pausing drops both queued copies; an empty waiting list reads as null.
		assertNull(Engine.getInstance().getAllWaitingTask());
	}

	@Test
	public void stoppedEngineLetsItsThreadsEnd() throws Exception {
		// Stopped first; threads of earlier inits that are still alive go into before, leaving
		// started with only this init's threads.
		Engine.getInstance().stopEngine();
		Set<Thread> before = engineThreads();
		Engine.getInstance().init(calls, Waits.installedApp(), null);
		Set<Thread> started = engineThreads();
		started.removeAll(before);
		// Idle engine threads park in WAITING within 5 s.
		assertTrue(Waits.until(() -> started.stream().allMatch(t -> t.getState() == Thread.State.WAITING), 5000));

		Engine.getInstance().stopEngine();
		// This newer init's threads are not in started, so only the stopped engine's threads must
		// end.
		Engine.getInstance().init(calls, Waits.installedApp(), null);
		assertTrue(Waits.until(() -> started.stream().noneMatch(Thread::isAlive), 5000));
	}

	private static Set<Thread> engineThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matched by the names the engine gives its threads.
			if (t.getName().equals("monitorThread") || t.getName().equals("quequeExecuteThread")) {
				threads.add(t);
			}
		}
		return threads;
	}

	@Test
	public void hostOfAnAddressWithoutPathOrOnHttps() {
		// An address without a path, and one on https, must both give the bare host.
		assertEquals("sdk.example", EngineUtil.getHost("http://sdk.example"));
		assertEquals("sdk.example", EngineUtil.getHost("https://sdk.example/files/a.apk"));
	}

	@Test
	public void mobileNetworkOnTheCmwapAccessPointIsCmwap() {
		NetworkInfo cmwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cmwap).setExtraInfo("cmwap");
		// Replaces the Wi-Fi network set in startEngine, for this test.
		shadowOf((ConnectivityManager) Waits.installedApp().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(cmwap);
		assertTrue(EngineUtil.isUsingCmwap());
	}

	private HttpServer server;

	/** A server of its own on the stand-in's address, for replies the stand-in does not give; its base address. */
	private String serve(HttpHandler handler) throws Exception {
		server = HttpServer.create(new InetSocketAddress(StandIn.ADDRESS, 0), 0);
		server.createContext("/", handler);
		server.start();
		return "http://" + StandIn.ADDRESS + ":" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		if (server != null) {
			// Runs after each test that started a server; a delay of 0 stops it at once.
			server.stop(0);
		}
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		// For HttpServer a length of -1 means no body and 0 a chunked body, so an empty reply
		// sends -1.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@Test
	public void relativeRedirectWithASpaceIsFollowedFromTheAddressAsked() throws Exception {
		String base = serve(ex -> {
			if (ex.getRequestURI().getPath().equals("/files/old/app.apk")) {
				// A relative target with a raw space; resolved against /files/old/app.apk it
				// becomes /files/new/my app.apk, sent as %20.
				ex.getResponseHeaders().add("Location", "../new/my app.apk");
				reply(ex, 302, new byte[0]);
			} else {
				// Echoes the raw path, so the body shows exactly the path of the request line.
				reply(ex, 200, ex.getRequestURI().getRawPath().getBytes());
			}
		});
		List<String> hops = new ArrayList<String>();
		CallBackInterface callback = new CallBackInterface() {
			public void FileSizeCallback(long fileSize, boolean supportBreakpoint) {
			}

			public void RedirectUrlCallback(String url) {
				hops.add(url);
			}
		};
		HttpEntity entity = HttpUtil.requestEntity(new DefaultHttpClient(), new HttpGet(base + "/files/old/app.apk"), callback);
		assertEquals("/files/new/my%20app.apk", entity == null ? null : EntityUtils.toString(entity));
		// The redirect callback sees one hop, the encoded absolute address.
		assertEquals(Arrays.asList(base + "/files/new/my%20app.apk"), hops);
	}

	@Test
	public void postedFormKeepsCharactersBeyondLatin() throws Exception {
		String base = serve(ex -> reply(ex, 200, ex.getRequestBody().readAllBytes()));
		// A form value in Chinese text.
		byte[] form = HttpUtil.postBytes(new HttpPost(base + "/form"), Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "积分墙")));
		// The body must be plain ASCII with the value percent-encoded as UTF-8, so decoding it
		// gives back the original text.
		assertEquals("name=积分墙", URLDecoder.decode(new String(form, "US-ASCII"), "UTF-8"));
	}

	/**
	 * TemporaryFolder.newFile makes a plain file, and the destination is a dl folder under it.
	 */
	@Test
	public void taskWhoseFileCannotBeOpenedEndsInDownloadError() throws Exception {
		// The folder lies under a plain file, so neither the name nor its replacement opens.
		DownloadInfo info = add(new DownloadInfo("t", "big-100000.bin", FILES + "big-100000.bin", null, tmp.newFile("plain").getPath() + "/dl"));
		assertTrue(Waits.until(() -> calls.errors.containsKey(info), 20000));
	}

	/** Whether a task of the given file, served by the test's own server (for what the stand-in never sends: redirects, bodies without their length), is reported finished and whole. */
	private boolean arrivesWhole(String name, HttpHandler handler) throws Exception {
		// Downloaded from the test's own server into the temporary folder.
		DownloadInfo info = add(new DownloadInfo("t", name, serve(handler) + "/" + name, null, tmp.getRoot().getPath()));
		return finishes(info) && calls.finished.get(info);
	}

	/** Sends the stand-in's first n bytes (see whole), with the given length (0: none, the body goes in chunks). */
	private static void send(HttpExchange ex, int n, long length) throws IOException {
		// With HttpServer a length of 0 sends the body in chunks, with no Content-Length.
		ex.sendResponseHeaders(200, length);
		// Closing the body ends the exchange.
		try (OutputStream out = ex.getResponseBody()) {
			for (int x = 0; x < n; x++) {
				out.write((byte) (x * 131 + (x >>> 9) * 7));
			}
		}
	}

	@Test
	public void fileSentWithoutItsLengthArrivesWhole() throws Exception {
		// With no length sent, whole still needs the engine's recorded total to equal the 100000
		// bytes received.
		assertTrue(arrivesWhole("nolength.bin", ex -> send(ex, 100000, 0)));
	}

	@Test
	public void redirectToAnAddressWithoutFileNameStillReportsTheFinish() throws Exception {
		// The address redirected to ends in "/": its file name is empty, so the rename to it fails and the name without a dot is replaced.
		assertTrue(arrivesWhole("app.apk", ex -> {
			// The redirect target ends in /; only there are the bytes sent, with their length.
			if (ex.getRequestURI().getPath().endsWith("/")) {
				send(ex, 100000, 100000);
			} else {
				// Redirects to /dl/ on this same server, found from the port the request came in
				// on.
				ex.getResponseHeaders().set("Location", "http://" + StandIn.ADDRESS + ":" + ex.getLocalAddress().getPort() + "/dl/");
				reply(ex, 302, new byte[0]);
			}
		}));
	}

	@Test
	public void taskWithItsContextSetCopiesByCloneAndSerialization() throws Exception {
		DownloadInfo info = task("big-100000.bin");
		info.mContext = Waits.installedApp();
		// The clone must keep the address even with a Context set.
		assertEquals(info.mUrl, ((DownloadInfo) info.clone()).mUrl);
		// Passes only if writing the task with its Context set throws nothing.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);
	}
}
