/*
 * Checks helpers outside the login flow: Utiles parsing and money formatting with their fallback
 * values, Utiles.checkRoleInfo filling blanks on a role, and BroadcastDispatcher's bookkeeping
 * when one filter carries two actions. The dispatcher's fields are read directly rather than by
 * sending broadcasts.
 */
package com.belrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quicksdk.apiadapter.bamen.Utiles;
import com.quicksdk.entity.GameRoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import joke.plugin.BroadcastDispatcher;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void utilesRulesForNumbersMoneyDatesAndRoles() {
        assertEquals(42L, Utiles.stringToLong("42", 7L));
        // Text that is not a whole number, and a number beyond the long range, both give back the
        // default instead of throwing.
        assertEquals(7L, Utiles.stringToLong("12a", 7L));
        assertEquals(7L, Utiles.stringToLong("99999999999999999999", 7L));
        // 2147483648 is Integer.MAX_VALUE plus one, so it overflows int and the default 3 comes
        // back; null also yields the default.
        assertEquals(3, Utiles.stringToInt("2147483648", 3));
        assertEquals(3, Utiles.stringToInt(null, 3));

        // 12.345 becomes 1234.5 in fen, formatted with two decimals, while the integer variant
        // rounds it to 1235.
        assertEquals("1234.50", Utiles.dealMoneyToFen(12.345));
        assertEquals(1235, Utiles.dealMoneyToFenWithInteger(12.345));
        assertEquals("6.00", Utiles.dealMoney(6));
        // A date string that cannot be parsed becomes empty.
        assertEquals("", Utiles.dateUtils("soon"));

        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleName("hero");
        // An empty server ID counts as missing and takes the given default "0". The set name is
        // kept, and fields never set get "0", or "{}" for the friend list.
        role.setServerID("");
        // checkRoleInfo edits and returns the same object, not a copy.
        assertSame(role, Utiles.checkRoleInfo(role, "0"));
        assertEquals("hero", role.getGameRoleName());
        assertEquals("0", role.getServerID());
        assertEquals("0", role.getGameRoleLevel());
        assertEquals("0", role.getProfessionId());
        assertEquals("{}", role.getFriendlist());
    }

    @Test
    public void filterWithTwoActionsSharesOneRecord() {
        BroadcastDispatcher dispatcher = new BroadcastDispatcher(Harness.app());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        IntentFilter filter = new IntentFilter("a");
        filter.addAction("b");
        dispatcher.registerReceiver(receiver, filter);

        // The receiver maps to a list holding the filter once, even though the filter has two
        // actions.
        assertEquals(Arrays.asList(filter), dispatcher.receiverFilters.get(receiver));
        BroadcastDispatcher.ReceiverRecord record = dispatcher.actionReceivers.get("a").get(0);
        // Both action lists hold the same record instance, not one record per action.
        assertSame(record, dispatcher.actionReceivers.get("b").get(0));
        assertSame(receiver, record.receiver);
        assertSame(filter, record.filter);
    }
}
