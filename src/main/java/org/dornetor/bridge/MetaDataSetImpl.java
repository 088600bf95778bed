/*
 * Builds the read-only registry that a bridge layer uses to find native features, script modules,
 * canvas features and UI widgets by name. Static initializers fill each table once, when the class
 * is first initialized. Each ApiFeature is constructed with a public name and an implementing
 * class name, given method entries through addMethod, sealed, and then stored under that same
 * name. Three separate name sets tag some features for main-thread, callback or media handling,
 * checked by exact string match. The overriding getters only read these static tables, so every
 * instance of the class answers from the same data.
 */
package org.dornetor.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dornetor.vivo.video.VivoVideo;
import org.dornetor.widgets.A;
import org.dornetor.widgets.Camera;
import org.brivirel.widgets.Div;
import org.brivirel.widgets.Image;
import org.dornetor.widgets.Option;
import org.dornetor.widgets.Popup;
import org.dornetor.widgets.Rating;
import org.dornetor.widgets.Refresh;
import org.dornetor.widgets.Select;
import org.dornetor.widgets.Slider;
import org.brivirel.widgets.Span;
import org.brivirel.widgets.Stack;
import org.brivirel.widgets.Swiper;
import org.dornetor.widgets.Web;
import org.dornetor.widgets.canvas.Canvas;
import org.brivirel.widgets.input.Button;
import org.dornetor.widgets.input.CheckBox;
import org.brivirel.widgets.input.Edit;
import org.dornetor.widgets.input.Label;
import org.dornetor.widgets.input.Radio;
import org.dornetor.widgets.input.Switch;
import org.dornetor.widgets.input.TextArea;
import org.brivirel.widgets.list.ListItem;
import org.dornetor.widgets.map.CustomMarker;
import org.dornetor.widgets.picker.DatePicker;
import org.dornetor.widgets.picker.MultiPicker;
import org.dornetor.widgets.picker.TextPicker;
import org.dornetor.widgets.picker.TimePicker;
import org.dornetor.widgets.progress.CircularProgress;
import org.dornetor.widgets.progress.HorizontalProgress;
import org.brivirel.widgets.tab.TabBar;
import org.brivirel.widgets.tab.TabContent;
import org.dornetor.widgets.tab.Tabs;
import org.dornetor.widgets.text.FlowTextComponent;
import org.dornetor.widgets.text.HtmlText;
import org.dornetor.widgets.text.Marquee;
import org.dornetor.widgets.text.RichText;
import org.brivirel.widgets.text.Text;
import org.brivirel.widgets.video.Video;

/**
 * The class declares no constructor and no instance fields, and every table it serves is static.
 * Any number of instances can be created without building anything new, and all of them return the
 * same collection objects. The superclass contract is met entirely by the overrides below, which
 * read those static fields.
 */
public final class MetaDataSetImpl extends MetaDataSet {

    /**
     * Filled by createFeatures during static initialization, before any getter can run. Java
     * initializes static fields in the order they are written. None of the create methods reads
     * another static field, so moving these declarations around would not change what any table
     * holds.
     */
    private static final Map<String, ApiFeature> features = createFeatures();

