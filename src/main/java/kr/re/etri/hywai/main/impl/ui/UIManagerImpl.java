/*
 * Drives device feedback: a looping alarm-tone beep stopped after a delay, a one-shot vibration
 * from a JSON pattern or a single length, and the camera flash used as a torch. Each output keeps
 * its own field: a new beep releases the previous player, stopVibrate cancels the vibrator from
 * the last startVibrate, and lightOff releases only a camera that lightOn opened successfully.
 */
package kr.re.etri.hywai.main.impl.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import kr.re.etri.hywai.ui.UIManager;

import org.json.JSONArray;
import org.json.JSONException;

public class UIManagerImpl implements UIManager {

  private Context context;
  private Vibrator vibrator = null;
  private MediaPlayer mediaPlayer = null;

  private Camera cam = null;

  public UIManagerImpl(Context context) {
    this.context = context;
  }

  public void startBeep(long duration) throws Exception {

    Uri notification = RingtoneManager
        .getDefaultUri(RingtoneManager.TYPE_ALARM);
    // A beep that is still playing is ended and its player released before the next one.
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaPlayer = new MediaPlayer();
    try {
      mediaPlayer.setDataSource(context, notification);

      AudioManager audioManager = (AudioManager) context
          .getSystemService(Context.AUDIO_SERVICE);
      int iStreamVolume = audioManager
          .getStreamVolume(AudioManager.STREAM_ALARM);

      // With the alarm stream at zero volume the player gets its source but is never prepared or
      // started, so nothing sounds.
      if (iStreamVolume != 0) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        // Looping keeps the tone going until the delayed stopBeep, so duration alone, in
        // milliseconds, sets how long it plays.
        mediaPlayer.setLooping(true);
        mediaPlayer.prepare();
        mediaPlayer.start();
      }
    } catch (Exception e) {
      throw new Exception("failed:" + e.getMessage());
    }

    // The stop is posted to the main Looper, since the calling thread may have none.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        stopBeep();
      }
    }, duration);

  }

  public void stopBeep() throws IllegalStateException {
    mediaPlayer.stop();
  }

  public void startVibrate(String parameters) throws Exception {

    try {
      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

      JSONArray jarray = new JSONArray(parameters);

      // leading 0 = start vibrating immediately
      long[] pattern = new long[jarray.length() + 1];
      for (int i = 0; i < jarray.length(); i++) {
        pattern[i + 1] = jarray.getLong(i);
      }
      pattern[0] = 0;

      // Repeat index -1 plays the pattern once; for parameters "[200,100,300]" the pattern is
      // {0,200,100,300}: vibrate 200 ms, pause 100, vibrate 300.
      vibrator.vibrate(pattern, -1);

    } catch (JSONException e) {
      // A plain number such as "500" is not a JSON array, so it vibrates once for that many
      // milliseconds; a non-numeric string throws NumberFormatException from here, which the catch
      // below does not wrap.
      vibrator.vibrate(Long.parseLong(parameters));
    } catch (Exception e) {
      throw new Exception("failed:" + e.getMessage());
    }
  }

  public void stopVibrate() {
    vibrator.cancel();
  }

  public void lightOn(long duration) throws Exception {

    if (context.getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_CAMERA_FLASH)) {

      // Camera.open returns null when the device has no back-facing camera.
      cam = Camera.open();

      if (cam == null) {
        throw new Exception("failed: camera is not supported.");
      } else {
        Camera.Parameters p = cam.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        try {
          cam.setParameters(p);
          cam.startPreview();
        } catch (Exception e) {
          // The camera is released and cleared on failure so a later lightOff finds nothing to
          // stop.
          cam.release();
          cam = null;
          throw new Exception("failed:" + e.getMessage());
        }

      }
    } else {
      // no flash light
      throw new Exception("failed: flash light is not supported.");

    }
  }

  public void lightOff() {
    // The null check lets lightOff be called when no torch is on, or more than once.
    if (cam != null) {
      cam.stopPreview();
      cam.release();
      cam = null;
    }
  }
}
