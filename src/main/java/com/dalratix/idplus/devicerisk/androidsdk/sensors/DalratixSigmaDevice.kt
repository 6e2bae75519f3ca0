/*
 * Gathers device data and uploads it as a risk fingerprint, then reports the result or error to a
 * caller's callback. A call to fingerPrint stores the config, options and callback and then calls
 * retryIO. When proceedOnSuccess runs, checkLocation starts sensor collection exactly once, with
 * or without a location, and may also start behavior capture. Each metrics emission from
 * AllDeviceViewModel overwrites deviceRiskModel and triggers uploadData, whose UploadManager
 * reports back through the IUpload overrides. The activity, config and options fields are
 * lateinit, so fingerPrint must run before any other entry point.
 */
package com.dalratix.idplus.devicerisk.androidsdk.sensors

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationServices
import com.dalratix.idplus.devicerisk.androidsdk.logSDK
import com.dalratix.idplus.devicerisk.androidsdk.logger.logE
import com.dalratix.idplus.devicerisk.androidsdk.behavior.BaseApplication
import com.dalratix.idplus.devicerisk.androidsdk.behavior.manager.DeviceBehaviorConfigManager
import com.dalratix.idplus.devicerisk.androidsdk.behavior.manager.DeviceBehaviorManager
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerPrintOptions
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerprintResult
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixSigmaDeviceConfig
import com.dalratix.idplus.devicerisk.androidsdk.network.repository.RepoHolder
import com.dalratix.idplus.devicerisk.androidsdk.sharedPrefs.DalratixSharedPrefs
import com.dalratix.idplus.devicerisk.androidsdk.upload.IUpload
import com.dalratix.idplus.devicerisk.androidsdk.upload.UploadManager
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.AllDeviceViewModel
import com.dalratix.idplus.devicerisk.androidsdk.viewModel.ReactViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as its own IUpload, so UploadManager's success, error and network callbacks land on this
 * same instance.
 */
class DalratixSigmaDevice : BaseApplication(), IUpload {

    /**
     * Receives exactly one onError or dataUploadFinished per upload result, and may be called
     * again if metrics are emitted more than once.
     */
    interface DataUploadCallback {
        fun onError(error: DalratixSigmaDeviceError, errorMsg: String?)
        fun dataUploadFinished(uploadResult: DalratixFingerprintResult)
    }

    enum class DalratixSigmaDeviceError {
        NetworkConnectionError,
        DataUploadError,
        DataFetchError,
        UnknownError
    }

    /**
     * Holds the flags from the most recent captureFlag callback and stays null until that callback
     * runs.
     */
    internal var metricsFlags: BehaviorFlags? = null

    private var callback: DataUploadCallback? = null
    private var dataUploader: UploadManager? = null
    /**
     * Guard that lets only the first of the location success, location failure, direct and
     * five-second-timer paths start sensor collection.
     */
    private var isInitialized = false
    private var location: Location? = null
    private var key: String = "YOUR_SDK_KEY"
    private var deviceRiskUrl = "https://device-risk.example/"
    private var uuid: String? = null
    private var userConsent: Boolean? = null

    /**
     * Captured when the instance is built; uploadData reports elapsed time measured from this
     * point.
     */
    private val beforeTime = System.currentTimeMillis()
    private var hasLocationData = true
    private val repoHolder: RepoHolder = RepoHolder()

    internal var mBehaviorManager: DeviceBehaviorManager? = null
    lateinit var dalratixSharedPref: DalratixSharedPrefs
    lateinit var activity: FragmentActivity
    lateinit var dalratixFingerPrint: DalratixFingerPrintOptions
    lateinit var dalratixConfig: DalratixSigmaDeviceConfig
    lateinit var deviceRiskModel: MutableMap<String, String>
    lateinit var dalratixReactModel: ReactViewModel

    // Create a CoroutineExceptionHandler to handle uncaught exceptions
    private val eventMgrExHandler = CoroutineExceptionHandler { _, throwable ->
        logE(TAG, "event manager ex: ${Log.getStackTraceString(throwable)}")
    }

