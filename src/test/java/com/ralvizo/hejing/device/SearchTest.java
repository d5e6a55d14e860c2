/*
 * Covers which page slot 0 shows on start and after a search. Bluetooth off shows the error page,
 * and a remembered detector goes straight to measuring. A detector found but not remembered is
 * listed, and finding no matching name shows the none page. A search runs for 12 simulated seconds
 * through idle, and the hejing.detector.name property decides whether the simulated device is
 * taken as a detector.
 */
package com.ralvizo.hejing.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.ble.PreferenceStore;
import com.ralvizo.hejing.fragment.BluetoothErrorFragment;
import com.ralvizo.hejing.fragment.DeviceListFragment;
import com.ralvizo.hejing.fragment.EqupmentNoneFragment;
import com.ralvizo.hejing.fragment.EqupmentSearchFragment;
import com.ralvizo.hejing.fragment.MeasureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends DeviceTestBase {

    @Test
    public void bluetoothOffShowsTheErrorPageWhoseButtonTurnsItOnAndSearches() {
        // The adapter is disabled before start, so the first page chosen is the error page.
        BluetoothAdapter.getDefaultAdapter().disable();
        startMain();
        assertTrue(devicePage() instanceof BluetoothErrorFragment);
        // The error page's button both turns Bluetooth on and shows the search page.
        devicePage().getView().findViewById(R.id.refresh).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(devicePage() instanceof EqupmentSearchFragment);
    }

    @Test
    public void theRememberedDetectorGoesStraightToMeasuring() {
        rememberDetector();
        startMain();
        // One simulated second is enough to reach measuring, because no search is needed.
        idle(1);
        assertTrue(devicePage() instanceof MeasureFragment);
    }

    @Test
    public void anotherDetectorIsListedAndPickingItMeasuresWithIt() {
        startMain();
        // Nothing is remembered, so after the 12-second search the found detector is listed.
        idle(12);
        assertTrue(devicePage() instanceof DeviceListFragment);
        View page = devicePage().getView();
        ListView list = page.findViewById(R.id.listview_device);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's row view shows the detector's name in android.R.id.text1.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("HeJing-Sim", row.getText().toString());
        // The back arrow is invisible when the list is reached by searching on start.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.back_iv).getVisibility());

        // Picking the row stores its MAC and switches slot 0 to measuring.
        list.performItemClick(null, 0, 0);
        assertEquals(DETECTOR, PreferenceStore.getInstance().getDeviceMac(RuntimeEnvironment.getApplication()));
        assertTrue(devicePage() instanceof MeasureFragment);
    }

    @Test
    public void listRefreshSearchesAgainAndBackReturnsToMeasuring() {
        startMain();
        idle(12);
        View page = devicePage().getView();
        ListView list = page.findViewById(R.id.listview_device);
        // Refresh clears the list at once. idle(0) runs the tasks due now, after which the
        // progress bar shows.
        page.findViewById(R.id.refresh).performClick();
        assertEquals(0, list.getAdapter().getCount());
        idle(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar).getVisibility());
        // After another 12 seconds the detector is listed again and the refresh button is back.
        idle(12);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.refresh).getVisibility());

        // Back switches slot 0 to measuring.
        page.findViewById(R.id.back_iv).performClick();
        assertTrue(devicePage() instanceof MeasureFragment);
    }

    @Test
    public void noDetectorShowsNoneWhoseButtonSearchesAgain() {
        // "headphones" is not taken as a detector, so the search ends on the none page.
        System.setProperty("hejing.detector.name", "headphones");
        startMain();
        idle(12);
        assertTrue(devicePage() instanceof EqupmentNoneFragment);

        // With "numirror-2" the simulated device is listed. Discovery is also expected to be
        // stopped once the list appears.
        System.setProperty("hejing.detector.name", "numirror-2");
        devicePage().getView().findViewById(R.id.refresh).performClick();
        assertTrue(devicePage() instanceof EqupmentSearchFragment);
        idle(12);
        assertTrue(devicePage() instanceof DeviceListFragment);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
