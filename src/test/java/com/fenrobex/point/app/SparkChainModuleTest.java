/*
 * Drives the SparkChainModule native module through the React instance that AppStart.boot returns.
 * Each method is called by name with the argument list JS would pass, and the tests check the
 * settled promise and the emitted events. Every call goes through call, which polls the promise
 * for about five seconds; resolved and assertRejects build on it. Events reach the test through
 * the JS module listener installed in boot, as name and payload pairs, and event consumes them in
 * order. Most tests must run initSDK first, since callsBeforeInitReject shows that the feature
 * inits reject without it.
 */
package com.fenrobex.point.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.fenrobex.point.host.AppStart;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SparkChainModule's jobs S1-S6 through the module as MainApplication registers it. */
@RunWith(RobolectricTestRunner.class)
public class SparkChainModuleTest {

    /**
     * The module listener fills this queue and event drains it; blocking polls let event wait up
     * to five seconds for each emission.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private ReactInstanceManager host;

    @Before
    public void boot() throws Exception {
        host = AppStart.boot();
        // Each emitted call carries the event name in args[0] and its payload in args[1]; the
        // payload is converted to plain Java maps and lists so tests can read it with Map.get and
        // equals.
        host.setJSModuleListener((module, method, args) -> events.add(new Object[]{args[0], Arguments.toJava(args[1])}));
    }

    @After
    public void destroy() {
        // Destroyed after each test so the next boot starts with a fresh module and no SDK state
        // left from the previous test.
        host.destroy();
    }

    private PromiseImpl call(String method, Object... args) throws Exception {
        // A PromiseImpl with no callbacks only records its outcome, which the loop below polls.
        PromiseImpl promise = new PromiseImpl(null);
        host.callMethod("SparkChainModule", method, Arrays.asList(args), promise);
        // Polls every 10 ms for at most 500 rounds, about five seconds, and then fails the test if
        // the module never settled the promise.
        for (int i = 0; i < 500 && !promise.isSettled(); i++) {
            Thread.sleep(10);
        }
        assertTrue(method + " settled", promise.isSettled());
        return promise;
    }

    private Object resolved(String method, Object... args) throws Exception {
        PromiseImpl promise = call(method, args);
        // On rejection the failure message shows the code and message, so an unexpected rejection
        // is readable in the test report.
        assertTrue(method + ": " + promise.getCode() + " " + promise.getMessage(), promise.isResolved());
        return Arguments.toJava(promise.getValue());
    }

    private void assertRejects(String code, String method, Object... args) throws Exception {
        // Only the rejection code is compared; a resolved promise has no code and fails this
        // assertion.
        assertEquals(method, code, call(method, args).getCode());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> event(String name) throws Exception {
        // Takes events in arrival order and discards those with other names, so a consumed event
        // cannot be matched again; the search ends once five seconds pass without any event.
        for (Object[] e = events.poll(5, TimeUnit.SECONDS); e != null; e = events.poll(5, TimeUnit.SECONDS)) {
            if (name.equals(e[0])) {
                return (Map<String, Object>) e[1];
            }
        }
        throw new AssertionError("no " + name + " event");
    }

    private void initSDK() throws Exception {
        // All seven arguments are passed, with three trailing nulls for the optional ones; a
        // successful init resolves with 0.
        assertEquals(0, resolved("initSDK", "id", "key", "secret", "uid", null, null, null));
    }

    @Test
    public void sdkLifecycle() throws Exception {
        // An empty key and secret make init reject with E_INIT_FAILED and a fixed message, and
        // they leave the SDK uninitialized.
        PromiseImpl emptyKey = call("initSDK", "id", "", "", "", null, null, null);
        assertEquals("E_INIT_FAILED", emptyKey.getCode());
        assertEquals("应用 ApiKey & ApiSecret 校验失败，请检查配置", emptyKey.getMessage());
        assertEquals(false, resolved("isSDKInitialized"));
        initSDK();
        assertEquals(true, resolved("isSDKInitialized"));
        // unInitSDK resolves with 0 and returns the module to the uninitialized state.
        assertEquals(0, resolved("unInitSDK"));
        assertEquals(false, resolved("isSDKInitialized"));
    }

    @Test
    public void fileTranscriptionDescribesTheUploadedFile() throws Exception {
        initSDK();
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "memo.wav");
        // 64000 zero bytes: at 16 kHz 16-bit mono, or 32 bytes per ms, this is the 2000 ms
        // expected as originalDuration below.
        Files.write(audio.toPath(), new byte[64000]);
        resolved("initRAASR", "raasr-key");
        resolved("setRAASRParams", "cn", "en", null, null);
        resolved("uploadRAASRFile", audio.getPath(), "req");
        // The upload resolves first and the order arrives later as a RAASRResult event with status
        // 0; getRAASRResult needs that event's orderId.
        Map<String, Object> order = event("RAASRResult");
        assertEquals(0, order.get("status"));
        resolved("getRAASRResult", order.get("orderId"), null);
        // The second RAASRResult is the finished order with status 4; its orderResult names the
        // file and byte count, and its translation carries the target language set above.
        Map<String, Object> result = event("RAASRResult");
        assertEquals(4, result.get("status"));
        assertEquals(2000.0, result.get("originalDuration"));
        assertTrue(result.get("orderResult").toString().contains("\"file\":\"memo.wav\",\"bytes\":64000"));
        assertEquals("[en] memo.wav", ((Map<?, ?>) ((List<?>) result.get("transResult")).get(0)).get("dst"));
        resolved("stopRAASR");
    }

    @Test
    public void realTimeTranscriptionReportsWhatWasWritten() throws Exception {
        initSDK();
        resolved("initRTASR", "rtasr-key");
        resolved("setRTASRParams", Map.of("targetLanguage", "en"));
        resolved("startRTASR", "s1");
        assertEquals("started", event("RTASRStateChanged").get("state"));
        // 24000 bytes, 750 ms at 32 bytes per ms, are written before the microphone starts.
        resolved("writeRTASRAudioChunk", Base64.getEncoder().encodeToString(new byte[24000]), "s1");
        resolved("startMicrophoneRTASRStream", "s1");
        assertEquals("microphone_started", event("RTASRStateChanged").get("state"));
        // a second of 16 kHz 16-bit audio is reported: the chunk written and the microphone's first 0.5 s read
        Map<String, Object> partial = event("RTASRResult");
        // 24000 written bytes plus 16000 bytes from half a second of microphone audio give 40000
        // bytes, and 40000 / 32 bytes per ms gives 1250 ms.
        assertEquals("received 40000 bytes, 1250 ms", partial.get("data"));
        assertEquals("[en] received 40000 bytes, 1250 ms", ((Map<?, ?>) partial.get("transResult")).get("dst"));
        assertEquals("s1", partial.get("sessionId"));
        resolved("stopMicrophoneRTASRStream");
        // Stopping with false is followed by a final RTASRResult with status 2 and then by the
        // stopped state.
        resolved("stopRTASR", false);
        assertEquals(2, event("RTASRResult").get("status"));
        assertEquals("stopped", event("RTASRStateChanged").get("state"));
    }

    @Test
    public void llmStreamsAndAnswersFromTheQuestion() throws Exception {
        initSDK();
        resolved("initLLM", null, null);
        // llmArun resolves before the answer is ready; the answer arrives as LLMResult pieces that
        // carry the usrContext given here.
        resolved("llmArun", "how are you", "ctx");
        StringBuilder answer = new StringBuilder();
        // Pieces are concatenated until one has status 2, and that last piece carries the token
        // totals.
        for (Map<String, Object> piece = event("LLMResult"); ; piece = event("LLMResult")) {
            assertEquals("ctx", piece.get("usrContext"));
            answer.append(piece.get("content"));
            if (piece.get("status").equals(2)) {
                // The 3 prompt words of "how are you" plus the 5 answer words of "You said: how
                // are you".
                assertEquals(3 + 5, piece.get("totalTokens"));
                break;
            }
        }
        assertEquals("You said: how are you", answer.toString());
        // llmRun returns the whole answer in its resolved value rather than through events.
        assertEquals("You said: fine", ((Map<?, ?>) resolved("llmRun", "fine", null)).get("content"));
        resolved("llmStop");
        resolved("clearLLMHistory");
        resolved("destroyLLM");
        // After destroyLLM the same call rejects as if initLLM had never run.
        assertRejects("E_LLM_NOT_INIT", "llmRun", "fine", null);
    }

    @Test
    public void translationMarksTheTargetLanguage() throws Exception {
        initSDK();
        resolved("initITS", "cn", "en", "itrans");
        // The userTag t1 comes back on the ITSResult event.
        resolved("translateRun", "你好", "t1");
        Map<String, Object> result = event("ITSResult");
        assertEquals("t1", result.get("userTag"));
        assertEquals("[en] 你好", ((Map<?, ?>) result.get("transResult")).get("dst"));
        // A null source keeps the current one while the target switches to ja, as the next
        // result's prefix shows.
        resolved("setITSLanguages", null, "ja");
        resolved("translateRun", "你好", null);
        assertEquals("[ja] 你好", ((Map<?, ?>) event("ITSResult").get("transResult")).get("dst"));
        resolved("destroyITS");
        assertRejects("E_ITS_NOT_INIT", "translateRun", "你好", null);
    }

    @Test
    public void onlineTtsWritesPlaysAndCompletesOnce() throws Exception {
        initSDK();
        // The surrounding spaces are trimmed, so the playing state reports "hello".
        resolved("playOnlineTTS", " hello ", Map.of("sessionId", "t1"));
        assertEquals("started", event("OnlineTTSStateChanged").get("state"));
        Map<String, Object> playing = event("OnlineTTSStateChanged");
        assertEquals("playing", playing.get("state"));
        assertEquals("hello", playing.get("text"));
        File speech = new File(playing.get("filePath").toString());
        // The test expects 5 * 10 * 417 = 20850 bytes for the 5 characters of the trimmed text.
        assertEquals(5 * 10 * 417, speech.length());
        // Completion is posted to the main looper, so 1400 ms of looper time must be advanced
        // before the completed state can arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        Map<String, Object> completed = event("OnlineTTSStateChanged");
        assertEquals("completed", completed.get("state"));
        assertEquals("t1", completed.get("sessionId"));
        // The speech file is deleted once playback completes.
        assertFalse(speech.exists());
        assertEquals(0, resolved("stopOnlineTTS"));
        // A short wait lets any late state event reach the queue; a stop after completion must
        // emit none.
        Thread.sleep(50);
        assertTrue(events.stream().noneMatch(e -> "OnlineTTSStateChanged".equals(e[0])));
    }

    @Test
    public void callsBeforeInitReject() throws Exception {
        // An empty app id is refused with its own code, before the SDK is initialized.
        assertRejects("E_INVALID_APP_ID", "initSDK", "", "key", "secret", "uid", null, null, null);
        assertRejects("E_NOT_INITIALIZED", "initRAASR", "raasr-key");
        assertRejects("E_NOT_INITIALIZED", "initRTASR", "rtasr-key");
        assertRejects("E_NOT_INITIALIZED", "initLLM", null, null);
        assertRejects("E_NOT_INITIALIZED", "initITS", "cn", "en", "itrans");
        assertRejects("E_NOT_INITIALIZED", "playOnlineTTS", "hello", null);
        // Without initRAASR the upload rejects with the not-initialized code, before the missing
        // path matters.
        assertRejects("E_RAASR_NOT_INIT", "uploadRAASRFile", "/no/file", "req");
        assertRejects("E_LLM_NOT_INIT", "llmArun", "hello", null);
    }

    @Test
    public void llmWindowMemoryKeepsTheLastTurnsUntilCleared() throws Exception {
        initSDK();
        // A window memory of size 1 keeps only the most recent question-and-answer turn.
        resolved("initLLM", null, Map.of("type", "window", "size", 1));
        resolved("llmRun", "one two", null);
        resolved("llmRun", "three", null);
        // the window holds only the turn "three" (1 word + 3 answered), not "one two"
        assertEquals(1 + 4, ((Map<?, ?>) resolved("llmRun", "four", null)).get("promptTokens"));
        resolved("clearLLMHistory");
        // After clearLLMHistory the prompt counts only the single word "four".
        assertEquals(1, ((Map<?, ?>) resolved("llmRun", "four", null)).get("promptTokens"));
    }

    @Test
    public void rtasrRefusesAudioBeforeStartAndTheMicrophoneWithoutPermission() throws Exception {
        initSDK();
        // Before initRTASR the write fails with return code -1, and after init but before start it
        // fails with -2; the message embeds that code.
        assertEquals("写入RTASR音频失败，返回码: -1", call("writeRTASRAudioChunk", "AAAA", null).getMessage());
        resolved("initRTASR", "rtasr-key");
        assertEquals("写入RTASR音频失败，返回码: -2", call("writeRTASRAudioChunk", "AAAA", null).getMessage());
        // Starting the microphone requires a running session.
        assertRejects("E_RTASR_NOT_RUNNING", "startMicrophoneRTASRStream", (Object) null);
        resolved("startRTASR", (Object) null);
        // Once the session runs, a chunk that is not valid Base64 gets its own rejection code.
        assertRejects("E_RTASR_INVALID_CHUNK", "writeRTASRAudioChunk", "not base64!", null);
        // Robolectric denies RECORD_AUDIO, so the microphone start must reject with the permission
        // code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertRejects("E_RECORD_AUDIO_PERMISSION", "startMicrophoneRTASRStream", (Object) null);
        // stopRTASR with true resolves with a non-null value.
        assertNotNull(resolved("stopRTASR", true));
    }
}
