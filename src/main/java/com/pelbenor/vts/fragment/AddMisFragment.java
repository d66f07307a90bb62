/*
 * Shows an editable form of vehicle, owner and tracking-device details and keeps it in sync with a
 * server record. When the view is created, the ids passed in the arguments bundle start a GET
 * request. Its JSON reply fills every field and can lock the whole form read-only. On the continue
 * button the required fields are checked, each value is JSON-quoted, and everything is sent as one
 * URI-encoded JSON object appended to a second GET URL. The ids and the edit flag read in
 * onCreateView are kept in fields and reused later by the save request.
 */
package com.pelbenor.vts.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelbenor.vts.R;
import com.pelbenor.vts.pojo.UserData;
import com.pelbenor.vts.utils.AppSettings;
import com.pelbenor.vts.utils.Constants;
import com.pelbenor.vts.utils.WebApis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own continue button through View.OnClickListener, so onClick must check which view
 * was tapped.
 */
public class AddMisFragment extends Fragment implements View.OnClickListener{

    /**
     * One EditText per record field, 31 in all, bound in onCreateView; the load step writes them
     * and the save step reads them.
     */
    private EditText regNo, regDate, chasisNo, engineNo, vehicleMake, vehicleModel, vehicleType, vtdTestNo, ownrName, ownrPhone,ownrEmail,ownrAdhar, ownrPan, ownrAddress, ownrRemark, vtdVersion, vtdSerial, vtdUid,
            vtdIccid, vtdSim, vtdNetwork, vtdModel, vtdTac, vtdCopVal, vtdValidUpto, vtdInvNo, vtdInvDate, vtdCertIssDate, vtdInstBy, vtdCertBy, vtdManuBy;
    private Button continueBtn;
    private Context mContext;
    private DatePicker picker;
    private UserData mUserData;
    /**
     * accountId, imei and deviceId come from the arguments and are reused as path segments in both
     * URLs; the str fields hold either loaded values or quoted values ready for the save payload.
     */
    private String accountId, imei, deviceId, strReadOnlyFlag,strTitle,
            strRegNo, strRegDate, strChasisNo, strEngineNo, strVehicleMake, strVehicleModel, strVehicleType, strTestNo, strOwnrName, strOwnrPhone,strOwnrEmail,strOwnrAdhar, strOwnrPan,
            strOwnrAddress, strOwnrRemark, strVtdVersion,
            strVtdSerial, strVtdUid, strVtdIccid, strVtdSim, strVtdNetwork, strVtdModel, strVtdTac, strVtdCopVal,
            strVtdValidUpto, strVtdInvNo,strVtdInvDate, strVtdCertIssDate, strVtdInstBy, strVtdCertBy, strVtdManuBy;
    /**
     * True only when the bundle's "idEdit" entry turns into the text "true" (any case); it only
     * relabels the continue button.
     */
    private boolean isEdit = false;

    /**
     * The bundle is empty here, so getArguments is non-null but has no ids; each missing entry
     * then becomes the text "null" through String.valueOf, and isEdit stays false.
     */
    public static AddMisFragment newInstance() {
        AddMisFragment fragment = new AddMisFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_mis, container,
                false);
        // mContext and mUserData must be set before any request, because both URL builders read
        // the login account id and password from mUserData.
        mContext = getActivity();
        mUserData = new AppSettings(mContext).getUser();
        // strTitle is still null at this point, since it is only filled later by the load
        // response.
        getActivity().setTitle(strTitle);

