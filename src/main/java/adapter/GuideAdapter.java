/*
 * Pages through three guide images. The constructor stores their drawable resource ids as list
 * items. Each holder's root view is the ImageView, which receives the id of its position.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.ysj.R;
import common.BaseListAdapter;

public final class GuideAdapter  extends BaseListAdapter{

    public GuideAdapter(Context context) {
        super(context);
        // The order of these calls is the page order; the base list holds the ids as boxed
        // Integers.
        addItem(R.drawable.guide_1_bg);
        addItem(R.drawable.guide_2_bg);
        addItem(R.drawable.guide_3_bg);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GuideViewHolder();
    }

    @NonNull
     GuideViewHolder createGuideHolder(@NonNull ViewGroup parent, int viewType) {
        return new GuideViewHolder();
    }

    final class GuideViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView imageView;

        GuideViewHolder() {
            super(R.layout.guide_item);
            // The root of guide_item must itself be an ImageView, or this cast throws.
            imageView = (ImageView) itemView;
        }

        @Override
        public void onBindView(int position) {
            // Unboxes the stored Integer resource id; any other item type would throw here.
            imageView.setImageResource((int) getItem(position));
        }
    }
}
