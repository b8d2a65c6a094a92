/*
 * Builds the service's requests and reacts to their replies. checkApp puts the secret key in the
 * URL. A reply with status true marks the key valid, may trigger infos and an update warning,
 * stores the app version token and starts a session. The session reply supplies the hash key that
 * later events carry, and checkpoints made before it arrives are held back until then. As listener
 * of its own operations, it reposts failed ones and dispatches replies by URL prefix.
 */
package net.alremex.appgarden.sdk;

import android.app.Activity;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.alremex.appgarden.sdk.HttpManager.HttpOperation;
import net.alremex.appgarden.sdk.HttpManager.HttpOperationListener;
import net.alremex.appgarden.sdk.HttpManager.Status;
import net.alremex.appgarden.sdk.data.DeviceInformationData;
import net.alremex.appgarden.sdk.json.CheckApp;
import net.alremex.appgarden.sdk.json.Checkpoint;
import net.alremex.appgarden.sdk.json.Crash;
import net.alremex.appgarden.sdk.json.EndSession;
import net.alremex.appgarden.sdk.json.Feedback;
import net.alremex.appgarden.sdk.json.Infos;
import net.alremex.appgarden.sdk.json.Network;
import net.alremex.appgarden.sdk.json.StartSession;
import net.alremex.appgarden.sdk.tools.Dlog;

public class WebServiceApi implements HttpOperationListener {
	/**
	 * The base URL can be replaced through the appgarden.url system property.
	 */
	private static final String BASE_URL = System.getProperty("appgarden.url", "https://api.service.example");

	private static final String CHECK_APP = BASE_URL+"/checkApp/";
	private static final String INFOS = BASE_URL+"/infos";
	
	private static final String EVENT = BASE_URL+"/event/";
	private static final String START_SESSION = EVENT + "startSession/";
	private static final String END_SESSION = EVENT + "endSession/";
	private static final String CHECKPOINT = EVENT + "checkpoint/";
	private static final String CRASH = EVENT + "crash/";
	private static final String FEEDBACK = EVENT + "feedback/";
	private static final String NETWORK = EVENT + "network/";
	
	/**
	 * Because attempt is counted before each send, an operation goes out at most three times.
	 */
	private static final int MAX_ATTEMPTS = 3;

    private DeviceInformationData deviceInfo = null;
	
	private static WebServiceApi instance = null;
	
	/**
	 * False until a checkApp reply accepts the key; startSession, endSession, crash, feedback and
	 * networkChange do nothing while it is false.
	 */
	public boolean validKey = false;	
	/**
	 * Null until the session reply arrives; events other than checkpoints are sent with it as it
	 * stands.
	 */
	private String sessionHashKey = null;
	private String appVersionToken = null;

	/**
	 * Checkpoints waiting for a session; touched only inside the synchronized checkpoint and
	 * onStartSessionResponse.
	 */
	private ArrayList<HttpOperation> waitingOperations = new ArrayList<HttpOperation>(); 
	/**
	 * Last known connection type, first taken from the device info and compared in networkChange.
	 */
	private String network = null;

	private WebServiceApi() {
		super();
	}

	public static WebServiceApi getInstance() {
		if(instance == null) {
			instance = new WebServiceApi();
		}

		return instance;
	}
	
	/**
	 * Must run before checkApp, which reads deviceInfo.
	 */
	public static void setDeviceInfo(DeviceInformationData deviceInfoData) {
		getInstance().deviceInfo = deviceInfoData;
		getInstance().network = deviceInfoData.get(DeviceInformationData.CONNEXION);
	}

	public void checkApp(String secretKey) {
		// The secret key is appended to the path as given, without encoding.
		String url = CHECK_APP + secretKey;
		
		CheckApp.CheckAppRequest req = new CheckApp.CheckAppRequest(deviceInfo.get(DeviceInformationData.APP_VERSION),  deviceInfo.get(DeviceInformationData.DEVICE_ID));
		HttpOperation op = new HttpOperation(url, req, this);
		HttpManager.getInstance().postOperation(op);
	}
		
	private void onCheckAppResponse(CheckApp.CheckAppResponse resp) {
		// A refused key starts no session, so only checkpoints keep collecting.
		validKey = resp.status;
		if(validKey) {
			if(resp.needMoreInfo) {
				infos();
			}
			if(resp.availableUpdate) {
				AppGardenAgent.warnForUpdate();
			}
			
			appVersionToken = resp.appVersionToken;
			startSession();
		}
	}

	public void infos() {
		networkChange();
		Infos.InfosRequest req = new Infos.InfosRequest(deviceInfo);
		HttpOperation op = new HttpOperation(INFOS, req, this);
		HttpManager.getInstance().postOperation(op);
	}

