/*
 * Declares a handler for an incoming SMS broadcast.
 */
package kr.re.etri.hywai.messaging;

import android.content.Context;
import android.content.Intent;

public interface OnIncomingSMS {
  public void onReceive(Context context, Intent intent);
}
