/*
 * Mutable three-component float vector with public x, y and z fields.
 */
package geometry;

public class Vec3 {
  public  float x;
  public float y;
  public float z;
}
