/*
 * Generic media entry with id, path, name, extension, dates and type, all as Strings.
 */
package kr.re.etri.hywai.gallery;

public class MediaFile {

  public String id;
  public String fullPath;
  public String name;
  public String ext;
  public String createDate;
  public String updateDate;
  public String type;
}
