/*
 * Shows a journal page inside an ArticleFragment once the API supplies its redirect address.
 * Opening the screen stores a title id, an extra query and optional filters in the intent. On each
 * resume the page is fetched only if the container holds no fragment yet. The API's redirect data
 * is either used as is or, when it carries cookies, followed once with those cookies to read the
 * final Location header, and the result becomes the fragment's address.
 */
package com.pf.talvarex.activities.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.pf.bruno.R;
import com.pf.talvarex.activities.utils.Spinner;
import com.versentbooks.core.Application;
import com.versentbooks.core.NoLoginRequired;
import com.versentbooks.fragments.ArticleFragment;
import com.versentbooks.model.BrunoApi;
import com.versentbooks.model.RedirectData;
import com.versentbooks.util.OptionList;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

@NoLoginRequired
public class PrintersRowActivity extends BaseStoreActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = Application.TAG("PrintersRowActivity");

    /**
     * Converts the numeric id to its string form and delegates to the string overload.
     */
    public static void startActivity(Context context, Long titleIdOrUuid, String extraQuery, OptionList filters) {
        startActivity(context, titleIdOrUuid.toString(), extraQuery, filters);
    }

    public static void startActivity(Context context, String titleIdOrUuid, String extraQuery, OptionList filters) {
        Intent i = new Intent(context, PrintersRowActivity.class);
        i.putExtra("mTitleIdOrUuid", titleIdOrUuid);
        i.putExtra("mExtraQuery", extraQuery);
        // Filters are added only when present, so no filters extra exists for a null list.
        if (filters != null)
            i.putExtra("mFilters", (Parcelable) filters);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_container);
    }

    @Override
    protected String getActionBarTitle() {
        return "Printers Row Journal";
    }

    @Override
    protected void onResume() {
        super.onResume();

        FragmentManager fm = getSupportFragmentManager();
        ArticleFragment existingFrag = (ArticleFragment)
                fm.findFragmentById(R.id.detail_container);

        // A fragment restored into the container is kept as is, so data is not fetched again, for
        // example after a configuration change.
        if (existingFrag == null) {
            loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    void loadData() {
        // The value returned by run is handed to onSuccess.
        Spinner<Void, RedirectData> spinner = new Spinner<Void, RedirectData>(getActivity()) {
            @Override
            protected RedirectData run(Void... params) throws Exception {
                RedirectData data = BrunoApi.getInstance().getPrintersRowJournal();
                HttpClient httpClient = Application.getHttpClient();
                HttpGet request = new HttpGet(data.location);
                // With cookies, the location is requested once with them, and the Location header
                // of that response replaces the address; the new data object has no cookies.
                if (data.cookies != null) {
                    request.addHeader("Cookie", data.cookies);
                    Header locationHeader = httpClient.execute(request).getFirstHeader("Location");
                    String location = locationHeader.getValue();
                    data = new RedirectData();
                    data.location = location;
                }
                return data;
            }
            @Override
            protected void onSuccess(RedirectData result) {
                // Skips the view update if the screen has gone or is finishing by the time the
                // result arrives.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    loadViews(result);
                }
            }
        };
        spinner.execute();
    }

    void loadViews(RedirectData redirectData) {
        FragmentManager fm = getSupportFragmentManager();
        ArticleFragment frag = (ArticleFragment)
                fm.findFragmentById(R.id.detail_container);

        // A fragment already in the container is reused rather than rebuilt from the new data.
        if (frag == null) {
            frag = ArticleFragment.newInstance(redirectData.location, redirectData.cookies);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.detail_container, frag);
        // Allowing state loss lets the fragment be placed even if the result arrives after the
        // activity saved its state.
        ft.commitAllowingStateLoss();
    }

}
