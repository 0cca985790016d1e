/*
 * Audio search criteria by id, path, name, extension, dates, artist, album and type, with an int
 * result limit.
 */
package kr.re.etri.hywai.gallery;

public class AudioFileFilter {

  public String id;
  public String fullPath;
  public String name;
  public String ext;
  public String createDate;
  public String updateDate;
  public String artist;
  public String album;
  public String type;
  public int maxResultCount;
}
