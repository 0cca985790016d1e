/*
 * Image file record; every field, size and dates included, is a String.
 */
package kr.re.etri.hywai.gallery;

public class ImageFile {
  public String id;
  public String filePath;
  public String name;
  public String mimeType;
  public String createdDate;
  public String modifiedDate;
  public String deviceType;
  public String size;
}
