/*
 * Callback contract for a dialog with positive and negative buttons plus five image buttons, each
 * handler receiving a Bundle.
 */
package ralvorio.com.tdrver.Interface;

import android.os.Bundle;

public interface IEventDialogoSendFlag {
    void PositiveButton(Bundle data);
    void NegativeButton(Bundle data);
    void ImagButton1(Bundle data);
    void ImagButton2(Bundle data);
    void ImagButton3(Bundle data);
    void ImagButton4(Bundle data);
    void ImagButton5(Bundle data);
}
