/*
 * Shows LocationChoiseDialog in a FragmentActivity and drives its list and the province, city and
 * district tabs. The tests check which tab is highlighted, that going back resets later tabs to
 * "请选择", that closing hands the three chosen Areas to the listener and dismisses the dialog, that
 * closing still works after the activity is recreated, and that AreaRepository copies the database
 * again after a broken copy. Each test starts with the copied database deleted.
 */
package com.mm.android.commonlib.sitechoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.commonlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationChoiseDialogTest {
    private static final int PROVINCE = R.id.location_select_province;
    private static final int CITY = R.id.location_select_city;
    private static final int DISTRICT = R.id.location_select_district;
    /**
     * Filled by the dialog's listener with the province, city and district it hands on when
     * closed.
     */
    private Area[] chosen;
    private LocationChoiseDialog dialog;
    private ListView list;
    private ActivityController<FragmentActivity> screen;
    /**
     * Path of the copied database, deleted before each test and checked in the broken-copy test.
     */
    private File file;

    @Before
    public void show() {
        // Android makes the app's data folder at install; raw/city is copied there on first use
        File dir = new File(CityDatabase.dataPath, RuntimeEnvironment.getApplication().getPackageName());
        // Passes whether the folder already exists or has just been made.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        file = new File(dir, "city_cn.s3db");
        // The result is ignored because the file may not exist yet; deleting it makes this run
        // load a fresh copy.
        file.delete();

        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        dialog = new LocationChoiseDialog();
        dialog.setListener((province, city, district) -> chosen = new Area[]{province, city, district});
        dialog.show(activity.getSupportFragmentManager(), "area");
        // Lets the show transaction commit, so getView is non-null before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = dialog.getView().findViewById(R.id.location_select_location_list);
    }

    @Test
    public void picksProvinceCityAndDistrictTabsGoBackAndCloseHandsThemOn() {
        assertShows(PROVINCE, "北京市", "浙江省", "广东省");
        // Picking Zhejiang moves to its cities and writes its name on the province tab.
        pick(1);
        assertShows(CITY, "杭州市", "宁波市");
        assertEquals("浙江省", tab(PROVINCE));
        pick(0);
        assertShows(DISTRICT, "上城区", "西湖区", "滨江区");
        pick(1);
        assertEquals("西湖区", tab(DISTRICT));

        // Going back to the city tab resets the district tab to "请选择"; going back to provinces
        // resets the city tab as well.
        click(CITY);
        assertShows(CITY, "杭州市", "宁波市");
        assertEquals("请选择", tab(DISTRICT));
        click(PROVINCE);
        assertShows(PROVINCE, "北京市", "浙江省", "广东省");
        assertEquals("请选择", tab(CITY));
        // Picks Zhejiang, then Ningbo, then Haishu, the names the listener must receive.
        pick(1);
        pick(1);
        pick(0);
        click(R.id.location_select_dialog_close);
        // Idles so that the dismiss runs before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("浙江省 宁波市 海曙区", chosen[0].getName() + " " + chosen[1].getName() + " " + chosen[2].getName());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void cityTabBeforeACityIsChosenDoesNothing() {
        // With no province chosen, the city tab is ignored and the province list stays
        // highlighted.
        click(CITY);
        assertShows(PROVINCE, "北京市", "浙江省", "广东省");
    }

    @Test
    public void closeAfterTheScreenIsRecreatedDismisses() {
        // Recreation rebuilds the activity, and the fragment manager restores the dialog under tag
        // "area", so the reference is looked up again.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (LocationChoiseDialog) screen.get().getSupportFragmentManager().findFragmentByTag("area");
        click(R.id.location_select_dialog_close);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aCopyBrokenOffIsMadeAgainOnTheNextLoad() {
        Context app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        // Wraps the app context so that raw resources open a stream whose first read returns data
        // and whose second read throws, which breaks the copy partway.
        Context failingRead = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new FilterInputStream(real.openRawResource(id)) {
                            boolean read;

                            @Override
                            public int read(byte[] b, int off, int len) throws IOException {
                                if (read) {
                                    throw new IOException("read error");
                                }
                                read = true;
                                return super.read(b, off, len);
                            }
                        };
                    }
                };
            }
        };
        // The file exists because the dialog loaded it in show; deleting it forces the failing
        // copy.
        assertTrue(file.delete());
        // The broken copy yields no provinces; a new repository on the real context then copies
        // again and finds all three, so the partial file is not taken as complete.
        assertTrue(new AreaRepository(failingRead).getProvinceList().isEmpty());
        assertEquals(3, new AreaRepository(app).getProvinceList().size());
    }

    private void pick(int position) {
        // Passes a freshly built view for that position, not the one on screen, along with the
        // position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void click(int id) {
        dialog.getView().findViewById(id).performClick();
    }

    private String tab(int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** The list holds these names and only the given tab is highlighted. */
    private void assertShows(int highlighted, String... names) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((Area) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(List.of(names), shown);
        // The highlight colour, read from the dialog's resources.
        int blue = dialog.getResources().getColor(R.color.font_color_blue);
        for (int id : new int[]{PROVINCE, CITY, DISTRICT}) {
            TextView tab = dialog.getView().findViewById(id);
            // Each tab must be blue exactly when it is the highlighted one, and not blue
            // otherwise.
            assertEquals(id == highlighted, tab.getCurrentTextColor() == blue);
        }
    }
}
