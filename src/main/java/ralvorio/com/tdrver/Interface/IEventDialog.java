/*
 * Callback contract for a dialog's positive and negative buttons, each receiving a Bundle.
 */
package ralvorio.com.tdrver.Interface;

import android.os.Bundle;

public interface IEventDialog {
    void PositiveButton(Bundle data);
    void NegativeButton(Bundle data);
}
