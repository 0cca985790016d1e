/*
 * Media search criteria with an int result limit and groupby and orderby String fields next to the
 * usual path, name and date criteria.
 */
package kr.re.etri.hywai.gallery;

public class MediaFileFilter {
  public String id;
  public String fullPath;
  public String name;
  public String ext;
  public String createDate;
  public String updateDate;
  public String type;
  public int maxResultCount;
  public String groupby;
  public String orderby;
}
