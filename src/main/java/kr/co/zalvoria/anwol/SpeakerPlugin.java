/*
 * Lets the web layer route call audio between loudspeaker and earpiece through a Capacitor plugin
 * named Speaker. set enters communication mode and picks the route, by communication device on
 * Android 12 and later or by the speakerphone flag before that; reset clears the route and
 * restores normal mode.
 */
package kr.co.zalvoria.anwol;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Speaker")
public class SpeakerPlugin extends Plugin {

  private AudioManager am() {
    return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
  }

  @PluginMethod
  public void set(PluginCall call) {
    // A missing or null "on" counts as false, which routes to the earpiece.
    boolean on = Boolean.TRUE.equals(call.getBoolean("on", false));
    AudioManager am = am();
    am.setMode(AudioManager.MODE_IN_COMMUNICATION);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      int want = on ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
      boolean done = false;
      for (AudioDeviceInfo d : am.getAvailableCommunicationDevices()) {
        if (d.getType() == want) {
          done = am.setCommunicationDevice(d);
          break;
        }
      }
      // If no earpiece device could be set, clearing the device falls back to the default route.
      if (!done && !on) am.clearCommunicationDevice();
    } else {
      am.setSpeakerphoneOn(on);
    }

    JSObject r = new JSObject();
    r.put("on", on);
    call.resolve(r);
  }

  @PluginMethod
  public void reset(PluginCall call) {
    AudioManager am = am();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) am.clearCommunicationDevice();
    else am.setSpeakerphoneOn(false);
    am.setMode(AudioManager.MODE_NORMAL);
    call.resolve();
  }
}
