/*
 * Tests the group management and group choice screens against the local backend for the logged-in
 * user. group looks a group up by name in the backend state for this user; inputAndConfirm fills
 * the latest dialog's input and confirms; rowChild lays the list out so a row's view holder
 * exists. Each test waits for the list to show the user's two starting groups, then drives the
 * screen and checks toasts and the backend's groups and phones.
 */
package com.vellara.ysj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.ui.activity.InstanceGroupChooseActivity;
import com.vellara.ysj.ui.activity.InstanceGroupManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.server.BackendServer;
import stubs.server.BackendState;

/** Add, rename and delete a group; move phones to a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {

    private BackendServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        userId = server.state.accounts.get(AppTestSupport.PHONE).userId;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first of this user's groups with that name, or null, which the rename and delete
     * checks rely on.
     */
    private BackendState.Group group(String name) {
        return server.state.groups.values().stream().filter(g -> g.userId == userId && g.name.equals(name))
                .findFirst().orElse(null);
    }

    private static void waitToast(String text) {
        AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void inputAndConfirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null text confirms the dialog without touching its input, for dialogs that have none.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.tv_input_message)).setText(text);
        }
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
    }

    private static View rowChild(RecyclerView list, int position, int id) {
        // RecyclerView binds rows only when laid out, so it is measured and given a 1080 by 5000
        // frame first; an id of 0 returns the row itself.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    @Test
    public void addsRenamesAndDeletesAGroup() {
        InstanceGroupManagerActivity screen = Robolectric.buildActivity(InstanceGroupManagerActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_instance_group);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // The title bar's third child is its right-hand action, labelled with the add-group text.
        assertEquals("添加分组", ((android.widget.TextView) ((ViewGroup) screen.getTitleBar()).getChildAt(2)).getText().toString());
        ((ViewGroup) screen.getTitleBar()).getChildAt(2).performClick();
        inputAndConfirm("测试组");
        waitToast("分组添加成功");
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(group("测试组") != null);

        // The new group comes last, at position 2 after the two starting groups.
        rowChild(list, 2, R.id.tv_edit).performClick();
        inputAndConfirm("改名组");
        waitToast("分组修改成功");
        assertTrue(group("改名组") != null);

        rowChild(list, 2, R.id.tv_delete).performClick();
        // Deleting asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        waitToast("分组删除成功");
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(null, group("改名组"));
    }

    @Test
    public void groupWithPhonesCannotBeDeletedAndMoveNeedsPhones() {
        InstanceGroupManagerActivity screen = Robolectric.buildActivity(InstanceGroupManagerActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_instance_group);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is the group "工作机", which holds phones, so the delete is refused and the group
        // stays on the backend.
        rowChild(list, 1, R.id.tv_delete).performClick();
        assertEquals("分组内有关联云手机不能删除", ShadowToast.getTextOfLatestToast());
        assertTrue(group("工作机") != null);

        // Moving with no phone chosen only shows a toast.
        screen.findViewById(R.id.btn_move).performClick();
        assertEquals("请选择云手机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movesPhonesToTheChosenGroup() {
        // A phone of this user not already in the target group, so the move has to change its
        // groupId.
        BackendState.Phone phone = server.state.phones.values().stream()
                .filter(p -> p.ownerId == userId && p.groupId != group("工作机").groupId).findFirst().get();
        ArrayList<InstanceChannelData> chosen = new ArrayList<>();
        chosen.add(new InstanceChannelData(phone.source, phone.jzyCode));
        // The chosen phones go in as the "instances" extra; the class name is set so the intent
        // targets the choice screen.
        Intent intent = new Intent().putParcelableArrayListExtra("instances", chosen);
        InstanceGroupChooseActivity screen = Robolectric.buildActivity(InstanceGroupChooseActivity.class,
                intent.setClassName("com.vellara.ysj", InstanceGroupChooseActivity.class.getName())).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_instance_group);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        screen.findViewById(R.id.btn_move_confirm).performClick();
        // Confirming before a group is chosen only shows a toast.
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());

        // Clicking row 1 itself, the target group, chooses it.
        rowChild(list, 1, 0).performClick();
        screen.findViewById(R.id.btn_move_confirm).performClick();
        waitToast("已成功移入工作机分组");
        assertEquals(group("工作机").groupId, phone.groupId);
        // The screen finishes once the move succeeds.
        assertTrue(screen.isFinishing());
    }
}
