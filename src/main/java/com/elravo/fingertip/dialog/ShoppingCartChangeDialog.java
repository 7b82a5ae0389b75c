/*
 * Shows the shopping_cart_change_dialog layout through BaseDialog, with an optional title and a
 * close button that dismisses it while showing; amount is taken from the constructor.
 */
package com.elravo.fingertip.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.fingertip.R;

public class ShoppingCartChangeDialog extends BaseDialog
{
  private int defaultContentView = R.layout.shopping_cart_change_dialog;
  /**
   * Public and starts at 1, but the constructor always overwrites it.
   */
  public int amount = 1;

  public ShoppingCartChangeDialog(Context context, int amount)
  {
    super(context);
    this.amount = amount;
  }

  public void showDialog(IHintDialog interfaceInstance)
  {
    // An empty title leaves the layout's own title text in place.
    showDialog("", interfaceInstance);
  }

  public void showDialog(String msg, IHintDialog interfaceInstance)
  {
    super.showDialog(this.defaultContentView, interfaceInstance);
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
