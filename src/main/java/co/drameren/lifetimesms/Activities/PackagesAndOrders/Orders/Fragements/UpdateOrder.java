package co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Fragements;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models.Order;
import co.drameren.lifetimesms.Adapters.NotificationsSpinnerAdapter;
import co.drameren.lifetimesms.Adapters.SpinnerAdapter;
import co.drameren.lifetimesms.BaseClasses.BaseActivity;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass;
import co.drameren.lifetimesms.R;
import co.drameren.lifetimesms.Utils.CustomEditText;
import co.drameren.lifetimesms.Utils.CustomTextView;
import co.drameren.lifetimesms.Utils.TinyDB;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A full-screen dialog that edits an order's payment. It first asks for the order through
 * hitGetOneOrder and shows the form only on status 1; that reply carries no order, so the form is
 * prefilled from myOrder, the listing's row. Save sends the paid amount, payment method, status,
 * paid flag and notification through hitEditOrder and reports success through Listeners. The host
 * must be a BaseActivity.
 */
public class UpdateOrder extends DialogFragment {
    public static final String TAG = "UpdateOrder";
    private static Listeners listeners;
    private static Order myOrder;
    private TinyDB tinyDB;
    private LoginResponse loginResponse;
    private ProgressDialog pd;
    private ImageView ivBack;
    private CustomTextView tvCreate, tvCancel, tvUser;
    private CustomEditText etPaidAmount, etPaymentMethod;
    private AppCompatSpinner spinnerStatus, spinnerNotifications;
    private SwitchCompat switchPaid;

    /**
     * Form values as the request sends them: the status in lower case, "1"/"0" for paid, and ""
     * for no notification.
     */
    private String status = "pending", paid = "0", selectedNotificationState = "";

    /**
     * Both fields are static, so the most recent display() call wins. show() only schedules the
     * transaction, so they are set before onCreateView reads them.
     */
    public static UpdateOrder display(FragmentManager fragmentManager, Order order, Listeners listener) {
        UpdateOrder updateOrder = new UpdateOrder();
        Bundle arguments = new Bundle();
        arguments.putString("order", new Gson().toJson(order));
        updateOrder.setArguments(arguments);
        updateOrder.show(fragmentManager, TAG);
        listeners = listener;
        myOrder = order;
        return updateOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Shown again by the system, maybe in a new process: the order comes back from the
            // arguments, and the listener is the screen that hosts the dialog now.
            myOrder = new Gson().fromJson(requireArguments().getString("order"), Order.class);
            listeners = (Listeners) getActivity();
        }
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.update_order_dialog, container, false);
        tinyDB = new TinyDB(getActivity());
        loginResponse = new Gson().fromJson(tinyDB.getString("LoginData"), LoginResponse.class);
        pd = BaseActivity.createProgressDialog(getActivity(), "Loading order...");
        getOrder(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The progress shows in the screen's window, which goes with the screen (e.g. on rotation).
        // The dialog that the system shows in its place loads again.
        pd.dismiss();
        super.onDestroyView();
    }

    private void init(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        tvCreate = view.findViewById(R.id.tvCreate);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvUser = view.findViewById(R.id.tvUser);
        etPaidAmount = view.findViewById(R.id.etPaidAmount);
        etPaymentMethod = view.findViewById(R.id.etPaymentMethod);
        spinnerStatus = view.findViewById(R.id.spinnerStatus);
        spinnerNotifications = view.findViewById(R.id.spinnerNotifications);
        switchPaid = view.findViewById(R.id.switchPaid);

        ArrayList<String> statusList = new ArrayList<>();
        statusList.add("Pending");
        statusList.add("Completed");
        statusList.add("Cancelled");
        spinnerStatus.setAdapter(new SpinnerAdapter(getActivity(), R.layout.custom_spinner_item, statusList));
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                status = statusList.get(position).toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayList<String> notificationsList = new ArrayList<>();
        notificationsList.add("None");
        notificationsList.add("SMS");
        notificationsList.add("Email");
        notificationsList.add("Both");
        spinnerNotifications.setAdapter(new NotificationsSpinnerAdapter(getActivity(), R.layout.custom_spinner_item, notificationsList));
        spinnerNotifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "None" is sent as an empty notification value, as in the package dialogs.
                selectedNotificationState = position == 0 ? "" : notificationsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedNotificationState = "";
            }
        });

        tvUser.setText("Order #" + myOrder.getId() + " by " + myOrder.getUsername() + ", amount " + myOrder.getAmount());
        if (myOrder.getPaidAmount() != null) {
            etPaidAmount.setText(myOrder.getPaidAmount());
        }
        if (myOrder.getPaymentMethod() != null) {
            etPaymentMethod.setText(myOrder.getPaymentMethod());
        }
        // A status outside the list leaves the first entry selected.
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i).equalsIgnoreCase(myOrder.getStatus())) {
                spinnerStatus.setSelection(i);
                status = statusList.get(i).toLowerCase();
            }
        }
        switchPaid.setChecked(Integer.valueOf(1).equals(myOrder.getPaid()));
        paid = switchPaid.isChecked() ? "1" : "0";
    }

    private void clickListeners() {
        ivBack.setOnClickListener(v -> dismiss());
        tvCancel.setOnClickListener(v -> dismiss());
        switchPaid.setOnCheckedChangeListener((buttonView, isChecked) -> paid = isChecked ? "1" : "0");
        tvCreate.setOnClickListener(v -> {
            if (etPaidAmount.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please enter the paid amount.", Toast.LENGTH_SHORT).show();
            } else {
                pd = BaseActivity.createProgressDialog(getActivity(), "Please wait...");
                updateOrder();
            }
        });
    }

    /**
     * The form appears only on status 1; on any other outcome the progress dialog closes and
     * llMain stays hidden.
     */
    private void getOrder(View view) {
        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitGetOneOrder(loginResponse.getUser().getApiSessionId(), myOrder.getId().toString())
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (getActivity() == null) return;
                        pd.dismiss();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                view.findViewById(R.id.llMain).setVisibility(View.VISIBLE);
                                init(view);
                                clickListeners();
                            } else {
                                onError(response.body());
                            }
                        } else {
                            Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    private void updateOrder() {
        RetrofitClass.getInstance().getWebRequestsInstance()
                .hitEditOrder(loginResponse.getUser().getApiSessionId(), myOrder.getId().toString(),
                        etPaidAmount.getText().toString().trim(), etPaymentMethod.getText().toString().trim(),
                        status, paid, selectedNotificationState)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        pd.dismiss();
                        if (response.isSuccessful()) {
                            if (response.body().getStatus() == 1) {
                                // The host reloads its list before this dialog closes.
                                listeners.onRecordUpdate();
                                Toast.makeText(getActivity(), response.body().getMessage().get(0) + "", Toast.LENGTH_SHORT).show();
                                dismiss();
                            } else {
                                onError(response.body());
                            }
                        } else {
                            Toast.makeText(getActivity(), "Internal Server Error!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Toast.makeText(getActivity(), "Can't connect to server!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * -402 closes this dialog and opens the host's session-expired dialog; any other negative
     * status shows its messages.
     */
    private void onError(LoginResponse body) {
        BaseActivity host = (BaseActivity) getActivity();
        if (body.getStatus() == -402) {
            dismiss();
            host.sessionExpiredDialogBox(host, tinyDB);
        } else if (body.getStatus() < 0) {
            host.errorsDialog(body.getMessage(), host);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * onRecordUpdate is called once, after the server reports status 1.
     */
    public interface Listeners {
        void onRecordUpdate();
    }
}
