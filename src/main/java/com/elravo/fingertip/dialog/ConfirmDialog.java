/*
 * Shows the confirm_dialog layout through BaseDialog with a title and a close image that dismisses
 * it. The other methods look up views in mDialog, so they belong after showDialog has passed this
 * layout to the base class.
 */
package com.elravo.fingertip.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;

public class ConfirmDialog extends BaseDialog
{
  private int defaultContentView = R.layout.confirm_dialog;

  public ConfirmDialog(Context context)
  {
    super(context);
  }

  /**
   * Makes the close button only dismiss the dialog, replacing any listener set before.
   */
  public void BindingCloseBtnCancel()
  {
    ((Button)this.mDialog.findViewById(R.id.dialog_close)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (mDialog != null && mDialog.isShowing())
        {
          mDialog.dismiss();
        }
      }
    });
  }

  /**
   * The OK button gets the same dismiss-only listener; no confirm action runs from here.
   */
  public void BindingOkBtnCancel()
  {
    ((Button)this.mDialog.findViewById(R.id.dialog_ok)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (mDialog != null && mDialog.isShowing())
        {
          mDialog.dismiss();
        }
      }
    });
  }

  /**
   * The hidden view is GONE, so it also gives up its space.
   */
  public void hideView(int id)
  {
    this.mDialog.findViewById(id).setVisibility(View.GONE);
  }

  public void setContent(String content)
  {
    TextView textView = (TextView)this.mDialog.findViewById(R.id.dialog_text);
    // setMinHeight takes pixels, so short text still gets at least 50 px.
    textView.setMinHeight(50);
    textView.setText(content);
  }

  public void showDialog(IHintDialog interfaceInstance)
  {
    showDialog("提示信息", interfaceInstance);
  }

  public void showDialog(String msg, IHintDialog interfaceInstance)
  {
    // A third of the screen height, truncated: 1920 gives 640, 1000 gives 333. It is set before
    // the base shows the dialog.
    super.setHeight(Double.valueOf(FingerTipUtil.getScreenHeight() / 3.0D).intValue());
    super.showDialog(this.defaultContentView, interfaceInstance);
    if ((msg != null) && (!"".equals(msg)))
    {
      TextView textView = (TextView)this.mDialog.findViewById(R.id.dialog_title);
      textView.setText(msg);
    }
    ((Button)this.mDialog.findViewById(R.id.dialog_closeImg)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (mDialog != null && mDialog.isShowing())
        {
          mDialog.dismiss();
        }
      }
    });
  }
}
