/*
 * Lists one row per DayTiming, showing its day and time. The day label of any entry flagged
 * isToday gets the focused background, and every other entry gets the unfocused one. All rows
 * share one layout, so viewType is ignored when holders are created. The list is kept by
 * reference, and its size drives the row count.
 */
package in.dorrovel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.dorrovel.R;
import in.dorrovel.helper.DorrovelLog;
import in.dorrovel.model.DayTiming;

import java.util.ArrayList;

public class TimingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DayTiming> timings;

    public TimingAdapter(Context context, ArrayList<DayTiming> timings) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        this.timings = timings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

       // Each row uses the same timing layout, whatever viewType is passed.
       return new TimingHolder(inflateView(R.layout.row_eatery_timing, viewGroup));

    }

    private View inflateView(int res, ViewGroup viewGroup) {
        return inflater.inflate(res, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Logs the bound time under the "Timing" tag on every bind, so scrolling back over a row
        // logs it again.
        DorrovelLog.logInfo("Timing", timings.get(i).time);

        ((TimingHolder) viewHolder).dayText.setText(timings.get(i).day);
        ((TimingHolder) viewHolder).timingText.setText(timings.get(i).time);
        ((TimingHolder) viewHolder).dayText.setBackgroundResource(timings.get(i).isToday ? R.drawable.timing_focus : R.drawable.timing_unfocus);
    }

    @Override
    public int getItemCount() {
        return timings.size();
    }

    private class TimingHolder extends RecyclerView.ViewHolder {

        TextView dayText, timingText;

        public TimingHolder(View itemView) {
            super(itemView);

            dayText = (TextView) itemView.findViewById(R.id.tvDay);
            timingText = (TextView) itemView.findViewById(R.id.tvTiming);
        }
    }
}
