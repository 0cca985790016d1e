/*
 * Video search criteria like the image filter without thumbnail, using ints for height, width and
 * maxResultCount.
 */
package kr.re.etri.hywai.gallery;

public class VideoFileFilter {

  public String id;
  public String fullPath;
  public String name;
  public String ext;
  public String createDate;
  public String updateDate;
  public int height;
  public int width;
  public String type;
  public int maxResultCount;
}
