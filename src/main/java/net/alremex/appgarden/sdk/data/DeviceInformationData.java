/*
 * Gathers device, OS, network, app-version, stored-id and display facts into a string map once, in
 * the constructor, from the Context it is given. Each fact is read in its own try block, so a
 * failure only leaves that key out and the later ones still run. The device id is the one value
 * kept across runs: setDeviceId writes it to private SharedPreferences and to the map, a later
 * constructor reads it back, and hasDeviceId reports whether it is present.
 */
package net.alremex.appgarden.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

import net.alremex.appgarden.sdk.tools.Dlog;

public class DeviceInformationData extends HashMap<String,String>
{
	private static final String PREFS_NAME = "APPGARDEN_DEVICE_INFO_PREFS";
	
	private Context context = null;
	
	/**
	 * Short map keys; Infos copies every key as a JSON name and StartSession reads DEVICE_ID and
	 * CONNEXION, so renaming one changes what those requests send.
	 */
	public static final String LANGUAGE = "lng" ;
	public static final String BRAND = "mf" ;
	public static final String MODEL = "md" ;
	public static final String OS = "os" ;
	public static final String OS_VERSION = "osv" ;
	public static final String SDK_VERSION = "sdk" ;
	public static final String CONNEXION = "tc" ;
	public static final String CARRIER = "cr" ;
	public static final String APP_VERSION = "apvr" ;
	public static final String DEVICE_ID = "dId" ;
	
	public DeviceInformationData(Context ctx)
	{
		super();
		this.context = ctx;
		
		try
		{
			// Locale text such as en_US becomes en_us, since removeSpaces lowercases but keeps
			// underscores.
			put(LANGUAGE , removeSpaces(Locale.getDefault().toString()) );
			Dlog.d(LANGUAGE + " = " + get(LANGUAGE));
		}
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get Locale");
		}
		
