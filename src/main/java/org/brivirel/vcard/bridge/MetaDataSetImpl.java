/*
 * Builds a fixed catalogue that maps script-visible names to native implementations, once, when
 * the class is initialized. Features, modules and extensions are each described by a FeatureSpec.
 * A FeatureSpec is created with a public name and the fully qualified name of its implementing
 * class, given as a string. Its members are then added through addMethod, the spec is sealed, and
 * it is stored under that same name. Widgets are kept separately, as a list of Widget records that
 * pair an element tag with a widget Class. Three name sets group features as restricted,
 * subscribable or continuous, and these sets are kept apart from the feature map. Every table is a
 * static final field behind an unmodifiable view, so all instances share the same data, and each
 * getter returns the same object on every call.
 */
package org.brivirel.vcard.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brivirel.vcard.widgets.A;
import org.brivirel.vcard.widgets.Camera;
import org.brivirel.vcard.widgets.Div;
import org.brivirel.vcard.widgets.Image;
import org.brivirel.vcard.widgets.Option;
import org.brivirel.vcard.widgets.Popup;
import org.brivirel.vcard.widgets.Rating;
import org.brivirel.vcard.widgets.Refresh;
import org.brivirel.vcard.widgets.Select;
import org.brivirel.vcard.widgets.Slider;
import org.brivirel.vcard.widgets.Span;
import org.brivirel.vcard.widgets.Stack;
import org.brivirel.vcard.widgets.Swiper;
import org.brivirel.vcard.widgets.Web;
import org.brivirel.vcard.widgets.canvas.Canvas;
import org.brivirel.vcard.widgets.input.Button;
import org.brivirel.vcard.widgets.input.CheckBox;
import org.brivirel.vcard.widgets.input.Edit;
import org.brivirel.vcard.widgets.input.Label;
import org.brivirel.vcard.widgets.input.Radio;
import org.brivirel.vcard.widgets.input.Switch;
import org.brivirel.vcard.widgets.input.TextArea;
import org.brivirel.vcard.widgets.list.ListItem;
import org.brivirel.vcard.widgets.picker.DatePicker;
import org.brivirel.vcard.widgets.picker.MultiPicker;
import org.brivirel.vcard.widgets.picker.TextPicker;
import org.brivirel.vcard.widgets.picker.TimePicker;
import org.brivirel.vcard.widgets.progress.CircularProgress;
import org.brivirel.vcard.widgets.progress.HorizontalProgress;
import org.brivirel.vcard.widgets.tab.TabBar;
import org.brivirel.vcard.widgets.tab.TabContent;
import org.brivirel.vcard.widgets.tab.Tabs;
import org.brivirel.vcard.widgets.text.FlowTextComponent;
import org.brivirel.vcard.widgets.text.HtmlText;
import org.brivirel.vcard.widgets.text.RichText;
import org.brivirel.vcard.widgets.text.Text;
import org.brivirel.vcard.widgets.video.Video;

/**
 * Holds no instance state: every table is static and built by a private static builder while the
 * class initializes. Each overridden getter or predicate therefore does a single map lookup, a set
 * membership test, or returns a shared view. Making a second instance costs nothing and sees the
 * same data as the first.
 */
public final class MetaDataSetImpl extends MetaDataSet {
    /**
     * Feature table keyed by feature name. It is filled once, during class initialization, by
     * buildFeatures and never reassigned. It is read by getFeature and getFeatures, which both go
     * straight to this map.
     */
    private static final Map<String, FeatureSpec> features = buildFeatures();

