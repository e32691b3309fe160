/*
 * Stand-in for the upload server that an upload task posts to (its remoteUrl), which can't be had
 * here. It listens on loopback, reads the multipart form-data post, stores the file and its params
 * in a folder of its own (n/<filename> and n/params.properties), and answers in the JSON form that
 * UploadTaskService reads through DataParser: returncode "1" when it stored an image or a video,
 * "SaveError" when the post held no such file.
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class UploadServer {
	private final HttpServer server;
	private final File dir;
	private int count = 0;

	public UploadServer(File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(post -> new Thread(post).start());
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(final HttpExchange ex) throws IOException {
		String code = "SaveError";
		try {
			Map<String, List<FileItem>> parts = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
				public String getCharacterEncoding() { return "UTF-8"; }
				public int getContentLength() { return -1; }
				public String getContentType() { return ex.getRequestHeaders().getFirst("Content-Type"); }
				public InputStream getInputStream() { return ex.getRequestBody(); }
			});
			Properties params = new Properties();
			FileItem file = null;
			for (List<FileItem> items : parts.values()) for (FileItem item : items) {
				String type = item.getContentType();
				if (item.isFormField())
					params.setProperty(item.getFieldName(), item.getString("UTF-8"));
				else if (item.getSize() > 0 && type != null && (type.startsWith("image/") || type.startsWith("video/")))
					file = item;
			}
			if (file != null) synchronized (this) {
				File to = new File(dir, String.valueOf(++count));
				to.mkdirs();
				file.write(new File(to, new File(file.getName()).getName()));
				try (OutputStream out = new FileOutputStream(new File(to, "params.properties"))) {
					params.store(out, null);
				}
				code = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] body = ("{\"returncode\":\"" + code + "\"}").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
