/*
 * Pairs an attachment URI with its MIME type.
 */
package kr.re.etri.hywai.messaging;

public class Attachment {
  public String uri;   
  public String mimeType;
}
