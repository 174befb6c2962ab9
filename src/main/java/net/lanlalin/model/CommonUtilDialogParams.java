package net.lanlalin.model;

import android.content.Context;
import net.lanlalin.utils.CustomUtilDialogListener;

/**
 * What Utility.openCommonUtilDialog shows, and whom it tells of the answer.
 */
public class CommonUtilDialogParams {

	private Context context;
	private String title;
	private String message;
	private String positiveBtnText;
	private String negativeBtnText;
	private CustomUtilDialogListener listener;
	private int id;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPositiveBtnText() {
		return positiveBtnText;
	}

	public void setPositiveBtnText(String positiveBtnText) {
		this.positiveBtnText = positiveBtnText;
	}

	public String getNegativeBtnText() {
		return negativeBtnText;
	}

	public void setNegativeBtnText(String negativeBtnText) {
		this.negativeBtnText = negativeBtnText;
	}

	public CustomUtilDialogListener getListener() {
		return listener;
	}

	public void setListener(CustomUtilDialogListener listener) {
		this.listener = listener;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
