/*
 * Picks one implementation by platform level when the class loads, and offers static helpers that
 * pass actions and a style into a notification builder. addActionsToBuilder hands each list item
 * to an ActionApplier. addStyleToBuilder reads a style's fields and forwards them to the matching
 * NotificationStyles call.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;

public final class NotificationCompat
{
  static NotificationCompatImpl IMPL;

  static
  {
    // Checks run from the highest SDK level down, so the first threshold met wins: SDK 18 fails 20
    // and 19 and gets the Api16 implementation, and anything below 9 gets the base one.
    if (Build.VERSION.SDK_INT >= 20)
      IMPL = new NotificationCompatImplApi20();
    else if (Build.VERSION.SDK_INT >= 19)
      IMPL = new NotificationCompatImplApi19();
    else if (Build.VERSION.SDK_INT >= 16)
      IMPL = new NotificationCompatImplApi16();
    else if (Build.VERSION.SDK_INT >= 14)
      IMPL = new NotificationCompatImplApi14();
    else if (Build.VERSION.SDK_INT >= 11)
      IMPL = new NotificationCompatImplApi11();
    else if (Build.VERSION.SDK_INT >= 9)
      IMPL = new NotificationCompatImplApi9();
    else
      IMPL = new NotificationCompatImplBase();
  }

  static void addActionsToBuilder(ActionApplier applier, ArrayList list)
  {
    // The raw list is cast element by element, so a non-Action entry throws ClassCastException.
    for (Action action : (ArrayList<Action>) list)
      applier.apply(action);
  }

  static void addStyleToBuilder(BuilderProvider builder, Style style)
  {
    if (style != null)
    {
      if (style instanceof BigTextStyle)
      {
        BigTextStyle bigTextStyle = (BigTextStyle) style;
        NotificationStyles.addBigTextStyle(builder, bigTextStyle.bigContentTitle, bigTextStyle.summaryTextSet,
            bigTextStyle.summaryText, bigTextStyle.bigText);
      }
      else if (style instanceof InboxStyle)
      {
        InboxStyle inboxStyle = (InboxStyle) style;
        NotificationStyles.addInboxStyle(builder, inboxStyle.bigContentTitle, inboxStyle.summaryTextSet,
            inboxStyle.summaryText, inboxStyle.lines);
      }
      else if (style instanceof BigPictureStyle)
      {
        BigPictureStyle bigPictureStyle = (BigPictureStyle) style;
        NotificationStyles.addBigPictureStyle(builder, bigPictureStyle.bigContentTitle, bigPictureStyle.summaryTextSet,
            bigPictureStyle.summaryText, bigPictureStyle.bigPicture, bigPictureStyle.largeIcon,
            bigPictureStyle.largeIconSet);
      }
    }
  }
}
