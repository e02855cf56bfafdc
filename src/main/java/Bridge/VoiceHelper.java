package Bridge;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Voice messages: records the microphone into a file under external storage and plays it back.
 * Paths are relative to the external storage root, as in Bridge_2.delVoiceFiles. Each openEvent
 * answers its callback once with a JSON object holding event and code (0 done, -1 failed, with msg).
 */
public class VoiceHelper {
	static VoiceHelper mClient;
	MediaRecorder mRecorder;
	String mRecordPath;
	long mRecordStart;

	public static VoiceHelper getClient(Context context) {
		if (mClient == null) {
			mClient = new VoiceHelper();
		}
		return mClient;
	}

	/**
	 * jsonStr holds event (startRecord, stopRecord or play) and, for startRecord and play, path.
	 * play answers when the playback completes.
	 */
	public void openEvent(int callbackId, String jsonStr) {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			String event = json.getString("event");
			ret.put("event", event);
			if ("startRecord".equals(event)) {
				startRecord(json.getString("path"));
			} else if ("stopRecord".equals(event)) {
				ret.put("path", mRecordPath);
				ret.put("duration", stopRecord());
			} else if ("play".equals(event)) {
				play(callbackId, json.getString("path"));
				return;
			} else {
				throw new IllegalArgumentException("unknown event: " + event);
			}
			ret.put("code", 0);
		} catch (Exception e) {
			e.printStackTrace();
			ret.put("code", -1);
			ret.put("msg", String.valueOf(e.getMessage()));
		}
		Bridge_2.executeScriptHandler(callbackId, new JSONObject(ret).toString());
	}

	static String fullPath(String path) {
		return Bridge_2.getExternalStorageDirectory() + "/" + path;
	}

	void startRecord(String path) throws Exception {
		File file = new File(fullPath(path));
		file.getParentFile().mkdirs();
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			throw e;
		}
		mRecorder = recorder;
		mRecordPath = path;
		mRecordStart = SystemClock.elapsedRealtime();
	}

	/**
	 * Returns the milliseconds recorded.
	 */
	long stopRecord() {
		if (mRecorder == null) {
			throw new IllegalStateException("not recording");
		}
		try {
			mRecorder.stop();
		} finally {
			mRecorder.release();
			mRecorder = null;
		}
		return SystemClock.elapsedRealtime() - mRecordStart;
	}

	void play(final int callbackId, String path) throws Exception {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(fullPath(path));
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					Bridge_2.executeScriptHandler(callbackId, "{\"event\":\"play\",\"code\":0}");
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
			throw e;
		}
	}
}
