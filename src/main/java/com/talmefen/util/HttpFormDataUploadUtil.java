package com.talmefen.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Streams a multipart/form-data POST on its own thread, reporting progress and allowing pause,
 * resume and stop while file bytes are sent.
 */
public class HttpFormDataUploadUtil implements Runnable
{
	/**
	 * The boundary.
	 */
	final static String BOUNDARY = "---------------------------V2ymHFg03ehbqgZCaKO6jy";

	/**
	 * The time out.
	 */
	final static int timeOut = 10 * 1000;

	/**
	 * The key value data.
	 */
	List<KeyValueFormData> kvData = new ArrayList<KeyValueFormData>();

	/**
	 * The file data.
	 */
	List<FileFormData> fileData = new ArrayList<FileFormData>();

	/**
	 * The up url.
	 */
	String upUrl = "";

	/**
	 * The size.
	 */
	long size = 0;

	/**
	 * The total size.
	 */
	long totalSize = 1;

	/**
	 * The MY content producer.
	 */
	MyContentProducer myContentProducer;


	/**
	 * The sem.
	 */
	Semaphore sem = new Semaphore(0);


	/**
	 * Last percent sent to the listener; used to suppress repeat callbacks for the same value.
	 */
	private int upPercent = 0;

	/**
	 * The Interface UploadListener.
	 */
	public interface UploadListener
	{

		/**
		 * On percent changed.
		 * @param percent the percent
		 * @param totalSize the total size
		 * @param size the size
		 */
		void onPercentChanged(int percent, long totalSize, long size);

		/**
		 * On completed.
		 * @param content the content
		 */
		void onCompleted(String content);

		/**
		 * On error.
		 * @param e the e
		 */
		void onError(Exception e);

		/**
		 * On pause.
		 */
		void onPause();

		/**
		 * On resume.
		 */
		void onResume();
	}

	/**
	 * The upload listener.
	 */
	UploadListener uploadListener;

	/**
	 * The Class FormData.
	 */
	public static class FormData
	{

		/**
		 * The type.
		 */
		protected int type = 0;

	}

	/**
	 * The Class KeyValueFormData.
	 */
	public static class KeyValueFormData extends FormData
	{

		/**
		 * The key.
		 */
		String key = "";

		/**
		 * The value.
		 */
		String value = "";

		/**
		 * Instantiates a new key value form data.
		 * @param key the key
		 * @param value the value
		 */
		public KeyValueFormData(String key, String value)
		{
			super();
			this.key = key;
			this.value = value;
			this.type = 1;
		}
	}

	/**
	 * The Class FileFormData.
	 */
	public static class FileFormData extends FormData
	{

		/**
		 * The name.
		 */
		String name = "";

		/**
		 * The filename.
		 */
		String filename = "";

		/**
		 * The filetype.
		 */
		String filetype = "";

		/**
		 * The file.
		 */
		File file;

		/**
		 * Instantiates a new file form data.
		 * @param name the name
		 * @param filename the filename
		 * @param filetype the filetype
		 * @param file the file
		 */
		public FileFormData(String name, String filename, String filetype,
				File file)
		{
			super();
			this.name = name;
			this.filename = filename;
			this.filetype = filetype;
			this.file = file;
			this.type = 2;
		}
	}

	/**
	 * The Class MyContentProducer.
	 */
	class MyContentProducer implements ContentProducer
	{

		/**
		 * The running.
		 */
		boolean running = false;

		/**
		 * The is paused.
		 */
		boolean isPaused = false;

