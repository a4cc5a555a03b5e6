/*
 * Exercises the app's Room database through its two DAOs on a worker thread. roundTrip inserts,
 * reads, updates and deletes an HttpRequest row. It then writes the same LocalMap key twice, to
 * check that a repeated insert replaces the row instead of adding a second one.
 */
package cn.alnora.commonsdk.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.room.dao.HttpRequestDao;
import cn.alnora.commonsdk.room.dao.LocalMapDao;
import cn.alnora.commonsdk.room.database.AppDataBase;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.commonsdk.room.table.LocalMap;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataBaseTest {

    @Test
    public void daosRoundTripOnTheAppDatabase() throws Exception {
        // the app uses its database off the main thread, as Room requires
        Executors.newSingleThreadExecutor().submit(AppDataBaseTest::roundTrip).get();
    }

    /**
     * Returns Void so that it fits Callable, which lets submit hand back a Future whose get
     * propagates failures.
     */
    private static Void roundTrip() {
        AppDataBase db = AppDataBase.getInstance(ApplicationProvider.getApplicationContext());

        HttpRequestDao requests = db.httpRequestDao();
        HttpRequest request = new HttpRequest();
        request.setReqId("r1");
        request.setPayload("{\"url\":\"/x\"}");
        request.setMaxRetry(3);
        // insert returns the generated row id, which the lookup and the final delete check then
        // rely on.
        long id = requests.insert(request);
        HttpRequest stored = requests.selectById(id);
        assertEquals("{\"url\":\"/x\"}", stored.getPayload());
        stored.setStatus(2);
        stored.setResponse("done");
        requests.update(stored);
        assertEquals("done", requests.selectByStatus(2).get(0).getResponse());
        // The only stored row now has status 2, and selectMinStatus(1) must return exactly that
        // one row.
        assertEquals(1, requests.selectMinStatus(1).size());
        requests.delete(stored);
        assertNull(requests.selectById(id));

        LocalMapDao maps = db.localMapDao();
        LocalMap entry = new LocalMap();
        entry.setKey("k");
        entry.setValue("1");
        maps.insert(entry);
        entry.setValue("2");
        // The second insert with key k replaces the first: the value becomes 2 and the count stays
        // at 1.
        maps.insert(entry);
        assertEquals("2", maps.selectByKey("k").getValue());
        assertEquals(1, maps.count());
        maps.deleteByKey("k");
        assertNull(maps.selectByKey("k"));
        return null;
    }
}
