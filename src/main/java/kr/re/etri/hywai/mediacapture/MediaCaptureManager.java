package kr.re.etri.hywai.mediacapture;

/**
 * Defines the API to take multi-media: Audio, image, video.
 */
public interface MediaCaptureManager {  
  /**
   * Options come as a string; each start call pairs with its matching stop.
   */
  public void imageCapture(String options);
  public void audioCaptureStart(String options);
  public void audioCaptureStop();
  public void videoCaptureStart(String options);
  public void videoCaptureStop();
}
