/*
 * Adapts the nanohttpd library to a serve method that takes Properties. The constructor starts an
 * inner Server at once. For each session, that Server copies the headers and parameters, reads the
 * body as UTF-8 text, and calls the subclass's serve. It then turns the returned Response, which
 * holds text or a stream and a status line such as "200 OK", into the library's response.
 */
package kr.re.etri.hywai.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The HTTP server MyHTTP extends, over nanohttpd 2.3.1: the constructor starts listening, and each
 * request reaches serve with lower-case header keys and the raw request body.
 */
public abstract class NanoHTTPD {
	/**
	 * Holds the port actually bound, which is read back from the server after it starts.
	 */
	public int myTcpPort;
	private final Server server;

	public NanoHTTPD(int port, File wwwroot) throws IOException {
		server = new Server(port);
		// true runs the server threads as daemons, so they do not keep the JVM alive.
		server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		myTcpPort = server.getListeningPort();
	}

	public abstract Response serve(String uri, String method, Properties header,
			String body, Properties params, Properties files);

	public void stop() {
		server.stop();
	}

	public static class Response {
		final String status;
		final String mimeType;
		final String text;
		final InputStream data;

		public Response(String status, String mimeType, String text) {
			this.status = status;
			this.mimeType = mimeType;
			this.text = text;
			this.data = null;
		}

		public Response(String status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.text = null;
			this.data = data;
		}
	}

	private class Server extends fi.iki.elonen.NanoHTTPD {
		Server(int port) {
			super(port);
		}

		@Override
		public fi.iki.elonen.NanoHTTPD.Response serve(IHTTPSession session) {
			Properties header = new Properties();
			header.putAll(session.getHeaders());
			Properties params = new Properties();
			for (Map.Entry<String, String> e : session.getParms().entrySet()) {
				params.setProperty(e.getKey(), e.getValue());
			}
			String body;
			try {
				body = readBody(session);
			} catch (IOException e) {
				// A read failure answers 400 with the exception's message instead of calling
				// serve.
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
			}
			NanoHTTPD.Response res = NanoHTTPD.this.serve(session.getUri(), session.getMethod().name(),
					header, body, params, new Properties());
			if (res == null) {
				// A null Response from the subclass becomes 404.
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
			}
			Response.IStatus status = status(res.status);
			if (res.data != null) {
				// Stream bodies are sent chunked because their length is unknown. Text bodies get
				// a fixed length.
				return newChunkedResponse(status, res.mimeType, res.data);
			}
			return newFixedLengthResponse(status, res.mimeType, res.text);
		}

		private String readBody(IHTTPSession session) throws IOException {
			String length = session.getHeaders().get("content-length");
			// Reads up to Content-Length bytes, stopping early if the stream ends. Without the
			// header the body is "".
			int remaining = (length == null) ? 0 : Integer.parseInt(length.trim());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = session.getInputStream();
			byte[] buf = new byte[4096];
			while (remaining > 0) {
				int n = in.read(buf, 0, Math.min(buf.length, remaining));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				remaining -= n;
			}
			return out.toString("UTF-8");
		}
	}

	private static fi.iki.elonen.NanoHTTPD.Response.IStatus status(final String text) {
		return new fi.iki.elonen.NanoHTTPD.Response.IStatus() {
			@Override
			public String getDescription() {
				return text;
			}

			@Override
			public int getRequestStatus() {
				// Takes the number before the first space as the HTTP code, so "404 Not Found"
				// gives 404.
				return Integer.parseInt(text.split(" ")[0]);
			}
		};
	}
}
