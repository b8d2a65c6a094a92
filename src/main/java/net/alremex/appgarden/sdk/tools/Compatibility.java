package net.alremex.appgarden.sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * This is a class of utilities to prevent compatibility issues.
 * @ignore
 */
public class Compatibility {
	/**
	 * Get the Android API level in order to prevent compatibility issues.
	 * @return The APILevel available on this phone
	 */
	public static int getAPILevel(){
		// Stays -1 only if the fallback itself fails to run; every caught case below overwrites it
		// with the parsed legacy string.
		int apilevel=-1;
		try{
			// Read by reflection so the class still loads on platforms whose Build.VERSION lacks
			// the SDK_INT field.
			Field field = Build.VERSION.class.getField("SDK_INT");
	    	// Static field, so the receiver passed to getInt is null.
	    	apilevel=field.getInt(null);
	    }catch(SecurityException ex){ //Fall back to the legacy Build.VERSION.SDK string
	    	// Integer.parseInt throws NumberFormatException if the SDK string is not a plain
	    	// number, and nothing here catches it.
	    	apilevel = Integer.parseInt(Build.VERSION.SDK);
	    } catch (NoSuchFieldException e) {
	    	//Fall back to the legacy Build.VERSION.SDK string
	    	apilevel = Integer.parseInt(Build.VERSION.SDK);
		} catch (IllegalArgumentException e) {
			//Fall back to the legacy Build.VERSION.SDK string
			apilevel = Integer.parseInt(Build.VERSION.SDK);
		} catch (IllegalAccessException e) {
			//Fall back to the legacy Build.VERSION.SDK string
			apilevel = Integer.parseInt(Build.VERSION.SDK);
		}
	    return apilevel;
	}
	
	/**
	 * Check if Manifest permissions are correct.
	 * @param context Context whose package permissions are checked
	 */
	public static void checkPermissions(Context context){
		// Only logs missing permissions and never throws, so the SDK carries on and fails later if
		// one is absent.
		PackageManager pm = context.getPackageManager();
		if(pm.checkPermission(android.Manifest.permission.INTERNET, context.getPackageName()) == PackageManager.PERMISSION_DENIED){
			Dlog.e(context.getPackageName()+" should be granted permission "+android.Manifest.permission.INTERNET+" if you want the AppGarden SDK working.");
		}
		if(pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) == PackageManager.PERMISSION_DENIED){
			Dlog.e(context.getPackageName()+" should be granted permission "+android.Manifest.permission.ACCESS_WIFI_STATE+" if you want the AppGarden SDK giving you correct connexion information.");
		}
		// READ_LOGS is reported with the same wording as INTERNET even though ordinary
		// applications are usually not granted it.
		if(pm.checkPermission(android.Manifest.permission.READ_LOGS, context.getPackageName()) == PackageManager.PERMISSION_DENIED){
			Dlog.e(context.getPackageName()+" should be granted permission "+android.Manifest.permission.READ_LOGS+" if you want the AppGarden SDK working.");
		}
		if(pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_DENIED){
			Dlog.e(context.getPackageName()+" should be granted permission "+android.Manifest.permission.ACCESS_NETWORK_STATE+" if you want the AppGarden SDK working.");
		}
	}
}
