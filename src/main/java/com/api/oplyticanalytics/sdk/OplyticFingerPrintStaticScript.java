/*
 * Holds an HTML page, as one Java string, whose inline script gathers browser and device traits
 * into a JSON fingerprint. Run in a WebView, the script works out browser name and version from
 * the user agent, flags tablets and phones, and reads time zone and screen metrics. It then
 * fetches the IP address the SDK server reports, using a blocking request, and merges it in. With
 * geolocation switched off by getLocationData, it next serializes the object, indented four
 * spaces, into jsonString, which the page's getFingerPrint() function returns. The app id appears
 * as the literal %%appid%% marker unless the text is edited before loading.
 */
package com.api.oplyticanalytics.sdk;

/**
 * Keeps no instance state; the page is a public static field that callers read directly, and
 * assigning a new string to it replaces the page for every later reader. The field's initializer
 * calls OplyticNetworking.Instance.getBaseUrl(), so the IP lookup address (base URL plus
 * api/getip.asp) is fixed when this class is first initialized. A base URL changed afterwards is
 * not reflected, and the networking singleton must already be usable at that moment.
 */
public class OplyticFingerPrintStaticScript {
	
	/**
	 * The user-agent tests run in a fixed order, and Chrome is tested before Safari because Chrome
	 * agents also contain "Safari". For an agent ending "Chrome/45.0 Safari/500.1", fullVersion is
	 * first "45.0 Safari/500.1". It is cut at the first space to "45.0", and majorVersion becomes
	 * 45, while webkitVersion is read from the Safari/ token as 500.1. With no known name, the
	 * text between the last space and the last slash is used, or appName if that text has no
	 * letters. tzOffset is hours east of UTC: a getTimezoneOffset() of -120 gives 2. observesDST
	 * compares 1 January with 1 July.
	 */
	public static String script = "<!DOCTYPE html> " +
			"<html lang=\"en\" xml:lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">" +
			" <body style=\"width: 100%; height: 100%\">" +
			" <pre>" +
			" <code id=\"output\"></code>" +
			" </pre>" +
			"<script type=\"text/javascript\">" +
			"var getLocationData = false;" +
			"var getMyIP = true;" +
			"var jsonString;" +
			"var latitude, longitude, accuracy;" +
			"var appId = \"%%appid%%\";" +
			"function getFingerPrint() {" +
			"return jsonString;" +
			"}" +
			"function generateOutput(){" +
			"jsonString = JSON.stringify(jsonOutput, undefined, 4);" +
			"}" +
			"function hasgeolocation() {" +
			"return 'geolocation' in navigator;" +
			"}" +
			"function getLocationSuccess(location) {" +
			"latitude = location.coords.latitude;" +
			"longitude = location.coords.longitude;" +
			"accuracy = location.coords.accuracy;" +
			"jsonOutput[\"latitude\"] = latitude;" +
			"jsonOutput[\"longitude\"] = longitude;" +
			"jsonOutput[\"locationAccuracy\"] = accuracy;" +
			"generateOutput();" +
			"}" +
			"function getLocationFailure() {" +
			"generateOutput();" +
			"}" +
			"function loadMyIP(json) {" +
			"if(typeof XMLHttpRequest !== 'undefined') xmlhttp = new XMLHttpRequest();" +
			"else {" +
			"var versions = [\"Microsoft.XmlHttp\",\"MSXML2.XmlHttp\",\"MSXML2.XmlHttp.3.0\",\"MSXML2.XmlHttp.4.0\",\"MSXML2.XmlHttp.5.0\"];" +
			"for(var i = 0, len = versions.length; i < len; i++) {" +
			"try {xmlhttp = new ActiveXObject(versions[i]);break;}" +
			"catch(e){}" +
			"}" +
			"}" +
			"xmlhttp.open(\"GET\",\"" + OplyticNetworking.Instance.getBaseUrl() + "api/getip.asp\",false);" +
			"xmlhttp.send();" +
			"hostipInfo = xmlhttp.responseText.split(\"\\n\");" +
			"hostIPJson = JSON.parse(hostipInfo);" +
			"json[\"ip_address\"] = hostIPJson[\"ip\"];" +
			"}" +
			"function formatISODate(d){" +
			"function pad(n){ return n < 10 ? '0'+n : n}" +
			"return d.getUTCFullYear()+'-'" +
			"+ pad(d.getUTCMonth()+1)+'-'" +
			"+ pad(d.getUTCDate())+'T'" +
			"+ pad(d.getUTCHours())+':'" +
			"+ pad(d.getUTCMinutes())+':'" +
			"+ pad(d.getUTCSeconds())+'Z'" +
			"}" +
			"var supportgeolocation = hasgeolocation();" +
			"var navVer = navigator.appVersion;" +
			"var navAgent = navigator.userAgent;" +
			"var browserName  = navigator.appName;" +
			"var fullVersion  = ''+parseFloat(navigator.appVersion);" +
			"var majorVersion = parseInt(navigator.appVersion,10);" +
			"var nameOffset;" +
			"var versionOffset;" +
			"var versionIndex;" +
			"if ((versionOffset=navAgent.indexOf(\"Opera\"))!=-1) {" +
			"browserName = \"Opera\";" +
			"fullVersion = navAgent.substring(versionOffset+6);" +
			"if ((versionOffset=navAgent.indexOf(\"Version\"))!=-1)" +
			"fullVersion = navAgent.substring(versionOffset+8);" +
			"} else if ((versionOffset=navAgent.indexOf(\"MSIE\"))!=-1) {" +
			"browserName = \"Microsoft Internet Explorer\";" +
			"fullVersion = navAgent.substring(versionOffset+5);" +
			"} else if ((versionOffset=navAgent.indexOf(\"Chrome\"))!=-1) {" +
			"browserName = \"Chrome\";" +
			"fullVersion = navAgent.substring(versionOffset+7);" +
			"} else if ((versionOffset=navAgent.indexOf(\"Safari\"))!=-1) {" +
			"browserName = \"Safari\";" +
			"fullVersion = navAgent.substring(versionOffset+7);" +
			"if ((versionOffset=navAgent.indexOf(\"Version\"))!=-1)" +
			"fullVersion = navAgent.substring(versionOffset+8);" +
			"} else if ((versionOffset=navAgent.indexOf(\"Firefox\"))!=-1) {" +
			"browserName = \"Firefox\";" +
			"fullVersion = navAgent.substring(versionOffset+8);" +
			"} else if ( (nameOffset=navAgent.lastIndexOf(' ')+1) <" +
			"(versionOffset=navAgent.lastIndexOf('/')) ) {" +
			"browserName = navAgent.substring(nameOffset,versionOffset);" +
			"fullVersion = navAgent.substring(versionOffset+1);" +
			"if (browserName.toLowerCase()==browserName.toUpperCase()) {" +
			"browserName = navigator.appName;" +
			"}" +
			"}" +
			"if ((versionIndex = fullVersion.indexOf(\";\"))!=-1)" +
			"fullVersion = fullVersion.substring(0, versionIndex);" +
			"if ((versionIndex = fullVersion.indexOf(\" \"))!=-1)" +
			"fullVersion=fullVersion.substring(0, versionIndex);" +
			"majorVersion = parseInt(''+fullVersion,10);" +
			"if (isNaN(majorVersion)) {" +
			"fullVersion  = ''+parseFloat(navigator.appVersion);" +
			"majorVersion = parseInt(navigator.appVersion,10);" +
			"}" +
			"var webkitversion = 0;" +
			"var webkitregexp = /Safari\\/([\\d.]+)/;" +
			"var webkitresult = webkitregexp.exec(navigator.userAgent);" +
			"if(webkitresult) {" +
			"webkitversion = parseFloat(webkitresult[1]);" +
			"}" +
			"var is_tablet = !!navigator.userAgent.match(/(iPad|SCH-I800|xoom|kindle)/i);" +
			"var is_phone = !is_tablet && !!navigator.userAgent.match(/(iPhone|iPod|blackberry|android 0.5|htc|lg|midp|mmp|mobile|nokia|opera mini|palm|pocket|psp|sgh|smartphone|symbian|treo mini|Playstation Portable|SonyEricsson|Samsung|MobileExplorer|PalmSource|Benq|Windows Phone|Windows Mobile|IEMobile|Windows CE|Nintendo Wii)/i);" +
			"var is_mobile = is_tablet || is_phone;" +
			"var d1 = new Date(), d2 = new Date();" +
			"d1.setMonth(0); d1.setDate(1); d2.setMonth(6); d2.setDate(1);" +
			"var tzoffset = -(new Date().getTimezoneOffset()) / 60;" +
			"var observesdst = (d1.getTimezoneOffset() !== d2.getTimezoneOffset());" +
			"var now = new Date();" +
			"var jsonOutput = {" +
			"app_id: appId," +
			"versionString: navigator.appVersion," +
			"browserName: browserName," +
			"platform: navigator.platform," +
			"isTablet: is_tablet," +
			"isPhone: is_phone," +
			"isMobile: is_mobile," +
			"vendor: navigator.vendor," +
			"fullVersion: fullVersion," +
			"majorVersion: majorVersion," +
			"webkitVersion: webkitversion," +
			"browserCodename: navigator.appCodeName," +
			"genericBrowserName: navigator.appName," +
			"cookieEnabled: navigator.cookieEnabled," +
			"userAgent: navigator.userAgent," +
			"tzOffset: tzoffset," +
			"observesDST: observesdst," +
			"availHeight: window.screen.availHeight," +
			"availWidth: window.screen.availWidth," +
			"screenHeight: window.screen.height," +
			"screenWidth: window.screen.width," +
			"colorDepth: window.screen.colorDepth," +
			"pixelDepth: window.screen.pixelDepth," +
			"language: navigator.language" +
			"};" +
			"if (getMyIP)" +
			"loadMyIP(jsonOutput);" +
			"if (getLocationData && supportgeolocation) {" +
			"navigator.geolocation.getCurrentPosition(getLocationSuccess,getLocationFailure);" +
			"} else {" +
			"generateOutput();" +
			"}" +
			"</script>" +
			"</body>" +
			"</html>";}
