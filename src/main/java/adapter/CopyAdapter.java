/*
 * Shows a fixed ten rows of the copy_item layout with nothing bound per position. The list data
 * neither sets the row count nor reaches the rows.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.ysj.R;
import common.BaseListAdapter;

public final class CopyAdapter  extends BaseListAdapter{

    public CopyAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CopyViewHolder();
    }

    /**
     * Builds the same holder as onCreateViewHolder and ignores both parameters.
     */
    @NonNull
     CopyViewHolder createCopyHolder(@NonNull ViewGroup parent, int viewType) {
        return new CopyViewHolder();
    }

    @Override
    public int getItemCount() {
        // Always ten rows, whatever the list data holds.
        return 10;
    }

    final class CopyViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        CopyViewHolder() {
            super(R.layout.copy_item);
        }

        /**
         * Nothing is bound, so every row shows only the layout's own content.
         */
        @Override
        public void onBindView(int position) {

        }
    }
}