        regNo = (EditText) v.findViewById(R.id.misRegNo);
        regDate = (EditText) v.findViewById(R.id.misRegDate);
        chasisNo = (EditText) v.findViewById(R.id.misChasis);
        engineNo = (EditText) v.findViewById(R.id.misEngine);
        vehicleMake = (EditText) v.findViewById(R.id.misVehicleMake);
        vehicleModel = (EditText) v.findViewById(R.id.misVehicleModel);
        vehicleType = (EditText) v.findViewById(R.id.misVehicleType);
        vtdTestNo = (EditText) v.findViewById(R.id.misVTD);
        ownrName = (EditText) v.findViewById(R.id.misOwnrName);
        ownrPhone = (EditText) v.findViewById(R.id.misOwnrPhone);
        ownrEmail = (EditText) v.findViewById(R.id.misOwnrEmail);
        ownrAdhar = (EditText) v.findViewById(R.id.misOwnrAdhar);
        ownrPan = (EditText) v.findViewById(R.id.misOwnrPan);
        ownrAddress = (EditText) v.findViewById(R.id.misOwnrAddress);
        ownrRemark = (EditText) v.findViewById(R.id.misOwnrRemark);
        vtdVersion = (EditText) v.findViewById(R.id.misVtdVersion);
        vtdSerial = (EditText) v.findViewById(R.id.misVtdSerial);
        vtdUid = (EditText) v.findViewById(R.id.misVtdUid);
        vtdIccid = (EditText) v.findViewById(R.id.misVtdIccid);
        vtdSim = (EditText) v.findViewById(R.id.misVtdSim);
        vtdNetwork = (EditText) v.findViewById(R.id.misVtdNetwork);
        vtdModel = (EditText) v.findViewById(R.id.misVtdModel);
        vtdTac = (EditText) v.findViewById(R.id.misVtdTAC);
        vtdCopVal = (EditText) v.findViewById(R.id.misVtdCop);
        vtdValidUpto = (EditText) v.findViewById(R.id.misVtdValid);
        vtdInvNo = (EditText) v.findViewById(R.id.misVtdInvNo);
        vtdInvDate = (EditText) v.findViewById(R.id.misVtdInvDate);
        vtdCertIssDate = (EditText) v.findViewById(R.id.misVtdCert);
        vtdInstBy = (EditText) v.findViewById(R.id.misVtdInstBy);
        vtdCertBy = (EditText) v.findViewById(R.id.misVtdCertBy);
        vtdManuBy = (EditText) v.findViewById(R.id.misVtdManuBy);
        continueBtn = (Button) v.findViewById(R.id.btnMisContinue);
        // Registered once here; onClick then filters on R.id.btnMisContinue.
        continueBtn.setOnClickListener(this);

