package com.elravo.fingertip.dialog;

import android.view.Window;

/**
 * Passed to the dialogs' showDialog methods. Implementers receive a Window.
 */
public abstract interface IHintDialog
{
  public abstract void showWindowDetail(Window window);
}
