/*
 * Shows a paged list of CVs for an employer, fetched by POST requests whose kind is chosen by the
 * "tag" extra: a criteria search, a folder's contents or a saved search agent. onCreate sends the
 * first-page request with this activity as callback, and onRequestSuccess parses the rows, appends
 * them to cvdata and either shows an empty-state layout or binds or refreshes the list. A footer
 * tap or onListEndApproaching calls FetchMoreCVs, which raises pageIndex and repeats the same
 * request. The footer's progress bar marks a request in flight, and onRequestFailure clears it and
 * steps the page back. Tapping a row opens CvDetail for that CV.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.adapter.CVListAdapter;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.employer.model.CVModelNew;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CvsListNew extends Activity implements IHttpRequester, View.OnClickListener, CVListAdapter.CvListViewHandler
{
    /**
     * Holds rows from every page loaded so far; the adapter is built on this same list, so later
     * pages are appended here rather than replacing it.
     */
    List<CVModelNew> cvdata = new ArrayList<CVModelNew>();
    ImageView CVdetails_backtoHomeBtn, Cvdetails_back;
    String cvid;
    String icode;

    ListView CVlistview;
    CVListAdapter adapter;

    View empty_layout;

    Button btn_back;

    String keyword;
    String keyword_operator;
    String residence;
    String nationality;
    String jb_title;
    String jb_title_operator;
    String gender;
    String special_needs;
    /**
     * Page number sent as "page" with each request; FetchMoreCVs raises it and onRequestFailure
     * may lower it again.
     */
    public int pageIndex = 1;
    View footer;
    /**
     * Row count of the latest response's array, reset by each successful parse; zero means the
     * server returned an empty page.
     */
    int length = 2;

    String tag;
    String folder_id;
    String agent_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_list_new);
        btn_back = (Button) findViewById(R.id.btn_take_picture);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        CVdetails_backtoHomeBtn = (ImageView) findViewById(R.id.CVdetails_backtoHomeBtn);
        // Inflated up front so that it can replace the whole content view when no CVs arrive.
        empty_layout = View.inflate(this, R.layout.nocv_layout, null);
        // Detached view added to and removed from the list; its progress bar's visibility serves
        // as the "request pending" flag.
        footer = View.inflate(this, R.layout.footer_layout, null);
        CVlistview = (ListView) findViewById(R.id.CVlistview);

        Bundle extras = getIntent().getExtras();
        // The tag decides both the endpoint and, in onRequestSuccess, which JSON array holds the
        // rows, so the launching intent must supply it.
        tag = extras.getString("tag");

        CVdetails_backtoHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(getApplicationContext(), EmpHome.class);
                startActivity(in);
            }
        });


        // Search criteria are kept in fields because FetchMoreCVs must send the same values again
        // for later pages.
        if(tag.equals("search_cv"))
        {
            Intent i = getIntent();
            keyword = i.getStringExtra("keyword").toString();
            keyword_operator = i.getStringExtra("keyword_operator").toString();
            residence = i.getStringExtra("residence").toString();
            nationality = i.getStringExtra("nationality").toString();
            jb_title = i.getStringExtra("jb_title").toString();
            jb_title_operator = i.getStringExtra("jb_title_operator").toString();
            gender = i.getStringExtra("gender").toString();
            special_needs = i.getStringExtra("special_needs").toString();

            Map<String, String> postValues = new HashMap<String, String>();
            postValues.put("keyword", keyword);
            postValues.put("keyword_operator", keyword_operator);
            postValues.put("residence", residence);
            postValues.put("nationality", nationality);
            postValues.put("jb_title", jb_title);
            postValues.put("jb_title_operator", jb_title_operator);
            postValues.put("gender", gender);
            postValues.put("special_needs", special_needs);
            postValues.put("page", Integer.toString(pageIndex));
            for (Map.Entry<String, String> values : postValues.entrySet()) {
                Log.d("mydebug", "Key: " + values.getKey() + " Value: " + values.getValue());
            }
            BaytServiceManager task = new BaytServiceManager();
            task.progressMsg = "CV Seraching...";
            // Request code 118 marks CV search; the result comes back to onRequestSuccess or
            // onRequestFailure on this activity.
            task.execute("/emp/cv/search/", 118, this, "POST", postValues);
        }

        else if(tag.equals("folder_list_view"))
        {
            folder_id = getIntent().getStringExtra("folder_id").toString();
            // A folder id of "-1" sends no request at all, so the list stays unbound.
            if(!folder_id.equals("-1"))
            {
                HashMap<String, String> postValues = new HashMap<String, String>();
                postValues.put("folder_id", folder_id);
                postValues.put("page", Integer.toString(pageIndex));
                BaytServiceManager task = new BaytServiceManager();
                task.progressMsg = "Folder List...";
                task.execute("/emp/folders/view/", 133, this, "POST", postValues);
            }

        }




        else if(tag.equals("saved_searches"))
        {
            agent_id = getIntent().getStringExtra("agent_id").toString();
            Map<String, String> postValues = new HashMap<String, String>();
            postValues.put("agent_id", agent_id);
            postValues.put("page", Integer.toString(pageIndex));
            BaytServiceManager task = new BaytServiceManager();
            task.progressMsg = "CV Seraching...";
            // Saved searches use the search endpoint and code 118 too, but send only the agent id
            // in place of the criteria.
            task.execute("/emp/cv/search/", 118, this, "POST", postValues);
        }

    }

    @Override
    public void onRequestSuccess(String json, int request_code) {
        Log.d("CV search Successfull", json);

        // Each tag reads a differently named array: "CVs" for both searches, "folder" for folders,
        // "cvs" for cv_listing.
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray obj_arr = null;
            if (tag.equals("search_cv")) {
                obj_arr = obj.getJSONArray("CVs");
            } else if (tag.equals("saved_searches")) {
                obj_arr = obj.getJSONArray("CVs");
            } else if (tag.equals("folder_list_view")) {
                obj_arr = obj.getJSONArray("folder");
            } else if (tag.equals("cv_listing")) {
                obj_arr = obj.getJSONArray("cvs");
            }

            // Stored before the loop so the footer check at the end sees this page's size, not the
            // cumulative total.
            length = obj_arr.length();
            for (int i = 0; i < obj_arr.length(); i++) {
                JSONObject cvobj = obj_arr.getJSONObject(i);

                String cv_id = cvobj.getString("cv_id");
                String icode = cvobj.getString("icode");
                String name = cvobj.getString("name");
                String cv_title = cvobj.getString("cv_title");
                String gender = cvobj.getString("gender");
                String age = cvobj.getString("age");

                cvdata.add(new CVModelNew(cv_id, icode, name, cv_title, gender, age));
            }

        } catch (JSONException e) {
            // Rows added before the failing element stay in cvdata and are still shown below.
            e.printStackTrace();
        }


        // The test is on the cumulative list, so the empty layout appears only when no page so far
        // has produced a row.
        if (cvdata == null || cvdata.size() == 0) {
            setContentView(empty_layout);

            TextView displayMessage = (TextView) empty_layout.findViewById(R.id.diplayMessage);
            final ImageView backBtn = (ImageView) empty_layout.findViewById(R.id.back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });

            String msg = getString(R.string.msg_noCVToDisplay);
            displayMessage.setText(msg);

        } else {
            // Removing first keeps the footer from being attached twice when a later page arrives.
            CVlistview.removeFooterView(footer);
            // The footer is offered only while fewer than 1000 rows are loaded: with 980 rows it
            // stays, at 1000 it is not added back.
            if (cvdata.size() < 1000) {
                CVlistview.addFooterView(footer, null, false);

                final TextView moreJobs = (TextView) footer.findViewById(R.id.footerTextView);
                String text = getString(R.string.footer_text);
                final ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
                moreJobsProgress.setVisibility(View.INVISIBLE);

                moreJobs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A visible progress bar means a page request is already pending, so
                        // repeated taps send nothing more.
                        if (moreJobsProgress.getVisibility() != View.VISIBLE) {
                            FetchMoreCVs();
                        }
                    }
                });
            }
            // Only the first page creates the adapter; later pages were appended to the same
            // cvdata list it wraps.
            if (pageIndex <= 1) {
                // If 1st Page, create the Adapter
                adapter = new CVListAdapter(this, android.R.layout.simple_list_item_1, (ArrayList) cvdata);
                CVlistview.setAdapter(adapter);
            } else {
                // Otherwise Just Refresh.
                CVlistview.invalidate();
            }
        }

        // An empty page ends paging: if page 3 returns [] then length is 0 and the footer is
        // dropped while earlier rows stay listed.
        if (length == 0) {
            CVlistview.removeFooterView(footer);
        }
    }


    @Override
    public void onRequestFailure(
            int error_code, int request_code) {
        // Hiding the bar clears the pending flag so the footer or list end can trigger a new
        // request.
        ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
        moreJobsProgress.setVisibility(View.INVISIBLE);
        // A failed later page is asked for again on the next tap. A 401 keeps its page: the
        // service manager signs in again and repeats the same request itself.
        if (pageIndex > 1 && error_code != 401) {
            pageIndex--;
        }
    }



    @Override
    public void onListEndApproaching() {
        // As for the footer: no second page request while one is in flight.
        if (footer.findViewById(R.id.progressMoreJobs).getVisibility() != View.VISIBLE) {
            // Called as the user nears the list end, which gives the same paging path as a footer
            // tap.
            FetchMoreCVs();
        }
    }


    /**
     * pageIndex is raised before the request is built, so from page 1 the request carries "page" =
     * 2.
     */
    private void FetchMoreCVs() {
        pageIndex++;

        if (tag.equals("search_cv")) {

            Map<String, String> postValues = new HashMap<String, String>();
            postValues.put("keyword", keyword);
            postValues.put("keyword_operator", keyword_operator);
            postValues.put("residence", residence);
            postValues.put("nationality", nationality);
            postValues.put("jb_title", jb_title);
            postValues.put("jb_title_operator", jb_title_operator);
            postValues.put("gender", gender);
            postValues.put("special_needs", special_needs);
            postValues.put("page", Integer.toString(pageIndex));
            for (Map.Entry<String, String> values : postValues.entrySet()) {
                Log.d("mydebug", "Key: " + values.getKey() + " Value: " + values.getValue());
            }
            BaytServiceManager task = new BaytServiceManager();
            // No progress dialog for later pages; the footer's own progress bar is shown instead
            // below.
            task.showProgress = false;
            task.execute("/emp/cv/search/", 118, this, "POST", postValues);
        }

        else if (tag.equals("folder_list_view")) {
            HashMap<String, String> postValues = new HashMap<String, String>();
            postValues.put("folder_id", folder_id);
            postValues.put("page", Integer.toString(pageIndex));
            BaytServiceManager task = new BaytServiceManager();
            task.showProgress = false;
            task.execute("/emp/folders/view/", 133, this, "POST", postValues);
        } else if (tag.equals("saved_searches")) {


            // The agent id is read from the intent again rather than from the field set in
            // onCreate.
            agent_id = getIntent().getStringExtra("agent_id").toString();
            Map<String, String> postValues = new HashMap<String, String>();
            postValues.put("agent_id", agent_id);
            postValues.put("page", Integer.toString(pageIndex));

            BaytServiceManager task = new BaytServiceManager();
            task.showProgress = false;
            task.execute("/emp/cv/search/", 118, this, "POST", postValues);
        }

        // Set after dispatch, this marks the request as in flight until success rebuilds the
        // footer or failure hides it.
        ProgressBar moreJobsProgress = (ProgressBar) footer.findViewById(R.id.progressMoreJobs);
        moreJobsProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Each row view carries its position in cvdata as its tag, which indexes the tapped CV
        // here.
        CVModelNew cvItem = cvdata.get((Integer) v.getTag());

        icode = cvItem.getIcode(); // to check the validity of icode

        // An icode of "0" is refused with a toast and no detail screen opens.
        if (icode.equals("0")) {
            Toast.makeText(getApplicationContext(), "Invalid icode: " + icode, Toast.LENGTH_LONG).show();
        } else {
            // The tapped position is stored in the shared AppModel before the adapter is told to
            // redraw.
            AppModel.getAppModel().cv_list_pos = (Integer) v.getTag();
            adapter.notifyDataSetChanged();

            // CvDetail is given both the CV id and the icode of the tapped row.
            Intent in = new Intent(getApplicationContext(), CvDetail.class);
            in.putExtra("cvid", cvItem.getCvID());
            in.putExtra("icode",cvItem.getIcode());
            startActivity(in);
        }
    }

}