        // The load runs whenever the bundle exists, even if the expected keys are absent.
        Bundle bundle = getArguments();
        if(bundle != null){
            accountId = String.valueOf(bundle.getSerializable("accountId"));
            imei = String.valueOf(bundle.getSerializable("imei"));
            deviceId = String.valueOf(bundle.getSerializable("deviceId"));
            // The key read here is "idEdit"; parseBoolean gives false for anything other than
            // "true", including the text "null".
            isEdit = Boolean.parseBoolean(String.valueOf(bundle.getSerializable("idEdit")));

            Log.d("mis onClick", String.valueOf(accountId));
            getMisDetails(accountId,imei,deviceId);
        }
        return v;
    }
    /**
     * Builds the load URL from the logged-in user's account id and password, then the target
     * account, IMEI and device id, each separated by "/". It shows a progress dialog and fills the
     * form from the reply. Each of the three listener paths (field present, field absent, network
     * error) dismisses the dialog.
     */
    public void getMisDetails(String accountIds, String imeis, String deviceIds){
        String url = Constants.GET_MIS_DETAILS+
                mUserData.getAccountId()+ "/" +
                mUserData.getPassword()+ "/" +
                accountIds+"/"+
                imeis+"/"+
                deviceIds;

        // log the request without the credentials
        Log.d("mis url :", accountIds+"/"+imeis+"/"+deviceIds);
        // The dialog is a local variable captured by the callbacks below, so only they can dismiss
        // it.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading");
        dialog.show();

        WebApis.ApiCall(getContext(), url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The listener takes a plain Object, so the reply is cast here; any other reply
                // type would throw a ClassCastException.
                JSONObject jsonBody = (JSONObject) response;
                Log.d("mis details res :", String.valueOf(jsonBody));
                // Without this key nothing is filled, and the form stays empty after the dialog
                // closes.
                if (jsonBody.has("getMisCertificateAIS140Details")) {
                    dialog.dismiss();
                    JSONObject rootObj = null;
                    try {
                        // Only the first record in the array is used. Every field inside it is a
                        // two-element array whose index 1 holds the value; index 0 holds a label,
                        // matching the arrays built in onCountinue.
                        rootObj= jsonBody.getJSONArray("getMisCertificateAIS140Details").getJSONObject(0);
                        // A missing key or an array shorter than two throws JSONException. Fields
                        // after the failure point stay unfilled, and the read-only lock and UPDATE
                        // label are skipped.
                        strRegNo = rootObj.getJSONArray("registrationNumber").getString(1);
                        Log.d("mis details res :", String.valueOf(rootObj.getJSONArray("title").getString(1)));
                        strTitle = rootObj.getJSONArray("title").getString(1);
                        // Only the exact string "readonly" locks the form below; any other value
                        // leaves every field editable.
                        strReadOnlyFlag = rootObj.getJSONArray("readOnlyFlag").getString(1);
                        // The fields are filled in the same order as the keys in the save payload,
                        // except that invoice number comes before invoice date here.
                        regNo.setText(rootObj.getJSONArray("registrationNumber").getString(1));
                        regDate.setText(rootObj.getJSONArray("registrationDate").getString(1));
                        chasisNo.setText(rootObj.getJSONArray("chasisNumber").getString(1));
                        engineNo.setText(rootObj.getJSONArray("engineNumber").getString(1));
                        vehicleMake.setText(rootObj.getJSONArray("vehicleMake").getString(1));
                        vehicleModel.setText(rootObj.getJSONArray("vehicleModel").getString(1));
                        vehicleType.setText(rootObj.getJSONArray("vehicleCategory").getString(1));
                        vtdTestNo.setText(rootObj.getJSONArray("vtdTestReport").getString(1));
                        ownrName.setText(rootObj.getJSONArray("vehicleOwnerName").getString(1));
                        ownrPhone.setText(rootObj.getJSONArray("vehicleOwnerPhone").getString(1));
                        ownrEmail.setText(rootObj.getJSONArray("vehicleOwnerEmail").getString(1));
                        ownrAdhar.setText(rootObj.getJSONArray("vehicleOwnerAdhar").getString(1));
                        ownrPan.setText(rootObj.getJSONArray("vehicleOwnerPan").getString(1));
                        ownrAddress.setText(rootObj.getJSONArray("vehicleOwnerAddress").getString(1));
                        ownrRemark.setText(rootObj.getJSONArray("vehicleOwnerRemark").getString(1));
                        vtdVersion.setText(rootObj.getJSONArray("softwareVersion").getString(1));
                        vtdSerial.setText(rootObj.getJSONArray("vtdSrNo").getString(1));
                        vtdUid.setText(rootObj.getJSONArray("vtdUid").getString(1));
                        vtdIccid.setText(rootObj.getJSONArray("vtdIccid").getString(1));
                        vtdSim.setText(rootObj.getJSONArray("vtdSimProvider").getString(1));
                        vtdNetwork.setText(rootObj.getJSONArray("vtdGprsProvider").getString(1));
                        vtdModel.setText(rootObj.getJSONArray("vtdModel").getString(1));
                        vtdTac.setText(rootObj.getJSONArray("vtdTAC").getString(1));
                        vtdCopVal.setText(rootObj.getJSONArray("vtdCOPValidity").getString(1));
                        vtdValidUpto.setText(rootObj.getJSONArray("vtdValidUpto").getString(1));
                        vtdInvNo.setText(rootObj.getJSONArray("vtdInvoiceNo").getString(1));
                        vtdInvDate.setText(rootObj.getJSONArray("vtdInvoiceDate").getString(1));
                        vtdCertIssDate.setText(rootObj.getJSONArray("vtdCertificateDate").getString(1));
                        vtdInstBy.setText(rootObj.getJSONArray("installedBy").getString(1));
                        vtdCertBy.setText(rootObj.getJSONArray("certifieddBy").getString(1));
                        vtdManuBy.setText(rootObj.getJSONArray("manufacturedBy").getString(1));
                        // Locking disables all 31 fields and also greys out and disables the
                        // continue button, so no save can be started from a locked record.
                        if(strReadOnlyFlag.equals("readonly")){
                            Log.d("mis readonly ", "reached");
                            regNo.setEnabled(false);
                            regDate.setEnabled(false);
                            chasisNo.setEnabled(false);
                            engineNo.setEnabled(false);
                            vehicleMake.setEnabled(false);
                            vehicleModel.setEnabled(false);
                            vehicleType.setEnabled(false);
                            vtdTestNo.setEnabled(false);
                            ownrName.setEnabled(false);
                            ownrPhone.setEnabled(false);
                            ownrEmail.setEnabled(false);
                            ownrAdhar.setEnabled(false);
                            ownrPan.setEnabled(false);
                            ownrAddress.setEnabled(false);
                            ownrRemark.setEnabled(false);
                            vtdVersion.setEnabled(false);
                            vtdSerial.setEnabled(false);
                            vtdUid.setEnabled(false);
                            vtdIccid.setEnabled(false);
                            vtdSim.setEnabled(false);
                            vtdNetwork.setEnabled(false);
                            vtdModel.setEnabled(false);
                            vtdTac.setEnabled(false);
                            vtdCopVal.setEnabled(false);
                            vtdValidUpto.setEnabled(false);
                            vtdInvNo.setEnabled(false);
                            vtdInvDate.setEnabled(false);
                            vtdCertIssDate.setEnabled(false);
                            vtdInstBy.setEnabled(false);
                            vtdCertBy.setEnabled(false);
                            vtdManuBy.setEnabled(false);
                            continueBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray1));
                            continueBtn.setEnabled(false);
                        }
                        // Runs only after a successful parse, so a reply that fails to parse keeps
                        // the default button text.
                        if(isEdit){
                            continueBtn.setText("UPDATE");
                        }
                    } catch (JSONException e) {
                        // The error is only printed, and the user sees nothing beyond a partly
                        // filled form.
                        e.printStackTrace();
                    }

                }else{
                    // Closes the dialog when the reply lacks the expected array, leaving the
                    // fields as they were.
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog with no message shown to the user.
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no items; the override only exists because setHasOptionsMenu(true) was set.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the target fragment's menu while this form is on screen; getTargetFragment must be
        // set by whoever opens this fragment, or this call throws.
        getTargetFragment().setMenuVisibility(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the menu hidden in onResume, once this fragment is destroyed rather than merely
        // paused.
        getTargetFragment().setMenuVisibility(true);
    }

    @Override
    public void onClick(View v) {
        // The continue button is the only view that has this fragment as its listener.
        if (v.getId() == R.id.btnMisContinue){
            // JSONObject.quote wraps the text in double quotes and escapes quotes and backslashes.
            // For example, the text 12 A becomes "12 A", so it can be pasted straight into the
            // hand-built JSON in onCountinue.
            strRegNo = JSONObject.quote(regNo.getText().toString());
            strRegDate = JSONObject.quote(regDate.getText().toString());
            strChasisNo = JSONObject.quote(chasisNo.getText().toString());
            strEngineNo = JSONObject.quote(engineNo.getText().toString());
            strVehicleMake = JSONObject.quote(vehicleMake.getText().toString());
            strVehicleModel = JSONObject.quote(vehicleModel.getText().toString());
            strVehicleType = JSONObject.quote(vehicleType.getText().toString());
            strTestNo = JSONObject.quote(vtdTestNo.getText().toString());
            strOwnrName = JSONObject.quote(ownrName.getText().toString());
            strOwnrPhone = JSONObject.quote(ownrPhone.getText().toString());
            strOwnrEmail = JSONObject.quote(ownrEmail.getText().toString());
            strOwnrAdhar = JSONObject.quote(ownrAdhar.getText().toString());
            strOwnrPan = JSONObject.quote(ownrPan.getText().toString());
            strOwnrAddress = JSONObject.quote(ownrAddress.getText().toString());
            strOwnrRemark = JSONObject.quote(ownrRemark.getText().toString());
            strVtdVersion = JSONObject.quote(vtdVersion.getText().toString());
            strVtdSerial = JSONObject.quote(vtdSerial.getText().toString());
            strVtdUid = JSONObject.quote(vtdUid.getText().toString());
            strVtdIccid = JSONObject.quote(vtdIccid.getText().toString());
            strVtdSim = JSONObject.quote(vtdSim.getText().toString());
            strVtdNetwork = JSONObject.quote(vtdNetwork.getText().toString());
            strVtdModel = JSONObject.quote(vtdModel.getText().toString());
            strVtdTac = JSONObject.quote(vtdTac.getText().toString());
            strVtdCopVal = JSONObject.quote(vtdCopVal.getText().toString());
            strVtdValidUpto = JSONObject.quote(vtdValidUpto.getText().toString());
            strVtdInvDate = JSONObject.quote(vtdInvDate.getText().toString());
            strVtdInvNo = JSONObject.quote(vtdInvNo.getText().toString());
            strVtdCertIssDate = JSONObject.quote(vtdCertIssDate.getText().toString());
            strVtdInstBy = JSONObject.quote(vtdInstBy.getText().toString());
            strVtdCertBy = JSONObject.quote(vtdCertBy.getText().toString());
            strVtdManuBy = JSONObject.quote(vtdManuBy.getText().toString());
            // The check reads the raw EditText text, not the quoted strings, because a quoted
            // empty value is the two characters "" and would never count as empty. Of the 31
            // fields, 26 are required; email, remark, TAC, invoice number and invoice date may be
            // blank.
            if (TextUtils.isEmpty(regNo.getText()) || TextUtils.isEmpty(regDate.getText()) || TextUtils.isEmpty(chasisNo.getText()) || TextUtils.isEmpty(engineNo.getText()) ||
                    TextUtils.isEmpty(vehicleMake.getText()) || TextUtils.isEmpty(vehicleModel.getText())|| TextUtils.isEmpty(vehicleType.getText())|| TextUtils.isEmpty(vtdTestNo.getText())||
                    TextUtils.isEmpty(ownrName.getText())||TextUtils.isEmpty(ownrPhone.getText())||  TextUtils.isEmpty(ownrAdhar.getText())||
                    TextUtils.isEmpty(ownrPan.getText())|| TextUtils.isEmpty(ownrAddress.getText())||
                    TextUtils.isEmpty(vtdVersion.getText())||TextUtils.isEmpty(vtdSerial.getText())||TextUtils.isEmpty(vtdUid.getText())||
                    TextUtils.isEmpty(vtdIccid.getText())||TextUtils.isEmpty(vtdSim.getText())||TextUtils.isEmpty(vtdNetwork.getText())||
                    TextUtils.isEmpty(vtdModel.getText())||TextUtils.isEmpty(vtdCopVal.getText())|| TextUtils.isEmpty(vtdValidUpto.getText())||
                    TextUtils.isEmpty(vtdCertIssDate.getText())|| TextUtils.isEmpty(vtdInstBy.getText())|| TextUtils.isEmpty(vtdCertBy.getText())||
                    TextUtils.isEmpty(vtdManuBy.getText())) {
                // One generic message is shown for any missing field, without naming which one.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Please enter all details of child account");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }else{

                // The arguments follow the parameter order of onCountinue, where invoice date
                // comes before invoice number, so swapping them would swap the two values in the
                // payload.
                onCountinue(strRegNo, strRegDate,strChasisNo, strEngineNo,
                        strVehicleMake, strVehicleModel,strVehicleType, strTestNo,
                        strOwnrName, strOwnrPhone,strOwnrEmail,strOwnrAdhar, strOwnrPan,
                        strOwnrAddress, strOwnrRemark, strVtdVersion,
                        strVtdSerial, strVtdUid, strVtdIccid, strVtdSim, strVtdNetwork, strVtdModel, strVtdTac, strVtdCopVal,
                        strVtdValidUpto, strVtdInvDate, strVtdInvNo, strVtdCertIssDate, strVtdInstBy, strVtdCertBy, strVtdManuBy);
            }
        }
    }

    /**
     * Each parameter shadows the field of the same name and must already be a JSON string literal
     * from JSONObject.quote. The method builds a save URL in the load URL's order: user account
     * id, password, target account, IMEI and device id. It then appends one URI-encoded JSON
     * object in which every key maps to a ["label", value] array. The reply is shown in a dialog
     * in every case: success, failure, or network error.
     */
    private void onCountinue(String strRegNo, String strRegDate,String strChasisNo, String strEngineNo,
                             String strVehicleMake, String strVehicleModel,String strVehicleType, String strTestNo,
                             String strOwnrName, String strOwnrPhone,String strOwnrEmail,String strOwnrAdhar,
                             String strOwnrPan,String strOwnrAddress, String strOwnrRemark,
                             String strVtdVersion, String strVtdSerial, String strVtdUid, String strVtdIccid,
                             String strVtdSim, String strVtdNetwork, String strVtdModel, String strVtdTac,
                             String strVtdCopVal,String strVtdValidUpto, String strVtdInvDate, String strVtdInvNo,
                             String strVtdCertIssDate, String strVtdInstBy, String strVtdCertBy, String strVtdManuBy) {


        Log.d("strings ", accountId+ imei+deviceId);

        // Uri.encode turns the braces, quotes and spaces into percent escapes, so the JSON travels
        // as a single path segment. For example, { becomes %7B, which is the marker the log line
        // below searches for.
        String url = Constants.ADD_MIS_CERTIFICATE +
                mUserData.getAccountId()+ "/" +
                mUserData.getPassword()+ "/" +
                accountId+"/"+
                imei+"/"+
                deviceId+"/"
                +Uri.encode("{" +
                //title
                "\"title\"" +":"+ "[\"\"," +"\""+"Edit MIS Data"+" - "+accountId+ " (IMEI: "+imei+")\"]"    +","+
                //download link

                "\"downLoadMis\"" +":"+ "[\"\"," +"\""+ "viewMisData.php"   +"\"]"+","+
                //Registration Number
                "\"registrationNumber\"" +":"+ "[\"Registration No:\"," +strRegNo+"]"+","+

                //Registration Date

                "\"registrationDate\"" +":"+ "[\"Registration Date:\"," +strRegDate  +"]"+","+

                //Chasis Number

                "\"chasisNumber\"" +":"+ "[\"Chasis No:\"," +strChasisNo  +"]"+","+

                //engine number

                "\"engineNumber\"" +":"+ "[\"Engine No:\"," +strEngineNo  +"]"+","+

                //Vehicle Make

                "\"vehicleMake\"" +":"+ "[\"Vehicle Make:\"," +strVehicleMake  +"]"+","+

                //vehicle Model
                "\"vehicleModel\"" +":"+ "[\"Vehicle Model:\"," +strVehicleModel  +"]"+","+

                //vehicle Type
                "\"vehicleCategory\"" +":"+ "[\"Vehicle Type:\"," +strVehicleType  +"]"+","+

                //test Report No.
                "\"vtdTestReport\"" +":"+ "[\"VTD Test Report Number:\"," +strTestNo  +"]"+","+

                //Owner Name
                "\"vehicleOwnerName\"" +":"+ "[\"Name:\"," +strOwnrName  +"]"+","+

                //Owner Phone
                "\"vehicleOwnerPhone\"" +":"+ "[\"Phone:\"," +strOwnrPhone  +"]"+","+

                //Owner Email
                "\"vehicleOwnerEmail\"" +":"+ "[\"Email:\"," +strOwnrEmail  +"]"+","+

                //Owner Aadhar
                "\"vehicleOwnerAdhar\"" +":"+ "[\"Adhar No:\"," +strOwnrAdhar  +"]"+","+

                //Owner PAN
                "\"vehicleOwnerPan\"" +":"+ "[\"PAN:\"," +strOwnrPan  +"]"+","+

                //Owner address
                "\"vehicleOwnerAddress\"" +":"+ "[\"Address:\"," +strOwnrAddress  +"]"+","+

                //Remarks
                "\"vehicleOwnerRemark\"" +":"+ "[\"Remarks:\"," +strOwnrRemark  +"]"+","+

                //vtd version
                "\"softwareVersion\"" +":"+ "[\"Software and Device Version No:\"," +strVtdVersion  +"]"+","+

                //vtd serial number
                "\"vtdSrNo\"" +":"+ "[\"VTD Serial No:\"," +strVtdSerial  +"]"+","+

                //vtd UID
                "\"vtdUid\"" +":"+ "[\"UID:\"," +strVtdUid  +"]"+","+

                //ICCID
                "\"vtdIccid\"" +":"+ "[\"ICCID Number:\"," +strVtdIccid  +"]"+","+
                //vtd sim provider
                "\"vtdSimProvider\"" +":"+ "[\"Sim Provider:\"," +strVtdSim  +"]"+","+
                //vtd GPRS provider
                "\"vtdGprsProvider\"" +":"+ "[\"Network Operator\"," +strVtdNetwork  +"]"+","+
                //vtd model no.
                "\"vtdModel\"" +":"+ "[\"VTD Model No:\"," +strVtdModel  +"]"+","+
                //tac No.
                "\"vtdTAC\"" +":"+ "[\"TAC No:\"," +strVtdTac  +"]"+","+
                //Cop Validity Date
                "\"vtdCOPValidity\"" +":"+ "[\"COP Validity:\"," +strVtdCopVal  +"]"+","+
                //valid up to date
                "\"vtdValidUpto\"" +":"+ "[\"Valid Upto:\"," +strVtdValidUpto  +"]"+","+
                //invoice date
                "\"vtdInvoiceDate\"" +":"+ "[\"Invoice Date:\"," +strVtdInvDate  +"]"+","+
                //invoice no
                "\"vtdInvoiceNo\"" +":"+ "[\"Invoice No:\"," +strVtdInvNo  +"]"+","+
                //Certificate Issue Date
                "\"vtdCertificateDate\"" +":"+ "[\"Certificate Issue Date:\"," +strVtdCertIssDate  +"]"+","+
                //Installed By
                "\"installedBy\"" +":"+ "[\"Installed By:\"," +strVtdInstBy  +"]"+","+
                //Certified By
                "\"certifieddBy\"" +":"+ "[\"Certified By:\"," +strVtdCertBy  +"]"+","+
                //Manufactured By
                "\"manufacturedBy\"" +":"+ "[\"Manufactured By:\"," +strVtdManuBy  +"]"+","+
                //readOnlyFlag
                "\"readOnlyFlag\"" +":"+ "[\"\",null]"+
                "}");

        // log only the JSON payload, not the credentials in front of it
        Log.d("URL", url.substring(url.indexOf("/%7B") + 1));


        // Unlike the load, the save shows no progress dialog, and the user is only told the result
        // once a dialog appears.
        WebApis.ApiCall(mContext, url, null, null, Request.Method.GET, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The same cast to JSONObject as in the load reply applies here.
                JSONObject jsonBody = (JSONObject) response;
                Log.d("Response", jsonBody.toString());
                try {
                    // A reply without "apiResult", or without the message key it leads to, throws
                    // JSONException and shows no dialog at all.
                    if (jsonBody.getString("apiResult").equals("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Both branches show the same server text, so isEdit does not change what
                        // the user sees here.
                        if(isEdit)
                            builder.setMessage(jsonBody.getString("setMisCertificateAIS140Details"));
                        else
                            builder.setMessage(jsonBody.getString("setMisCertificateAIS140Details"));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } else {
                        // Any apiResult other than exactly "success" shows the server's "message"
                        // field instead.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(jsonBody.getString("message"));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    // A parse failure here is only printed, so the user gets no confirmation
                    // either way.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError er) {
                // Network-level failures show the text of the Volley error itself.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(er.getMessage());
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

    }
}
