/*
 * Shows the cart of packages stored in the local database as a swipeable list, lets the user
 * remove single entries and submits the whole cart as one order. onCreate calls init,
 * clickListeners and getCartFromDb in that order, so views, stored login data and the database
 * handler exist before the list is loaded. The same list object is handed to the adapter and later
 * changed in place, removing one entry or clearing it, before notifyDataSetChanged is called. An
 * order sends the comma-joined package ids with the stored session id; status 1 empties both the
 * database and the list and then opens the order listing.
 */
package co.drameren.lifetimesms.Activities

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.OrdersListing
import co.drameren.lifetimesms.Adapters.AdapterCart
import co.drameren.lifetimesms.BaseClasses.BaseActivity
import co.drameren.lifetimesms.DatabaseHandler.DatabaseHandler
import co.drameren.lifetimesms.Models.DBPackagesModel
import co.drameren.lifetimesms.Models.LoginResponse
import co.drameren.lifetimesms.NetworkCalls.RetrofitClass
import co.drameren.lifetimesms.R
import co.drameren.lifetimesms.Utils.CustomButton
import co.drameren.lifetimesms.Utils.CustomTextView
import co.drameren.lifetimesms.Utils.SwipeHolder
import co.drameren.lifetimesms.Utils.SwipeOnItemTouchAdapter
import co.drameren.lifetimesms.Utils.TinyDB

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Cart : BaseActivity() {

    var ivBack : ImageView? = null
    var tvNoItems : CustomTextView? = null
    var rvNotifications : RecyclerView?= null
    var manager: LinearLayoutManager? = null
    var adapterCart : AdapterCart ?= null
    /**
     * Starts empty and is replaced by the database's packages in getCartFromDb; the place-order
     * check, swipe lookups and deletions all read this field.
     */
    var list: ArrayList<DBPackagesModel> = ArrayList()
    //initialize the db to get value
    var databaseHandler: DatabaseHandler?=null
    var pd: ProgressDialog? = null
    var ivPlaceOrder : ImageView? = null
    var tinyDB : TinyDB ? = null
    var loginResponse: LoginResponse? = null
    var mLastClickTime:Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        supportActionBar?.hide()
        init()
        clickListeners()
        getCartFromDb()
    }

    private fun init() {
        ivBack = findViewById(R.id.ivBack)
        //shared preference
        tinyDB = TinyDB(this)
        val gson = Gson()
        // Parses the login JSON kept in TinyDB under "LoginData"; placeOrder takes the session id
        // from this object's user.
        loginResponse = gson.fromJson(tinyDB!!.getString("LoginData"), LoginResponse::class.java)
        ivPlaceOrder = findViewById(R.id.ivPlaceOrder)
        rvNotifications = findViewById(R.id.rvNotifications)
        databaseHandler = DatabaseHandler(this)
        tvNoItems = findViewById(R.id.tvNoItems)
    }

    private fun clickListeners() {
        ivPlaceOrder!!.setOnClickListener {
            // Stops the confirmation dialog from opening when the cart is empty, so an order is
            // never sent with an empty id string.
            if (list.size>0){
                placeOrderConfirmationDialog()
            }else{
                Toast.makeText(this,"No items in cart!.",Toast.LENGTH_SHORT).show()
            }
        }

        ivBack!!.setOnClickListener {
            finish()}
    }

    override fun onResume() {
        // Counts rows in the database rather than the in-memory list. onResume also runs right
        // after onCreate, so the empty-cart label matches the stored data on every return to this
        // screen.
        if (databaseHandler!!.allPackages.size > 0) {
            tvNoItems?.visibility = View.GONE

        } else {
            tvNoItems?.visibility = View.VISIBLE
        }
        super.onResume()
    }
    /**
     * templateId is the package id as text. position is passed on, but deleteItem finds the entry
     * by id, not by position.
     */
    fun deleteConfirmationDialog(templateId: String,position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_confirm_delete_package_from_cart)
        val btnYes = dialog.findViewById<CustomButton>(R.id.btnYes)
        val btnNo = dialog.findViewById<CustomButton>(R.id.btnNo)
        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        btnYes.setOnClickListener {
            deleteItem(templateId, dialog, position)
        }
        dialog.show()
    }

    fun placeOrderConfirmationDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.place_order_confirmation_dilaog)
        val btnYes = dialog.findViewById<CustomButton>(R.id.btnYes)
        val btnNo = dialog.findViewById<CustomButton>(R.id.btnNo)
        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        btnYes.setOnClickListener {
            placeOrder(dialog)
        }
        dialog.show()
    }

    private fun deleteItem(templateId: String, dialog: Dialog, position: Int) {
        // The database row is deleted first. The in-memory list is then searched separately,
        // because the adapter reads the list and not the database.
        databaseHandler!!.deleteOnPackage(templateId)
        var removeItem = 0
        for (packageModel in list) {
            // Tracks the index by hand. For ids [4, 7, 9] and templateId "7", removeItem is 1 when
            // the match is found.
            if (packageModel.id.toString() == templateId) {
                list.removeAt(removeItem)
                // stop iterating: the list was modified
                break
            }
            removeItem++
        }

        pd = createProgressDialog(this, "Updating cart...")
        pd?.show()
        // The "Updating cart..." dialog stays on screen for 500 ms. After that the label, the
        // toast, the adapter refresh and the dismissal of the confirmation dialog all run
        // together.
        Handler().postDelayed({
            runOnUiThread {
                pd?.dismiss()

                if (list.size>0){
                    tvNoItems?.visibility = View.GONE
                }else{
                    tvNoItems?.visibility = View.VISIBLE
                }
                Toast.makeText(this, "Successfully removed.", Toast.LENGTH_SHORT).show()
                adapterCart?.notifyDataSetChanged()
                dialog.dismiss()
            }
        }, 500)
    }


    private fun getCartFromDb() {
        list = databaseHandler!!.allPackages
        manager = LinearLayoutManager(this)
        adapterCart =  AdapterCart(list,this)
        rvNotifications?.layoutManager = manager
        rvNotifications?.adapter = adapterCart

        // Tapping a revealed swipe action reads the id from the list at that position to ask for
        // deletion, then resets the row so it is no longer swiped open.
        rvNotifications?.addOnItemTouchListener(object:SwipeOnItemTouchAdapter(this,rvNotifications,manager){
            override fun onItemHiddenClick(swipeHolder: SwipeHolder, position: Int) {
                deleteConfirmationDialog(list[position].id.toString(),position)
                swipeHolder.reset()
            }

            // Tapping a row without swiping does nothing.
            override fun onItemClick(position: Int) {


            }

        })
    }

    private fun placeOrder(dialog : Dialog) {

        // Builds ids such as "3,8" from packages with ids 3 and 8, in list order.
        val ids = list.joinToString(","){it.id.toString()}
        Log.e("ids",ids.toString())
        val progress = createProgressDialog(this,"Placing order...")
        val apiService = RetrofitClass.getInstance().webRequestsInstance
        val call = apiService.hitPlaceOrder(loginResponse!!.user.apiSessionId,ids)
        call.enqueue(object : Callback<LoginResponse?> {
            override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                if (response.isSuccessful) {
                    // Status 1 means success, -402 means the session expired, any other negative
                    // value shows the server's messages, and other values only close the progress
                    // dialog.
                    if (response.body()!!.status == 1) {
                        progress.dismiss()
                        // Only the first server message is shown in the toast.
                        Toast.makeText(this@Cart,""+response.body()!!.message[0],Toast.LENGTH_SHORT).show()
                        //delete all packages from database
                        databaseHandler?.deleteAllPackages()
                        //delete complete list
                        list.clear()
                        adapterCart?.notifyDataSetChanged()
                        // The list was just cleared, so this always reaches the branch that shows
                        // the empty-cart label.
                        if (list.size>0){
                            tvNoItems?.visibility = View.GONE
                        }else{
                            tvNoItems?.visibility = View.VISIBLE
                        }
                        //dismiss dialog
                        dialog.dismiss()
                        //go to order listing
                        val intent = Intent(this@Cart,OrdersListing::class.java)
                        startActivity(intent)
                        // Closes the cart so that going back from the order listing does not
                        // return to it.
                        finish()
                    }else if (response.body()!!.status == -402){
                        sessionExpiredDialogBox(this@Cart,tinyDB)
                        progress.dismiss()
                    }else if (response.body()!!.status!! < 0) {
                        errorsDialog(response.body()!!.message,this@Cart)
                        progress.dismiss()
                    } else {
                        progress.dismiss()
                    }
                } else {
                    // Reached for responses outside the HTTP 2xx range.
                    Toast.makeText(this@Cart, "Internal server error.", Toast.LENGTH_LONG).show()
                    progress.dismiss()
                }
            }
            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                // Reached when no response was received, for example when the connection fails.
                t.printStackTrace()
                Toast.makeText(this@Cart, "Can't connect to server.", Toast.LENGTH_LONG).show()
                progress.dismiss()
            }
        })

    }



}
