/*
 * Confirmation dialog with a title and two buttons, styled by the dialog theme. Views are looked
 * up in onCreate, so the setters work only after onCreate has run, such as after show(). Called
 * earlier, they find null fields and throw.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import droid.quickgrid.quickgridcollage.R;

public class ExitDialog extends Dialog {
	
	private TextView titleText,cancelText, okText;
	private FrameLayout okButtonLayout,cancelButtonLayout;

	public ExitDialog(Context context) {
		super(context,R.style.dialog);
		
	}

	/**
	 * Sets the label, font and click handler of the cancel button; the listener goes on the whole
	 * frame, not just the text.
	 */
	public void setCancelButton(int stringResId,Typeface font,View.OnClickListener ocl) {

		cancelText.setText(stringResId);
		cancelText.setTypeface(font);
		cancelButtonLayout.setOnClickListener(ocl);

	}

	public void setOkButton(int stringResId,Typeface font,View.OnClickListener ocl) {
		okText.setText(stringResId);
		okText.setTypeface(font);

		okButtonLayout.setOnClickListener(ocl);
	}

	public void setTitle(int stringResId,Typeface font) {
		titleText.setText(stringResId);
		titleText.setTypeface(font);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);

		titleText = (TextView) findViewById(R.id.txt_exit_title);
		cancelText = (TextView) findViewById(R.id.txt_exit_cancel);
		okText = (TextView) findViewById(R.id.txt_exit_ok);

		okButtonLayout = (FrameLayout) findViewById(R.id.btn_exit_ok);
		cancelButtonLayout = (FrameLayout) findViewById(R.id.btn_exit_cancel);

		// On Lollipop and later both button frames get the ripple background; older versions keep
		// the layout's own background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cancelButtonLayout.setBackgroundResource(R.drawable.ripple_bg);
			okButtonLayout
					.setBackgroundResource(R.drawable.ripple_bg);
		}

		
	}

}
