/*
 * Sends every web-service POST from one background worker, which takes HttpOperations from a
 * blocking queue in order, posts each request body as JSON and hands the result to the operation's
 * listener. getInstance creates the singleton and starts a new worker whenever none is alive, so
 * any caller restarts it after a stop. A stop queues a sentinel operation; when the worker reaches
 * it, it writes whatever is still queued to a file. The next worker reads that file back before
 * taking new work. Retries are left to the listener, which posts the same operation again.
 */
package net.alremex.appgarden.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.alremex.appgarden.sdk.json.WsRequest;
import net.alremex.appgarden.sdk.tools.Dlog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager implements Runnable {
	/**
	 * An operation whose response has no entity is still PENDING when its listener is called.
	 */
	public enum Status { PENDING, ANSWERED, ERROR } ;
	public static class HttpOperation {
		Status status = Status.PENDING;
		/**
		 * Incremented just before each send; it sets the retry delay and the listener's retry
		 * limit.
		 */
		int attempt = 0;

		String url = null;
		WsRequest input = null;		
		/**
		 * Stays null when the reply body is empty.
		 */
		JSONObject output = null;

		HttpOperationListener listener = null;

		public HttpOperation(String url, WsRequest req, HttpOperationListener l) {
			status = Status.PENDING;
			attempt = 0;
			this.url = url;
			input = req;
			listener = l;
		}

		@Override
		public String toString() {
			return "[ url : " + url + ", status : "+status+", attempt:"+attempt+"]";
		}

		/**
		 * Lets an operation built before a session existed carry the session id once it arrives.
		 */
		public void setSessionId(String sessionHashKey) {
			input.setSessionId(sessionHashKey);
		}
	}

	/**
	 * URL of the sentinel operation; it is never sent over HTTP.
	 */
	private static final String END_SIGNAL = "ag://event/end";

	/**
	 * Operations still queued when the worker ends wait in this file, in java.io.tmpdir (the app's
	 * cache directory on Android), until a worker starts again.
	 */
	private static final String SAVED_OPERATIONS = "appgarden-operations.json";

	/**
	 * Unbounded, so offer always accepts the operation.
	 */
	private BlockingQueue<HttpOperation> operations = null;
	private Thread operationThread = null;

	private static HttpManager instance = null;
	private HttpManager() {
		super();
		operations = new LinkedBlockingQueue<HttpOperation>();
		operationThread = null;
	}

	/**
	 * Starts no worker itself; callers reach this through getInstance, which makes sure one is
	 * alive.
	 */
	public void postOperation(HttpOperation op) {
		Dlog.d("HttpManager.postOperation("+op.url+")");
		operations.offer(op);
	}

	public static HttpManager getInstance() {
		if(instance == null) {
			instance = new HttpManager();
		}

		// A worker ended by stop, or one that died, is replaced by a fresh thread on the next
		// call.
		if(instance.operationThread == null || !instance.operationThread.isAlive()) {
			instance.operationThread = new Thread(instance);
			instance.operationThread.start();
		}

		return instance;
	}

	public void run() {
		// Restored operations are appended behind anything already posted before this worker
		// started.
		restorePreviousOperations();
		HttpOperation op = null;
		while(true) {
			try {
				op = operations.take();
			} catch (InterruptedException e) {
				// Interrupts are ignored; only the sentinel ends the loop.
				continue;
			}
			if(END_SIGNAL.equals(op.url)) {
				break;
			}
			doOperation(op);
		}
        // Operations queued after the sentinel are written to the file instead of being sent.
        saveQueuedOperations();
	}

	public void stop() {
		// Queued behind earlier operations, so those are sent before the worker stops.
		HttpOperation op = new HttpOperation(END_SIGNAL, null, null);
		operations.offer(op);
	}

	/**
	 * Stops the worker and waits, at most timeout milliseconds, until the operations posted before
	 * are sent; a failed one is retried after the next start.
	 */
	public void stopAndWait(long timeout) {
		Thread worker = operationThread;
		// On the worker itself, joining would only wait out the timeout, so nothing is done.
		if(worker != Thread.currentThread()) {
			stop();
			try {
				worker.join(timeout);
			} catch (InterruptedException e) { }
		}
	}

	private void saveQueuedOperations() {
		JSONArray saved = new JSONArray();
		HttpOperation op = null;
		while((op = operations.poll()) != null) {
			if(!END_SIGNAL.equals(op.url)) {
				try {
					// Only the URL and the request's JSON body are kept; the listener is not
					// saved.
					saved.put(new JSONObject().put("url", op.url).put("body", op.input.getJSONObject()));
				} catch (JSONException e) {
					Dlog.e("HttpManager.saveQueuedOperations() unable to save "+op, e);
				}
			}
		}
		// With nothing left, no file is written.
		if(saved.length() == 0) {
			return;
		}
		try {
			// Replaces any earlier file of the same name.
			FileWriter writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), SAVED_OPERATIONS));
			try {
				writer.write(saved.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Dlog.e("HttpManager.saveQueuedOperations() failed", e);
		}
	}

	private void restorePreviousOperations() {
		File file = new File(System.getProperty("java.io.tmpdir"), SAVED_OPERATIONS);
		if(!file.exists()) {
			return;
		}
		try {
			String content = convertStreamToString(new FileInputStream(file));
			// Deleted as soon as it is read, so the same operations are not restored twice.
			file.delete();
			JSONArray saved = new JSONArray(content);
			for(int i = 0; i < saved.length(); i++) {
				final JSONObject body = saved.getJSONObject(i).getJSONObject("body");
				// The restored request simply returns the saved JSON body unchanged.
				WsRequest req = new WsRequest() {
					@Override
					public JSONObject getJSONObject() {
						return body;
					}
				};
				// WebServiceApi becomes the listener, so restored operations get the same retries
				// and reply handling.
				operations.offer(new HttpOperation(saved.getJSONObject(i).getString("url"), req, WebServiceApi.getInstance()));
			}
		} catch (IOException e) {
			Dlog.e("HttpManager.restorePreviousOperations() failed", e);
		} catch (JSONException e) {
			Dlog.e("HttpManager.restorePreviousOperations() unable to parse saved operations", e);
		}
	}

	private static void doOperation(HttpOperation operation) {
		// Create a new HttpClient
		HttpClient httpclient = new DefaultHttpClient();

		// Prepare a request object
		HttpPost httppost = new HttpPost(operation.url); 
		HttpResponse response = null;

		InputStream is = null;
		String result = null; 

		// Set headers
		httppost.setHeader( "Content-type", "application/json" );

		try {
			httppost.setEntity(new StringEntity(operation.input.getJSONObject().toString(), "UTF-8"));

			// Execute the request
			operation.attempt++;
			// The first send goes out at once; attempt 2 waits 2000 ms and attempt 3 waits 3000
			// ms.
			if(operation.attempt > 1) {
				// Wait longer on each retry
				try {
					Thread.sleep(operation.attempt * 1000);
				} catch (InterruptedException e) { }				
			}

			response = httpclient.execute(httppost);
			
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				// Get the content of the response
				is = entity.getContent();
				// convert response to string
				result = convertStreamToString(is);
				// An empty body leaves output null, but the operation still counts as answered.
				if(result.length() > 0) {
					operation.output = new JSONObject(result);
				}
				operation.status = Status.ANSWERED;
			} 
		} catch (UnsupportedEncodingException e) {
			operation.status = Status.ERROR;			
			Dlog.e("HttpManager.doOperation("+operation.url+") setEntity failed", e);
		} catch (ClientProtocolException e) {
			operation.status = Status.ERROR;
			Dlog.d("HttpManager.doOperation("+operation.url+") failed ! ", e);
		} catch (IOException e) {
			operation.status = Status.ERROR;
			Dlog.d("HttpManager.doOperation("+operation.url+") failed ! ", e);
		} catch (JSONException e) {
			operation.status = Status.ERROR;
			Dlog.d("HttpManager.doOperation("+operation.url+"unable to parse ["+result+"]");
		}

		// Called on the worker thread for every outcome, errors included.
		if(operation.listener != null) {
			operation.listener.onResponse(operation);
		}
	}

	/**
	 * Joins the lines without their line breaks, which is harmless for a JSON reply.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Receives each finished operation; WebServiceApi is the implementation used here.
	 */
	public interface HttpOperationListener {
		public void onResponse(HttpOperation operation);
	}
}
