/*
 * Plain holder of an application's name, parameter and URI, held in public String fields.
 */
package kr.re.etri.hywai.applauncher;

public class Application {
  public String name;
  public String param;
  public String uri;
}
