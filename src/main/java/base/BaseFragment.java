/*
 * Drives each fragment's lifecycle: onViewCreated calls initView for every new view and clears the
 * loaded flag, and the next onResume calls initData once. A fragment whose view is created again,
 * for example when it returns from the back stack, therefore runs both again. The host activity is
 * kept from attach to detach, and the helpers that need it do nothing while it is null. Runnables
 * use the shared main-thread handler with the fragment as token and are removed in onDestroy.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. initView runs when the view is created, initData on the first
 * resume after that.
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment implements View.OnClickListener {

    /**
     * The host must be a BaseActivity, or the cast in onAttach throws.
     */
    private A activity;
    private boolean loaded;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A value of 0 or less gives no view, and the framework then does not call onViewCreated,
        // so initView is not run.
        return getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared for each new view, so initData runs again after the view is recreated.
        loaded = false;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes of the same view, such as after the screen is turned off and on, skip
        // initData.
        if (!loaded) {
            loaded = true;
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed in onDestroy and not onDestroyView, so posted runnables can still run while the
        // view is gone.
        BaseDialog.HANDLER.removeCallbacksAndMessages(this);
    }

    public A getAttachActivity() {
        return activity;
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return requireView().findViewById(id);
    }

    public void setOnClickListener(@IdRes int... ids) {
        setOnClickListener(this, ids);
    }

    public void setOnClickListener(View.OnClickListener listener, @IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    public void setOnClickListener(View... views) {
        setOnClickListener(this, views);
    }

    public void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(requireContext(), clazz));
    }

    public void finish() {
        // Finishing twice is avoided, and a detached fragment does nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public boolean post(Runnable r) {
        return postDelayed(r, 0);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        // Clamped and tokened like BaseActivity.postDelayed, with the fragment as token.
        return BaseDialog.HANDLER.postAtTime(r, this, SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    /** The argument of that name, or null. */
    @Nullable
    public String getString(String key) {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString(key);
    }

    public Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(requireContext(), id);
    }

    public void toast(CharSequence text) {
        // A detached fragment's toast is dropped without error.
        if (activity != null) {
            activity.toast(text);
        }
    }

    /** Any thread. */
    public void showDialog() {
        if (activity != null) {
            activity.showDialog();
        }
    }

    /** Any thread. */
    public void hideDialog() {
        if (activity != null) {
            activity.hideDialog();
        }
    }
}