    /**
     * Returns an unmodifiable view over a HashMap keyed by feature name. The positional addMethod
     * arguments are, in order: the method name, a boolean flag, the ExecMode, FeatureType,
     * PropertyAccess, DataFormat and ResultCount constants, an alias string, an array of Android
     * permission names or null, and a further string array or null. The alias is non-empty only on
     * EVENT and ATTRIBUTE entries. The last array is set only on the two service.ad.banner style
     * entries.
     */
    private static Map<String, ApiFeature> createFeatures() {

        // This local map shadows the static field of the same name. The static field is not
        // assigned until this method returns, so reading MetaDataSetImpl.features from inside this
        // method would see null.
        Map<String, ApiFeature> features = new HashMap<>();

        // The key passed to put further down repeats the first constructor argument, and every
        // block in this method keeps the two identical. getFeature looks features up by map key,
        // so a mismatch would leave a feature unreachable under its own name. The implementing
        // class is given as a string, so the compiler does not check that the class exists; the
        // widget table uses class literals, which are checked.
        ApiFeature system_geolocation = new ApiFeature("system.geolocation", "org.brivirel.features.Geolocation");
        // Permissions are attached per method, not per feature. Here getLocation, openLocation,
        // chooseLocation, getLocationType and subscribe carry ACCESS_FINE_LOCATION. unsubscribe,
        // getSupportedCoordTypes and the two geocode queries pass null, so no permission is
        // attached to them.
        system_geolocation.addMethod("getLocation", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"}, null);
		// openLocation, chooseLocation and subscribe use ExecMode.CALLBACK, while getLocation and
		// getLocationType use ASYNC. A subscribe entry registered as CALLBACK is paired with an
		// unsubscribe registered as SYNC. system.network and the five sensor subscriptions use the
		// same pairing.
		system_geolocation.addMethod("openLocation", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"}, null);
		system_geolocation.addMethod("chooseLocation", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"}, null);
		system_geolocation.addMethod("getLocationType", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"}, null);
		system_geolocation.addMethod("subscribe", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"}, null);
		// unsubscribe is SYNC and carries no permission array, unlike its subscribe partner above.
		// A permission attached to one entry does not carry over to the other entries of the same
		// feature.
		system_geolocation.addMethod("unsubscribe", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_geolocation.addMethod("getSupportedCoordTypes", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_geolocation.addMethod("geocodeQuery", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// Every entry in this block uses JSON data and a SINGLE result count. The entries differ
		// only in execution mode and permissions.
		system_geolocation.addMethod("reverseGeocodeQuery", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE,"", null, null);

        // seal is called once per feature, after its last addMethod and before the put. Every
        // block in this method keeps that order, so a new method entry for a feature belongs above
        // that feature's seal call.
        system_geolocation.seal();
        // system.geolocation also appears in the callback name set built by
        // createCallbackFeatureNames. That set is kept apart from this map, so renaming or
        // removing the feature here does not update it.
        features.put("system.geolocation", system_geolocation);

        // Registers one ASYNC getString entry with no permission. Like most blocks, it is a single
        // feature with a single implementing class name.
        ApiFeature android_settings = new ApiFeature("android.settings", "org.dornetor.features.AndroidSettings");
        android_settings.addMethod("getString", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        android_settings.seal();
        features.put("android.settings", android_settings);

        // vibrate is registered as SYNC. It is one of the few device features here whose only
        // method is not marked ASYNC.
        ApiFeature system_vibrator = new ApiFeature("system.vibrator", "org.dornetor.features.Vibrator");
        system_vibrator.addMethod("vibrate", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_vibrator.seal();
        features.put("system.vibrator", system_vibrator);

        // All three request entries are ASYNC with JSON data. onDownloadComplete is registered as
        // an ordinary FUNCTION, with no EVENT type and no alias. The feature name is also in the
        // callback set further down.
        ApiFeature system_request = new ApiFeature("system.request", "org.dornetor.features.Request");
        system_request.addMethod("upload", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_request.addMethod("download", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_request.addMethod("onDownloadComplete", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_request.seal();
        features.put("system.request", system_request);

        // The four package entries share identical settings: ASYNC, FUNCTION, JSON, SINGLE and no
        // permissions. Only their names distinguish them in the registry.
        ApiFeature system_package = new ApiFeature("system.package", "org.dornetor.features.PackageFeature");
        system_package.addMethod("hasInstalled", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_package.addMethod("install", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_package.addMethod("getInfo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_package.addMethod("getSignatureDigests", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_package.seal();
        features.put("system.package", system_package);

        // system.battery is one of the names placed in the main-thread set by
        // createMainThreadFeatureNames. That tagging lives only there, not in this entry.
        ApiFeature system_battery = new ApiFeature("system.battery", "org.dornetor.features.Battery");
        system_battery.addMethod("getStatus", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_battery.seal();
        features.put("system.battery", system_battery);

        // insert is the only calendar entry, and it carries WRITE_CALENDAR. It is the one
        // permission attached to this feature.
        ApiFeature system_calendar = new ApiFeature("system.calendar", "org.dornetor.features.Calendar");
        system_calendar.addMethod("insert", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.WRITE_CALENDAR"}, null);

        system_calendar.seal();
        features.put("system.calendar", system_calendar);

        // pick has no permission array, while list below carries READ_CONTACTS. Two methods of one
        // feature can therefore require different permissions.
        ApiFeature system_contact = new ApiFeature("system.contact", "org.dornetor.features.Contact");
        system_contact.addMethod("pick", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_contact.addMethod("list", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_CONTACTS"}, null);

        system_contact.seal();
        features.put("system.contact", system_contact);

        // The feature mixes ASYNC functions with four EVENT entries at the end. All functions use
        // JSON data except writeBLECharacteristicValue, which uses RAW.
        ApiFeature system_bluetooth = new ApiFeature("system.bluetooth", "org.dornetor.features.bluetooth.Bluetooth");
        system_bluetooth.addMethod("openAdapter", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("closeAdapter", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("startDevicesDiscovery", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("stopDevicesDiscovery", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("getDevices", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("getAdapterState", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("createBLEConnection", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("closeBLEConnection", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("readBLECharacteristicValue", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// This is the only bluetooth entry whose DataFormat is RAW. readBLECharacteristicValue
		// above stays JSON, so only the write direction is registered with RAW data.
		system_bluetooth.addMethod("writeBLECharacteristicValue", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("notifyBLECharacteristicValueChange", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("getBLEDeviceServices", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("getBLEDeviceCharacteristics", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_bluetooth.addMethod("getConnectedDevices", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// Event entries follow one pattern: the name starts with "__on", the type is EVENT with
		// ExecMode.CALLBACK, and the alias is the name without the leading two underscores. For
		// example, "__ondevicefound" gets the alias "ondevicefound". The three entries below
		// follow the same rule.
		system_bluetooth.addMethod("__ondevicefound", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "ondevicefound", null, null);
		system_bluetooth.addMethod("__onblecharacteristicvaluechange", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onblecharacteristicvaluechange", null, null);
		system_bluetooth.addMethod("__onadapterstatechange", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onadapterstatechange", null, null);
		system_bluetooth.addMethod("__onbleconnectionstatechange", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onbleconnectionstatechange", null, null);

        system_bluetooth.seal();
        features.put("system.bluetooth", system_bluetooth);

        // send is an ASYNC function, and __onregistercallback is an EVENT whose alias is
        // "onregistercallback" by the rule above. system.hostconnection is also in the main-thread
        // set.
        ApiFeature system_hostconnection = new ApiFeature("system.hostconnection", "org.dornetor.features.HostConnection");
        system_hostconnection.addMethod("send", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_hostconnection.addMethod("__onregistercallback", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onregistercallback", null, null);

        system_hostconnection.seal();
        features.put("system.hostconnection", system_hostconnection);

        // The two volume entries are both ASYNC, including the getter getMediaValue. Here a plain
        // read is registered the same way as a write, with no SYNC shortcut.
        ApiFeature system_volume = new ApiFeature("system.volume", "org.dornetor.features.Volume");
        system_volume.addMethod("setMediaValue", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_volume.addMethod("getMediaValue", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_volume.seal();
        features.put("system.volume", system_volume);

        // fetch is the feature's only method, and it uses DataFormat.RAW rather than JSON.
        // system.fetch is also in the main-thread set.
        ApiFeature system_fetch = new ApiFeature("system.fetch", "org.dornetor.features.Fetch");
        system_fetch.addMethod("fetch", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_fetch.seal();
        features.put("system.fetch", system_fetch);

        // decompress is a single ASYNC JSON entry with no permissions.
        ApiFeature system_zip = new ApiFeature("system.zip", "org.dornetor.features.Zip");
        system_zip.addMethod("decompress", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_zip.seal();
        features.put("system.zip", system_zip);

        // rsa and aes share identical settings. system.cipher is also in the main-thread set.
        ApiFeature system_cipher = new ApiFeature("system.cipher", "org.dornetor.features.CipherFeature");
        system_cipher.addMethod("rsa", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_cipher.addMethod("aes", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_cipher.seal();
        features.put("system.cipher", system_cipher);

        // All five brightness entries are ASYNC, getters included. system.brightness is in the
        // main-thread set.
        ApiFeature system_brightness = new ApiFeature("system.brightness", "org.dornetor.features.Brightness");
        system_brightness.addMethod("getValue", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_brightness.addMethod("setValue", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_brightness.addMethod("getMode", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_brightness.addMethod("setMode", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_brightness.addMethod("setKeepScreenOn", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_brightness.seal();
        features.put("system.brightness", system_brightness);

        // The image feature registers two families of names, compress/getInfo/edit and
        // compressImage/getImageInfo/editImage. Each name is its own entry with identical
        // settings, so changing the mode or format of one leaves its counterpart unchanged.
        ApiFeature system_image = new ApiFeature("system.image", "org.dornetor.features.Image");
        system_image.addMethod("compress", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("getInfo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("setExifAttributes", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("getExifAttributes", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("edit", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("applyOperations", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("compressImage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("getImageInfo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_image.addMethod("editImage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_image.seal();
        features.put("system.image", system_image);

        // The implementing class sits in a storage.file package, unlike most entries here, which
        // sit directly in the features package. system.file is in the main-thread set. Every entry
        // is ASYNC.
        ApiFeature system_file = new ApiFeature("system.file", "org.dornetor.features.storage.file.FileStorageFeature");
        system_file.addMethod("move", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("copy", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("list", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("get", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("delete", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("writeText", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("readText", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// writeArrayBuffer uses RAW data. readArrayBuffer on the next line stays JSON, so the two
		// directions of the buffer API differ in DataFormat.
		system_file.addMethod("writeArrayBuffer", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("readArrayBuffer", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("mkdir", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_file.addMethod("rmdir", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// access completes the file entries. Like the rest of this feature, it carries no
		// permission array.
		system_file.addMethod("access", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_file.seal();
        features.put("system.file", system_file);

        ApiFeature service_ad_banner = new ApiFeature("service.ad.banner", "org.dornetor.features.ad.BannerAd");
        service_ad_banner.addMethod("show", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_banner.addMethod("hide", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_banner.addMethod("destroy", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// onLoad, onClose, onError and onResize are registered as CALLBACK functions with
		// ResultCount.MULTI. They are not EVENT entries, so they carry no alias.
		service_ad_banner.addMethod("onLoad", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_banner.addMethod("onClose", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_banner.addMethod("onError", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_banner.addMethod("onResize", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		// Each off* entry mirrors an on* entry by name, is SYNC, and keeps ResultCount.MULTI.
		// Adding a new on* listener here would need a matching off* entry to keep the pairing.
		service_ad_banner.addMethod("offLoad", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_banner.addMethod("offClose", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_banner.addMethod("offError", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_banner.addMethod("offResize", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		// The read attribute uses the alias "style" and lists six keys: left, top, width, height,
		// realWidth and realHeight. The write attribute on the next line uses the same alias but
		// lists only the first four, so realWidth and realHeight are listed only for reading.
		service_ad_banner.addMethod("__getStyle", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "style", null, new String[]{"left", "top", "width", "height", "realWidth", "realHeight"});
		service_ad_banner.addMethod("__setStyle", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "style", null, new String[]{"left", "top", "width", "height"});

        service_ad_banner.seal();
        features.put("service.ad.banner", service_ad_banner);

        // The rewarded-video feature adds an ASYNC load entry ahead of show. It has no hide and no
        // onResize/offResize entries, unlike the banner.
        ApiFeature service_ad_rewardedVideo = new ApiFeature("service.ad.rewardedVideo", "org.dornetor.features.ad.RewardedVideoAd");
        service_ad_rewardedVideo.addMethod("load", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_rewardedVideo.addMethod("show", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_rewardedVideo.addMethod("destroy", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_rewardedVideo.addMethod("onLoad", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_rewardedVideo.addMethod("onClose", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_rewardedVideo.addMethod("onError", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_rewardedVideo.addMethod("offLoad", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_rewardedVideo.addMethod("offClose", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_rewardedVideo.addMethod("offError", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);

        service_ad_rewardedVideo.seal();
        features.put("service.ad.rewardedVideo", service_ad_rewardedVideo);

        // Every native-ad entry is SYNC, including load, while rewarded video registers load as
        // ASYNC. Reporting methods reportAdShow and reportAdClick complete the function entries.
        ApiFeature service_ad_native = new ApiFeature("service.ad.native", "org.dornetor.features.ad.NativeAd");
        service_ad_native.addMethod("load", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_native.addMethod("reportAdShow", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_native.addMethod("reportAdClick", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_native.addMethod("destroy", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_native.addMethod("onLoad", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_native.addMethod("onError", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_native.addMethod("offLoad", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_native.addMethod("offError", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);

        service_ad_native.seal();
        features.put("service.ad.native", service_ad_native);

        // The interstitial feature has no load entry. show is ASYNC, destroy is SYNC, and the
        // listener pairs match the rewarded-video set.
        ApiFeature service_ad_interstitial = new ApiFeature("service.ad.interstitial", "org.dornetor.features.ad.InterstitialAd");
        service_ad_interstitial.addMethod("show", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_interstitial.addMethod("destroy", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad_interstitial.addMethod("onLoad", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_interstitial.addMethod("onClose", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_interstitial.addMethod("onError", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_interstitial.addMethod("offLoad", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_interstitial.addMethod("offClose", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);
		service_ad_interstitial.addMethod("offError", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.MULTI, "", null, null);

        service_ad_interstitial.seal();
        features.put("service.ad.interstitial", service_ad_interstitial);

        // scan carries the CAMERA permission, the same one system.media attaches to takePhoto and
        // takeVideo.
        ApiFeature system_barcode = new ApiFeature("system.barcode", "org.dornetor.features.Barcode");
        system_barcode.addMethod("scan", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.CAMERA"}, null);

        system_barcode.seal();
        features.put("system.barcode", system_barcode);

        // system.share is a different key and class from service.share registered further down. A
        // lookup by one name never returns the other.
        ApiFeature system_share = new ApiFeature("system.share", "org.dornetor.features.Share");
        system_share.addMethod("share", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_share.seal();
        features.put("system.share", system_share);

        // The factory's create is SYNC, while the websocket methods are registered under their own
        // feature name. Both system.websocketfactory and system.websocket are in the main-thread
        // set.
        ApiFeature system_websocketfactory = new ApiFeature("system.websocketfactory", "org.dornetor.features.websocket.WebSocketFactory");
        system_websocketfactory.addMethod("create", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_websocketfactory.seal();
        features.put("system.websocketfactory", system_websocketfactory);

        ApiFeature system_websocket = new ApiFeature("system.websocket", "org.dornetor.features.websocket.WebSocket");
        // send is RAW, while close and the events stay JSON. The four events below follow the
        // "__on" alias rule, for example "__onmessage" gets the alias "onmessage".
        system_websocket.addMethod("send", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_websocket.addMethod("close", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_websocket.addMethod("__onopen", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onopen", null, null);
		system_websocket.addMethod("__onmessage", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onmessage", null, null);
		system_websocket.addMethod("__onerror", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onerror", null, null);
		system_websocket.addMethod("__onclose", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onclose", null, null);

        system_websocket.seal();
        features.put("system.websocket", system_websocket);

        // showToast, showLoading and hideLoading are SYNC. showDialog and showContextMenu are
        // ASYNC.
        ApiFeature system_prompt = new ApiFeature("system.prompt", "org.dornetor.features.Prompt");
        system_prompt.addMethod("showToast", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_prompt.addMethod("showDialog", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_prompt.addMethod("showContextMenu", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_prompt.addMethod("showLoading", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_prompt.addMethod("hideLoading", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_prompt.seal();
        features.put("system.prompt", system_prompt);

        // Five sensors each get a subscribe entry registered as CALLBACK and an unsubscribe entry
        // registered as SYNC. No sensor entry carries a permission array. system.sensor is in the
        // main-thread set.
        ApiFeature system_sensor = new ApiFeature("system.sensor", "org.dornetor.features.Sensor");
        system_sensor.addMethod("subscribeAccelerometer", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("unsubscribeAccelerometer", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("subscribeCompass", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("unsubscribeCompass", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("subscribeProximity", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("unsubscribeProximity", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("subscribeLight", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("unsubscribeLight", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("subscribeStepCounter", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_sensor.addMethod("unsubscribeStepCounter", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_sensor.seal();
        features.put("system.sensor", system_sensor);

        // Every wifi entry carries ACCESS_COARSE_LOCATION, including the two EVENT entries
        // __onscanned and __onstatechanged. This is the only feature here whose events carry a
        // permission.
        ApiFeature system_wifi = new ApiFeature("system.wifi", "org.dornetor.features.Wifi");
        system_wifi.addMethod("connect", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, null);
		system_wifi.addMethod("scan", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, null);
		system_wifi.addMethod("__onscanned", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onscanned", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, null);
		system_wifi.addMethod("__onstatechanged", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onstatechanged", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, null);
		system_wifi.addMethod("getConnectedWifi", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, null);

        system_wifi.seal();
        features.put("system.wifi", system_wifi);

        // set and get are both ASYNC with no permissions.
        ApiFeature system_clipboard = new ApiFeature("system.clipboard", "org.dornetor.features.Clipboard");
        system_clipboard.addMethod("set", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_clipboard.addMethod("get", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_clipboard.seal();
        features.put("system.clipboard", system_clipboard);

        // start carries RECORD_AUDIO and stop carries none. system.record is in the media set.
        ApiFeature system_record = new ApiFeature("system.record", "org.dornetor.features.Record");
        system_record.addMethod("start", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.RECORD_AUDIO"}, null);
		system_record.addMethod("stop", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_record.seal();
        features.put("system.record", system_record);

        // loadPlugin is ASYNC JSON, execute is ASYNC RAW, and addCallback is a CALLBACK function.
        // Each entry carries its own data format.
        ApiFeature system_plugin = new ApiFeature("system.plugin", "org.dornetor.features.plugin.PluginFeature");
        system_plugin.addMethod("loadPlugin", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_plugin.addMethod("execute", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_plugin.addMethod("addCallback", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_plugin.seal();
        features.put("system.plugin", system_plugin);

        // Starts the vivo.* features. Each of their method names is registered again under
        // system.vivo further down, as a separate ApiFeature with a different implementing class
        // name. Editing one entry does not change its twin.
        ApiFeature vivo_game = new ApiFeature("vivo.game", "org.dornetor.vivo.privately.VivoPrivateGameFeature");
        vivo_game.addMethod("gamePrivateFeature", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_game.seal();
        features.put("vivo.game", vivo_game);

        // getRecentAppList and removeApp also appear in the system.vivo block with the same
        // settings.
        ApiFeature vivo_app = new ApiFeature("vivo.app", "org.dornetor.vivo.privately.VivoPrivateAppFeature");
        vivo_app.addMethod("getRecentAppList", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_app.addMethod("removeApp", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_app.seal();
        features.put("vivo.app", vivo_app);

        // The four shortcut entries reappear in system.vivo. They are distinct from the
        // system.shortcut feature, which uses other names and its own class.
        ApiFeature vivo_shortcut = new ApiFeature("vivo.shortcut", "org.dornetor.vivo.privately.VivoPrivateShortcutFeature");
        vivo_shortcut.addMethod("shortcutHasInstalled", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_shortcut.addMethod("installShortcut", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_shortcut.addMethod("getRecentShortcutHistoryList", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_shortcut.addMethod("removeRecentShortcutHistory", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_shortcut.seal();
        features.put("vivo.shortcut", vivo_shortcut);

        // decodeBinary, aesEncryptBinary and aesDecryptBinary use RAW data, and the text variants
        // use JSON. system.vivo repeats the same split.
        ApiFeature vivo_security = new ApiFeature("vivo.security", "org.dornetor.vivo.privately.VivoPrivateSecurityFeature");
        vivo_security.addMethod("encodeUrl", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("encodeUrlParams", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("decodeString", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("decodeBinary", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("aesEncryptUrl", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("aesDecryptResponse", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("aesEncryptPostParams", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("aesEncryptBinary", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("aesDecryptBinary", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_security.addMethod("getValueForCookies", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_security.seal();
        features.put("vivo.security", vivo_security);

        // addAppWidget and hasAppWidget are both ASYNC JSON, and both are repeated in system.vivo.
        ApiFeature vivo_appwidget = new ApiFeature("vivo.appwidget", "org.dornetor.vivo.privately.VivoPrivateAppWidgetFeature");
        vivo_appwidget.addMethod("addAppWidget", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_appwidget.addMethod("hasAppWidget", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_appwidget.seal();
        features.put("vivo.appwidget", vivo_appwidget);

        // login, getProfile, isLogin and toAccountPage are all ASYNC. service.account registers a
        // getProfile and an isLogin of its own under a different key.
        ApiFeature vivo_account = new ApiFeature("vivo.account", "org.dornetor.vivo.privately.VivoPrivateAccountFeature");
        vivo_account.addMethod("login", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_account.addMethod("getProfile", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_account.addMethod("isLogin", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_account.addMethod("toAccountPage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_account.seal();
        features.put("vivo.account", vivo_account);

        // enablePermission and getPermissionList carry no Android permission arrays themselves.
        ApiFeature vivo_permission = new ApiFeature("vivo.permission", "org.dornetor.vivo.privately.VivoPrivatePermissionFeature");
        vivo_permission.addMethod("enablePermission", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_permission.addMethod("getPermissionList", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_permission.seal();
        features.put("vivo.permission", vivo_permission);

        // The report entries are registered exactly under the names shown, including
        // reportTraceImediateEvent. Callers must use these same strings for a lookup to match.
        ApiFeature vivo_report = new ApiFeature("vivo.report", "org.dornetor.vivo.privately.VivoPrivateReportFeature");
        vivo_report.addMethod("reportSingleDelayEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_report.addMethod("reportSingleImmediateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_report.addMethod("reportTraceDelayEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_report.addMethod("reportTraceImediateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_report.addMethod("reportMonitorDelayEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_report.addMethod("reportMonitorImmediateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_report.seal();
        features.put("vivo.report", vivo_report);

        // Storage and cache usage and clearing are four ASYNC entries, repeated in system.vivo.
        ApiFeature vivo_storage = new ApiFeature("vivo.storage", "org.dornetor.vivo.privately.VivoPrivateStorageFeature");
        vivo_storage.addMethod("getStorageUsage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_storage.addMethod("clearStorage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_storage.addMethod("getCacheUsage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_storage.addMethod("clearCache", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_storage.seal();
        features.put("vivo.storage", vivo_storage);

        // Collects under one key every method name of vivo.app, vivo.shortcut, vivo.security,
        // vivo.appwidget, vivo.account, vivo.permission, vivo.report, vivo.storage, vivo.device,
        // vivo.package and vivo.game, with the same settings. isPhoneBind and startPhoneBind
        // appear only here. All entries are ASYNC, and the binary codec entries are RAW.
        ApiFeature system_vivo = new ApiFeature("system.vivo", "org.dornetor.vivo.privately.VivoPrivateFeature");
        system_vivo.addMethod("getRecentAppList", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("removeApp", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("shortcutHasInstalled", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("installShortcut", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("encodeUrl", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("encodeUrlParams", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("decodeString", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// As in vivo.security, only the binary variants use RAW. Keep the two blocks aligned if a
		// format changes.
		system_vivo.addMethod("decodeBinary", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("aesEncryptUrl", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("aesDecryptResponse", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("aesEncryptPostParams", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("aesEncryptBinary", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("aesDecryptBinary", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.RAW, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getValueForCookies", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("enablePermission", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getPermissionList", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getStorageUsage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("clearStorage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getCacheUsage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("clearCache", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("reportSingleDelayEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("reportSingleImmediateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("reportTraceDelayEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("reportTraceImediateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("reportMonitorDelayEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("reportMonitorImmediateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getInstalledNativePackages", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("reportMonitorImmediateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getSystemElapsedRealtime", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getEmmcId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getUfsId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getVAID", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getAAID", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getEngineVersion", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("login", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getProfile", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("isLogin", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("toAccountPage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getImei", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("addAppWidget", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("hasAppWidget", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getTelecomOperator", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("getRecentShortcutHistoryList", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("removeRecentShortcutHistory", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("is5GDevice", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("isTrue5G", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("is5GSwitchOpened", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// isPhoneBind and startPhoneBind have no counterpart in any vivo.* feature.
		system_vivo.addMethod("isPhoneBind", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("startPhoneBind", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_vivo.addMethod("gamePrivateFeature", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_vivo.seal();
        features.put("system.vivo", system_vivo);

        // vivo.device is registered after system.vivo, but HashMap keys are unordered, so the
        // position of a block in this method has no effect on lookup.
        ApiFeature vivo_device = new ApiFeature("vivo.device", "org.dornetor.vivo.privately.VivoPrivateDeviceFeature");
        vivo_device.addMethod("getSystemElapsedRealtime", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("getEmmcId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("getUfsId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("getVAID", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("getAAID", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("getEngineVersion", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("getImei", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("is5GDevice", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("isTrue5G", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("is5GSwitchOpened", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		vivo_device.addMethod("getTelecomOperator", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_device.seal();
        features.put("vivo.device", vivo_device);

        // A single getInstalledNativePackages entry, also present in system.vivo.
        ApiFeature vivo_package = new ApiFeature("vivo.package", "org.dornetor.vivo.privately.VivoPrivatePackageFeature");
        vivo_package.addMethod("getInstalledNativePackages", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        vivo_package.seal();
        features.put("vivo.package", vivo_package);

        // The implementing class sits under a vivo.storage package. system.storage is in the
        // main-thread set. The block ends with a read-only length attribute.
        ApiFeature system_storage = new ApiFeature("system.storage", "org.dornetor.vivo.storage.LocalStorageFeature");
        system_storage.addMethod("set", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_storage.addMethod("get", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_storage.addMethod("delete", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_storage.addMethod("clear", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_storage.addMethod("key", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_storage.addMethod("setGlobal", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_storage.addMethod("getGlobal", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_storage.addMethod("deleteGlobal", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// __getLength is an ATTRIBUTE with READ access and the alias "length". There is no
		// __setLength entry, so the attribute is registered for reading only.
		system_storage.addMethod("__getLength", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "length", null, null);

        system_storage.seal();
        features.put("system.storage", system_storage);

        // Each create method name matches one of the service.ad.* features above: banner,
        // interstitial, native and rewardedVideo. All six entries here are SYNC.
        ApiFeature service_ad = new ApiFeature("service.ad", "org.dornetor.vivo.ad.Ad");
        service_ad.addMethod("createBannerAd", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad.addMethod("createInterstitialAd", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad.addMethod("createNativeAd", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad.addMethod("createRewardedVideoAd", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// getProvider is SYNC in every feature that registers it: service.ad, service.share,
		// service.push, service.stats, service.pay, service.account and system.alarm.
		service_ad.addMethod("getProvider", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_ad.addMethod("isCanPersonalRecommend", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_ad.seal();
        features.put("service.ad", service_ad);

        // The three health entries are ASYNC, with the class in an adapter package.
        ApiFeature service_health = new ApiFeature("service.health", "org.dornetor.features.adapter.HealthService");
        service_health.addMethod("hasStepsOfDay", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_health.addMethod("getTodaySteps", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_health.addMethod("getLastWeekSteps", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_health.seal();
        features.put("service.health", service_health);

        // share and getAvailablePlatforms are ASYNC, and getProvider is SYNC.
        ApiFeature service_share = new ApiFeature("service.share", "org.dornetor.features.service.share.Share");
        service_share.addMethod("share", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_share.addMethod("getProvider", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_share.addMethod("getAvailablePlatforms", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_share.seal();
        features.put("service.share", service_share);

        // subscribe, unsubscribe, on and off are all ASYNC functions here. Unlike the ad features,
        // none of them uses CALLBACK or MULTI.
        ApiFeature service_push = new ApiFeature("service.push", "org.dornetor.features.service.push.Push");
        service_push.addMethod("getProvider", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_push.addMethod("subscribe", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_push.addMethod("unsubscribe", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_push.addMethod("on", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_push.addMethod("off", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_push.seal();
        features.put("service.push", service_push);

        // Six ASYNC entries: four data operations and two permission operations.
        ApiFeature service_exchange = new ApiFeature("service.exchange", "org.dornetor.features.service.exchange.ExchangeFeature");
        service_exchange.addMethod("set", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_exchange.addMethod("get", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_exchange.addMethod("remove", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_exchange.addMethod("clear", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_exchange.addMethod("grantPermission", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_exchange.addMethod("revokePermission", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_exchange.seal();
        features.put("service.exchange", service_exchange);

        // getType is SYNC in every service.* feature that registers it: alipay, wxaccount, wxpay,
        // wbaccount and qqaccount. system.network registers its own getType as ASYNC.
        ApiFeature service_alipay = new ApiFeature("service.alipay", "org.dornetor.features.service.alipay.AliPay");
        service_alipay.addMethod("pay", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_alipay.addMethod("getVersion", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_alipay.addMethod("getType", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_alipay.seal();
        features.put("service.alipay", service_alipay);

        // The implementing class name sits under a com.dornetor package rather than org.dornetor.
        // Like every class name here, it is taken as written.
        ApiFeature service_stats = new ApiFeature("service.stats", "com.dornetor.features.service.stat.Statistic");
        service_stats.addMethod("recordCountEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_stats.addMethod("recordCalculateEvent", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_stats.addMethod("getProvider", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_stats.seal();
        features.put("service.stats", service_stats);

        // pay is ASYNC and getProvider is SYNC.
        ApiFeature service_pay = new ApiFeature("service.pay", "org.dornetor.features.service.pay.Pay");
        service_pay.addMethod("pay", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_pay.addMethod("getProvider", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_pay.seal();
        features.put("service.pay", service_pay);

        // authorize, getProfile, isLogin and getPhoneNumber are ASYNC. getProvider alone is SYNC.
        ApiFeature service_account = new ApiFeature("service.account", "org.dornetor.features.service.account.Account");
        service_account.addMethod("getProvider", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_account.addMethod("authorize", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_account.addMethod("getProfile", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_account.addMethod("isLogin", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_account.addMethod("getPhoneNumber", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_account.seal();
        features.put("service.account", service_account);

        // Actions play, pause, finish, cancel, reverse and setStartTime are ASYNC. enable and
        // every get* entry are SYNC. The class lives in a component.feature package.
        ApiFeature system_animation = new ApiFeature("system.animation", "org.dornetor.component.feature.AnimationFeature");
        system_animation.addMethod("enable", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("play", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("pause", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("finish", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("cancel", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("reverse", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("setStartTime", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("getCurrentTime", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("getStartTime", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("getPlayState", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("getReady", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("getFinished", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("getPending", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// oncancel and onfinish are ASYNC FUNCTION entries with no alias. They are not EVENT
		// entries, so the "__on" alias rule does not apply to them.
		system_animation.addMethod("oncancel", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_animation.addMethod("onfinish", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_animation.seal();
        features.put("system.animation", system_animation);

        // authorize is ASYNC and getType is SYNC, the same shape as wbaccount and qqaccount below.
        ApiFeature service_wxaccount = new ApiFeature("service.wxaccount", "org.dornetor.features.service.wxaccount.adapter.WXAccount");
        service_wxaccount.addMethod("authorize", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_wxaccount.addMethod("getType", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_wxaccount.seal();
        features.put("service.wxaccount", service_wxaccount);

        // Ten ASYNC functions, of which only getSerial carries READ_PHONE_STATE, plus three
        // read-only attributes. system.device is in the main-thread set.
        ApiFeature system_device = new ApiFeature("system.device", "org.dornetor.vivo.Device");
        system_device.addMethod("getInfo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getAdvertisingId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getUserId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getDeviceId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getOAID", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getId", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getSerial", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_PHONE_STATE"}, null);
		system_device.addMethod("getCpuInfo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getTotalStorage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_device.addMethod("getAvailableStorage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// platform, host and allowTrackOAID are READ attributes with no matching __set entries, so
		// none of them has a registered write form.
		system_device.addMethod("__getPlatform", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "platform", null, null);
		system_device.addMethod("__getHost", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "host", null, null);
		system_device.addMethod("__getAllowTrackOAID", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "allowTrackOAID", null, null);

        system_device.seal();
        features.put("system.device", system_device);

        // The audio feature combines four ASYNC controls, paired get/set attributes and EVENT
        // entries. system.audio is in the media set.
        ApiFeature system_audio = new ApiFeature("system.audio", "org.dornetor.vivo.audio.Audio");
        system_audio.addMethod("play", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_audio.addMethod("pause", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_audio.addMethod("stop", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_audio.addMethod("getPlayState", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// Attribute names follow one rule: "__get"/"__set" plus a capitalized property, with the
		// alias as the lower-camel property. For example, "__getSrc" and "__setSrc" both get the
		// alias "src". The type is ATTRIBUTE, and the access is READ or WRITE.
		system_audio.addMethod("__getSrc", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "src", null, null);
		system_audio.addMethod("__setSrc", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "src", null, null);
		system_audio.addMethod("__getAutoplay", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "autoplay", null, null);
		system_audio.addMethod("__setAutoplay", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "autoplay", null, null);
		system_audio.addMethod("__getCurrentTime", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "currentTime", null, null);
		system_audio.addMethod("__setCurrentTime", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "currentTime", null, null);
		// duration has only the READ entry. Every other audio attribute comes as a read/write
		// pair.
		system_audio.addMethod("__getDuration", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "duration", null, null);
		system_audio.addMethod("__getLoop", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "loop", null, null);
		system_audio.addMethod("__setLoop", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "loop", null, null);
		system_audio.addMethod("__getVolume", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "volume", null, null);
		system_audio.addMethod("__setVolume", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "volume", null, null);
		system_audio.addMethod("__getMuted", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "muted", null, null);
		system_audio.addMethod("__setMuted", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "muted", null, null);
		system_audio.addMethod("__getNotificationVisible", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "notificationVisible", null, null);
		system_audio.addMethod("__setNotificationVisible", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "notificationVisible", null, null);
		system_audio.addMethod("__getTitle", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "title", null, null);
		system_audio.addMethod("__setTitle", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "title", null, null);
		system_audio.addMethod("__getArtist", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "artist", null, null);
		system_audio.addMethod("__setArtist", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "artist", null, null);
		system_audio.addMethod("__getCover", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "cover", null, null);
		system_audio.addMethod("__setCover", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "cover", null, null);
		// Eight EVENT entries follow, and two more come after the streamType pair. Each alias
		// drops the leading "__", for example "__ontimeupdate" gets "ontimeupdate".
		system_audio.addMethod("__onplay", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onplay", null, null);
		system_audio.addMethod("__onpause", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onpause", null, null);
		system_audio.addMethod("__onloadeddata", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onloadeddata", null, null);
		system_audio.addMethod("__onended", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onended", null, null);
		system_audio.addMethod("__ondurationchange", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "ondurationchange", null, null);
		system_audio.addMethod("__onerror", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onerror", null, null);
		system_audio.addMethod("__ontimeupdate", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "ontimeupdate", null, null);
		system_audio.addMethod("__onstop", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onstop", null, null);
		// streamType is a read/write attribute pair placed between the events. Its position in the
		// block does not matter for lookup.
		system_audio.addMethod("__getStreamType", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "streamType", null, null);
		system_audio.addMethod("__setStreamType", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "streamType", null, null);
		system_audio.addMethod("__onprevious", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onprevious", null, null);
		system_audio.addMethod("__onnext", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onnext", null, null);

        system_audio.seal();
        features.put("system.audio", system_audio);

        // send carries SEND_SMS, and readSafely carries no permission.
        ApiFeature system_sms = new ApiFeature("system.sms", "org.dornetor.vivo.ShortMessage");
        system_sms.addMethod("send", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.SEND_SMS"}, null);
		system_sms.addMethod("readSafely", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_sms.seal();
        features.put("system.sms", system_sms);

        // install and hasInstalled are ASYNC. systemPromptEnabled is a read/write attribute pair
        // with the alias "systemPromptEnabled".
        ApiFeature system_shortcut = new ApiFeature("system.shortcut", "org.dornetor.vivo.shortcut.Shortcut");
        system_shortcut.addMethod("install", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_shortcut.addMethod("hasInstalled", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_shortcut.addMethod("__getSystemPromptEnabled", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.READ, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "systemPromptEnabled", null, null);
		system_shortcut.addMethod("__setSystemPromptEnabled", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.ATTRIBUTE, ApiConstants.PropertyAccess.WRITE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "systemPromptEnabled", null, null);

        system_shortcut.seal();
        features.put("system.shortcut", system_shortcut);

        // The only feature in this table that passes true as the second addMethod argument.
        // compressVideo, abort and __onprogressupdate get true; __init__, getVideoInfo and
        // getVideoThumbnail get false.
        ApiFeature hap_io_Video = new ApiFeature("hap.io.Video", "org.dornetor.vivo.Video");
        // __init__ is a plain SYNC function with no alias. The "__" prefix here does not mark an
        // EVENT or ATTRIBUTE entry.
        hap_io_Video.addMethod("__init__", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// compressVideo, getVideoInfo and getVideoThumbnail carry READ_EXTERNAL_STORAGE. abort and
		// the progress event carry no permission.
		hap_io_Video.addMethod("compressVideo", true,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		hap_io_Video.addMethod("getVideoInfo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		hap_io_Video.addMethod("getVideoThumbnail", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		hap_io_Video.addMethod("abort", true,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		// The event's alias is "onprogressupdate". It is the only EVENT entry in the table with
		// the second argument set to true.
		hap_io_Video.addMethod("__onprogressupdate", true,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.EVENT, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "onprogressupdate", null, null);

        hap_io_Video.seal();
        features.put("hap.io.Video", hap_io_Video);

        // pay is ASYNC and getType is SYNC.
        ApiFeature service_wxpay = new ApiFeature("service.wxpay", "org.dornetor.vivo.adapter.wxpay.WXPay");
        service_wxpay.addMethod("pay", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_wxpay.addMethod("getType", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_wxpay.seal();
        features.put("service.wxpay", service_wxpay);

        // show is the single SYNC entry. system.notification is in the main-thread set.
        ApiFeature system_notification = new ApiFeature("system.notification", "org.dornetor.vivo.adapter.Notification");
        system_notification.addMethod("show", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_notification.seal();
        features.put("system.notification", system_notification);

        // getType is ASYNC here, unlike the SYNC getType of the service.* features.
        // getSimOperators carries READ_PHONE_STATE. subscribe and unsubscribe follow the
        // CALLBACK/SYNC pairing. system.network is in the main-thread set.
        ApiFeature system_network = new ApiFeature("system.network", "org.dornetor.features.adapter.Network");
        system_network.addMethod("getType", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_network.addMethod("subscribe", false,	ApiConstants.ExecMode.CALLBACK, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_network.addMethod("unsubscribe", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_network.addMethod("getSimOperators", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_PHONE_STATE"}, null);

        system_network.seal();
        features.put("system.network", system_network);

        // setAlarm is ASYNC and getProvider is SYNC.
        ApiFeature system_alarm = new ApiFeature("system.alarm", "org.dornetor.features.adapter.Alarm");
        system_alarm.addMethod("setAlarm", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_alarm.addMethod("getProvider", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_alarm.seal();
        features.put("system.alarm", system_alarm);

        // Permissions split by action. takePhoto and takeVideo carry CAMERA. The pick* entries and
        // getRingtone carry READ_EXTERNAL_STORAGE. saveToPhotosAlbum and setRingtone carry
        // WRITE_EXTERNAL_STORAGE. previewImage carries none.
        ApiFeature system_media = new ApiFeature("system.media", "org.dornetor.features.adapter.Media");
        system_media.addMethod("takePhoto", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.CAMERA"}, null);
		system_media.addMethod("takeVideo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.CAMERA"}, null);
		system_media.addMethod("pickImage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("pickImages", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("pickVideo", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("pickVideos", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("pickFile", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("pickFiles", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("saveToPhotosAlbum", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("getRingtone", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("setRingtone", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, null);
		system_media.addMethod("previewImage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_media.seal();
        features.put("system.media", system_media);

        // getType is SYNC and authorize is ASYNC, the same shape as service.qqaccount below.
        ApiFeature service_wbaccount = new ApiFeature("service.wbaccount", "org.dornetor.features.service.wbaccount.adapter.WBAccount");
        service_wbaccount.addMethod("getType", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_wbaccount.addMethod("authorize", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_wbaccount.seal();
        features.put("service.wbaccount", service_wbaccount);

        ApiFeature service_qqaccount = new ApiFeature("service.qqaccount", "org.dornetor.features.service.qqaccount.adapter.QQAccount");
        service_qqaccount.addMethod("getType", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		service_qqaccount.addMethod("authorize", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        service_qqaccount.seal();
        features.put("service.qqaccount", service_qqaccount);

        // The view rejects put and remove with UnsupportedOperationException. Once this method
        // returns, no other reference to the backing HashMap remains, so the feature table cannot
        // change after class initialization.
        return Collections.unmodifiableMap(features);
    }

    @Override
    public ApiFeature getFeature(String name) {
        // Returns null for any name without an entry, including null itself, since HashMap accepts
        // a null key. Modules and canvas features sit in separate maps, so names such as
        // "system.router" or "system.canvas" return null here.
        return features.get(name);
    }

    @Override
    public Map<String, ApiFeature> getFeatures() {
        // Returns the same unmodifiable view on every call. Iteration order follows HashMap
        // hashing, not the order of the put calls above.
        return features;
    }

    /**
     * Built after features and independent of it. A name here is matched as a plain string whether
     * or not it is a feature key, though every name listed here is also a key in the feature map.
     */
    private static final Set<String> mainThreadFeatures = createMainThreadFeatureNames();

    /**
     * Lists the thirteen names answered true by isMainThreadFeature. To move a feature in or out
     * of this group, edit this list; the feature's own entry does not record it.
     */
    private static Set<String> createMainThreadFeatureNames() {

        Set<String> unithreadFeatures = new HashSet<>();
        unithreadFeatures.add("system.battery");
        unithreadFeatures.add("system.hostconnection");
		unithreadFeatures.add("system.fetch");
		unithreadFeatures.add("system.cipher");
		unithreadFeatures.add("system.brightness");
		unithreadFeatures.add("system.file");
		unithreadFeatures.add("system.websocketfactory");
		unithreadFeatures.add("system.websocket");
		unithreadFeatures.add("system.sensor");
		unithreadFeatures.add("system.storage");
		unithreadFeatures.add("system.device");
		unithreadFeatures.add("system.notification");
		unithreadFeatures.add("system.network");

        // Wrapping in an unmodifiable view makes the set read-only to callers, matching the maps
        // above.
        return Collections.unmodifiableSet(unithreadFeatures);
    }

    /**
     * Holds the two names answered true by isCallbackFeature. No name appears in more than one of
     * the three name sets.
     */
    private static final Set<String> callbackFeatures = createCallbackFeatureNames();

    private static Set<String> createCallbackFeatureNames() {

        Set<String> callbackFeatures = new HashSet<>();
        callbackFeatures.add("system.geolocation");
        callbackFeatures.add("system.request");

        return Collections.unmodifiableSet(callbackFeatures);
    }

    /**
     * Holds the two names answered true by isMediaFeature: system.record and system.audio.
     */
    private static final Set<String> mediaFeatures = createMediaFeatureNames();

    private static Set<String> createMediaFeatureNames() {

        Set<String> mediaFeatures = new HashSet<>();
        mediaFeatures.add("system.record");
        mediaFeatures.add("system.audio");

        return Collections.unmodifiableSet(mediaFeatures);
    }

    @Override
    public boolean isMainThreadFeature(String name) {
        // An exact, case-sensitive match against the set. A null name gives false, because HashSet
        // accepts null and holds none here.
        return mainThreadFeatures.contains(name);
    }

    @Override
    public boolean isCallbackFeature(String name) {
        // True only for system.geolocation and system.request. Unknown or null names give false.
        return callbackFeatures.contains(name);
    }

    @Override
    public boolean isMediaFeature(String name) {
        // True only for system.record and system.audio. Module and canvas names are in none of the
        // three sets, so all three checks return false for them.
        return mediaFeatures.contains(name);
    }

    /**
     * A separate table from features, with the same construct, addMethod, seal and put order.
     * getFeature does not search it; callers reach modules only through getModules.
     */
    private static final Map<String, ApiFeature> modules = createModules();

    /**
     * Most module entries are SYNC functions with JSON data and no permissions. The exceptions are
     * system.card's two entries and system.app's createQuickAppQRCode, which are ASYNC.
     */
    private static Map<String, ApiFeature> createModules() {

        Map<String, ApiFeature> modules = new HashMap<>();

        // start and stop are both SYNC. Six of these module classes sit in one
        // render.jsruntime.module package.
        ApiFeature system_resident = new ApiFeature("system.resident", "org.dornetor.render.jsruntime.module.ResidentModule");
        system_resident.addMethod("start", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_resident.addMethod("stop", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_resident.seal();
        modules.put("system.resident", system_resident);

        ApiFeature system_page = new ApiFeature("system.page", "org.dornetor.render.jsruntime.module.PageModule");
        system_page.addMethod("finishPage", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_page.addMethod("getMenuBarRect", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_page.seal();
        modules.put("system.page", system_page);

        ApiFeature system_webview = new ApiFeature("system.webview", "org.dornetor.render.jsruntime.module.WebViewModule");
        system_webview.addMethod("loadUrl", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_webview.seal();
        modules.put("system.webview", system_webview);

        ApiFeature system_configuration = new ApiFeature("system.configuration", "org.dornetor.render.jsruntime.module.ConfigurationModule");
        system_configuration.addMethod("getLocale", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_configuration.addMethod("setLocale", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_configuration.addMethod("getThemeMode", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_configuration.seal();
        modules.put("system.configuration", system_configuration);

        ApiFeature system_model = new ApiFeature("system.model", "org.dornetor.render.jsruntime.module.ModelModule");
        system_model.addMethod("getComputedAttr", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_model.addMethod("getComputedStyle", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_model.addMethod("getBoundingRect", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_model.addMethod("getComponent", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_model.seal();
        modules.put("system.model", system_model);

        // checkState and add are the only module entries that are both ASYNC in one feature.
        ApiFeature system_card = new ApiFeature("system.card", "org.dornetor.render.jsruntime.module.CardModule");
        system_card.addMethod("checkState", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_card.addMethod("add", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_card.seal();
        modules.put("system.card", system_card);

        // Every router entry is SYNC, including navigation calls such as push and replace, not
        // just the getters.
        ApiFeature system_router = new ApiFeature("system.router", "org.dornetor.render.jsruntime.module.RouterModule");
        system_router.addMethod("back", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_router.addMethod("push", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_router.addMethod("replace", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_router.addMethod("clear", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_router.addMethod("getLength", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_router.addMethod("getPages", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_router.addMethod("getState", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_router.seal();
        modules.put("system.router", system_router);

        // The implementing class sits in a vivo.main.module package, unlike the other modules.
        // createQuickAppQRCode is ASYNC, and getInfo and exit are SYNC.
        ApiFeature system_app = new ApiFeature("system.app", "org.dornetor.vivo.main.module.ApplicationModule");
        system_app.addMethod("getInfo", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_app.addMethod("exit", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_app.addMethod("createQuickAppQRCode", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_app.seal();
        modules.put("system.app", system_app);

        // The module map becomes read-only in the same way as the feature map.
        return Collections.unmodifiableMap(modules);
    }

    @Override
    public Map<String, ApiFeature> getModules() {
        // Returns the shared unmodifiable view. Callers look modules up by name through it with
        // get, which returns null for unknown names.
        return modules;
    }

    /**
     * A third feature table holding a single entry. It is kept out of features, so
     * getFeature("system.canvas") returns null and only getCanvasFeature finds it.
     */
    private static final Map<String, ApiFeature> canvasFeatures = createCanvasFeatures();

    private static Map<String, ApiFeature> createCanvasFeatures() {

        Map<String, ApiFeature> canvasFeatures = new HashMap<>();

        // preloadImage is the only ASYNC canvas entry. enable, getContext and the two
        // canvasNative2D entries are SYNC.
        ApiFeature system_canvas = new ApiFeature("system.canvas", "org.dornetor.widgets.canvas.CanvasExtension");
        system_canvas.addMethod("enable", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_canvas.addMethod("getContext", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_canvas.addMethod("preloadImage", false,	ApiConstants.ExecMode.ASYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_canvas.addMethod("canvasNative2D", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);
		system_canvas.addMethod("canvasNative2DSync", false,	ApiConstants.ExecMode.SYNC, ApiConstants.FeatureType.FUNCTION, ApiConstants.PropertyAccess.NONE, ApiConstants.DataFormat.JSON, ApiConstants.ResultCount.SINGLE, "", null, null);

        system_canvas.seal();
        canvasFeatures.put("system.canvas", system_canvas);

        return Collections.unmodifiableMap(canvasFeatures);
    }

    @Override
    public ApiFeature getCanvasFeature(String name) {
        // Returns the system.canvas entry for that exact name and null for every other name, null
        // included.
        return canvasFeatures.get(name);
    }

    @Override
    public Map<String, ApiFeature> getCanvasFeatures() {
        // Returns the shared read-only view holding the single canvas feature.
        return canvasFeatures;
    }

    /**
     * Unlike the feature maps, widgets sit in a list, and several entries share a tag name. Lookup
     * must therefore look at the registered type as well as the name, as the progress, picker,
     * text and input entries show.
     */
    private static final List<Widget> widgets = createWidgets();

    /**
     * Each Widget takes a tag name and a class literal, so the compiler checks that every widget
     * class exists. addType and addMethod then attach type variants and callable method names. The
     * list keeps the order in which entries are added.
     */
    private static List<Widget> createWidgets() {

        // ArrayList keeps insertion order, and the unmodifiable view returned below keeps it too.
        // Entries that share a name therefore appear in the order written here.
        List<Widget> widgets = new ArrayList<>();

        // option and span register a class and no method names.
        Widget widget_option = new Widget("option", Option.class);
        widgets.add(widget_option);

        Widget widget_slider = new Widget("slider", Slider.class);
        widget_slider.addMethod("animate");
        widget_slider.addMethod("getBoundingClientRect");
        widget_slider.addMethod("toTempFilePath");
        widgets.add(widget_slider);

        // Besides animate and getBoundingClientRect, camera registers eight capture and tuning
        // methods. It does not register toTempFilePath.
        Widget widget_camera = new Widget("camera", Camera.class);
        widget_camera.addMethod("animate");
        widget_camera.addMethod("getBoundingClientRect");
        widget_camera.addMethod("takePhoto");
		widget_camera.addMethod("setSceneMode");
		widget_camera.addMethod("setPreviewFpsRange");
		widget_camera.addMethod("setExposureCompensation");
		widget_camera.addMethod("getSupportedPreviewFpsRange");
		widget_camera.addMethod("getExposureCompensationRange");
		widget_camera.addMethod("getExposureCompensation");
		widget_camera.addMethod("getPreviewFpsRange");
        widgets.add(widget_camera);

        Widget widget_select = new Widget("select", Select.class);
        widget_select.addMethod("animate");
        widget_select.addMethod("getBoundingClientRect");
        widget_select.addMethod("toTempFilePath");
        widgets.add(widget_select);

        Widget widget_refresh = new Widget("refresh", Refresh.class);
        widget_refresh.addMethod("animate");
        widget_refresh.addMethod("getBoundingClientRect");
        widget_refresh.addMethod("toTempFilePath");
        widgets.add(widget_refresh);

        // swipeTo is registered ahead of the common animate, getBoundingClientRect and
        // toTempFilePath trio. The order of addMethod calls within one widget is as written.
        Widget widget_swiper = new Widget("swiper", Swiper.class);
        widget_swiper.addMethod("swipeTo");
        widget_swiper.addMethod("animate");
        widget_swiper.addMethod("getBoundingClientRect");
        widget_swiper.addMethod("toTempFilePath");
        widgets.add(widget_swiper);

        // video registers playback and fullscreen methods plus getBoundingClientRect, without
        // animate or toTempFilePath. vivo-video near the end uses a similar set with preLoad
        // added.
        Widget widget_video = new Widget("video", Video.class);
        widget_video.addMethod("start");
        widget_video.addMethod("pause");
        widget_video.addMethod("setCurrentTime");
        widget_video.addMethod("requestFullscreen");
        widget_video.addMethod("getBoundingClientRect");
        widget_video.addMethod("exitFullscreen");
        widgets.add(widget_video);

        // Two entries share the name "progress" and differ by class and addType. "circular" is
        // added with the string "false" and "horizontal" with "true". The second argument is a
        // string, not a boolean.
        Widget widget_progress_circular = new Widget("progress", CircularProgress.class);
        widget_progress_circular.addType("circular", "false");
        widget_progress_circular.addMethod("animate");
        widget_progress_circular.addMethod("getBoundingClientRect");
        widget_progress_circular.addMethod("toTempFilePath");
        widgets.add(widget_progress_circular);

        // This horizontal entry is the one "progress" variant whose addType carries "true".
        Widget widget_progress_horizontal = new Widget("progress", HorizontalProgress.class);
        widget_progress_horizontal.addType("horizontal", "true");
        widget_progress_horizontal.addMethod("animate");
        widget_progress_horizontal.addMethod("getBoundingClientRect");
        widget_progress_horizontal.addMethod("toTempFilePath");
        widgets.add(widget_progress_horizontal);

        // Four "picker" entries follow, each with a single type: time, text, multi-text and date.
        // All four are added with "false", so no picker variant carries "true".
        Widget widget_picker_time = new Widget("picker", TimePicker.class);
        widget_picker_time.addType("time", "false");
        widget_picker_time.addMethod("show");
        widget_picker_time.addMethod("animate");
        widgets.add(widget_picker_time);

        Widget widget_picker_text = new Widget("picker", TextPicker.class);
        widget_picker_text.addType("text", "false");
        widget_picker_text.addMethod("show");
        widget_picker_text.addMethod("animate");
        widgets.add(widget_picker_text);

        Widget widget_picker_multi_text = new Widget("picker", MultiPicker.class);
        widget_picker_multi_text.addType("multi-text", "false");
        widget_picker_multi_text.addMethod("show");
        widget_picker_multi_text.addMethod("animate");
        widgets.add(widget_picker_multi_text);

        Widget widget_picker_date = new Widget("picker", DatePicker.class);
        widget_picker_date.addType("date", "false");
        widget_picker_date.addMethod("show");
        widget_picker_date.addMethod("animate");
        widgets.add(widget_picker_date);

        Widget widget_span = new Widget("span", Span.class);
        widgets.add(widget_span);

        // web registers navigation and messaging methods: reload, forward, back, canForward,
        // canBack, postMessage and isSupportWebRTC, plus getBoundingClientRect and toTempFilePath.
        // It does not register animate.
        Widget widget_web = new Widget("web", Web.class);
        widget_web.addMethod("reload");
        widget_web.addMethod("forward");
        widget_web.addMethod("back");
        widget_web.addMethod("canForward");
        widget_web.addMethod("canBack");
        widget_web.addMethod("postMessage");
        widget_web.addMethod("isSupportWebRTC");
        widget_web.addMethod("getBoundingClientRect");
        widget_web.addMethod("toTempFilePath");
        widgets.add(widget_web);

        // The canvas widget is registered separately from the system.canvas feature. It lists only
        // toTempFilePath and getBoundingClientRect.
        Widget widget_canvas = new Widget("canvas", Canvas.class);
        widget_canvas.addMethod("toTempFilePath");
        widget_canvas.addMethod("getBoundingClientRect");
        widgets.add(widget_canvas);

        Widget widget_rating = new Widget("rating", Rating.class);
        widget_rating.addMethod("animate");
        widget_rating.addMethod("getBoundingClientRect");
        widget_rating.addMethod("toTempFilePath");
        widgets.add(widget_rating);

        Widget widget_tab_bar = new Widget("tab-bar", TabBar.class);
        widget_tab_bar.addMethod("animate");
        widget_tab_bar.addMethod("getBoundingClientRect");
        widget_tab_bar.addMethod("toTempFilePath");
        widgets.add(widget_tab_bar);

        Widget widget_tab_content = new Widget("tab-content", TabContent.class);
        widget_tab_content.addMethod("animate");
        widget_tab_content.addMethod("getBoundingClientRect");
        widget_tab_content.addMethod("toTempFilePath");
        widgets.add(widget_tab_content);

        Widget widget_tabs = new Widget("tabs", Tabs.class);
        widget_tabs.addMethod("animate");
        widget_tabs.addMethod("getBoundingClientRect");
        widget_tabs.addMethod("toTempFilePath");
        widgets.add(widget_tabs);

        // popup registers animate and toTempFilePath but not getBoundingClientRect.
        Widget widget_popup = new Widget("popup", Popup.class);
        widget_popup.addMethod("animate");
        widget_popup.addMethod("toTempFilePath");
        widgets.add(widget_popup);

        Widget widget_a = new Widget("a", A.class);
        widget_a.addMethod("animate");
        widget_a.addMethod("getBoundingClientRect");
        widget_a.addMethod("toTempFilePath");
        widgets.add(widget_a);

        Widget widget_richtext = new Widget("richtext", RichText.class);
        widget_richtext.addMethod("getBoundingClientRect");
        widget_richtext.addMethod("animate");
        widget_richtext.addMethod("toTempFilePath");
        widgets.add(widget_richtext);

        // flowtext registers only animate.
        Widget widget_flowtext = new Widget("flowtext", FlowTextComponent.class);
        widget_flowtext.addMethod("animate");
        widgets.add(widget_flowtext);

        // Two entries share the name "text". Text.class is added with type "text" and "true", and
        // HtmlText.class below with type "html" and "false".
        Widget widget_text_text = new Widget("text", Text.class);
        widget_text_text.addType("text", "true");
        widget_text_text.addMethod("animate");
        widget_text_text.addMethod("getBoundingClientRect");
        widget_text_text.addMethod("toTempFilePath");
        widgets.add(widget_text_text);

        Widget widget_text_html = new Widget("text", HtmlText.class);
        widget_text_html.addType("html", "false");
        widget_text_html.addMethod("animate");
        widget_text_html.addMethod("getBoundingClientRect");
        widget_text_html.addMethod("toTempFilePath");
        widgets.add(widget_text_html);

        // marquee registers pause, resume, start and stop, plus animate and getBoundingClientRect.
        Widget widget_marquee = new Widget("marquee", Marquee.class);
        widget_marquee.addMethod("pause");
        widget_marquee.addMethod("resume");
        widget_marquee.addMethod("start");
        widget_marquee.addMethod("stop");
        widget_marquee.addMethod("animate");
        widget_marquee.addMethod("getBoundingClientRect");
        widgets.add(widget_marquee);

        // image adds startAnimation and stopAnimation to the common three methods.
        Widget widget_image = new Widget("image", Image.class);
        widget_image.addMethod("animate");
        widget_image.addMethod("getBoundingClientRect");
        widget_image.addMethod("toTempFilePath");
        widget_image.addMethod("startAnimation");
        widget_image.addMethod("stopAnimation");
        widgets.add(widget_image);

        Widget widget_stack = new Widget("stack", Stack.class);
        widget_stack.addMethod("animate");
        widget_stack.addMethod("requestFullscreen");
        widget_stack.addMethod("getBoundingClientRect");
        widget_stack.addMethod("toTempFilePath");
        widgets.add(widget_stack);

        // The first of four "input" entries: CheckBox with type "checkbox" and "false". Edit,
        // Button and Radio follow, with textarea registered under its own name in between.
        Widget widget_input_checkbox = new Widget("input", CheckBox.class);
        widget_input_checkbox.addType("checkbox", "false");
        widget_input_checkbox.addMethod("focus");
        widget_input_checkbox.addMethod("animate");
        widget_input_checkbox.addMethod("getBoundingClientRect");
        widget_input_checkbox.addMethod("toTempFilePath");
        widgets.add(widget_input_checkbox);

        // textarea uses its own tag name. It shares the select, setSelectionRange and
        // getSelectionRange methods with the Edit input entry.
        Widget widget_textarea = new Widget("textarea", TextArea.class);
        widget_textarea.addMethod("focus");
        widget_textarea.addMethod("animate");
        widget_textarea.addMethod("getBoundingClientRect");
        widget_textarea.addMethod("select");
        widget_textarea.addMethod("setSelectionRange");
        widget_textarea.addMethod("getSelectionRange");
        widget_textarea.addMethod("toTempFilePath");
        widgets.add(widget_textarea);

        // Edit registers seven types under the "input" name. Only "text" is added with "true";
        // date, time, email, number, password and tel are added with "false".
        Widget widget_input = new Widget("input", Edit.class);
        widget_input.addType("text", "true");
        widget_input.addType("date", "false");
        widget_input.addType("time", "false");
        widget_input.addType("email", "false");
        widget_input.addType("number", "false");
        widget_input.addType("password", "false");
        widget_input.addType("tel", "false");
        widget_input.addMethod("focus");
        widget_input.addMethod("animate");
        widget_input.addMethod("getBoundingClientRect");
        widget_input.addMethod("toTempFilePath");
		widget_input.addMethod("select");
		widget_input.addMethod("setSelectionRange");
		widget_input.addMethod("getSelectionRange");
        widgets.add(widget_input);

        // Button is registered under "input" with type "button", and Radio follows with type
        // "radio". Both are added with "false".
        Widget widget_button = new Widget("input", Button.class);
        widget_button.addType("button", "false");
        widget_button.addMethod("focus");
        widget_button.addMethod("animate");
        widget_button.addMethod("getBoundingClientRect");
        widget_button.addMethod("toTempFilePath");
        widgets.add(widget_button);

        Widget widget_input_radio = new Widget("input", Radio.class);
        widget_input_radio.addType("radio", "false");
        widget_input_radio.addMethod("focus");
        widget_input_radio.addMethod("animate");
        widget_input_radio.addMethod("getBoundingClientRect");
        widget_input_radio.addMethod("toTempFilePath");
        widgets.add(widget_input_radio);

        Widget widget_switch = new Widget("switch", Switch.class);
        widget_switch.addMethod("animate");
        widget_switch.addMethod("getBoundingClientRect");
        widget_switch.addMethod("toTempFilePath");
        widgets.add(widget_switch);

        Widget widget_label = new Widget("label", Label.class);
        widget_label.addMethod("animate");
        widget_label.addMethod("getBoundingClientRect");
        widgets.add(widget_label);

        Widget widget_custommarker = new Widget("custommarker", CustomMarker.class);
        widget_custommarker.addMethod("getBoundingClientRect");
        widgets.add(widget_custommarker);

        // The class literal is fully qualified because java.util.Map is imported. A bare Map.class
        // here would name the collection interface instead.
        Widget widget_map = new Widget("map", org.dornetor.widgets.map.Map.class);
        widget_map.addMethod("getCenterLocation");
        widget_map.addMethod("translateMarker");
        widget_map.addMethod("moveToMyLocation");
        widget_map.addMethod("includePoints");
        widget_map.addMethod("getCoordType");
        widget_map.addMethod("convertCoord");
        widget_map.addMethod("getRegion");
        widget_map.addMethod("getScale");
        widget_map.addMethod("getSupportedCoordTypes");
        widget_map.addMethod("setIndoorEnable");
        widget_map.addMethod("switchIndoorFloor");
        widget_map.addMethod("setCompassPosition");
        widget_map.addMethod("setScalePosition");
        widget_map.addMethod("setZoomPosition");
        widget_map.addMethod("getBoundingClientRect");
        widget_map.addMethod("toTempFilePath");
        widget_map.addMethod("setMaxAndMinScaleLevel");
        widgets.add(widget_map);

        // Fully qualified for the same reason, since java.util.List is imported. scrollTo and
        // scrollBy are the list-specific methods.
        Widget widget_list = new Widget("list", org.brivirel.widgets.list.List.class);
        widget_list.addMethod("scrollTo");
        widget_list.addMethod("scrollBy");
        widget_list.addMethod("animate");
        widget_list.addMethod("getBoundingClientRect");
        widget_list.addMethod("toTempFilePath");
        widgets.add(widget_list);

        Widget widget_list_item = new Widget("list-item", ListItem.class);
        widget_list_item.addMethod("animate");
        widget_list_item.addMethod("toTempFilePath");
        widgets.add(widget_list_item);

        Widget widget_div = new Widget("div", Div.class);
        widget_div.addMethod("animate");
        widget_div.addMethod("getBoundingClientRect");
        widget_div.addMethod("toTempFilePath");
        widgets.add(widget_div);

        // vivo-video lists start, pause, setCurrentTime, requestFullscreen, exitFullscreen and
        // preLoad. It registers no getBoundingClientRect, animate or toTempFilePath.
        Widget widget_vivo_video = new Widget("vivo-video", VivoVideo.class);
        widget_vivo_video.addMethod("start");
        widget_vivo_video.addMethod("pause");
        widget_vivo_video.addMethod("setCurrentTime");
        widget_vivo_video.addMethod("requestFullscreen");
        widget_vivo_video.addMethod("exitFullscreen");
        widget_vivo_video.addMethod("preLoad");
        widgets.add(widget_vivo_video);

        // The returned view rejects add and remove. It keeps the insertion order above, so entries
        // with the same name, such as the four "input" ones, come back in that order.
        return Collections.unmodifiableList(widgets);
    }

    @Override
    public List<Widget> getWidgets() {
        // Returns the same read-only list on every call.
        return widgets;
    }
}
