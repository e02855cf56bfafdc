/*
 * Exposes Android device services to the Lua side of a Cocos2d-x game through static methods that
 * share the activity and system managers stored by setContext. Lua callbacks arrive as integer
 * function ids. executeScriptHandler runs them on the GL thread and releases them unless asked to
 * retain them. registerEventHandler keeps named ids retained in mHandlers until
 * unregisterEventHandler releases them. Other methods query storage space, assets, manifest
 * meta-data, runtime permissions, location and connectivity, and toast and clipboard work is
 * posted to the UI thread.
 */
package Bridge;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * core bridge
 */
public class Bridge_2 {
	/**
	 * Log tag used by the event handler and location methods.
	 */
	static String TAG = "Bridge";
	static Cocos2dxActivity mContext;
	/**
	 * Maps event names to retained Lua function ids; a stored id stays retained until
	 * unregisterEventHandler releases it.
	 */
	static HashMap<String, Integer> mHandlers;
	static TelephonyManager mTelephonyManager;
	static LocationManager mLocationManager;
	static PowerManager.WakeLock wl = null;
	/**
	 * Request codes passed to requestPermissions; the activity's permission result callback gets
	 * them back, which tells the location request (4) apart from the recording request (5).
	 */
	public static int REQUEST_GPS_PERMISSION_CODE = 4;
	public static int REQUEST_AUDIO_RECORD_PERMISSION_CODE = 5;
	
