/*
 * One Robolectric test signs in, adds two goods under one kind through GoodsAddActivity, reloads
 * the goods settings screen reached from the "me" tab, deletes one good after a confirm dialog,
 * and checks both the screen and the backend's stored list. PurchaseTest supplies the entry
 * intent, the lookup of a view by its text and the direct backend call, while add drives the add
 * screen for each good. Backend replies are asynchronous, so every check polls through
 * TestBackend.await with an anonymous Callable.
 */
package com.prilaren.recycle;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.GoodsAddActivity;
import com.prilaren.recycle.ui.GoodsSetActivity;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's goods against the backend stand-in, from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Test
    public void twoGoodsAreAddedAndOneIsDeleted() throws Exception {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        android.content.Intent main = AppStartTest.signedIn("库管");
        // The signed-in user stored in shared preferences, used at the end to query the backend
        // directly.
        UserInfo user = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class);
        ActivityController<GoodsSetActivity> controller = Robolectric.buildActivity(GoodsSetActivity.class,
                PurchaseTest.entry(main, PersonFragment.class, R.id.person_goods_button)).setup();
        final GoodsSetActivity set = controller.get();
        add(set, "废纸", "纸板");
        add(set, "废纸", "书本纸");
        // Pausing and resuming makes the settings screen reload with both new goods.
        controller.pause().resume();
        final ViewGroup categories = (ViewGroup) set.findViewById(R.id.goods_category_layout);
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return PurchaseTest.find(categories, "废纸") != null;
            }
        });
        final ViewGroup goods = (ViewGroup) set.findViewById(R.id.goods_list_layout);
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                // the kind shows its goods once the reloaded list has arrived
                ((View) PurchaseTest.find(categories, "废纸").getParent()).performClick();
                return goods.getChildCount() == 2;
            }
        });
        // Delete icons stay hidden until the delete button switches the screen into delete mode.
        assertEquals(View.GONE, goods.getChildAt(0).findViewById(R.id.goods_delete).getVisibility());

        set.findViewById(R.id.delete_button).performClick();
        ((View) PurchaseTest.find(goods, "纸板").getParent()).findViewById(R.id.goods_delete).performClick();
        assertEquals("您确定要删除品类:纸板吗？", Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.dialog_message_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_text).performClick();
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both the toast and the shorter list are required, since the list updates after
                // the backend reply.
                return "删除成功".equals(ShadowToast.getTextOfLatestToast()) && goods.getChildCount() == 1;
            }
        });
        assertEquals("书本纸", Screens.text(goods.getChildAt(0), R.id.goods_text));
        // The category list comes back as an object keyed by kind, so the kind's array must now
        // hold only the remaining good.
        JsonObject stored = PurchaseTest.call(user, "GET", "/app/category/list");
        assertEquals(1, stored.getAsJsonArray("废纸").size());
    }

    /** GoodsSetActivity's add button: the kind, then the name, in GoodsAddActivity. */
    private static void add(GoodsSetActivity set, final String kind, String name) throws Exception {
        set.findViewById(R.id.add_button).performClick();
        final GoodsAddActivity add = Robolectric.buildActivity(GoodsAddActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        final ViewGroup kinds = (ViewGroup) add.findViewById(R.id.goods_list_layout);
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return PurchaseTest.find(kinds, kind) != null;
            }
        });
        // Pressing the button before a kind is chosen is refused with a toast, and the screen
        // stays open.
        add.findViewById(R.id.goods_button).performClick();
        assertEquals("请先选择品类种类", ShadowToast.getTextOfLatestToast());
        PurchaseTest.find(kinds, kind).performClick();
        AppStartTest.type(add, R.id.goods_edit, name);
        add.findViewById(R.id.goods_button).performClick();
        // The add screen finishes only after the backend accepts the good.
        TestBackend.await(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("品类添加成功", ShadowToast.getTextOfLatestToast());
    }
}
