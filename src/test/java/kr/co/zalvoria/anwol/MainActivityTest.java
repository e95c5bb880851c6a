/*
 * Robolectric tests drive MainActivity's "Speaker" plugin through the same JavaScript bridge a web
 * page would use, then check AudioManager's mode and communication device. Setup fakes an
 * installed WebView package, starts the activity and offers the speaker and earpiece as
 * communication devices. Each test sends plugin calls through call() and reads the plugin's reply
 * from the JavaScript the WebView last evaluated.
 */
package kr.co.zalvoria.anwol;

import static android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
import static android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.webkit.WebView;
import com.getcapacitor.MessageHandler;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;
  private AudioManager am;
  /**
   * Setup makes these the only available communication devices, so route assertions compare
   * against these exact objects.
   */
  private final AudioDeviceInfo speaker = device(TYPE_BUILTIN_SPEAKER), earpiece = device(TYPE_BUILTIN_EARPIECE);

  @Before
  public void start() {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.android.webview";
    webView.versionName = "120.0";
    ShadowWebView.setCurrentWebViewPackage(webView);
    activity = Robolectric.setupActivity(MainActivity.class);
    am = activity.getSystemService(AudioManager.class);
    shadowOf(am).setAvailableCommunicationDevices(Arrays.asList(speaker, earpiece));
  }

  @Test
  public void startsWithSpeakerPlugin() {
    assertNotNull(activity.getBridge().getPlugin("Speaker"));
    assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
  }

  @Test
  public void setRoutesToSpeakerOrEarpiece() throws Exception {
    assertTrue(call("set", "{\"on\":true}").contains("\"data\":{\"on\":true}"));
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
    assertEquals(speaker, am.getCommunicationDevice());
    // Options without "on" are answered as off and route to the earpiece.
    assertTrue(call("set", "{}").contains("\"data\":{\"on\":false}"));
    assertEquals(earpiece, am.getCommunicationDevice());
    // With only the speaker left, asking for the earpiece leaves no communication device set.
    shadowOf(am).setAvailableCommunicationDevices(Arrays.asList(speaker));
    call("set", "{\"on\":false}");
    assertNull(am.getCommunicationDevice());
  }

  @Test
  public void resetClearsRoute() throws Exception {
    call("set", "{\"on\":true}");
    assertTrue(call("reset", "{}").contains("\"success\":true"));
    assertNull(am.getCommunicationDevice());
    assertEquals(AudioManager.MODE_NORMAL, am.getMode());
  }

  /**
   * Posts a message shaped like a bridge call with callbackId 1, then waits for a no-op task
   * queued behind it on the bridge executor, so the plugin call is handled before the result is
   * read.
   */
  private String call(String method, String options) throws Exception {
    WebView web = activity.getBridge().getWebView();
    ((MessageHandler) shadowOf(web).getJavascriptInterface("androidBridge")).postMessage(
        "{\"callbackId\":\"1\",\"pluginId\":\"Speaker\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    CountDownLatch latch = new CountDownLatch(1);
    activity.getBridge().execute(latch::countDown);
    latch.await();
    // Runs pending main-thread work, such as evaluating the reply JavaScript, before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(web).getLastEvaluatedJavascript();
  }

  private static AudioDeviceInfo device(int type) {
    return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
  }
}
