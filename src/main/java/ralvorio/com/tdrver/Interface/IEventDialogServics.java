/*
 * Callback contract of four button handlers, each receiving a Bundle of data.
 */
package ralvorio.com.tdrver.Interface;

import android.os.Bundle;

public interface IEventDialogServics {
    void AlerteButton(Bundle data);
    void PositiveButton(Bundle data);
    void NavButton(Bundle data);
    void MsgButton(Bundle data);
}
