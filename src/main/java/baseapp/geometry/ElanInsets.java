/*
 * Four integer edge insets, all zero after construction.
 */
package baseapp.geometry;

public class ElanInsets
{
  public int left, right, top, bottom;

  public ElanInsets()
  {
    left = right = top = bottom = 0;
  }
}