	public void startSession() {
		Dlog.d("WebServiceApi.startSession()");
		if(validKey) {
			String url = START_SESSION + System.currentTimeMillis();

			StartSession.StartSessionRequest req = new StartSession.StartSessionRequest(deviceInfo, appVersionToken);
			HttpOperation op = new HttpOperation(url, req, this);
			HttpManager.getInstance().postOperation(op);
		}
	}
	
	public synchronized void onStartSessionResponse(StartSession.StartSessionResponse resp)  {
		Dlog.d("WebServiceApi.onStartSessionResponse() "+resp.sessionHashKey);
		sessionHashKey = resp.sessionHashKey;
		
		// Send all pending requests
		for(HttpOperation op : waitingOperations) {
			// Waiting checkpoints get the session id set on their request before being posted.
			op.setSessionId(sessionHashKey);
			HttpManager.getInstance().postOperation(op);
		}
		waitingOperations.clear();
	}
	
	public void endSession() {
		if(validKey) {
			networkChange();
			String url = END_SESSION + System.currentTimeMillis();
			EndSession.EndSessionRequest req = new EndSession.EndSessionRequest(sessionHashKey);
			HttpOperation op = new HttpOperation(url, req, this);
			HttpManager.getInstance().postOperation(op);
		}
	}
	
	public synchronized void checkpoint(String description) {
		try {
			networkChange();
			// Apostrophes become spaces before URL encoding, so "it's done" turns into "it+s+done"
			// followed by "/" and the time.
			String url = CHECKPOINT + URLEncoder.encode(description.replace('\'', ' '), "UTF-8") + "/" + System.currentTimeMillis();
			Checkpoint.CheckpointRequest req = new Checkpoint.CheckpointRequest(sessionHashKey);
			HttpOperation op = new HttpOperation(url, req, this);
			// Without a session, the checkpoint is held and sent by onStartSessionResponse.
			if(sessionHashKey != null) {
				HttpManager.getInstance().postOperation(op);
			} else {
				waitingOperations.add(op);
			}
		} catch (UnsupportedEncodingException e) { 
			Dlog.e("WebServiceApi.checkpoint("+description+") error while encoding name", e);
		}
	}
	
	public void crash(Throwable e) {
		if(validKey) {
			String url = CRASH + System.currentTimeMillis();
			// Also called from the uncaught exception handler, where the session id may still be
			// null.
			Crash.CrashRequest req = new Crash.CrashRequest(sessionHashKey, e);
			HttpOperation op = new HttpOperation(url, req, this);
	
			HttpManager.getInstance().postOperation(op);
		}
	}
	
	public void feedback(String content) {
		if(validKey) {
			networkChange();
			String url = FEEDBACK + System.currentTimeMillis();
			Feedback.FeedbackRequest req = new Feedback.FeedbackRequest(sessionHashKey, content);
			HttpOperation op = new HttpOperation(url, req, this);
			HttpManager.getInstance().postOperation(op);
		}
	}
		
	/**
	 * Posts a network event only when the connection type differs from the last one seen.
	 */
	public void networkChange() {
		if(validKey) {
			String cnx = null;
			WifiManager wifi = null;
			try {
				wifi = (WifiManager) deviceInfo.getContext().getSystemService(Activity.WIFI_SERVICE);
				// The type follows whether Wi-Fi is enabled, not whether it is connected.
				if(wifi.isWifiEnabled()) {
					cnx = "wifi";
				} else {
					cnx = "gsm";
				}
			} catch (Throwable t) {
				// If the Wi-Fi state cannot be read, no event is sent and the last type is kept.
				Dlog.i("WebServiceApi.networkChange() "+"Unable to get wifi state");
				return;
			}

			if(!network.equals(cnx)) {
				network = cnx;

				String url = NETWORK + System.currentTimeMillis();
				Network.NetworkRequest req = new Network.NetworkRequest(sessionHashKey, cnx);
				HttpOperation op = new HttpOperation(url, req, this);

				HttpManager.getInstance().postOperation(op);
			}
		}
	}
	
	@Override
	public void onResponse(HttpOperation operation) {
		Dlog.d("WebServiceApi.onResponse("+operation+")");
		if(operation.status == Status.ERROR) {
			Dlog.d("WebServiceApi.onResponse("+operation+") ERROR");
			// An attempt of 1 or 2 is reposted; a third failure is dropped.
			if(operation.attempt < MAX_ATTEMPTS) {
				operation.status = Status.PENDING;
				HttpManager.getInstance().postOperation(operation);
			}
			return;
		}

		// Replies to other URLs need no handling and are ignored.
		if(operation.url.startsWith(CHECK_APP)) {
			onCheckAppResponse(new CheckApp.CheckAppResponse(operation.output));
		}
		else if(operation.url.startsWith(START_SESSION)) {
			onStartSessionResponse(new StartSession.StartSessionResponse(operation.output));
		}
	}
}
