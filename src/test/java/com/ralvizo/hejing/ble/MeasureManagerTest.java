/*
 * Exercises MeasureManager's local store of Measure records. A save with an existing id replaces
 * that record, while saves with a null id add new ones. queryNotUploaded filters by user and
 * upload flag, queryByTimeRange includes its start but not its end, and queryByGroupId ignores the
 * user. hasMeasureNear matches a stored check time within five seconds once the query time is cut
 * to whole seconds.
 */
package com.ralvizo.hejing.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvizo.hejing.entity.Measure;
import com.ralvizo.hejing.measure.MeasureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureManagerTest {

    /**
     * As these tests use it, the constructor takes id, check time, continue time (300), user id (7
     * here), upload flag and group id (1000) among its arguments.
     */
    private static Measure record(Long id, long checkTime, boolean uploaded) {
        return new Measure(id, checkTime, 300, 120.5, 1, "室内", 7, uploaded, 1000L);
    }

    @Test
    public void savingTheSameIdUpdatesAndRangesAreHalfOpen() {
        MeasureManager manager = MeasureManager.getInstance();
        // Both saves use id 5, so the second replaces the first and the store ends with three
        // records, not four.
        manager.save(record(5L, 10_000, false));
        manager.save(record(5L, 10_000, true));
        manager.save(record(null, 20_000, false));
        // another user's record waits for that user
        manager.save(new Measure(null, 30_000L, 300, 120.5, 1, "室内", 8, false, 1000L));
        List<Measure> all = manager.queryByTimeRange(0, Long.MAX_VALUE, 0);
        // Three records: id 5, the one at 20_000, and user 8's.
        assertEquals(3, all.size());
        assertTrue(manager.queryById(5).getIsUpload());
        // For user 7, only the record at 20_000 is unsent, because id 5 was replaced by its
        // uploaded copy and user 8's record is filtered out.
        assertEquals(1, manager.queryNotUploaded(7).size());
        assertEquals(20_000L, manager.queryNotUploaded(7).get(0).getCheckTime());
        // The range includes the record at 10_000 and excludes the one at exactly 20_000, giving
        // one.
        assertEquals(1, manager.queryByTimeRange(10_000, 20_000, 0).size());
        // All three records share group 1000, including user 8's, so the group query does not
        // filter by user.
        assertEquals(3, manager.queryByGroupId(1000L).size());
    }

    @Test
    public void aRecordIsNearWithinFiveSecondsOfTheWholeSecond() {
        MeasureManager.getInstance().save(record(null, 100_000, true));
        // Traced against 100_000: 105_999 cut to 105 s is 5 s away and counts, while 106_000 is 6
        // s away and does not.
        assertTrue(MeasureManager.getInstance().hasMeasureNear(105_999));
        assertFalse(MeasureManager.getInstance().hasMeasureNear(106_000));
        // On the earlier side, 95_000 is 5 s away and counts, while 94_999 cut to 94 s is 6 s away
        // and does not.
        assertTrue(MeasureManager.getInstance().hasMeasureNear(95_000));
        assertFalse(MeasureManager.getInstance().hasMeasureNear(94_999));
    }
}
