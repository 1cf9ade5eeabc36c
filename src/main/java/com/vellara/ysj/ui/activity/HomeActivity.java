/*
 * Hosts three tab fragments in a single container and switches between them by hiding and showing,
 * so each tab keeps its state once created. The bottom navigation calls back into canSelect, and
 * the starting tab comes from the fragment class in the intent extra. That extra is read on first
 * launch in initData and again when an intent is re-delivered in onNewIntent. The tabs array and
 * current are the state shared by switchTab and onFragmentSwitch. switchTab uses
 * navigationAdapter, so initView must have run before any switch.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.R;

import adapter.NavigationAdapter;
import app.fragment.FindFragment;
import app.fragment.FragmentSwitchListener;
import app.fragment.InstanceHorizontalFragment;
import app.fragment.InstanceListFragment;
import app.fragment.PersonalFragment;
import base.BaseActivity;

/**
 * Home screen: the cloud-phone list (grid or main image, by the stored view mode
 * account_cache/account_user_view_model), the discover page and the personal page as tabs over a
 * bottom navigation.
 */
public final class HomeActivity extends BaseActivity
        implements NavigationAdapter.SelectionListener, FragmentSwitchListener {

    /**
     * The extra holds a Class object, which is Serializable, and tabOf reads it back;
     * start(context) stores null here.
     */
    private static final String INTENT_KEY_FRAGMENT = "fragmentClass";
    /**
     * Array order fixes the tab positions: 0 is the instance list, 1 is FindFragment, 2 is
     * PersonalFragment. R.array.home_navigation is indexed by the same positions and needs at
     * least this many entries.
     */
    private static final int[] ICONS = {android.R.drawable.ic_menu_gallery,
            android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_myplaces};

    /**
     * One slot per tab, null until that tab is first shown; onFragmentSwitch overwrites slot 0
     * with the replacement fragment.
     */
    private final Fragment[] tabs = new Fragment[ICONS.length];
    private NavigationAdapter navigationAdapter;
    /**
     * -1 means no tab is shown yet, so the first switchTab has nothing to hide.
     */
    private int current = -1;

    public static void start(Context context) {
        start(context, null);
    }

    /** Opens the home screen on the tab that holds a fragment of the given class. */
    public static void start(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(INTENT_KEY_FRAGMENT, fragmentClass);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    public void initView() {
        navigationAdapter = new NavigationAdapter(this);
        String[] titles = getResources().getStringArray(R.array.home_navigation);
        for (int i = 0; i < ICONS.length; i++) {
            Drawable icon = getDrawable(ICONS[i]);
            navigationAdapter.addItem(new NavigationAdapter.NavigationItem(titles[i], icon));
        }
        navigationAdapter.setListener(this);
        RecyclerView navigationView = findViewById(R.id.rv_home_navigation);
        navigationView.setAdapter(navigationAdapter);
    }

    @Override
    public void initData() {
        switchTab(tabOf(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest extra.
        setIntent(intent);
        switchTab(tabOf(intent));
    }

    private int tabOf(Intent intent) {
        // Null or any other class falls through to tab 0; for example, InstanceListFragment.class
        // gives 0.
        Class<?> fragmentClass = (Class<?>) intent.getSerializableExtra(INTENT_KEY_FRAGMENT);
        if (fragmentClass == FindFragment.class) {
            return 1;
        }
        return fragmentClass == PersonalFragment.class ? 2 : 0;
    }

    private Fragment createTab(int position) {
        switch (position) {
            case 0:
                // Read each time tab 0 is built. A stored 1 picks InstanceHorizontalFragment; any
                // other value picks the list, including the default 3 when nothing is stored.
                if (MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model", 3) == 1) {
                    return InstanceHorizontalFragment.createWithViewMode(this);
                }
                return InstanceListFragment.newInstanceWithGroup(this);
            case 1:
                return FindFragment.newInstance();
            // Every position other than 0 and 1 gives the personal page.
            default:
                return PersonalFragment.newInstance();
        }
    }

    /** Shows the tab, creating its fragment on first use. */
    public void switchTab(int position) {
        // The highlight is updated even when the tab does not change, so it matches the intent's
        // tab.
        navigationAdapter.setSelection(position);
        // Re-selecting the shown tab runs no transaction.
        if (position == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding rather than removing keeps the old fragment and its state alive.
        if (current >= 0) {
            transaction.hide(tabs[current]);
        }
        // position must be 0 to 2; anything else is out of the array's bounds.
        if (tabs[position] == null) {
            tabs[position] = createTab(position);
            transaction.add(R.id.fl_home_container, tabs[position]);
        } else {
            transaction.show(tabs[position]);
        }
        // commitNow applies the change at once, so the fragment manager agrees with tabs and
        // current when this returns.
        transaction.commitNow();
        current = position;
    }

    @Override
    public boolean canSelect(int position) {
        // Every selection is accepted once the switch is done.
        switchTab(position);
        return true;
    }

    /** Tab 0 swaps between the grid and the main-image carousel; the shown fragment asks for the other. */
    @Override
    public void onFragmentSwitch(int position, Fragment newFragment) {
        // The replacement follows the stored view mode, so the caller must have stored the other
        // mode first; otherwise the same kind of fragment is rebuilt.
        Fragment next = createTab(position);
        tabs[position] = next;
        // newFragment is the fragment being removed. current is left as it is, and the replacement
        // is added visible in the same container.
        getSupportFragmentManager().beginTransaction().remove(newFragment)
                .add(R.id.fl_home_container, next).commitNow();
    }
}
