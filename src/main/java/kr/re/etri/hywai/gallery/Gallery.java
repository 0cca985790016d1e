/*
 * Gallery tagged with a device type that offers image, video and audio queries, each taking a data
 * string and returning a list of file records. It also offers view and delete actions for each
 * media kind, which take a data string and return nothing. The getMediaFiles query takes no
 * argument and returns a String.
 */
package kr.re.etri.hywai.gallery;

import java.util.ArrayList;

public class Gallery {

  public String deviceType;

  public String getMediaFiles() {
    return null;
  }

  public ArrayList<ImageFile> getImageFiles(String data) throws Exception {
    return null;
  }

  public ArrayList<VideoFile> getVideoFiles(String data) throws Exception {
    return null;
  }

  public ArrayList<AudioFile> getAudioFiles(String data) throws Exception {
    return null;
  }

  public void viewImageFile(String data) throws Exception {}

  public void viewVideoFile(String data) throws Exception {}

  public void viewAudioFile(String data) throws Exception {}

  public void deleteImageFile(String data) throws Exception {}

  public void deleteVideoFile(String data) throws Exception {}

  public void deleteAudioFile(String data) throws Exception {}
}
