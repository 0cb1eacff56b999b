/*
 * Shows the share_cvs layout with no listeners, requests or state of its own.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.os.Bundle;

import com.sybevel.modon.R;

public class ShareCv extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_cvs);
    }

}
