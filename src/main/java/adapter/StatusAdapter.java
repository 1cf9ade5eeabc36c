/*
 * Shows a list of status text rows, one TextView per item. Item storage and item count come from
 * BaseListAdapter unchanged. Strings and other CharSequence items are set on the TextView
 * directly, with no formatting.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellara.ysj.R;

import common.BaseListAdapter;

/**
 * Raw BaseListAdapter: items are cast to CharSequence when bound, so any other item type throws
 * ClassCastException there.
 */
public final class StatusAdapter extends BaseListAdapter {

    public StatusAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StatusViewHolder();
    }

    public final class StatusViewHolder extends ViewHolder {

        public final TextView statusText;

        public StatusViewHolder() {
            super(R.layout.status_item);
            statusText = (TextView) findViewById(R.id.tv_status_text);
        }

        @Override
        public void onBindView(int position) {
            // A null item passes the cast and shows as empty text. A non-text item fails only when
            // its row is first bound.
            statusText.setText((CharSequence) getItem(position));
        }
    }
}
