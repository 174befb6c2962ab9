/*
 * Binds FaqPost entries to fqa_cell rows, showing the post title as the question and the answer
 * from its custom fields beneath it. Rows are recycled through a ViewHolder kept in the view tag,
 * so the lookups and typeface setup happen only when a row is first inflated.
 */
package net.lanlalin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanlalin.R;
import net.lanlalin.model.FaqPost;

public class FaqListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<FaqPost> stateCityList;
	private Typeface lightFont;

	public FaqListAdapter(Context ctx, ArrayList<FaqPost> listData) {
		context = ctx;
		stateCityList = listData;
		// The regular-weight font is loaded once per adapter and applied to both text views of
		// each new row.
		lightFont = Typeface.createFromAsset(ctx.getAssets(),	"fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return stateCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return stateCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.fqa_cell,null);
			holder = new ViewHolder();
			holder.question = (TextView) convertView.findViewById(R.id.faq_question);
			holder.answer = (TextView) convertView.findViewById(R.id.faq_answer);
			holder.question.setTypeface(lightFont);
			holder.answer.setTypeface(lightFont);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Question and answer are set on every bind, so a recycled row never keeps text from its
		// old position.
		FaqPost data = stateCityList.get(position);
		holder.question.setText(data.getTitle());

		// With no custom fields the answer is cleared, so a recycled row shows no earlier text.
		if(data.getCustom_fields() != null){
			holder.answer.setText(data.getCustom_fields().getAnswer());
		} else {
			holder.answer.setText("");
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView question , answer;
	}
}
