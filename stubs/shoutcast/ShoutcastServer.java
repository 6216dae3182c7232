/*
 * Stand-in for a Shoutcast (v1) radio server, used on this machine in place of the stations' real servers.
 * It serves, on localhost (port 8765, or env SHOUTCAST_PORT, or the first argument):
 *   /stream            a live MP3 stream: stream.mp3 of this folder, sent in a loop at its own bitrate to each listener;
 *   /7.html            the Shoutcast v1 status page, computed from the server's own state:
 *                      <html><body>current,status,peak,max,unique,bitrate,song</body></html>
 *                      (listeners connected now, 1 while it has audio to send, most listeners at once, listener
 *                      limit, distinct listener addresses now, bitrate of stream.mp3, "artist - title" of its tags);
 *   /files/<name>      the files of files/ in this folder, for download and tag reading;
 *   /playlists/<name>.pls and .m3u   a playlist of the stream and every file of files/, with this server's address.
 * Start it from the repository root with: java stubs/shoutcast/ShoutcastServer.java [port]
 * (env SHOUTCAST_DIR names another folder holding stream.mp3 and files/).
 */
package shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShoutcastServer {
	public static final int DEFAULT_PORT = 8765;
	static final int MAX_LISTENERS = 32;
	private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_LAYER3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	private final File folder;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<InetAddress, Integer> listeners = new HashMap<>();
	private int currentListeners;
	private int peakListeners;

	public ShoutcastServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(executor);
		server.createContext("/stream", this::stream);
		server.createContext("/7.html", this::status);
		server.createContext("/files/", this::file);
		server.createContext("/playlists/", this::playlist);
	}

	public ShoutcastServer start() {
		server.start();
		return this;
	}

	/** Stops serving; the listeners' connections are closed. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		String port = args.length > 0 ? args[0] : System.getenv("SHOUTCAST_PORT");
		String dir = System.getenv("SHOUTCAST_DIR");
		new ShoutcastServer(port != null ? Integer.parseInt(port) : DEFAULT_PORT,
				new File(dir != null ? dir : "stubs/shoutcast")).start();
		System.out.println("Shoutcast stand-in on http://localhost:" + (port != null ? port : DEFAULT_PORT) + "/stream");
	}

	private void stream(HttpExchange exchange) throws IOException {
		byte[] audio = Files.readAllBytes(new File(folder, "stream.mp3").toPath());
		int start = id3Length(audio);
		int bytesPerTick = Math.max(1, bitrate(audio) * 1000 / 8 / 10);	// ten ticks a second
		InetAddress address = exchange.getRemoteAddress().getAddress();
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate(audio)));
		exchange.getResponseHeaders().set("icy-name", songTitle(audio));
		exchange.sendResponseHeaders(200, 0);
		synchronized (this) {
			currentListeners++;
			peakListeners = Math.max(peakListeners, currentListeners);
			listeners.merge(address, 1, Integer::sum);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			for (int position = start; ; ) {
				int count = Math.min(bytesPerTick, audio.length - position);
				out.write(audio, position, count);
				out.flush();
				position = position + count < audio.length ? position + count : start;
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// The listener went away, or the server stops
		} finally {
			synchronized (this) {
				currentListeners--;
				listeners.computeIfPresent(address, (key, count) -> count > 1 ? count - 1 : null);
			}
			exchange.close();
		}
	}

	private void status(HttpExchange exchange) throws IOException {
		File streamFile = new File(folder, "stream.mp3");
		byte[] audio = streamFile.exists() ? Files.readAllBytes(streamFile.toPath()) : new byte[0];
		String values;
		synchronized (this) {
			values = currentListeners + "," + (audio.length > 0 ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS + ","
					+ listeners.size() + "," + bitrate(audio) + "," + songTitle(audio);
		}
		send(exchange, 200, "text/html", "<html><body>" + values + "</body></html>");
	}

	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(new File(folder, "files"), name);
		if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private void playlist(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort());
		boolean pls = path.endsWith(".pls");
		if (!pls && !path.endsWith(".m3u")) {
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		String[] names = new File(folder, "files").list();
		names = names != null ? names : new String[0];
		Arrays.sort(names);
		StringBuilder text = new StringBuilder(pls ? "[playlist]\nNumberOfEntries=" + (names.length + 1) + "\n" : "#EXTM3U\n");
		for (int i = 0; i <= names.length; i++) {
			String url = i == 0 ? base + "/stream" : base + "/files/" + names[i - 1];
			byte[] audio = Files.readAllBytes(new File(folder, i == 0 ? "stream.mp3" : "files/" + names[i - 1]).toPath());
			String title = songTitle(audio);
			// Length in seconds; -1 marks the live stream
			long length = i == 0 ? -1 : Math.max(1, audio.length * 8L / (Math.max(1, bitrate(audio)) * 1000L));
			if (pls)
				text.append("File").append(i + 1).append('=').append(url).append("\nTitle").append(i + 1).append('=').append(title)
						.append("\nLength").append(i + 1).append('=').append(length).append('\n');
			else
				text.append("#EXTINF:").append(length).append(',').append(title).append('\n').append(url).append('\n');
		}
		send(exchange, 200, pls ? "audio/x-scpls" : "audio/x-mpegurl", pls ? text.append("Version=2\n").toString() : text.toString());
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Length of the ID3v2 tag at the start of an MP3 file (0 without one). */
	static int id3Length(byte[] mp3) {
		if (mp3.length < 10 || mp3[0] != 'I' || mp3[1] != 'D' || mp3[2] != '3')
			return 0;
		return 10 + ((mp3[6] & 0x7f) << 21 | (mp3[7] & 0x7f) << 14 | (mp3[8] & 0x7f) << 7 | (mp3[9] & 0x7f));
	}

	/** Bitrate in kbit/s of the first MPEG layer III frame of an MP3 file (0 when there is none). */
	static int bitrate(byte[] mp3) {
		for (int i = id3Length(mp3); i + 2 < mp3.length; i++) {
			if ((mp3[i] & 0xff) == 0xff && (mp3[i + 1] & 0xe6) == 0xe2) {	// frame sync, layer III
				int index = (mp3[i + 2] >> 4) & 0x0f;
				return index == 15 ? 0 : ((mp3[i + 1] & 0x18) == 0x18 ? MPEG1_LAYER3_KBPS : MPEG2_LAYER3_KBPS)[index];
			}
		}
		return 0;
	}

	/** "artist - title" from the ID3v2.3/2.4 tag of an MP3 file (the title alone without an artist; "" without a title). */
	static String songTitle(byte[] mp3) {
		String title = "", artist = "";
		for (int i = 10; i + 10 < id3Length(mp3); ) {
			String id = new String(mp3, i, 4, StandardCharsets.ISO_8859_1);
			int size = mp3[3] == 4
					? (mp3[i + 4] & 0x7f) << 21 | (mp3[i + 5] & 0x7f) << 14 | (mp3[i + 6] & 0x7f) << 7 | (mp3[i + 7] & 0x7f)
					: (mp3[i + 4] & 0xff) << 24 | (mp3[i + 5] & 0xff) << 16 | (mp3[i + 6] & 0xff) << 8 | (mp3[i + 7] & 0xff);
			if (size <= 0 || id.charAt(0) == 0)
				break;
			if (id.equals("TIT2") || id.equals("TPE1")) {
				int encoding = mp3[i + 10];
				String text = new String(mp3, i + 11, size - 1, encoding == 1 ? StandardCharsets.UTF_16
						: encoding == 2 ? StandardCharsets.UTF_16BE : encoding == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
				text = text.replace("\u0000", "").trim();
				if (id.equals("TIT2"))
					title = text;
				else
					artist = text;
			}
			i += 10 + size;
		}
		return artist.isEmpty() || title.isEmpty() ? title : artist + " - " + title;
	}
}
