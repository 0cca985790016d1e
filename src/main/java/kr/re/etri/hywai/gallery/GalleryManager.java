/*
 * Declares one call returning the list of available Gallery objects.
 */
package kr.re.etri.hywai.gallery;

import java.util.ArrayList;

public interface GalleryManager {
  ArrayList<Gallery> getGalleries();
}
