/*
 * Checks the item store, logout, my page and start-up collection as the game sees them through
 * SPWManager. Each test begins with a freshly reset in-process server that holds one member user
 * and one priced item, 7. The session key is stored on the device before the game activity starts.
 * Tests drive the manager, then check both its status getters and the server's own maps and log.
 */
package jp.co.dravovel.spw;

import static org.junit.Assert.*;

import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.pachiworldsdk.profile.SPWProfile;
import jp.co.dravovel.pachiworldsdk.store.SPWItemInfo;
import jp.miroro.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** Item store, logout, my page and start-up collection through SPWManager, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Device device = new Device(false);
    private GameServer server;
    private GameServer.User taro;
    private SPWManager spw;

    @Before
    public void setUp() throws Exception {
        server = GameServer.get();
        // GameServer.get() returns one server for the whole JVM, so without this reset the users,
        // sessions and items of earlier tests would leak in.
        server.reset();
        // The user is a member but not paid, so purchases answer UNPAID until a test sets paid.
        taro = server.addUser("taro", "secret", "Taro", 5, true);
        server.itemPrices.put(7, new String[] {"300", "Key", "Opens the door"});
        Device.storeSessionKey(server.login("taro"));
        Device.ready();
        spw = new SPWManager(device.start(UnityPlayerActivity.class));
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * The server's purchase page acts only on POST, so the form must be submitted; step then lets
     * the device follow the redirect to the result URL.
     */
    private void buy(String item) throws Exception {
        spw.buyItem(item);
        device.submitWebForm("buy=1");
        device.step();
    }

    @Test
    public void purchaseIsUnpaidUntilPaidThenItemsAreUsedAndCleared() throws Exception {
        buy("7");
        assertEquals(GameServer.UNPAID, spw.getWebviewStatus());
        assertTrue(taro.items.isEmpty());

        taro.paid = true;
        // Each paid purchase replaces the session key, so the second buy works only if the app
        // took the new key from the first redirect; two buys give count 2.
        buy("7");
        buy("7");
        assertEquals(1, spw.getWebviewStatus());
        assertEquals(Integer.valueOf(2), taro.items.get(7));

        spw.updateItemList();
        assertEquals(1, spw.getHttpStatus());
        assertEquals(2, spw.getItemList().get(0).count);
        spw.updateItemInfoList();
        SPWItemInfo info = spw.getItemInfoList().get(0);
        assertEquals(300, info.price);
        assertEquals("Key", info.name);

        // decbuyitem lowers 2 to 1; clearItem drops the entry, so a later use finds count 0 and
        // gets NO_ITEM (-4).
        spw.useItem("7");
        assertEquals(1, spw.getHttpStatus());
        assertEquals(1, spw.getItemList().get(0).count);
        spw.clearItem("7");
        assertTrue(spw.getItemList().isEmpty());
        spw.useItem("7");
        assertEquals(GameServer.NO_ITEM, spw.getHttpStatus());

        // A price that is not a number is a bad reply.
        server.itemPrices.put(8, new String[] {"free", "Bell", "Rings"});
        spw.updateItemInfoList();
        assertEquals(-101, spw.getHttpStatus());
        assertTrue(spw.getItemInfoList().isEmpty());
    }

    @Test
    public void debugTestPurchaseSucceedsWithoutTheServer() throws Exception {
        Device.settings().setProperty("DEBUG", "true");
        SPWDebug.SetTestPurchase(true);
        try {
            // The key staying the same and no page opening show that the debug purchase never
            // reached the server, which would have rotated the key.
            String skey = spw.getSessionKey();
            spw.buyItem("7");
            assertEquals(1, spw.getWebviewStatus());
            assertEquals(skey, spw.getSessionKey());
            assertNull(device.webPage());
        } finally {
            // The debug flags are static, so they are put back even when an assertion fails.
            SPWDebug.SetTestPurchase(false);
            Device.settings().setProperty("DEBUG", "false");
        }
    }

    @Test
    public void logoutEndsTheSessionAndMyPageOpens() {
        spw.startUp();
        assertEquals(1, spw.getHttpStatus());
        // The collect API logs "collect/startup " plus the key, so the prefix matches any key.
        assertTrue(server.log.contains("collect/startup "));
        spw.logout();
        // Logout removes the key without issuing a new one, so the next call answers NOT_LOGGED_IN
        // (-3).
        assertTrue(server.sessions.isEmpty());
        spw.updateItemList();
        assertEquals(GameServer.NOT_LOGGED_IN, spw.getHttpStatus());
        new SPWProfile(device.top()).goToMypage();
        device.step();
        assertEquals("http://www.vendor.example/spsp/mypage/", device.opened.get(0));
    }
}
