/*
 * Holds the mutable static log tag used by the download and announce tasks.
 */
package unnamed;

public final class AtnuLogTag
{
  static String TAG = "ROMdBDevTool:ATNU";
}
