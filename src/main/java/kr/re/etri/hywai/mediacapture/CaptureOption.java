/*
 * Holds capture options, all as strings that start null.
 */
package kr.re.etri.hywai.mediacapture;

public class CaptureOption {
  public String duration;
  public String fileName;
  public String limit;
}
