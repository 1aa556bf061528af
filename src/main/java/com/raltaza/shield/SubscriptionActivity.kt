/*
 * Shows a subscription screen that animates in, loads store prices through the RevenueCat
 * `Purchases` shared instance and buys the chosen plan. When the Lottie header animation ends, the
 * header's top margin slides to zero and the option list fades in, and one `duration` later the
 * purchase section does the same. `setupRevenueCat` fills `availablePackages` from the "Default"
 * offering and writes prices into the weekly and yearly text views. Tapping a plan row marks it
 * selected, and the subscribe button buys a package by list position. Any active entitlement in
 * the result sets the in-app purchase flag in `SessionManager`.
 */
package com.raltaza.shield

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.Purchase
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.MakePurchaseListener
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener
import com.raltaza.shield.module.PlanDetails
import com.raltaza.shield.utils.SessionManager

class SubscriptionActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any callback can run, and read with a non-null assertion when a
     * purchase completes.
     */
    private var sm: SessionManager? = null

    lateinit var lottieIapPrivate: LottieAnimationView

    lateinit var llOption: LinearLayout

    lateinit var llPurchase: LinearLayout
    lateinit var llPurchaseWeekly: LinearLayout
    lateinit var llPurchaseYearly: LinearLayout

    lateinit var rbWeekly: RadioButton
    lateinit var rbYearly: RadioButton

    lateinit var tvWeeklyPrice: TextView
    lateinit var tvYearlyPrice: TextView
    lateinit var tvPlanStartMsg: TextView

    /**
     * Milliseconds, used both as the length of each margin animation and as the delay before the
     * purchase section appears.
     */
    val duration: Long = 300

    lateinit var rlSubscriptionNow: RelativeLayout

    var planDetailsList = arrayListOf<PlanDetails>()

    /**
     * Appended to in offering order each time offerings arrive, and indexed by position in
     * makeSubs, so the order the store returns decides which package a button buys.
     */
    var availablePackages = mutableListOf<Package>()

    /**
     * initView must run before initData and setupRevenueCat, because both use the lateinit views
     * and touching one unset would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        sm = SessionManager(this@SubscriptionActivity)
        initView()
        initData()

        //RevenueCat setup using bellow function
        setupRevenueCat()
    }

    /**
     * Binds every lateinit view from the layout. Any missing id would leave a field unset and fail
     * later on first use.
     */
    private fun initView() {

        lottieIapPrivate = findViewById(R.id.lottieIapPrivate)

        llOption = findViewById(R.id.llOption)

        llPurchase = findViewById(R.id.llPurchase)

        llPurchaseWeekly = findViewById(R.id.llPurchaseWeekly)
        llPurchaseYearly = findViewById(R.id.llPurchaseYearly)

        rbWeekly = findViewById(R.id.rbWeekly)
        rbYearly = findViewById(R.id.rbYearly)

        tvWeeklyPrice = findViewById(R.id.tvWeeklyPrice)
        tvYearlyPrice = findViewById(R.id.tvYearlyPrice)
        tvPlanStartMsg = findViewById(R.id.tvPlanStartMsg)

        rlSubscriptionNow = findViewById(R.id.rlSubscriptionNow)

    }

    private fun initData() {

        // The whole reveal sequence starts from the end of the header animation, so the options
        // and purchase section stay hidden until it finishes.
        lottieIapPrivate.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // The cast assumes the header's parent is a LinearLayout; any other parent would
                // throw ClassCastException here.
                val layoutParamsTop = lottieIapPrivate.layoutParams as LinearLayout.LayoutParams
                // Animates from the current margin to zero: a top margin of 200 px steps down to 0
                // over 300 ms, moving the header up.
                val animTop = ValueAnimator.ofInt(layoutParamsTop.topMargin, 0)
                animTop.addUpdateListener {
                    layoutParamsTop.topMargin = it.animatedValue as Int
                    // The params object is changed in place, which does not trigger a new layout,
                    // so each frame has to request one.
                    lottieIapPrivate.requestLayout()
                }
                animTop.duration = duration
                animTop.start()


                // Made visible before the fade starts so the fade-in is actually drawn.
                llOption.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(
                    this@SubscriptionActivity.applicationContext,
                    R.anim.fade_in_animation
                )
                llOption.startAnimation(animation)

                // Slide in the purchase section once the options have started appearing
                Handler().postDelayed({
                    // Runs 300 ms after the header starts moving, the same length as that slide,
                    // so the purchase section follows the header's move.
                    val layoutParamsTop = llPurchase.layoutParams as LinearLayout.LayoutParams
                    val animTop = ValueAnimator.ofInt(layoutParamsTop.topMargin, 0)
                    animTop.addUpdateListener {
                        layoutParamsTop.topMargin = it.animatedValue as Int
                        llPurchase.requestLayout()
                    }
                    animTop.duration = duration
                    animTop.start()

                    llPurchase.visibility = View.VISIBLE
                    val animation = AnimationUtils.loadAnimation(
                        this@SubscriptionActivity.applicationContext,
                        R.anim.fade_in_animation
                    )
                    llPurchase.startAnimation(animation)
                }, duration)

            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Selecting weekly updates the message from whatever the weekly price view shows now,
        // either the layout text or the price loaded from the store.
        llPurchaseWeekly.setOnClickListener {
            setFlagDrawable(llPurchaseWeekly, rbWeekly)
            // With a price text of "$1.99", the message becomes "$1.99 " followed by the weekly
            // plan string.
            tvPlanStartMsg.text = tvWeeklyPrice.text.toString()+" "+resources.getString(R.string.plan_start_weekly)
        }

        llPurchaseYearly.setOnClickListener {
            setFlagDrawable(llPurchaseYearly, rbYearly)
            tvPlanStartMsg.text = tvYearlyPrice.text.toString()+" "+resources.getString(R.string.plan_start_yearly)
        }

        // setFlagDrawable keeps at most one radio button checked, so at most one purchase starts.
        // If neither is checked, a tap does nothing. Positions 0 and 2 are indexes into
        // availablePackages, not SKUs.
        rlSubscriptionNow.setOnClickListener {
            if (rbWeekly.isChecked) makeSubs(0)
            if (rbYearly.isChecked) makeSubs(2)
        }
    }

    /**
     * Acts as a radio group across two separate layouts. It resets both rows to the grey border
     * and unchecked, then checks and highlights only the given pair.
     */
    private fun setFlagDrawable(ll: LinearLayout, rb: RadioButton) {
        llPurchaseWeekly.background = resources.getDrawable(R.drawable.rounded_grey_border)
        llPurchaseYearly.background = resources.getDrawable(R.drawable.rounded_grey_border)

        rbWeekly.isChecked = false
        rbYearly.isChecked = false

        rb.isChecked = true
        ll.background = resources.getDrawable(R.drawable.rounded_green_border)
    }

    private fun setupRevenueCat() {
        // The result arrives asynchronously, so a subscribe tap before it arrives finds an empty
        // list and returns early.
        Purchases.sharedInstance.getOfferings(object : ReceiveOfferingsListener {
            override fun onReceived(offerings: Offerings) {
                // Purchases has loaded a valid set of Offerings
                Log.v("Revenucat", "onReceived-=-=->>>$offerings")
                Log.v("Revenucat", "onReceived-=-=->>>size>" + offerings.all.size)

                // Only the offering named "Default" is used. If it is absent, nothing is added,
                // the prices keep their layout text and purchases are skipped.
                offerings["Default"]?.let { offering ->
                    // Display packages for sale
                    availablePackages.addAll(offering.availablePackages)
                }

                for (product in availablePackages) {
                    Log.v("Revenucat", "product -=-=->>>${product.identifier}")
                    Log.v("Revenucat", "product -=-=->>>${product.packageType}")
                    Log.v("Revenucat", "product -=-=->>>${product.product.sku}")
                    Log.v("Revenucat", "product -=-=->>>${product.product.price}")

                    // Prices are matched by SKU string, not by list position. The weekly match
                    // also resets the start message, so weekly's text is what shows first.
                    if (product.product.sku == "com.vpn.hotspot.shield.examplestudio.weekly") {
                        tvWeeklyPrice.text = product.product.price
                        tvPlanStartMsg.text = tvWeeklyPrice.text.toString()+" "+resources.getString(R.string.plan_start_weekly)
                    }

                    if (product.product.sku == "com.vpn.hotspot.shield.examplestudio.yearly") {
                        tvYearlyPrice.text = product.product.price
                    }
                }

                Log.v("Revenucat", "product -=-=->>>size>>" + availablePackages.size)
            }

            // On failure nothing is shown to the user. The list stays as it was and the price
            // views keep their current text.
            override fun onError(error: PurchasesError) {
                // An error occurred
            }
        })
    }

    /**
     * Builds one PlanDetails from the three strings and appends it to planDetailsList. Duplicates
     * are kept.
     */
    private fun addItem(title: String, subtitle: String, description: String) {
        val item = PlanDetails()
        item.months = title
        item.price = subtitle
        item.description = description
        planDetailsList.add(item)
    }

    private fun makeSubs(position: Int) {
        // Stops a purchase before offerings have loaded or when the "Default" offering had no
        // packages.
        if (availablePackages.isEmpty()) return

        // Passes this activity as the host for the store purchase flow. The result comes back
        // through the listener below.
        Purchases.sharedInstance.purchasePackage(
                this,
                availablePackages[position],
                object : MakePurchaseListener {
                    override fun onCompleted(purchase: Purchase, purchaserInfo: PurchaserInfo) {
                        // Access new purchaserInfo and purchase
                        Log.v("Revenucat", "purchase -=-=-==->>>$purchase")
                        Log.v("Revenucat", "purchase -=-=-==->>>$purchase")
                        Log.v("Revenucat", "purchase -=-=-==->>>${purchase.developerPayload}")
                        Log.v("Revenucat", "purchase -=-=-==->>>${purchase.orderId}")
                        Log.v("Revenucat", "purchase -=-=-==->>>${purchase.originalJson}")
                        Log.v("Revenucat", "purchase -=-=-==->>>${purchase.packageName}")
                        Log.v("Revenucat", "purchase -=-=-==->>>${purchase.purchaseToken}")
                        Log.v("Revenucat", "purchase -=-=-==->>>${purchase.accountIdentifiers}")

                        Log.d("revenuecat", "purchaserInfo -=-=-==->>>$purchaserInfo")
                        Log.d("revenuecat", "purchaserInfo -=-=-==->>>$purchaserInfo")
                        Log.d(
                                "revenuecat",
                                "purchaserInfo -=-=-==->>>${purchaserInfo.activeSubscriptions}"
                        )
                        Log.d(
                                "revenuecat",
                                "purchaserInfo -=-=-==->>>${purchaserInfo.originalAppUserId}"
                        )
                        Log.d("revenuecat", "purchaserInfo -=-=-==->>>${purchaserInfo.jsonObject}")

                        Log.d(
                                "revenuecat",
                                "purchaserInfo -=-=-==->>>${purchaserInfo.entitlements}"
                        )
                        Log.d(
                                "revenuecat",
                                "purchaserInfo -=-=-==->>>${purchaserInfo.entitlements}"
                        )
                        Log.d(
                                "revenuecat",
                                "purchaserInfo -=-=-==->>>${purchaserInfo.entitlements.all}"
                        )
                        Log.d(
                                "revenuecat",
                                "purchaserInfo -=-=-==->>>${purchaserInfo.entitlements.active}"
                        )
                        Log.d(
                                "revenuecat",
                                "purchaserInfo -=-=-==->>>${purchaserInfo.entitlements.active.size}"
                        )

                        // Access entitlements
                        purchaserInfo.entitlements.all.forEach { entitlement ->
                            if (entitlement.value.isActive) {
                                // Runs once for each active entitlement, so with two active ones
                                // the flag is set twice and two toasts appear. If none is active,
                                // nothing is stored or shown.
                                sm!!.setInAppPurchase(true)
                                Toast.makeText(
                                        this@SubscriptionActivity.applicationContext,
                                        "purchase successfully.",
                                        Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                    }

                    // Also covers a purchase the user cancelled. Every error is only logged, and
                    // the flag and screen are left unchanged.
                    override fun onError(error: PurchasesError, userCancelled: Boolean) {
                        // Handle error
                        Log.v("revenuecat", "purchaserInfo -=-=-==->>> error>${error.message}")
                    }

                }
        )
    }

}
