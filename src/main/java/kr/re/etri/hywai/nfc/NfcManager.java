/*
 * Declares NFC operations to share, write, watch, erase and clear data.
 */
package kr.re.etri.hywai.nfc;

public interface NfcManager {
  public void share(String data);
  public void unshare();
  public void write(String data);
  public void watch();
  public void erase();
  public void clear();
}
