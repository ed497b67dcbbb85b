/*
 * Holds the mutable static log tag used by the ROM update-file check task.
 */
package unnamed;

public final class AtfuLogTag
{
  static String TAG = "ROMdBDevTool:ATFU";
}
