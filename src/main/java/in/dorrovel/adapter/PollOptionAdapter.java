/*
 * Lists the options of one poll and sends the user's choice to the server when an option is
 * tapped. The poll's optionType picks a single row kind for the whole list, either image
 * thumbnails or text titles, and both kinds show a selected mark from each option's isSelected
 * flag. A tap marks the option selected and redraws at once; submitAnswer then shows a blocking
 * progress dialog while ApiClient sends the answer. On success the mark stays and, after a short
 * delay, the OnAnswerListener is told; on failure the mark is cleared and a toast appears.
 */
package in.dorrovel.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.dorrovel.R;
import in.dorrovel.helper.ApiClient;
import in.dorrovel.helper.ContentActions;
import in.dorrovel.model.Option;
import in.dorrovel.model.Poll;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PollOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    LayoutInflater inflater;
    private ArrayList<Option> options;
    private ContentActions imageLoader;
    private Poll poll;
    private OnAnswerListener listener;

    public PollOptionAdapter(Context context, Poll poll,ArrayList<Option> options,OnAnswerListener listener) {
        this.context = context;
        this.options = options;
        inflater =  LayoutInflater.from(context);
        imageLoader = new ContentActions();
        this.poll = poll;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case 0: viewHolder = new OptionViewHolder(inflateView(R.layout.row_option_image, viewGroup),viewType);
                break;
            case 1: viewHolder = new OptionViewHolder(inflateView(R.layout.row_option_text, viewGroup),viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)){
            case 0:
                // Image rows load the option's picture as a thumbnail and make the picture itself
                // the tap target.
                imageLoader.loadThumbnail(context, options.get(position).imageUrl, ((OptionViewHolder)viewHolder).image);
                ((OptionViewHolder)viewHolder).selectedIcon.setVisibility(options.get(position).isSelected ? View.VISIBLE : View.GONE);
                ((OptionViewHolder)viewHolder).image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the request so the mark appears immediately; submitAnswer
                        // clears it again if the call fails.
                        options.get(position).isSelected = true;
                        notifyDataSetChanged();
                        submitAnswer(poll._id,options.get(position));
                    }
                });
                break;
            case 1:
                ((OptionViewHolder)viewHolder).selectedIcon.setVisibility(options.get(position).isSelected ? View.VISIBLE : View.GONE);
                ((OptionViewHolder)viewHolder).titleText.setText(options.get(position).title);
                ((OptionViewHolder)viewHolder).titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        options.get(position).isSelected = true;
                        notifyDataSetChanged();
                        submitAnswer(poll._id,options.get(position));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the poll, not on the position, so every row shares it. The
        // match ignores case, and an optionType other than "image" or "text" falls back to 0, the
        // image layout.
        int type = 0;
        if(poll.optionType.equalsIgnoreCase("image")){
            type = 0;
        }else if(poll.optionType.equalsIgnoreCase("text")){
            type = 1;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    private View inflateView(int layoutId, ViewGroup viewGroup) {
        return inflater.inflate(layoutId, viewGroup, false);
    }

    /**
     * Looks up only the views its layout has: image rows leave titleText null and text rows leave
     * image null, so a holder must be bound with the branch for its own type.
     */
    private class OptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView  selectedIcon;
        private TextView titleText;
        public OptionViewHolder(View itemView,int viewType) {
            super(itemView);
            switch (viewType){
                case 0:
                    image = (ImageView) itemView.findViewById(R.id.ivMenu);
                    selectedIcon = (ImageView) itemView.findViewById(R.id.ivSelected);
                    break;
                case 1:
                    selectedIcon = (ImageView) itemView.findViewById(R.id.ivSelected);
                    titleText = (TextView) itemView.findViewById(R.id.tvTextOption);
                    break;
            }

        }
    }

    void submitAnswer(String questionId,final Option option){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.progress_registering_poll));
        // Not cancelable, so back presses and outside taps do not close it; it stays until the
        // success or failure callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiClient.getApi().answerPoll(questionId, option._id, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    progressDialog.dismiss();
                    option.isSelected = true;
                    notifyDataSetChanged();
                    // The 200 ms delay lets the redraw with the confirmed mark show before the
                    // listener, if one is set, is told the poll was answered.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(listener!=null)
                                listener.onAnswered();
                        }
                    },200);
                } catch (Exception e) {
                    // If the UI update throws, the mark is rolled back just as it is when the
                    // request fails.
                    e.printStackTrace();
                    option.isSelected = false;
                    notifyDataSetChanged();
                }
            }
            @Override
            public void failure(RetrofitError error) {
                try {
                    option.isSelected = false;
                    notifyDataSetChanged();
                    // The toast is shown before the dialog is dismissed; any exception raised in
                    // this block is only printed.
                    showToast(context.getString(R.string.failed_poll_response));
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface  OnAnswerListener{
        void onAnswered();
    }

    private void showToast(String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

}
