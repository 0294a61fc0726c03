// Stand-in for material-calendarview 2.x's MaterialCalendarView, which is not served here: one
// month as a grid of day labels built in code, a title between arrows to the previous and next
// month, and a row of weekday names.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws one month as a grid of six rows of seven TextViews. The grid is rebuilt by render after
 * each change of month, selection, colour, formatter or decorators. Decorator spans and a circle
 * span for the selected day are laid over each day number. Unlike the library's ViewPager-based
 * view, months change only through the arrow clicks, with no swiping.
 */
public class MaterialCalendarView extends LinearLayout {
    private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final TextView title;
    private final TextView[] weekDayLabels = new TextView[7];
    /** Six weeks of seven days, enough for any month. */
    private final TextView[] dayLabels = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    /** The first day of the month shown. */
    private LocalDate month = CalendarDay.today().date.withDayOfMonth(1);
    private LocalDate selected;
    private int selectionColor = Color.GRAY;
    private WeekDayFormatter weekDayFormatter =
            day -> day.getDisplayName(TextStyle.SHORT, Locale.getDefault());
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangedListener onMonthChangedListener;
    /** A filled circle in the selection colour behind the selected day's number. */
    private final LineBackgroundSpan selectionSpan = (canvas, paint, left, right, top, baseline, bottom, text, start, end, line) -> {
        int textColor = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setColor(selectionColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, (bottom - top) * 0.55f, paint);
        paint.setColor(textColor);
        paint.setStyle(style);
    };

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout header = row();
        // Unlike the library, which gives its arrows default drawables, these ImageViews show
        // nothing until setLeftArrow or setRightArrow is called, though they still take clicks.
        leftArrow = new ImageView(context);
        rightArrow = new ImageView(context);
        title = label(context);
        leftArrow.setPadding(padding, padding, padding, padding);
        rightArrow.setPadding(padding, padding, padding, padding);
        leftArrow.setOnClickListener(v -> showMonth(month.minusMonths(1)));
        rightArrow.setOnClickListener(v -> showMonth(month.plusMonths(1)));
        header.addView(leftArrow);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(rightArrow);

        LinearLayout weekDays = row();
        for (int i = 0; i < 7; i++) {
            weekDayLabels[i] = label(context);
            weekDays.addView(weekDayLabels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout week = null;
        for (int i = 0; i < dayLabels.length; i++) {
            if (i % 7 == 0) week = row();
            TextView day = label(context);
            // Room under the number for decorator dots
            day.setPadding(0, padding, 0, 2 * padding);
            final int cell = i;
            day.setOnClickListener(v -> onDayClicked(cell));
            dayLabels[i] = day;
            week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        render();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /** The date a grid cell stands for; cells outside the month are blank. */
    private LocalDate dateOf(int cell) {
        int offset = (month.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
        return month.plusDays(cell - offset);
    }

    private void onDayClicked(int cell) {
        LocalDate date = dateOf(cell);
        if (date.getMonthValue() != month.getMonthValue()) return;
        selected = date;
        render();
        if (onDateSelectedListener != null) onDateSelectedListener.onDateSelected(this, new CalendarDay(date), true);
    }

    private void showMonth(LocalDate firstDay) {
        month = firstDay;
        render();
        if (onMonthChangedListener != null) onMonthChangedListener.onMonthChanged(this, new CalendarDay(month));
    }

    /** Fills title, weekday names and day labels, asking every decorator about every day shown. */
    private void render() {
        title.setText(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        for (int i = 0; i < 7; i++) weekDayLabels[i].setText(weekDayFormatter.format(firstDayOfWeek.plus(i)));
        for (int i = 0; i < dayLabels.length; i++) {
            LocalDate date = dateOf(i);
            boolean inMonth = date.getMonthValue() == month.getMonthValue();
            dayLabels[i].setClickable(inMonth);
            if (!inMonth) {
                dayLabels[i].setText("");
                continue;
            }
            SpannableString text = new SpannableString(String.valueOf(date.getDayOfMonth()));
            if (date.equals(selected)) text.setSpan(selectionSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CalendarDay day = new CalendarDay(date);
            for (DayViewDecorator decorator : decorators) {
                if (!decorator.shouldDecorate(day)) continue;
                DayViewFacade facade = new DayViewFacade();
                decorator.decorate(facade);
                for (Object span : facade.spans) text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            dayLabels[i].setText(text);
        }
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return new CalendarDay(month);
    }

    public CalendarDay getSelectedDate() {
        return selected == null ? null : new CalendarDay(selected);
    }

    /** Selects the day without moving to its month and without calling the date listener. */
    public void setSelectedDate(CalendarDay day) {
        selected = day == null ? null : day.date;
        render();
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        render();
    }

    public void setLeftArrow(int drawableRes) {
        leftArrow.setImageResource(drawableRes);
    }

    public void setRightArrow(int drawableRes) {
        rightArrow.setImageResource(drawableRes);
    }

    public void setDateTextAppearance(int styleRes) {
        for (TextView label : dayLabels) label.setTextAppearance(styleRes);
    }

    public void setHeaderTextAppearance(int styleRes) {
        title.setTextAppearance(styleRes);
    }

    public void setWeekDayTextAppearance(int styleRes) {
        for (TextView label : weekDayLabels) label.setTextAppearance(styleRes);
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        render();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }
}
