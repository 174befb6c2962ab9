package net.lanlalin.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.lanlalin.R;

/**
 * Date row of the show-time list: the TextViews of the row that holds R.id.first_date become one
 * cell per day, today first. Tapping a day selects it; the lists read the selected day from here.
 */
public class DateViewHelper implements View.OnClickListener {

    private Activity activity;
    private ArrayList<TextView> dateCells = new ArrayList<>();
    private DateChangeListner listener;
    private int selectedIndex = 0;

    public DateViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void init(DateChangeListner listener) {
        this.listener = listener;
        ViewGroup dateRow = (ViewGroup) activity.findViewById(R.id.first_date).getParent();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE\nd", Locale.getDefault());
        for (int i = 0; i < dateRow.getChildCount(); i++) {
            if (dateRow.getChildAt(i) instanceof TextView) {
                TextView cell = (TextView) dateRow.getChildAt(i);
                cell.setText(dayFormat.format(getDay(dateCells.size()).getTime()));
                cell.setTag(dateCells.size());
                cell.setOnClickListener(this);
                dateCells.add(cell);
            }
        }
        showSelection();
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        if (index == selectedIndex) {
            listener.sameDateClicked();
            return;
        }
        selectedIndex = index;
        showSelection();
        listener.dateChange();
    }

    private void showSelection() {
        for (int i = 0; i < dateCells.size(); i++) {
            dateCells.get(i).setSelected(i == selectedIndex);
            dateCells.get(i).setAlpha(i == selectedIndex ? 1f : 0.5f);
        }
    }

    private Calendar getDay(int index) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    public int getDateIndex() {
        return selectedIndex;
    }

    /** A new Calendar at 00:00 of the selected day on every call. */
    public Calendar getCurrentSelectDate() {
        return getDay(selectedIndex);
    }

    /** Date prefix of the stored show times, "yyyy-MM-dd". */
    public String getCurrentDateRequiredforDB() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getCurrentSelectDate().getTime());
    }

    public String getCurrentDateRequiredforMeesage() {
        return new SimpleDateFormat("MMMM d", Locale.getDefault()).format(getCurrentSelectDate().getTime());
    }
}
