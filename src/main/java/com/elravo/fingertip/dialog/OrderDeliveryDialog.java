/*
 * Shows the order_pay_dialog layout through BaseDialog, sets the title when one is given and makes
 * the dialog_closeImg button dismiss the dialog while it is showing.
 */
package com.elravo.fingertip.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.fingertip.R;

public class OrderDeliveryDialog extends BaseDialog
{
  private int defaultContentView = R.layout.order_pay_dialog;

  public OrderDeliveryDialog(Context context)
  {
    super(context);
  }

  /**
   * An empty title skips setText, so the layout's own title text stays.
   */
  public void showDialog(IHintDialog interfaceInstance)
  {
    showDialog("", interfaceInstance);
  }

  public void showDialog(String msg, IHintDialog interfaceInstance)
  {
    super.showDialog(this.defaultContentView, interfaceInstance);
    // Lookups need the base showDialog call above to have run first.
    Button closeButton = (Button)this.mDialog.findViewById(R.id.dialog_closeImg);
    if ((msg != null) && (!"".equals(msg)))
    {
      TextView textView = (TextView)this.mDialog.findViewById(R.id.dialog_title);
      textView.setText(msg);
    }
    closeButton.setOnClickListener(new View.OnClickListener()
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