		/*
		 * (non-Javadoc)
		 *
		 * @see org.apache.http.entity.ContentProducer#writeTo(java.io.OutputStream )
		 */
		@Override
		public void writeTo(OutputStream out)
		{
			running = true;
			try
			{
				BufferedOutputStream dout = new BufferedOutputStream(out);
				// Sizes are summed at write time, so a file that changes or disappears after this
				// point skews the percent.
				for (FileFormData d : fileData)
				{
					if (d.file.exists())
						totalSize += d.file.length();
				}

				String boundary = BOUNDARY;
				StringBuffer resSB = new StringBuffer();

				String endBoundary = "--" + boundary + "--\r\n";

				for (KeyValueFormData d : kvData)
				{
					String key = d.key;
					String value = d.value;
					resSB.append("--").append(boundary).append("\r\n")
							.append("Content-Disposition: form-data; name=\"")
							.append(key).append("\"\r\n").append("\r\n")
							.append(value).append("\r\n");
				}

				String boundaryMessage = resSB.toString();

				// All key/value parts are sent once here, before any file content.
				dout.write(boundaryMessage.getBytes("utf-8"));

				for (FileFormData d : fileData)
				{
					// Missing or empty files are skipped entirely, with no part written for them.
					if (d.file.exists() && d.file.length() != 0)
					{
						String name = d.name;
						String filename = d.filename;
						String header = String
								.format("Content-Disposition: form-data; name=\"%s\";filename=\"%s\"\r\nContent-Type: %s\r\n\r\n",
										name, filename, d.filetype);

						dout.write(("--" + boundary + "\r\n" + header).getBytes("utf-8"));
						dout.flush();
						RandomAccessFile randomAccessFile = new RandomAccessFile(d.file, "r");
						randomAccessFile.seek(0);

						byte[] bufferOut = new byte[1024];
						int bytes = 0;
						// Clearing running ends the loop after the current chunk, and the
						// multipart body is then closed normally with the end boundary.
						while (running && (bytes = randomAccessFile.read(bufferOut)) != -1)
						{
							dout.write(bufferOut, 0, bytes);
							dout.flush();

							size += bytes;
							// Capped at 99 so that 100 is only reported once the server response
							// has been read; e.g. 500 of 1001 bytes gives 49.
							int percent = (int) (size * 100 / totalSize);
							updatePercent(percent > 99 ? 99 : percent, totalSize, size);

							// pause control
							synchronized (this)
							{
								// The loop guards against spurious wakeups; pause callbacks fire
								// once per wait, and resume() or stop() must clear isPaused to
								// release it.
								while (isPaused)
								{
									try
									{
										if (uploadListener != null)
											uploadListener.onPause();

										this.wait();

										if (uploadListener != null)
											uploadListener.onResume();

									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
						}
						randomAccessFile.close();
						dout.write("\r\n".getBytes("utf-8"));
					}
				}

				dout.write((endBoundary).getBytes("utf-8"));

				dout.flush();
				dout.close();

			} catch (Exception e)
			{
				if (uploadListener != null)
					uploadListener.onError(e);
			}
			// Reached on both success and failure; errors here reach the listener, but run() may
			// report a second error if the request also fails.
			running = false;
		}
	}

	/**
	 * Instantiates a new http form data upload util.
	 * @param upUrl the up url
	 */
	public HttpFormDataUploadUtil(String upUrl)
	{
		super();
		this.upUrl = upUrl;
		myContentProducer = new MyContentProducer();

	}

	/**
	 * Adds the key value form dat.
	 * @param data the data
	 */
	public void addKeyValueFormDat(KeyValueFormData data)
	{
		kvData.add(data);
	}

	/**
	 * Adds the file form data.
	 * @param data the data
	 */
	public void addFileFormData(FileFormData data)
	{
		fileData.add(data);
	}

	/**
	 * Start.
	 */
	public void start()
	{
		// A new semaphore per run, made before the thread starts, so a waitFinish() call made
		// right after start() waits on the one that run() releases.
		sem = new Semaphore(0);
		new Thread(this).start();
	}

	/**
	 * Stop.
	 */
	public void stop()
	{
		// Stopping a paused upload must also wake it, otherwise the writer thread stays blocked in
		// wait forever.
		myContentProducer.running = false;
		resume();
	}

	/**
	 * Wait finish.
	 */
	public void waitFinish()
	{
		try
		{
			if (sem != null)
				sem.acquire();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stop sync.
	 */
	public void stopSync()
	{
		myContentProducer.running = false;
		resume();
		waitFinish();
	}

	/**
	 * Pause.
	 */
	public void pause()
	{
		// Takes effect only after the next chunk is written, since the flag is checked between
		// reads.
		myContentProducer.isPaused = true;
	}

	/**
	 * Resume.
	 */
	public void resume()
	{
		synchronized (myContentProducer)
		{
			if (myContentProducer.isPaused)
				try
				{
					myContentProducer.isPaused = false;
					myContentProducer.notifyAll();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		try
		{
			HttpPost httppost = new HttpPost(upUrl);
			httppost.addHeader("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			// Sent under the header name "Charsert" exactly as written.
			httppost.addHeader("Charsert", "UTF-8");
			HttpEntity entity = new EntityTemplate(myContentProducer);
			httppost.setEntity(entity);

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);

			StringBuilder res = new StringBuilder();

			InputStream is = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			while (true)
			{
				String line = br.readLine();

				if (line == null)
				{
					// Completion is reported only after the whole response is read, forcing 100
					// percent regardless of the bytes counted.
					if (uploadListener != null)
					{
						uploadListener.onPercentChanged(100, totalSize,
								totalSize);
						uploadListener.onCompleted(res.toString());
					}
					break;
				}

				res.append(line + "\n");
			}
		} catch (Exception e)
		{
			if (uploadListener != null)
				uploadListener.onError(e);
		}
		// Released after success and after failure alike, so one waitFinish() call returns per
		// run.
		sem.release();
		System.out.println("Thread stop");
	}


	/**
	 * Sets the upload listener.
	 * @param uploadListener the new upload listener
	 */
	public void setUploadListener(UploadListener uploadListener)
	{
		this.uploadListener = uploadListener;
	}

	/**
	 * Update percent.
	 * @param percent the percent
	 * @param total the total
	 * @param complete the complete
	 */
	private void updatePercent(int percent, long total, long complete)
	{
		if (percent != upPercent)
		{
			upPercent = percent;

			if (uploadListener != null)
			{
				uploadListener.onPercentChanged(upPercent, total, complete);
			}
		}
	}
}
