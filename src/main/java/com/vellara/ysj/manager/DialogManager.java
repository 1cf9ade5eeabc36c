/*
 * Keeps one dialog queue per lifecycle owner and shows the queued dialogs one at a time. enqueue
 * adds a dialog and shows the head of the queue if it is not already showing. Each dismissal
 * removes that dialog from the queue and shows the next one that is waiting. The static map ties
 * each owner to its manager. On ON_DESTROY the manager removes itself from the map, stops
 * observing, dismisses the dialog that is showing and clears the queue.
 */
package com.vellara.ysj.manager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.annotation.NonNull;

import base.BaseDialog;

/**
 *  Dialog 管理器
 */
public final class DialogManager implements LifecycleEventObserver,
        BaseDialog.OnDismissListener {

    /**
     * Keyed by lifecycle owner; an entry is removed only when that owner reaches ON_DESTROY.
     */
    public static final HashMap<LifecycleOwner, DialogManager> managers = new HashMap<>();

    /**
     * 获取实例
     */
    public static DialogManager getInstance(LifecycleOwner owner) {
        DialogManager manager = managers.get(owner);
        if (manager == null) {
            manager = new DialogManager(owner);
            managers.put(owner, manager);
        }
        return manager;
    }

    /**
     * 待显示的 Dialog 集合
     */
    public final List<BaseDialog> queue = new ArrayList<>();

    /**
     * Observing the owner lets its destruction trigger cleanup; only getInstance puts the new
     * manager into the map.
     */
    public DialogManager(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    /**
     * Dialog 入队
     */
    public void enqueue(BaseDialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            throw new IllegalStateException("are you ok?");
        }

        // Only the head is shown here and later dialogs wait for onDismiss; e.g. enqueue A then B:
        // A shows, and B stays queued until A is dismissed.
        queue.add(dialog);
        BaseDialog dialog1 = queue.get(0);
        if (!dialog1.isShowing()) {
            dialog1.addOnDismissListener(this);
            dialog1.show();
        }
    }

    public void cancelAll() {
        if (queue.isEmpty()) return;

        BaseDialog dialog = queue.get(0);
        if (dialog.isShowing()) {
            // The listener is removed before dismiss so that onDismiss does not run and pop up the
            // next queued dialog just before the queue is cleared.
            dialog.removeOnDismissListener(this);
            dialog.dismiss();
        }

        queue.clear();
    }


    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_DESTROY) return;
        managers.remove(source);
        source.getLifecycle().removeObserver(this);
        cancelAll();
    }

    @Override
    public void onDismiss(BaseDialog dialog) {
        dialog.removeOnDismissListener(this);
        queue.remove(dialog);

        // Shows only the first remaining dialog that is not already showing, then stops, which
        // keeps the one-at-a-time order.
        for (BaseDialog dialog1 : queue) {
            if (!dialog1.isShowing()) {
                dialog1.addOnDismissListener(this);
                dialog1.show();
                break;
            }
        }
    }


}
