package in.dorrovel.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import in.dorrovel.R;
import in.dorrovel.model.ShopName;

/**
 * Chips in this view are ShopName tokens. Text typed into it is wrapped by defaultObject.
 */
public class ContactsCompletionView extends TokenCompleteTextView {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(Object token) {
        // The cast holds only while every token comes from defaultObject or is a ShopName added by
        // the caller.
        ShopName shopName = (ShopName) token;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed so layout params resolve, and false keeps the inflated view
        // unattached.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tag_token, (ViewGroup) getParent(), false);
        ((TextView) view.findViewById(R.id.tagToken)).setText(shopName.mButtonNames);

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        return new ShopName(completionText);
    }
}
