package com.dranero.escore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: reaches the ad-service stand-in (stubs/AdService.java) on 127.0.0.1:80 (or on the system property
 * standin.addr, which surefire takes from -Dstandin.addr together with -Dstandin.hosts), starting it when nothing
 * answers there. The code under test finds it by host name through -Djdk.net.hosts.file=stubs/hosts.
 * 
 * Controls (GET http://127.0.0.1/_stub/..., plain text replies; see the top of stubs/AdService.java):
 *   ping                         "pong"
 *   reset                        clears the request log, every uuid's points, every mode, the plaque/banner turns and
 *                                the config overrides
 *   log                          the request log, one request a line: "<METHOD> <host> <path> <params>[ range=...]";
 *                                ad calls show their decrypted m ("POST sdk.score-service.example /EScore_Service/visit/uuid_actionlogE.do uuid=..&sid=..&ac=5&id=101..."),
 *                                engine calls the query ("GET api.downloads.example / appid=..&args={..}&method=p2sp.update...")
 *   mode?path=P&do=D[&code=C][&message=M][&ms=T][&bytes=K][&times=N]
 *                                requests whose path (engine calls: method name) ends with P get, for the next N requests
 *                                (default 0: until reset):
 *                                do=error  {"status":"error","data":{"code":C,"message":M}} for .do and engine calls (C default 1),
 *                                          HTTP 500 for files; do=http  bare HTTP status C (default 500);
 *                                do=drop   connection closed without a reply; do=delay  reply after T ms (default 30000);
 *                                do=cut    headers with the full length, K bytes of the body (default half), connection closed.
 *                                Without do= the mode for P is removed. M is URL-encoded by the caller.
 *   points?uuid=U[&set=N]        the balance of a uuid (set to N first; a new uuid starts at the data's startScore, 100)
 *   config?key=value...          overrides the data's config until reset (e.g. "config?signStatus=0", "config?startScore=5")
 *   turn?page_type=T&id=N        the next in-turn request of wall T (plaque 5, banner 4) starts at ad N
 * Ads, walls and details: stubs/data.txt (score/recommend/nine-grid walls: ads 101-112, two pages of 10; plaque: 201-204,
 * banner: 301-304, given in turn to requests with pageNo below 1). The reply shapes are listed atop stubs/AdService.java.
 * Files: /files/big-<n>.bin gives n bytes, byte x being (byte) (x * 131 + (x >>> 9) * 7); the app files of stubs/data.txt
 * give the same bytes for their size. Ranged GETs answer 206.
 */
public class StandIn {

	public static final String ADDRESS = System.getProperty("standin.addr", "127.0.0.1");
	public static final String BASE = "http://" + ADDRESS + "/_stub/";

	private static Process process;

	/** Uses the stand-in already answering on port 80, else launches it and waits for it (up to 60 s). */
	public static synchronized void start() {
		if (ping()) {
			return;
		}
		try {
			File root = new File(System.getProperty("user.dir"));
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			process = new ProcessBuilder(java, "stubs/AdService.java", ADDRESS).directory(root).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "stand-in.log")))
					.start();
			final Process started = process;
			Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		} catch (Exception e) {
			throw new IllegalStateException("cannot launch the stand-in", e);
		}
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			if (ping()) {
				return;
			}
			if (!process.isAlive() && !ping()) {
				throw new IllegalStateException("the stand-in exited, see " + System.getProperty("java.io.tmpdir") + "/stand-in.log");
			}
			sleep(200);
		}
		throw new IllegalStateException("the stand-in does not answer on " + ADDRESS + ":80");
	}

	private static boolean ping() {
		try {
			return "pong".equals(control("ping"));
		} catch (Exception e) {
			return false;
		}
	}

	/** GETs /_stub/<call> (e.g. "reset", "mode?path=uuid_getScoreE.do&do=drop") and returns the reply body. */
	public static String control(String call) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + call).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in control " + call + " failed", e);
		}
	}

	public static String reset() {
		return control("reset");
	}

	/** Sets a mode, e.g. mode("uuid_consumeScoreE.do", "do=error&code=3") or mode("/files/app-a.apk", "do=cut&bytes=100000&times=1"). */
	public static String mode(String path, String what) {
		return control("mode?path=" + path + "&" + what);
	}

	public static String clearMode(String path) {
		return control("mode?path=" + path);
	}

	public static String log() {
		return control("log");
	}

	/** The log lines containing every one of the given texts. */
	public static List<String> logLines(String... texts) {
		List<String> lines = new ArrayList<String>();
		for (String line : log().split("\n")) {
			boolean all = !line.isEmpty();
			for (String t : texts) {
				all &= line.contains(t);
			}
			if (all) {
				lines.add(line);
			}
		}
		return lines;
	}

	public static int points(String uuid) {
		return Integer.parseInt(control("points?uuid=" + uuid).trim());
	}

	public static int setPoints(String uuid, int value) {
		return Integer.parseInt(control("points?uuid=" + uuid + "&set=" + value).trim());
	}

	/** The colour of the stand-in's picture stubs/img/<name> (each is one colour). */
	public static int imageColour(String name) {
		return BitmapFactory.decodeFile("stubs/img/" + name).getPixel(1, 1);
	}

	/** The colour an image view shows, to compare with imageColour; 0 while it has no picture. */
	public static int shownColour(ImageView view) {
		Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return bitmap != null ? bitmap.getPixel(1, 1) : 0;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
