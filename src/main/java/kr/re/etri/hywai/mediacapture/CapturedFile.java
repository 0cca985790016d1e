/*
 * Holds the path or name of one captured file.
 */
package kr.re.etri.hywai.mediacapture;

public class CapturedFile {
  public String captureFile;
}
