/*
 * Shows the signed-in user's brand name and mobile number, plus total, allocated, used and
 * available counts for SMS, calls, email, push notifications, voice announcements and tracking
 * URLs, all from the UserData that AppSettings stores. onCreate captures the context, and
 * onCreateView binds every view and then fills them only when a stored user exists. The notify
 * menu item opens PushNotificationFragment through DashboardActivity. onResume hides the target
 * fragment's menu and onDestroy shows it again, so this fragment needs a target set before it is
 * shown.
 */
package com.pelbenor.vts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelbenor.vts.R;
import com.pelbenor.vts.activity.DashboardActivity;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment {

    /**
     * Created in onCreateView and used once to load the stored user.
     */
    private AppSettings mAppSettings;
    private Context mcontext;
    /**
     * Starts as an empty placeholder and is replaced in onCreateView by the stored user, which may
     * be null.
     */
    private UserData mUserData;
    private View view;
    private CircleImageView imgprofile;
    private TextView txtCompanyName,txtMobileNo,txtTotalMsg,txtAvailableMsg,txtAllocatedMsg,txtUsedMsg,txtTotalCall;
    private TextView txtAvailableCall,txtAllocatedCall,txtUsedCall,txtSmsEnabled,txtTotalEmail,txtAvailableEmail;
    private TextView txtAllocatedEmail,txtUsedEmail,txtTotalPushNotification,txtAvailablePushNotification,txtAllocatedPushNotification;
    private TextView txtUsedPushNotification,txtTotalVoiceAnnoc,txtAvailableVoiceAnnoc,txtAllocatedVoiceAnnoc,txtUsedVoiceAnnoc;
    private TextView txtTotalTrackinfUrl,txtAvailableTrackinfUrl,txtAllocatedTrackinfUrl,txtUsedTrackinfUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getActivity is available here because onCreate runs after the fragment is attached.
        mcontext=getActivity();
        mUserData=new UserData();
        super.onCreate(savedInstanceState);
        // Needed so that this fragment's options menu callbacks are called.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in a field; the views below are looked up once from it.
        view=inflater.inflate(R.layout.fragment_profile, container, false);
        imgprofile=(CircleImageView)view.findViewById(R.id.imgUserProfile);
        txtCompanyName=(TextView)view.findViewById(R.id.txtCompanyName);
        txtMobileNo=(TextView)view.findViewById(R.id.txtMobileNo);
        txtTotalMsg=(TextView)view.findViewById(R.id.txtTotalMsg);
        txtAvailableMsg=(TextView)view.findViewById(R.id.txtAvailableMsg);
        txtAllocatedMsg=(TextView)view.findViewById(R.id.txtAllocatedMsg);
        txtUsedMsg=(TextView)view.findViewById(R.id.txtUsedMsg);
        txtTotalCall=(TextView)view.findViewById(R.id.txtTotalCall);
        txtAvailableCall=(TextView)view.findViewById(R.id.txtAvailableCall);
        txtAllocatedCall=(TextView)view.findViewById(R.id.txtAllocatedCall);
        txtUsedCall=(TextView)view.findViewById(R.id.txtUsedCall);
        txtSmsEnabled=(TextView)view.findViewById(R.id.txtSMSEnabled);
        txtTotalEmail=(TextView)view.findViewById(R.id.txtTotalEmail);
        txtAvailableEmail=(TextView)view.findViewById(R.id.txtAvailableEmail);
        txtAllocatedEmail=(TextView)view.findViewById(R.id.txtAllocatedEmail);
        txtUsedEmail=(TextView)view.findViewById(R.id.txtUsedEmail);
        txtTotalPushNotification=(TextView)view.findViewById(R.id.txtTotalPush);
        txtAvailablePushNotification=(TextView)view.findViewById(R.id.txtAvailablePush);
        txtAllocatedPushNotification=(TextView)view.findViewById(R.id.txtAllocatedPush);
        txtUsedPushNotification=(TextView)view.findViewById(R.id.txtUsedPush);
        txtTotalVoiceAnnoc=(TextView)view.findViewById(R.id.txtTotalVoiceAnnousmnet);
        txtAvailableVoiceAnnoc=(TextView)view.findViewById(R.id.txtAvailableVoiceAnnousment);
        txtAllocatedVoiceAnnoc=(TextView)view.findViewById(R.id.txtAllocatedVoiceAnnousment);
        txtUsedVoiceAnnoc=(TextView)view.findViewById(R.id.txtUsedAnnousment);
        txtTotalTrackinfUrl=(TextView)view.findViewById(R.id.txtTotalTracking);
        txtAvailableTrackinfUrl=(TextView)view.findViewById(R.id.txtAvailableTracking);
        txtAllocatedTrackinfUrl=(TextView)view.findViewById(R.id.txtAllocatedTracking);
        txtUsedTrackinfUrl=(TextView)view.findViewById(R.id.txtUsedTracking);

        mAppSettings = new AppSettings(mcontext);
        // Assigns and tests in one step; when no user is stored, setText is skipped and every view
        // keeps its layout text.
        if ((mUserData = mAppSettings.getUser()) != null) {
            setText();

        }
        return view;
    }

    /**
     * Copies each quota string from UserData into its view without parsing it, so the counts
     * appear exactly as they were stored.
     */
    private void setText(){
        txtCompanyName.setText(mUserData.getBrandName());
        txtMobileNo.setText(mUserData.getMobile());
        txtTotalMsg.setText(mUserData.getSmsTotal());
        txtTotalCall.setText(mUserData.getCallTotal());
        txtTotalTrackinfUrl.setText(mUserData.getTrackinUrlTotal());
        txtTotalEmail.setText(mUserData.getEmailTotal());
        txtTotalVoiceAnnoc.setText(mUserData.getAnnouncementTotal());
        txtTotalPushNotification.setText(mUserData.getPushTotal());
        txtAllocatedMsg.setText(mUserData.getSmsAllocated());
        txtAllocatedCall.setText(mUserData.getCallAllocated());
        txtAllocatedEmail.setText(mUserData.getEmailAllocated());
        txtAllocatedTrackinfUrl.setText(mUserData.getTrackinUrlAllocated());
        txtAllocatedPushNotification.setText(mUserData.getPushAllocated());
        txtAllocatedVoiceAnnoc.setText(mUserData.getAnnouncementAllocated());
        txtUsedMsg.setText(mUserData.getSmsUsed());
        txtUsedTrackinfUrl.setText(mUserData.getTrackinUrlUsed());
        txtUsedVoiceAnnoc.setText(mUserData.getAnnouncementUsed());
        txtUsedPushNotification.setText(mUserData.getPushUsed());
        txtUsedEmail.setText(mUserData.getEmailUsed());
        txtUsedCall.setText(mUserData.getCallUsed());
        txtTotalPushNotification.setText(mUserData.getPushTotal());
        txtTotalMsg.setText(mUserData.getSmsTotal());
        txtTotalCall.setText(mUserData.getCallTotal());
        txtTotalEmail.setText(mUserData.getEmailTotal());
        txtTotalTrackinfUrl.setText(mUserData.getTrackinUrlTotal());
        txtTotalVoiceAnnoc.setText(mUserData.getAnnouncementTotal());
        txtAvailableTrackinfUrl.setText(mUserData.getTrackinUrlAvailable());
        txtAvailableVoiceAnnoc.setText(mUserData.getAnnouncementAvailable());
        txtAvailablePushNotification.setText(mUserData.getPushAvailable());
        txtAvailableCall.setText(mUserData.getCallAvailable());
        txtAvailableEmail.setText(mUserData.getEmailAvailable());
        txtAvailableMsg.setText(mUserData.getSmsAvailable());
        // The SMS-enabled label stays visible only when the value equals "yes" ignoring case; for
        // example "YES" keeps it and "no" hides it.
        if(!mUserData.getSmsEnabled().equalsIgnoreCase("yes")){
            txtSmsEnabled.setVisibility(View.GONE);
        }

    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the shared menu that contains the notify item.
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Opens push notifications with this fragment as its target and request code 101; other
        // items go to the superclass.
        if (item.getItemId() == R.id.notify) {
            Fragment mPushNotificationFragment = new PushNotificationFragment();
            mPushNotificationFragment.setTargetFragment(this, 101);
            ((DashboardActivity) getActivity()).addFragment(mPushNotificationFragment, "NOTIFICATION");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the target fragment's menu while the profile is showing.
        getTargetFragment().setMenuVisibility(false);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the target fragment's menu again after the profile is destroyed.
        getTargetFragment().setMenuVisibility(true);

    }
}