    @SuppressLint("MissingPermission")
    private fun checkLocation() {
        val locationManager =
            activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // Skips the location lookup when the options omit location data or the GPS provider is
        // off, and starts collection straight away with location still null.
        if (!dalratixFingerPrint.omitLocationData && isLocationEnabled) {
            val fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(activity)

            fusedLocationClient.lastLocation
                .addOnSuccessListener { lastKnownLocation: Location? ->
                    if (lastKnownLocation != null && !isInitialized) {
                        location = lastKnownLocation
                        initializationSensors()
                    }
                }
                .addOnFailureListener {
                    Log.d(TAG, "Error trying to get last GPS location")
                    if (!isInitialized) initializationSensors()
                }
        } else {
            initializationSensors()
        }
        // Always scheduled on the main looper, even when initialization has already happened.
        // After 5000 ms it starts collection without a location if neither callback did so.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isInitialized) {
                initializationSensors()
            }
        }, 5000)
    }

    private fun getMetricsConfig() {
        // Uses key, which fingerPrint has already resolved, while the behavior manager is built
        // from the raw SDKKey.
        val deviceBehaviorConfigManager =
            DeviceBehaviorConfigManager(activity, dalratixConfig.getFlagHost, key)
        mBehaviorManager = DeviceBehaviorManager(activity, dalratixConfig.SDKKey)
        // Passes the stored UUID on if one exists; if not, uploadFinished supplies it later.
        uuid?.let { mBehaviorManager?.setUUID(it) }
        dalratixCoroutineScope.launch(exceptionHandler) {
            deviceBehaviorConfigManager.captureFlag { behaviorFlags ->
                metricsFlags = behaviorFlags
                if (dalratixConfig.enableBehavioralBiometrics) {
                    mBehaviorManager?.initialiseBehavior(behaviorFlags)
                }
            }
        }
    }

    private fun initializationSensors() {
        // Set before the coroutine launches, so any callback that arrives later sees true and does
        // nothing.
        isInitialized = true
        hasLocationData = !dalratixFingerPrint.omitLocationData

        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Runs on IO and is tied to the activity's lifecycle. Each emission replaces the whole
            // model and starts another upload.
            AllDeviceViewModel(activity, dalratixFingerPrint, location).deviceMetrics.collect { metrics ->
                deviceRiskModel = metrics
                Log.d("Device Risk Info Model", deviceRiskModel.toString())
                uploadData()
            }
        }
    }

    private fun initializeViewModel() {
        dalratixReactModel = ViewModelProvider(activity)[ReactViewModel::class.java]
        // Copies the observed isReact value into the config, and uploadData later sends it as the
        // "isReact" field.
        dalratixReactModel.isReact.observe(activity) {
            dalratixConfig.isReact = it.isReact
        }
    }

    internal fun uploadData() {
        Log.i(TAG, "uploadData called")
        val ts = System.currentTimeMillis()
        val pm = activity.applicationContext?.packageManager
        val info = activity.applicationContext?.packageName?.let { pm?.getPackageInfo(it, 0) }
        // Throws if the package info could not be read. Its versionName goes into the upload
        // model.
        info!!
        // Example: an instance built at 1000 ms that uploads at 4500 ms sends "3500".
        deviceRiskModel["durationOfCall"] = (ts - beforeTime).toString()
        deviceRiskModel["device_advertisingID"] =
            if (!dalratixFingerPrint.mAdvertisingID.isNullOrEmpty()) dalratixFingerPrint.mAdvertisingID.toString() else ""
        deviceRiskModel["isReact"] = dalratixConfig.isReact.toString()
        deviceRiskModel["context"] = dalratixFingerPrint.contextValue.value
        // A non-empty fingerprintEndpointHost replaces the URL. An empty one keeps the current
        // URL.
        deviceRiskUrl =
            dalratixConfig.fingerprintEndpointHost.ifEmpty { deviceRiskUrl }
        val uploadModel = UploadManager.UploadModel(
            "android/2.0.5",
            info.versionName,
            deviceRiskModel,
            uuid,
            userConsent
        )
        // A fresh UploadManager is created for every call and receives this instance as its result
        // listener.
        dataUploader = UploadManager()
        dataUploader?.initUploader(this, key, deviceRiskUrl, uploadModel)
    }

    fun fingerPrint(
        config: DalratixSigmaDeviceConfig,
        options: DalratixFingerPrintOptions,
        callback: DataUploadCallback
    ) {
        activity = config.activity
        this.callback = callback
        dalratixConfig = config
        dalratixFingerPrint = options
        // Consent is always recorded as true for this flow.
        userConsent = true
        dalratixSharedPref = DalratixSharedPrefs(activity)
        uuid = dalratixSharedPref.getUUID()
        // An empty SDKKey keeps the existing key value.
        key = dalratixConfig.SDKKey.ifEmpty { key }

        initializeViewModel()
        // Provided by BaseApplication. Within the code here, the only path into proceedOnSuccess
        // is through this upload interface.
        retryIO(activity)
    }

    fun getOtherString(otherValue: String): String {
        // Keeps the first 20 characters. A 25-character value becomes "other - " followed by its
        // first 20 characters, and one of 20 or fewer characters is kept whole.
        return if (otherValue.length > 20) "other - ${otherValue.substring(0, 20)}" else "other - $otherValue"
    }

    override fun proceedOnSuccess() {
        checkLocation()
        if (dalratixConfig.enableBehavioralBiometrics) {
            getMetricsConfig()
        }
    }

    override fun uploadError(errorMessage: String?) {
        // Every failure, including those routed through handleNetworkError, reaches the callback
        // as DataUploadError.
        callback?.onError(DalratixSigmaDeviceError.DataUploadError, errorMessage)
        logSDK(TAG, "uploadError $errorMessage")
    }

    override fun handleNetworkError(error: String) {
        uploadError(error)
    }

    /**
     *
     * This function is used to push the data retrieved from the data uploads
     */
    override fun uploadFinished(result: DalratixFingerprintResult) {
        // Adopts the server's deviceSessionID only when no UUID is known yet, then stores it in
        // shared prefs and passes it to the behavior manager. The callback fires whether or not a
        // UUID is adopted.
        if (uuid.isNullOrBlank()) {
            result.deviceSessionID?.let {
                uuid = it
                dalratixSharedPref.setUUID(it)
                mBehaviorManager?.setUUID(uuid!!)
            }
        }
        callback?.dataUploadFinished(result)
    }

    companion object {
        const val TAG = "DalratixSigmaDevice"
    }
}
