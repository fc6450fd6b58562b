/*
 * Shows the About screen. Its share button passes a fixed text string to ShareHelper. Its issue
 * button builds a mailto intent with a preset subject and body and shows it in a chooser. A
 * version label is built from a string resource plus a fixed suffix. Both buttons use the activity
 * context, which is captured in onCreateView.
 */
package com.evvevan.iqtests.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.tools.ShareHelper;

public class AboutAppFragment extends Fragment {
    private Button mShareButton;
    private Button mSendIssue;
    private TextView mAppVersion;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set here, before the click listeners can run; shareIt and sendEmail both depend on it.
        mContext = getActivity();
        View v = inflater.inflate(R.layout.fragment_about_app, container, false);
        mShareButton = (Button)v.findViewById(R.id.shareButton);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt();
            }
        });
        mSendIssue = (Button)v.findViewById(R.id.sendIssueButton);
        mSendIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        mAppVersion = (TextView)v.findViewById(R.id.appVersionTextView);
        // The version suffix is hard-coded here and is not read from the package info, so it must
        // be edited by hand for each release.
        String versionName = getString(R.string.app_version) + " 1.8.5";
        mAppVersion.setText(versionName);

        return v;

    }

    private void shareIt(){
        ShareHelper share = new ShareHelper();
        share.share(mContext, mContext.getResources().getString(R.string.share_body_about_app));

    }
    private void sendEmail(){

        Intent send = new Intent(Intent.ACTION_SENDTO);
        // Each part goes through Uri.encode, so spaces and symbols in the localized subject and
        // body cannot break the mailto query string.
        String uriText = "mailto:" + Uri.encode("feedback@apps.example") +
                "?subject=" + Uri.encode(mContext.getResources().getString(R.string.logical_iq_test_issue)) +
                "&body=" + Uri.encode(mContext.getResources().getString(R.string.post_your_issue_here));
        Uri uri = Uri.parse(uriText);
        send.setData(uri);
        try {
            startActivity(Intent.createChooser(send, mContext.getResources().getString(R.string.send_email)));
        }catch (ActivityNotFoundException e){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.there_is_no_email_client), Toast.LENGTH_SHORT).show();
        }
    }
}
