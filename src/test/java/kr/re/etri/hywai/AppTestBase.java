package kr.re.etri.hywai;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kr.re.etri.hywai.host.Host;
import kr.re.etri.hywai.host.HostWebView;
import kr.re.etri.hywaicontainer.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity through the host, as the start does, and sends requests to its server as
 * a page would, running the main looper while a request is answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String SERVER = "http://localhost:8080";
	private final ExecutorService client = Executors.newCachedThreadPool();
	protected ActivityController<MainActivity> controller;

	@Before
	public void startApp() throws Exception {
		controller = Host.start();
	}

	@After
	public void stopApp() {
		controller.pause().stop().destroy();
		client.shutdownNow();
	}

	protected JSONObject post(String className, String methodName, String param) throws Exception {
		return await(postLater(className, methodName, param));
	}

	/** Sends the request without waiting for its answer. */
	protected Future<JSONObject> postLater(String className, String methodName, String param) throws Exception {
		final String body = new JSONObject().put("packageName", "test").put("className", className)
				.put("methodName", methodName).put("param", param).toString();
		return client.submit(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/hywai").openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
				return new JSONObject(read(connection.getInputStream()));
			}
		});
	}

	/** Sends a raw HTTP request (any Host header) and answers the whole response. */
	protected String raw(final String request) throws Exception {
		return await(new Callable<String>() {
			@Override
			public String call() throws Exception {
				try (Socket socket = new Socket("localhost", 8080)) {
					socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
					return read(socket.getInputStream());
				}
			}
		});
	}

	/** The javascript: URLs the app loads while the device event runs and the main looper idles. */
	protected List<String> scriptsAfter(Runnable event) {
		HostWebView.scripts.clear();
		event.run();
		Host.idle();
		return HostWebView.scripts;
	}

	protected <T> T await(Callable<T> call) throws Exception {
		return await(client.submit(call));
	}

	/** Runs the main looper until the answer is there, for 30 s at the most. */
	protected <T> T await(Future<T> result) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!result.isDone() && System.currentTimeMillis() < deadline) {
			Host.idle();
			Thread.sleep(2);
		}
		return result.get(1, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