    /**
     * Every addMethod call here passes eight arguments, in this order: member name, a boolean,
     * call mode, member kind, access mode, data format, a string, and either a permission array or
     * null. Across this method the string is empty for each FUNCTION member. For each ATTRIBUTE or
     * EVENT member, the string holds the property or handler name with the "__get", "__set" or
     * "__" prefix removed. Keep to that pattern when adding entries so new members look like their
     * neighbours.
     */
    private static Map<String, FeatureSpec> buildFeatures() {
        // This is a HashMap, so iterating getFeatures does not follow the order of the blocks
        // below. Consumers must not depend on that order. The map is wrapped read-only at the end
        // of this method.
        Map<String, FeatureSpec> featureMap = new HashMap<>();

        // system.animation
        final FeatureSpec animation = new FeatureSpec("system.animation", "org.brivirel.vcard.component.feature.AnimationFeature");
        // Every animation member is a FUNCTION with no permission. Its enable call and the
        // getter-style calls are SYNC, and play, pause, finish, cancel, reverse and setStartTime
        // are ASYNC. oncancel and onfinish are registered here as plain ASYNC functions with an
        // empty string. They are not "__"-prefixed EVENT members like the handlers in audio or
        // websocket, so the two styles must not be mixed when editing.
        animation.addMethod("enable",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("play",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("pause",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("finish",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("cancel",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("reverse",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("setStartTime",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("getCurrentTime",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("getStartTime",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("getPlayState",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("getReady",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("getFinished",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("getPending",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("oncancel",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        animation.addMethod("onfinish",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // Each block in this file runs in the same order: construct, add members, seal, then put.
        // A new member for a spec belongs above its seal call, because no addMethod follows seal
        // anywhere here.
        animation.seal();
        // The map key repeats the first constructor argument. getFeature looks up by this key
        // alone, so renaming a feature means changing both strings together.
        featureMap.put("system.animation", animation);

        // service.health
        final FeatureSpec health = new FeatureSpec("service.health", "org.brivirel.vcard.features.HealthService");
        health.addMethod("hasStepsOfDay",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // The last argument is a one-element permission array or null. Here only the two
        // step-reading calls carry a permission, a string outside the android.permission
        // namespace. hasStepsOfDay carries none.
        health.addMethod("getTodaySteps",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"hap.permission.STEP_COUNTER"});
        health.addMethod("getLastWeekSteps",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"hap.permission.STEP_COUNTER"});
        health.seal();
        featureMap.put("service.health", health);

        // system.geolocation
        final FeatureSpec geolocation = new FeatureSpec("system.geolocation", "org.brivirel.vcard.features.Geolocation");
        // Only the members that read location carry ACCESS_FINE_LOCATION. subscribe uses CALLBACK
        // mode, while its partner unsubscribe is SYNC and has no permission. The same
        // subscribe/unsubscribe shape appears again in network, sensor and the private UI feature.
        geolocation.addMethod("getLocation",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        geolocation.addMethod("getLocationType",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        geolocation.addMethod("subscribe",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        geolocation.addMethod("unsubscribe",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        geolocation.addMethod("getSupportedCoordTypes",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        geolocation.seal();
        featureMap.put("system.geolocation", geolocation);

        // android.settings
        final FeatureSpec androidSettings = new FeatureSpec("android.settings", "org.brivirel.vcard.features.AndroidSettings");
        // Single-member feature whose only call is an ASYNC getString with no permission.
        androidSettings.addMethod("getString",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        androidSettings.seal();
        featureMap.put("android.settings", androidSettings);

        // system.device
        final FeatureSpec device = new FeatureSpec("system.device", "org.brivirel.vcard.features.Device");
        device.addMethod("getInfo",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        device.addMethod("getAdvertisingId",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        device.addMethod("getUserId",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // Among the device calls, only getDeviceId, getId and getSerial carry READ_PHONE_STATE.
        // getInfo, getAdvertisingId, getUserId and the storage and CPU queries are registered with
        // null permissions.
        device.addMethod("getDeviceId",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_PHONE_STATE"});
        device.addMethod("getId",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_PHONE_STATE"});
        device.addMethod("getSerial",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_PHONE_STATE"});
        device.addMethod("getCpuInfo",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        device.addMethod("getTotalStorage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        device.addMethod("getAvailableStorage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // Attribute pattern: a "__get" name, SYNC mode, ATTRIBUTE kind, READ access, and the bare
        // property name as the string, here "platform". device registers no "__set" partner for
        // platform or host, so both exist only as read entries.
        device.addMethod("__getPlatform",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "platform", null);
        device.addMethod("__getHost",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "host", null);
        device.seal();
        featureMap.put("system.device", device);

        // system.vibrator
        final FeatureSpec vibrator = new FeatureSpec("system.vibrator", "org.brivirel.vcard.features.Vibrator");
        vibrator.addMethod("vibrate",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        vibrator.seal();
        featureMap.put("system.vibrator", vibrator);

        // system.request
        final FeatureSpec request = new FeatureSpec("system.request", "org.brivirel.vcard.features.Request");
        request.addMethod("upload",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        request.addMethod("download",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        request.addMethod("onDownloadComplete",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        request.seal();
        featureMap.put("system.request", request);

        // system.audio
        final FeatureSpec audio = new FeatureSpec("system.audio", "org.brivirel.vcard.features.audio.Audio");
        // audio mixes three member shapes in one spec: ASYNC control functions, SYNC attribute
        // readers and writers, and CALLBACK events. This makes it the largest block in the table.
        audio.addMethod("play",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        audio.addMethod("pause",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        audio.addMethod("stop",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        audio.addMethod("getPlayState",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // Readers and writers for one property share the same string and differ only in name
        // prefix and access mode. For example, "src" appears once with READ under __getSrc and
        // once with WRITE under __setSrc.
        audio.addMethod("__getSrc",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "src", null);
        audio.addMethod("__setSrc",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "src", null);
        audio.addMethod("__getAutoplay",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "autoplay", null);
        audio.addMethod("__setAutoplay",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "autoplay", null);
        audio.addMethod("__getCurrentTime",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "currentTime", null);
        audio.addMethod("__setCurrentTime",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "currentTime", null);
        // duration has a READ entry but no WRITE entry, unlike its neighbouring properties, so it
        // is registered as read-only.
        audio.addMethod("__getDuration",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "duration", null);
        audio.addMethod("__getLoop",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "loop", null);
        audio.addMethod("__setLoop",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "loop", null);
        audio.addMethod("__getVolume",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "volume", null);
        audio.addMethod("__setVolume",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "volume", null);
        audio.addMethod("__getMuted",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "muted", null);
        audio.addMethod("__setMuted",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "muted", null);
        audio.addMethod("__getNotificationVisible",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "notificationVisible", null);
        audio.addMethod("__setNotificationVisible",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "notificationVisible", null);
        audio.addMethod("__getTitle",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "title", null);
        audio.addMethod("__setTitle",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "title", null);
        audio.addMethod("__getArtist",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "artist", null);
        audio.addMethod("__setArtist",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "artist", null);
        audio.addMethod("__getCover",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "cover", null);
        audio.addMethod("__setCover",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "cover", null);
        // Event pattern: a "__on" name, CALLBACK mode, EVENT kind, NONE access, and the handler
        // name without the leading underscores as the string. Tracing one entry, "__onplay"
        // carries "onplay".
        audio.addMethod("__onplay",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onplay", null);
        audio.addMethod("__onpause",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onpause", null);
        audio.addMethod("__onloadeddata",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onloadeddata", null);
        audio.addMethod("__onended",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onended", null);
        audio.addMethod("__ondurationchange",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "ondurationchange", null);
        audio.addMethod("__onerror",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onerror", null);
        audio.addMethod("__ontimeupdate",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "ontimeupdate", null);
        audio.addMethod("__onstop",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onstop", null);
        // streamType is a reader/writer pair placed after the events. Placement inside a block has
        // no bearing on the map, because each spec is stored as one value.
        audio.addMethod("__getStreamType",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "streamType", null);
        audio.addMethod("__setStreamType",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "streamType", null);
        audio.addMethod("__onprevious",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onprevious", null);
        audio.addMethod("__onnext",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onnext", null);
        audio.seal();
        featureMap.put("system.audio", audio);

        // system.package
        final FeatureSpec packageFeature = new FeatureSpec("system.package", "org.brivirel.vcard.features.PackageFeature");
        // All four package members are ASYNC functions with null permissions.
        packageFeature.addMethod("hasInstalled",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        packageFeature.addMethod("install",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        packageFeature.addMethod("getInfo",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        packageFeature.addMethod("getSignatureDigests",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        packageFeature.seal();
        featureMap.put("system.package", packageFeature);

        // system.battery
        final FeatureSpec battery = new FeatureSpec("system.battery", "org.brivirel.vcard.features.Battery");
        // Single ASYNC status query with no permission.
        battery.addMethod("getStatus",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        battery.seal();
        featureMap.put("system.battery", battery);

        // system.calendar
        final FeatureSpec calendar = new FeatureSpec("system.calendar", "org.brivirel.vcard.features.Calendar");
        // The only calendar member carries WRITE_CALENDAR.
        calendar.addMethod("insert",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.WRITE_CALENDAR"});
        calendar.seal();
        featureMap.put("system.calendar", calendar);

        // system.contact
        final FeatureSpec contact = new FeatureSpec("system.contact", "org.brivirel.vcard.features.Contact");
        contact.addMethod("pick",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // Only list requires READ_CONTACTS. pick is registered with null permissions.
        contact.addMethod("list",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_CONTACTS"});
        contact.seal();
        featureMap.put("system.contact", contact);

        // system.bluetooth
        final FeatureSpec bluetooth = new FeatureSpec("system.bluetooth", "org.brivirel.vcard.features.bluetooth.Bluetooth");
        // Every bluetooth function is ASYNC. startDevicesDiscovery is the only one carrying a
        // permission, ACCESS_FINE_LOCATION.
        bluetooth.addMethod("openAdapter",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("closeAdapter",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("startDevicesDiscovery",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        bluetooth.addMethod("stopDevicesDiscovery",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("getDevices",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("getAdapterState",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("createBLEConnection",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("closeBLEConnection",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("readBLECharacteristicValue",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // writeBLECharacteristicValue uses the RAW data format, while readBLECharacteristicValue
        // and the other bluetooth members use JSON.
        bluetooth.addMethod("writeBLECharacteristicValue",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        bluetooth.addMethod("notifyBLECharacteristicValueChange",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("getBLEDeviceServices",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("getBLEDeviceCharacteristics",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        bluetooth.addMethod("getConnectedDevices",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // The four bluetooth handlers follow the same "__on" event pattern as audio. Each string
        // is the handler name with its prefix removed.
        bluetooth.addMethod("__ondevicefound",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "ondevicefound", null);
        bluetooth.addMethod("__onblecharacteristicvaluechange",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onblecharacteristicvaluechange", null);
        bluetooth.addMethod("__onadapterstatechange",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onadapterstatechange", null);
        bluetooth.addMethod("__onbleconnectionstatechange",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onbleconnectionstatechange", null);
        bluetooth.seal();
        featureMap.put("system.bluetooth", bluetooth);

        // system.sms
        final FeatureSpec sms = new FeatureSpec("system.sms", "org.brivirel.vcard.features.ShortMessage");
        // send carries SEND_SMS, while readSafely is registered with null permissions.
        sms.addMethod("send",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.SEND_SMS"});
        sms.addMethod("readSafely",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sms.seal();
        featureMap.put("system.sms", sms);

        // system.hostconnection
        final FeatureSpec hostconnection = new FeatureSpec("system.hostconnection", "org.brivirel.vcard.features.HostConnection");
        hostconnection.addMethod("send",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // hostconnection pairs one ASYNC send with one CALLBACK event whose handler string is
        // "onregistercallback".
        hostconnection.addMethod("__onregistercallback",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onregistercallback", null);
        hostconnection.seal();
        featureMap.put("system.hostconnection", hostconnection);

        // system.volume
        final FeatureSpec volume = new FeatureSpec("system.volume", "org.brivirel.vcard.features.Volume");
        volume.addMethod("setMediaValue",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        volume.addMethod("getMediaValue",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        volume.seal();
        featureMap.put("system.volume", volume);

        // system.fetch
        final FeatureSpec fetch = new FeatureSpec("system.fetch", "org.brivirel.vcard.features.Fetch");
        // fetch is declared RAW, while its blocked-request event uses JSON. A data format is
        // therefore set per member, not per feature.
        fetch.addMethod("fetch",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        fetch.addMethod("__onrequestblocked",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onrequestblocked", null);
        fetch.seal();
        featureMap.put("system.fetch", fetch);

        // system.shortcut
        final FeatureSpec shortcut = new FeatureSpec("system.shortcut", "org.brivirel.vcard.features.Shortcut");
        shortcut.addMethod("install",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        shortcut.addMethod("hasInstalled",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // shortcut exposes systemPromptEnabled as a reader/writer pair that shares one string, in
        // the same way as the audio properties.
        shortcut.addMethod("__getSystemPromptEnabled",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "systemPromptEnabled", null);
        shortcut.addMethod("__setSystemPromptEnabled",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.WRITE, FeatureTraits.DataFormat.JSON, "systemPromptEnabled", null);
        shortcut.seal();
        featureMap.put("system.shortcut", shortcut);

        // hap.io.MessageChannel
        final FeatureSpec messageChannel = new FeatureSpec("hap.io.MessageChannel", "org.brivirel.vcard.features.channel.Channel");
        // MessageChannel is the only spec in this method that passes true as the second addMethod
        // argument. Its send, close and four events all pass true. __init__, the only SYNC member
        // here, passes false.
        messageChannel.addMethod("__init__",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // send is RAW and close is JSON, the same split as in the websocket spec further down.
        messageChannel.addMethod("send",true, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        messageChannel.addMethod("close",true, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        messageChannel.addMethod("__onopen",true, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onopen", null);
        messageChannel.addMethod("__onmessage",true, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onmessage", null);
        messageChannel.addMethod("__onclose",true, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onclose", null);
        messageChannel.addMethod("__onerror",true, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onerror", null);
        messageChannel.seal();
        featureMap.put("hap.io.MessageChannel", messageChannel);

        // system.cipher
        final FeatureSpec cipher = new FeatureSpec("system.cipher", "org.brivirel.vcard.features.CipherFeature");
        cipher.addMethod("rsa",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        cipher.seal();
        featureMap.put("system.cipher", cipher);

        // private UI feature
        final FeatureSpec privateUi = new FeatureSpec("vivo.ui", "org.brivirel.vcard.features.privately.ui.VivoPrivateUIFeature");
        // Private UI feature. getIconColors is an ASYNC function, monitorIconColor a CALLBACK
        // function and unmonitorIconColor SYNC, the same subscribe/unsubscribe shape as
        // geolocation and network.
        privateUi.addMethod("getIconColors",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateUi.addMethod("monitorIconColor",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateUi.addMethod("unmonitorIconColor",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateUi.seal();
        featureMap.put("vivo.ui", privateUi);

        // private system feature
        final FeatureSpec privateFeature = new FeatureSpec("system.vivo", "org.brivirel.vcard.features.privately.VivoPrivateFeature");
        // Private system feature. Each member is an ASYNC FUNCTION with null permissions. The data
        // format is the only argument that varies across its members.
        privateFeature.addMethod("getRecentAppList",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("removeApp",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("shortcutHasInstalled",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("installShortcut",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("encodeUrl",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("encodeUrlParams",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("decodeString",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        // decodeBinary, aesEncryptBinary and aesDecryptBinary are the RAW members of this spec.
        // Their string-based counterparts above and below stay JSON.
        privateFeature.addMethod("decodeBinary",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        privateFeature.addMethod("aesEncryptUrl",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("aesDecryptResponse",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("aesEncryptPostParams",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("aesEncryptBinary",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        privateFeature.addMethod("aesDecryptBinary",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        privateFeature.addMethod("enablePermission",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getPermissionList",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getStorageUsage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("clearStorage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getCacheUsage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("clearCache",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("reportSingleDelayEvent",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("reportSingleImmediateEvent",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("reportTraceDelayEvent",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("reportTraceImediateEvent",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("reportMonitorDelayEvent",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("reportMonitorImmediateEvent",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getInstalledNativePackages",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("reportMonitorImmediateEvent",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getSystemElapsedRealtime",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getEmmcId",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getUfsId",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getVAID",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getAAID",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getEngineVersion",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("login",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("getProfile",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("isLogin",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.addMethod("toAccountPage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        privateFeature.seal();
        featureMap.put("system.vivo", privateFeature);

        // system.brightness
        final FeatureSpec brightness = new FeatureSpec("system.brightness", "org.brivirel.vcard.features.Brightness");
        // Brightness value and mode are exposed as ASYNC get/set functions, not as ATTRIBUTE
        // pairs.
        brightness.addMethod("getValue",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        brightness.addMethod("setValue",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        brightness.addMethod("getMode",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        brightness.addMethod("setMode",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        brightness.seal();
        featureMap.put("system.brightness", brightness);

        // system.image
        final FeatureSpec image = new FeatureSpec("system.image", "org.brivirel.vcard.features.Image");
        // image registers both short and long names, such as compress and compressImage or getInfo
        // and getImageInfo. Each is its own addMethod entry.
        image.addMethod("compress",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("getInfo",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("setExifAttributes",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("getExifAttributes",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("edit",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("applyOperations",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("compressImage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("getImageInfo",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.addMethod("editImage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        image.seal();
        featureMap.put("system.image", image);

        // system.network
        final FeatureSpec network = new FeatureSpec("system.network", "org.brivirel.vcard.features.Network");
        // network follows the subscribe-as-CALLBACK, unsubscribe-as-SYNC pattern with no
        // permissions.
        network.addMethod("getType",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        network.addMethod("subscribe",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        network.addMethod("unsubscribe",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        network.seal();
        featureMap.put("system.network", network);

        // system.storage
        final FeatureSpec storage = new FeatureSpec("system.storage", "org.brivirel.vcard.features.storage.data.LocalStorageFeature");
        // storage has five ASYNC functions and one read-only attribute. __getLength maps to
        // "length" and has no writer.
        storage.addMethod("set",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        storage.addMethod("get",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        storage.addMethod("delete",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        storage.addMethod("clear",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        storage.addMethod("key",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        storage.addMethod("__getLength",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.ATTRIBUTE, FeatureTraits.AccessMode.READ, FeatureTraits.DataFormat.JSON, "length", null);
        storage.seal();
        featureMap.put("system.storage", storage);

        // system.file
        final FeatureSpec file = new FeatureSpec("system.file", "org.brivirel.vcard.features.storage.file.FileStorageFeature");
        // Only writeArrayBuffer is RAW in file. readArrayBuffer and the other members are
        // registered as JSON.
        file.addMethod("move",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.addMethod("copy",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.addMethod("list",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.addMethod("get",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.addMethod("delete",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.addMethod("writeText",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.addMethod("readText",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.addMethod("writeArrayBuffer",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        file.addMethod("readArrayBuffer",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        file.seal();
        featureMap.put("system.file", file);

        // system.barcode
        final FeatureSpec barcode = new FeatureSpec("system.barcode", "org.brivirel.vcard.features.Barcode");
        // scan carries CAMERA, the same permission as the capture calls in media.
        barcode.addMethod("scan",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.CAMERA"});
        barcode.seal();
        featureMap.put("system.barcode", barcode);

        // system.share
        final FeatureSpec share = new FeatureSpec("system.share", "org.brivirel.vcard.features.Share");
        share.addMethod("share",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        share.seal();
        featureMap.put("system.share", share);

        // system.websocketfactory
        final FeatureSpec websocketfactory = new FeatureSpec("system.websocketfactory", "org.brivirel.vcard.features.websocket.WebSocketFactory");
        // The factory and the socket are two separate specs under different keys. create is a SYNC
        // function here.
        websocketfactory.addMethod("create",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        websocketfactory.seal();
        featureMap.put("system.websocketfactory", websocketfactory);

        // system.websocket
        final FeatureSpec websocket = new FeatureSpec("system.websocket", "org.brivirel.vcard.features.websocket.WebSocket");
        // websocket mirrors MessageChannel's members, with a RAW send, a JSON close and four
        // "__on" events. It passes false as the second argument wherever MessageChannel passes
        // true.
        websocket.addMethod("send",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.RAW, "", null);
        websocket.addMethod("close",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        websocket.addMethod("__onopen",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onopen", null);
        websocket.addMethod("__onmessage",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onmessage", null);
        websocket.addMethod("__onerror",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onerror", null);
        websocket.addMethod("__onclose",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onclose", null);
        websocket.seal();
        featureMap.put("system.websocket", websocket);

        // system.notification
        final FeatureSpec notification = new FeatureSpec("system.notification", "org.brivirel.vcard.features.Notification");
        // show is registered as SYNC, so notification has no asynchronous members.
        notification.addMethod("show",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        notification.seal();
        featureMap.put("system.notification", notification);

        // system.alarm
        final FeatureSpec alarm = new FeatureSpec("system.alarm", "org.brivirel.vcard.features.Alarm");
        // setAlarm is ASYNC and getProvider is SYNC, with neither carrying a permission.
        alarm.addMethod("setAlarm",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        alarm.addMethod("getProvider",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        alarm.seal();
        featureMap.put("system.alarm", alarm);

        // system.prompt
        final FeatureSpec prompt = new FeatureSpec("system.prompt", "org.brivirel.vcard.features.Prompt");
        // showToast, showLoading and hideLoading are SYNC. showDialog and showContextMenu are
        // ASYNC.
        prompt.addMethod("showToast",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        prompt.addMethod("showDialog",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        prompt.addMethod("showContextMenu",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        prompt.addMethod("showLoading",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        prompt.addMethod("hideLoading",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        prompt.seal();
        featureMap.put("system.prompt", prompt);

        // system.sensor
        final FeatureSpec sensor = new FeatureSpec("system.sensor", "org.brivirel.vcard.features.Sensor");
        // sensor registers five subscribe/unsubscribe pairs. In each pair the subscribe call uses
        // CALLBACK mode and the unsubscribe call uses SYNC, and none carries a permission.
        sensor.addMethod("subscribeAccelerometer",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("unsubscribeAccelerometer",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("subscribeCompass",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("unsubscribeCompass",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("subscribeProximity",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("unsubscribeProximity",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("subscribeLight",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("unsubscribeLight",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("subscribeStepCounter",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.addMethod("unsubscribeStepCounter",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        sensor.seal();
        featureMap.put("system.sensor", sensor);

        // system.wifi
        final FeatureSpec wifi = new FeatureSpec("system.wifi", "org.brivirel.vcard.features.Wifi");
        // Every wifi member carries ACCESS_COARSE_LOCATION, including the two event handlers.
        // Elsewhere in this table, events are registered with null permissions.
        wifi.addMethod("connect",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
        wifi.addMethod("scan",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
        wifi.addMethod("__onscanned",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onscanned", new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
        wifi.addMethod("__onstatechanged",false, FeatureTraits.CallMode.CALLBACK, FeatureTraits.MemberKind.EVENT, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "onstatechanged", new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
        wifi.addMethod("getConnectedWifi",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
        wifi.seal();
        featureMap.put("system.wifi", wifi);

        // system.clipboard
        final FeatureSpec clipboard = new FeatureSpec("system.clipboard", "org.brivirel.vcard.features.Clipboard");
        // The clipboard set and get calls are ASYNC with no permission.
        clipboard.addMethod("set",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        clipboard.addMethod("get",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        clipboard.seal();
        featureMap.put("system.clipboard", clipboard);

        // system.record
        final FeatureSpec record = new FeatureSpec("system.record", "org.brivirel.vcard.features.Record");
        // Only start carries RECORD_AUDIO. stop is registered with null permissions.
        record.addMethod("start",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.RECORD_AUDIO"});
        record.addMethod("stop",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        record.seal();
        featureMap.put("system.record", record);

        // system.media
        final FeatureSpec media = new FeatureSpec("system.media", "org.brivirel.vcard.features.Media");
        // Each media member carries exactly one permission. CAMERA covers the two capture calls,
        // READ_EXTERNAL_STORAGE covers the six pick calls and getRingtone, and
        // WRITE_EXTERNAL_STORAGE covers saveToPhotosAlbum, setRingtone and previewImage.
        media.addMethod("takePhoto", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.CAMERA"});
        media.addMethod("takeVideo", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.CAMERA"});
        media.addMethod("pickImage", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        media.addMethod("pickImages", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        media.addMethod("pickVideo", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        media.addMethod("pickVideos", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        media.addMethod("pickFile", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        media.addMethod("pickFiles", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        media.addMethod("saveToPhotosAlbum", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        media.addMethod("getRingtone", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        media.addMethod("setRingtone", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        media.addMethod("previewImage", false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

        media.seal();

        featureMap.put("system.media", media);

        // The read-only view wraps the local HashMap, and no other reference to that map leaves
        // this method, so its entries cannot change afterwards. put or remove on the returned view
        // throws UnsupportedOperationException.
        return Collections.unmodifiableMap(featureMap);
    }

    /**
     * Searches only the feature table: a module or extension name such as "system.router" or
     * "system.canvas" returns null here. Any name without an entry, including null, also gives
     * null, because HashMap.get returns null for absent keys.
     */
    @Override
    public FeatureSpec getFeature(String name) {
        return features.get(name);
    }

    /**
     * Returns the shared read-only view itself, not a copy, so repeated calls yield the identical
     * object.
     */
    @Override
    public Map<String, FeatureSpec> getFeatures() {
        return features;
    }

    /**
     * Static fields initialize in textual order, so this set is built after the feature table. No
     * builder reads another field, so that order matters only if one builder is later made to use
     * a table declared below it. In that case the builder would see null.
     */
    private static final Set<String> restrictedFeatureNames = buildRestrictedFeatureNames();

    /**
     * Membership is by name string alone, with no link to the feature map. Adding a feature to
     * buildFeatures does not place it here, and each of these names must be added by hand. Every
     * name listed here is also a key in the feature table. The private UI feature is listed, while
     * the private system feature is not.
     */
    private static Set<String> buildRestrictedFeatureNames() {
        Set<String> restrictedFeatureSet = new HashSet<>();
        restrictedFeatureSet.add("system.device");
        restrictedFeatureSet.add("system.battery");
        restrictedFeatureSet.add("system.hostconnection");
        restrictedFeatureSet.add("system.fetch");
        restrictedFeatureSet.add("hap.io.MessageChannel");
        restrictedFeatureSet.add("system.cipher");
        restrictedFeatureSet.add("vivo.ui");
        restrictedFeatureSet.add("system.brightness");
        restrictedFeatureSet.add("system.network");
        restrictedFeatureSet.add("system.storage");
        restrictedFeatureSet.add("system.file");
        restrictedFeatureSet.add("system.websocketfactory");
        restrictedFeatureSet.add("system.websocket");
        restrictedFeatureSet.add("system.notification");
        restrictedFeatureSet.add("system.sensor");
        return Collections.unmodifiableSet(restrictedFeatureSet);
    }

    private static final Set<String> subscribableFeatureNames = buildSubscribableFeatureNames();

    /**
     * Only geolocation and request belong to this set. network and sensor also register CALLBACK
     * subscribe calls but are not listed, so membership is not derived from call modes and must be
     * maintained separately.
     */
    private static Set<String> buildSubscribableFeatureNames() {
        Set<String> subscribableFeatureSet = new HashSet<>();
        subscribableFeatureSet.add("system.geolocation");
        subscribableFeatureSet.add("system.request");
        return Collections.unmodifiableSet(subscribableFeatureSet);
    }

    private static final Set<String> continuousFeatureNames = buildContinuousFeatureNames();

    /**
     * Only audio and record belong to this set, and it is independent of the other two name sets.
     */
    private static Set<String> buildContinuousFeatureNames() {
        Set<String> continuousFeatureSet = new HashSet<>();
        continuousFeatureSet.add("system.audio");
        continuousFeatureSet.add("system.record");
        return Collections.unmodifiableSet(continuousFeatureSet);
    }

    /**
     * Plain set lookup. "system.file" returns true, "system.media" returns false, and a name with
     * no feature at all, or null, also returns false.
     */
    @Override
    public boolean isRestrictedFeature(String name) {
        return restrictedFeatureNames.contains(name);
    }

    /**
     * Same lookup against the subscribable set. "system.geolocation" returns true, while
     * "system.network" returns false despite its subscribe member.
     */
    @Override
    public boolean isSubscribableFeature(String name) {
        return subscribableFeatureNames.contains(name);
    }

    /**
     * Same lookup against the continuous set. "system.audio" and "system.record" are the only
     * names that return true.
     */
    @Override
    public boolean isContinuousFeature(String name) {
        return continuousFeatureNames.contains(name);
    }

    /**
     * Module table. It is built in the same way as the features but kept in its own map, so the
     * feature lookups never see these entries.
     */
    private static final Map<String, FeatureSpec> modules = buildModules();

    /**
     * Every module member is a SYNC FUNCTION using JSON, with an empty string and null
     * permissions. Modules use the same construct, add, seal and put sequence as features.
     */
    private static Map<String, FeatureSpec> buildModules() {
        Map<String, FeatureSpec> moduleMap = new HashMap<>();

        // Implementing classes are named by string literals, which the compiler does not check.
        // The widget table, by contrast, refers to widget classes by Class literal, so a renamed
        // widget class fails to compile while a renamed module class does not.
        final FeatureSpec modResident = new FeatureSpec("system.resident",
                "org.brivirel.vcard.render.jsruntime.module.ResidentModule");
        modResident.addMethod("start",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modResident.addMethod("stop",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modResident.seal();
        moduleMap.put("system.resident", modResident);

        final FeatureSpec modPage = new FeatureSpec("system.page",
                "org.brivirel.vcard.render.jsruntime.module.PageModule");
        modPage.addMethod("finishPage",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modPage.seal();
        moduleMap.put("system.page", modPage);

        final FeatureSpec modWebView = new FeatureSpec("system.webview",
                "org.brivirel.vcard.render.jsruntime.module.WebViewModule");
        modWebView.addMethod("loadUrl",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modWebView.seal();
        moduleMap.put("system.webview", modWebView);

        final FeatureSpec modConfiguration = new FeatureSpec("system.configuration",
                "org.brivirel.vcard.render.jsruntime.module.ConfigurationModule");
        // Three SYNC getters for theme mode, font level and show level make up the configuration
        // module.
        modConfiguration.addMethod("getThemeMode",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modConfiguration.addMethod("getFontLevel",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modConfiguration.addMethod("getShowLevel",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modConfiguration.seal();
        moduleMap.put("system.configuration", modConfiguration);

        final FeatureSpec modModel = new FeatureSpec("system.model",
                "org.brivirel.vcard.render.jsruntime.module.ModelModule");
        // The model module is made up of four SYNC query functions over rendered elements.
        modModel.addMethod("getComputedAttr",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modModel.addMethod("getComputedStyle",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modModel.addMethod("getBoundingRect",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modModel.addMethod("getComponent",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modModel.seal();
        moduleMap.put("system.model", modModel);

        final FeatureSpec modApplication = new FeatureSpec("system.app",
                "org.brivirel.vcard.render.jsruntime.module.ApplicationModule");
        // The app module holds two SYNC members, getInfo and exit. The blank line before seal
        // leaves room for more members, which must still go above it.
        modApplication.addMethod("getInfo",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modApplication.addMethod("exit",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);

        modApplication.seal();
        moduleMap.put("system.app", modApplication);

        final FeatureSpec modRouter = new FeatureSpec("system.router",
                "org.brivirel.vcard.render.jsruntime.module.RouterModule");
        // Every router call, from navigation to state queries, is registered as SYNC, unlike most
        // feature calls.
        modRouter.addMethod("back",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modRouter.addMethod("push",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modRouter.addMethod("replace",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modRouter.addMethod("clear",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modRouter.addMethod("getLength",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        modRouter.addMethod("getState",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);

        modRouter.seal();
        moduleMap.put("system.router", modRouter);

        return Collections.unmodifiableMap(moduleMap);
    }

    @Override
    public Map<String, FeatureSpec> getModules() {
        return modules;
    }

    /**
     * Extension table, holding the canvas spec alone. It is read through getExtension and
     * getExtensions.
     */
    private static final Map<String, FeatureSpec> extensions = buildExtensions();

    private static Map<String, FeatureSpec> buildExtensions() {
        Map<String, FeatureSpec> extensionMap = new HashMap<>();

        final FeatureSpec extCanvas = new FeatureSpec("system.canvas",
                "org.brivirel.vcard.widgets.canvas.CanvasExtension");
        // preloadImage is the only ASYNC member of the canvas extension. enable, getContext and
        // both native drawing calls are SYNC.
        extCanvas.addMethod("enable",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        extCanvas.addMethod("getContext",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        extCanvas.addMethod("preloadImage",false, FeatureTraits.CallMode.ASYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        extCanvas.addMethod("canvasNative2D",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        extCanvas.addMethod("canvasNative2DSync",false, FeatureTraits.CallMode.SYNC, FeatureTraits.MemberKind.FUNCTION, FeatureTraits.AccessMode.NONE, FeatureTraits.DataFormat.JSON, "", null);
        extCanvas.seal();
        extensionMap.put("system.canvas", extCanvas);

        return Collections.unmodifiableMap(extensionMap);
    }

    /**
     * Lookup in the extension table only. Any other name, or null, returns null.
     */
    @Override
    public FeatureSpec getExtension(String name) {
        return extensions.get(name);
    }

    /**
     * Returns the shared read-only extension view on every call.
     */
    @Override
    public Map<String, FeatureSpec> getExtensions() {
        return extensions;
    }

    /**
     * Widget table. It is an ordered list rather than a map, because several entries share one tag
     * name.
     */
    private static final List<Widget> widgets = buildWidgets();

    /**
     * Entries are appended in the order written, and an ArrayList keeps that order, so getWidgets
     * reports them in this sequence. Tags "progress", "picker", "text" and "input" each appear
     * more than once and are told apart only by the type strings passed to addType.
     */
    private static List<Widget> buildWidgets() {
        List<Widget> widgetList = new ArrayList<>();

        // The option entry registers no methods or types, and the span entry further down is built
        // the same way.
        widgetList.add(new Widget("option", Option.class));

        Widget slider = new Widget("slider", Slider.class);
        slider.addMethod("animate");
        slider.addMethod("getBoundingClientRect");
        widgetList.add(slider);

        // camera adds takePhoto on top of the animate and getBoundingClientRect pair shared by
        // most widgets.
        Widget camera = new Widget("camera", Camera.class);
        camera.addMethod("animate");
        camera.addMethod("getBoundingClientRect");
        camera.addMethod("takePhoto");
        widgetList.add(camera);

        Widget select = new Widget("select", Select.class);
        select.addMethod("animate");
        select.addMethod("getBoundingClientRect");
        widgetList.add(select);

        Widget refresh = new Widget("refresh", Refresh.class);
        refresh.addMethod("animate");
        refresh.addMethod("getBoundingClientRect");
        widgetList.add(refresh);

        // swiper adds swipeTo ahead of the two common methods.
        Widget swiper = new Widget("swiper", Swiper.class);
        swiper.addMethod("swipeTo");
        swiper.addMethod("animate");
        swiper.addMethod("getBoundingClientRect");
        widgetList.add(swiper);

        // video does not register animate, so the common pair is not universal here. Its members
        // are playback and fullscreen calls plus getBoundingClientRect.
        Widget video = new Widget("video", Video.class);
        video.addMethod("start");
        video.addMethod("pause");
        video.addMethod("setCurrentTime");
        video.addMethod("requestFullscreen");
        video.addMethod("getBoundingClientRect");
        video.addMethod("exitFullscreen");
        widgetList.add(video);

        // First of two "progress" entries. The second addType argument is "false" for circular and
        // "true" for horizontal, so exactly one progress type carries "true".
        Widget circularProgress = new Widget("progress", CircularProgress.class);
        circularProgress.addType("circular","false");
        circularProgress.addMethod("animate");
        circularProgress.addMethod("getBoundingClientRect");
        widgetList.add(circularProgress);

        Widget horizontalProgress = new Widget("progress", HorizontalProgress.class);
        horizontalProgress.addType("horizontal","true");
        horizontalProgress.addMethod("animate");
        horizontalProgress.addMethod("getBoundingClientRect");
        widgetList.add(horizontalProgress);

        // Four "picker" entries use the type strings time, text, multi-text and date, all passed
        // with "false". Each registers show along with the common pair.
        Widget timePicker = new Widget("picker", TimePicker.class);
        timePicker.addType("time","false");
        timePicker.addMethod("show");
        timePicker.addMethod("animate");
        timePicker.addMethod("getBoundingClientRect");
        widgetList.add(timePicker);

        Widget textPicker = new Widget("picker", TextPicker.class);
        textPicker.addType("text","false");
        textPicker.addMethod("show");
        textPicker.addMethod("animate");
        textPicker.addMethod("getBoundingClientRect");
        widgetList.add(textPicker);

        Widget multiPicker = new Widget("picker", MultiPicker.class);
        multiPicker.addType("multi-text","false");
        multiPicker.addMethod("show");
        multiPicker.addMethod("animate");
        multiPicker.addMethod("getBoundingClientRect");
        widgetList.add(multiPicker);

        Widget datePicker = new Widget("picker", DatePicker.class);
        datePicker.addType("date","false");
        datePicker.addMethod("show");
        datePicker.addMethod("animate");
        datePicker.addMethod("getBoundingClientRect");
        widgetList.add(datePicker);

        widgetList.add(new Widget("span", Span.class));

        // web registers navigation methods (reload, forward, back, canForward, canBack), plus
        // postMessage and getBoundingClientRect, but no animate.
        Widget web = new Widget("web", Web.class);
        web.addMethod("reload");
        web.addMethod("forward");
        web.addMethod("back");
        web.addMethod("canForward");
        web.addMethod("canBack");
        web.addMethod("postMessage");
        web.addMethod("getBoundingClientRect");
        widgetList.add(web);

        // canvas registers toTempFilePath and focus alongside getBoundingClientRect, without
        // animate.
        Widget canvas = new Widget("canvas", Canvas.class);
        canvas.addMethod("toTempFilePath");
        canvas.addMethod("getBoundingClientRect");
        canvas.addMethod("focus");
        widgetList.add(canvas);

        Widget rating = new Widget("rating", Rating.class);
        rating.addMethod("animate");
        rating.addMethod("getBoundingClientRect");
        widgetList.add(rating);

        Widget tabBar = new Widget("tab-bar", TabBar.class);
        tabBar.addMethod("animate");
        tabBar.addMethod("getBoundingClientRect");
        widgetList.add(tabBar);

        Widget tabContent = new Widget("tab-content", TabContent.class);
        tabContent.addMethod("animate");
        tabContent.addMethod("getBoundingClientRect");
        widgetList.add(tabContent);

        Widget tabs = new Widget("tabs", Tabs.class);
        tabs.addMethod("animate");
        tabs.addMethod("getBoundingClientRect");
        widgetList.add(tabs);

        Widget popup = new Widget("popup", Popup.class);
        popup.addMethod("animate");
        popup.addMethod("getBoundingClientRect");
        widgetList.add(popup);

        Widget anchor = new Widget("a", A.class);
        anchor.addMethod("animate");
        anchor.addMethod("getBoundingClientRect");
        widgetList.add(anchor);

        // richtext registers only getBoundingClientRect and flowtext only animate. Each of them
        // carries half of the common pair.
        Widget richText = new Widget("richtext", RichText.class);
        richText.addMethod("getBoundingClientRect");
        widgetList.add(richText);

        Widget flowText = new Widget("flowtext", FlowTextComponent.class);
        flowText.addMethod("animate");
        widgetList.add(flowText);

        // Two entries share the "text" tag. Text registers type "text" with "true" and HtmlText
        // registers "html" with "false".
        Widget txt = new Widget("text", Text.class);
        txt.addType("text","true");
        txt.addMethod("animate");
        txt.addMethod("getBoundingClientRect");
        widgetList.add(txt);

        Widget html = new Widget("text", HtmlText.class);
        html.addType("html","false");
        html.addMethod("animate");
        html.addMethod("getBoundingClientRect");
        widgetList.add(html);

        Widget image = new Widget("image", Image.class);
        image.addMethod("animate");
        image.addMethod("getBoundingClientRect");
        widgetList.add(image);

        // stack adds requestFullscreen to the common pair, the only widget besides video to
        // register it.
        Widget stack = new Widget("stack", Stack.class);
        stack.addMethod("animate");
        stack.addMethod("requestFullscreen");
        stack.addMethod("getBoundingClientRect");
        widgetList.add(stack);

        // The "input" tag is shared by CheckBox, Edit, Button and Radio, and their type strings
        // never overlap. checkbox, button and radio are passed "false", and Edit alone has a
        // "true" type.
        Widget checkbox = new Widget("input", CheckBox.class);
        checkbox.addType("checkbox","false");
        checkbox.addMethod("focus");
        checkbox.addMethod("animate");
        checkbox.addMethod("getBoundingClientRect");
        widgetList.add(checkbox);

        // textarea has its own tag rather than an "input" type. It shares the selection methods
        // (select, setSelectionRange, getSelectionRange) with Edit.
        Widget textarea = new Widget("textarea", TextArea.class);
        textarea.addMethod("focus");
        textarea.addMethod("animate");
        textarea.addMethod("getBoundingClientRect");
        textarea.addMethod("select");
        textarea.addMethod("setSelectionRange");
        textarea.addMethod("getSelectionRange");
        widgetList.add(textarea);

        // Edit claims seven input types, with "text" as the only one passed "true". Strings such
        // as "date", "time" and "text" also appear on picker entries, but under the "picker" tag,
        // so they are unique only within a tag.
        Widget edit = new Widget("input", Edit.class);
        edit.addType("text","true");
        edit.addType("date","false");
        edit.addType("time","false");
        edit.addType("email","false");
        edit.addType("number","false");
        edit.addType("password","false");
        edit.addType("tel","false");
        edit.addMethod("focus");
        edit.addMethod("animate");
        edit.addMethod("getBoundingClientRect");
        edit.addMethod("select");
        edit.addMethod("setSelectionRange");
        edit.addMethod("getSelectionRange");
        widgetList.add(edit);

        Widget button = new Widget("input", Button.class);
        button.addType("button","false");
        button.addMethod("focus");
        button.addMethod("animate");
        button.addMethod("getBoundingClientRect");
        widgetList.add(button);

        Widget radio = new Widget("input", Radio.class);
        radio.addType("radio","false");
        radio.addMethod("focus");
        radio.addMethod("animate");
        radio.addMethod("getBoundingClientRect");
        widgetList.add(radio);

        // switch gets its own tag even though the Switch class is imported from the input package.
        Widget switchW = new Widget("switch", Switch.class);
        switchW.addMethod("animate");
        switchW.addMethod("getBoundingClientRect");
        widgetList.add(switchW);

        Widget label = new Widget("label", Label.class);
        label.addMethod("animate");
        label.addMethod("getBoundingClientRect");
        widgetList.add(label);

        // The class is written fully qualified because java.util.Map is already imported in this
        // file. The map entry has the longest method list in the table and no animate.
        Widget map = new Widget("map", org.brivirel.vcard.widgets.map.Map.class);
        map.addMethod("getCenterLocation");
        map.addMethod("translateMarker");
        map.addMethod("moveToMyLocation");
        map.addMethod("includePoints");
        map.addMethod("getCoordType");
        map.addMethod("convertCoord");
        map.addMethod("getRegion");
        map.addMethod("getScale");
        map.addMethod("getSupportedCoordTypes");
        map.addMethod("setIndoorEnable");
        map.addMethod("switchIndoorFloor");
        map.addMethod("getBoundingClientRect");
        widgetList.add(map);

        // Fully qualified for the same reason as the map entry, since java.util.List is imported.
        // list adds scrollTo and scrollBy to the common pair.
        Widget list = new Widget("list", org.brivirel.vcard.widgets.list.List.class);
        list.addMethod("scrollTo");
        list.addMethod("scrollBy");
        list.addMethod("animate");
        list.addMethod("getBoundingClientRect");
        widgetList.add(list);

        Widget listItem = new Widget("list-item", ListItem.class);
        listItem.addMethod("animate");
        listItem.addMethod("getBoundingClientRect");
        widgetList.add(listItem);

        Widget div = new Widget("div", Div.class);
        div.addMethod("animate");
        div.addMethod("getBoundingClientRect");
        widgetList.add(div);

        // Read-only view over the local list. add, remove or set on the result throws
        // UnsupportedOperationException, and no other reference to widgetList escapes.
        return Collections.unmodifiableList(widgetList);
    }

    /**
     * Returns the same shared list on every call, in the order buildWidgets appended it.
     */
    @Override
    public List<Widget> getWidgets() {
        return widgets;
    }
}
