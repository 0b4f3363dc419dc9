/*
 * Binds FavorOrCollectActivity's list and info text by id through the finder, assigning both to
 * the target. reset nulls both fields so the activity no longer holds the views.
 */
package com.velrorix.ui.activity.other;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class FavorOrCollectActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final FavorOrCollectActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.listview_favor_collect_activity, "field 'listView'");
        target.listView = (ListView) view;
        view = finder.findRequiredView(source, R.id.tv_favor_collect_activity, "field 'tvInfo'");
        target.tvInfo = (TextView) view;
    }


    public static void reset(FavorOrCollectActivity target)
    {
        target.listView = null;
        target.tvInfo = null;
    }
}
