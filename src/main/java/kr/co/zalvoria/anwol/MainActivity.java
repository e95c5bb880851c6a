/*
 * Launches the Capacitor bridge activity, registering the speaker plugin before super.onCreate
 * builds the bridge.
 */
package kr.co.zalvoria.anwol;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(SpeakerPlugin.class);
    super.onCreate(savedInstanceState);
  }
}
