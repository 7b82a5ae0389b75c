/*
 * Callback handed to BaseDialog.showDialog; it receives a dialog Window.
 */
package com.elravo.fingertip.dialog;

import android.view.Window;

public interface IHintDialog
{
  public void showWindowDetail(Window window);
}
