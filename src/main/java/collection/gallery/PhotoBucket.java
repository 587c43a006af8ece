/*
 * Groups one MediaStore bucket's name, id and cover id with parallel photo id, orientation and
 * path lists, plus its built items.
 */
package collection.gallery;

import java.util.ArrayList;
import java.util.List;

public class PhotoBucket {
  public List<CollageItem> photos;
  public List<Long> photoIds = new ArrayList<>();
  public List<Integer> orientations = new ArrayList<>();
  public List<String> paths = new ArrayList<>();
  public String name;
  public int bucketId;
  public long coverId;
}
