/*
 * Shows a title-less dialog on a transparent window whose message, two buttons and two separators
 * all start hidden, and reveals each part only when its setter is called. Each button setter wraps
 * the caller's DialogInterface.OnClickListener so a tap reports this dialog with BUTTON_POSITIVE
 * or BUTTON_NEGATIVE and then dismisses it. show() picks which separators to show from the buttons
 * that are visible at that moment, so the setters must be called before show().
 */
package pl.ixdavex.pracacom.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.ixdavex.pracacom.R;

/**
 * Dialog from app Design
 * */
public class AlertDialog extends Dialog {

	private TextView messageTV;

	private LinearLayout positiveBtnLayout;

	private TextView positiveText;

	private LinearLayout negativeBtnLayout;

	private TextView negativeText;

	private View separatorH;

	private View separatorV;

	public AlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog_layout);
		// The window background is made transparent so that only the inflated layout's own drawing
		// is visible around the content.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Every part is hidden here; a part that no setter touches stays GONE when the dialog is
		// shown.
		messageTV = (TextView) findViewById(R.id.adl_message);
		messageTV.setVisibility(View.GONE);
		positiveBtnLayout = (LinearLayout) findViewById(R.id.adl_positive_btn);
		positiveBtnLayout.setVisibility(View.GONE);
		positiveText = (TextView) findViewById(R.id.adl_positive_text);
		negativeBtnLayout = (LinearLayout) findViewById(R.id.adl_negative_btn);
		negativeBtnLayout.setVisibility(View.GONE);
		negativeText = (TextView) findViewById(R.id.adl_negative_text);
		separatorH = findViewById(R.id.adl_spearator_h);
		separatorH.setVisibility(View.GONE);
		separatorV = findViewById(R.id.adl_spearator_v);
		separatorV.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setPositiveBtn(String text, final DialogInterface.OnClickListener alertClickListener) {
		positiveText.setText(text);
		positiveBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's listener runs before dismiss(), so it sees the dialog still
				// showing; the listener must be non-null.
				alertClickListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
				dismiss();
			}
		});
		positiveBtnLayout.setVisibility(View.VISIBLE);
	}

	public void setNegativeBtn(String text, final DialogInterface.OnClickListener alertClickListener) {
		negativeText.setText(text);
		negativeBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertClickListener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
				dismiss();
			}
		});
		negativeBtnLayout.setVisibility(View.VISIBLE);
	}

	public void setMessage(String text) {
		messageTV.setText(text);
		messageTV.setVisibility(View.VISIBLE);
	}

	@Override
	public void show() {
		// Both buttons visible shows both separators, exactly one shows only separatorV, and none
		// shows neither. Separators are never hidden again, and setters called after show() do not
		// update them.
		if (negativeBtnLayout.getVisibility() == View.VISIBLE && positiveBtnLayout.getVisibility() == View.VISIBLE) {
			separatorH.setVisibility(View.VISIBLE);
			separatorV.setVisibility(View.VISIBLE);
		} else if (negativeBtnLayout.getVisibility() == View.VISIBLE || positiveBtnLayout.getVisibility() == View.VISIBLE) {
			separatorV.setVisibility(View.VISIBLE);
		}
		super.show();
	}

}
