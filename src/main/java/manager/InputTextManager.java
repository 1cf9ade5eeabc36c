/*
 * Ties the enabled state of one view to a list of text views. The constructor registers itself as
 * the watcher of each text view, and after every edit notifyChanged rescans the whole list. The
 * state is also set once in the constructor, so the view starts out right before any typing.
 */
package manager;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a view only while every watched text view holds text.
 */
public final class InputTextManager implements TextWatcher {

    public final List<TextView> textViews;
    public final View mainView;

    public InputTextManager(List<TextView> textViews, View mainView) {
        this.textViews = textViews;
        this.mainView = mainView;
        for (TextView view : textViews) {
            view.addTextChangedListener(this);
        }
        // Sets the initial state from the texts already present.
        notifyChanged();
    }

    public void notifyChanged() {
        boolean enabled = true;
        for (TextView view : textViews) {
            // Whitespace counts as text; only a length of 0 disables the view.
            if (view.getText().length() == 0) {
                enabled = false;
                break;
            }
        }
        // An empty list leaves the view enabled.
        mainView.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }

    public static final class Builder {

        public final List<TextView> textViews = new ArrayList<>();
        public View mainView;

        public Builder(Activity activity) {
        }

        public InputTextManager build() {
            // The builder's own list is passed in, not a copy.
            return new InputTextManager(textViews, mainView);
        }
    }
}
