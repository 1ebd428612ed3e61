/*
 * Checks the years the birth-year action accepts, through enter. From 1900 up to ten years before
 * the current year is approved. The year after that, 1899 and a three-digit entry are refused, and
 * a refused year shows its toast. An override of currentYear then checks the bound's floor.
 */
package com.beltavex.kidmode.activity.kid.exit.action;

import static com.beltavex.kidmode.activity.kid.exit.action.ExitBaseActionTest.enter;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ExitBirthYearActionTest
{
    @Test
    public void birthYearBounds()
    {
        // In 2030 the limit is 2020: 2020 is approved and 2021 is not.
        int limit = Calendar.getInstance().get(Calendar.YEAR) - 10;
        assertEquals("approved", enter(new ExitBirthYearAction(), "1900"));
        assertEquals("approved", enter(new ExitBirthYearAction(), String.valueOf(limit)));
        assertEquals("not approved", enter(new ExitBirthYearAction(), String.valueOf(limit + 1)));
        assertEquals("That birth year does not unlock Kid Mode.", ShadowToast.getTextOfLatestToast());
        assertEquals("not approved", enter(new ExitBirthYearAction(), "1899"));
        assertEquals("not approved", enter(new ExitBirthYearAction(), "197"));
        assertEquals(2, ShadowToast.shownToastCount());
        // with a clock behind the build year (2012), the build year sets the bound
        ExitBirthYearAction early = new ExitBirthYearAction() {
            @Override
            protected int currentYear()
            {
                return 2000;
            }
        };
        // The clock's bound would be 2000 - 10 = 1990, so approving 2002 shows the bound is 2012 -
        // 10 = 2002.
        assertEquals("approved", enter(early, "2002"));
    }
}
