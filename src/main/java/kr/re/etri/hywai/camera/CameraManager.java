/*
 * Declares a single takePicture call that takes no arguments and returns nothing.
 */
package kr.re.etri.hywai.camera;

public interface CameraManager {

  void takePicture();

}