    /**
     * Must run before any other method here, since they all read mContext, mHandlers or
     * mLocationManager. Calling it again swaps in a new empty handler map, and the ids retained in the
     * old map are not released.
     */
    public static void setContext(Cocos2dxActivity context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) context
    			.getSystemService(Context.TELEPHONY_SERVICE);
    	mHandlers = new HashMap<String, Integer>();
    	mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }
    
    /**
     * Posted to the UI thread because a Toast must be shown from there; the text is always shown
     * with Toast.LENGTH_SHORT.
     */
    public static void showJavaToast(final String data,final int duration,final int xOffset,final int yOffset) { 
        mContext.runOnUiThread(new Runnable() {
        	@Override
            public void run() {
        		Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
        	}
        });
    }
    
    /**
     * Lua functions must be called on the GL thread that owns the Lua state, so the call is queued
     * with runOnGLThread and this method returns at once. An id of 0 means no callback and does
     * nothing. With isRetain false the id is released after its single call, so it must not be
     * used again; event handlers pass true to keep theirs alive.
     */
    public static void executeScriptHandler(final int scriptHandlerId, final String data, final boolean isRetain) {
    	mContext.runOnGLThread(new Runnable() {
    		@Override
            public void run() {
    			if (scriptHandlerId != 0) {
    				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandlerId, data);
    				if (!isRetain) {
    					Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandlerId);
    				}
    			}
    		}
    	});
    }
    
    /**
     * One-shot form: the callback is released after it runs.
     */
    public static void executeScriptHandler(final int scriptHandlerId, final String data) {
    	executeScriptHandler(scriptHandlerId, data, false);
    }

    /**
     * Path of the shared external storage root, also used as the base folder by delVoiceFiles.
     */
    public static String getExternalStorageDirectory() {
    	return Environment.getExternalStorageDirectory().getPath();
    }


    /**
     * Returns the free space in MiB on the filesystem holding the cache dir. Both factors are long,
     * so the product does not overflow. For example, 262144 free blocks × 4096 bytes gives 1024.
     */
    public static int getDataTotalSize() {  
    	String path = mContext.getCacheDir().getAbsolutePath();
        StatFs sf = new StatFs(path);  
        long blockSize = sf.getBlockSize();  
        long availCount = sf.getAvailableBlocks();
        // The cast to int happens only after dividing down to MiB.
        return (int)(availCount * blockSize / 1024 / 1024);
    }
    
    /**
     * Free MiB on external storage. For example, 4096 × 524288 / 1024 / 1024 gives 2048.
     */
    public static int getSdAvailableSize() {  
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs sf = new StatFs(path);  
        long blockSize = sf.getBlockSize();  
        long availCount = sf.getAvailableBlocks();
        return (int)(blockSize * availCount / 1024 / 1024);  
    }


	/**
	 * Reads a whole asset into a String, copying it in 1024-byte chunks into memory and decoding
	 * with the platform default charset. Returns null when the context or path is null, or when
	 * opening or reading fails.
	 */
	public static String readFileFromAssets(String filePath) {
		String resultString = null;
		if (mContext != null && filePath != null) {
			try {
				AssetManager am = mContext.getAssets();
				InputStream is = am.open(filePath);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int nRead;
				byte[] data = new byte[1024];
				while ((nRead = is.read(data)) != -1) {
					outputStream.write(data, 0, nRead);
				}
				outputStream.close();
				is.close();
				resultString = outputStream.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return resultString;
	}
    
    /**
     * Reads one string entry from the application's manifest meta-data; Bundle.getString gives
     * null when the key is absent or not a string, and a NameNotFoundException also yields null.
     */
    public static String getMetaData(String name) {
    	String value = null;
    	try {
    		ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
    		value = info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return value;
    }
    
    /**
     * Serialises every manifest meta-data entry into one JSON object string, e.g.
     * {"channel":"x","level":3}, keeping each value's type; any exception yields null.
     */
    public static String getMetaData() {
    	String ret = null;
    	try {
    		ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle metaData = info.metaData;
    		Set<String> keys = metaData.keySet(); 
    		
    		JSONObject json = new JSONObject();
    		for (String key : keys) {
    			json.put(key, metaData.get(key));
    		}
    		ret = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ret;
    }
    /**
     * Returns the app's package name.
     */
    public static String getPackageName() {
    	return mContext.getPackageName();
    }
    
    /**
     * Retains the Lua function so it outlives the call that registered it; the matching release
     * happens in unregisterEventHandler.
     */
    public static void registerEventHandler(String handlerName, int handlerId) {
    	mHandlers.put(handlerName, handlerId);
    	Cocos2dxLuaJavaBridge.retainLuaFunction(handlerId);
    }
    
    public static void unregisterEventHandler(String handlerName) {
    	// An unknown name reads as 0 and releases nothing.
    	int handlerId = mHandlers.containsKey(handlerName) ? mHandlers.get(handlerName) : 0;
    	if (handlerId != 0) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(handlerId);
    	}
    	// Removal follows the release, so the map never keeps an id that has already been
    	// released.
    	mHandlers.remove(handlerName);
    }
    
    public static void unregisterEventHandler() {
    	// iterate over a copy, since each call removes its key from the map
    	Iterator<String> iterator = new ArrayList<String>(mHandlers.keySet()).iterator();     
    	while(iterator.hasNext()){
    		String key = iterator.next(); 
    		unregisterEventHandler(key);
    	}
    	mHandlers.clear();
    }
    
    public static void executeEventHandler(String handlerName, String data) {
    	// An unknown name reads as 0 and only warns. The call retains the handler, so an event can
    	// fire many times.
    	int handlerId = mHandlers.containsKey(handlerName) ? mHandlers.get(handlerName) : 0;
    	if (handlerId == 0) {
    		Log.w(TAG, "executeEventHandler failed! handlerId not found");
    	} else {
    		executeScriptHandler(handlerId, data, true);
    	}
    }
    
    /**
     * Fires the event with an empty string as its payload.
     */
    public static void executeEventHandler(String handlerName) {
    	executeEventHandler(handlerName, "");
    }

    /**
     * Forwards the Lua callback id and JSON arguments to the VoiceHelper client built from the
     * shared activity.
     */
    public static void voiceHelper(int callbackId, String jsonStr) {
		VoiceHelper.getClient(mContext).openEvent(callbackId,jsonStr);
	}
    /**
     * On API 23 and above, asks in one dialog for whichever of audio recording and external
     * storage writing is not yet granted, and returns true even when both are already held. Below
     * API 23 it returns false without checking, since those releases grant permissions at install.
     * The user's answer arrives later in the activity's permission callback with
     * REQUEST_AUDIO_RECORD_PERMISSION_CODE.
     */
    public static boolean requestRecordPermissions() {
    	boolean request = false;
	    if (android.os.Build.VERSION.SDK_INT >= 23) {
	    	
	    	int audio_record_permission = mContext.getPackageManager().checkPermission("android.permission.RECORD_AUDIO",mContext.getPackageName());
			int write_storage_permission = mContext.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", mContext.getPackageName());
			List<String> permissions = new ArrayList<String>();
			if (audio_record_permission != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.RECORD_AUDIO");
			}

			if (write_storage_permission != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
			}
			if (!permissions.isEmpty()) {
				mContext.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_AUDIO_RECORD_PERMISSION_CODE);
			}
	        request = true;
	    } else {
	        request = false;
	    }
	    return request;
	}

	/**
	 * Uses PackageManager.checkPermission, which works on every API level, unlike
	 * Context.checkSelfPermission.
	 */
	public static boolean isAudioRecordPermissionEnabled() {
		int audio_record_permission = mContext.getPackageManager().checkPermission("android.permission.RECORD_AUDIO",mContext.getPackageName());
		return audio_record_permission == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isWriteStoragePermissionEnabled() {
		int write_storage_permission = mContext.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", mContext.getPackageName());
		return write_storage_permission == PackageManager.PERMISSION_GRANTED;
	}
	 //删除音频文件
	public static void delVoiceFiles(String filePath){
		String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + filePath;
		try {
			boolean ret = delAllFile(folderPath);
			File folder = new File(folderPath);
			folder.delete(); //删除空文件夹
			Log.d("TAG", "delete voice files:" + ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursively deletes everything inside path but leaves path itself. Returns false when path
	 * is missing or is not a directory. Otherwise it is true only when at least one subdirectory
	 * was met, so a folder holding only files also returns false.
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// A separator is added only when path lacks a trailing one, e.g. "voice" and "a.amr"
			// become "voice/a.amr".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Children go first so the directory is empty when temp.delete runs.
				delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件
				temp.delete();//再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Posts the clipboard write to the UI thread. The try block only covers building and posting
	 * the Runnable, so a failure inside run is not caught here.
	 */
	public static void copyToClipboard(final String text)
	{
		final Context context = mContext;
		try {
			Log.d("cocos2dx", "copyToClipboard " + text);
			Runnable runnable = new Runnable() {
				public void run() {

					// Uses the android.content.ClipboardManager setText form, which writes plain
					// text.
					ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(text);
				}
			};
			mContext.runOnUiThread(runnable);
		} catch(Exception e) {
			Log.d("cocos2dx", "copyToClipboard error");

			e.printStackTrace();
		}
	}

	//Check GPS
	public static int isGPSEnabled(){
		int GPSEnabled = 0;
		try
        {
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)? 1 : 0;
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
		return GPSEnabled;
	}
	/**
	 * On API 23 and above, asks in one dialog for fine and coarse location if either is missing;
	 * the answer comes back to the activity with REQUEST_GPS_PERMISSION_CODE. Below API 23 it
	 * reads the last known location directly.
	 */
	public static void getGPSPermission(){

		if(android.os.Build.VERSION.SDK_INT>=23) {
			int fine_location_permission = mContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
			int coarse_location_permission = mContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
			List<String> permissions = new ArrayList<String>();
			if (fine_location_permission != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.ACCESS_FINE_LOCATION");
			}

			if (coarse_location_permission != PackageManager.PERMISSION_GRANTED) {
				permissions.add("android.permission.ACCESS_COARSE_LOCATION");
			}
			if (!permissions.isEmpty()) {
				mContext.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_GPS_PERMISSION_CODE);
			}

		}else{
			getGPSLocation();
		}
	}
	/**
	 * Opens the system location settings screen so the user can switch providers on.
	 */
	public static void  goToGPSSetting(){
		Intent panel = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		mContext.startActivity(panel);
	}

	/**
	 * Builds "lat,lng" from the last known fix without requesting a fresh one, e.g. 31.23 and
	 * 121.47 give "31.23,121.47". GPS is tried first and needs fine-location permission on API
	 * 23+. The network provider is tried only when GPS gave nothing, and needs coarse-location
	 * permission. Returns "" when neither yields a fix or on any exception.
	 */
	public static String getGPSLocation()
	{
		String result = "";
		try {
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.i(TAG,"GPS");
				Location location = null;
				if(android.os.Build.VERSION.SDK_INT>=23) {
					int fine_location_permission = mContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
					if (fine_location_permission == PackageManager.PERMISSION_GRANTED) {
						location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
				}else{
					location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (location != null) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					// A 0,0 GPS fix is treated as no fix, so the network provider is tried next.
					if (lat != 0 || lng != 0) {
						result = lat + "," + lng;
						Log.i(TAG,"GPS location:" + result);
					}
				} else {
					Log.i(TAG,"GPS location is null");
				}
			}

			if (result.isEmpty() && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Log.i(TAG,"NETWORK");
				Location location = null;
				if(android.os.Build.VERSION.SDK_INT>=23) {
					int coarse_location_permission = mContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
					if (coarse_location_permission == PackageManager.PERMISSION_GRANTED) {
						location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}else{
					location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (location != null) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					// Unlike the GPS branch, a 0,0 network fix is accepted.
					result = lat + "," + lng;
					Log.i(TAG,"NETWORK location:" + result);
				} else {
					Log.i(TAG,"Network location is null");
				}
			}

		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return result;
	}

	 /**
	  * Takes its own Context, so it does not depend on setContext; true only when an active
	  * network exists and is CONNECTED.
	  */
	 public static boolean isNetworkAvailable(Context ctx) {
		    ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		    return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		/**
		 * Encodes the bitmap as PNG, which is lossless, so the quality argument of 100 does not
		 * change the output. With needRecycle the bitmap's pixels are freed right after encoding,
		 * so the caller must not draw it afterwards.
		 */
		public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	        if (needRecycle) {
	            bmp.recycle();
	        }

	        // The stream already holds the whole encoded image, so recycling the bitmap before
	        // this point loses nothing.
	        byte[] result = output.toByteArray();
	        try {
	            output.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return result;
	    }

}
