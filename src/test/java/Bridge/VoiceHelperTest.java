/*
 * Checks VoiceHelper through Bridge_2.voiceHelper: recording, playback and failing requests, each
 * read back as the JSON answer its callback got.
 */
package Bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VoiceHelperTest extends AppTest {

    /** The answer that the n-th Lua call got. */
    static JSONObject answer(int n) throws Exception {
        // Counts only call lines, skipping retain and release, and parses from the first brace,
        // where the JSON answer starts.
        String call = lua().stream().filter(c -> c.startsWith("call ")).toList().get(n);
        return new JSONObject(call.substring(call.indexOf('{')));
    }

    @Test
    public void recordThenStopGivesPathAndDuration() throws Exception {
        Bridge_2.voiceHelper(1, "{\"event\":\"startRecord\",\"path\":\"voice/1.amr\"}");
        // Idling the main looper for 1500 ms also moves SystemClock forward, so the duration comes
        // out at exactly 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Bridge_2.voiceHelper(2, "{\"event\":\"stopRecord\"}");
        assertEquals(0, answer(0).getInt("code"));
        JSONObject stop = answer(1);
        assertEquals(0, stop.getInt("code"));
        assertEquals("voice/1.amr", stop.getString("path"));
        assertEquals(1500, stop.getLong("duration"));
    }

    @Test
    public void playAnswersWhenPlaybackCompletes() throws Exception {
        String file = Environment.getExternalStorageDirectory().getPath() + "/voice/2.amr";
        // The media info gives the file an 800 ms length, so nothing answers until the looper
        // passes 800 ms, and the 1000 ms idle lets playback complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(800, 0));
        Bridge_2.voiceHelper(3, "{\"event\":\"play\",\"path\":\"voice/2.amr\"}");
        assertEquals(Arrays.asList(), lua());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("call 3 {\"event\":\"play\",\"code\":0}", "release 3"), lua());
    }

    @Test
    public void badRequestsAnswerFailure() throws Exception {
        Bridge_2.voiceHelper(4, "{\"event\":\"rewind\"}");
        Bridge_2.voiceHelper(5, "{\"event\":\"stopRecord\"}");
        // An unknown event, stopRecord without a recording, and text that is not JSON each answer
        // code -1 with the exception's message.
        Bridge_2.voiceHelper(6, "not json");
        for (int n = 0; n < 3; n++) {
            assertEquals(-1, answer(n).getInt("code"));
        }
        assertEquals("unknown event: rewind", answer(0).getString("msg"));
        assertEquals("not recording", answer(1).getString("msg"));
    }
}
