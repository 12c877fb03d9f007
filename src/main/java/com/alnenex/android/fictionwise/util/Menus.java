/*
 * Adds two fixed entries to an activity's menu through Activity.addMenuItem, each given a label, a
 * numeric value and a Runnable for its action. The shop entry opens the browser on a fixed
 * address; the purchases entry hands its work to a new DownloadPendingBooksRunnable.
 */
package com.alnenex.android.fictionwise.util;

import android.view.Menu;

import com.alnenex.android.fictionwise.service.DownloadPendingBooksRunnable;

import org.obtebex.android.Activity;
import org.obtebex.android.util.Activities;

public class Menus
{
    public static void addShopMenuItem(Activity activity, Menu menu)
    {
        activity.addMenuItem(menu,
                             "Shop for eBooks",
                             17301573,
                             new Runnable()
                             {
                                 @Override
                                 public void run()
                                 {
                                     Activities.startBrowser("http://m.bookshop.example");
                                 }
                             });
    }

    public static void addDownloadPendingMenuItem(Activity activity, Menu menu)
    {
        activity.addMenuItem(menu,
                             "Get Purchases",
                             17301585,
                             new DownloadPendingBooksRunnable());
    }
}
