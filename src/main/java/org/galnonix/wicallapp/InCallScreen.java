/*
 * A SIP dialer screen: a twelve-key pad with a country-code label, a country picker drawer,
 * contact import, and two fullscreen dialogs, one for in-call controls and one for sending DTMF
 * digits. onCreateView inflates the pad and calls initInCallScreen, which wires every listener and
 * registers the broadcast receiver. onStart then seeds mDigits with a calling code derived from
 * the network or locale country. Each key edit goes through appendDigit or removeDigit, which
 * rerun a prefix lookup that relabels mCountry. Dialing logs the number through DBHelper, shows
 * the in-call dialog and hands a SIP URI to pjsua. Comma-separated status broadcasts then drive
 * call_id, the call timer, the dialogs and the audio mode until onDestroy stops the timer and
 * unregisters the receiver.
 */
package org.galnonix.wicallapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.galnonix.wicallapp.adapter.CountryAdapter;
import org.galnonix.wicallapp.model.CountryModel;
import org.galnonix.wicallapp.model.DBHelper;
import org.galnonix.wicallapp.util.DummyContent;

/**
 * Implements both click interfaces so the keypad buttons and the country label can share one
 * onClick. The long press on zero uses its own listener.
 */
public class InCallScreen extends Fragment
		implements
			View.OnClickListener,
			View.OnLongClickListener {

	ViewGroup mMainFrame;
	ViewGroup mInCallPanel;
	EditText mDigits;
	TextView mStats;
	TextView mCodec;
	TextView mCountry;
	TextView callerid;
	TextView call_time;
	boolean first;
	boolean handlerset = false;
	/**
	 * Reset to false at the start of each appendDigit and removeDigit pass. Any matching prefix
	 * rule sets it to true, and if it is still false afterwards the label becomes "Unknown Country
	 * >".
	 */
	boolean userPutCorrectCountry;
	/**
	 * Filled in onStart from DummyContent. appendDigit and removeDigit walk it in list order, so
	 * the first entry whose code prefixes the field wins there.
	 */
	ArrayList<CountryModel> countries;
	private ArrayList<String> mCountryCodes;
	/**
	 * Holds a three-letter ISO country code once onStart has converted the network or locale
	 * country.
	 */
	private String countryCodevalue;
	/**
	 * Created only when a CALL_IS_CONNECTED_UAC event arrives. Every removeCallbacks on it is
	 * guarded by handlerset because it stays null until then.
	 */
	Handler timerHandler;
	AudioManager am;

	SlidingDrawer mDialerDrawer;
	final int MSG_ANSWER = 1;
	final int MSG_ANSWER_SPEAKER = 2;
	final int MSG_BACK = 3;
	final int MSG_TICK = 4;
	final int MSG_POPUP = 5;
	final int MSG_ACCEPT = 6;
	final int MSG_ACCEPT_FORCE = 7;
	final int SCREEN_OFF_TIMEOUT = 12000;
	/**
	 * Mirrors the current length of mDigits after every edit. removeDigit reads it to find the
	 * last character to delete.
	 */
	int len = 0;
	boolean running;
	ToneGenerator tg = null;
	long time;
Dialog dialog_incall;
Dialog dialog_dtmf;
ImageButton mute_active_call;
ImageButton activate_speaker;
ImageButton dtmf_pad;
ImageButton end_active_call;
ImageButton answer_button;
ImageButton hangup_button;
ImageButton one_dtmf;
ImageButton two_dtmf;
ImageButton three_dtmf;
ImageButton four_dtmf;
ImageButton five_dtmf;
ImageButton six_dtmf;
ImageButton seven_dtmf;
ImageButton eight_dtmf;
ImageButton nine_dtmf;
ImageButton zero_dtmf;
ImageButton star_dtmf;
ImageButton pound_dtmf;
ImageButton dtmf_pad_back;
TextView answer_callerid;
/**
 * Wall-clock milliseconds captured when the call connects. timerRunnable subtracts it from the
 * current time to get the elapsed duration.
 */
long startTime;
/**
 * Set by onStart when the device country matched a list entry, and by a drawer pick. When onStart
 * finds it false, it falls back to a bare "+" and "Select Country >".
 */
boolean is_country_code_set_on_phone = false;
private ListView mDrawerList;
private DrawerLayout mDrawerLayout;
/**
 * Built by prepareNavigationDrawerItems before the adapter is set. A drawer click position indexes
 * straight into this list.
 */
private List<CountryModel> mDrawerItems;

/**
 * Five-character prefixes of the form "+1" plus three digits. They are tested with contains()
 * against the whole field, so they only match when the field is exactly such a string, for example
 * "+1212". Some entries also appear in CanadaCodes or PuertoRico, and because those lists are
 * checked later, they take the label: "+1204" ends as "Canada(+1) >".
 */
private ArrayList<String> USACodes = new ArrayList<String>(Arrays.asList(
        "+1201",
        "+1202",
        "+1203",
        "+1204",
        "+1205",
        "+1206",
        "+1207",
        "+1208",
        "+1209",
        "+1210",
        "+1211",
        "+1212",
        "+1213",
        "+1214",
        "+1215",
        "+1216",
        "+1217",
        "+1218",
        "+1219",
		"+1224",
	    "+1225",
	    "+1226",
	    "+1228",
	    "+1229",
	    "+1231",
	    "+1234",
	    "+1236",
	    "+1239",
	    "+1240",
	    "+1242",
	    "+1246",
	    "+1248",
	    "+1250",
	    "+1251",
	    "+1252",
	    "+1253",
	    "+1254",
	    "+1256",
	    "+1260",
	    "+1262",
	    "+1264",
	    "+1267",
	    "+1268",
	    "+1269",
	    "+1270",
	    "+1276",
	    "+1278",
	    "+1281",
	    "+1283",
	    "+1284",
	    "+1289",
	    "+1301",
	    "+1302",
	    "+1303",
	    "+1304",
	    "+1305",
	    "+1306",
	    "+1307",
	    "+1308",
	    "+1309",
	    "+1310",
	    "+1311",
	    "+1312",
	    "+1313",
	    "+1314",
	    "+1315",
	    "+1316",
	    "+1317",
	    "+1318",
	    "+1319",
	    "+1320",
	    "+1321",
	    "+1323",
	    "+1325",
	    "+1330",
	    "+1331",
	    "+1334",
	    "+1336",
	    "+1337",
	    "+1339",
	    "+1340",
	    "+1341",
	    "+1343",
	    "+1345",
	    "+1347",
	    "+1351",
	    "+1352",
	    "+1360",
	    "+1361",
	    "+1365",
	    "+1369",
	    "+1380",
	    "+1385",
	    "+1386",
	    "+1401",
	    "+1402",
	    "+1403",
	    "+1404",
	    "+1405",
	    "+1406",
	    "+1407",
	    "+1408",
	    "+1409",
	    "+1410",
	    "+1411",
	    "+1412",
	    "+1413",
	    "+1414",
	    "+1415",
	    "+1416",
	    "+1417",
	    "+1418",
	    "+1419",
	    "+1423",
	    "+1424",
	    "+1425",
	    "+1430",
	    "+1431",
	    "+1432",
	    "+1434",
	    "+1435",
	    "+1437",
	    "+1438",
	    "+1440",
	    "+1441",
	    "+1442",
	    "+1443",
        "+1450",
        "+1456",
        "+1464",
        "+1469",
		"+1470",
	    "+1473",
	    "+1475",
	    "+1478",
	    "+1479",
	    "+1480",
	    "+1481",
	    "+1484",
	    "+1500",
        "+1501",
        "+1502",
        "+1503",
        "+1504",
        "+1505",
        "+1506",
        "+1507",
        "+1508",
        "+1509",
        "+1510",
        "+1511",
        "+1512",
        "+1513",
        "+1514",
        "+1515",
        "+1516",
        "+1517",
        "+1518",
        "+1519",
        "+1520",
        "+1530",
        "+1539",
        "+1540",
        "+1541",
        "+1548",
        "+1551",
        "+1555",
        "+1557",
        "+1559",
	    "+1561",
	    "+1562",
	    "+1563",
	    "+1564",
	    "+1567",
	    "+1570",
	    "+1571",
	    "+1573",
	    "+1574",
	    "+1575",
	    "+1579",
	    "+1580",
	    "+1585",
	    "+1586",
	    "+1587",
	    "+1600",
	    "+1601",
	    "+1602",
	    "+1603",
	    "+1604",
	    "+1605",
	    "+1606",
	    "+1607",
	    "+1608",
	    "+1609",
	    "+1610",
	    "+1611",
	    "+1612",
	    "+1613",
	    "+1614",
	    "+1615",
	    "+1616",
	    "+1617",
	    "+1618",
	    "+1619",
	    "+1620",
	    "+1623",
	    "+1626",
	    "+1627",
	    "+1628",
	    "+1629",
	    "+1630",
	    "+1631",
	    "+1636",
	    "+1639",
	    "+1641",
	    "+1646",
	    "+1647",
	    "+1649",
	    "+1650",
	    "+1651",
	    "+1657",
	    "+1660",
	    "+1661",
	    "+1662",
	    "+1664",
	    "+1669",
	    "+1670",
	    "+1671",
	    "+1678",
	    "+1679",
	    "+1681",
	    "+1682",
	    "+1684",
	    "+1689",
	    "+1700",
	    "+1701",
	    "+1702",
	    "+1703",
	    "+1704",
	    "+1705",
	    "+1706",
	    "+1707",
	    "+1708",
	    "+1709",
		"+1710",
		"+1711",
		"+1712",
		"+1713",
		"+1714",
		"+1715",
		"+1716",
		"+1717",
		"+1718",
		"+1719",
        "+1720",
        "+1721",
        "+1724",
        "+1725",
        "+1727",
        "+1731",
        "+1732",
        "+1734",
        "+1737",
        "+1740",
        "+1747",
        "+1754",
        "+1757",
        "+1758",
        "+1760",
        "+1762",
        "+1763",
        "+1764",
        "+1765",
        "+1767",
        "+1769",
        "+1770",
	    "+1772",
	    "+1773",
	    "+1774",
	    "+1775",
	    "+1778",
	    "+1779",
	    "+1780",
	    "+1781",
	    "+1782",
	    "+1784",
	    "+1785",
	    "+1786",
	    "+1787",
	    "+1800",
	    "+1801",
	    "+1802",
	    "+1803",
	    "+1804",
	    "+1805",
	    "+1806",
	    "+1807",
	    "+1808",
	    "+1809",
	    "+1810",
	    "+1811",
	    "+1812",
		"+1813",
		"+1814",
		"+1815",
		"+1816",
		"+1817",
		"+1818",
		"+1819",
		"+1822",
		"+1825",
		"+1828",
        "+1829",
        "+1830",
        "+1831",
        "+1832",
        "+1833",
        "+1835",
        "+1843",
        "+1844",
        "+1845",
        "+1847",
	    "+1848",
	    "+1849",
	    "+1850",
	    "+1855",
	    "+1856",
	    "+1857",
	    "+1858",
	    "+1859",
	    "+1860",
	    "+1862",
	    "+1863",
	    "+1864",
	    "+1865",
	    "+1866",
	    "+1867",
	    "+1868",
	    "+1869",
	    "+1870",
	    "+1872",
	    "+1873",
	    "+1876",
	    "+1877",
	    "+1878",
	    "+1880",
	    "+1881",
	    "+1882",
	    "+1888",
	    "+1898",
        "+1900",
        "+1901",
        "+1902",
        "+1903",
        "+1904",
        "+1905",
        "+1906",
        "+1907",
	    "+1908",
	    "+1909",
	    "+1910",
	    "+1911",
	    "+1912",
	    "+1913",
	    "+1914",
	    "+1915",
	    "+1916",
	    "+1917",
	    "+1918",
	    "+1919",
	    "+1920",
	    "+1925",
	    "+1927",
	    "+1928",
	    "+1931",
	    "+1935",
	    "+1936",
	    "+1937",
	    "+1939",
	    "+1940",
	    "+1941",
	    "+1947",
	    "+1949",
	    "+1951",
	    "+1952",
	    "+1954",
	    "+1956",
	    "+1957",
	    "+1959",
	    "+1970",
	    "+1971",
	    "+1972",
	    "+1973",
	    "+1975",
	    "+1976",
	    "+1978",
	    "+1979",
	    "+1980",
	    "+1984",
	    "+1985",
	    "+1989",
	    "+1999"));

/**
 * Checked after USACodes in every lookup, so a shared prefix such as "+1204" or "+1905" ends up
 * labelled Canada.
 */
private ArrayList<String> CanadaCodes = new ArrayList<String>(Arrays.asList(
        "+1204",
        "+1226",
        "+1236",
        "+1249",
        "+1250",
        "+1289",
        "+1306",
        "+1343",
	    "+1365",
        "+1403",
        "+1416",
        "+1418",
        "+1431",
        "+1437",
        "+1438",
        "+1450",
	    "+1506",
	    "+1514",
	    "+1519",
	    "+1579",
	    "+1581",
	    "+1587",
	    "+1604",
        "+1613",
        "+1639",
        "+1647",
        "+1705",
        "+1709",
        "+1778",
	    "+1780",
	    "+1807",
	    "+1819",
	    "+1867",
	    "+1873",
	    "+1902",
	    "+1905"));
/**
 * Checked last, so "+1787" and "+1939", which also sit in USACodes, end up labelled Puerto Rico.
 */
private ArrayList<String> PuertoRico = new ArrayList<String>(Arrays.asList(
        "+1787",
        "+1939"));
Thread t;
/**
 * Set from the second token of CALL_IS_EARLY_UAC. Mute, unmute and every DTMF send pass it to
 * pjsua, so before that event it holds the default 0.
 */
int call_id;
/**
 * First created in init_dtmf_listener so the DTMF keys work as soon as the dialog exists. onStart
 * replaces it with a fresh instance.
 */
private ToneGen tonegen = null;
/**
 * The toggle flags below record the current state of the mute, speaker and DTMF-dialog buttons.
 * reset_buttons_and_audio_mode clears the mute and speaker flags at call end.
 */
boolean mute_enabled = false;
boolean speaker_enabled = false;
boolean dtmf_enabled = false;
private BroadcastReceiver receiver;
/**
 * Only broadcasts with this action reach the receiver built in registerrecv. That registration
 * also requires the sender to hold the CONST.EVENTS permission.
 */
public static final String MESSAGE_RECEIVED_ACTION =
		"com.vaani.MESSAGE_RECEIVED_ACTION";
public static final String MESSAGE_NUMBER = "com.vaani.MESSAGE_NUMBER";
/**
 * Extra key whose string value carries "EVENT" or "EVENT,argument". The receiver splits it on
 * commas.
 */
public static final String MESSAGE_EXTRA = "com.vaani.MESSAGE_EXTRA";
String Subs_num = null;
/**
 * Holds the last split broadcast payload. Index 0 is the event name and index 1, where the event
 * has one, is an account string or a call id.
 */
String[] msg_list;
/**
 * Preference key under which a REG_AGAIN_SUCCESS event stores its second token.
 */
public static final String Sip_account = "sip_acc";
public static final String Username = "userKey";
SharedPreferences sharedpreferences;
final String MyPREFERENCES = "MyPrefs";
/**
 * Replaced with a new DBHelper on every dial, just before the outgoing call is logged.
 */
DBHelper mydb;
SensorManager sensorManager;
Sensor proximitySensor;
Boolean user_info_received = false;
int oldtimeout;

public static boolean started = false;

/**
 * Creates a new fragment instance with no arguments.
 */
public static InCallScreen newInstance() {
	return new InCallScreen();
}

		@Override
		public void onStop() {
			super.onStop();
		}

	/**
	 * Runs after onCreateView, so mDigits and mCountry already exist. It prefills the dial field
	 * with a country code and resets the tone generator.
	 */
	@Override
	public void onStart() {
		super.onStart();
		TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		Locale l = null;
		// Devices without a phone radio fall back to the configured locale's country. Otherwise
		// the two-letter network country is uppercased and wrapped in a Locale to get its
		// three-letter form, e.g. "us" becomes "US" and then "USA".
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			l = getActivity().getResources().getConfiguration().locale;
			countryCodevalue = l.getISO3Country();
		} else {
			countryCodevalue = manager.getNetworkCountryIso().toUpperCase();
			l = new Locale("",countryCodevalue);
			countryCodevalue = l.getISO3Country();
		}
		// The loop has no break, so when several entries' ISO codes contain the value, the last
		// one decides the text. The isEmpty check skips matching when no country code could be
		// derived.
		countries = DummyContent.getCountryList(getActivity());
		for (CountryModel d : countries) {
			if (d.getIsoCode() != null && !countryCodevalue.isEmpty() && d.getIsoCode().contains(countryCodevalue)) {
				mDigits.setText(d.getCountryCode());
				is_country_code_set_on_phone = true;
				// Kept in step with the prefilled text so a later removeDigit deletes from the
				// right end.
				len = mDigits.getText().length();
				mCountry.setText(d.getCountryName() + "("+d.getCountryCode()+") >");
			}
		}
		// Without a matched country the field starts as "+". This keeps the invariant that the
		// dial string begins with the character onClick strips before dialing.
		if(!is_country_code_set_on_phone) {
			mDigits.setText("+");
			mCountry.setText("Select Country >");
			len = mDigits.getText().length();
		}
		running = true;
		// Replaces the instance created in init_dtmf_listener. Keypad and DTMF tones both use
		// whichever instance is current.
		tonegen = new ToneGen();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	void moveBack(){
		onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called once from onCreateView with the inflated keypad. The drawer and its list are looked
	 * up on the activity, so the activity layout must contain drawer_layout and list_view.
	 * Everything the receiver later touches, including both dialogs, their buttons and the
	 * preferences, is created here before registerrecv runs last.
	 */
	public void initInCallScreen(LinearLayout wrapper) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,0);
		mDigits = (EditText) wrapper.findViewById(R.id.digits);
		mCountry = (TextView) wrapper.findViewById(R.id.country_text);
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) getActivity().findViewById(R.id.list_view);
		// prepareNavigationDrawerItems must run before setAdapter because the adapter is given
		// mDrawerItems directly.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		prepareNavigationDrawerItems();
		mDrawerList.setAdapter(new CountryAdapter(getActivity(), mDrawerItems, true));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mCountry.setOnClickListener(this);

		// Hash map registration
		mDisplayMap.put(R.id.one, '1');
		// Digits and symbols map to themselves. 'a', 'b' and 'c' are control codes that onClick
		// turns into backspace, contact pick and dial. The maps are static, so every new instance
		// re-puts the same pairs.
		mDisplayMap.put(R.id.two, '2');
		mDisplayMap.put(R.id.three, '3');
		mDisplayMap.put(R.id.four, '4');
		mDisplayMap.put(R.id.five, '5');
		mDisplayMap.put(R.id.six, '6');
		mDisplayMap.put(R.id.seven, '7');
		mDisplayMap.put(R.id.eight, '8');
		mDisplayMap.put(R.id.nine, '9');
		mDisplayMap.put(R.id.zero, '0');
		mDisplayMap.put(R.id.pound, '#');
		mDisplayMap.put(R.id.star, '*');
		mDisplayMap.put(R.id.back_btn, 'a');
		mDisplayMap.put(R.id.contact_btn, 'b');
		mDisplayMap.put(R.id.dial_call, 'c');
		// Maps each keypad character, including the three control codes, to a ToneGenerator DTMF
		// tone constant.
		mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
		mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
		mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
		mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
		mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
		mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
		mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
		mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
		mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
		mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
		mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
		mToneMap.put('*', ToneGenerator.TONE_DTMF_S);
		mToneMap.put('a', ToneGenerator.TONE_DTMF_B);
		mToneMap.put('b', ToneGenerator.TONE_DTMF_C);
		mToneMap.put('c', ToneGenerator.TONE_DTMF_D);
		// Two fullscreen dialogs are swapped during a call: the answer_call_pad controls and the
		// dtmf_key_send keypad. Their content views must be set before findViewById can return
		// their buttons.
		dialog_incall = new Dialog(getActivity(),
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog_incall.setContentView(R.layout.answer_call_pad);
		dialog_dtmf = new Dialog(getActivity(),
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog_dtmf.setContentView(R.layout.dtmf_key_send);
		mute_active_call = (ImageButton) dialog_incall.findViewById(R.id.mute_call);
		activate_speaker = (ImageButton) dialog_incall.findViewById(R.id.speaker);
		answer_callerid = (TextView) dialog_incall.findViewById(R.id.call_num);
		call_time = (TextView) dialog_incall.findViewById(R.id.call_time);
		dtmf_pad_back = (ImageButton) dialog_dtmf.findViewById(R.id.dtmf_pad_back);
		dtmf_pad = (ImageButton) dialog_incall.findViewById(R.id.dtmf_pad);
		end_active_call = (ImageButton) dialog_incall.findViewById(R.id.hangup_active_call);
		sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Must follow the dialog_dtmf setup because it looks up the DTMF buttons inside that
		// dialog.
		init_dtmf_listener();
		// Every id in mDisplayMap must exist in the inflated keypad layout, since the result is
		// used without a null check. HashMap iteration order is unspecified, so wiring order is
		// arbitrary.
		for (int id : mDisplayMap.keySet()) {
			View button = wrapper.findViewById(id);
			button.setOnClickListener(this);
			// Long-pressing zero inserts '+' instead of '0'. Returning true consumes the press, so
			// the normal click does not also append '0'.
			if (id == R.id.zero) {
				button.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						appendDigit('+');
						len = mDigits.getText().length();
						return true;
					}
				});
			}
		}
		// Hides the control dialog and shows the DTMF dialog. dtmf_enabled ensures a repeated tap
		// does nothing while the DTMF dialog is already up.
		dtmf_pad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!dtmf_enabled) {
					dialog_incall.dismiss();
					dialog_dtmf.show();
					dtmf_enabled = true;
				}
			}
		});
		// Reverses the swap above and clears dtmf_enabled so the pad button works again.
		dtmf_pad_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dtmf_enabled) {
					dialog_incall.show();
					dialog_dtmf.dismiss();
					dtmf_enabled = false;
				}
			}
		});
		// Asks pjsua to hang up, then closes the dialog. The timer is stopped only when handlerset
		// is true, because timerHandler is still null before the call connected. Finishing the
		// activity ends the screen.
		end_active_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pjsua.pjsuaHangupcall();
                dialog_incall.dismiss();
				if (handlerset)
					timerHandler.removeCallbacks(timerRunnable);
				getActivity().finish();
			}
		});
		// Each tap flips mute_enabled and pairs the icon change with the matching pjsua mute or
		// unmute on call_id.
		mute_active_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mute_enabled) {
					mute_active_call.setImageResource(R.drawable.unmute);
					mute_active_call.setBackgroundResource(R.drawable.btn_undial);
					pjsua.pjsuaCallMute(call_id);
					mute_enabled = true;

				} else {
					mute_active_call.setImageResource(R.drawable.mute);
					mute_active_call.setBackgroundResource(R.drawable.btn_dial);
					mute_enabled = false;
					pjsua.pjsuaCallUnMute(call_id);
				}
			}
		});
		TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// Devices without a phone radio get the speaker button hidden and no listener attached.
		// reset_buttons_and_audio_mode then leaves its state alone.
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			activate_speaker.setVisibility(View.INVISIBLE);
		} else {
			activate_speaker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!speaker_enabled) {
						activate_speaker.setImageResource(R.drawable.unspeaker);
						activate_speaker.setBackgroundResource(R.drawable.btn_undial);
						am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
						// The audio mode is set to in-call before switching the speakerphone, on
						// both the on and the off path.
						am.setMode(AudioManager.MODE_IN_CALL);
						am.setSpeakerphoneOn(true);
						speaker_enabled = true;
					} else {
						activate_speaker.setImageResource(R.drawable.speaker);
						activate_speaker.setBackgroundResource(R.drawable.btn_dial);
						speaker_enabled = false;
						am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
						am.setMode(AudioManager.MODE_IN_CALL);
						am.setSpeakerphoneOn(false);
					}
				}
			});
		}
		// Registered last so every field the receiver uses already exists.
		registerrecv();
	}

	private static final HashMap<Integer, Character> mDisplayMap =
            new HashMap<Integer, Character>();

	private static final HashMap<Character, Integer> mToneMap =
            new HashMap<Character, Integer>();

	/**
	 * Handles both the keypad keys found in mDisplayMap and the country label. Key presses edit or
	 * dial, then play a tone.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (mDisplayMap.containsKey(viewId)) {
			// Each mapped value is a single character, so contains() on its string form works as
			// an equality test against the control codes.
			if (mDisplayMap.get(viewId).toString().contains("a") || mDisplayMap.get(viewId).toString().contains("b") || mDisplayMap.get(viewId).toString().contains("c")) {
				if (mDisplayMap.get(viewId).toString().contains("a")) {
					removeDigit();
				} else if (mDisplayMap.get(viewId).toString().contains("b")) {
					// Request code 1999 must match the check in onActivityResult, which reads the
					// picked phone number.
					Uri uri = Uri.parse("content://contacts");
					Intent intent = new Intent(Intent.ACTION_PICK, uri);
					intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					startActivityForResult(intent, 1999);
				} else if (mDisplayMap.get(viewId).toString().contains("c")) {
                    // With no connection the method returns after the alert, before any logging or
                    // dialing.
                    CheckInternet chkinternet = new CheckInternet();
                    if(!chkinternet.isAvailable()) {
                        ShowAlert infoerror = new ShowAlert();
                        infoerror.show("Active internet connection is not available.",getActivity());
                        return;
                    }
                    if (mDigits.getText().length() == 0)
                        return;
                    // Drops the first character, the '+' that onStart, the drawer and contact
                    // import place at the front. For example, "+441234" is dialed as "441234".
                    String numbertocall = mDigits.getText().toString().substring(1);
                    answer_callerid = (TextView) dialog_incall.findViewById(R.id.call_num);
                    call_time = (TextView) dialog_incall.findViewById(R.id.call_time);
                    answer_callerid.setText(numbertocall);
                    Date date = new Date();
                    // The call is logged as "Outgoing" with the current time in Timestamp string
                    // form before the call is attempted.
                    mydb = new DBHelper(getActivity());
                    mydb.getWritableDatabase();
                    mydb.insertContact(numbertocall, new Timestamp(date.getTime()).toString(),
                            "Outgoing");
                    // The in-call dialog is shown before pjsua is asked to call, so the receiver's
                    // "Ringing" and timer updates land on visible views.
                    dialog_incall.show();
                    pjsua.pjsuaMakecall("sip:"+numbertocall+"@"+"sip.voip.example");
				}
			} else {
				appendDigit(mDisplayMap.get(viewId));
			}
			// Runs after every mapped key, including dial and contacts, so len always matches the
			// field.
			len = mDigits.getText().length();
			// Plays a tone for every mapped key except dial. The backspace and contacts codes 'a'
			// and 'b' are passed to genTone as well.
			if (!mDisplayMap.get(viewId).toString().contains("c"))
				tonegen.genTone(mDisplayMap.get(viewId));
		}
		if (tg != null) {
			tg.release();
		}
		// country_text is not in mDisplayMap, so this branch is the only thing a tap on the label
		// does: it opens the country drawer.
		if (viewId == R.id.country_text) {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	/**
	 * Appends one character and relabels mCountry only while the field is shorter than six
	 * characters, so longer numbers keep their last label. Later checks overwrite earlier ones:
	 * the generic list match, then "+44", then any "+1" start, then exact matches in USACodes,
	 * CanadaCodes and PuertoRico. Typing "+1204" goes through United States twice and ends as
	 * "Canada(+1) >".
	 */
	void appendDigit(char c) {
		mDigits.getText().append(c);
		userPutCorrectCountry = false;
		if(mDigits.getText().length()<6){
			String mDigitContents = mDigits.getText().toString();
			// Both tests reduce to an exact "+1", which skips the generic list scan. The "+1"
			// check below then labels it United States.
			if(mDigitContents.equals("+1") && mDigitContents.startsWith("+1")) {
			}
			else {
				// The break keeps the first entry in list order whose code prefixes the field. A
				// shorter code earlier in the list can therefore win over a longer, more specific
				// one.
				for (CountryModel d : countries) {
					if (mDigitContents.startsWith(d.getCountryCode())) {
						mCountry.setText(d.getCountryName() + "(" + d.getCountryCode() + ") >");
						userPutCorrectCountry = true;
						break;
					}
				}
			}
			if(mDigitContents.startsWith("+44")){
				mCountry.setText("United Kingdom(+44) >");
				userPutCorrectCountry = true;
			}
			if(mDigitContents.startsWith("+1")){
				mCountry.setText("United States(+1) >");
				userPutCorrectCountry = true;
			}
			if(USACodes.contains(mDigitContents)){
				mCountry.setText("United States(+1) >");
				userPutCorrectCountry = true;
			}
			if(CanadaCodes.contains(mDigitContents)){
				mCountry.setText("Canada(+1) >");
				userPutCorrectCountry = true;
			}
			if(PuertoRico.contains(mDigitContents)){
				mCountry.setText("Puerto Rico(+1) >");
				userPutCorrectCountry = true;
			}
			if(!userPutCorrectCountry) {
				mCountry.setText("Unknown Country >");
			}
		}
		len = mDigits.getText().length();
	}

	/**
	 * Deletes the last character when there is one and reruns the same relabelling chain as
	 * appendDigit. An empty field is left untouched. Deleting down to "+" finds no prefix match
	 * and shows "Unknown Country >".
	 */
	void removeDigit() {
		len = mDigits.getText().length();
		len = mDigits.getText().length();
		if (len > 0) {
			mDigits.getText().delete(len - 1, len);
			userPutCorrectCountry = false;
			if(mDigits.getText().length()<6){
				String mDigitContents = mDigits.getText().toString();
				if(mDigitContents.equals("+1") && mDigitContents.startsWith("+1")) {
				}
				else {
					for (CountryModel d : countries) {
						if (mDigitContents.startsWith(d.getCountryCode())) {
							mCountry.setText(d.getCountryName() + "(" + d.getCountryCode() + ") >");
							userPutCorrectCountry = true;
							break;
						}
					}
				}
				if(mDigitContents.startsWith("+44")){
					mCountry.setText("United Kingdom(+44) >");
					userPutCorrectCountry = true;
				}
				if(mDigitContents.startsWith("+1")){
					mCountry.setText("United States(+1) >");
					userPutCorrectCountry = true;
				}
				if(USACodes.contains(mDigitContents)){
					mCountry.setText("United States(+1) >");
					userPutCorrectCountry = true;
				}
				if(CanadaCodes.contains(mDigitContents)){
					mCountry.setText("Canada(+1) >");
					userPutCorrectCountry = true;
				}
				if(PuertoRico.contains(mDigitContents)){
					mCountry.setText("Puerto Rico(+1) >");
					userPutCorrectCountry = true;
				}
				if(!userPutCorrectCountry) {
					mCountry.setText("Unknown Country >");
				}
			}
			len = mDigits.getText().length();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	/**
	 * Inflates the keypad into a fresh LinearLayout and wires it through initInCallScreen before
	 * returning it. onStart can then safely write into mDigits and mCountry.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout wrapper = new LinearLayout(getActivity());
		inflater.inflate(R.layout.dtmf_twelve_key_dialer, wrapper, true);
		initInCallScreen(wrapper);
		return wrapper;
	}

	/**
	 * Rebuilds the drawer list of 248 entries, ids 0 to 247, each holding a calling code, a
	 * display name and a three-letter ISO code. Several entries share a code, such as "+1", "+44",
	 * "+7" and "+61". A drawer pick then uses the chosen entry's own name rather than a prefix
	 * lookup.
	 */
	private void prepareNavigationDrawerItems() {
		mDrawerItems = new ArrayList<CountryModel>();
		mDrawerItems.add(new CountryModel(0, "+93", "Afghanistan", "AFG"));
		mDrawerItems.add(new CountryModel(1, "+358","Aland Islands","ALA"));
		mDrawerItems.add(new CountryModel(2, "+355","Albania","ALB"));
		mDrawerItems.add(new CountryModel(3, "+213","Algeria","DZA"));
		mDrawerItems.add(new CountryModel(4, "+1684","American Samoa","ASM"));
		mDrawerItems.add(new CountryModel(5, "+376","Andorra","AND"));
		mDrawerItems.add(new CountryModel(6, "+244","Angola","AGO"));
		mDrawerItems.add(new CountryModel(7, "+1264","Anguilla","AIA"));
		mDrawerItems.add(new CountryModel(8, "+672","Antarctica","ATA"));
		mDrawerItems.add(new CountryModel(9, "+1268","Antigua and Barbuda","ATG"));
		mDrawerItems.add(new CountryModel(10, "+54","Argentina","ARG"));
		mDrawerItems.add(new CountryModel(11, "+374","Armenia","ARM"));
		mDrawerItems.add(new CountryModel(12, "+297","Aruba","ABW"));
		mDrawerItems.add(new CountryModel(13, "+61","Australia","AUS"));
		mDrawerItems.add(new CountryModel(14, "+43","Austria","AUT"));
		mDrawerItems.add(new CountryModel(15, "+994","Azerbaijan","AZE"));
		mDrawerItems.add(new CountryModel(16, "+1242","Bahamas","BHS"));
		mDrawerItems.add(new CountryModel(17, "+973","Bahrain","BHR"));
		mDrawerItems.add(new CountryModel(18, "+880","Bangladesh","BGD"));
		mDrawerItems.add(new CountryModel(19, "+1246","Barbados","BRB"));
		mDrawerItems.add(new CountryModel(20, "+375","Belarus","BLR"));
		mDrawerItems.add(new CountryModel(21, "+32","Belgium","BEL"));
		mDrawerItems.add(new CountryModel(22, "+501","Belize","BLZ"));
		mDrawerItems.add(new CountryModel(23, "+229","Benin","BEN"));
		mDrawerItems.add(new CountryModel(24, "+1441","Bermuda","BMU"));
		mDrawerItems.add(new CountryModel(25, "+975","Bhutan","BTN"));
		mDrawerItems.add(new CountryModel(26, "+591","Bolivia","BOL"));
		mDrawerItems.add(new CountryModel(27, "+599","Bonaire","BES"));
		mDrawerItems.add(new CountryModel(28, "+387","Bosnia and Herzegovina","BIH"));
		mDrawerItems.add(new CountryModel(29, "+267","Botswana","BWA"));
		mDrawerItems.add(new CountryModel(30, "+47","Bouvet Island","BVT"));
		mDrawerItems.add(new CountryModel(31, "+55","Brazil","BRA"));
		mDrawerItems.add(new CountryModel(32, "+246","British Indian Ocean Territory","IOT"));
		mDrawerItems.add(new CountryModel(33, "+1284","British Virgin Islands","VGB"));
		mDrawerItems.add(new CountryModel(34, "+673","Brunei Darussalam","BRN"));
		mDrawerItems.add(new CountryModel(35, "+359","Bulgaria","BGR"));
		mDrawerItems.add(new CountryModel(36, "+226","Burkina Faso","BFA"));
		mDrawerItems.add(new CountryModel(37, "+257","Burundi","BDI"));
		mDrawerItems.add(new CountryModel(38, "+225","C\u00c3\u00b4te d'Ivoire","CIV"));
		mDrawerItems.add(new CountryModel(39, "+855","Cambodia","KHM"));
		mDrawerItems.add(new CountryModel(40, "+237","Cameroon","CMR"));
		mDrawerItems.add(new CountryModel(41, "+1","Canada","CAN"));
		mDrawerItems.add(new CountryModel(42, "+238","Cape Verde","CPV"));
		mDrawerItems.add(new CountryModel(43, "+1345","Cayman Islands","CYM"));
		mDrawerItems.add(new CountryModel(44, "+236","Central African Republic","CAF"));
		mDrawerItems.add(new CountryModel(45, "+235","Chad","TCD"));
		mDrawerItems.add(new CountryModel(46, "+56","Chile","CHL"));
		mDrawerItems.add(new CountryModel(47, "+86","China","CHN"));
		mDrawerItems.add(new CountryModel(48, "+61","Christmas Island","CXR"));
		mDrawerItems.add(new CountryModel(49, "+61","Cocos (Keeling) Islands","CCK"));
		mDrawerItems.add(new CountryModel(50, "+57","Colombia","COL"));
		mDrawerItems.add(new CountryModel(51, "+269","Comoros","COM"));
		mDrawerItems.add(new CountryModel(52, "+242","Congo","COG"));
		mDrawerItems.add(new CountryModel(53, "+682","Cook Islands","COK"));
		mDrawerItems.add(new CountryModel(54, "+506","Costa Rica","CRI"));
		mDrawerItems.add(new CountryModel(55, "+385","Croatia","HRV"));
		mDrawerItems.add(new CountryModel(56, "+53","Cuba","CUB"));
		mDrawerItems.add(new CountryModel(57, "+599","Cura\u00c3\u00a7ao","CUW"));
		mDrawerItems.add(new CountryModel(58, "+357","Cyprus","CYP"));
		mDrawerItems.add(new CountryModel(59, "+420","Czech Republic","CZE"));
		mDrawerItems.add(new CountryModel(60, "+243","Democratic Republic of the Congo","COD"));
		mDrawerItems.add(new CountryModel(61, "+45","Denmark","DNK"));
		mDrawerItems.add(new CountryModel(62, "+253","Djibouti","DJI"));
		mDrawerItems.add(new CountryModel(63, "+1767","Dominica","DMA"));
		mDrawerItems.add(new CountryModel(64, "+1809","Dominican Republic","DOM"));
		mDrawerItems.add(new CountryModel(65, "+593","Ecuador","ECU"));
		mDrawerItems.add(new CountryModel(66, "+20","Egypt","EGY"));
		mDrawerItems.add(new CountryModel(67, "+503","El Salvador","SLV"));
		mDrawerItems.add(new CountryModel(68, "+240","Equatorial Guinea","GNQ"));
		mDrawerItems.add(new CountryModel(69, "+291","Eritrea","ERI"));
		mDrawerItems.add(new CountryModel(70, "+372","Estonia","EST"));
		mDrawerItems.add(new CountryModel(71, "+251","Ethiopia","ETH"));
		mDrawerItems.add(new CountryModel(72, "+500","Falkland Islands (Malvinas)","FLK"));
		mDrawerItems.add(new CountryModel(73, "+298","Faroe Islands","FRO"));
		mDrawerItems.add(new CountryModel(74, "+679","Fiji","FJI"));
		mDrawerItems.add(new CountryModel(75, "+358","Finland","FIN"));
		mDrawerItems.add(new CountryModel(76, "+33","France","FRA"));
		mDrawerItems.add(new CountryModel(77, "+594","French Guiana","GUF"));
		mDrawerItems.add(new CountryModel(78, "+689","French Polynesia","PYF"));
		mDrawerItems.add(new CountryModel(79, "+262","French Southern Territories","ATF"));
		mDrawerItems.add(new CountryModel(80, "+241","Gabon","GAB"));
		mDrawerItems.add(new CountryModel(81, "+220","Gambia","GMB"));
		mDrawerItems.add(new CountryModel(82, "+995","Georgia","GEO"));
		mDrawerItems.add(new CountryModel(83, "+49","Germany","DEU"));
		mDrawerItems.add(new CountryModel(84, "+233","Ghana","GHA"));
		mDrawerItems.add(new CountryModel(85, "+350","Gibraltar","GIB"));
		mDrawerItems.add(new CountryModel(86, "+30","Greece","GRC"));
		mDrawerItems.add(new CountryModel(87, "+299","Greenland","GRL"));
		mDrawerItems.add(new CountryModel(88, "+1473","Grenada","GRD"));
		mDrawerItems.add(new CountryModel(89, "+590","Guadeloupe","GLP"));
		mDrawerItems.add(new CountryModel(90, "+1671","Guam","GUM"));
		mDrawerItems.add(new CountryModel(91, "+502","Guatemala","GTM"));
		mDrawerItems.add(new CountryModel(92, "+44","Guernsey","GGY"));
		mDrawerItems.add(new CountryModel(93, "+224","Guinea","GIN"));
		mDrawerItems.add(new CountryModel(94, "+245","GuineaBissau","GNB"));
		mDrawerItems.add(new CountryModel(95, "+592","Guyana","GUY"));
		mDrawerItems.add(new CountryModel(96, "+509","Haiti","HTI"));
		mDrawerItems.add(new CountryModel(97, "+672","Heard Island and McDonald Mcdonald Islands","HMD"));
		mDrawerItems.add(new CountryModel(98, "+379","Holy See (Vatican City State)","VAT"));
		mDrawerItems.add(new CountryModel(99, "+504","Honduras","HND"));
		mDrawerItems.add(new CountryModel(100, "+852","Hong Kong","HKG"));
		mDrawerItems.add(new CountryModel(101, "+36","Hungary","HUN"));
		mDrawerItems.add(new CountryModel(102, "+354","Iceland","ISL"));
		mDrawerItems.add(new CountryModel(103, "+91","India","IND"));
		mDrawerItems.add(new CountryModel(104, "+62","Indonesia","IDN"));
		mDrawerItems.add(new CountryModel(105, "+98","Iran","IRN"));
		mDrawerItems.add(new CountryModel(106, "+964","Iraq","IRQ"));
		mDrawerItems.add(new CountryModel(107, "+353","Ireland","IRL"));
		mDrawerItems.add(new CountryModel(108, "+44","Isle of Man","IMN"));
		mDrawerItems.add(new CountryModel(109, "+972","Israel","ISR"));
		mDrawerItems.add(new CountryModel(110, "+39","Italy","ITA"));
		mDrawerItems.add(new CountryModel(111, "+1876","Jamaica","JAM"));
		mDrawerItems.add(new CountryModel(112, "+81","Japan","JPN"));
		mDrawerItems.add(new CountryModel(113, "+44","Jersey","JEY"));
		mDrawerItems.add(new CountryModel(114, "+962","Jordan","JOR"));
		mDrawerItems.add(new CountryModel(115, "+7","Kazakhstan","KAZ"));
		mDrawerItems.add(new CountryModel(116, "+254","Kenya","KEN"));
		mDrawerItems.add(new CountryModel(117, "+686","Kiribati","KIR"));
		mDrawerItems.add(new CountryModel(118, "+850","Korea","PRK"));
		mDrawerItems.add(new CountryModel(119, "+82","Korea","KOR"));
		mDrawerItems.add(new CountryModel(120, "+965","Kuwait","KWT"));
		mDrawerItems.add(new CountryModel(121, "+996","Kyrgyzstan","KGZ"));
		mDrawerItems.add(new CountryModel(122, "+856","Lao People's Democratic Republic","LAO"));
		mDrawerItems.add(new CountryModel(123, "+371","Latvia","LVA"));
		mDrawerItems.add(new CountryModel(124, "+961","Lebanon","LBN"));
		mDrawerItems.add(new CountryModel(125, "+266","Lesotho","LSO"));
		mDrawerItems.add(new CountryModel(126, "+231","Liberia","LBR"));
		mDrawerItems.add(new CountryModel(127, "+218","Libya","LBY"));
		mDrawerItems.add(new CountryModel(128, "+423","Liechtenstein","LIE"));
		mDrawerItems.add(new CountryModel(129, "+370","Lithuania","LTU"));
		mDrawerItems.add(new CountryModel(130, "+352","Luxembourg","LUX"));
		mDrawerItems.add(new CountryModel(131, "+853","Macao","MAC"));
		mDrawerItems.add(new CountryModel(132, "+389","Macedonia","MKD"));
		mDrawerItems.add(new CountryModel(133, "+261","Madagascar","MDG"));
		mDrawerItems.add(new CountryModel(134, "+265","Malawi","MWI"));
		mDrawerItems.add(new CountryModel(135, "+60","Malaysia","MYS"));
		mDrawerItems.add(new CountryModel(136, "+960","Maldives","MDV"));
		mDrawerItems.add(new CountryModel(137, "+223","Mali","MLI"));
		mDrawerItems.add(new CountryModel(138, "+356","Malta","MLT"));
		mDrawerItems.add(new CountryModel(139, "+692","Marshall Islands","MHL"));
		mDrawerItems.add(new CountryModel(140, "+596","Martinique","MTQ"));
		mDrawerItems.add(new CountryModel(141, "+222","Mauritania","MRT"));
		mDrawerItems.add(new CountryModel(142, "+230","Mauritius","MUS"));
		mDrawerItems.add(new CountryModel(143, "+262","Mayotte","MYT"));
		mDrawerItems.add(new CountryModel(144, "+52","Mexico","MEX"));
		mDrawerItems.add(new CountryModel(145, "+691","Micronesia","FSM"));
		mDrawerItems.add(new CountryModel(146, "+373","Moldova","MDA"));
		mDrawerItems.add(new CountryModel(147, "+377","Monaco","MCO"));
		mDrawerItems.add(new CountryModel(148, "+976","Mongolia","MNG"));
		mDrawerItems.add(new CountryModel(149, "+382","Montenegro","MNE"));
		mDrawerItems.add(new CountryModel(150, "+1664","Montserrat","MSR"));
		mDrawerItems.add(new CountryModel(151, "+212","Morocco","MAR"));
		mDrawerItems.add(new CountryModel(152, "+258","Mozambique","MOZ"));
		mDrawerItems.add(new CountryModel(153, "+95","Myanmar","MMR"));
		mDrawerItems.add(new CountryModel(154, "+264","Namibia","NAM"));
		mDrawerItems.add(new CountryModel(155, "+674","Nauru","NRU"));
		mDrawerItems.add(new CountryModel(156, "+977","Nepal","NPL"));
		mDrawerItems.add(new CountryModel(157, "+31","Netherlands","NLD"));
		mDrawerItems.add(new CountryModel(158, "+687","New Caledonia","NCL"));
		mDrawerItems.add(new CountryModel(159, "+64","New Zealand","NZL"));
		mDrawerItems.add(new CountryModel(160, "+505","Nicaragua","NIC"));
		mDrawerItems.add(new CountryModel(161, "+227","Niger","NER"));
		mDrawerItems.add(new CountryModel(162, "+234","Nigeria","NGA"));
		mDrawerItems.add(new CountryModel(163, "+683","Niue","NIU"));
		mDrawerItems.add(new CountryModel(164, "+672","Norfolk Island","NFK"));
		mDrawerItems.add(new CountryModel(165, "+1670","Northern Mariana Islands","MNP"));
		mDrawerItems.add(new CountryModel(166, "+47","Norway","NOR"));
		mDrawerItems.add(new CountryModel(167, "+968","Oman","OMN"));
		mDrawerItems.add(new CountryModel(168, "+92","Pakistan","PAK"));
		mDrawerItems.add(new CountryModel(169, "+680","Palau","PLW"));
		mDrawerItems.add(new CountryModel(170, "+970","Palestine","PSE"));
		mDrawerItems.add(new CountryModel(171, "+507","Panama","PAN"));
		mDrawerItems.add(new CountryModel(172, "+675","Papua New Guinea","PNG"));
		mDrawerItems.add(new CountryModel(173, "+595","Paraguay","PRY"));
		mDrawerItems.add(new CountryModel(174, "+51","Peru","PER"));
		mDrawerItems.add(new CountryModel(175, "+63","Philippines","PHL"));
		mDrawerItems.add(new CountryModel(176, "+870","Pitcairn","PCN"));
		mDrawerItems.add(new CountryModel(177, "+48","Poland","POL"));
		mDrawerItems.add(new CountryModel(178, "+351","Portugal","PRT"));
		mDrawerItems.add(new CountryModel(179, "+1","Puerto Rico","PRI"));
		mDrawerItems.add(new CountryModel(180, "+974","Qatar","QAT"));
		mDrawerItems.add(new CountryModel(181, "+262","Reunion","REU"));
		mDrawerItems.add(new CountryModel(182, "+40","Romania","ROU"));
		mDrawerItems.add(new CountryModel(183, "+7","Russian Federation","RUS"));
		mDrawerItems.add(new CountryModel(184, "+250","Rwanda","RWA"));
		mDrawerItems.add(new CountryModel(185, "+590","Saint Barthalemy","BLM"));
		mDrawerItems.add(new CountryModel(186, "+290","Saint Helena","SHN"));
		mDrawerItems.add(new CountryModel(187, "+1869","Saint Kitts and Nevis","KNA"));
		mDrawerItems.add(new CountryModel(188, "+1758","Saint Lucia","LCA"));
		mDrawerItems.add(new CountryModel(189, "+590","Saint Martin (French part)","MAF"));
		mDrawerItems.add(new CountryModel(190, "+508","Saint Pierre and Miquelon","SPM"));
		mDrawerItems.add(new CountryModel(191, "+1784","Saint Vincent and the Grenadines","VCT"));
		mDrawerItems.add(new CountryModel(192, "+685","Samoa","WSM"));
		mDrawerItems.add(new CountryModel(193, "+378","San Marino","SMR"));
		mDrawerItems.add(new CountryModel(194, "+239","Sao Tome and Principe","STP"));
		mDrawerItems.add(new CountryModel(195, "+966","Saudi Arabia","SAU"));
		mDrawerItems.add(new CountryModel(196, "+221","Senegal","SEN"));
		mDrawerItems.add(new CountryModel(197, "+381","Serbia","SRB"));
		mDrawerItems.add(new CountryModel(198, "+248","Seychelles","SYC"));
		mDrawerItems.add(new CountryModel(199, "+232","Sierra Leone","SLE"));
		mDrawerItems.add(new CountryModel(200, "+65","Singapore","SGP"));
		mDrawerItems.add(new CountryModel(201, "+1721","Sint Maarten (Dutch part)","SXM"));
		mDrawerItems.add(new CountryModel(202, "+421","Slovakia","SVK"));
		mDrawerItems.add(new CountryModel(203, "+386","Slovenia","SVN"));
		mDrawerItems.add(new CountryModel(204, "+677","Solomon Islands","SLB"));
		mDrawerItems.add(new CountryModel(205, "+252","Somalia","SOM"));
		mDrawerItems.add(new CountryModel(206, "+27","South Africa","ZAF"));
		mDrawerItems.add(new CountryModel(207, "+500","South Georgia and the South Sandwich Islands","SGS"));
		mDrawerItems.add(new CountryModel(208, "+211","South Sudan","SSD"));
		mDrawerItems.add(new CountryModel(209, "+34","Spain","ESP"));
		mDrawerItems.add(new CountryModel(210, "+94","Sri Lanka","LKA"));
		mDrawerItems.add(new CountryModel(211, "+249","Sudan","SDN"));
		mDrawerItems.add(new CountryModel(212, "+597","Suriname","SUR"));
		mDrawerItems.add(new CountryModel(213, "+47","Svalbard and Jan Mayen","SJM"));
		mDrawerItems.add(new CountryModel(214, "+268","Swaziland","SWZ"));
		mDrawerItems.add(new CountryModel(215, "+46","Sweden","SWE"));
		mDrawerItems.add(new CountryModel(216, "+41","Switzerland","CHE"));
		mDrawerItems.add(new CountryModel(217, "+963","Syrian Arab Republic","SYR"));
		mDrawerItems.add(new CountryModel(218, "+886","Taiwan","TWN"));
		mDrawerItems.add(new CountryModel(219, "+992","Tajikistan","TJK"));
		mDrawerItems.add(new CountryModel(220, "+66","Thailand","THA"));
		mDrawerItems.add(new CountryModel(221, "+670","TimorLeste","TLS"));
		mDrawerItems.add(new CountryModel(222, "+228","Togo","TGO"));
		mDrawerItems.add(new CountryModel(223, "+690","Tokelau","TKL"));
		mDrawerItems.add(new CountryModel(224, "+676","Tonga","TON"));
		mDrawerItems.add(new CountryModel(225, "+1868","Trinidad and Tobago","TTO"));
		mDrawerItems.add(new CountryModel(226, "+216","Tunisia","TUN"));
		mDrawerItems.add(new CountryModel(227, "+90","Turkey","TUR"));
		mDrawerItems.add(new CountryModel(228, "+993","Turkmenistan","TKM"));
		mDrawerItems.add(new CountryModel(229, "+1649","Turks and Caicos Islands","TCA"));
		mDrawerItems.add(new CountryModel(230, "+688","Tuvalu","TUV"));
		mDrawerItems.add(new CountryModel(231, "+256","Uganda","UGA"));
		mDrawerItems.add(new CountryModel(232, "+380","Ukraine","UKR"));
		mDrawerItems.add(new CountryModel(233, "+971","United Arab Emirates","ARE"));
		mDrawerItems.add(new CountryModel(234, "+44","United Kingdom","GBR"));
		mDrawerItems.add(new CountryModel(235, "+255","United Republic of Tanzania","TZA"));
		mDrawerItems.add(new CountryModel(236, "+1","United States","USA"));
		mDrawerItems.add(new CountryModel(237, "+598","Uruguay","URY"));
		mDrawerItems.add(new CountryModel(238, "+1340","US Virgin Islands","VIR"));
		mDrawerItems.add(new CountryModel(239, "+998","Uzbekistan","UZB"));
		mDrawerItems.add(new CountryModel(240, "+678","Vanuatu","VUT"));
		mDrawerItems.add(new CountryModel(241, "+58","Venezuela","VEN"));
		mDrawerItems.add(new CountryModel(242, "+84","Viet Nam","VNM"));
		mDrawerItems.add(new CountryModel(243, "+681","Wallis and Futuna","WLF"));
		mDrawerItems.add(new CountryModel(244, "+212","Western Sahara","ESH"));
		mDrawerItems.add(new CountryModel(245, "+967","Yemen","YEM"));
		mDrawerItems.add(new CountryModel(246, "+260","Zambia","ZMB"));
		mDrawerItems.add(new CountryModel(247, "+263","Zimbabwe","ZWE"));
	}

	/**
	 * A pick replaces the whole dial field with the chosen code and sets the label from the same
	 * entry. It then closes the drawer, so any digits typed earlier are discarded.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mDigits.setText("");
			mDigits.setText(mDrawerItems.get(position).getCountryCode());
			is_country_code_set_on_phone = true;
			len = mDigits.getText().length();
			mCountry.setText(mDrawerItems.get(position).getCountryName() + "(" + mDrawerItems.get(position).getCountryCode() + ") >");
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	/**
	 * Returning false reports the long press as not consumed, so Android carries on with its
	 * default handling.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Receives the contact picked after the contacts key and normalises its number to
	 * international form before it is written into the field. A leading "00" becomes "+". A
	 * leading "+" is kept. A leading "0" is replaced by the local country's code, and anything
	 * else gets that code prepended.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the request code used by the contacts key is handled. A null Intent, as on a
		// cancelled pick, is ignored.
		if (requestCode == 1999 && data != null) {
			Uri uri = data.getData();

			String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
			if (resultCode == Activity.RESULT_OK) {
				Cursor cursor = getActivity().getContentResolver().query(uri,
						projection, null, null, null);

				if (cursor == null)
					return;
				// An empty result closes the cursor and leaves the field unchanged.
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}

				// Retrieve the phone number from the NUMBER column
				int column = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String number = cursor.getString(column);
				cursor.close();
				Locale l = null;
				String countryIsoCodeValue;
				TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				// Derives the three-letter country code the same way onStart does, from the
				// network country or, without a phone radio, from the locale.
				if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
					l = getActivity().getResources().getConfiguration().locale;
					countryIsoCodeValue = l.getISO3Country();
				} else {
					countryIsoCodeValue = manager.getNetworkCountryIso().toUpperCase();
					l = new Locale("",countryIsoCodeValue);
					countryIsoCodeValue = l.getISO3Country();
				}
				ArrayList<CountryModel> countries;
				// Example, where the matching entry's code is "+44": "0044 20" becomes "+44 20",
				// and "020 7946" becomes "+4420 7946". Spaces and other separators are not
				// stripped. The loops have no break, so the last matching entry decides the
				// prefix.
				if (number.startsWith("00")) {
					number = "+"+number.substring(2);
				} else if (number.startsWith("+")) {
				} else {
					if (number.startsWith("0")) {
						countries = DummyContent.getCountryList(getActivity());
						for (CountryModel d : countries) {
							if (d.getIsoCode() != null && !countryIsoCodeValue.isEmpty() && d.getIsoCode().contains(countryIsoCodeValue)) {
								number = d.getCountryCode() + number.substring(1);
							}
						}
					} else {
						countries = DummyContent.getCountryList(getActivity());
						for (CountryModel d : countries) {
							if (d.getIsoCode() != null && !countryIsoCodeValue.isEmpty() && d.getIsoCode().contains(countryIsoCodeValue)) {
								number = d.getCountryCode() + number;
							}
						}
					}
				}
				// Only numbers that now start with '+' reach the field. If no country matched, the
				// picked number lacks the prefix and the field keeps its previous text.
				if (number.startsWith("+")) {
					mDigits.setText(number);
					len = mDigits.getText().length();
					String mDigitContents = mDigits.getText().toString();
					// There is no length limit here, unlike appendDigit. The five-character list
					// checks only match a number that is exactly a prefix like "+1787", so any
					// longer "+1" number keeps the United States label.
					if (mDigitContents.startsWith("+44")) {
						mCountry.setText("United Kingdom(+44) >");
						userPutCorrectCountry = true;
					}
					if (mDigitContents.startsWith("+1")) {
						mCountry.setText("United States(+1) >");
						userPutCorrectCountry = true;
					}
					if (USACodes.contains(mDigitContents)) {
						mCountry.setText("United States(+1) >");
						userPutCorrectCountry = true;
					}
					if (CanadaCodes.contains(mDigitContents)) {
						mCountry.setText("Canada(+1) >");
						userPutCorrectCountry = true;
					}
					if (PuertoRico.contains(mDigitContents)) {
						mCountry.setText("Puerto Rico(+1) >");
						userPutCorrectCountry = true;
					} else {
						// Numbers starting with "+1" or "+44" already have a label, so only other
						// numbers are matched against the fragment's countries list. As in
						// appendDigit, the first matching entry wins.
						if (mDigitContents.equals("+1") || mDigitContents.startsWith("+1") || mDigitContents.startsWith("+44")) {
						} else {
							for (CountryModel d : this.countries) {
								if (mDigitContents.startsWith(d.getCountryCode())) {
									mCountry.setText(d.getCountryName() + "(" + d.getCountryCode() + ") >");
									userPutCorrectCountry = true;
									break;
								}
							}
						}
					}
					if (!userPutCorrectCountry) {
						mCountry.setText("Unknown Country >");
					}
				}
			}
		}
	}

	/**
	 * Wires each of the twelve DTMF dialog keys to play a local tone and send that single
	 * character through pjsua on call_id. call_id must have been set by CALL_IS_EARLY_UAC for the
	 * digits to reach the current call.
	 */
	void init_dtmf_listener() {
		tonegen = new ToneGen();
		one_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.one_dtmf);
		one_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('1');
				pjsua.SendDTMF(call_id, "1");
			}
		});
		two_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.two_dtmf);
		two_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('2');
				pjsua.SendDTMF(call_id,"2");
			}
		});
		three_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.three_dtmf);
		three_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('3');
				pjsua.SendDTMF(call_id,"3");
			}
		});
		four_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.four_dtmf);
		four_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('4');
				pjsua.SendDTMF(call_id, "4");
			}
		});
		five_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.five_dtmf);
		five_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('5');
				pjsua.SendDTMF(call_id, "5");
			}
		});
		six_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.six_dtmf);
		six_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('6');
				pjsua.SendDTMF(call_id, "6");
			}
		});
		seven_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.seven_dtmf);
		seven_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('7');
				pjsua.SendDTMF(call_id, "7");
			}
		});
		eight_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.eight_dtmf);
		eight_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('8');
				pjsua.SendDTMF(call_id, "8");
			}
		});
		nine_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.nine_dtmf);
		nine_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('9');
				pjsua.SendDTMF(call_id, "9");
			}
		});
		zero_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.zero_dtmf);
		zero_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('0');
				pjsua.SendDTMF(call_id, "0");
			}
		});
		star_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.star_dtmf);
		star_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('*');
				pjsua.SendDTMF(call_id, "*");
			}
		});
		pound_dtmf = (ImageButton) dialog_dtmf.findViewById(R.id.pound_dtmf);
		pound_dtmf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tonegen.genTone('#');
				pjsua.SendDTMF(call_id, "#");
			}
		});
	}

	/**
	 * Restores the mute and, on phones with a radio, the speaker buttons to their idle icons and
	 * flags. It then returns audio to normal mode with the speakerphone off. It is run on service
	 * loss and on either disconnect event, so the next call starts unmuted on the earpiece.
	 */
	void reset_buttons_and_audio_mode() {
		TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getPhoneType()== TelephonyManager.PHONE_TYPE_NONE) {

		} else {
			activate_speaker.setImageResource(R.drawable.speaker);
			activate_speaker.setBackgroundResource(R.drawable.btn_dial);
			speaker_enabled = false;
		}
		mute_active_call.setImageResource(R.drawable.mute);
		mute_active_call.setBackgroundResource(R.drawable.btn_dial);
		mute_enabled = false;
		am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(false);
	}

	/**
	 * Computes the elapsed call time from startTime and shows it as h:m:ss. Only seconds are
	 * zero-padded, e.g. 3725 s gives hours 1, minutes 62 % 60 = 2 and seconds 5, which displays as
	 * "1:2:05". It reposts itself every 500 ms until removeCallbacks is called.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;
			int hours = (int) (elapsedSeconds / 3600);
			int minutes = (int) ((elapsedSeconds / 60) % 60);
			int seconds = (int) elapsedSeconds % 60;
			call_time.setText(String.format("%d:%d:%02d", hours, minutes, seconds));
			timerHandler.postDelayed(this, 500);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Builds the receiver that drives the screen from the call stack's broadcasts. The first
	 * comma-separated token selects the event and the second, where present, carries an account or
	 * call id. Registering with CONST.EVENTS as the broadcast permission means only senders
	 * holding that permission are delivered.
	 */
	void registerrecv() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Assumes every broadcast carries extras with MESSAGE_EXTRA set, because the
				// string is split without a null check.
				String message = intent.getExtras().getString(MESSAGE_EXTRA);
				msg_list = message.split(",");
				if (msg_list[0].equals("REG_AGAIN_SUCCESS")) {
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(Sip_account, msg_list[1]);
					editor.commit();
				}
				else if (msg_list[0].equals("REG_TIMED_OUT")) {

				}
				else if (msg_list[0].equals("REG_WRONG_PWD")) {
					// The OK button unregisters the receiver and nulls the field. onDestroy then
					// skips a second unregister, which Android would reject with an
					// IllegalArgumentException.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Username or Password is incorrect.Please try again.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (receiver != null) {
										getActivity().unregisterReceiver(receiver);
										receiver = null;
									}
								}
							});
					AlertDialog alertDialogbuilder;
					alertDialogbuilder  = alertDialog.create();
					alertDialogbuilder.show();

				}
				else if (msg_list[0].equals("REG_USER_UNKNOWN")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Username does not exists.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (receiver != null) {
										getActivity().unregisterReceiver(receiver);
										receiver = null;
									}
								}
							});
					AlertDialog alertDialogbuilder;
					alertDialogbuilder  = alertDialog.create();
					alertDialogbuilder.show();
				}
				else if (msg_list[0].equals("REG_SERVICE_DOWN")) {
					// Loss of service closes whichever call dialogs are showing and restores the
					// default button and audio state, without finishing the activity.
					ShowAlert alert = new ShowAlert();
					alert.show("There is an issue Wifi Network Connectivity.",getActivity());
					if(dialog_dtmf.isShowing())
                    	dialog_dtmf.dismiss();
                    if(dialog_incall.isShowing())
						dialog_incall.dismiss();
					reset_buttons_and_audio_mode();
				}
				else if (msg_list[0].equals("CALL_IS_DISCONNECTED_UAC")) {
					// Both disconnect directions are handled identically. They stop the timer if
					// it was started, close the in-call dialog, reset audio and end the activity.
					if (handlerset)
						timerHandler.removeCallbacks(timerRunnable);
					dialog_incall.dismiss();
					reset_buttons_and_audio_mode();
					getActivity().finish();
				}
				else if (msg_list[0].equals("CALL_IS_DISCONNECTED_UAS")) {
					if (handlerset)
						timerHandler.removeCallbacks(timerRunnable);
					dialog_incall.dismiss();
					reset_buttons_and_audio_mode();
					getActivity().finish();
				}
				else if (msg_list[0].equals("CALL_IS_INCOMING")) {
					// The caller id returned by pjsua is cut between the first ':' and the first
					// '@', e.g. "sip:1001@host" gives "1001". The number and the call id are then
					// passed to IncomingCallActivity.
					String caller = pjsua.pjsuaGetCallerid(Integer.parseInt(msg_list[1]));
					Intent ring = new Intent(getActivity(), IncomingCallActivity.class);
					ring.putExtra("CALL_ID", Integer.parseInt(msg_list[1]));
					ring.putExtra(IncomingCallActivity.MESSAGE_NUMBER, caller.substring(caller.indexOf(":") + 1, caller.indexOf("@")));
					startActivity(ring);
				}
				else if (msg_list[0].equals("CALL_IS_EARLY_UAC")) {
					// The early state is where call_id is learnt for outgoing calls. It shows
					// "Ringing" until the connected event starts the timer.
					call_time.setText("Ringing");
					call_id = Integer.parseInt(msg_list[1]);
				}
				else if (msg_list[0].equals("CALL_IS_CONNECTED_UAC")) {
					// A new Handler is created here and bound to the thread running onReceive,
					// then handlerset is raised so the hangup, disconnect and onDestroy paths may
					// remove its callbacks. Posting with zero delay shows "0:0:00" at once.
					timerHandler = new Handler();
					handlerset = true;
					startTime = System.currentTimeMillis();
					timerHandler.postDelayed(timerRunnable, 0);
				}
				else if (msg_list[0].equals("PWD_RESET_SUCCESS")) {
				}
				else if (msg_list[0].equals("WAV_LOAD_SUCCESS")) {
				}
				else if (msg_list[0].equals("WAV_LOAD_FAIL")) {
					ShowAlert alert = new ShowAlert();
					alert.show("There was an error while loading Audio.Please try again.",getActivity());
				}
				else if (msg_list[0].equals("WAV_DESTROY_SUCCESS")) {
				}
				else if (msg_list[0].equals("WAV_DESTROY_FAIL")) {
					ShowAlert alert = new ShowAlert();
					alert.show("There was an error while unloading audio.Application will restart.",getActivity());
					// Only re-fetches the shared preferences after the alert is shown.
					sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
				}
			}
		};
		// Uses the activity context, so the activity must stay alive until onDestroy or the error
		// dialogs unregister the receiver.
		getActivity().registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), CONST.EVENTS, null);
	}

	/**
	 * Stops the timer only if a call connected, and unregisters the receiver only if an error
	 * dialog has not already done so. super.onDestroy runs after both.
	 */
	@Override
	public void onDestroy() {
		if (handlerset)
			timerHandler.removeCallbacks(timerRunnable);
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
