/*
 * Audio file record holding the ImageFile fields plus duration, album and artist, every one as a
 * String.
 */
package kr.re.etri.hywai.gallery;

public class AudioFile {
  public String id;
  public String filePath;
  public String name;
  public String mimeType;
  public String duration;
  public String createdDate;
  public String modifiedDate;
  public String deviceType;
  public String size;
  public String album;
  public String artist;
}
