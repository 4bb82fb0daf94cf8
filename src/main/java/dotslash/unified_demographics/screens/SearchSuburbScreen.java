/*
 * Lets the user search suburbs by name and returns the chosen one to the calling activity. Query
 * text of at least three characters, whether typed or submitted, is sent to AddressBookAsyncApi,
 * and onResponse replaces the list with the results. When a search returns nothing, the current
 * query in upper case is offered as the only row so it can still be picked. A row tap returns that
 * Suburb as the "suburb" extra with RESULT_OK and finishes. The search box starts from the
 * "currentSuburb" extra.
 */
package dotslash.unified_demographics.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import dotslash.unified_demographics.R;
import dotslash.unified_demographics.adapters.SuburbAdapter;
import dotslash.unified_demographics.api.AddressBookAsyncApi;
import dotslash.unified_demographics.interfaces.ICallBack;
import dotslash.unified_demographics.models.Suburb;
import dotslash.unified_demographics.results.BaseResult;

import java.util.ArrayList;

public class SearchSuburbScreen extends BaseActivity implements ICallBack {

    private SearchView m_searchView;
    private ListView m_suburbListView;
    /**
     * Backing list for the rows. Item clicks index into it, so onResponse passes the same list to
     * the adapter whenever it replaces it.
     */
    private ArrayList<Suburb> m_suburbs;
    private SuburbAdapter m_suburbAdapter;
    private TextView m_tvNoSearchResults;
    private AddressBookAsyncApi m_addressBookAsyncApi;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_suburb_screen);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        instantiateScreen();
        processBundle();
    }

    private void instantiateScreen() {
        m_searchView = findViewById(R.id.suburbSearch_svSearch);
        m_suburbListView = findViewById(R.id.suburbSearch_suburbList);
        m_tvNoSearchResults = findViewById(R.id.suburbSearch_tvNoSearchResults);
        m_searchView.setOnQueryTextListener(m_suburbSearchQueryTextListener);
        m_suburbs = new ArrayList<>();
        m_suburbAdapter = new SuburbAdapter(this, R.layout.row_suburb_item, m_suburbs);
        m_suburbListView.setAdapter(m_suburbAdapter);
        m_suburbListView.setOnItemClickListener(m_suburbListItemClickListener);
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        // Defaults to an empty query when the key is absent.
        String currentSuburb = bundle.getString("currentSuburb", "");
        // Setting the text fires onQueryTextChange, so a current suburb of three or more
        // characters starts a search at once.
        m_searchView.setQuery(currentSuburb, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void searchSuburbs(String query) {
        // Created on the first search and reused after that.
        if (m_addressBookAsyncApi == null)
            m_addressBookAsyncApi = new AddressBookAsyncApi();
        m_addressBookAsyncApi.getPostalCodeForAreaAsync(this, query);
    }

    @Override
    public void onResponse(final BaseResult result) {
        // The list, the adapter and the hint view are updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.callSuccessful("getPostalCodeForArea")){

                    m_suburbs = (ArrayList<Suburb>) result.listData;
                    // A null list is treated as no results.
                    if (m_suburbs == null){
                        m_suburbs = new ArrayList<>();
                    }
                    if (m_suburbs.size() == 0) {
                        Suburb suburb = new Suburb();
                        // For example, if "bond" returns nothing, a single row "BOND" is shown.
                        // The text comes from the box at response time, which may differ from the
                        // query that was searched.
                        suburb.suburb = m_searchView.getQuery().toString().toUpperCase();
                        m_suburbs.add(suburb);
                    } else {
                        //hide the hint message when suburbs are found
                        m_tvNoSearchResults.setVisibility(View.GONE);
                    }
                    // In the fallback case the hint's visibility is left as it was.
                    m_suburbAdapter.setItems(m_suburbs);
                }
            }
        });
    }

    private SearchView.OnQueryTextListener m_suburbSearchQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submits under three characters are ignored. Returning false leaves the SearchView's
            // default submit handling in place.
            if (query.length() >= 3) {
                searchSuburbs(query);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.length() >= 3) {
                searchSuburbs(newText);
            } else if (m_suburbs != null && m_suburbs.isEmpty()){
                // if no suburbs are available and size < 3 then show the hint message
                m_tvNoSearchResults.setVisibility(View.VISIBLE);
                m_tvNoSearchResults.setText(getString(R.string.suburb_search_hint));
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener m_suburbListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The position indexes m_suburbs, which matches the adapter rows.
            Suburb suburb = m_suburbs.get(position);
            Intent intent = new Intent();
            intent.putExtra("suburb",suburb);
            SearchSuburbScreen.this.setResult(RESULT_OK,intent);
            SearchSuburbScreen.this.finish();

        }
    };

}