		try
		{
			put(BRAND , removeSpaces(Build.MANUFACTURER) );
			Dlog.d(BRAND + " = " + get(BRAND));
		}
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get Brand");
		}
		
		try
		{
			put(MODEL , removeSpaces(Build.MODEL) );
			Dlog.d(MODEL + " = " + get(MODEL));
		}
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get Model");
		}
		
		put(OS , "Android");
		
		try
		{
			put(OS_VERSION , removeSpaces(Build.VERSION.RELEASE) );
			Dlog.d(OS_VERSION + " = " + get(OS_VERSION));
		}
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get os version");
		}
		
		try
		{
			// Zero-padded to three digits: API 9 gives 009 and API 23 gives 023, so string order
			// matches numeric order up to 999.
			put(SDK_VERSION , String.format("%03d", Build.VERSION.SDK_INT) );
			Dlog.d(SDK_VERSION + " = " + get(SDK_VERSION));
		}
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get sdk version");
		}
		
		try
		{
			// WIFI
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Only the adapter's on/off switch is checked, not whether a link is up; every other
			// case is stored as gsm.
			if (wifiMgr.isWifiEnabled()) // Wi-Fi adapter is ON
			{
				put(CONNEXION , "wifi");
			}
			else
			{
				put(CONNEXION , "gsm");
			}
			
			Dlog.d(CONNEXION + " = " + get(CONNEXION));
		}
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get wifi state");
		}
		
		try
		{
			// GSM
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = manager.getNetworkOperatorName();
			
			// Stored raw, without removeSpaces, so spaces and case are kept.
			put(CARRIER , carrierName);
			Dlog.d(CARRIER + " = " + get(CARRIER));
		}
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get carrier name");
		}
		
		try 
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			  
			// A versionName of 1.2 beta is stored as 1.2beta; a null versionName is stored as a
			// null value.
			put(APP_VERSION , removeSpaces(pi.versionName));
			Dlog.d(APP_VERSION + " = " + get(APP_VERSION));
		} 
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get application version");
		}
		
		try 
		{
			// The id only exists after setDeviceId has stored one; an empty stored value is treated
			// as absent.
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String deviceId = settings.getString(DEVICE_ID,"");
			if (!"".equals(deviceId))
			{
				put(DEVICE_ID , deviceId);
				Dlog.d(DEVICE_ID + " = " + get(DEVICE_ID));
			}
		} 
		catch (Throwable t)
		{
			Dlog.i("DeviceInformationData() Unable to get device id");
		}
		
		// get screen information
		try 
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			
			DisplayMetrics dm = new DisplayMetrics();
			// The same Display is read through its own getters and through the filled
			// DisplayMetrics, giving both raw and density values under disp.* keys.
			disp.getMetrics(dm);
		
			put("disp.width", Integer.toString(disp.getWidth()));
			put("disp.height", Integer.toString(disp.getHeight()));
			put("disp.pixelFormat", Integer.toString(disp.getPixelFormat()));
		    put("disp.refreshRate", Float.toString(disp.getRefreshRate()));
		    put("disp.metrics.density", Float.toString(dm.density));
		    put("disp.metrics.scaledDensity", Float.toString(dm.scaledDensity));
		    put("disp.metrics.widthPixels", Integer.toString(dm.widthPixels));
		    put("disp.metrics.heightPixels", Integer.toString(dm.heightPixels));
		    put("disp.metrics.xdpi", Float.toString(dm.xdpi));
		    put("disp.metrics.ydpi", Float.toString(dm.ydpi));
		    		    
		} 
		catch (RuntimeException e) 
		{
			// Only RuntimeException is caught here, unlike the Throwable catches above, so an
			// Error from this block leaves the constructor.
			Dlog.e("DeviceInformationData() Unable to put display details",e);
		} 
		
		
		
		try {
			   StringBuffer sb = new StringBuffer();
			   PackageManager lPackageManager = context.getPackageManager();
			   // The method and each result's public name field are looked up by reflection, so a
			   // missing method or field throws and lands in the Throwable catch below.
			   Method mthd = PackageManager.class.getMethod("getSystemAvailableFeatures", null);
			   Object[] lRetObjects = (Object[]) mthd.invoke(lPackageManager);
			  
			   java.lang.reflect.Field lField = null;
			   String lFeature;
			   int count = 0;
			   for (Object lObject : lRetObjects) {
			    lField = lObject.getClass().getField("name");
			    lFeature = (String) lField.get(lObject);
			   
			    // Features with a null name are skipped; count keeps the separator off the first
			    // entry, so names a and b give "a", "b".
			    if (null != lFeature) {
			     if (count > 0)
			      sb.append(", ");
			     sb.append("\"").append(lFeature).append("\"");
			     count++;
			    }
			   }
			  
			}
			catch (Throwable t)
			{
			    Dlog.w("unable to get device features",t);
			}
	}
	
	/**
	 * True only for a non-null id, which the constructor adds for a non-empty stored value and
	 * setDeviceId adds directly.
	 */
	public boolean	hasDeviceId()
	{
		if (get(DEVICE_ID) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void setDeviceId(String deviceId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DEVICE_ID, deviceId);
		// The map is updated before commit, so it holds the new id even if the write to storage
		// fails; commit writes synchronously.
		put(DEVICE_ID , deviceId);
	    // Commit the edits!
	    editor.commit();
	}
	
	/**
	 * Strips hyphens, spaces, straight and curly apostrophes and question marks, then lowercases:
	 * Samsung Galaxy-S becomes samsunggalaxys. Null and empty input come back unchanged.
	 */
	private String removeSpaces(String in)
	{
		if (in == null) return null;
		if (in.length() == 0) return in;
		
		// Remove spaces and punctuation
		in = in.replace("-", "");
		in = in.replace(" ", "");
		in = in.replace("'", "");
		in = in.replace("\u2019", "");
		in = in.replace("?", "");
		
		// put all word to lower case
		in = in.toLowerCase();
		
		return in; 
	}
	
	public Context getContext() 
	{
		return context;
	}

}
