/*
 * Token input field that shows each chosen Tag as an inflated chip view showing the tag's name,
 * and turns typed free text into a new Tag.
 */
package in.dorrovel.tokens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import in.dorrovel.R;
import in.dorrovel.model.Tag;

public class TagsView extends TokenCompleteTextView{
    public TagsView(Context context)
    {
        super(context);
    }
    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TagsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
    }

    /**
     * Any object passed here must be a Tag, otherwise the cast throws ClassCastException; the
     * parent is given only so the layout's parameters resolve, and false keeps the inflated view
     * detached.
     */
    @Override
    protected View getViewForObject(Object object) {
        Tag tag = (Tag)object;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tag_token, (ViewGroup) getParent(), false);
        ((TextView) view.findViewById(R.id.tagToken)).setText(tag.name);

        return view;
    }
    @Override
    protected Object defaultObject(String text) {
        return new Tag(text,"");
    }
}
